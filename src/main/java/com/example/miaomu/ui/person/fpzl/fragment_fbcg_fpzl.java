/*
 * Shows the user's fangpian_my_list entries fetched with status 2 as a paged, single-column
 * RecyclerView inside a SmartRefreshLayout. onCreateView builds the view and calls All, which
 * always asks for page 1 and fills Data. Pull-to-refresh clears Data and calls All again, while
 * load-more raises currentPage and calls All_Gy_Load to append the next page. Both requests read
 * the token from the "isloading" preferences, apply their results on the UI thread, and on code
 * 1000 wipe those preferences and open Loging_Mian. A local "FPZL_UP" broadcast whose UP extra is
 * "yes" triggers the same refresh; the receiver is registered with the view and unregistered in
 * onDestroy.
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

public class fragment_fbcg_fpzl extends Fragment {

    /**
     * Built over Data, and every change to Data in this class is followed by notifyDataSetChanged
     * on it.
     */
    private FpzlAdapter_Fragemnt gydtAdapter;
    /**
     * Rows on screen, handed to the adapter. Cleared by refresh and by a rebuilt view, appended to
     * by both requests, and changed only inside runOnUiThread blocks.
     */
    private List<OrderBczBean.DataBean.FangpianBean> Data = new ArrayList<>();
    /**
     * Empty-state text. Only All sets it: visible when page 1 comes back empty, hidden when it has
     * rows. Load-more never changes it.
     */
    private TextView tv_kong;
    /**
     * Page number last asked for by load-more. All always sends page 1, and the callers reset this
     * to 1 first. For example, refresh then two load-mores send pages 1, 2 and 3.
     */
    private int currentPage = 1;
    /**
     * Holds whatever value the most recent request read.
     */
    private String token;
    private RecyclerView recy_wdgq;
    /**
     * The "isloading" file: source of the token, and cleared in full on a 1000 answer.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Kept so onDestroy unregisters from the same manager that registerReceiver used.
     */
    private LocalBroadcastManager broadcastManager;
    private SmartRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent and attachToRoot false, the view is only returned here and the
        // fragment attaches it itself.
        View inflate = inflater.inflate(R.layout.fragment_wdgq, null, false);

        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // Read again by each request, so a later login takes effect at the next refresh or
        // load-more. If no token is stored, the requests send an empty string.
        token = sharedPreferences.getString("token", "");

        recy_wdgq = inflate.findViewById(R.id.recy_wdgq);
        tv_kong = inflate.findViewById(R.id.tv_kong);
        refreshLayout = inflate.findViewById(R.id.refreshLayout);

        gydtAdapter = new FpzlAdapter_Fragemnt(getContext(), Data);
        // One span in the vertical direction makes a plain single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(staggeredGridLayoutManager);
        recy_wdgq.setAdapter(gydtAdapter);
        recy_wdgq.setNestedScrollingEnabled(false);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing and notifying first removes the old rows at once. Data is then empty,
                // so the size check below always passes and the page counter is reset.
                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    currentPage = 1;
                    All();
                }
                // Closes the header after a 2000 ms delay, whether or not the request has answered
                // by then.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advance before the request so All_Gy_Load sends the next page number. A failed
                // request or a 1000 answer steps it back.
                currentPage++;
                All_Gy_Load();
                // Like the header, the footer closes after 2000 ms, independent of the response.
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
     * Loads the first page into Data, which callers have cleared beforehand. The reply is handled
     * on the UI thread: code 1 fills the list or shows tv_kong, and code 1000 logs the user out.
     */
    private void All() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<>();
        // Fixed at 1 rather than currentPage, so this call always starts the list over.
        params.put("page", 1);
        params.put("token", token);
        // This list is always requested with status 2.
        params.put("status", 2);

        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_my_list", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Only a toast when attached. Data and tv_kong keep their previous state.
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

                // A reply that arrives after detaching, or while the activity is finishing, is
                // dropped.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("AAA", "order===" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString returns the value as text, so numeric 1 and "1"
                                    // both match. Codes other than 1 and 1000 change nothing, and
                                    // a missing code throws the JSONException caught below.
                                    if (jsonObject.getString("code").equals("1")) {
                                        OrderBczBean orderBczBean = new Gson().fromJson(response, OrderBczBean.class);
                                        // An empty list prints as "[]", so this branch handles a
                                        // page with no rows.
                                        if (orderBczBean.getData().getFangpian().toString().equals("[]")) {
                                            tv_kong.setVisibility(View.VISIBLE);
                                            gydtAdapter.notifyDataSetChanged();
                                        } else {
                                            tv_kong.setVisibility(View.GONE);
                                            // Appends rather than replaces. The list is empty here
                                            // because callers cleared it before calling All.
                                            Data.addAll(orderBczBean.getData().getFangpian());
                                            gydtAdapter.notifyDataSetChanged();
                                        }

                                    } else if (jsonObject.getString("code").equals("1000")) {
                                        // commit writes at once, removing the token and every
                                        // other key in the file before the login screen opens.
                                        sharedPreferences.edit().clear().commit();
                                        Intent intent = new Intent(getContext(), Loging_Mian.class);
                                        Bundle bundle = new Bundle();
                                        // The login screen gets empty phone and password extras.
                                        bundle.putString("phone", "");
                                        bundle.putString("password", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        // Sent through LocalBroadcastManager, so only receivers in
                                        // this app process get "Loging" with loging set to "yes".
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
     * Fetches page currentPage and appends it to Data. Failure and code 1000 step currentPage back
     * by one so the same page is asked again next time. tv_kong is left alone.
     */
    private void All_Gy_Load() {
        token = sharedPreferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("token", token);
        params.put("status", 2);

        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_my_list", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The step back happens only when attached. Otherwise currentPage
                            // stays advanced.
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
                                        // An empty page shows a toast but keeps currentPage. If
                                        // page 3 is empty, the next load-more asks for page 4.
                                        if (orderBczBean.getData().getFangpian().toString().equals("[]")) {
                                            ToastUtils.showToast(getContext(), "没有更多了");
                                        }

                                        // Added after the existing rows. An empty page adds
                                        // nothing.
                                        Data.addAll(orderBczBean.getData().getFangpian());
                                        gydtAdapter.notifyDataSetChanged();
                                    } else if (jsonObject.getString("code").equals("1000")) {

                                        // Undoes the increment from onLoadMore before the
                                        // preferences are cleared.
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
     * Listens for "FPZL_UP" on the app-local broadcast manager. It is called from each
     * onCreateView.
     */
    private void registerReceiver() {
        //动态创建和注册广播接收者
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FPZL_UP");
        broadcastManager.registerReceiver(receiver, intentFilter);

    }


    /**
     * Created with the fragment instance, so it exists before registerReceiver uses it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra or any value other than "yes" is ignored.
            String up = intent.getStringExtra("UP");
            if (up != null) {
                if (up.equals("yes")) {
                    // autoRefresh animates the header and runs the onRefresh listener above, so
                    // Data is cleared and page 1 refetched.
                    refreshLayout.autoRefresh();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only in onDestroy, so while the fragment exists the broadcast still reaches
        // it between view rebuilds.
        broadcastManager.unregisterReceiver(receiver);
    }
}
