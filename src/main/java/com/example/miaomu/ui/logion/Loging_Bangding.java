/*
 * Binds a phone number and password to an account identified by the "openid" extra, after the user
 * requests an SMS code and fills in three fields. A click on the code button starts a 60-second
 * countdown and posts the phone to getCode. The confirm button posts phone, password, code and
 * openid to bd_phone. Code "1" triggers a do_login request whose token and user_id go into the
 * "isloading" preferences before MainActivity opens. Code "2" forwards the returned phone and
 * password plus openid to Loging_ws. Every network callback hops to the UI thread before touching
 * views.
 */
package com.example.miaomu.ui.logion;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.miaomu.MainActivity;
import com.example.miaomu.R;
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

/**
 * Implements TextWatcher itself, so one instance watches all three input fields and re-checks the
 * confirm button on each edit.
 */
public class Loging_Bangding extends AppCompatActivity implements TextWatcher {

    private RelativeLayout relat_back;

    private EditText edit_phone,edit_yzm,edit_mima;

    private Button btn_sure,btn_hqyzm;

    /**
     * Replaced on every accepted code request; the failure paths in Yzm cancel whichever instance
     * is current, so it must be assigned before Yzm runs.
     */
    private TimeCount time;

    private boolean mPasswordVisible = true;

    /**
     * 保存登录状态
     */
    private SharedPreferences sharedPreferences;

