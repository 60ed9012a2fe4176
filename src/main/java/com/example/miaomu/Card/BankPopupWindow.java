/*
 * Builds a bottom sheet by hand, a title over a single-choice list, and keeps the list rows, their
 * models and the marked position in step. setData copies the models and rebuilds the adapter from
 * their names in the same order, so a row's position indexes data directly. A tap stores the
 * position, closes the sheet, then passes the model to the listener. The next setData marks that
 * position again if it still fits. show anchors to the activity's decor view, so it needs a window
 * that is already attached.
 */
package com.example.miaomu.Card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.miaomu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet listing the entries given to setData; a tap marks the entry, reports it to the
 * listener and closes the sheet. The marked entry stays marked on the next opening.
 */
public class BankPopupWindow extends PopupWindow {
    private Activity activity;
    private ListView listView;
    private List<BankModel> data = new ArrayList<>();
    /**
     * Position of the last tapped row, -1 before any tap; it is kept across dismiss and setData
     * and never cleared.
     */
    private int selected = -1;
    private OnBankSelectListener onBankSelectListener;

    public BankPopupWindow(Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText("求购期限");
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 30, 0, 30);
        content.addView(title);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before dismissing so the next setData can mark it again;
                // data.get(position) is valid because the rows were built from data in the same
                // order.
                selected = position;
                dismiss();
                if (onBankSelectListener != null) {
                    onBankSelectListener.onBankSelect(data.get(position));
                }
            }
        });
        content.addView(listView);
        setContentView(content);
        setFocusable(true);
        setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background lets a touch outside the sheet close it;
        // being focusable lets Back close it too.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.AnimationFromButtom);
    }

    public void setOnBankSelectListener(OnBankSelectListener onBankSelectListener) {
        this.onBankSelectListener = onBankSelectListener;
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows these entries in the list, which may be called while the sheet is open.
     */
    public void setData(List<BankModel> data) {
        this.data = new ArrayList<>(data);
        List<String> names = new ArrayList<>();
        for (BankModel model : this.data) {
            names.add(model.getBankName());
        }
        // A fresh adapter drops the list's checked state, which is why the saved position is
        // applied again below; for example, selected 2 with only two new entries leaves no row
        // marked, but 2 is kept for later calls.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
        if (selected >= 0 && selected < names.size()) {
            listView.setItemChecked(selected, true);
        }
    }

    public interface OnBankSelectListener {
        void onBankSelect(BankModel bankModel);
    }
}
