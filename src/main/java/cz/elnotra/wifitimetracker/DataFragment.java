/*
 * Abstract fragment base that only defines the argument key for a date.
 */
package cz.elnotra.wifitimetracker;

import android.support.v4.app.Fragment;

public abstract class DataFragment extends Fragment {

    public static final String ARGUMENT_DATE = "DATE";


}
