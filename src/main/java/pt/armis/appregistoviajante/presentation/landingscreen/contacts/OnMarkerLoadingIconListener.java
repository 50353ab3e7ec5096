package pt.armis.appregistoviajante.presentation.landingscreen.contacts;

/**
 * Interface de eventos da classe WaitForMapTask na classe ContactFragment.
 */
public interface OnMarkerLoadingIconListener {
    /**
     * ContactFragment adds its map markers here and hides the progress view.
     */
    public void onMarkerLoadingIconListener();
}
