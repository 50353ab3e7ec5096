/*
 * Builds the consulate list once, at construction, from the features in StaticMNEUtils. Each entry
 * gets its distance from the given location, or from a fixed fallback point when the location is
 * null. The entries are then sorted with ConsulateItem's own ordering. Rows show the title and a
 * distance label. Every row view shares one click listener, and the caller uses getItem to turn
 * the row position into an entry.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.contacts;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.SOSPopupUtils;
import pt.armis.appregistoviajante.services.StaticMNEUtils;
import pt.armis.appregistoviajante.services.inout.Features;

/**
 * {@link RecyclerView.Adapter} that displays the consulates as {@link ConsulateContent.ConsulateItem}s,
 * sorted by distance, and passes item clicks to the given {@link View.OnClickListener}.
 */
public class MyConsulateRecyclerViewAdapter extends RecyclerView.Adapter<MyConsulateRecyclerViewAdapter.ViewHolder> {

    private final List<ConsulateContent.ConsulateItem> mValues = new ArrayList<>();
    /**
     * The ".##" pattern has no required integer digit and at most two fraction digits. Using the
     * default half-even rounding, 1234.567 becomes "1234.57" and 0.5 becomes ".5".
     */
    private static DecimalFormat df2 = new DecimalFormat(".##");

    private final View.OnClickListener mOnClickListener;
    /**
     * Latitude is read from index 1 and longitude from index 0, matching the marker placement in
     * ContactFragment. A coordinate that is not a number makes Double.parseDouble throw, and the
     * constructor fails.
     */
    public MyConsulateRecyclerViewAdapter(Context context, Location location, View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;

        for (Features feat : StaticMNEUtils.getInstance(context).getContactsapiv2().getFeatures()) {

            LatLng position = new LatLng(Double.parseDouble(feat.getGeometry().getCoordinates()[1]),
                    Double.parseDouble(feat.getGeometry().getCoordinates()[0]));
            double dist = 0;
            if (location != null) {
                // Called with unit code "K"; the result is labelled in km below.
                dist = SOSPopupUtils.distance(
                        position.latitude, position.longitude, location.getLatitude(), location.getLongitude(), "K");
            } else {
                // Posiçao lisboa se gps esta desligado
                Location lisboa = new Location("dummy");
                lisboa.setLatitude(38.7580467);
                lisboa.setLongitude(-9.1530086);

                dist = SOSPopupUtils.distance(
                        position.latitude, position.longitude, lisboa.getLatitude(), lisboa.getLongitude(), "K");
            }

            String distLabel = df2.format(dist) + " km";

            String title = feat.getProperties().getTitle();
            mValues.add(new ConsulateContent.ConsulateItem(0, dist, title, distLabel, feat));
        }

        // The sort runs once here, so positions stay fixed for the adapter's lifetime, and getItem
        // relies on that.
        Collections.sort(mValues);
    }

    public ConsulateContent.ConsulateItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mConsulateDistance.setText(mValues.get(position).getConsulateDistanceLabel());
        holder.mConsulateTitle.setText(mValues.get(position).getConsulateTitle());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_consulate, parent, false);

        // The same listener is set on every row. The row's position is worked out by the caller
        // with getChildLayoutPosition.
        view.setOnClickListener(mOnClickListener);


        return new ViewHolder(view);
    }

    /**
     * Holds the row's title and distance views, so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mConsulateTitle;
        public final TextView mConsulateDistance;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mConsulateTitle = view.findViewById(R.id.consulateTitle);
            mConsulateDistance = view.findViewById(R.id.consulateDistance);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
