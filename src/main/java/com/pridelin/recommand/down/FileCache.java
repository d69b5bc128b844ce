/*
 * Maps cache keys to files in one directory, chosen once in the constructor: a folder on external
 * storage when it is mounted, otherwise the app's internal cache directory, created if absent.
 */
package com.pridelin.recommand.down;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), (new StringBuilder()).append("Android/cache").append(context.getPackageName()).append("/cache").toString());
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public final File getCacheFile(String key) {
        // The file name is the key's decimal hashCode, so keys with equal hashes share a file;
        // "abc" maps to 96354.
        String fileName = String.valueOf(key.hashCode());
        return new File(cacheDir, fileName);
    }
}
