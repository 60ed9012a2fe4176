/*
 * Shows a list of news entries fetched once when the screen opens, with no paging or refresh.
 * onCreate binds the views, sets up the back button and calls All(). All() sends one request and
 * handles the reply inside runOnUiThread. On code "1" it appends the entries to the list shared
 * with XtxxAdapter and shows tv_kong when the list is empty. On code "1000" it clears the stored
 * preferences, opens the login screen and sends a local "Loging" broadcast.
 */
package com.example.miaomu.ui.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.XtxxAdapter;
import com.example.miaomu.bean.XtxxBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_xtxx extends BaseActivity {

    private Toolbar toolbar;
    private RelativeLayout relat_back;
    private TextView tv_title, tv_kong;
    private RecyclerView recy_xtxx;
    /**
     * Shared with the adapter. Only All() writes to it, appending once each time the screen is
     * created.
     */
    private List<XtxxBean.DataBean.NewsBean> Data = new ArrayList<>();
    private XtxxAdapter adapter;
    /**
     * Used here only to clear the stored login state on code 1000; no token is read from it.
     */
    private SharedPreferences sharedPreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtxx);

        // Fetched before All() runs, because All()'s code-1000 branch clears these preferences.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        find();
        btn();
        All();
    }

    private void find() {
        tv_kong = findViewById(R.id.tv_kong);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        recy_xtxx = findViewById(R.id.recy_xtxx);

        tv_title.setText("大数据推送信息");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);

        // The adapter is built on Data itself, so the later addAll followed by
        // notifyDataSetChanged makes the new rows appear.
        adapter = new XtxxAdapter(Activity_xtxx.this, Data);
        // A span count of 1 with vertical orientation lays the rows out as a single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_xtxx.setLayoutManager(staggeredGridLayoutManager);
        recy_xtxx.setAdapter(adapter);
        recy_xtxx.setNestedScrollingEnabled(false);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void All() {
        Map<String, Object> params = new HashMap<>();
        // The token key is sent with an empty value, not the token kept in the preferences.
        params.put("token", "");
        OkHttpUtils.sendRequest("https://api.example/index/Index/news_list", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_xtxx.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Skips the reply if the screen is already finishing, so no views are touched
                // while it is being torn down.
                if (Activity_xtxx.this == null || Activity_xtxx.this.isFinishing()) {
                } else {
                    Activity_xtxx.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    XtxxBean xtxxBean = new Gson().fromJson(response, XtxxBean.class);
                                    // Compares the list's text form with "[]", which is how an
                                    // empty Java list prints: an empty reply shows tv_kong. addAll
                                    // below still runs and then adds nothing.
                                    if (xtxxBean.getData().getNews().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
                                    Data.addAll(xtxxBean.getData().getNews());
                                    adapter.notifyDataSetChanged();
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    // commit() writes the cleared preferences synchronously,
                                    // before the login screen is started.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_xtxx.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    // Only receivers registered through LocalBroadcastManager in
                                    // this app get this "Loging" broadcast with loging=yes.
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_xtxx.this).sendBroadcast(intent2);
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
