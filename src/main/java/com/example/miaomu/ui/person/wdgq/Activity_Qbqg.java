/*
 * Shows one purchase request, whose id comes from the launching intent, loading it from the server
 * with the token saved in local preferences and filling the text and image views with the result.
 * onCreate reads the token and id, binds the views, wires the back and resend buttons, starts the
 * first load and then registers a local receiver. A successful load also wires the edit button,
 * which passes the loaded fields to Activity_fbqg. The resend button posts to a second endpoint,
 * broadcasts "YJCF" on success and closes the screen. A "QGSX" broadcast carrying SX="yes" reloads
 * the data, and onDestroy unregisters that receiver.
 */
package com.example.miaomu.ui.person.wdgq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.QgdtXqBean;
import com.example.miaomu.ui.home.Activity_fbqg;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部求购页面
 */
public class Activity_Qbqg extends BaseActivity {

    /**
     * relat_bj opens the edit screen once data has loaded, and relat_cf triggers the resend
     * request.
     */
    private RelativeLayout relat_bj,relat_cf;
    private TextView tv_title,tv_name,tv_riqi,tv_qgqx,tv_ck_number,tv_number,tv_guige;
    private TextView tv_gg_yq,tv_nicheng,tv_cgr,tv_phone;
    private ImageView img_tx,img_vip;
    private RelativeLayout relat_back;

    private Toolbar toolbar;