    /**
     * Read once in onCreate; sent with the bind request and passed on to Loging_ws when the server
     * answers code "2".
     */
    private String openid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_bangding);
        ImmersionBar.with(this)
                .statusBarColor(R.color.bj)
                .init();

        // Same preferences file that Loging later writes the token, user_id and isFirstRun flag
        // into.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);

        openid = this.getIntent().getExtras().getString("openid");

        // findId must run first, because btn attaches listeners to the views it looks up.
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
        // Each field reports to this activity, so typing in any one of them re-runs
        // afterTextChanged over all three.
        edit_phone.addTextChangedListener(this);
        edit_yzm.addTextChangedListener(this);
        edit_mima.addTextChangedListener(this);

    }

    private void btn() {

        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty string is rejected; the number is not otherwise checked before it
                // is sent.
                if (edit_phone.getText().toString().equals("")){

                    ToastUtils.showToast(Loging_Bangding.this,"请输入手机号");

                }else {
                    // 60000 ms in 1000 ms steps; onTick shows whole seconds left, and onFinish
                    // restores the button.
                    time = new TimeCount(60000, 1000);
                    time.start();//开始计时
                    // Disabled before the request goes out, so repeat taps cannot start a second
                    // timer or request while this countdown runs.
                    btn_hqyzm.setEnabled(false);//设置按钮为不可点击状态
                    btn_hqyzm.setClickable(false);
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
    public void afterTextChanged(Editable editable) {
        // The button is enabled only when phone, password and code are all non-empty; a field
        // holding only spaces still counts as filled.
        if (     !TextUtils.isEmpty(edit_phone.getText().toString())
                && !TextUtils.isEmpty(edit_mima.getText().toString())
                && !TextUtils.isEmpty(edit_yzm.getText().toString())){

            btn_sure.setEnabled(true);
            // setOnClickListener replaces the previous listener, so repeated edits leave just one
            // active listener calling Regest.
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Regest();

                }
            });
        }else {
            // A disabled button ignores clicks, so Regest cannot run until all three fields hold
            // text.
            btn_sure.setEnabled(false);
        }
    }

    private void Yzm() {

        HashMap<String, Object> params = new HashMap<>();//请求参数
        params.put("phone",edit_phone.getText().toString());

        OkHttpUtils.sendRequest("https://api.example/index/Logreg/getCode", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Views may only be changed on the main thread, so each callback body is posted
                // there regardless of which thread delivers it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_Bangding.this,"获取验证码失败,请检查网络");
                        // Cancelling stops later onTick calls from overwriting the restored label
                        // with a seconds count.
                        time.cancel();
                        btn_hqyzm.setText("获取验证码");
                        btn_hqyzm.setEnabled(true);
                        btn_hqyzm.setClickable(true);
                        // Makes the phone field editable by touch again so the user can correct
                        // the number and retry.
                        edit_phone.setFocusable(true);
                        edit_phone.setFocusableInTouchMode(true);
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);

                            Log.e("AAA","response: " + response);

                            // getString throws JSONException if a key is missing; control then
                            // jumps to the catch, no toast is shown and the countdown keeps
                            // running.
                            String code = json.getString("code");
                            String msg = json.getString("msg");

                            ToastUtils.showToast(Loging_Bangding.this,msg);

                            // Any code other than "1" is a failure: the countdown stops and the
                            // button is usable at once. On "1" the countdown continues, blocking
                            // new requests for the full minute.
                            if (!code.equals("1")){
                                // Already on the UI thread here, and Activity.runOnUiThread runs
                                // the action at once in that case.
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
                            // Parse errors are only printed; the button stays locked until the
                            // timer's onFinish restores it.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

    }

    private void Regest() {

        // Modal spinner that outside taps cannot close; both callbacks dismiss it, so it stays up
        // until the request ends.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000"))
                .show();

        HashMap<String, Object> params = new HashMap<>();//请求参数
        params.put("phone",edit_phone.getText().toString());
        params.put("password",edit_mima.getText().toString());
        params.put("code",edit_yzm.getText().toString());
        // The openid from the launching Intent ties this phone binding to that account.
        params.put("openid",openid);

        OkHttpUtils.sendRequest("https://api.example/index/Logreg/bd_phone", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_Bangding.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Dismissed before any branch, so the login dialog opened by Loging never
                        // stacks on top of this one.
                        dialog.dismiss();

                        LogUtil.e("AAA","run: response received");

                        try {
                            JSONObject json = new JSONObject(response);
                            String code = json.getString("code");
                            String msg = json.getString("msg");

                            ToastUtils.showToast(Loging_Bangding.this,msg);

                            // Bind succeeded: Loging logs in with the same phone and password
                            // fields, and this screen stays open until that login succeeds.
                            if (code.equals("1")){

                                Loging();



                            }else if (code.equals("2")){

                                // The "data" value is read as text and parsed again into its own
                                // object; for example a response with code "2" yields data holding
                                // phone and password.
                                String data = json.getString("data");

                                JSONObject json1 = new JSONObject(data);

                                String phone = json1.getString("phone");

                                String password = json1.getString("password");

                                // Loging_ws gets phone, password and openid as extras, and finish
                                // removes this screen from the back stack. Codes other than "1"
                                // and "2" only show the server message.
                                Intent intent = new Intent(Loging_Bangding.this,Loging_ws.class);

                                Bundle bundle = new Bundle();

                                bundle.putString("phone",phone);
                                bundle.putString("password",password);
                                bundle.putString("openid",openid);

                                intent.putExtras(bundle);

                                startActivity(intent);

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
     * Logs in with the entered phone and password. Code "1" must come with a "data" object holding
     * "token" and "user_id".
     */
    private void Loging() {

        // A fresh dialog, because the one created in Regest was already dismissed when its
        // response arrived.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000"))
                .show();

        // Only phone and password are sent; the SMS code and openid belong to the bind step alone.
        HashMap<String, Object> params = new HashMap<>();//请求参数
        params.put("phone",edit_phone.getText().toString());
        params.put("password",edit_mima.getText().toString());

        OkHttpUtils.sendRequest("https://api.example/index/Logreg/do_login", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_Bangding.this,"网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.dismiss();

                        try {
                            JSONObject json = new JSONObject(response);
                            String code = json.getString("code");
                            String msg = json.getString("msg");

                            ToastUtils.showToast(Loging_Bangding.this,msg);

                            // On any other code the server message is shown and the user stays on
                            // this screen.
                            if (code.equals("1")){
                                String data = json.getString("data");

                                JSONObject json1 = new JSONObject(data);

                                String token = json1.getString("token");

                                // Stores the token, user_id and isFirstRun=false in the "isloading"
                                // preferences. commit() writes synchronously, so the values are
                                // saved before MainActivity starts.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("token",token);
                                // getString returns the value as text even if the server sends a
                                // number.
                                editor.putString("user_id",json1.getString("user_id"));
                                editor.putBoolean("isFirstRun", false);
                                //提交当前数据
                                editor.commit();

                                // Started only after commit has written the values, then finish
                                // closes this screen so Back does not return to it.
                                Intent intent = new Intent(Loging_Bangding.this, MainActivity.class);
                                startActivity(intent);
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
     * Inner class so its callbacks can reach btn_hqyzm on the enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows "59S".
            btn_hqyzm.setText((millisUntilFinished / 1000) + "S");
        }

        @Override
        public void onFinish() {
            // Restores the label and both clickable flags, the same three steps the failure paths
            // in Yzm perform after cancelling.
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }
    }
}
