/*
 * Shows the details of one purchase request, selected by the "id" intent extra, and under them a
 * two-column list that switches between recommended purchase and supply listings. onCreate reads
 * the token and the user's own id from the "isloading" preferences, binds the views, wires the
 * clicks, and then starts two requests: the detail (All) and the recommended purchase list
 * (All_Qg). Each network callback does its view work through runOnUiThread, and only when the
 * activity is not finishing. A "code" of "1" means success. For the detail request, "1000" clears
 * the saved login and opens the login screen. The Type field records the active tab so the "more"
 * row opens the matching full list.
 */
package com.example.miaomu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.adapter.Adapte_Home_All_Qiugou;
import com.example.miaomu.adapter.Adapte_Home_gongying;
import com.example.miaomu.adapter.GydtAdapter;
import com.example.miaomu.adapter.QgdtAdapter;
import com.example.miaomu.bean.Bean;
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.bean.QgdtXqBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.Dialog_Fx;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail and recommendation screen. The supply list is fetched only after its tab is tapped, never
 * in onCreate.
 */
public class Activity_Qgdt_Xq extends BaseActivity {

    private Toolbar toolbar;
    private RelativeLayout relat_back;
    private TextView tv_qg,tv_gy,tv_title;
    private RecyclerView recy_gy,recy_qg;
    private TextView tv_name,tv_riqi,tv_qgqx,tv_ck_number,tv_number,tv_guige,
            tv_gg_yq,tv_nicheng,tv_cgr,tv_phone,tv_huiyuan;
    private ImageView img_tx,img_vip;
    private LinearLayout linenr_fx, linner_nianxin;
    private RelativeLayout relat_gd,relat_grzx,relat_bh;
    private TextView tv_nian,tv_jindian;
    private SharedPreferences sharedPreferences;
    /**
     * token is sent with every request. user_id is the signed-in user's own id, used by the
     * relat_grzx row. id is the purchase request whose detail is loaded.
     */
    private String token,user_id,id;
    private QgdtAdapter adapter;
    /**
     * The adapters are built on these same list objects, so Data and Data_Gy are cleared in place
     * rather than replaced when a tab is tapped.
     */
    private List<QgListBean.DataBean.QiugouBean> Data = new ArrayList<>();
    private List<GongyingBean.DataBean.QiugouBean> Data_Gy = new ArrayList<>();
    private Adapte_Home_gongying adapte_home_all;
    private Adapte_Home_All_Qiugou adapte_home_all_qiugou;
    private GydtAdapter gydtAdapter;
    /**
     * Read only by the relat_gd click handler. It is set to 1 or 2 by the two tab handlers.
     */
    private int Type = 1;//1为求购，2为供应
    private List<Bean> beans = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qgdt_xq);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        user_id = sharedPreferences.getString("user_id","");
        // getExtras() must be non-null and carry "id"; a launch without extras fails here with a
        // NullPointerException.
        id = getIntent().getExtras().getString("id");
        // findId must run first, because btn attaches listeners to the views it finds. The
        // adapters it creates must exist before All_Qg's callback calls setNewData.
        findId();
        btn();
        All();
        All_Qg();
    }
    private void findId() {
        tv_huiyuan = findViewById(R.id.tv_huiyuan);
        linner_nianxin = findViewById(R.id.linner_nianxin);

        tv_nian = findViewById(R.id.tv_nian);
        tv_jindian = findViewById(R.id.tv_jindian);
        linenr_fx = findViewById(R.id.linenr_fx);
        // The share row is forced visible, but its click listener is attached only once the detail
        // response succeeds.
        linenr_fx.setVisibility(View.VISIBLE);
        relat_gd = findViewById(R.id.relat_gd);
        relat_grzx = findViewById(R.id.relat_grzx);
        relat_bh = findViewById(R.id.relat_bh);
        recy_gy = findViewById(R.id.recy_gy);
        recy_qg = findViewById(R.id.recy_qg);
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
        tv_gy = findViewById(R.id.tv_gy);
        tv_qg = findViewById(R.id.tv_qg);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("求购大厅");
        relat_back = findViewById(R.id.relat_back);
        toolbar =  findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        //字体为亮色，如果是非沉浸式的白色背景，字体为黑色，调用以下方法
        StatusBarUtil.setDarkMode(this);

        // The supply adapter is bound to Data_Gy. It stays empty until the supply tab is tapped
        // and All_Gy returns.
        adapte_home_all = new Adapte_Home_gongying(this,Data_Gy);
        // Two columns, stacked vertically, with item heights allowed to differ per column.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recy_gy.setLayoutManager(gridLayoutManager);
        recy_gy.setAdapter(adapte_home_all);
        // Nested scrolling is turned off, so this RecyclerView does not take part in nested
        // scrolling with its parent.
        recy_gy.setNestedScrollingEnabled(false);

        // The purchase adapter shares the Data list, which All_Qg fills when the page opens.
        adapte_home_all_qiugou = new Adapte_Home_All_Qiugou(this,Data);
        StaggeredGridLayoutManager gridLayoutManager1 = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recy_qg.setLayoutManager(gridLayoutManager1);
        recy_qg.setAdapter(adapte_home_all_qiugou);
        recy_qg.setNestedScrollingEnabled(false);


    }

    private void btn() {

        // Opens the full list for the active tab. For example, Type 1 (the default) opens
        // Activity_qgdt_xq_tj, and any other value opens Activity_gydt_xq_tj.
        relat_gd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Type == 1) {
                    Intent intent = new Intent(Activity_Qgdt_Xq.this,Activity_qgdt_xq_tj.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(Activity_Qgdt_Xq.this,Activity_gydt_xq_tj.class);
                    startActivity(intent);
                }
            }
        });
        // Passes the signed-in user's own id from preferences, not the poster's. The poster's id
        // is passed by tv_jindian once the detail loads.
        relat_grzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Qgdt_Xq.this,Acvity_Other_zy.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id",user_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Purchase tab: gives tv_qg the selected drawable and white text, shows recy_qg, empties
        // Data, and refetches page 1 of the recommended purchase list.
        tv_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_qg.setBackground(getResources().getDrawable(R.drawable.qgdt_qg));
                tv_gy.setBackground(getResources().getDrawable(R.drawable.qgdt_gy));
                tv_qg.setTextColor(ContextCompat.getColor(Activity_Qgdt_Xq.this,R.color.white));
                tv_gy.setTextColor(ContextCompat.getColor(Activity_Qgdt_Xq.this,R.color.tv_2));
                recy_qg.setVisibility(View.VISIBLE);
                recy_gy.setVisibility(View.GONE);
                // Data is emptied before the request goes out, so until the response arrives the
                // adapter holds no items.
                Data.clear();
                Type = 1;
                All_Qg();
            }
        });
        // Supply tab: mirrors the purchase tab. It reuses the qgdt_qg drawable as the selected
        // look and the qgdt_gy drawable as the unselected look.
        tv_gy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_gy.setBackground(getResources().getDrawable(R.drawable.qgdt_qg));
                tv_qg.setBackground(getResources().getDrawable(R.drawable.qgdt_gy));
                tv_qg.setTextColor(ContextCompat.getColor(Activity_Qgdt_Xq.this,R.color.tv_2));
                tv_gy.setTextColor(ContextCompat.getColor(Activity_Qgdt_Xq.this,R.color.white));
                recy_qg.setVisibility(View.GONE);
                recy_gy.setVisibility(View.VISIBLE);
                Data_Gy.clear();
                Type = 2;
                // The first supply fetch happens here, since onCreate loads only the purchase
                // list.
                All_Gy();
            }
        });

    }
    /**
     * Loads the purchase request named by id and fills the header views, the contact views and the
     * rank badges.
     */
    private void All(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("id",id);
        map.put("token",token);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/qiugou_detail", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request only shows a toast; the detail views keep their layout
                        // defaults.
                        ToastUtils.showToast(Activity_Qgdt_Xq.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Skips all view work if the activity is finishing when the response arrives.
                if (Activity_Qgdt_Xq.this != null && !Activity_Qgdt_Xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // "code" is read as a string. If it is missing, getString throws a
                                // JSONException, which is caught below, and no view is changed.
                                if (jsonObject.getString("code").equals("1")){
                                    // The whole response is parsed a second time with Gson into
                                    // the typed bean. Every field below is read through
                                    // data.getData().getQiugou().
                                    QgdtXqBean data = new Gson().fromJson(response, QgdtXqBean.class);

                                    // These listeners capture the parsed bean. This code attaches
                                    // no listener to tv_jindian, linenr_fx or relat_bh before a
                                    // successful response.
                                    tv_jindian.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Activity_Qgdt_Xq.this,Acvity_Other_zy.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("user_id",data.getData().getQiugou().getUser_id());
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                                    linenr_fx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The share dialog gets the request's share URL and
                                            // two fixed title strings.
                                            Dialog_Fx.dialog_more(Activity_Qgdt_Xq.this,data.getData().getQiugou().getFx_url(),"求购详情","示例平台");
                                        }
                                    });

                                    //会员等级：1普通，2银牌，3金牌，4钻石
                                    if (data.getData().getQiugou().getUser_rank() == 2){
                                        // The member label and the years label both take a
                                        // rank-specific background. For rank 1, or any value
                                        // outside 2–4, both keep the backgrounds from the layout.
                                        tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_yp));
                                        tv_nian.setBackground(getResources().getDrawable(R.drawable.bj_yp_nian));
                                    }else if (data.getData().getQiugou().getUser_rank() == 3){
                                        tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_ffb_2));
                                        tv_nian.setBackground(getResources().getDrawable(R.drawable.bj_ffb_2_nian));
                                    }else if (data.getData().getQiugou().getUser_rank() == 4){
                                        tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_zs));
                                        tv_nian.setBackground(getResources().getDrawable(R.drawable.bj_zs_nian));
                                    }
                                    // The years count plus the suffix, e.g. add_nian 3 shows "3年".
                                    tv_nian.setText(data.getData().getQiugou().getAdd_nian()+"年");
                                    tv_name.setText(data.getData().getQiugou().getName());
                                    tv_riqi.setText("求购日期："+data.getData().getQiugou().getAdd_time());
                                    tv_qgqx.setText("求购期限："+data.getData().getQiugou().getTime_name());
                                    // The prefix text is followed by the zuji_number value
                                    // returned by the server.
                                    tv_ck_number.setText("对你产品有意向的客户你可去查看联系："+data.getData().getQiugou().getZuji_number());
                                    tv_number.setText(data.getData().getQiugou().getNumber());
                                    tv_guige.setText(data.getData().getQiugou().getGuige());
                                    tv_gg_yq.setText(data.getData().getQiugou().getContent());
                                    tv_nicheng.setText(data.getData().getQiugou().getNickname());
                                    relat_bh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Dials the poster's phone number from the response,
                                            // read at the time of the tap.
                                            callPhone(data.getData().getQiugou().getPhone());
                                        }
                                    });

                                    // The same placeholder is used while loading and on failure.
                                    // circleCrop makes the avatar round.
                                    RequestOptions requestOptions = new RequestOptions()
                                            .placeholder(R.mipmap.zhanweitu) // 设置占位符图片
                                            .error(R.mipmap.zhanweitu) // 设置加载失败时显示的图片
                                            .circleCrop(); // 圆形裁剪
                                    Glide.with(Activity_Qgdt_Xq.this)
                                            .load("https://shop.example/"+data.getData().getQiugou().getPic())
                                            .apply(requestOptions)
                                            .into(img_tx);

                                    // Rank 1 hides both the years badge and the VIP icon. Ranks
                                    // 2–4 set only the icon image, and any other rank leaves both
                                    // as in the layout.
                                    if (data.getData().getQiugou().getUser_rank() == 1){
                                        linner_nianxin.setVisibility(View.GONE);
                                        img_vip.setVisibility(View.GONE);
                                    }else if (data.getData().getQiugou().getUser_rank() == 2) {
                                        img_vip.setImageResource(R.mipmap.yinpai);
                                    }else if (data.getData().getQiugou().getUser_rank() == 3) {
                                        img_vip.setImageResource(R.mipmap.jin);
                                    }else if (data.getData().getQiugou().getUser_rank() == 4) {
                                        img_vip.setImageResource(R.mipmap.zhuanshi);
                                    }

                                    tv_cgr.setText(data.getData().getQiugou().getTrueName());
                                    tv_phone.setText(data.getData().getQiugou().getPhone());
                                }else if (jsonObject.getString("code").equals("1000")){
                                    //退出登陆
                                    sharedPreferences.edit().clear().commit();
                                    // Opens login with empty phone and password extras. This
                                    // activity itself is not finished by this code.
                                    Intent intent = new Intent(Activity_Qgdt_Xq.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // A local broadcast with action "Loging" and extra loging=yes,
                                    // delivered only to receivers registered with
                                    // LocalBroadcastManager inside this app.
                                    Intent localIntent = new Intent("Loging");
                                    localIntent.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_Qgdt_Xq.this).sendBroadcast(localIntent);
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
    /**
     * Always asks for page 1 with is_tj=1 and type=1. No later page is requested.
     */
    private void All_Qg(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("page",1);
        map.put("is_tj",1);
        map.put("type",1);
        map.put("token",token);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/qiugou_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qgdt_Xq.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_Qgdt_Xq.this != null && !Activity_Qgdt_Xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){
                                    QgListBean data = new Gson().fromJson(response, QgListBean.class);
                                    // The parsed list goes to the purchase adapter through
                                    // setNewData. Any code other than "1" leaves the list as it
                                    // was, which is empty after a tab tap.
                                    adapte_home_all_qiugou.setNewData(data.getData().getQiugou());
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

    /**
     * Sends exactly the same parameters as All_Qg, including type=1, but to the supply list
     * endpoint.
     */
    private void All_Gy(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("page",1);
        map.put("is_tj",1);
        map.put("type",1);
        map.put("token",token);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qgdt_Xq.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_Qgdt_Xq.this != null && !Activity_Qgdt_Xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){
                                    GongyingBean data = new Gson().fromJson(response, GongyingBean.class);
                                    // In the supply bean, the list getter is also named getQiugou,
                                    // and its items are GongyingBean list entries.
                                    adapte_home_all.setNewData(data.getData().getQiugou());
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
    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed. A null phone becomes the text "tel:null" through string
     * concatenation.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
