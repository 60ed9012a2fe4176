/*
 * Shows the user's team list with pull-to-refresh and load-more paging, and puts a description
 * from the rank list into tv_tjjl. onCreate reads the token from the "isloading" preferences and
 * binds the views. It then starts two requests: All() for page 1 of the team list and User_Rank()
 * for the rank list. Each callback hands its work to runOnUiThread before it touches Data, the
 * adapter or any view. A reply code of "1" is handled as success. A code of "1000" wipes the
 * stored preferences, opens the login screen and sends a local "Loging" broadcast.
 */
package com.example.miaomu.ui.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.WdtdAdapter;
import com.example.miaomu.bean.UserRankBean;
import com.example.miaomu.bean.Wdtd;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_wdtd extends BaseActivity {


    private Toolbar toolbar;
    private TextView tv_title, tv_tjjl, tv_kong;
    private RecyclerView recy_wdtd;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout relat_back;
    /**
     * Rows shown by the adapter, which is built on this same list object. All() and All_Load()
     * append to it and the refresh listener clears it; each change is followed by
     * notifyDataSetChanged.
     */
    private List<Wdtd.DataBean.TgUserBean> Data = new ArrayList<>();
    private WdtdAdapter adapter;
    private SharedPreferences sharedPreferences;

    private View tv_lltj;

    /**
     * Read once in onCreate. A code-1000 reply clears the preferences, but this field keeps its
     * old value until the screen is created again.
     */
    private String token;

    /**
     * Last page asked for by load-more. It starts at 1 because All() fetches page 1, so the first
     * pull-up asks for page 2, the next for page 3; a failed pull-up steps it back.
     */
    private int currentPage = 1;

    /**
     * findId must run before All() and User_Rank(), because their callbacks write to the adapter,
     * tv_kong and tv_tjjl, which findId looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wdtd);

        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");

        findId();
        btn();
        All();
        User_Rank();

    }

    /**
     * Filled by User_Rank with every rank entry from a successful reply; each reply appends to
     * what is already there.
     */
    private List<UserRankBean.DataBean> Data_Rank = new ArrayList<>();

    private void findId() {
        tv_tjjl = findViewById(R.id.tv_tjjl);
        // 空页面
        tv_kong = findViewById(R.id.tv_kong);
        refreshLayout = findViewById(R.id.refreshLayout);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        tv_lltj = findViewById(R.id.tv_lltj);
        recy_wdtd = findViewById(R.id.recy_wdtd);
        relat_back = findViewById(R.id.relat_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的团队");
        adapter = new WdtdAdapter(Activity_wdtd.this, Data);
        // A staggered grid with a span count of 1 and vertical orientation lays the rows out as a
        // single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdtd.setLayoutManager(staggeredGridLayoutManager);
        recy_wdtd.setAdapter(adapter);
        recy_wdtd.setNestedScrollingEnabled(false);

        // Pull-down empties the list, resets paging and reloads page 1 through All().
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Data.clear();
                adapter.notifyDataSetChanged();
                // This is true right after clear(), so every refresh resets currentPage to 1 and
                // calls All(). The next pull-up then asks for page 2 again.
                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // Closes the refresh spinner after a 2000 ms delay whether or not the request has
                // answered; the list fills in whenever the reply lands.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request so that All_Load sends the new number. From 1, the
                // first pull-up sends page 2; if that fails, onFailure brings it back to 1 and the
                // next pull-up asks for page 2 again.
                currentPage++;
                All_Load();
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

        // Tapping tv_lltj opens Activity_yqhy on top of this screen, which stays below it in the
        // back stack.
        tv_lltj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_wdtd.this, Activity_yqhy.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Always fetches page 1, whatever currentPage holds, and appends the rows to Data; the refresh
     * path clears Data first so rows are not doubled.
     */
    private void All() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("page", 1);

        OkHttpUtils.sendRequest("https://api.example/index/User/tuanDui", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_wdtd.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Skips the reply if the screen is already finishing, so neither the views nor the
                // list are touched while it is being torn down.
                if (Activity_wdtd.this == null || Activity_wdtd.this.isFinishing()) {
                } else {
                    Activity_wdtd.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                // getString throws JSONException if "code" is missing; that lands
                                // in the catch below and leaves the list unchanged.
                                if (jsonObject.getString("code").equals("1")) {
                                    Wdtd wdtd = new Gson().fromJson(response, Wdtd.class);
                                    // The empty-page text is chosen from getAll_page(), not from
                                    // the row list: 0 shows tv_kong and any other value hides it.
                                    if (wdtd.getData().getAll_page() == 0) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
                                    Data.addAll(wdtd.getData().getTg_user());
                                    adapter.notifyDataSetChanged();
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_wdtd.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    // The broadcast carries action "Loging" with extra loging=yes;
                                    // only receivers registered through LocalBroadcastManager in
                                    // this app get it.
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_wdtd.this).sendBroadcast(intent2);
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

    // 上拉加载更多
    private void All_Load() {
        // Unlike All(), this sends currentPage as the page number and treats an empty row list as
        // the end of the data.
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("page", currentPage);
        LogUtil.e("AAA", "上拉=======" + currentPage);
        OkHttpUtils.sendRequest("https://api.example/index/User/tuanDui", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment from onLoadMore so that the failed page is
                        // requested again on the next pull-up.
                        currentPage--;
                        ToastUtils.showToast(Activity_wdtd.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_wdtd.this == null || Activity_wdtd.this.isFinishing()) {
                } else {
                    Activity_wdtd.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    Wdtd wdtd = new Gson().fromJson(response, Wdtd.class);
                                    // Compares the list's text form with "[]", which is how an
                                    // empty Java list prints. An empty page shows the no-more
                                    // toast and leaves Data as it is. currentPage is not stepped
                                    // back, so a further pull-up asks for the next number.
                                    if (wdtd.getData().getTg_user().toString().equals("[]")) {
                                        ToastUtils.showToast(Activity_wdtd.this, "没有更多了");
                                    } else {
                                        Data.addAll(wdtd.getData().getTg_user());
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_wdtd.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_wdtd.this).sendBroadcast(intent2);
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
     * 用户等级
     */
    private void User_Rank() {
        // Requests the rank list without the token. Each rank entry in the reply is checked, and
        // the desc of an entry whose user_rank is 1 is shown in tv_tjjl.
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        OkHttpUtils.sendRequest("https://api.example/index/User/rank", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_wdtd.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_wdtd.this == null || Activity_wdtd.this.isFinishing()) {
                } else {
                    Activity_wdtd.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "我的团队===" + response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    UserRankBean userRankBean = new Gson().fromJson(response, UserRankBean.class);
                                    Data_Rank.addAll(userRankBean.getData());
                                    // If more than one entry has user_rank 1, tv_tjjl keeps the
                                    // desc of the last one checked.
                                    for (int x = 0; x < Data_Rank.size(); x++) {
                                        int rank = userRankBean.getData().get(x).getUser_rank();
                                        if (rank == 1) {
                                            String desc = userRankBean.getData().get(x).getDesc();
                                            tv_tjjl.setText(desc);
                                        }
                                    }
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    // Same logout handling as All(), except that the login intent
                                    // carries no phone or password extras.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_wdtd.this, Loging_Mian.class);
                                    startActivity(intent);
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_wdtd.this).sendBroadcast(intent2);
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
