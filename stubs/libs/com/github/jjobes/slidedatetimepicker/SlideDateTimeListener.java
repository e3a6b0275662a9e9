// Stand-in for the jjobes SlideDateTimePicker library (its listener), written from its callers in this app.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    /** The user confirmed date, the chosen date and time (seconds zero). */
    public abstract void onDateTimeSet(Date date);

    /** The user cancelled the picker. */
    public void onDateTimeCancel() {
    }
}
