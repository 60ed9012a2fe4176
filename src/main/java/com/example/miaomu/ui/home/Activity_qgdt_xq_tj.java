/*
 * Shows a paged, single-column list of purchase-request entries fetched from the qiugou_list
 * endpoint (is_tj and type fixed at 1) inside a pull-to-refresh layout. onCreate reads the token,
 * wires the views and listeners, then loads page 1. Pull-to-refresh empties the list and reloads
 * page 1 through All_Qg, while load-more advances currentPage and calls All_Qg_Load. Both requests
 * parse on the UI thread and append to the Data list the adapter shares. Both use the reloads
 * counter to drop answers that a newer page-1 load has superseded.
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.QgdtAdapter;
import com.example.miaomu.bean.QgListBean;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_qgdt_xq_tj extends BaseActivity {
    private LinearLayout linenr_back;
    private TextView tv_title;
    private RecyclerView recy_qgdt;
    private QgdtAdapter adapter;
    /**
     * The same list object is handed to the adapter and only changed in place (cleared or
     * appended), so a notifyDataSetChanged call is enough to show new rows.
     */
    private List<QgListBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Page number of the latest load-more request. It is reset to 1 on refresh and stepped back by
     * one when a load-more of the current generation fails.
     */
    private int currentPage = 1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier load-more cannot add its rows to the refreshed list.
     */
    private int reloads;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_kong;

    private Toolbar toolbar;

    private SharedPreferences sharedPreferences;

    private String token;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qgdt_tj);
        // The token defaults to an empty string when none is stored and is sent with every list
        // request.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        findId();
        btn();
        All_Qg();
    }
    private void findId() {


        refreshLayout = findViewById(R.id.refreshLayout);

        tv_kong = findViewById(R.id.tv_kong);

        toolbar =  findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);

        StatusBarUtil.setDarkMode(this);

        linenr_back = findViewById(R.id.linenr_back);
        tv_title = findViewById(R.id.tv_title);

        tv_title.setText("求购大厅");

        recy_qgdt = findViewById(R.id.recy_qgdt);
        adapter = new QgdtAdapter(Activity_qgdt_xq_tj.this,Data);
        // A span count of 1 with vertical orientation makes this a plain one-column list.
        StaggeredGridLayoutManager layoutManager= new StaggeredGridLayoutManager(1
                , StaggeredGridLayoutManager.VERTICAL);

        recy_qgdt.setLayoutManager(layoutManager);//给RecyclerView设置layoutManager
        recy_qgdt.setAdapter(adapter);
        recy_qgdt.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull  RefreshLayout refreshLayout) {


                // Clearing first means the size check below always passes, so every refresh resets
                // the page and reloads.
                Data.clear();
                adapter.notifyDataSetChanged();

                if (Data.size() == 0){
                    currentPage = 1;
                    All_Qg();
                }


                // The spinner stops after a fixed 2000 ms delay, not when the response arrives.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // The page is advanced before the request is sent. All_Qg_Load's failure path
                // undoes this if no refresh has happened in between.
                currentPage++;

                All_Qg_Load();


                refreshLayout.finishLoadMore(2000);

            }
        });
    }


    // 初始化
    private void btn(){


        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    finish();
            }
        });
    }


    /**
     * 全部求购
     */

    private void All_Qg(){


        Map<String,Object> params = new HashMap<>();
        // Always page 1, whatever currentPage holds.
        params.put("page",1);
        params.put("is_tj",1);
        params.put("type",1);
        params.put("token",token);

        // Pre-incrementing starts a new generation, so every request still in flight fails the
        // reload == reloads check below. Example: reloads is 1 and a load-more captures 1; a
        // refresh then makes it 2, so the load-more answer is ignored.
        final int reload = ++reloads;
        OkHttpUtils.sendRequest("https://api.example/index/Index/qiugou_list",params,new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {


                // The failure toast is posted to the UI thread with runOnUiThread.
                Activity_qgdt_xq_tj.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        ToastUtils.showToast(Activity_qgdt_xq_tj.this,"网络加载失败");
                    }
                });


            }

            @Override
            public void onResponse(String response) {

                // Once the activity is finishing, the response is discarded without touching the
                // views.
                if (Activity_qgdt_xq_tj.this != null && !Activity_qgdt_xq_tj.this.isFinishing()) {

                    Activity_qgdt_xq_tj.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {

                                JSONObject object = new JSONObject(response);

                                // A stale generation or a code other than "1" is silently ignored.
                                // A missing code makes getString throw JSONException, which is
                                // caught below.
                                if (reload == reloads && object.getString("code").equals("1")){

                                    QgListBean bean = new Gson().fromJson(response, QgListBean.class);

                                    // Emptiness is detected by comparing the list's toString with
                                    // "[]". An empty first page shows the tv_kong view instead of
                                    // rows.
                                    if (bean.getData().getQiugou().toString().equals("[]")){

                                        tv_kong.setVisibility(View.VISIBLE);

                                    }else {
                                        tv_kong.setVisibility(View.GONE);
                                    }


                                    // Rows are appended rather than replaced, relying on the
                                    // refresh handler having cleared Data first.
                                    Data.addAll(bean.getData().getQiugou());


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


    /**
     * 加载更多
     */

    private void All_Qg_Load(){


        Map<String,Object> params = new HashMap<>();
        params.put("page",currentPage);
        params.put("is_tj",1);
        params.put("type",1);
        params.put("token",token);

        // Captures the current generation without starting a new one, so a later refresh makes
        // this answer stale.
        final int reload = reloads;
        OkHttpUtils.sendRequest("https://api.example/index/Index/qiugou_list",params,new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {


                Activity_qgdt_xq_tj.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The page is only rolled back if no refresh happened meanwhile, because a
                        // refresh has already reset currentPage to 1. Example: a failed request
                        // for page 3 returns currentPage to 2.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_qgdt_xq_tj.this,"网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(String response) {

                if (Activity_qgdt_xq_tj.this != null && !Activity_qgdt_xq_tj.this.isFinishing()) {

                    Activity_qgdt_xq_tj.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {

                                JSONObject object = new JSONObject(response);

                                if (reload == reloads && object.getString("code").equals("1")){

                                    QgListBean bean = new Gson().fromJson(response, QgListBean.class);

                                    // An empty page shows a "no more" toast. addAll below then
                                    // adds nothing.
                                    if (bean.getData().getQiugou().toString().equals("[]")){
                                        ToastUtils.showToast(Activity_qgdt_xq_tj.this,"没有更多了");
                                    }

                                    Data.addAll(bean.getData().getQiugou());


                                    adapter.notifyDataSetChanged();


                                }


                            } catch (JSONException e) {
                                // Malformed JSON is only printed, and the list stays unchanged.
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        });

    }

}
