/*
 * Reads the token once in onCreate, and the early return on the login path means setContentView,
 * the click listeners and the receiver registration never run there. On the tab path, each tap
 * builds a new fragment for fl_content, so switching back never reuses the old instance. Each tap
 * also recolours both labels by hand. The receiver lives as long as the activity: it is registered
 * only after the layout is set and is removed in onDestroy.
 */
package com.example.miaomu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.fragment.Home_Fragment;
import com.example.miaomu.fragment.Mine_Fragment;
import com.example.miaomu.ui.home.Activity_Gydt;
import com.example.miaomu.ui.home.Activity_Qgdt;
import com.example.miaomu.ui.logion.Loging_Mian;

/**
 * The launcher. Without a stored token it opens the login screen; with one it hosts the home and mine tabs.
 * It finishes when a "Loging" broadcast says the stored login is gone (the sender has started Loging_Mian).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        // getString falls back to "", so a missing key and a stored empty token both take the
        // login path, which passes empty phone and password extras.
        if (sharedPreferences.getString("token", "").equals("")) {
            Intent intent = new Intent(this, Loging_Mian.class);
            Bundle bundle = new Bundle();
            bundle.putString("phone", "");
            bundle.putString("password", "");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the shown fragment itself, and replacing it
        // again here would throw away that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new Home_Fragment()).commit();
        }
        findViewById(R.id.tv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab colours are set only on a tap: 0xFF2E7D32 for the tapped label and
                // 0xFF333333 for the other.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new Home_Fragment()).commit();
                ((TextView) v).setTextColor(0xFF2E7D32);
                ((TextView) findViewById(R.id.tv_mine)).setTextColor(0xFF333333);
            }
        });
        findViewById(R.id.tv_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new Mine_Fragment()).commit();//我的
                ((TextView) v).setTextColor(0xFF2E7D32);
                ((TextView) findViewById(R.id.tv_home)).setTextColor(0xFF333333);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(loging, new IntentFilter("Loging"));
        findViewById(R.id.tv_gydt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on top without finishing, so Back returns here.
                startActivity(new Intent(MainActivity.this, Activity_Gydt.class));//供应大厅
            }
        });
        findViewById(R.id.tv_qgdt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Activity_Qgdt.class));//求购大厅
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loging);
    }

    private BroadcastReceiver loging = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing from the literal side means a missing extra (null) simply fails to match
            // instead of throwing.
            if ("yes".equals(intent.getStringExtra("loging"))) {
                finish();
            }
        }
    };
}
