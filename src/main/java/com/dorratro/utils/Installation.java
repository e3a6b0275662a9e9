/*
 * Gives each app install one id. id() writes a random UUID into a file under the app's files
 * directory if the file is absent, reads its text once per process into sID, and afterwards
 * returns that cached value. Being synchronized keeps two threads from creating the file at once.
 */
package com.dorratro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 每次安装一个id，保存在应用私有文件里
 */
public class Installation {

    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                // A read or write failure reaches the caller unchecked, and sID stays null, so the
                // next call tries the file again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read back as the id, so any bytes added to it by hand become part of
        // the id.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        out.close();
    }
}
