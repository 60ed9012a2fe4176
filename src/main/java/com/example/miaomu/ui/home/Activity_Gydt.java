/*
 * Shows a paged list of supply listings fetched from the server, with pull-to-refresh, load-more
 * and two buttons that open the publish screens with empty forms. The first-page request runs from
 * onCreate and from every refresh; load-more asks for the page after currentPage. Both kinds of
 * request append to the one Data list the adapter holds, then notify it on the UI thread. The
 * reloads counter ties each answer to the refresh it belongs to, so answers from before the latest
 * page-1 load are ignored.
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
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.GydtAdapter;
import com.example.miaomu.bean.GongyingBean;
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

public class Activity_Gydt extends BaseActivity {

    private RelativeLayout relat_back;
    private TextView tv_title;
    private RecyclerView recy_qgdt;
    private GydtAdapter adapter;
    private TextView tv_fbgy;
    private TextView tv_fbqg;
    private TextView tv_yjsx;
    private TextView tv_kong;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    /**
     * The same list object is handed to the adapter, so it is always changed in place and followed
     * by a notify; assigning a new list here would leave the adapter showing the old one.
     */
    private List<GongyingBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Page number of the last load-more request: raised before the request is sent and lowered
     * again if that request fails, so a retry asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier load-more cannot add its rows to the refreshed list.
     */
    private int reloads;
    /**
     * Holds a single empty string, added in onCreate, and is sent as "imgs" to the supply publish
     * screen.
     */
    private List<String> imgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findId must run before btn, because btn sets listeners on views that findId looks up;
        // All_Gy then starts the first-page request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qgdt);
        findId();
        btn();
        All_Gy();
        imgList.add("");
    }

    private void findId() {
        tv_fbgy = findViewById(R.id.tv_fbgy);
        tv_fbqg = findViewById(R.id.tv_fbqg);
        tv_yjsx = findViewById(R.id.tv_yjsx);
        tv_kong = findViewById(R.id.tv_kong);
        refreshLayout = findViewById(R.id.refreshLayout);
        toolbar = findViewById(R.id.toolbar);
        //设置toolbar的背景颜色为渐变
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        // A refresh empties the list at once, then reloads from page 1, so rows from earlier pages
        // never stay next to the new first page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Data.clear();
                adapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All_Gy();
                }
                // The header closes after 2000 ms whether or not the request has answered by then.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the call so that All_Gy_Load reads the new value, e.g.
                // from 1 to 2 on the first load-more after a refresh.
                currentPage++;
                All_Gy_Load();
                // Like the refresh header, the footer closes after a fixed 2000 ms rather than
                // when the answer arrives.
                refreshLayout.finishLoadMore(2000);
            }
        });

        relat_back = findViewById(R.id.relat_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("供应大厅");
        recy_qgdt = findViewById(R.id.recy_qgdt);
        adapter = new GydtAdapter(Activity_Gydt.this, Data);
        // Tells the RecyclerView that item ids stay the same across full-list notifies, so it can
        // keep views for rows that did not change.
        adapter.setHasStableIds(true);
        //关闭条目变化动画，避免recyclerview闪烁
        RecyclerView.ItemAnimator animator = recy_qgdt.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Setting the change duration to zero covers any animator, including ones that are not a
        // SimpleItemAnimator.
        recy_qgdt.getItemAnimator().setChangeDuration(0);
        // A staggered grid with one span lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_qgdt.setLayoutManager(layoutManager);
        recy_qgdt.setAdapter(adapter);
        // With nested scrolling off, scrolling is left to the enclosing refresh layout.
        recy_qgdt.setNestedScrollingEnabled(false);
    }

    private void btn() {
        // Opens the supply publish screen with every field empty and type "1", together with
        // imgList as the image list.
        tv_fbgy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Gydt.this, Activity_fbgq.class);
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
        // Opens the purchase publish screen with every field empty and type "1"; "cgqx" is put
        // twice, and the second put replaces the first with the same empty value.
        tv_fbqg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Gydt.this, Activity_fbqg.class);
                Bundle bundle = new Bundle();
                bundle.putString("cgpz","");
                bundle.putString("cgqx","");
                bundle.putString("cpgg","");
                bundle.putString("cpsl","");
                bundle.putString("cgms","");
                bundle.putString("cgr","");
                bundle.putString("cgdh","");
                bundle.putString("id","");
                bundle.putString("cgqx","");
                bundle.putString("cgqx_id","");
                bundle.putString("type","1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Gydt.this.finish();
            }
        });
        tv_yjsx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoRefresh shows the header and runs the same onRefresh listener as a pull, so
                // the list is cleared and page 1 is loaded again.
                refreshLayout.autoRefresh();
            }
        });
    }


    /**
     * @Method: All_Gy
     * @Description: 获取第一页供应信息
     */
    private void All_Gy() {
        // Always asks for page 1 and appends the rows to Data; callers clear Data first, otherwise
        // the first page would be added a second time.
        HashMap<String, Object> paramsValues = new HashMap<>();
        paramsValues.put("page", 1);
        // Starts a new generation: every request sent before this one, including pending
        // load-mores, now carries an older number and its answer is dropped.
        final int reload = ++reloads;
        OkHttpUtils.sendRequest("https://nursery.example/index/Index/gongying_list", paramsValues, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A failed first page only shows a toast; currentPage is left as the refresh set
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Gydt.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                //界面已关闭时不再更新UI
                if (Activity_Gydt.this != null && !Activity_Gydt.this.isFinishing()) {
                    // Data and the views are only touched on the UI thread, so the answer is
                    // handled there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jso = new JSONObject(response);
                                // The answer is used only if no newer refresh has started since
                                // this request and the server reports code "1"; any other code
                                // leaves the list unchanged and shows nothing.
                                if (reload == reloads && jso.getString("code").equals("1")) {
                                    GongyingBean bean = new Gson().fromJson(response, GongyingBean.class);
                                    // An empty first page shows tv_kong and a non-empty one hides
                                    // it, so the empty-state label always matches the latest first
                                    // page.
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
     * @Method: All_Gy_Load
     * @Description: 加载更多供应信息
     */
    private void All_Gy_Load() {
        HashMap<String, Object> paramsValues = new HashMap<>();
        // Uses the page number onLoadMore has just raised.
        paramsValues.put("page", currentPage);
        // Reads the current generation without raising it, so a load-more counts as part of the
        // refresh before it. Example: reloads is 1, a load-more for page 2 is sent and a refresh
        // then makes reloads 2; the page-2 answer carries 1 and is dropped.
        final int reload = reloads;
        OkHttpUtils.sendRequest("https://nursery.example/index/Index/gongying_list", paramsValues, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is lowered only within the same generation: after a refresh has
                        // reset currentPage to 1, lowering it for an older failed request would
                        // give 0.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_Gydt.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                //界面已关闭时不再更新UI
                if (Activity_Gydt.this != null && !Activity_Gydt.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jso = new JSONObject(response);
                                if (reload == reloads && jso.getString("code").equals("1")) {
                                    GongyingBean bean = new Gson().fromJson(response, GongyingBean.class);
                                    // An empty page means the list has ended; the toast is shown
                                    // but currentPage stays raised, so the next load-more asks for
                                    // the page after it.
                                    if (bean.getData().getQiugou().toString().equals("[]")) {
                                        ToastUtils.showToast(Activity_Gydt.this, "没有更多了");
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
