/*
 * Subclass of the library OptionsPickerView that adds nothing and only passes the Context to its
 * constructor.
 */
package com.dorratro.pickerView;

import android.content.Context;

/**
 * 选项选择器（省市区），与库里的com.bigkoo.pickerview.OptionsPickerView相同
 */
public class OptionsPickerView<T> extends com.bigkoo.pickerview.OptionsPickerView<T> {

    public OptionsPickerView(Context context) {
        super(context);
    }
}
