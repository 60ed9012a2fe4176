/*
 * Lists entries from the gongying_list endpoint in a RecyclerView with pull-to-refresh and
 * load-more. onCreateView reads the saved token, findID builds the adapter over Data_Gy and
 * installs both listeners, and All_Gy fetches page 1. Requests carry only the page and the token,
 * with no type or id. Both loaders append to Data_Gy and notify the adapter. Network callbacks
 * reach the UI through getActivity(), and they return early when it is null or finishing.
 */
package com.example.miaomu.ui.person.wdkf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.Fragment_Gy_Adapter;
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

public class Fragment_gy extends Fragment {
    private RecyclerView recy_wdgq;
    private TextView tv_kong;
    private SmartRefreshLayout refreshLayout;
    private Fragment_Gy_Adapter adapter;
    /**
     * Handed to the adapter by reference in findID. It is mutated in place and never reassigned.
     */
    private List<GongyingBean.DataBean.QiugouBean> Data_Gy = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String token;
    /**
     * Last page requested by load-more. Refresh resets it to 1, and All_Gy always sends page 1
     * regardless.
     */
    private int currentPage = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment's returned view is attached by
        // the fragment system.
        View view = inflater.inflate(R.layout.fragment_wdgq, null, false);
        // onCreateView runs while the fragment is attached, so getActivity() is available here for
        // the preferences lookup.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // findID must run first because All_Gy's reply writes to tv_kong and the adapter that
        // findID creates.
        findID(view);
        All_Gy();
        return view;
    }

    private void findID(View view) {
        tv_kong = view.findViewById(R.id.tv_kong);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recy_wdgq = view.findViewById(R.id.recy_wdgq);
        // The adapter shares Data_Gy, so the loaders update the screen by changing that list and
        // calling notifyDataSetChanged.
        adapter = new Fragment_Gy_Adapter(getContext(), Data_Gy);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(layoutManager);
        recy_wdgq.setAdapter(adapter);
        recy_wdgq.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing makes the following size check always true, so every pull goes back to
                // page 1 and refills through All_Gy.
                Data_Gy.clear();
                adapter.notifyDataSetChanged();
                if (Data_Gy.size() == 0) {
                    currentPage = 1;
                    All_Gy();
                }
                // The spinner closes after a fixed 2000 ms rather than when the reply lands.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter is advanced before the request, so All_Gy_Load reads the new page
                // number. A failed request steps it back.
                currentPage++;
                All_Gy_Load();
                // The load-more indicator also closes after 2000 ms, without waiting for
                // All_Gy_Load.
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    /**
     * Requests page 1 with the token and appends the parsed entries to Data_Gy. It never clears
     * the list itself, which is why refresh clears it before calling.
     */
    private void All_Gy() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The fragment may already be detached when the request fails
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
            public void onResponse(String response) {
                // getActivity() returns null once the fragment is detached, so the reply is
                // dropped then, as it is while the host activity is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only code "1" is applied. Other codes change nothing, and a non-JSON
                            // body is caught below and only printed.
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                GongyingBean bean = gson.fromJson(response, GongyingBean.class);
                                // An empty list prints as "[]", which switches the empty-state
                                // text on. Any entries switch it off.
                                if (bean.getData().getQiugou().toString().equals("[]")) {
                                    tv_kong.setVisibility(View.VISIBLE);
                                } else {
                                    tv_kong.setVisibility(View.GONE);
                                }
                                Data_Gy.addAll(bean.getData().getQiugou());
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
     * Same request as All_Gy but for currentPage, already advanced by the listener. After three
     * pulls from a fresh start, it asks for page 4.
     */
    private void All_Gy_Load() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", currentPage);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The fragment may already be detached when the request fails
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoing the increment makes the next pull retry the page that failed: a
                        // failed page 4 sets currentPage back to 3.
                        currentPage--;
                        ToastUtils.showToast(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                GongyingBean bean = gson.fromJson(response, GongyingBean.class);
                                // An empty page only shows a toast here. tv_kong is not touched,
                                // so earlier rows stay on screen.
                                if (bean.getData().getQiugou().toString().equals("[]")) {
                                    ToastUtils.showToast(getContext(), "没有更多了");
                                }
                                // Each page is appended after the earlier ones, keeping the
                                // server's order.
                                Data_Gy.addAll(bean.getData().getQiugou());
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
