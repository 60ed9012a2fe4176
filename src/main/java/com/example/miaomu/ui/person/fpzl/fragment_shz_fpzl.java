/*
 * Shows the user's fangpian_my_list entries fetched with status 0 in a paged, single-column list
 * under a SmartRefreshLayout. Building the view clears Data and calls All for page 1.
 * Pull-to-refresh repeats that, and load-more increments currentPage before All_Gy_Load appends
 * that page. Each request rereads the token from "isloading", applies replies inside
 * runOnUiThread, and on code 1000 clears the preferences, opens Loging_Mian and broadcasts
 * "Loging". An "FPZL_UP" local broadcast with UP equal to "yes" starts an automatic refresh, and
 * onDestroy removes that receiver.
 */
package com.example.miaomu.ui.person.fpzl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.FpzlAdapter_Fragemnt;
import com.example.miaomu.bean.OrderBczBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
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

public class fragment_shz_fpzl extends Fragment {

    /**
     * Shares Data, and each change to Data here is followed by notifyDataSetChanged on it.
     */
    private FpzlAdapter_Fragemnt gydtAdapter;
    /**
     * Backing list for the adapter. Emptied by refresh and by view creation, grown by both
     * requests, touched only on the UI thread.
     */
    private List<OrderBczBean.DataBean.FangpianBean> Data = new ArrayList<>();
    /**
     * Shown only by All when the first page is empty, and hidden when it is not. Load-more leaves
     * it as it was.
     */
    private TextView tv_kong;
    /**
     * Last page asked for by load-more. All ignores it and sends 1. For example, after a refresh,
     * three load-mores send pages 2, 3 and 4.
     */
    private int currentPage = 1;
    /**
     * Whatever value the latest request read.
     */
    private String token;
    private RecyclerView recy_wdgq;
    /**
     * Preferences file "isloading". It supplies the token and is fully cleared on a 1000 answer.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Stored so onDestroy unregisters from the manager the receiver was registered with.
     */
    private LocalBroadcastManager broadcastManager;
    private SmartRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null parent with attachToRoot false returns a detached view, which the fragment then
        // attaches.
        View inflate = inflater.inflate(R.layout.fragment_wdgq, null, false);

        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // Taken again by each request, so a later login takes effect at the next refresh or
        // load-more. An absent token is sent as an empty string.
        token = sharedPreferences.getString("token", "");

        recy_wdgq = inflate.findViewById(R.id.recy_wdgq);
        tv_kong = inflate.findViewById(R.id.tv_kong);
        refreshLayout = inflate.findViewById(R.id.refreshLayout);

