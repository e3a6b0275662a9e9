/*
 * Small static helpers: a verbose log line under one tag, a short toast, and a bitmap decoder for
 * raw resources that uses a 16-bit pixel format.
 */
package com.dorratro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;

public class UtilTools {

    private static final String TAG = "UtilTools";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", which Log accepts.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 以省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, at the cost of
        // dropping alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
