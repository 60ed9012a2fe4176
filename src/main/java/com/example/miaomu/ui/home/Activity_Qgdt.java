/*
 * Shows a paged list of purchase requests from the server, with the same refresh, load-more and
 * publish-button wiring as the supply hall but without the stable-id and animation settings.
 * onCreate and every refresh request page 1, load-more requests the page after currentPage, and
 * each answer is appended on the UI thread to the Data list held by the adapter. reloads is raised
 * by each page-1 request and copied by each load-more, so only answers from the latest generation
 * change the list or roll back currentPage.
 */
package com.example.miaomu.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.QgdtAdapter;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.Activity_fbgq;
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

public class Activity_Qgdt extends BaseActivity {
    private RecyclerView recy_qgdt;
    private QgdtAdapter adapter;
    private TextView tv_fbgy;
    private TextView tv_fbqg;
    private TextView tv_yjsx;
    private TextView tv_kong;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter keeps this exact list, so it is only cleared or appended to and then followed by
     * a notify.
     */
    private List<QgListBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Last page asked for by load-more; raised before the request and lowered on a failure in the
     * same generation.
     */
    private int currentPage = 1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier load-more cannot add its rows to the refreshed list.
     */
    private int reloads;
    private RelativeLayout relat_back;
    private TextView tv_title;
    /**
     * One empty string, added in onCreate and passed as "imgs" to the supply publish screen.
     */
    private List<String> imgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findId runs first because btn and All_Qg use the views and adapter it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qgdt);
        findId();
        btn();
        All_Qg();
        imgList.add("");
    }

    private void findId() {
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_fbgy = findViewById(R.id.tv_fbgy);
        tv_fbqg = findViewById(R.id.tv_fbqg);
        tv_yjsx = findViewById(R.id.tv_yjsx);
        tv_kong = findViewById(R.id.tv_kong);
        toolbar = findViewById(R.id.toolbar);
        //设置toolbar的背景颜色为渐变
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);

        relat_back = findViewById(R.id.relat_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("求购大厅");
        recy_qgdt = findViewById(R.id.recy_qgdt);
        adapter = new QgdtAdapter(Activity_Qgdt.this, Data);
        // One span in a vertical staggered grid gives a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_qgdt.setLayoutManager(layoutManager);
        recy_qgdt.setAdapter(adapter);
        // Scrolling is left to the enclosing refresh layout.
        recy_qgdt.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh empties the list before asking for page 1 again, so old pages never
                // mix with the new first page.
                Data.clear();
                adapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All_Qg();
                }
                // The header closes after a fixed 2000 ms, not when the answer arrives.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before All_Qg_Load reads it, e.g. from 1 to 2 on the first load-more.
                currentPage++;
                All_Qg_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        //发布供应
        tv_fbgy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Qgdt.this, Activity_fbgq.class);
                Bundle bundle = new Bundle();
                // The cast holds because imgList is created as an ArrayList.
                bundle.putStringArrayList("imgs", (ArrayList<String>) imgList);
                bundle.putString("gypz","");
                bundle.putString("gygg","");
                bundle.putString("gmcd","");
                bundle.putString("gyr","");
                bundle.putString("gyrdh","");
                bundle.putString("gyxqjs","");
                bundle.putString("id","");
                bundle.putString("type","1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //发布求购
        tv_fbqg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Qgdt.this, Activity_fbqg.class);
                Bundle bundle = new Bundle();
                bundle.putString("cgpz","");
                bundle.putString("cgqx","");
                bundle.putString("cpgg","");
                bundle.putString("cpsl","");
                bundle.putString("cgms","");
                bundle.putString("cgr","");
                bundle.putString("cgdh","");
                bundle.putString("id","");
                // This second put of "cgqx" replaces the first with the same empty value.
                bundle.putString("cgqx","");
                bundle.putString("cgqx_id","");
                bundle.putString("type","1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_yjsx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same onRefresh listener as a pull: the list is cleared and page 1 is
                // reloaded.
                refreshLayout.autoRefresh();
            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Qgdt.this.finish();
            }
        });
    }


    /**
     * @Method: All_Qg
     * @Description: 初始化列表
     */
    private void All_Qg() {
        // Always requests page 1 and appends the result, so Data must already be empty, as
        // onCreate and onRefresh ensure.
        HashMap<String, Object> paramsValues = new HashMap<>();
        paramsValues.put("page", 1);
        // Raising the counter makes every answer to an earlier request, including pending
        // load-mores, out of date.
        final int reload = ++reloads;
        OkHttpUtils.sendRequest("https://nursery.example/index/Index/qiugou_list", paramsValues, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A failed first page only shows a toast; currentPage stays at 1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qgdt.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                //界面已关闭时不再更新UI
                if (Activity_Qgdt.this != null && !Activity_Qgdt.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jso = new JSONObject(response);
                                // Rows are added only for the newest generation and a server code
                                // of "1"; otherwise the list stays as it is.
                                if (reload == reloads && jso.getString("code").equals("1")) {
                                    QgListBean bean = new Gson().fromJson(response, QgListBean.class);
                                    // tv_kong is shown for an empty first page and hidden
                                    // otherwise.
                                    if (bean.getData().getQiugou().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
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
     * @Method: All_Qg_Load
     * @Description: 加载更多
     */
    private void All_Qg_Load() {
        HashMap<String, Object> paramsValues = new HashMap<>();
        paramsValues.put("page", currentPage);
        // Uses the generation of the last refresh: if a refresh starts before this answer arrives,
        // reloads moves on and the answer is dropped.
        final int reload = reloads;
        OkHttpUtils.sendRequest("https://nursery.example/index/Index/qiugou_list", paramsValues, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentPage is only rolled back for the same generation, since a refresh
                        // in between has already reset it to 1.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_Qgdt.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                //界面已关闭时不再更新UI
                if (Activity_Qgdt.this != null && !Activity_Qgdt.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jso = new JSONObject(response);
                                if (reload == reloads && jso.getString("code").equals("1")) {
                                    QgListBean bean = new Gson().fromJson(response, QgListBean.class);
                                    // An empty page only shows a toast; currentPage keeps its
                                    // raised value.
                                    if (bean.getData().getQiugou().toString().equals("[]")) {
                                        ToastUtils.showToast(Activity_Qgdt.this, "没有更多了");
                                    }
                                    // Appends this page's rows below those already shown.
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
}
