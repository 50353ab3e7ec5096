package pt.armis.appregistoviajante.services;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

/**
 * The chosen minDate is both the initially selected day and the earliest selectable one.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private Date minDate;

    /**
     * The framework uses this constructor when it re-creates the fragment; it leaves the listener
     * unset and starts from today, as the one-argument constructor does.
     */
    public DatePickerFragment() {
        minDate = Calendar.getInstance().getTime();
    }

    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
        minDate = Calendar.getInstance().getTime();

    }

    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, Date minDate) {
        this.listener = listener;
        this.minDate = minDate;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the minimum date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        c.setTime(minDate);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same base DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        // Uses the full timestamp of minDate, including its time of day.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        return datePickerDialog;
    }

}
