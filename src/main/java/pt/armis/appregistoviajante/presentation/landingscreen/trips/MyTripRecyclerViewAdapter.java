/*
 * Shows trip items in rows inflated from fragment_trip, each with the destination name, a
 * departure–return range and a state label. A tapped row's item is handed to the listener.
 * onCreateViewHolder inflates a row and caches its views. onBindViewHolder fills the views and
 * stores the item on the holder, and the click handler reads that item at tap time.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.trips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.armis.appregistoviajante.R;

/**
 * {@link RecyclerView.Adapter} that displays the user's {@link TripContent.TripItem}s (destination,
 * dates and state) and passes a tapped item to the {@link TripFragment.OnListFragmentInteractionListener}.
 */
public class MyTripRecyclerViewAdapter extends RecyclerView.Adapter<MyTripRecyclerViewAdapter.ViewHolder> {

    /**
     * Must not be null: getItemCount calls size() with no guard.
     */
    private final List<TripContent.TripItem> mValues;
    /**
     * May be null; taps then do nothing.
     */
    private final TripFragment.OnListFragmentInteractionListener mListener;

    public MyTripRecyclerViewAdapter(List<TripContent.TripItem> items, TripFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mDestinoView.setText(holder.mItem.getPaisDestinoTxt());
        // Each date uses its own string form; the two are joined as "departure - return".
        holder.mDatasView.setText(holder.mItem.getDataPartida() + " - " + holder.mItem.getDataRegresso());

        // Checked in order cancelled, confirmed, pending. A trip flagged both cancelled and
        // confirmed shows "Cancelada". With no flag set the label is empty, which also clears text
        // left by a recycled row.
        String estado = "";
        if (holder.mItem.isViagemCancelada()) {
            estado = "Cancelada";
        } else if (holder.mItem.isViagemConfirmada()) {
            estado = "Confirmada";
        } else if (holder.mItem.isViagemPorConfirmar()) {
            estado = "Por confirmar";
        }
        holder.mEstadoView.setText(estado);

        // A new listener is set on each bind. It reads holder.mItem when tapped, so it reports the
        // item bound last to this row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_trip, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDestinoView;
        public final TextView mDatasView;
        public final TextView mEstadoView;
        /**
         * Not final: it is replaced on every bind as the row is reused.
         */
        public TripContent.TripItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDestinoView = view.findViewById(R.id.tripDestino);
            mDatasView = view.findViewById(R.id.tripDatas);
            mEstadoView = view.findViewById(R.id.tripEstado);
        }
    }
}
