// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview): receives the chosen option indexes.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** options3 is always 0 here (two levels); v is the confirm button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
