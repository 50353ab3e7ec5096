package pt.armis.appregistoviajante.presentation.landingscreen.trips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.presentation.LandingScreenActivity;
import pt.armis.appregistoviajante.presentation.NewTripActivity;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.inout.Viagem;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link TripFragment.OnListFragmentInteractionListener}
 * interface.
 */
public class TripFragment extends Fragment {

    /**
     * Key in the "RegistoViajantePreferences" preferences file. carregaViagensStorage sets it to
     * false after the trips are written to the local database.
     */
    public static final String PREFS_VIAGENS_CHANGED = "serviceViagensChanged";

    /**
     * DEBUG_TAG tag used for logging information in the logcat console.
     */
    public static final String TAG = "TRIP";

    private static final String ARG_COLUMN_COUNT = "column-count";
    public RecyclerView mRecyclerView;
    public View mProgressView;
    public TextView mListEmptyText;
    private OnListFragmentInteractionListener mListener;
    /**
     * Variável que indica se a lista de viagens está vazia
     */
    public boolean listaViagensVazia = true;
    private List<Pais> mListaPaises = new ArrayList<>();
    private List<TripContent.TripItem> mTripItems = new ArrayList<>();

    /**
     * Empty constructor
     */
    public TripFragment() {
    }

    /**
     * Creates the fragment with its arguments already set. The stored column count is not read by
     * this class; the list always uses one column.
     */
    public static TripFragment newInstance() {
        TripFragment fragment = new TripFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, 2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Grava na base de dados SQLite as viagens recebidas como argumento.
     * @param lista A lista de viagens a serem gravadas.
     */
    private void carregaViagensStorage(List<Viagem> lista) {
        Log.v(TAG, "carregaViagens started");

        if (lista == null || lista.isEmpty()) {
            return;
        }

        final Utilizador u = StaticRegistoViajanteUtils.getInstance().getUtilizador();
        if (u == null) {
            return;
        }

        for (final Viagem v : lista) {
            // A null row means the trip is not stored yet, so it is inserted; otherwise the stored
            // row is updated.
            if (AppRegistoViajanteDbHelper.getInstance(getContext()).readViagemDB(v.getId(), new Long(u.getId())) == null) {
                AppRegistoViajanteDbHelper.getInstance(getContext()).insertViagemDB(v, new Long(u.getId()));
            } else {
                AppRegistoViajanteDbHelper.getInstance(getContext()).updateViagemDB(v, new Long(u.getId()));
            }
        }
        // The flag is cleared only when the fragment still has a context.
        if (getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(PREFS_VIAGENS_CHANGED, false);
            prefsEditor.apply();
        }
    }

    /**
     * Does nothing until onCreateView has found the list view. lista must not be null. Each call
     * replaces the adapter and then runs the pending-trip check, so the reminder dialog can appear
     * again every time the list is rebuilt.
     */
    private void iniciaListaViagem(List<Viagem> lista) {
        if (mRecyclerView == null) {
            return;
        }

        final List<TripContent.TripItem> tripItems = new ArrayList<>();

        for (Viagem vg : lista) {
            // Cria uma nova viagem mais resumida
            TripContent.TripItem ti = vg.getTripItem();
            tripItems.add(ti);
        }
        mTripItems = tripItems;
        preenchePaises();

        // Set the adapter
        StaggeredGridLayoutManager sm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(sm);
        mRecyclerView.setAdapter(new MyTripRecyclerViewAdapter(tripItems, mListener));

        verifyTripStartDatePopup(tripItems);
    }

    /**
     * Returns an empty list when no user is logged in.
     */
    private List<Viagem> iniciaViagensStorage() {
        List<Viagem> listaViagens = new ArrayList<>();

        final Utilizador u = StaticRegistoViajanteUtils.getInstance().getUtilizador();
        if (u == null) {
            return listaViagens;
        }

        // Lê as viagens gravadas na base de dados para o utilizador
        listaViagens = AppRegistoViajanteDbHelper.getInstance(getContext()).readViagensDB(Long.valueOf(u.getId()));
        return listaViagens;
    }

    /**
     * Must be called while the fragment is attached and after onCreateView found the views,
     * because the callback uses them without checks. The list and empty text are updated only on
     * Success; on any other result they keep their previous state, but the progress indicator is
     * still hidden. The trips come from the service, and are then stored, while the
     * PREFS_VIAGENS_CHANGED flag is set (or absent); otherwise the stored trips are shown.
     */
    public void loadViagens(final Context context) {
        showProgress(true);

        final boolean viagensChanged = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE)
                .getBoolean(PREFS_VIAGENS_CHANGED, true);

        ServiceListener listener = new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse result) {
                // The answer may come after the user left the screen.
                if (getContext() == null) {
                    return;
                }
                if (result.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    List<Viagem> lista = (List<Viagem>) result.getOutResultArray();
                    // A null result array is treated as an empty list.
                    if (lista == null) {
                        lista = new ArrayList<>();
                    }
                    if (viagensChanged) {
                        carregaViagensStorage(lista);
                    }

                    if (lista != null && !lista.isEmpty()) {
                        listaViagensVazia = false;

                        mRecyclerView.setVisibility(View.VISIBLE);
                        mListEmptyText.setVisibility(View.GONE);
                        iniciaListaViagem(lista);
                        Log.v(TAG, "Tem " + lista.size() + " viagens.");
                    } else if (lista == null || lista.isEmpty()) {
                        listaViagensVazia = true;

                        mRecyclerView.setVisibility(View.GONE);
                        mListEmptyText.setVisibility(View.VISIBLE);
                    }
                }
                showProgress(false);
            }
        };
        if (viagensChanged) {
            StaticRegistoViajanteUtils.getInstance().listaViagens(context, listener);
        } else {
            GenericServerResponse stored = new GenericServerResponse();
            stored.setResultCode(GenericServerResponse.ServerResponseType.Success);
            stored.setOutResultArray(iniciaViagensStorage());
            listener.taskDone(stored);
        }
    }

    /**
     * Load the countries from the REST service.
     */
    private void loadPaises(final Context ctx) {
        // Implementation of the Callback interface
        ServiceListener listener = new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse result) {
                if (result.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    mListaPaises = (List<Pais>) result.getOutResultArray();
                    if (mListaPaises != null) {
                        List<String> lista = new ArrayList<>();
                        for (Pais aR : mListaPaises) {
                            lista.add(aR.getName());
                        }
                    } else {
                        mListaPaises = new ArrayList<>();
                    }
                    preenchePaises();
                }
            }
        };
        StaticRegistoViajanteUtils.getInstance().listaPaises(ctx, listener);
    }

    /**
     * Returns the Pais object with the corresponding <code>id</code> if exists in the list of the countries in App.
     *
     * @param id The ID of the Pais.
     * @return Pais object if exists or null.
     */
    private Pais getPaisById(Long id) {
        // Linear scan that returns the first match. Each country's id must not be null, because
        // equals is called on it.
        for (Pais p : mListaPaises) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Gives the shown trips that lack them (those read from the local database) the names of their
     * countries, once the countries have arrived, and redraws the list without a new reminder.
     */
    private void preenchePaises() {
        for (TripContent.TripItem ti : mTripItems) {
            Pais destino = getPaisById(ti.getPaisDestino());
            if (ti.getPaisDestinoTxt() == null && destino != null) {
                ti.setPaisDestinoTxt(destino.getName());
            }
            Pais origem = getPaisById(ti.getPaisOrigem());
            if (ti.getPaisOrigemTxt() == null && origem != null) {
                ti.setPaisOrigemTxt(origem.getName());
            }
        }
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        final StaticRegistoViajanteUtils instance = StaticRegistoViajanteUtils.getInstance();
        // Guests get a layout without the list, so the view fields stay null. showProgress and
        // iniciaListaViagem then do nothing.
        if (instance.isLoginSucesso()) {
            view = inflater.inflate(R.layout.fragment_trip_list, container, false);

            Context context = view.getContext();

            mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
            mProgressView = view.findViewById(R.id.triplist_progress);
            mListEmptyText = (TextView) view.findViewById(R.id.listEmptyText);

            // Both requests start at the same time, so there is no guarantee which callback
            // finishes first.
            loadPaises(context);
            loadViagens(context);

        } else {
            view = inflater.inflate(R.layout.fragment_trip_guest, container, false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Shows the progress UI (List) and hides the RecyclerView
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (mRecyclerView != null && mListEmptyText != null && mProgressView != null) {
            if (Build.VERSION.SDK_INT >= 13) {
                int shortAnimTime = 200;
                try {
                    // Falls back to 200 ms when the resources can't be read, which throws
                    // IllegalStateException if the fragment is detached.
                    shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Erro ao obter o tempo dos resources", e);
                }

                // Visibility is set now and again when the fade ends, so the final state also
                // holds if the animation is cut short. Each setListener replaces the previous
                // listener, so the most recent call decides the end state.
                mRecyclerView.setVisibility(show || listaViagensVazia ? View.GONE : View.VISIBLE);
                mRecyclerView.animate().setDuration(shortAnimTime)
                        .alpha(show ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mRecyclerView.setVisibility(show || listaViagensVazia ? View.GONE : View.VISIBLE);
                            }
                        });

                mListEmptyText.setVisibility(show || !listaViagensVazia ? View.GONE : View.VISIBLE);
                mListEmptyText.animate().setDuration(shortAnimTime)
                        .alpha(show ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mListEmptyText.setVisibility(show || !listaViagensVazia ? View.GONE : View.VISIBLE);
                            }
                        });

                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.animate().setDuration(shortAnimTime)
                        .alpha(show ? 1 : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        });
            } else {
                // The ViewPropertyAnimator APIs are not available, so simply show
                // and hide the relevant UI components.
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mRecyclerView.setVisibility(show || listaViagensVazia ? View.GONE : View.VISIBLE);
                mListEmptyText.setVisibility(show || !listaViagensVazia ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Method used to check if trips with start date already exceed and trips status unknown, to remind the user the need to append
     * the trip status in App.
     *
     * @param list The current list that is used within the App.
     */
    private void verifyTripStartDatePopup(List<TripContent.TripItem> list) {
        if (list == null) {
            return;
        }

        TripContent.TripItem ti = null;
        // Every pending trip counts, whatever its destination.
        List<String> nomesDestino = new ArrayList<>();
        Calendar now = Calendar.getInstance();

        for (TripContent.TripItem tripItem : list) {
            if (tripItem.isViagemPorConfirmar()) {
                nomesDestino.add(tripItem.getNome());
                // Only the first pending item is kept; the dialog button opens that item.
                if (ti == null) {
                    ti = tripItem;
                }
            }
        }

        final int sizeViagens = nomesDestino.size();
        if (sizeViagens > 0) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(String.format("Tem %d ", sizeViagens));
            if (sizeViagens > 1) {
                strBuilder.append("viagens ");
            } else {
                strBuilder.append("viagem ");
            }
            strBuilder.append("por confirmar.");

            // Cópia final de ti para uso no listener do diálogo
            final TripContent.TripItem itemFinal = ti;

            // The dialog can't be cancelled and has only the positive button, so closing it always
            // opens NewTripActivity with the new-trip request code.
            new AlertDialog.Builder(getContext()).setTitle("Registo viajante").setMessage(strBuilder.toString()).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.v(TAG, "Detalhe de item " + itemFinal);

                    final Intent intent = new Intent(getContext(), NewTripActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putSerializable("pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM", itemFinal);
                    intent.putExtras(extras);
                    startActivityForResult(intent, LandingScreenActivity.REQUEST_NEW_TRIP);
                    dialog.cancel();
                }
            }).setCancelable(false).setIcon(R.drawable.mne_cuts_26).show();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(TripContent.TripItem item);
    }
}
