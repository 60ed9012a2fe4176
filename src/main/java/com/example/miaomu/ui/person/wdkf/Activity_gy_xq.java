/*
 * Shows one listing's header (picture, name, spec, place text and a count) from intent extras, and
 * pages records from the liulan endpoint into a RecyclerView with pull-to-refresh and load-more.
 * onCreate reads the saved token and the extras. findId then builds the views, the adapter and the
 * refresh listeners, btn wires the back row, and All fetches page 1. All and All_Load both append
 * to the single Data list the adapter was built over, and each change is followed by
 * notifyDataSetChanged. currentPage is shared between the load-more listener, which advances it,
 * and All_Load's failure path, which steps it back.
 */
package com.example.miaomu.ui.person.wdkf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class Activity_gy_xq extends BaseActivity {
    private TextView tv_title, tv_cd, tv_guige, tv_name, tv_ll_num, tv_kong;
    private Toolbar toolbar;
    private RecyclerView recy_gy;
    private Gy_Xq_Adapter adapter;
    private RelativeLayout relat_back;
    /**
     * Backing list handed to the adapter by reference in findId. It is only mutated in place and
     * never reassigned, so the adapter keeps showing its current contents.
     */
    private List<ZjBean.DataBean.ZujiBean> Data = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private SharedPreferences sharedPreferences;
    /**
     * Number of the last page asked for by load-more. Refresh resets it to 1, and All always asks
     * for page 1 whatever this holds.
     */
    private int currentPage = 1;
    private String token, img, name, guige, addres, number, id;
    private ImageView riv_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gy_xq);
        // The token is read from the "isloading" preferences, with an empty string when none is
        // stored, and is sent unchanged with every request.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // The launching intent must carry extras. Bundle.getString returns null for any key that
        // is absent, and that null reaches the text views and the image URL as it is.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        img = bundle.getString("img");
        name = bundle.getString("name");
        guige = bundle.getString("guige");
        addres = bundle.getString("addres");
        number = bundle.getString("number");
        // Order matters: findId uses the extras read above, and All needs the adapter and tv_kong
        // that findId creates.
        findId();
        btn();
        All();

    }

    private void findId() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("大数据分析");
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_kong = findViewById(R.id.tv_kong);
        tv_ll_num = findViewById(R.id.tv_ll_num);
        tv_cd = findViewById(R.id.tv_cd);
        tv_guige = findViewById(R.id.tv_guige);
        tv_name = findViewById(R.id.tv_name);
        riv_pic = findViewById(R.id.riv_pic);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_gy_xq.this, toolbar);
        StatusBarUtil.setDarkMode(Activity_gy_xq.this);
        recy_gy = findViewById(R.id.recy_gy);
        relat_back = findViewById(R.id.relat_back);
        // The adapter gets the Data list itself, so the loaders change what it shows by mutating
        // that list and then notifying.
        adapter = new Gy_Xq_Adapter(Activity_gy_xq.this, Data);
        // A staggered grid with a single vertical span lays the records out as a plain one-column
        // list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_gy.setLayoutManager(layoutManager);
        recy_gy.setAdapter(adapter);
        recy_gy.setNestedScrollingEnabled(false);

        // The same drawable is used while loading and on error, so an empty or bad path still
        // leaves a picture in place.
        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // img is a path appended to the server base address. For img = "a/b.jpg" the request goes
        // to the base address followed by "a/b.jpg".
        Glide.with(Activity_gy_xq.this)
                .load("https://seedling-api.example/" + img)
                .apply(myOptions)
                .into(riv_pic);

        tv_name.setText(name);
        tv_guige.setText(guige);
        tv_cd.setText("用苗地："+addres);
        tv_ll_num.setText("对你产品有意向的客户你可去查看联系："+number);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing first makes the size check below always true, so every pull restarts at
                // page 1 and All refills the emptied list.
                Data.clear();
                adapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // The spinner closes after a fixed 2000 ms, whether or not All's reply has come
                // back.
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
                // As with refresh, the indicator closes after 2000 ms without waiting for
                // All_Load.
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches page 1 for this listing (type 2 plus its id) and appends the records to Data. It
     * does not clear Data, so a caller that reloads must clear it first, as the refresh listener
     * does.
     */
    private void All() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("token", token);
        map.put("type",2);
        map.put("id",id);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/liulan", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_gy_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_gy_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // A reply that arrives while the activity is finishing is dropped, so nothing is
                // added to a closing screen.
                if (Activity_gy_xq.this == null || Activity_gy_xq.this.isFinishing()) {
                    return;
                }
                // Views and the adapter are touched only inside runOnUiThread, which runs this
                // block on the main thread.
                Activity_gy_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a code of "1" is applied. Any other code leaves the list and
                            // tv_kong as they were, and a body that is not JSON ends in the catch
                            // below.
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                ZjBean bean = gson.fromJson(response, ZjBean.class);
                                // An empty list prints as "[]", so the empty-state text is shown
                                // when the listing has no records and hidden otherwise.
                                if (bean.getData().getZuji().toString().equals("[]")) {
                                    tv_kong.setVisibility(View.VISIBLE);
                                } else {
                                    tv_kong.setVisibility(View.GONE);
                                }
                                // Records are appended, not replaced. An empty page adds nothing.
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
     * Same request as All but for currentPage, which the load-more listener has already advanced.
     * After two pulls, for example, it asks for page 3.
     */
    private void All_Load() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", currentPage);
        map.put("token", token);
        map.put("type",2);
        map.put("id",id);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/liulan", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_gy_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stepping back keeps the next pull on the same page: if page 3 fails,
                        // currentPage returns to 2 and the next load-more asks for 3 again.
                        currentPage--;
                        ToastUtils.showToast(Activity_gy_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_gy_xq.this == null || Activity_gy_xq.this.isFinishing()) {
                    return;
                }
                Activity_gy_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                ZjBean bean = gson.fromJson(response, ZjBean.class);
                                // An empty page here only raises a toast. tv_kong keeps the state
                                // All gave it, so rows already loaded stay visible.
                                if (bean.getData().getZuji().toString().equals("[]")) {
                                    ToastUtils.showToast(Activity_gy_xq.this, "没有更多了");
                                }
                                // Later pages go after earlier ones, so the list keeps the
                                // server's order across pages.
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