    private SharedPreferences sharedPreferences;//获取本地
    /**
     * id comes from the intent extra and token from preferences, and both are sent as form fields
     * in every request from this screen.
     */
    private String id,token;

    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qbqg);

        // An absent token reads as an empty string and is sent as-is, so the server's code decides
        // what happens next.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // getExtras() is dereferenced directly, so the activity must be started with a bundle, and
        // the "id" key may be null if the caller did not put it.
        id = getIntent().getExtras().getString("id");

        // Views are bound and listeners set before All() runs, because its UI-thread callback
        // writes straight into these fields.
        findId();

        btn();

        All();

        // The receiver is registered only after the views exist, since a "QGSX" broadcast calls
        // All(), which fills them.
        registerReceiver();

    }

    private void findId() {
        relat_bj = findViewById(R.id.relat_bj);
        relat_cf = findViewById(R.id.relat_cf);
        tv_name = findViewById(R.id.tv_name);
        tv_riqi = findViewById(R.id.tv_riqi);
        tv_qgqx = findViewById(R.id.tv_qgqx);
        tv_ck_number = findViewById(R.id.tv_ck_number);
        tv_number = findViewById(R.id.tv_number);
        tv_guige = findViewById(R.id.tv_guige);
        tv_gg_yq = findViewById(R.id.tv_gg_yq);
        tv_nicheng = findViewById(R.id.tv_nicheng);
        tv_cgr = findViewById(R.id.tv_cgr);
        tv_phone = findViewById(R.id.tv_phone);
        img_tx = findViewById(R.id.img_tx);
        img_vip = findViewById(R.id.img_vip);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("求购大厅");

        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        //设置状态栏图标颜色为黑色
        StatusBarUtil.setDarkMode(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        relat_cf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CF();
            }
        });
    }

    /**
     * Posts id and token to the detail endpoint. Code "1" fills the views, code "1000" logs the
     * user out, and any other code changes nothing on screen. It runs once from onCreate and again
     * for each matching refresh broadcast.
     */
    private void All() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://seedling.example/index/Index/qiugou_detail", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qbqg.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // This returns early when the screen is already closing, and the posted Runnable
                // checks isFinishing() again because the state can change before it runs.
                if (Activity_Qbqg.this == null || Activity_Qbqg.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while this was queued; Glide refuses a destroyed
                        // activity.
                        if (isFinishing()) {
                            return;
                        }
                        LogUtil.e("AAA",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "code" is missing, which lands in the catch
                            // below. For the value itself, Android's JSONObject turns a numeric
                            // code into text, so 1 and "1" both match.
                            if (jsonObject.getString("code").equals("1")){
                                // The whole response is parsed a second time with Gson into the
                                // bean, and every field below is read from its data.qiugou object.
                                final QgdtXqBean data = new Gson().fromJson(response, QgdtXqBean.class);

                                tv_name.setText(data.getData().getQiugou().getName());  //求购品种
                                tv_riqi.setText("求购日期："+data.getData().getQiugou().getAdd_time());    //求购日期
                                tv_qgqx.setText("求购期限："+data.getData().getQiugou().getTime_name());    //求购期限
                                tv_ck_number.setText("对你产品有意向的客户你可去查看联系："+data.getData().getQiugou().getZuji_number());//客户数量
                                tv_number.setText(data.getData().getQiugou().getNumber());  //求购数量
                                tv_guige.setText(data.getData().getQiugou().getGuige());    //求购规格
                                tv_gg_yq.setText(data.getData().getQiugou().getContent());  //求购规格要求
                                tv_nicheng.setText(data.getData().getQiugou().getNickname());   //求购人昵称
                                // The avatar path from the response is appended to the server base
                                // address and drawn with a circular crop.
                                Glide.with(Activity_Qbqg.this)  //求购人头像
                                        .load("https://seedling.example/"+data.getData().getQiugou().getPic())
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                        .into(img_tx);
                                // Rank 1, or any value outside 2 to 4, leaves img_vip as the
                                // layout set it. For example, rank 3 shows the jin image and rank
                                // 4 shows the zhuanshi image.
                                if (data.getData().getQiugou().getUser_rank() == 1){}else if (data.getData().getQiugou().getUser_rank() == 2){
                                    img_vip.setImageResource(R.mipmap.yinpai);
                                }else if (data.getData().getQiugou().getUser_rank() == 3){
                                    img_vip.setImageResource(R.mipmap.jin);
                                }else if (data.getData().getQiugou().getUser_rank() == 4){
                                    img_vip.setImageResource(R.mipmap.zhuanshi);
                                }

                                tv_cgr.setText(data.getData().getQiugou().getTrueName());   //采购人姓名
                                tv_phone.setText(data.getData().getQiugou().getPhone());    //采购电话

                                // The edit listener exists only after a successful load, so
                                // tapping relat_bj earlier does nothing. Each reload replaces the
                                // listener, and the new one captures the latest data.
                                relat_bj.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Activity_Qbqg.this, Activity_fbqg.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cgpz",data.getData().getQiugou().getName());  //传给编辑界面的数据
                                        bundle.putString("cgqx",data.getData().getQiugou().getTime_name());
                                        bundle.putString("cgqx_id",data.getData().getQiugou().getTime());
                                        bundle.putString("cpgg",data.getData().getQiugou().getGuige());
                                        bundle.putString("cpsl",data.getData().getQiugou().getNumber());
                                        bundle.putString("cgms",data.getData().getQiugou().getContent());
                                        bundle.putString("cgr",data.getData().getQiugou().getTrueName());
                                        bundle.putString("cgdh",data.getData().getQiugou().getPhone());
                                        // Appending an empty string makes the id extra a String
                                        // whatever type the getter returns, matching the other
                                        // getString-style extras.
                                        bundle.putString("id",data.getData().getQiugou().getId()+"");
                                        // Every extra here is a String, including the fixed type
                                        // value "2" that goes with the copied fields.
                                        bundle.putString("type","2");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });

                            }else if (jsonObject.getString("code").equals("1000")){
                                // commit() writes synchronously and removes every key in the
                                // "isloading" file, the token included, before the login screen
                                // opens. This screen itself stays open.
                                sharedPreferences.edit().clear().commit();

                                Intent intent = new Intent(Activity_Qbqg.this, Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                // The login screen receives empty phone and password values, so it
                                // starts with no prefilled credentials.
                                bundle.putString("phone","");
                                bundle.putString("password","");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                // Local broadcast with action "Loging" and extra loging="yes",
                                // delivered only to receivers in this app's process.
                                Intent intent1 = new Intent("Loging");
                                intent1.putExtra("loging","yes");
                                LocalBroadcastManager.getInstance(Activity_Qbqg.this).sendBroadcast(intent1);
                            }
                        } catch (JSONException e) {
                            // Bad JSON or a missing code leaves the views as they were, with a
                            // message.
                            e.printStackTrace();
                            ToastUtils.showToast(Activity_Qbqg.this,"网络加载失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 一键重发
     */
    private void CF() {
        // The resend request sends the same id and token as the detail load.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://seedling.example/index/Index/qiugou_chongfa", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qbqg.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_Qbqg.this == null || Activity_Qbqg.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's "msg" is shown for every parsed reply before the code
                            // is checked. If "msg" is missing, the exception skips the code check
                            // entirely.
                            ToastUtils.showToast(Activity_Qbqg.this,jsonObject.getString("msg"));
                            // Only code "1" broadcasts "YJCF" with CF="yes" and closes this
                            // screen. Code "1000" gets the message toast and nothing more.
                            if (jsonObject.getString("code").equals("1")){
                                Intent intent = new Intent("YJCF");
                                intent.putExtra("CF","yes");
                                LocalBroadcastManager.getInstance(Activity_Qbqg.this).sendBroadcast(intent);
                                finish();
                            }else if (jsonObject.getString("code").equals("1000")){

                            }
                        } catch (JSONException e) {
                            // Unlike the detail load, a parse failure here shows no toast and is
                            // only printed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * 接受广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for "QGSX", and LocalBroadcastManager delivers it on
            // the main thread. A null or non-"yes" SX value is ignored, while SX="yes" starts a
            // fresh network load.
            String CFSX = intent.getStringExtra("SX");
            if (CFSX != null) {
                if (CFSX.equals("yes")){
                    All();
                }

            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // The manager is kept in a field so onDestroy can unregister the same receiver instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QGSX");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the receiver would stay registered after the screen is destroyed and could
        // still call All() on its views.
        broadcastManager.unregisterReceiver(receiver);
    }
}
