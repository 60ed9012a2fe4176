/*
 * Shows a paged list of qiugou entries for the signed-in token in a single-column RecyclerView,
 * with pull-to-refresh and load-more. onCreateView reads the token, wires the adapter to the
 * shared Data list and loads the first page. All_Qg and All_Qg_Load post to the same endpoint and
 * append the parsed entries to Data on the UI thread. A reply code of "1000" sends the user to
 * Loging_Mian. A local "YJCF" broadcast can start a refresh, and that receiver is registered per
 * view and removed in onDestroyView.
 */
package com.example.miaomu.ui.person;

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
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.QgdtAdapter_Qbgq;
import com.example.miaomu.bean.QgListBean;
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

public class Fragment_wdqg extends Fragment {
    /**
     * Built once per view around Data; every change to the list is followed by
     * notifyDataSetChanged so the adapter redraws.
     */
    private QgdtAdapter_Qbgq adapter;
    /**
     * Handed to the adapter at construction and only ever changed in place with clear and addAll,
     * never replaced, so the adapter keeps seeing the current entries.
     */
    private List<QgListBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Empty-state text: only the page-1 request shows or hides it, based on whether that page came
     * back empty; load-more never touches it.
     */
    private TextView tv_kong;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recy_wdgq;
    /**
     * Number of the last page requested. Refresh resets it to 1, and load-more increments it
     * before asking for that page and steps it back when that request fails.
     */
    private int currentPage = 1;

    private SharedPreferences sharedPreferences;
    /**
     * Read once per view from the "isloading" preferences, defaulting to "" when no token is
     * stored, and sent with every list request.
     */
    private String token;
    private LocalBroadcastManager broadcastManager;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the layout's own root params are not resolved against a parent; the
        // fragment returns the view itself, so it is not attached here.
        View view = inflater.inflate(R.layout.fragment_wdgq,null,false);
        // getActivity() is non-null while the fragment is creating its view, so this lookup can
        // run here.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        tv_kong = view.findViewById(R.id.tv_kong);
        recy_wdgq = view.findViewById(R.id.recy_wdgq);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        adapter = new QgdtAdapter_Qbgq(getContext(), Data);

        // A span count of 1 with VERTICAL lays the items out as a plain one-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(layoutManager);
        recy_wdgq.setAdapter(adapter);
        recy_wdgq.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing before the reload makes the refreshed page replace the old rows instead
                // of being appended after them.
                Data.clear();
                adapter.notifyDataSetChanged();
                // Right after clear the size is 0, so this branch runs on every refresh and
                // restarts paging at page 1.
                if (Data.size()==0){
                    currentPage = 1;
                    All_Qg();
                }
                // The spinner is closed after a fixed 2000 ms delay, whether or not the request
                // has answered by then.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the call because All_Qg_Load reads currentPage for its "page"
                // parameter; e.g. from page 2 this asks for page 3.
                currentPage++;
                All_Qg_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
        // The fragment and its list can outlive this view, so a new view starts again from page 1.
        Data.clear();
        currentPage = 1;
        All_Qg();
        registerReceiver();
        return view;
    }

    /**
     * Always asks for page 1, whatever currentPage holds, and appends the result to Data, so each
     * caller clears Data first.
     */
    private void All_Qg() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("page", 1);
        param.put("token", token);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/qiugou_list", param, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Read once into a local so the null check and the runOnUiThread call use the same
                // activity; a detached fragment drops the failure silently.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Skips the reply when the fragment is detached or its activity is finishing, so
                // views and context are not touched after the screen is gone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "求购===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString coerces a numeric code to text, so both 1 and "1"
                                // match; a reply without "code" throws and lands in the catch
                                // below.
                                if (jsonObject.getString("code").equals("1")){
                                    QgListBean lb = new Gson().fromJson(response, QgListBean.class);
                                    // An empty list prints as "[]", so this compares the printed
                                    // list to tell an empty first page apart from a filled one.
                                    if (lb.getData().getQiugou().toString().equals("[]")){
                                        tv_kong.setVisibility(View.VISIBLE);
                                    }else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
                                    Data.addAll(lb.getData().getQiugou());
                                    adapter.notifyDataSetChanged();
                                }else  if (jsonObject.getString("code").equals("1000")){
                                    //code 为 1000 时清除登录信息并跳转到登录界面
                                    sharedPreferences.edit().clear().commit();
                                    // The login screen is opened with empty "phone" and "password"
                                    // extras.
                                    Intent intent5 = new Intent(getContext(), Loging_Mian.class);
                                    Bundle bundle5 = new Bundle();
                                    bundle5.putString("phone","");
                                    bundle5.putString("password","");
                                    intent5.putExtras(bundle5);
                                    startActivity(intent5);

                                    // Notifies local receivers of the "Loging" action that the
                                    // user was sent to log in.
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);

                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged; Data and the empty-state view
                                // stay as they were.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Fetches the page named by currentPage and appends it below the rows already loaded. On
     * failure it steps currentPage back, so the next load-more asks for the same page again.
     */
    private void All_Qg_Load() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("page", currentPage);
        param.put("token", token);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/qiugou_list", param, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, as the increment in onLoadMore does. E.g.
                        // load-more moves 2 to 3, the request fails, this returns it to 2, and the
                        // next load-more asks for 3 again.
                        currentPage--;
                        ToastUtils.showToast(activity,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LogUtil.e("AAA", "求购===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){
                                    QgListBean lb = new Gson().fromJson(response, QgListBean.class);
                                    // An empty page adds no rows and only shows a toast;
                                    // currentPage keeps the incremented value.
                                    if (lb.getData().getQiugou().toString().equals("[]")){
                                        ToastUtils.showToast(getContext(),"没有更多了");
                                    }
                                    Data.addAll(lb.getData().getQiugou());
                                    adapter.notifyDataSetChanged();
                                } else  if (jsonObject.getString("code").equals("1000")){
                                    //code 为 1000 时清除登录信息并跳转到登录界面
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent5 = new Intent(getContext(), Loging_Mian.class);
                                    Bundle bundle5 = new Bundle();
                                    bundle5.putString("phone","");
                                    bundle5.putString("password","");
                                    intent5.putExtras(bundle5);
                                    startActivity(intent5);

                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);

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
     * Listens for the "YJCF" action. A "CF" extra of "yes" starts the layout's refresh, which runs
     * the onRefresh listener above: Data is cleared and page 1 is reloaded.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cf = intent.getStringExtra("CF");
            // A broadcast without the "CF" extra is ignored.
            if (cf != null) {
                if (cf.equals("yes")) {
                    refreshLayout.autoRefresh();
                }
            }
        }
    };
    /**
     * 注册广播
     */
    private void registerReceiver() {
        // The manager is kept in a field because onDestroyView must unregister on the same
        // instance. Registration and unregistration have to stay paired, once per view.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("YJCF");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onCreateView, so each new view registers once and each
        // destroyed view unregisters once.
        broadcastManager.unregisterReceiver(receiver);
    }
}
