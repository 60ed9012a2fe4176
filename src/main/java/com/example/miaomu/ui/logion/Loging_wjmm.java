/*
 * Resets a forgotten password in two requests. Typing in any of the three fields re-checks whether
 * the confirm button may be enabled. The get-code button starts a 60-second TimeCount that
 * disables it, then Yzm() sends the phone to getCode. Yzm() ends the countdown early on a network
 * failure or any code but 1, so a new code can be requested at once. Sure() shows a loading
 * dialog, posts phone, code and new password, and dismisses the dialog on every outcome.
 */
package com.example.miaomu.ui.logion;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.miaomu.R;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password: phone, SMS code and a new password go to forget_password; on success the screen
 * closes back to the login screen.
 */
public class Loging_wjmm extends AppCompatActivity implements TextWatcher {
    private EditText edit_phone, edit_yzm, edit_mima;
    private Button btn_sure, btn_hqyzm;
    private RelativeLayout relat_back;
    /**
     * Replaced on each get-code press and always assigned before Yzm() runs, so Yzm()'s callbacks
     * find it non-null.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_wjmm);
        ImmersionBar.with(this)
                .statusBarColor(R.color.bj)
                .init();

        findId();
        btn();
    }

    private void findId() {
        relat_back = findViewById(R.id.relat_back);
        edit_phone = findViewById(R.id.edit_phone);
        edit_yzm = findViewById(R.id.edit_yzm);
        edit_mima = findViewById(R.id.edit_mima);
        btn_sure = findViewById(R.id.btn_sure);
        btn_hqyzm = findViewById(R.id.btn_hqyzm);

        // One watcher serves all three fields. afterTextChanged ignores which text changed and
        // re-checks all of them.
        edit_phone.addTextChangedListener(this);
        edit_yzm.addTextChangedListener(this);
        edit_mima.addTextChangedListener(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty phone is refused here. The number is not checked in any other way.
                if (edit_phone.getText().toString().equals("")) {
                    ToastUtils.showToast(Loging_wjmm.this, "请输入手机号");
                } else {
                    // 60000 ms in total with a tick every 1000 ms. The button stays disabled while
                    // it runs, so another press cannot start a second timer.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    btn_hqyzm.setEnabled(false);
                    btn_hqyzm.setClickable(false);
                    edit_yzm.requestFocus();
                    Yzm();
                }
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sure();
            }
        });
    }

    /**
     * Unused, but TextWatcher requires it, as it does onTextChanged below.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled only when phone, code and password are all non-empty. For example, clearing the
        // password disables the button again.
        btn_sure.setEnabled(!TextUtils.isEmpty(edit_phone.getText().toString()) && !TextUtils.isEmpty(edit_yzm.getText().toString())
                && !TextUtils.isEmpty(edit_mima.getText().toString()));
    }

    //发送验证码
    private void Yzm() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", edit_phone.getText().toString());
        OkHttpUtils.sendRequest("https://backend.example/index/Logreg/getCode", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_wjmm.this, "获取验证码失败,请检查网络");
                        // cancel() stops the ticks but does not call onFinish(), so onFinish() is
                        // called by hand to restore the label and re-enable the button.
                        time.cancel();
                        time.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtils.showToast(Loging_wjmm.this, jsonObject.getString("msg"));
                            // Any code other than "1" ends the countdown early in the same way.
                            // Code 1 leaves it running for the full minute.
                            if (!jsonObject.getString("code").equals("1")) {
                                time.cancel();
                                time.onFinish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //重置密码
    private void Sure() {
        // The dialog cannot be closed by tapping outside it, and every callback below dismisses
        // it.
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", edit_phone.getText().toString());
        map.put("code", edit_yzm.getText().toString());
        map.put("password", edit_mima.getText().toString());
        OkHttpUtils.sendRequest("https://backend.example/index/Logreg/forget_password", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_wjmm.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the dialog also closes when the body is not
                        // valid JSON.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtils.showToast(Loging_wjmm.this, jsonObject.getString("msg"));
                            // Only code 1 closes the screen. Otherwise the message is shown and
                            // the fields keep their text.
                            if (jsonObject.getString("code").equals("1")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * A non-static inner class, so it can reach btn_hqyzm and drive that button's label and
     * enabled state.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the remainder. For example, 45800 ms shows "45S".
            btn_hqyzm.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
