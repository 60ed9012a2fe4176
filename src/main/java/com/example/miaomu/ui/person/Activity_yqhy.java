/*
 * Shows an image fetched for the token stored in the "isloading" preferences. onCreate reads the
 * token (empty string if it is absent), colours the status bar, binds the back button, then All
 * posts the token to the tuiGuang endpoint. On code "1" the ewm URL read through YqhyBean is
 * loaded into img_ewm with Glide. On code "1000" the preferences are cleared, Loging_Mian is
 * started and a local "Loging" broadcast is sent; other codes leave the image empty.
 */
package com.example.miaomu.ui.person;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.example.miaomu.R;
import com.example.miaomu.bean.YqhyBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_yqhy extends BaseActivity {
    private RelativeLayout relat_back;//返回
    private ImageView img_ewm;//二维码

    private SharedPreferences sharedPreferences;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yqhy);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // Read once here, so the request in All uses whatever token was stored when this screen
        // was created.
        token = sharedPreferences.getString("token","");
        //设置状态栏颜色
        ImmersionBar.with(this)
                .statusBarColor(R.color.eb3ss)
                .init();
        // findId has to run before btn and All, since both rely on relat_back and img_ewm being
        // bound.
        findId();
        btn();
        All();
    }

    private void findId() {
        img_ewm = findViewById(R.id.img_ewm);
        //返回
        relat_back = findViewById(R.id.relat_back);

    }

    private void btn() {
        //返回
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void All(){

        HashMap<String,Object> map = new HashMap<>();
        map.put("token",token);

        // The callbacks hop onto the UI thread with runOnUiThread before touching a toast or the
        // image view.
        OkHttpUtils.sendRequest("https://shop.example/index/User/tuiGuang", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_yqhy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_yqhy.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // Skips any UI work once the activity is finishing, so no image load starts for a
                // closing screen.
                if (Activity_yqhy.this != null && !Activity_yqhy.this.isFinishing()) {
                    Activity_yqhy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "code" or a non-JSON body throws JSONException here;
                                // the catch below only prints it and the image stays empty.
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    YqhyBean yqhyBean = new Gson().fromJson(response, YqhyBean.class);
                                    // Glide ties the load to this activity's lifecycle, so it is
                                    // dropped when the activity is destroyed.
                                    Glide.with(Activity_yqhy.this).load(yqhyBean.getData().getEwm()).into(img_ewm);

                                } else if(code.equals("1000")){
                                    // Wipes every key in "isloading", the token included; commit()
                                    // finishes writing before Loging_Mian starts.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();

                                    Intent intent = new Intent(Activity_yqhy.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    // Local broadcast: only receivers registered in this app for
                                    // action "Loging" see the "loging" = "yes" extra.
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_yqhy.this).sendBroadcast(intent1);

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
