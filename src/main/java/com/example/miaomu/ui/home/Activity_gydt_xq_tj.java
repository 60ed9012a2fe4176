/*
 * Lists the rows the server returns under data.qiugou, requested with is_tj=1 and type=1, in a
 * single-column RecyclerView with pull-to-refresh and load-more. All_Gy fetches page 1 and
 * All_Gy_Load fetches currentPage. Both append to the shared Data list that the adapter reads, so
 * a refresh clears Data before its page-1 request is sent. The reloads counter ties each answer to
 * the page-1 load it follows, while currentPage is advanced by load-more and reset by refresh.
 * Views and list changes are applied only inside runOnUiThread blocks.
 */
package com.example.miaomu.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.GydtAdapter;
import com.example.miaomu.bean.GongyingBean;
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

public class Activity_gydt_xq_tj extends BaseActivity {
    private LinearLayout linenr_back;
    private Toolbar toolbar;
    private RecyclerView recy_qgdt;
    private TextView tv_title,tv_kong;
    private GydtAdapter adapter;
    /**
     * Backing list handed to GydtAdapter; each change to it here is followed by
     * notifyDataSetChanged so the adapter never reads a stale count.
     */
    private List<GongyingBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Page number of the newest load-more request; 1 means only the first page has been asked for.
     * onLoadMore advances it, a failed load-more steps it back, and refresh resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier load-more cannot add its rows to the refreshed list.
     */
    private int reloads;
    private SmartRefreshLayout refreshLayout;
    private SharedPreferences sharedPreferences;
    private String user_id,token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qgdt_tj);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // If no token was saved, an empty string is sent with every request.
        token = sharedPreferences.getString("token", "");
        findId();
        btn();

        // The first load appends page 1 to the still-empty list.
        All_Gy();
    }

    private void findId() {
        tv_kong = findViewById(R.id.tv_kong);
        refreshLayout = findViewById(R.id.refreshLayout);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing and notifying first empties the screen at once; Data is then empty, so
                // the check passes and page 1 is requested with the page counter back at 1.
                Data.clear();
                adapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All_Gy();
                }
                // The header closes after a fixed 2000 ms delay, whether or not the request has
                // answered.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is advanced before the request, and stepped back if it fails.
                // After an empty load, the next pull asks for the page after it.
                currentPage++;
                All_Gy_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
        linenr_back = findViewById(R.id.linenr_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("供应大厅");
        recy_qgdt = findViewById(R.id.recy_qgdt);
        adapter = new GydtAdapter(this, Data);
        adapter.setHasStableIds(true);
        // Turning off change animations stops rows from cross-fading each time
        // notifyDataSetChanged rebuilds the list.
        if (recy_qgdt.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recy_qgdt.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recy_qgdt.getItemAnimator().setChangeDuration(0);
        // A staggered grid with one span acts as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1
                , StaggeredGridLayoutManager.VERTICAL);
        recy_qgdt.setLayoutManager(staggeredGridLayoutManager);
        recy_qgdt.setAdapter(adapter);
        recy_qgdt.setNestedScrollingEnabled(false);
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void All_Gy() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("is_tj", 1);
        map.put("token", token);
        map.put("type", 1);
        // Pre-incrementing gives this request a fresh number and makes it the latest page-1 load,
        // so load-more answers that captured the old number are dropped when they arrive.
        final int reload = ++reloads;
        OkHttpUtils.sendRequest("https://api.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_gydt_xq_tj.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_gydt_xq_tj.this == null || Activity_gydt_xq_tj.this.isFinishing()) {
                    //当前上下文环境已经被销毁，不显示
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject root = new JSONObject(response);
                                String code = root.getString("code");
                                // A page-1 answer counts only if no later page-1 load has started.
                                // For example, two quick refreshes number their requests 2 and 3;
                                // the answer for 2 is dropped, so page 1 is not added twice. A
                                // code other than "1" is ignored silently.
                                if (reload == reloads && code.equals("1")) {
                                    GongyingBean gongyingBean = new Gson().fromJson(response, GongyingBean.class);
                                    // The list's string form is compared to "[]" to detect an
                                    // empty page, which shows tv_kong; any other page hides it.
                                    // The rows, possibly none, are then appended.
                                    if (gongyingBean.getData().getQiugou().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
                                    Data.addAll(gongyingBean.getData().getQiugou());
                                    adapter.notifyDataSetChanged();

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
    private void All_Gy_Load() {
        HashMap<String, Object> map = new HashMap<>();
        // Uses the counter already advanced by onLoadMore, so the first load-more asks for page 2.
        map.put("page", currentPage);
        map.put("is_tj", 1);
        map.put("type", 1);
        map.put("token", token);
        // Captured without incrementing, so a load-more belongs to the current page-1 load and is
        // discarded if a refresh starts before it answers.
        final int reload = reloads;
        OkHttpUtils.sendRequest("https://api.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter steps back only if no refresh intervened. A refresh has
                        // already reset currentPage to 1, and stepping back then would leave it at
                        // 0. For example, at page 3 a pull makes it 4; if the request fails, it
                        // returns to 3.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_gydt_xq_tj.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_gydt_xq_tj.this == null || Activity_gydt_xq_tj.this.isFinishing()) {
                    //当前上下文环境已经被销毁，不显示
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject root = new JSONObject(response);
                                String code = root.getString("code");
                                if (reload == reloads && code.equals("1")) {
                                    GongyingBean gongyingBean = new Gson().fromJson(response, GongyingBean.class);
                                    // An empty page shows a toast but leaves currentPage advanced,
                                    // and the empty addAll adds nothing.
                                    if (gongyingBean.getData().getQiugou().toString().equals("[]")){
                                        ToastUtils.showToast(Activity_gydt_xq_tj.this, "没有更多了");
                                    }
                                    Data.addAll(gongyingBean.getData().getQiugou());
                                    adapter.notifyDataSetChanged();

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
