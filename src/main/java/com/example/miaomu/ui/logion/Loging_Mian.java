/*
 * Login screen that signs a user in either with phone and password or through WEIXIN authorization
 * via UMShareAPI. Edits in the two text fields reach afterTextChanged, which enables the login
 * button and attaches its click handler only while both fields are non-empty. A click hides the
 * keyboard and requires the agreement check box before Loging runs. Both login paths post a form
 * with OkHttpUtils and move back to the UI thread; on success they store token, user_id and
 * isFirstRun=false in the "isloading" preferences, open MainActivity and finish. The WEIXIN path
 * goes through umAuthListener into Wechar_Loging, which may instead open a binding screen.
 */
package com.example.miaomu.ui.logion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.miaomu.MainActivity;
import com.example.miaomu.R;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Loging_Mian extends AppCompatActivity implements TextWatcher {
    private EditText edit_phone, edit_mima;
    /**
     * Filled in onCreate from the launching Intent's "phone" and "password" extras; each is null
     * when its extra is absent.
     */
    private String phone,password;
    private TextView tv_wjmm, tv_zhuce;
    private Button btn_logiong;
    TextView tv_yhxy, tv_ysxy, tv_dialog;
    private static final int PERMISSON_REQUESTCODE = 0;
    private CheckBox check_box;
    private ImageView img_wechar;
    /**
     * Opened in onCreate and written by both success paths, so it must be set before any network
     * callback can arrive.
     */
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_mian);
        ImmersionBar.with(this)
                .statusBarColor(R.color.bj)
                .init();

        // Private preference file "isloading"; a successful login writes token, user_id and
        // isFirstRun into it.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);

        //上一个页面传过来的手机号密码
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");


        // findId must run before btn, because btn attaches listeners to the views that findId
        // looks up.
        findId();
        btn();
    }

    private void findId() {
        tv_yhxy = findViewById(R.id.tv_yhxy);
        tv_ysxy = findViewById(R.id.tv_ysxy);
        check_box = findViewById(R.id.check_box);
        img_wechar = findViewById(R.id.img_wechar);
        tv_wjmm = findViewById(R.id.tv_wjmm);
        tv_zhuce = findViewById(R.id.tv_zhuce);
        edit_phone = findViewById(R.id.edit_phone);
        edit_mima = findViewById(R.id.edit_mima);
        btn_logiong = findViewById(R.id.btn_logiong);
        // Both fields share this activity as their TextWatcher, so an edit in either one re-checks
        // the login button.
        edit_phone.addTextChangedListener(this);
        edit_mima.addTextChangedListener(this);
    }

    private void btn() {
        tv_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Loging_Mian.this, Loging_yhxy.class);
                Bundle bundle = new Bundle();
                // The two agreement links open the same Loging_yhxy screen and differ only in
                // title and mark: "2" for this link, "1" for the privacy link.
                bundle.putString("title", "用户协议");
                bundle.putString("mark", "2");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        tv_ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Loging_Mian.this, Loging_yhxy.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私协议");
                bundle.putString("mark", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tv_zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Loging_Mian.this,Loging_Regest.class);
                startActivity(intent);
            }
        });


        tv_wjmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Loging_Mian.this,Loging_wjmm.class);
                startActivity(intent);
            }
        });

        img_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信授权：已授权则先取消授权，否则发起授权，然后获取用户信息

                if (UMShareAPI.get(Loging_Mian.this).isAuthorize(Loging_Mian.this, SHARE_MEDIA.WEIXIN)) {
                    // Both branches report to umAuthListener, as does the getPlatformInfo call
                    // below, so one tap can deliver several callbacks with different action codes.
                    UMShareAPI.get(Loging_Mian.this).deleteOauth(Loging_Mian.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                } else {
                    UMShareAPI.get(Loging_Mian.this).doOauthVerify(Loging_Mian.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                }
                // Runs whichever branch was taken above: user info is requested with authorization
                // forced on get-user-info, and umAuthListener continues to the backend only for
                // action 2.
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(Loging_Mian.this).setShareConfig(config);
                UMShareAPI.get(Loging_Mian.this).getPlatformInfo(Loging_Mian.this, SHARE_MEDIA.WEIXIN, umAuthListener);


            }

        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Checks both fields rather than only s. With a phone number typed and the password cleared,
     * the button becomes disabled. On each edit that leaves both filled, a new click listener
     * replaces the previous one.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(edit_phone.getText().toString()) || TextUtils.isEmpty(edit_mima.getText().toString())) {
            btn_logiong.setEnabled(false);
        } else {
            btn_logiong.setEnabled(true);
            btn_logiong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard before any toast or loading dialog appears.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);


                    // An unchecked agreement box stops here with a toast, and no request is sent.
                    if (!check_box.isChecked()) {
                        ToastUtils.showToast(Loging_Mian.this, "同意用户协议后可登录");
                    } else {
                        Loging();
                    }
                }
            });
        }
    }

    /**
     * Shows a loading dialog and posts the phone and password currently typed in the fields, not
     * the Intent extras, to do_login. On code "1" it saves the session and opens MainActivity; on
     * any other code it shows the server's msg.
     */
    private void Loging() {
        // Touching outside cannot close this dialog; only the failure and response callbacks
        // dismiss it.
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
        OkHttpUtils.sendRequest("https://backend.example/index/Logreg/do_login", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Toast and dialog work is posted to the main thread, whatever thread OkHttpUtils
                // delivers the callback on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_Mian.this, "网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the dialog closes even when the body is not
                        // valid JSON.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // org.json getString turns a numeric value into text, so {"code":1}
                            // yields "1" and matches the string comparison below.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // msg is shown for every parsed response, including a successful one.
                            ToastUtils.showToast(Loging_Mian.this, msg);
                            if (code.equals("1")) {
                                // data holds a nested object. getString returns its JSON text,
                                // which is then parsed again to read token and user_id.
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data);
                                String token = jsonObject1.getString("token");
                                String user_id = jsonObject1.getString("user_id");
                                //保存token和user_id
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("token", token);
                                edit.putString("user_id", user_id);
                                edit.putBoolean("isFirstRun", false);
                                // commit writes synchronously, so token and user_id are stored
                                // before MainActivity is started.
                                edit.commit();

                                Intent intent = new Intent(Loging_Mian.this, MainActivity.class);
                                startActivity(intent);
                                // Removes the login screen from the back stack after a successful
                                // login.
                                finish();
                            } else {
                                ToastUtils.showToast(Loging_Mian.this, msg);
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
     * Shared listener for deleteOauth, doOauthVerify and getPlatformInfo from the WEIXIN click
     * handler.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            // Gson turns a null map into the text "null", which the check below rejects along with
            // an empty result.
            String json = new Gson().toJson(map);
            // Only action 2 continues. For example, a map with name, openid and iconurl becomes
            // Wechar_Loging(openid, name, iconurl): name is sent as nickname and iconurl as pic.
            if (action == 2 && !json.equals("null") && !json.equals("")) {//只在获取用户信息(2)后登录
                String name = map.get("name");//昵称
                String openid = map.get("openid");//openId
                String iconurl = map.get("iconurl");//图片路径
                Wechar_Loging(openid,name,iconurl);
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            // Shows and logs the error's localized message.
            ToastUtils.showToast(Loging_Mian.this, throwable.getLocalizedMessage());
            Log.i("onError()----", throwable.getLocalizedMessage());
            LogUtil.e("AAA", "微信信息" + throwable.getLocalizedMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            ToastUtils.showToast(Loging_Mian.this, "取消登录");
        }
    };

    /**
     * Alternative WEIXIN flow with its own listener. It shows a loading dialog, dismisses it on
     * complete, error or cancel, and forwards openid, name and iconurl to Wechar_Loging without
     * any action-code check.
     */
    private void authorization(SHARE_MEDIA share_media) {
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        UMShareAPI.get(this).getPlatformInfo(this, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LogUtil.e("AAA", "onStart 授权开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                LogUtil.e("AAA", "onComplete 授权完成");

                dialog.dismiss();


                String uid = data.get("uid");
                String openid = data.get("openid");
                String unionid = data.get("unionid");
                String access_token = data.get("access_token");
                String refresh_token = data.get("refresh_token");
                String expires_in = data.get("expires_in");
                String name = data.get("name");
                String gender = data.get("gender");
                String iconurl = data.get("iconurl");

                LogUtil.e("AAA", "iconurl" + iconurl + "name" + name + "openid" + openid);

                // Same backend call as the action-2 branch of umAuthListener.
                Wechar_Loging(openid, name, iconurl);

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                LogUtil.e("AAA", "onError 授权失败");
                dialog.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                LogUtil.e("AAA", "onCancel 授权取消");
                dialog.dismiss();
            }
        });
    }


    /**
     * Posts openid, nickname and pic to do_login_wx. Code "1" opens Loging_Bangding with the
     * openid and leaves this screen on the stack. Code "2" saves token, user_id and isFirstRun
     * like a password login, then opens MainActivity and finishes. Any other code shows msg. No
     * loading dialog is used on this path.
     */
    private void Wechar_Loging(String openid,String nickname,String pic) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("openid",openid);
        map.put("nickname",nickname);
        map.put("pic",pic);
        OkHttpUtils.sendRequest("https://backend.example/index/Logreg/do_login_wx", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only a toast appears; there is no dialog to dismiss.
                        ToastUtils.showToast(Loging_Mian.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Skips all UI work when the response arrives while this activity is finishing.
                if (Loging_Mian.this != null && !Loging_Mian.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");

                                if (code.equals("1")) {
                                    Intent intent = new Intent(Loging_Mian.this, Loging_Bangding.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("openid", openid);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else if (code.equals("2")){
                                    //直接就是登录状态
                                    String data = jsonObject.getString("data");
                                    // data is reparsed from its JSON text, as in Loging, to read
                                    // token and user_id.
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String token = jsonObject1.getString("token");

                                    //保存token和user_id
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putString("token", token);
                                    edit.putString("user_id", jsonObject1.getString("user_id"));
                                    edit.putBoolean("isFirstRun", false);
                                    edit.commit();

                                    Intent intent = new Intent(Loging_Mian.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    ToastUtils.showToast(Loging_Mian.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

    }
}
