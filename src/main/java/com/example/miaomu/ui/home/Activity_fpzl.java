/*
 * Shows a paged list from fangpian_list in a one-column staggered grid, with pull to refresh and
 * load more. All loads page 1 and All_Gy_Load loads currentPage; both append into Data, the list
 * the adapter was built with. reloads stamps each request so that answers to requests sent before
 * the latest page-1 load are ignored. A code of "1000" clears the stored preferences, opens the
 * login screen and broadcasts "Loging" with loging=yes. The add image opens ActivityFpzl with
 * empty Html and id and type 1.
 */
package com.example.miaomu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.FpzlAdapter;
import com.example.miaomu.bean.FpzlBean;
import com.example.miaomu.ui.logion.Loging_Mian;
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

public class Activity_fpzl extends BaseActivity {

    private TextView tv_title;
    private Toolbar toolbar;
    private RelativeLayout relat_back;
    private SharedPreferences sharedPreferences;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page of the latest load-more; reset to 1 on refresh and stepped back when a current
     * load-more fails, so the next attempt asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier load-more cannot add its rows to the refreshed list.
     */
    private int reloads;
    private RecyclerView recy_fpzl;
    private FpzlAdapter adapter;
    /**
     * Same list instance the adapter holds, so every change here is followed by
     * notifyDataSetChanged; it is only changed from listeners and runOnUiThread blocks.
     */
    private List<FpzlBean.DataBean.FangpianBean> Data = new ArrayList<>();
    private ImageView img_fb;
    private TextView tv_kong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpzl);

        // Used here only to clear every stored value when the server answers "1000".
        sharedPreferences = this.getSharedPreferences("isloading",Context.MODE_PRIVATE);

        findId();
        btn();
        All();
    }

    private void findId() {
        tv_kong = findViewById(R.id.tv_kong);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_title = findViewById(R.id.tv_title);
        img_fb = findViewById(R.id.img_fb);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        relat_back = findViewById(R.id.relat_back);
        recy_fpzl = findViewById(R.id.recy_fpzl);
        adapter = new FpzlAdapter(this, Data);
        // One column, vertical.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_fpzl.setLayoutManager(manager);
        recy_fpzl.setAdapter(adapter);
        recy_fpzl.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新作处理
                Data.clear();
                adapter.notifyDataSetChanged();
                if(Data.size()==0){
                    currentPage=1;
                    All();
                }
                // Ends the refresh spinner after a fixed 2000 ms, whether or not the request has
                // answered.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //加载作处理
                currentPage = currentPage + 1;
                All_Gy_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        img_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent=new Intent(Activity_fpzl.this,ActivityFpzl.class);
              Bundle bundle = new Bundle();
              bundle.putString("Html","");
                bundle.putString("id","");
                bundle.putInt("type",1);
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
    }

    /**
     * Always requests page 1 and raises reloads before sending, which invalidates answers to every
     * earlier request.
     */
    private void All() {

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", 1);

       String  url = "https://shop.example/index/Index/fangpian_list";

        // Example: onCreate's load makes reloads 1; a load-more stamps 1 and asks for page 2; a
        // refresh then makes reloads 2, so the page-2 answer arriving later is dropped instead of
        // appended to the refreshed list.
        final int reload = ++reloads;
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_fpzl.this, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.e("AAA","园林response===="+response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A stale answer with code "1" adds nothing; a current one with an
                            // empty list shows tv_kong and leaves Data unchanged.
                            if (reload == reloads && jsonObject.getString("code").equals("1")) {
                                FpzlBean baseBean = new Gson().fromJson(response, FpzlBean.class);
                                String data = baseBean.getData().getFangpian().toString();
                                // An empty list prints as "[]", which is how an empty first page
                                // is detected.
                                if (data.equals("[]")) {
                                    tv_kong.setVisibility(View.VISIBLE);
                                } else {
                                    tv_kong.setVisibility(View.GONE);
                                    Data.addAll(baseBean.getData().getFangpian());
                                    adapter.notifyDataSetChanged();
                                }


                            } else if(jsonObject.getString("code").equals("1000")){

                                // commit writes synchronously, so the stored values are gone
                                // before the login screen starts.
                                sharedPreferences.edit().clear().commit();
                                Intent intent = new Intent(Activity_fpzl.this, Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", "");
                                bundle.putString("password","");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                Intent intent_two = new Intent("Loging");
                                intent_two.putExtra("loging","yes");
                                LocalBroadcastManager.getInstance(Activity_fpzl.this).sendBroadcast(intent_two);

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
     * Requests currentPage without raising reloads, so its answer is dropped if a refresh starts
     * before it arrives.
     */
    private void All_Gy_Load() {

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", currentPage);

        String  url = "https://shop.example/index/Index/fangpian_list";

        final int reload = reloads;
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh in between has already reset currentPage to 1, so the
                        // increment is undone only when no refresh has happened; otherwise page
                        // would drop to 0.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_fpzl.this, "网络加载失败,请检查网络");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (reload == reloads && jsonObject.getString("code").equals("1")) {
                                FpzlBean baseBean = new Gson().fromJson(response, FpzlBean.class);
                                String data = baseBean.getData().getFangpian().toString();
                                // An empty page only shows a toast: nothing is added, and
                                // currentPage stays raised, so the next load-more asks for the
                                // page after it.
                                if (data.equals("[]")) {
                                    ToastUtils.showToast(Activity_fpzl.this, "没有更多了");
                                }
                                Data.addAll(baseBean.getData().getFangpian());
                                adapter.notifyDataSetChanged();

                            } else if(jsonObject.getString("code").equals("1000")){
                                sharedPreferences.edit().clear().commit();
                                Intent intent = new Intent(Activity_fpzl.this, Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", "");
                                bundle.putString("password","");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                Intent intent_two = new Intent("Loging");
                                intent_two.putExtra("loging","yes");
                                LocalBroadcastManager.getInstance(Activity_fpzl.this).sendBroadcast(intent_two);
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
