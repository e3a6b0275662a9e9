// Stand-in for the jph TakePhoto library (its base activity), written from its callers in this app:
// getTakePhoto() starts the camera or the gallery, and onActivityResult hands their results on to
// takeSuccess/takeFail/takeCancel, which subclasses override; compressPic shrinks a taken picture in place.
package com.jph.takephoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.jph.takephoto.uitl.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TakePhotoActivity extends Activity {
    private static final int MAX_SIDE = 1280;
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(Uri uri) {
    }

    public void takeFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void takeCancel() {
    }

    /** Scales the JPEG picture at path down to at most MAX_SIDE pixels a side and saves it over itself. */
    public void compressPic(final String path) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(this, "正在压缩照片...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    try {
                        OutputStream out = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }
}
