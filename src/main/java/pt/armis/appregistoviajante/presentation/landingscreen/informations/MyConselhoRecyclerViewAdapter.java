package pt.armis.appregistoviajante.presentation.landingscreen.informations;

import java.util.List;

import pt.armis.appregistoviajante.services.inout.Conteudo;

/**
 * Displays the travel advice {@link Conteudo}s with the same rows as the alerts.
 */
public class MyConselhoRecyclerViewAdapter extends MyAlertRecyclerViewAdapter {

    public MyConselhoRecyclerViewAdapter(List<Conteudo> items) {
        super(items);
    }
}
