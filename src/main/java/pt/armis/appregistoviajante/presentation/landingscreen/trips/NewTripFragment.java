package pt.armis.appregistoviajante.presentation.landingscreen.trips;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * New-trip page; its host activity implements {@link OnFragmentNewTripInteractionListener}.
 */
public class NewTripFragment extends Fragment {

    public interface OnFragmentNewTripInteractionListener {
        void onFragmentNewTripInteraction(Uri uri);
    }
}
