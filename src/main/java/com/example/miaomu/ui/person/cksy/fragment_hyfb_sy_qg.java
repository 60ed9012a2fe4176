/*
 * Shows a single-column list filled from the qiugou_list endpoint, using the token from the
 * fragment arguments. Opening the view and pull-to-refresh both empty Data, reset currentPage to 1
 * and call All_Qg for page 1. Load-more raises currentPage and appends that page through
 * All_Qg_Load. The replies land on the UI thread, are parsed into QgListBean only when the code is
 * "1", and are appended to the shared Data list before the adapter is notified.
 */
package com.example.miaomu.ui.person.cksy;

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
import com.example.miaomu.adapter.Qg_sy_Adapter;
import com.example.miaomu.bean.QgListBean;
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

public class fragment_hyfb_sy_qg extends Fragment {


    private String token;
    private RecyclerView recy_wdgq;
    private TextView tv_kong;
    private SmartRefreshLayout refreshLayout;
    private Qg_sy_Adapter gydtAdapter;
    /**
     * Backing rows for the adapter. Only the fetch methods append to it, and refresh and view
     * creation empty it.
     */
    private List<QgListBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Page last requested by load-more. Refresh sets it back to 1, and a failed load-more steps it
     * back.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_wdgq, null, false);
        Bundle arguments = getArguments();
        // This needs an arguments Bundle carrying a String under "token"; a fragment created
        // without arguments throws here.
        token = (String) arguments.get("token");
        refreshLayout = inflate.findViewById(R.id.refreshLayout);

        tv_kong = inflate.findViewById(R.id.tv_kong);
        recy_wdgq = inflate.findViewById(R.id.recy_wdgq);
        gydtAdapter = new Qg_sy_Adapter(getContext(), Data);
        // A vertical staggered grid with one span lays the rows out as a single column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(layoutManager);
        recy_wdgq.setAdapter(gydtAdapter);
        recy_wdgq.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //清空数据
                Data.clear();
                // The cleared list is shown right away, before page 1 answers.
                gydtAdapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    // Resetting here keeps load-more in step with the page the list now holds.
                    currentPage = 1;
                    All_Qg();
                }
                // The indicator closes after a fixed 2000 ms, not when the request finishes.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised first so All_Qg_Load sends it; starting from 1, the first
                // load-more asks for page 2.
                currentPage++;
                All_Qg_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
        // The fragment and its list can outlive this view, so a new view starts again from page 1.
        Data.clear();
        currentPage = 1;
        All_Qg();
        return inflate;
    }

    /**
     * Fetches page 1 as a fixed literal and appends it to Data, toggling tv_kong on whether that
     * page came back empty.
     */
    private void All_Qg() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("token", token);
        String url = "https://api.example/index/Index/qiugou_list";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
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
                // A detached fragment or a finishing activity drops the reply, leaving views
                // untouched.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "求购===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A numeric 1 also matches, since getString returns it as text.
                                // Other codes and malformed JSON leave the list as it was.
                                if (jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    QgListBean qgListBean = gson.fromJson(response, QgListBean.class);
                                    // An empty list's string form is "[]", which marks an empty
                                    // page.
                                    if (qgListBean.getData().getQiugou().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
                                    Data.addAll(qgListBean.getData().getQiugou());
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
     * Appends the page held in currentPage. An empty page raises a toast rather than showing
     * tv_kong.
     */
    private void All_Qg_Load() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("token", token);
        String url = "https://api.example/index/Index/qiugou_list";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the listener's increment, so a retry after a failed page 3 asks
                        // for page 3 again.
                        currentPage--;
                        ToastUtils.showToast(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "求购===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    QgListBean qgListBean = gson.fromJson(response, QgListBean.class);
                                    if (qgListBean.getData().getQiugou().toString().equals("[]")) {
                                        // The page count stays raised here, so after an empty page
                                        // 4 the next load-more asks for page 5.
                                        ToastUtils.showToast(getContext(), "没有更多了");
                                    }
                                    Data.addAll(qgListBean.getData().getQiugou());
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

}
