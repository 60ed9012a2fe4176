/*
 * Shows one listing's name, spec and number from intent extras, and pages records from the liulan
 * endpoint with type 1 into a RecyclerView. onCreate reads the saved token and the extras. findId
 * then fills the header, builds the adapter and installs the refresh and load-more listeners, btn
 * wires the back row, and All fetches page 1. Both loaders append to the single Data list the
 * adapter was built over and then notify it. currentPage is advanced by the load-more listener and
 * stepped back by All_Load when the request fails.
 */
package com.example.miaomu.ui.person.wdkf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.Gy_Xq_Adapter;
import com.example.miaomu.bean.ZjBean;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_qg_xq extends BaseActivity {
    private TextView tv_name,tv_number,tv_guige,tv_ll_num,tv_kong;
    private Toolbar toolbar;
    private RecyclerView recy_gy;
    private Gy_Xq_Adapter adapter;
    private LinearLayout linenr_back;
    /**
     * Passed to Gy_Xq_Adapter by reference, so in-place changes followed by notifyDataSetChanged
     * are what the list shows.
     */
    private List<ZjBean.DataBean.ZujiBean> Data = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private SharedPreferences sharedPreferences;
    /**
     * Last page requested by load-more. Refresh resets it to 1, while All ignores it and always
     * sends page 1.
     */
    private int currentPage = 1;
    private String token, name, guige, number, id,liulan_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qg_xq);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // The token comes from the "isloading" preferences, or an empty string if none was saved,
        // and goes out with each request.
        token = sharedPreferences.getString("token", "");
        // The intent must carry extras. A missing key gives null from getString, and that null is
        // passed on to setText and to the request's id as it is.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        name = bundle.getString("name");
        guige = bundle.getString("guige");
        number = bundle.getString("number");
        // Separate from number: number fills tv_number, while liulan_number is the count shown in
        // tv_ll_num.
        liulan_number = bundle.getString("liulan_number");
        // findId needs the extras read above, and All needs the adapter and tv_kong created by
        // findId, so this order must hold.
        findId();
        btn();
        All();

    }

    private void findId() {
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_kong = findViewById(R.id.tv_kong);
        tv_name = findViewById(R.id.tv_name);
        tv_number = findViewById(R.id.tv_number);
        tv_guige = findViewById(R.id.tv_guige);
        tv_ll_num = findViewById(R.id.tv_ll_num);
        recy_gy = findViewById(R.id.recy_gy);
        linenr_back = findViewById(R.id.linenr_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_qg_xq.this, toolbar);
        StatusBarUtil.setDarkMode(Activity_qg_xq.this);

        adapter = new Gy_Xq_Adapter(Activity_qg_xq.this, Data);
        // One vertical span makes the staggered grid behave as a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_gy.setLayoutManager(layoutManager);
        recy_gy.setAdapter(adapter);
        recy_gy.setNestedScrollingEnabled(false);
        tv_name.setText(name);
        tv_number.setText(number);
        tv_guige.setText(guige);
        // The count is appended to a fixed prompt. With liulan_number = "5", the text is the
        // prompt followed by "5".
        tv_ll_num.setText("对你产品有意向的客户你可去查看联系："+liulan_number);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // After clearing, the size check always passes, so each pull resets to page 1 and
                // reloads through All.
                Data.clear();
                adapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // The refresh indicator closes after 2000 ms on its own timer, not when All's
                // reply arrives.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter is advanced before the request, so All_Load reads the new page
                // number. A failed request steps it back.
                currentPage++;
                All_Load();
                // The load-more indicator likewise closes after 2000 ms, independent of All_Load.
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests page 1 with type 1 and this listing's id, then appends the results to Data. The
     * list is not cleared here, so reloading relies on the caller emptying it first.
     */
    private void All() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("token", token);
        map.put("type",1);
        map.put("id",id);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/liulan", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_qg_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_qg_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The reply is ignored once the activity is finishing, so no rows are added to a
                // closing screen.
                if (Activity_qg_xq.this == null || Activity_qg_xq.this.isFinishing()) {
                    return;
                }
                // Everything that touches views or the adapter is posted to the main thread
                // through runOnUiThread.
                Activity_qg_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only code "1" changes the screen. Other codes are ignored, and a
                            // non-JSON body is caught below and only printed.
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                ZjBean bean = gson.fromJson(response, ZjBean.class);
                                // An empty list's toString is "[]", so tv_kong shows when there
                                // are no records and hides when there are some.
                                if (bean.getData().getZuji().toString().equals("[]")) {
                                    tv_kong.setVisibility(View.VISIBLE);
                                } else {
                                    tv_kong.setVisibility(View.GONE);
                                }
                                // The page is appended to whatever Data already holds.
                                Data.addAll(bean.getData().getZuji());
                                adapter.notifyDataSetChanged();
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
     * Sends currentPage, already advanced by the load-more listener. From a fresh start, the first
     * pull asks for page 2.
     */
    private void All_Load() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", currentPage);
        map.put("token", token);
        map.put("type",1);
        map.put("id",id);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/liulan", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_qg_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the listener's increment so a retry asks for the same page: a
                        // failed page 2 leaves currentPage at 1, and the next pull tries 2 again.
                        currentPage--;
                        ToastUtils.showToast(Activity_qg_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_qg_xq.this == null || Activity_qg_xq.this.isFinishing()) {
                    return;
                }
                Activity_qg_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                ZjBean bean = gson.fromJson(response, ZjBean.class);
                                // An empty page only shows a toast, and tv_kong is left alone so
                                // earlier rows remain visible.
                                if (bean.getData().getZuji().toString().equals("[]")) {
                                    ToastUtils.showToast(Activity_qg_xq.this, "没有更多了");
                                }
                                // The new page goes after the rows already loaded, so order across
                                // pages follows the server.
                                Data.addAll(bean.getData().getZuji());
                                adapter.notifyDataSetChanged();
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
