// Stand-in for the jjobes SlideDateTimePicker library, written from its callers in this app: a dialog
// (a support DialogFragment shown through the given FragmentManager) with a date and a time picker,
// starting at the initial date; 确定 reports the chosen date and time, 取消 or back reports a cancel.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate == null ? new Date() : builder.initialDate;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.picker = this;
        dialog.setRetainInstance(true); // keeps picker through a rotation
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerDialog extends DialogFragment {
        SlideDateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate);
            final DatePicker datePicker = new DatePicker(getActivity());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            final TimePicker timePicker = new TimePicker(getActivity());
            // The clock is always 24-hour here, where the library follows the device's 12/24-hour
            // setting unless told otherwise.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            LinearLayout pickers = new LinearLayout(getActivity());
            pickers.setOrientation(LinearLayout.VERTICAL);
            pickers.addView(datePicker);
            pickers.addView(timePicker);
            // Date and time pickers are stacked in one scroll view, where the library shows them
            // as two tabs the user slides between.
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(pickers);
            return new AlertDialog.Builder(getActivity())
                    .setView(scrollView)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            picker.listener.onDateTimeCancel();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            picker.listener.onDateTimeSet(calendar.getTime());
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            picker.listener.onDateTimeCancel();
        }
    }
}
