/*
 * Shows a single-column scrolling list filled from the gongying_list endpoint, requested with the
 * token passed in the fragment arguments. onCreateView builds the list and fetches page 1 through
 * All_Gy. Pull-to-refresh clears the list and fetches page 1 again. Load-more bumps currentPage
 * and appends that page through All_Gy_Load. Both fetch methods share the Data list and the
 * adapter, parse the reply with Gson only when its code is "1", and apply their changes on the UI
 * thread.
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
import com.example.miaomu.adapter.Gy_Sy_Adapter;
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

public class fragment_hyfb_sy extends Fragment {

    private String token;
    private RecyclerView recy_wdgq;
    private TextView tv_kong;
    private SmartRefreshLayout refreshLayout;
    private Gy_Sy_Adapter gydtAdapter;
    /**
     * Rows handed to the adapter. They are cleared on refresh and on each new view, and only the
     * two fetch methods add to them, appending in server page order.
     */
    private List<GongyingBean.DataBean.QiugouBean> Data = new ArrayList<>();
    /**
     * Last page asked for by load-more. A refresh resets it to 1, and a failed load-more steps it
     * back.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_wdgq, null, false);
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments Bundle holding the token String under
        // "token"; without a Bundle this line throws.
        token = (String) arguments.get("token");
        refreshLayout = inflate.findViewById(R.id.refreshLayout);

        tv_kong = inflate.findViewById(R.id.tv_kong);
        recy_wdgq = inflate.findViewById(R.id.recy_wdgq);
        gydtAdapter = new Gy_Sy_Adapter(getContext(), Data);
        // One span in a vertical staggered grid gives a plain single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_wdgq.setLayoutManager(layoutManager);
        recy_wdgq.setAdapter(gydtAdapter);
        recy_wdgq.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //清空数据
                Data.clear();
                // The adapter is told at once, so the emptied list shows while page 1 loads.
                gydtAdapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    // Load-more counts on from here, so after a refresh the next swipe up asks for
                    // page 2.
                    currentPage = 1;
                    All_Gy();
                }
                // finishRefresh(2000) closes the refresh indicator after a 2000 ms delay, without
                // waiting for the request to answer.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request so All_Gy_Load sends the new page; after page 1,
                // the first load-more sends page 2.
                currentPage++;
                All_Gy_Load();
                // The load-more indicator closes on the same fixed 2000 ms delay, whatever the
                // reply.
                refreshLayout.finishLoadMore(2000);
            }
        });
        // The fragment and its list can outlive this view, so a new view starts again from page 1.
        Data.clear();
        currentPage = 1;
        All_Gy();
        return inflate;
    }

    /**
     * Loads the first page. The page sent is the literal 1, not currentPage, and rows are
     * appended, so callers clear Data first. It also shows tv_kong when that page is empty and
     * hides it otherwise.
     */
    private void All_Gy() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("token", token);
        String url = "https://api.example/index/Index/gongying_list";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A null activity means the fragment is detached, so there is no context for the
                // toast.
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
                // The reply is dropped when the fragment is detached or its activity is finishing,
                // so views are not touched after teardown.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString turns a numeric code into text, so both 1 and "1"
                                // pass. Any other code leaves the list unchanged and shows no
                                // message.
                                if (jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    GongyingBean gongyingBean = gson.fromJson(response, GongyingBean.class);
                                    // An empty list prints as "[]", so this is the empty-page
                                    // test.
                                    if (gongyingBean.getData().getQiugou().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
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

    /**
     * Appends the page named by currentPage, which the load-more listener has already incremented.
     * Unlike All_Gy, it leaves tv_kong alone and reports an empty page with a toast.
     */
    private void All_Gy_Load() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("token", token);
        String url = "https://api.example/index/Index/gongying_list";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps back so the next load-more asks for the same page again; a failed
                        // page 3 returns currentPage to 2, and the retry sends 3.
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
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    GongyingBean gongyingBean = gson.fromJson(response, GongyingBean.class);
                                    if (gongyingBean.getData().getQiugou().toString().equals("[]")) {
                                        // currentPage is not stepped back on an empty page, so
                                        // after an empty page 4 the next load-more sends page 5.
                                        ToastUtils.showToast(getContext(), "没有更多的");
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

}
