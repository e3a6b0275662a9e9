// Stand-in for the bigkoo Android-PickerView library (its options picker), written from its callers in this app:
// one to three option wheels (hands on to NumberPicker) in a dialog. With linkage the second wheel shows
// the list for the first wheel's option and the third the list for the first two; 确定 reports the
// chosen indexes to the listener (0 for a wheel that has no options). Items show their toString().
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final AlertDialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int wheel = i;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel + 1);
                }
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The wheels sit in a centred AlertDialog built from platform NumberPickers, where the
        // library shows its own wheel views in a panel that slides up from the bottom of the
        // window.
        dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (optionsSelectListener != null) {
                            optionsSelectListener.onOptionsSelect(chosen(0), chosen(1), chosen(2));
                        }
                    }
                })
                .create();
        fill(0);
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        fill(0);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheels[0].setWrapSelectorWheel(cyclic1);
        wheels[1].setWrapSelectorWheel(cyclic2);
        wheels[2].setWrapSelectorWheel(cyclic3);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        fill(1);
        wheels[1].setValue(option2);
        fill(2);
        wheels[2].setValue(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public void show() {
        dialog.show();
    }

    /** Loads wheel `from` and the ones after it with the lists that belong to the options before them. */
    private void fill(int from) {
        for (int i = from; i < 3; i++) {
            List<T> items = null;
            if (i == 0) {
                items = options1Items;
            } else if (i == 1 && options2Items != null) {
                items = item(options2Items, linkage ? chosen(0) : 0);
            } else if (i == 2 && options3Items != null) {
                List<ArrayList<T>> lists = item(options3Items, linkage ? chosen(0) : 0);
                items = lists == null ? null : item(lists, linkage ? chosen(1) : 0);
            }
            NumberPicker wheel = wheels[i];
            wheel.setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
            String[] names = {""};
            if (items != null && !items.isEmpty()) {
                names = new String[items.size()];
                for (int k = 0; k < names.length; k++) {
                    names[k] = String.valueOf(items.get(k));
                }
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
        }
    }

    private int chosen(int wheel) {
        return wheels[wheel].getVisibility() == View.VISIBLE ? wheels[wheel].getValue() : 0;
    }

    private static <E> E item(List<E> list, int index) {
        return index < list.size() ? list.get(index) : null;
    }
}
