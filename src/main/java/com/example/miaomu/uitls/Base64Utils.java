/*
 * Gives callers the Android API level of the device running the app.
 */
package com.example.miaomu.uitls;

import android.os.Build;

public class Base64Utils {
    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }
}
