package pt.armis.appregistoviajante.services;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestion list of the country search fields; filters by the start of each word.
 */
public class HRArrayAdapter<T> extends ArrayAdapter<T> {

    public HRArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
