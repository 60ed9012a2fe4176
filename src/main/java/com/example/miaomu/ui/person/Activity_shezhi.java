/*
 * Shows a settings screen whose rows open the agreement pages, the password and profile editors,
 * and a logout confirmation dialog. onCreate reads the stored token and profile extras, binds the
 * views, wires the click listeners and registers a local broadcast receiver, in that order.
 * Confirming logout clears the "isloading" preferences, starts Loging_Mian and sends a local
 * "Loging" broadcast with loging set to "yes". A local "XGZl" broadcast whose Xg extra is "yes"
 * closes this screen. A touch outside a focused EditText hides the soft keyboard.
 */
package com.example.miaomu.ui.person;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.R;
import com.example.miaomu.ui.logion.Loging_yhxy;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.leaf.library.StatusBarUtil;

public class Activity_shezhi extends BaseActivity {
    private RelativeLayout relat_back;
    private TextView tv_title;
    private LinearLayout linner_yszc, linner_yhxy, linner_xgmm, linner_xggezl;
    private SharedPreferences sharedPreferences;
    private String token, img_tx, name, name_ture, phone, address, jieshao;
    private TextView tv_tcdl;
    private Toolbar toolbar;
    /**
     * Assigned in registerReceiver and used again in onDestroy to unregister, so registerReceiver
     * must have run before the activity is destroyed.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);
        // The same "isloading" file is cleared when the user confirms logout, so a token read
        // after that is the empty default.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // Each profile value comes from the starting intent's extras, and getString gives null for
        // any key the caller did not put.
        Bundle bundle = getIntent().getExtras();
        img_tx = bundle.getString("img_tx");
        name = bundle.getString("name");
        name_ture = bundle.getString("name_ture");
        phone = bundle.getString("phone");
        address = bundle.getString("address");
        jieshao = bundle.getString("jieshao");
        // findId must run before btn, because btn attaches listeners to the view fields that
        // findId assigns.
        findId();
        btn();
        registerReceiver();
    }

    private void findId() {
        linner_yszc = findViewById(R.id.linner_yszc);
        linner_yhxy = findViewById(R.id.linner_yhxy);
        tv_tcdl = findViewById(R.id.tv_tcdl);
        linner_xgmm = findViewById(R.id.linner_xgmm);
        linner_xggezl = findViewById(R.id.linner_xggezl);
        relat_back = findViewById(R.id.relat_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设置");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
    }

    private void btn() {
        linner_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_shezhi.this, Loging_yhxy.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "用户协议");
                // Both agreement rows open Loging_yhxy and differ only in the title and the mark
                // ("2" here, "1" for the privacy row).
                bundle1.putString("mark", "2");
                intent.putExtras(bundle1);
                startActivity(intent);
            }
        });
        // The privacy row opens the same agreement screen as the row above, with its own title and
        // mark "1".
        linner_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_shezhi.this, Loging_yhxy.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "隐私协议");
                bundle1.putString("mark", "1");
                intent.putExtras(bundle1);
                startActivity(intent);
            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The password and profile editors are started with no extras, unlike the agreement
        // screen.
        linner_xgmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_shezhi.this, Activity_xgmm.class);
                startActivity(intent);
            }
        });
        linner_xggezl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_shezhi.this, Activity_Person_Up.class);
                startActivity(intent);
            }
        });
        tv_tcdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from the dialog_tcdl layout and is cancelable, so Back or a
                // tap outside it dismisses it like the cancel button does.
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Activity_shezhi.this, R.style.TransparentDialog);    //android.app.AlertDialog中的Builder
                View view1 = View.inflate(Activity_shezhi.this, R.layout.dialog_tcdl, null);
                builder.setView(view1);
                builder.setCancelable(true);
                RelativeLayout btn_qx = view1.findViewById(R.id.btn_qx);
                RelativeLayout btn_sure = view1.findViewById(R.id.btn_sure);
                // The dialog is created and shown before its buttons get listeners; the listeners
                // capture this final reference so they can dismiss it.
                final AlertDialog dialog = builder.create();
                dialog.show();
                btn_qx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes the cleared preferences synchronously, so the token is
                        // already gone from storage when Loging_Mian starts.
                        sharedPreferences.edit().clear().commit();
                        Intent intent = new Intent(Activity_shezhi.this, Loging_Mian.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("phone", "");
                        bundle1.putString("password", "");
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        // LocalBroadcastManager delivers this only to receivers registered with it
                        // in this app process.
                        Intent intent1 = new Intent("Loging");
                        intent1.putExtra("loging", "yes");
                        LocalBroadcastManager.getInstance(Activity_shezhi.this).sendBroadcast(intent1);
                        // Only the dialog is dismissed here; this activity itself is not finished
                        // by the logout path.
                        dialog.dismiss();
                    }
                });

            }
        });
    }


    /**
     * 点击空白部分取消键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN runs the keyboard check, and it then passes the event through normal
        // activity dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Every other action goes straight to the window's view tree, and onTouchEvent runs only
        // when no view there consumes it.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);//必不可少，否则所有的组件都不会有TouchEvent了
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds; for example, an EditText at window position (40, 200), 300 wide and 100 high spans x
     * 40 to 340 and y 200 to 300, so a touch at (100, 250) gives false and one at (100, 350) gives
     * true.
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge, such as x equal to 40 in
            // the example above, counts as outside and hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        broadcastManager.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // The only action this receiver listens for.
        intentFilter.addAction("XGZl");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String xg = intent.getStringExtra("Xg");
            // A missing Xg extra, or any value other than "yes", leaves the screen open.
            if (xg != null && xg.equals("yes")) {
                finish();
            }
        }
    };
}
