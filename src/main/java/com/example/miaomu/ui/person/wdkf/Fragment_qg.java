/*
 * Shows a paged list with pull-to-refresh. onCreateView reads the token and requests page 1.
 * Pulling down clears the list, resets currentPage to 1 and reloads; pulling up advances
 * currentPage and requests that page. All_Qg(page) posts page and token to qiugou_list, then
 * appends the returned items to Data_Qg, the list handed to the adapter.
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
import com.example.miaomu.adapter.Fragment_Qg_Adapter;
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

/**
 * Lists my purchases from qiugou_list with their visit counts, as Fragment_gy does for supply.
 */
public class Fragment_qg extends Fragment {
    private RecyclerView recy_wdgq;
    private TextView tv_kong;
    private SmartRefreshLayout refreshLayout;
    private Fragment_Qg_Adapter adapter;
    /**
     * Grows page by page and is emptied only by a refresh. Every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<QgListBean.DataBean.QiugouBean> Data_Qg = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String token;
    /**
     * The last page requested. For example, after pages 1 and 2 it holds 2, and the next pull-up
     * asks for 3.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wdgq, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        findID(view);
        All_Qg(1);
        return view;
    }

    private void findID(View view) {
        tv_kong = view.findViewById(R.id.tv_kong);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recy_wdgq = view.findViewById(R.id.recy_wdgq);
        adapter = new Fragment_Qg_Adapter(getContext(), Data_Qg);
        // One vertical span gives a single-column list.
        recy_wdgq.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_wdgq.setAdapter(adapter);
        recy_wdgq.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list is emptied before the reply arrives, so it shows blank until page 1
                // returns.
                Data_Qg.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                All_Qg(1);
                // The indicator closes after 2000 ms whether or not the request has finished.
                // finishLoadMore below works the same way.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request. For example, it goes from 2 to 3, and if page 3
                // fails, onFailure brings it back to 2 so the next pull asks for 3 again.
                currentPage++;
                All_Qg(currentPage);
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    /**
     * Page 1 replaces the empty state; a later empty page only says there is no more, and a later
     * page that fails steps the counter back.
     */
    private void All_Qg(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://seedling-api.example/index/Index/qiugou_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Once the fragment is detached there is no activity to post the toast to, so the
                // failure is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 is never stepped back, so currentPage stays at 1 or more.
                        if (page > 1) {
                            currentPage--;
                        }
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
                        // The raw reply is logged under the tag "AAA".
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any other code leaves the list, the empty-state text and currentPage
                            // as they are.
                            if (object.getString("code").equals("1")) {
                                QgListBean bean = new Gson().fromJson(response, QgListBean.class);
                                boolean empty = bean.getData().getQiugou().isEmpty();
                                if (page == 1) {
                                    tv_kong.setVisibility(empty ? View.VISIBLE : View.GONE);
                                } else if (empty) {
                                    ToastUtils.showToast(getContext(), "没有更多了");
                                }
                                // Appended even when the page is empty, in which case nothing is
                                // added.
                                Data_Qg.addAll(bean.getData().getQiugou());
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
