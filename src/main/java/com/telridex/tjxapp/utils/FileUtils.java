package com.telridex.tjxapp.utils;

import android.content.Context;

/**
 * The app's own folder, as FileDirUtil gives it.
 */
public class FileUtils {

    public static String getAppPath(Context context) {
        FileDirUtil.getInstance().setContext(context);
        return FileDirUtil.getInstance().getFilesDir().getAbsolutePath();
    }
}