        gydtAdapter = new FpzlAdapter_Fragemnt(getContext(), Data);
        // A single span, vertical, gives a one-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(staggeredGridLayoutManager);
        recy_wdgq.setAdapter(gydtAdapter);
        recy_wdgq.setNestedScrollingEnabled(false);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Old rows disappear before the request. Since Data is now empty, the check below
                // always holds and currentPage returns to 1.
                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // The header closes 2000 ms later, regardless of the request.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented first, because All_Gy_Load reads currentPage when building its
                // parameters. A failed request or a 1000 answer steps it back.
                currentPage++;
                All_Gy_Load();
                // The footer also closes after 2000 ms, not when the reply arrives.
                refreshLayout.finishLoadMore(2000);
            }
        });

        // A view built again while this fragment is kept starts over from page 1.
        Data.clear();
        currentPage = 1;
        All();

        registerReceiver();

        return inflate;
    }


    /**
     * Requests page 1 and fills Data, which callers empty first. Code 1 fills the list or shows
     * tv_kong, and code 1000 sends the user to log in.
     */
    private void All() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<>();
        // Always 1, independent of currentPage.
        params.put("page", 1);
        params.put("token", token);
        // Status is fixed at 0 for this list.
        params.put("status", 0);

        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_my_list", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // On failure it only shows a toast when attached. The list and tv_kong are
                // untouched.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getActivity(), "网络加载失败");
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {

                // Replies reaching a detached fragment or a finishing activity are discarded.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("AAA", "order===" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString turns the value into text, so 1 and "1" both
                                    // match. Other codes do nothing, and a missing code lands in
                                    // the catch below.
                                    if (jsonObject.getString("code").equals("1")) {
                                        OrderBczBean orderBczBean = new Gson().fromJson(response, OrderBczBean.class);
                                        // An empty list's toString is "[]", so this branch is the
                                        // no-rows case.
                                        if (orderBczBean.getData().getFangpian().toString().equals("[]")) {
                                            tv_kong.setVisibility(View.VISIBLE);
                                            gydtAdapter.notifyDataSetChanged();
                                        } else {
                                            tv_kong.setVisibility(View.GONE);
                                            // Appends. Callers have already cleared Data, so the
                                            // page replaces what was shown.
                                            Data.addAll(orderBczBean.getData().getFangpian());
                                            gydtAdapter.notifyDataSetChanged();
                                        }

                                    } else if (jsonObject.getString("code").equals("1000")) {
                                        // A synchronous commit that erases the token and all other
                                        // keys in "isloading".
                                        sharedPreferences.edit().clear().commit();
                                        Intent intent = new Intent(getContext(), Loging_Mian.class);
                                        Bundle bundle = new Bundle();
                                        // Loging_Mian is started with empty phone and password
                                        // extras.
                                        bundle.putString("phone", "");
                                        bundle.putString("password", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        // Local to this process: receivers of "Loging" see loging
                                        // set to "yes".
                                        Intent intent1 = new Intent("Loging");
                                        intent1.putExtra("loging", "yes");
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }


            }
        });
    }

    /**
     * Requests page currentPage and appends its rows. A failure or code 1000 reduces currentPage
     * by one so a later load-more retries that page. tv_kong is not changed.
     */
    private void All_Gy_Load() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("token", token);
        params.put("status", 0);

        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_my_list", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only runs while attached. A detached fragment keeps the advanced
                            // page number.
                            currentPage--;
                            ToastUtils.showToast(getActivity(), "网络加载失败");
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {

                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("AAA", "求购===" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("code").equals("1")) {
                                        OrderBczBean orderBczBean = new Gson().fromJson(response, OrderBczBean.class);
                                        // Toast for an empty page. currentPage is not reduced, so
                                        // if page 5 is empty the next load-more asks for page 6.
                                        if (orderBczBean.getData().getFangpian().toString().equals("[]")) {
                                            ToastUtils.showToast(getContext(), "没有更多了");
                                        }

                                        // Rows go after the current ones. An empty page leaves
                                        // Data unchanged.
                                        Data.addAll(orderBczBean.getData().getFangpian());
                                        gydtAdapter.notifyDataSetChanged();
                                    } else if (jsonObject.getString("code").equals("1000")) {

                                        // Reverses the increment made in onLoadMore.
                                        currentPage--;
                                        sharedPreferences.edit().clear().commit();
                                        Intent intent = new Intent(getContext(), Loging_Mian.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone", "");
                                        bundle.putString("password", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        Intent intent1 = new Intent("Loging");
                                        intent1.putExtra("loging", "yes");
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }


            }
        });
    }

    /**
     * Registers for "FPZL_UP" on the app-local manager each time onCreateView runs.
     */
    private void registerReceiver() {
        //动态创建和注册广播接收者
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FPZL_UP");
        broadcastManager.registerReceiver(receiver, intentFilter);

    }


    /**
     * Built when the fragment object is created, so it is non-null by the time registerReceiver
     * runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null extra or any value but "yes" does nothing.
            String up = intent.getStringExtra("UP");
            if (up != null) {
                if (up.equals("yes")) {
                    // Starts the header animation and calls the onRefresh listener, which clears
                    // Data and reloads page 1.
                    refreshLayout.autoRefresh();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered until onDestroy, across any view rebuilds.
        broadcastManager.unregisterReceiver(receiver);
    }
}
