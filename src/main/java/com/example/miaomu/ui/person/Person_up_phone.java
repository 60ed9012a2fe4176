/*
 * Changes the account's phone number in two steps: it requests an SMS code for the typed number,
 * then submits the number, the code and the stored token. Tapping the get-code button starts a
 * 60-second TimeCount that locks the button and shows the seconds left, then calls Yzm. A network
 * failure, a non-"1" code or an unreadable reply cancels the timer and unlocks the button. The
 * activity watches both inputs and enables the confirm button, which calls Regest, only while both
 * are non-empty. On code "1", Regest broadcasts "Person_up_phone" and closes the screen.
 */
package com.example.miaomu.ui.person;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.R;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Person_up_phone extends BaseActivity implements TextWatcher {
    private EditText edit_phone,edit_yzm;

    private Button btn_sure,btn_hqyzm;
    private RelativeLayout relat_back;

    /**
     * A new timer is created on every get-code tap, and Yzm's callbacks cancel whichever instance
     * is current.
     */
    private TimeCount time;
    /**
     * Read once in onCreate from the "isloading" preferences, defaulting to ""; only Regest sends
     * it, and the code request does not.
     */
    private String token;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_up_phone);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        ImmersionBar.with(this).statusBarColor(R.color.bj).init();
        findId();
        btn();
    }

    private void findId() {
        relat_back = findViewById(R.id.relat_back);
        btn_sure = findViewById(R.id.btn_sure);
        btn_hqyzm = findViewById(R.id.btn_hqyzm);
        edit_phone = findViewById(R.id.edit_phone);
        edit_yzm = findViewById(R.id.edit_yzm);
        // The activity is the watcher for both fields, so an edit to either one re-checks both in
        // afterTextChanged.
        edit_phone.addTextChangedListener(this);
        edit_yzm.addTextChangedListener(this);
    }
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取验证码按钮点击
        btn_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; any non-empty text is sent as the phone number.
                if (edit_phone.getText().toString().equals("")){
                    ToastUtils.showToast(Person_up_phone.this,"请输入手机号");
                }else {
                    //开启验证码倒计时
                    time = new TimeCount(60000, 1000);
                    time.start();
                    // The button is locked before the request, so it cannot be tapped again during
                    // the countdown.
                    btn_hqyzm.setEnabled(false);
                    btn_hqyzm.setClickable(false);
                    edit_yzm.setFocusable(true);
                    edit_yzm.setFocusableInTouchMode(true);
                    edit_yzm.requestFocus();
                    // The request starts after the timer, so both failure paths always have a
                    // running timer to cancel.
                    Yzm();
                }

            }
        });
    }
    private void Yzm() {
        HashMap<String, Object> param = new HashMap<>();
        // Sends only the phone number; no token is attached to the code request.
        param.put("phone", edit_phone.getText().toString());
        OkHttpUtils.sendRequest("https://shop.example/index/Logreg/getCode", param, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // View changes are posted to the UI thread before the timer is cancelled and the
                // button reset.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Person_up_phone.this,"获取验证码失败,请检查网络");
                        //取消获取验证码倒计时
                        time.cancel();
                        btn_hqyzm.setText("获取验证码");
                        btn_hqyzm.setEnabled(true);
                        btn_hqyzm.setClickable(true);
                        edit_phone.setFocusable(true);
                        edit_phone.setFocusableInTouchMode(true);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                Person_up_phone.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("AAA", "response: " + response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // The server's msg is shown for every parsed reply, success or not.
                            ToastUtils.showToast(Person_up_phone.this, msg);
                            // Any code other than "1" cancels the countdown and restores the
                            // button, so the user can ask for a new code at once.
                            if (!code.equals("1")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //取消获取验证码倒计时
                                        time.cancel();
                                        btn_hqyzm.setText("获取验证码");
                                        btn_hqyzm.setEnabled(true);
                                        btn_hqyzm.setClickable(true);
                                    }
                                });
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable reply unlocks the button as a failed request does.
                            ToastUtils.showToast(Person_up_phone.this,"获取验证码失败,请检查网络");
                            time.cancel();
                            btn_hqyzm.setText("获取验证码");
                            btn_hqyzm.setEnabled(true);
                            btn_hqyzm.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Submits the number, the typed code and the token behind a loading dialog. Success broadcasts
     * "Person_up_phone" with "Up_phone" set to "yes" and finishes; other codes leave the user on
     * the screen with the server's msg.
     */
    private void Regest(){

        //创建dialog
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        // Touches outside cannot close the dialog; it is closed only by the request callbacks
        // below.
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        HashMap<String, Object> param = new HashMap<>();
        param.put("phone", edit_phone.getText().toString());
        param.put("token", token);
        param.put("code", edit_yzm.getText().toString());
        OkHttpUtils.sendRequest("https://shop.example/index/User/edit_phone", param, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Person_up_phone.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Person_up_phone.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                Person_up_phone.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the dialog also closes when the reply is
                        // unreadable.
                        dialog.dismiss();
                        LogUtil.e("AAA", "response" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            ToastUtils.showToast(Person_up_phone.this, msg);
                            // Only code "1" broadcasts and closes the screen; other codes keep the
                            // entered values so the user can retry.
                            if (code.equals("1")){
                                Intent intent = new Intent("Person_up_phone");
                                intent.putExtra("Up_phone", "yes");
                                LocalBroadcastManager.getInstance(Person_up_phone.this).sendBroadcast(intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable reply shows the same network-failure text as
                            // onFailure.
                            ToastUtils.showToast(Person_up_phone.this,"网络加载失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 验证码倒计时
     */
    class  TimeCount extends CountDownTimer {
        /**
         * Both values are in milliseconds and are passed straight to CountDownTimer.
         */
        public  TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; e.g. 45700 ms left shows "45S".
            btn_hqyzm.setText(millisUntilFinished /1000+"S");
        }

        @Override
        public void onFinish() {
            // On natural expiry the button gets the same label and unlocked state as the failure
            // paths give it.
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }
    }


    //EdittextChanged接口
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    //EdittextChanged接口
    @Override
    public void afterTextChanged(Editable s) {
        // Both fields must be non-empty; e.g. a phone number with an empty code disables the
        // button. Each qualifying edit sets a new click listener, which replaces the previous one.
        if (!TextUtils.isEmpty(edit_phone.getText().toString()) && !TextUtils.isEmpty(edit_yzm.getText().toString())) {
            //    设置按钮可以点击
            btn_sure.setEnabled(true);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Regest();
                }
            });
        } else {
            btn_sure.setEnabled(false);
        }

    }
}
