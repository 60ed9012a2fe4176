/*
 * Lists the records the server returns for the stored token, in a single-column RecyclerView with
 * pull-to-refresh and load-more. onCreateView builds the list and calls All for page 1. The
 * refresh listener empties Data and calls All again, while load-more raises currentPage and calls
 * All_Gy_Load for that page. Both requests append the parsed records to Data on the main thread.
 * On code 1000, both clear the saved login and open the login screen. A local FPZL_UP broadcast
 * with UP=yes triggers a refresh.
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

public class fragment_all_fpzl extends Fragment {
    private RecyclerView recy_wdgq;
    private TextView tv_kong;
    private SmartRefreshLayout refreshLayout;

    private FpzlAdapter_Fragemnt gydtAdapter;
    /**
     * Backing list handed to the adapter. It is changed only on the main thread: in onCreateView,
     * in the listeners, or inside runOnUiThread blocks.
     */
    private List<OrderBczBean.DataBean.FangpianBean> Data = new ArrayList<>();

    private SharedPreferences sharedPreferences;

    private String token;
    /**
     * Page of the latest load-more request. It is reset to 1 by a refresh or a new view, so the
     * first load-more after either asks for page 2.
     */
    private int currentPage = 1;

    private LocalBroadcastManager broadcastManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wdgq, null, false);

        // The token is an empty string if none is stored. Each request reads it again, so a later
        // login takes effect at the next refresh or load-more.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");

        recy_wdgq = view.findViewById(R.id.recy_wdgq);
        tv_kong=view.findViewById(R.id.tv_kong);
        refreshLayout=view.findViewById(R.id.refreshLayout);

        gydtAdapter = new FpzlAdapter_Fragemnt(getContext(), Data);
        // A staggered grid with a single span lays items out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(layoutManager);
        recy_wdgq.setAdapter(gydtAdapter);
        recy_wdgq.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing and notifying first empties the screen at once. Data is then empty, so
                // the size check below passes on every refresh and page 1 is requested.
                Data.clear();
                gydtAdapter.notifyDataSetChanged();

                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // The refresh indicator closes after a fixed 2000 ms delay, whatever the request's
                // outcome; the response is handled separately in All.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number goes up before the request is sent. A failed load or a 1000
                // answer lowers it again, so the next attempt asks for the same page.
                currentPage++;
                All_Gy_Load();
                // Same fixed 2000 ms close for the load-more indicator, independent of the
                // response.
                refreshLayout.finishLoadMore(2000);
            }
        });

        // A view built again while this fragment is kept starts over from page 1.
        Data.clear();
        currentPage = 1;
        //请求网络
        All();

        // The receiver stays registered until onDestroy, not just while the view exists.
        registerReceiver();
        return view;
    }

    /**
     * Always requests page 1 and appends the result to Data. Callers must empty Data first; the
     * refresh listener and onCreateView do.
     */
    private void All() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", 1);
        hashMap.put("token", token);
        // Status is sent as the fixed value 10 in both requests; the two requests differ only in
        // page.
        hashMap.put("status",10);
        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_my_list", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The callback can arrive after the fragment is detached. getActivity() is then
                // null, so the toast is skipped.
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
                // A finishing activity also drops the response, so no views are touched while the
                // screen closes.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // runOnUiThread moves the list and view updates onto the main thread, where Data
                // is otherwise changed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "order===" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString returns the value as text even when the server sends a
                            // number, so a numeric 1 still matches "1". A missing code throws a
                            // JSONException, which is only printed, and the list stays as it is.
                            if (jsonObject.getString("code").equals("1")) {
                                OrderBczBean order_list = new Gson().fromJson(response, OrderBczBean.class);
                                // An empty list prints as "[]". In that case only the empty-state
                                // text is shown and nothing is added to Data.
                                if (order_list.getData().getFangpian().toString().equals("[]")){
                                    tv_kong.setVisibility(View.VISIBLE);
                                    gydtAdapter.notifyDataSetChanged();
                                }else {
                                    tv_kong.setVisibility(View.GONE);
                                    Data.addAll( order_list.getData().getFangpian());
                                    gydtAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.getString("code").equals("1000")) {
                                // Code 1000 wipes every value in the isloading preferences, token
                                // included, using a synchronous commit. The login screen then
                                // opens with an empty phone and password.
                                sharedPreferences.edit().clear().commit();
                                Intent intent = new Intent(getContext(), Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", "");
                                bundle.putString("password", "");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                // After the login screen starts, a local "Loging" broadcast with
                                // loging=yes is sent to any receivers registered for that action.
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
        });
    }
    private void All_Gy_Load() {

        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> hashMap = new HashMap<>();
        // Uses currentPage as already raised by the load-more listener; for example, the first
        // load-more after a refresh asks for page 2.
        hashMap.put("page", currentPage);
        hashMap.put("token", token);
        hashMap.put("status",10);
        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_my_list", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread like the increment, so only one thread changes
                        // the counter. For example, a failed page 3 request sets it back to 2.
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
                                OrderBczBean order_list = new Gson().fromJson(response, OrderBczBean.class);
                                // An empty page only shows a toast. Adding the empty list changes
                                // nothing, and currentPage stays at the raised value.
                                if (order_list.getData().getFangpian().toString().equals("[]")){
                                    ToastUtils.showToast(getContext(),"没有更多了");
                                }
                                Data.addAll( order_list.getData().getFangpian());
                                gydtAdapter.notifyDataSetChanged();
                            } else if (jsonObject.getString("code").equals("1000")) {
                                // Lowered before the logout steps, so the counter matches the last
                                // page that actually loaded.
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

        });
    }

    /**
     * autoRefresh shows the refresh animation and calls the refresh listener, which empties Data
     * and requests page 1 again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String UP_String = intent.getStringExtra("UP");
            if (UP_String!=null && UP_String.equals("yes")) {
                refreshLayout.autoRefresh();
            }
        }
    };

    private void registerReceiver() {
        // Runs from onCreateView while the fragment is attached, so getActivity() is non-null
        // here.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("FPZL_UP");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView, so FPZL_UP broadcasts stop calling
        // autoRefresh on this fragment's layout.
        broadcastManager.unregisterReceiver(receiver);
    }
}
