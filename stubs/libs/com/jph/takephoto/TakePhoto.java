// Stand-in for the jph TakePhoto library (its photo taker), written from its callers in this app: takes a photo
// with the system's camera, or picks one with the system's gallery and copies it, into the given file Uri, and
// reports takeSuccess(that Uri)/takeFail/takeCancel to its TakePhotoActivity. The photo is not cropped.
package com.jph.takephoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhoto {
    static final int REQUEST_CAMERA = 0x7a01;
    static final int REQUEST_GALLERY = 0x7a02;
    private final TakePhotoActivity activity;
    private Uri outPutUri;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /** Camera: the photo is written to outPutUri (a file Uri). */
    public void picTakeCrop(Uri outPutUri) {
        new File(outPutUri.getPath()).getParentFile().mkdirs();
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri),
                REQUEST_CAMERA, outPutUri);
    }

    /** Gallery: the chosen picture is copied to outPutUri (a file Uri). */
    public void picSelectCrop(Uri outPutUri) {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY, outPutUri);
    }

    private void start(Intent intent, int requestCode, Uri outPutUri) {
        this.outPutUri = outPutUri;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.takeFail("没有可用的应用");
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            activity.takeCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            activity.takeFail("获取图片失败");
        } else if (requestCode == REQUEST_CAMERA) {
            activity.takeSuccess(outPutUri);
        } else if (data == null || data.getData() == null) {
            activity.takeFail("没有选择图片");
        } else {
            try {
                copy(data.getData());
                activity.takeSuccess(outPutUri);
            } catch (IOException e) {
                activity.takeFail(e.getMessage());
            }
        }
    }

    private void copy(Uri picture) throws IOException {
        File file = new File(outPutUri.getPath());
        file.getParentFile().mkdirs();
        InputStream in = activity.getContentResolver().openInputStream(picture);
        if (in == null) {
            throw new IOException("无法读取 " + picture);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
