// Stand-in for ZLoading (com.zyao89.view.zloading.Z_TYPE): the loading animation styles.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    CIRCLE
}
