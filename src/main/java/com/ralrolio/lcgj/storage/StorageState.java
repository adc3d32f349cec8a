/*
 * Reports whether external storage's state equals MEDIA_MOUNTED.
 */
package com.ralrolio.lcgj.storage;

import android.os.Environment;

public class StorageState {

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
