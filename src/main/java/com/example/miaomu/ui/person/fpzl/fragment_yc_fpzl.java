/*
 * Shows the signed-in user's list of entries from the "fangpian_my_list" endpoint (status 1) in a
 * pull-to-refresh list with paging. onCreateView builds the list over the Data field, loads page 1
 * through All() and registers a local broadcast receiver. Pull-to-refresh clears Data and calls
 * All() again, while load-more advances currentPage and calls All_Gy_Load(). Both requests handle
 * the reply on the UI thread: code "1" appends the parsed entries to Data, and code "1000" clears
 * the stored login, opens the login screen and broadcasts "Loging". A "FPZL_UP" broadcast whose
 * extra UP is "yes" starts a refresh, and onDestroy unregisters the receiver.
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

public class fragment_yc_fpzl extends Fragment {
    private RecyclerView recy_wdgq;
    private FpzlAdapter_Fragemnt gydtAdapter;
    /**
     * Backs the adapter. It is only changed in place with clear() and addAll(), never reassigned,
     * and each change is followed by notifyDataSetChanged().
     */
    private List<OrderBczBean.DataBean.FangpianBean> Data = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * The highest page asked for by load-more. All() always sends page 1, so refresh and first
     * load reset this to 1 and the next load-more asks for page 2.
     */
    private int currentPage = 1;
    private LocalBroadcastManager broadcastManager;
    private SharedPreferences sharedPreferences;
    private String token;
    private TextView tv_kong;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wdgq, null, false);
        // getActivity() is expected to be non-null here because the fragment is attached while its
        // view is being created.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // An empty string is used if no token is stored. Each request reads the token again, so a
        // later login takes effect at the next refresh or load-more.
        token = sharedPreferences.getString("token", "");
        recy_wdgq = view.findViewById(R.id.recy_wdgq);
        tv_kong = view.findViewById(R.id.tv_kong);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        gydtAdapter = new FpzlAdapter_Fragemnt(getContext(), Data);
        // A staggered grid with one span lays the entries out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(staggeredGridLayoutManager);
        recy_wdgq.setAdapter(gydtAdapter);
        recy_wdgq.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                // Right after clear() the size is 0, so this branch runs on every refresh and page
                // 1 is fetched.
                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // The refresh animation is closed after a 2000 ms delay, whether or not the
                // request has answered by then.
                refreshlayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The counter moves forward before the request is sent, and it is rolled back if
                // the request fails or is answered 1000.
                currentPage++;
                All_Gy_Load();
                // Like finishRefresh above, this closes the load-more animation after 2000 ms
                // without waiting for the reply.
                refreshlayout.finishLoadMore(2000);
            }
        });
        // A view built again while this fragment is kept starts over from page 1.
        Data.clear();
        currentPage = 1;
        All();
        /*
         *注册广播监听
         */
        registerReceiver();
        return view;
    }

    /**
     * Loads the first page for the initial load and for each refresh. The page is fixed at 1
     * rather than read from currentPage.
     */
    private void All() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("token", token);
        map.put("status", 1);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/fangpian_my_list", map, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                // The reply can arrive after the fragment has been detached. Then getActivity() is
                // null and there is nothing to post to.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // The reply is also dropped when the activity is closing, so no list update or
                // toast runs on a finishing screen.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "order===" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The code is compared as a string, and only "1" and "1000" lead to
                            // any action. Other codes and JSON that fails to parse leave the list
                            // as it is.
                            if (jsonObject.getString("code").equals("1")) {
                                OrderBczBean bean = new Gson().fromJson(response, OrderBczBean.class);
                                // An empty page is detected by its printed form "[]". The
                                // placeholder is then shown over the list a refresh has emptied.
                                if (bean.getData().getFangpian().toString().equals("[]")) {
                                    tv_kong.setVisibility(View.VISIBLE);
                                    gydtAdapter.notifyDataSetChanged();

                                } else {
                                    tv_kong.setVisibility(View.GONE);
                                    // This appends rather than replaces. It relies on onRefresh
                                    // and onCreateView having cleared Data before calling All().
                                    Data.addAll(bean.getData().getFangpian());
                                    gydtAdapter.notifyDataSetChanged();

                                }

                            } else if (jsonObject.getString("code").equals("1000")) {
                                // commit() writes synchronously, so the token and every other
                                // value in the "isloading" preferences are gone before the login
                                // screen starts. The login screen gets empty phone and password
                                // extras, and the "Loging" broadcast with loging=yes tells other
                                // local receivers that a login is needed.
                                sharedPreferences.edit().clear().commit();
                                Intent intent = new Intent(getContext(), Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", "");
                                bundle.putString("password", "");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                Intent intent_loging = new Intent("Loging");
                                intent_loging.putExtra("loging", "yes");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent_loging);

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
     * Loads the page given by currentPage for load-more and appends it below the entries already
     * in Data.
     */
    private void All_Gy_Load() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", currentPage);
        map.put("token", token);
        map.put("status", 1);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/fangpian_my_list", map, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This undoes the increment from onLoadMore. Example: after a refresh
                        // currentPage is 1, load-more makes it 2, the request fails and it returns
                        // to 1, so the next load-more asks for page 2 again.
                        currentPage--;
                        ToastUtils.showToast(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "求购===" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("1")) {
                                OrderBczBean bean = new Gson().fromJson(response, OrderBczBean.class);
                                // An empty page only shows a toast. The addAll below then adds
                                // nothing, and the empty-list placeholder is left as it was.
                                if (bean.getData().getFangpian().toString().equals("[]")) {
                                    ToastUtils.showToast(getContext(), "没有更多了");
                                }

                                Data.addAll(bean.getData().getFangpian());
                                gydtAdapter.notifyDataSetChanged();


                            } else if (jsonObject.getString("code").equals("1000")) {
                                // The refused page is taken back off the counter before the stored
                                // login is cleared and the login screen opens, as in All().
                                currentPage--;
                                sharedPreferences.edit().clear().commit();
                                Intent intent = new Intent(getContext(), Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", "");
                                bundle.putString("password", "");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                Intent intent_loging = new Intent("Loging");
                                intent_loging.putExtra("loging", "yes");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent_loging);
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
     * Any other broadcast under "FPZL_UP" is ignored, and the null check skips intents without the
     * UP extra. autoRefresh() drives the same onRefresh handler, which clears Data and loads page
     * 1.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broad = intent.getStringExtra("UP");
            if (broad != null) {

                if (broad.equals("yes")) {
                    refreshLayout.autoRefresh();
                }
            }

        }
    };

    /*
     *注册广播监听
     */
    private void registerReceiver() {
        // The manager is taken from the activity, so broadcasts sent with "FPZL_UP" in the same
        // app reach this fragment while it is registered.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FPZL_UP");
        //注册广播接收
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is paired with registerReceiver() in onCreateView. It relies on broadcastManager
        // having been set there, so onCreateView must have run before the fragment is destroyed.
        broadcastManager.unregisterReceiver(receiver);
    }
}
