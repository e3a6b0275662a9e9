/*
 * Shows a progress dialog that cannot be cancelled, titled with the first vararg, or with the
 * default title when none is given.
 */
package com.jph.takephoto.uitl;

import android.app.Activity;
import android.app.ProgressDialog;

public class Utils {


    /**
     * 进度条
     */
    public static ProgressDialog showProgressDialog(Activity activity, String... title) {
        ProgressDialog progressDialog = null;
        // Returns null without showing anything when the activity is null or finishing, so callers
        // must check the result before dismissing it.
        if (activity != null && !activity.isFinishing()) {
            String temp = "提示";
            if (title != null && title.length > 0) {
                temp = title[0];
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(temp);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        return progressDialog;
    }
}
