/*
 * Logs at error level, turning a null message into the text "null".
 */
package com.example.miaomu.uitls;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
