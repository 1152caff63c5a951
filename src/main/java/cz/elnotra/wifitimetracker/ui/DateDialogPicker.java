package cz.elnotra.wifitimetracker.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows a DatePickerDialog opened on the given date. Set the date and listener before the fragment
 * is shown.
 */
public class DateDialogPicker extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private Date date = new Date();

    public static DateDialogPicker getInstance() {
        return new DateDialogPicker();
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new DatePickerDialog(getActivity(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }
}
