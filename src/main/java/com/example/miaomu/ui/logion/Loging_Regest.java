/*
 * Registration screen: the user enters a phone number, a verification code and a password,
 * requests the code through getCode, and submits all three to register. Requesting a code starts a
 * 60-second TimeCount that keeps the code button disabled and shows the remaining seconds on it. A
 * network failure or a response code other than "1" cancels the timer and restores the button
 * early. afterTextChanged enables the submit button only while all three fields are non-empty. A
 * successful register response passes the returned phone and password, with an empty openid, to
 * Loging_ws.
 */
package com.example.miaomu.ui.logion;

import android.content.Intent;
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

public class Loging_Regest extends AppCompatActivity implements TextWatcher {
    private EditText edit_phone, edit_yzm, edit_mima;
    private Button btn_sure, btn_hqyzm;
    private RelativeLayout relat_back;
    /**
     * A new timer is created for each code request; it stays null until the first request and is
     * cancelled in onDestroy.
     */
    private TimeCount time;

    private boolean mPasswordVisible = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_regest);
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
                // Only an empty phone field is rejected; any other text starts the countdown and
                // the request.
                if (edit_phone.getText().toString().equals("")) {
                    ToastUtils.showToast(Loging_Regest.this, "请输入手机号");
                } else {
                    // Counts down 60000 ms in 1000 ms steps; each step updates the button text
                    // through onTick.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    // The button stays disabled during the countdown, so repeated taps cannot
                    // start overlapping timers or requests.
                    btn_hqyzm.setEnabled(false);
                    btn_hqyzm.setClickable(false);


                    // Moves focus to the code field so the user can type the code as soon as it
                    // arrives.
                    edit_yzm.setFocusable(true);
                    edit_yzm.setFocusableInTouchMode(true);
                    edit_yzm.requestFocus();
                    // Called after the timer starts, because its failure paths call time.cancel()
                    // and need the field set.
                    Yzm();
                }


            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields must be non-empty. For example, phone and password filled with an empty
        // code keeps the button disabled.
        if (TextUtils.isEmpty(edit_phone.getText().toString()) || TextUtils.isEmpty(edit_mima.getText().toString()) || TextUtils.isEmpty(edit_yzm.getText().toString())) {
            btn_sure.setEnabled(false);
        } else {
            btn_sure.setEnabled(true);
            // A new listener replaces the previous one on each edit that leaves all three fields
            // filled.
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Regest();
                }
            });
        }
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
                        ToastUtils.showToast(Loging_Regest.this, "获取验证码失败,请检查网络");
                        // Restores the button at once instead of waiting for the countdown to
                        // finish.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("AAA", "response: " + response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            ToastUtils.showToast(Loging_Regest.this, msg);

                            // Code "1" leaves the countdown running. Any other code cancels it and
                            // re-enables the button. This block already runs on the UI thread, so
                            // the inner runOnUiThread executes immediately.
                            if (!code.equals("1")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        time.cancel();
                                        btn_hqyzm.setText("获取验证码");
                                        btn_hqyzm.setEnabled(true);
                                        btn_hqyzm.setClickable(true);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
    }


    //注册接口
    private void Regest() {
        // Shows a loading dialog and posts phone, password and code to register.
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
        map.put("password", edit_mima.getText().toString());
        map.put("code", edit_yzm.getText().toString());
        // yqm is always sent as an empty string from this screen.
        map.put("yqm", "");
        OkHttpUtils.sendRequest("https://backend.example/index/Logreg/register", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_Regest.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the dialog closes even when parsing fails.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            ToastUtils.showToast(Loging_Regest.this, msg);

                            // On code "1", data must contain phone and password. They are
                            // forwarded to Loging_ws with an empty openid, and this screen stays
                            // on the back stack.
                            if (code.equals("1")) {
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data);

                                Intent intent=new Intent(Loging_Regest.this,Loging_ws.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("phone",jsonObject1.getString("phone"));
                                bundle.putString("password",jsonObject1.getString("password"));
                                bundle.putString("openid","");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing key shows the same toast as a network
                            // failure.
                            e.printStackTrace();
                            ToastUtils.showToast(Loging_Regest.this, "网络加载失败");
                        }
                    }
                });

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so onTick and onFinish do not update the button after the
        // activity is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Inner class, so its callbacks can reach btn_hqyzm directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Once the 60 seconds have passed, the button becomes usable again for a new code
            // request.
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the remainder: with 59998 ms left, 59998/1000 = 59 and the
            // button shows "59S".
            btn_hqyzm.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
