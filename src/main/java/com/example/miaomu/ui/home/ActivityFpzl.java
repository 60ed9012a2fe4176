/*
 * Edits and submits an exposure post. onCreate reads the session token and the launch extras,
 * fills the editor and wires the back and submit controls. Tj() posts the text to fb_fangpian. On
 * code 1 it broadcasts FPZL_UP and closes; on code 1000 it clears the session and opens login.
 */
package com.example.miaomu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.R;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for an exposure post. Extras: "Html" (the content), "id" and the int "type" (1 new post,
 * 2 resubmit of post "id").
 */
public class ActivityFpzl extends BaseActivity {

  private SharedPreferences sharedPreferences;
  /**
   * Read once in onCreate, so a token saved while this screen is open is not picked up.
   */
  private String token;
  private String id;
  private int type;
  private EditText edit_content;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fpzl_fb);

    sharedPreferences = this.getSharedPreferences("isloading", Context.MODE_PRIVATE);
    token = sharedPreferences.getString("token", "");
    // getExtras() is used without a check, so the screen must be started with extras. A missing
    // "type" reads as 0, which Tj() treats like 1 and sends no id.
    Bundle extras = getIntent().getExtras();
    id = extras.getString("id");
    type = extras.getInt("type");

    Toolbar toolbar = findViewById(R.id.toolbar);
    StatusBarUtil.setGradientColor(this, toolbar);
    StatusBarUtil.setDarkMode(this);
    edit_content = findViewById(R.id.edit_content);
    // A missing "Html" extra leaves the editor empty, because setText(null) shows no text.
    edit_content.setText(extras.getString("Html"));
    RelativeLayout relat_back = findViewById(R.id.relat_back);
    relat_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    TextView tv_tj = findViewById(R.id.tv_tj);
    tv_tj.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tj();
      }
    });
  }

  private void Tj() {
    final HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("token", token);
    params.put("content", edit_content.getText().toString());
    // Both modes use the same endpoint, and the request differs only by this key. For example,
    // type 2 with id "15" sends token, content and id, while type 1 sends just token and content.
    if (type == 2) {
      params.put("id", id);
    }

    String url = "https://shop.example/index/Index/fb_fangpian";

    OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
      @Override
      public void onFailure(IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtils.showToast(ActivityFpzl.this, "网络加载失败");
          }
        });
      }

      @Override
      public void onResponse(final String response) {
        // A reply that comes after the screen has begun finishing is ignored, so no toast or
        // navigation follows.
        if (ActivityFpzl.this.isFinishing()) {
          return;
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jsonObject = new JSONObject(response);
              // msg is shown for every code, before the branch. A body without msg throws here, so
              // neither branch runs.
              ToastUtils.showToast(ActivityFpzl.this, jsonObject.getString("msg"));
              if (jsonObject.getString("code").equals("1")) {
                // Other screens in this app receive FPZL_UP with UP=yes before this one closes.
                Intent intent = new Intent("FPZL_UP");
                intent.putExtra("UP", "yes");
                LocalBroadcastManager.getInstance(ActivityFpzl.this).sendBroadcast(intent);
                finish();
              } else if (jsonObject.getString("code").equals("1000")) {
                // Code 1000 wipes the whole "isloading" file synchronously, opens login with empty
                // phone and password, and broadcasts "Loging". This screen itself is not finished
                // here.
                sharedPreferences.edit().clear().commit();
                Intent intent = new Intent(ActivityFpzl.this, Loging_Mian.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", "");
                bundle.putString("password", "");
                intent.putExtras(bundle);
                startActivity(intent);

                Intent intent_two = new Intent("Loging");
                intent_two.putExtra("loging", "yes");
                LocalBroadcastManager.getInstance(ActivityFpzl.this).sendBroadcast(intent_two);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      }
    });
  }
}
