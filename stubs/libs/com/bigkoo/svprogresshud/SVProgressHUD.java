// Stand-in for the bigkoo SVProgressHUD library, written from its callers in this app:
// a progress dialog with an optional status text (hands on to the platform's ProgressDialog).
package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class SVProgressHUD {
    private final ProgressDialog dialog;

    public SVProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
    }

    public void show() {
        dialog.show();
    }

    public void showWithStatus(String status) {
        dialog.setMessage(status);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
