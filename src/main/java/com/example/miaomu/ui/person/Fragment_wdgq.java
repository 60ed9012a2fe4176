/*
 * Lists supply entries from the gongying_list endpoint in one vertical column, backed by the
 * single Data list that the adapter also holds. All_Gy fetches page 1, shows tv_kong when that
 * page is empty and appends the result; All_Gy_Load fetches currentPage for load-more and steps
 * the page back on a network failure. Pull-to-refresh clears Data, resets currentPage to 1 and
 * calls All_Gy. A local broadcast with action "YJCF_Gy" and "CF_Fy" = "yes" starts that refresh;
 * the receiver is registered in onCreateView and unregistered in onDestroyView, so each view has
 * exactly one registration.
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
import com.example.miaomu.adapter.GydtAdapter_Qbgy;
import com.example.miaomu.bean.GongyingBean;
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

//供应中心--全部供应
public class Fragment_wdgq extends Fragment {

        private SharedPreferences sharedPreferences;
        private String token;

        private RecyclerView recy_wdgq;
        private GydtAdapter_Qbgy gydtAdapter;
        /**
         * The same list object is handed to the adapter and is never replaced, only cleared and
         * appended to, so each change needs notifyDataSetChanged to show.
         */
        private List<GongyingBean.DataBean.QiugouBean> Data = new ArrayList<>();
        /**
         * Page number last asked for by load-more; set back to 1 by a refresh and by each new
         * view.
         */
        private int currentPage = 1;
        /**
         * Empty-state label, shown only when the page-1 request returns an empty list.
         */
        private TextView tv_kong;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Inflated with no parent, so the layout_ attributes on the root of fragment_wdgq are
            // not applied; the fragment attaches the returned view itself.
            View view = inflater.inflate(R.layout.fragment_wdgq, null,false);

            sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
            token = sharedPreferences.getString("token", "");
            recy_wdgq = view.findViewById(R.id.recy_wdgq);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            tv_kong = view.findViewById(R.id.tv_kong);

            gydtAdapter = new GydtAdapter_Qbgy(getContext(), Data);
            // A span count of 1 makes the staggered grid a single-column vertical list.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recy_wdgq.setLayoutManager(layoutManager);
            recy_wdgq.setAdapter(gydtAdapter);
            // With nested scrolling off, the list hands its scroll gestures to the enclosing
            // SmartRefreshLayout for pull-to-refresh and load-more.
            recy_wdgq.setNestedScrollingEnabled(false);

            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Clearing before the reload keeps the new page 1 from being appended after
                    // the old rows; notifying now blanks the list while the request is in flight.
                    Data.clear();
                    gydtAdapter.notifyDataSetChanged();
                    if (Data.size() == 0) {
                        currentPage = 1;
                        All_Gy();
                    }
                    // The refresh spinner closes after 2000 ms whatever the request does; a late
                    // response still fills the list afterwards.
                    refreshLayout.finishRefresh(2000);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The page is raised before the request, so the first load-more after a
                    // refresh asks for page 2. A failed request steps it back.
                    currentPage++;
                    All_Gy_Load();
                    // Like the refresh, the load-more footer closes after 2000 ms independent of
                    // the request.
                    refreshLayout.finishLoadMore(2000);
                }
            });
            // The fragment and its list can outlive this view, so a new view starts again from page 1.
            Data.clear();
            // Registration happens once per view here and is undone in onDestroyView, keeping the
            // two calls paired.
            currentPage = 1;
            //全部供应
            All_Gy();
            //供应发布成功
            registerReceiver();


            return view;
        }

        /**
         * Always asks for page 1 whatever currentPage holds; callers reset currentPage to 1 and
         * clear Data before calling it, so its rows become the whole list.
         */
        private void All_Gy() {

            HashMap<String, Object> map = new HashMap<>();
            map.put("page", 1);
            map.put("token", token);
            OkHttpUtils.sendRequest("https://shop.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
                @Override
                public void onFailure(IOException e) {
                    // getActivity() is null once the fragment is detached.
                    FragmentActivity activity = getActivity();
                    // Once detached there is no activity to show a toast in, so the failure is
                    // dropped silently.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(activity, "网络加载失败");
                        }
                    });
                }

                @Override
                public void onResponse(final String response) {
                    // Responses arriving after the host activity is gone or finishing leave Data
                    // untouched.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("AAA", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A missing "code" throws JSONException, caught below and only
                                    // printed; codes other than "1" are ignored, with no toast or
                                    // list change.
                                    String code = jsonObject.getString("code");
                                    if (code.equals("1")) {
                                        GongyingBean gongyingBean = new Gson().fromJson(response, GongyingBean.class);
                                        // List.toString() of an empty list is "[]", so this is
                                        // true exactly when the page has no entries; example: []
                                        // shows tv_kong, one entry hides it.
                                        if (gongyingBean.getData().getQiugou().toString().equals("[]")) {
                                            tv_kong.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_kong.setVisibility(View.GONE);
                                        }
                                        // Appended after the empty check, so an empty page adds
                                        // nothing yet still clears away any stale rows from the
                                        // view via the notify below.
                                        Data.addAll(gongyingBean.getData().getQiugou());
                                        gydtAdapter.notifyDataSetChanged();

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
         * Same endpoint as All_Gy but with the page from currentPage, already increased by the
         * load-more listener; its rows are appended under the existing ones.
         */
        private void All_Gy_Load() {

            HashMap<String, Object> map = new HashMap<>();
            map.put("page", currentPage);
            map.put("token", token);
            OkHttpUtils.sendRequest("https://shop.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
                @Override
                public void onFailure(IOException e) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Decremented on the UI thread, the same thread the listener
                            // increments on; example: page 2 loaded, load-more raises it to 3,
                            // failure drops it to 2, so the next load-more asks for 3 again.
                            currentPage--;
                            ToastUtils.showToast(activity, "网络加载失败");
                        }
                    });
                }

                @Override
                public void onResponse(final String response) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("AAA", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    if (code.equals("1")) {
                                        GongyingBean gongyingBean = new Gson().fromJson(response, GongyingBean.class);
                                        // An empty page only shows a toast; currentPage stays
                                        // raised, so after an empty page 3 the next load-more asks
                                        // for page 4.
                                        if (gongyingBean.getData().getQiugou().toString().equals("[]")) {
                                            ToastUtils.showToast(getContext(), "没有更多了");
                                        }
                                        Data.addAll(gongyingBean.getData().getQiugou());
                                        gydtAdapter.notifyDataSetChanged();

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

        /*
    供应发布成功
     */
        private SmartRefreshLayout refreshLayout;
        /**
         * The LocalBroadcastManager that is needed again in onDestroyView.
         */
        private LocalBroadcastManager broadcastManager;
        /**
         * Triggers a refresh only when the "CF_Fy" extra is exactly "yes"; a missing extra or any
         * other value is ignored.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String CF_Fy = intent.getStringExtra("CF_Fy");
                if (CF_Fy != null && CF_Fy.equals("yes")) {
                    // autoRefresh runs the refresh animation and calls the OnRefreshListener set
                    // in onCreateView, which clears Data and reloads page 1.
                    refreshLayout.autoRefresh();
                }
            }
        };

        private void registerReceiver() {
            // Kept in a field so onDestroyView can unregister from the same manager.
            broadcastManager = LocalBroadcastManager.getInstance(getContext());
            IntentFilter intentFilter = new IntentFilter();

            // Only the "YJCF_Gy" action reaches the receiver; other local broadcasts are not
            // delivered to it.
            intentFilter.addAction("YJCF_Gy");//供应发布成功

            broadcastManager.registerReceiver(receiver, intentFilter);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Unregistering with the view keeps a broadcast from calling autoRefresh on the
            // refreshLayout of a destroyed view, and stops a recreated view from stacking a second
            // registration of the same receiver.
            broadcastManager.unregisterReceiver(receiver);
        }

}
