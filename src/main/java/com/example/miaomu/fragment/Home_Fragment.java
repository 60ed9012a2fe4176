/*
 * Builds the home screen: a banner carousel, a four-column category grid, a two-entry tab strip
 * and a paged two-column list that shows either supply or purchase items. Each network callback
 * returns early when getActivity() is null, and touches views and adapters only inside
 * runOnUiThread. The page counters page_gy and page_qg are shared by the tab handler,
 * pull-to-refresh, load-more and the response handlers, and those handlers read page 1 as "replace
 * the list" and any other page as "append". findId must run before btn, Banner, All_Gy and cate,
 * because they use the views and adapters it creates.
 */
package com.example.miaomu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.Adapte_Home_All;
import com.example.miaomu.adapter.Adapte_Home_All_Qiugou;
import com.example.miaomu.adapter.Adapte_Home_Title_one;
import com.example.miaomu.adapter.Adapte_Home_gongying;
import com.example.miaomu.adapter.Adapte_Home_title;
import com.example.miaomu.adapter.GydtAdapter;
import com.example.miaomu.adapter.QgdtAdapter;
import com.example.miaomu.bean.BannerBean;
import com.example.miaomu.bean.Bean;
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.bean.HomeAllBean;
import com.example.miaomu.bean.HomeTitleBean;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.home.Activity_Serch;
import com.example.miaomu.ui.home.Activity_Serch_Gy;
import com.example.miaomu.ui.home.Activity_fpzl;
import com.example.miaomu.ui.home.Acvity_dylm;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.GlideImageLoader;
import com.example.miaomu.uitls.ImageLoader;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.ThumbViewInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_Fragment extends Fragment {

    /**
     * The banner response assigns a new list to this field, so the clear on refresh only empties
     * the previous list object.
     */
    private List<BannerBean.DataBean> bannerBeans = new ArrayList<>();//轮播图数据集合
    private Banner bunner;  //轮播图
    private RecyclerView recy_title;
    private RecyclerView recy_all;//获取所有数据
    /**
     * Backing list passed to every purchase adapter built in this class. Refresh clears it before
     * page 1 is fetched again.
     */
    private List<QgListBean.DataBean.QiugouBean> Data = new ArrayList<>();//求购数据
    /**
     * Backing list passed to every supply adapter built in this class. Refresh clears it alongside
     * Data.
     */
    private List<GongyingBean.DataBean.QiugouBean> Data_Gy = new ArrayList<>();//供应数据
    private List<GongyingBean.DataBean.QiugouBean> Data_Tow;
    /**
     * The "isloading" preferences file, which All_Qg clears entirely when the server answers with
     * code 1000.
     */
    private SharedPreferences sharedPreferences;
    private List<Bean> beans = new ArrayList<>();//顶部集合
    private List<HomeAllBean.DataBean.ListBean> homeAllBeans = new ArrayList<>();
    private Adapte_Home_title adapte_home_title;//顶部适配器
    private Adapte_Home_All adapte_home_all;
    private Adapte_Home_All_Qiugou adapte_home_all_qiugou;//所有的适配器
    private Adapte_Home_gongying adapte_home_gongying;
    private QgdtAdapter adapter;
    private GydtAdapter gydtAdapter;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;//刷新
    /**
     * Pages count from 1. Page 1 replaces the list and higher pages append. A failed request
     * steps its counter back, so the next load-more asks for that page again.
     */
    private int page_qg = 1;//求购页数
    /**
     * Follows the same paging rules as page_qg. Load-more raises it before All_Gy reads it for the
     * request.
     */
    private int page_gy = 1;//供应页数
    private ImageView img_fhdb, img_fpzl;//返回顶部，分配指令
    private RelativeLayout relat_jjrlm, relat_hzmp, relat_hzdw, relat_dylm;
    private ScrollView mScrollView;
    private RecyclerView recy_title_one;
    private Adapte_Home_Title_one adapte_home_title_one;
    /**
     * Initial backing list of the category grid adapter. cate() later hands the server's list to
     * that adapter through setNewData.
     */
    private List<HomeTitleBean.DataBean.ListBean> listBeans = new ArrayList<>();
    private ImageView img_gydt, img_qgdt;
    /**
     * Its background in the layout must be an AnimationDrawable, because findId casts it and
     * starts the animation.
     */
    private ImageView img_gif;//加载动图

    /**
     * Inflates the layout, reads preferences, wires views and click handlers, then starts three
     * asynchronous loads: banner, supply page and categories. Their results arrive later on the UI
     * thread, after this method has already returned the view.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null, false);
        // Same preferences file that All_Qg wipes on code 1000.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);//判断是登录的接口
        findId(view);//实例化
        btn();
        Banner();
        // On creation only the supply list is fetched, from page 1 so that a rebuilt view replaces
        // the list it keeps. Purchase items load on a refresh or when the purchase tab is chosen.
        page_gy = 1;
        All_Gy();
        cate();
        return view;
    }

    /**
     * Besides finding views, this builds the tab data, starts the loading animation, styles the
     * status bar, installs the refresh and load-more listeners, and creates every adapter and
     * layout manager used later.
     */
    private void findId(View view) {
        recy_title_one = view.findViewById(R.id.recy_title_one);
        relat_jjrlm = view.findViewById(R.id.relat_jjrlm);
        relat_hzmp = view.findViewById(R.id.relat_hzmp);
        relat_hzdw = view.findViewById(R.id.relat_hzdw);
        relat_dylm = view.findViewById(R.id.relat_dylm);
        mScrollView = view.findViewById(R.id.mScrollView);
        img_fhdb = view.findViewById(R.id.img_fhdb);
        // Index 0 is supply and starts checked, and index 1 is purchase. The click handler relies
        // on this order (position 0 means supply). A rebuilt view starts them afresh.
        beans.clear();
        beans.add(new Bean("供应", true));
        beans.add(new Bean("求购", false));
        recy_title = view.findViewById(R.id.recy_title);
        recy_all = view.findViewById(R.id.recy_all);
        img_gif = view.findViewById(R.id.img_gif);
        // The cast throws ClassCastException at creation if the layout gives img_gif any other
        // background type.
        AnimationDrawable animationDrawable = (AnimationDrawable) img_gif.getBackground();
        animationDrawable.start();
        bunner = view.findViewById(R.id.bunner);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        img_fpzl = view.findViewById(R.id.img_fpzl);
        img_gydt = view.findViewById(R.id.img_gydt);
        img_qgdt = view.findViewById(R.id.img_qgdt);
        toolbar = view.findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(getActivity(), toolbar);//沉浸式
        StatusBarUtil.setDarkMode(getActivity());
        // Refresh resets both page counters to 1 and refetches the banner, purchase and supply
        // lists, whichever tab is showing. Both list responses then take the replace branch.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新控件
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                bannerBeans.clear();
                Data.clear();
                Data_Gy.clear();
                page_qg = 1;
                page_gy = 1;
                Banner();
                All_Qg();
                All_Gy();
                // The header closes after 2000 ms whether or not the three requests have returned
                // yet.
                refreshLayout.finishRefresh(2000);
            }
        });
        // The default load-more pages the supply list, matching the supply tab that starts
        // checked. The tab handler installs a new listener on every switch, replacing this one.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page_gy = page_gy + 1;
                All_Gy();
                refreshLayout.finishLoadMore(2000);
            }
        });
        adapte_home_title = new Adapte_Home_title(getContext(), beans);//上标题的适配器
        // A single-row horizontal staggered grid lays the two tab chips side by side.
        StaggeredGridLayoutManager title = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recy_title.setLayoutManager(title);
        recy_title.setAdapter(adapte_home_title);
        recy_title.setNestedScrollingEnabled(false);
        // On a tab click: every chip is unchecked, the chosen one is checked, that tab's counter
        // goes back to 1, load-more is rebound to page that list, a fresh adapter over the shared
        // backing list is installed, and page 1 is fetched. Example: tapping purchase sets page_qg
        // to 1 and calls All_Qg. Each later load-more makes it 2, then 3, and so on.
        adapte_home_title.setCallBackListener(new Adapte_Home_title.CallBackListener() {
            @Override
            public void OnCheckListion(int position) {
                for (int i = 0; i < beans.size(); i++) {//状态改变
                    beans.get(i).setCheck(false);
                }
                beans.get(position).setCheck(true);
                if (position == 0) {//供应
                    // Resetting before All_Gy makes the response take the setNewData branch, not
                    // addData.
                    page_gy = 1;
                    refreshLayout.setEnableLoadMore(true);//供应加载更多
                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            page_gy = page_gy + 1;
                            All_Gy();
                            refreshLayout.finishLoadMore(2000);
                        }
                    });
                    // The new adapter replaces the field, so All_Gy's response writes into the
                    // adapter now shown.
                    adapte_home_gongying = new Adapte_Home_gongying(getContext(), Data_Gy);
                    StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//垂直显示
                    recy_all.setLayoutManager(grid);
                    recy_all.setAdapter(adapte_home_gongying);
                    recy_all.setNestedScrollingEnabled(false);
                    All_Gy();
                } else {//求购
                    page_qg = 1;
                    refreshLayout.setEnableLoadMore(true);//求购加载更多
                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            page_qg = page_qg + 1;
                            All_Qg();
                            refreshLayout.finishLoadMore(2000);
                        }
                    });
                    // Replacing the field matters because All_Qg writes its results into whatever
                    // adapter this field holds when the response arrives.
                    adapte_home_all_qiugou = new Adapte_Home_All_Qiugou(getContext(), Data);//求购
                    StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//垂直显示
                    recy_all.setLayoutManager(grid);
                    recy_all.setAdapter(adapte_home_all_qiugou);
                    recy_all.setNestedScrollingEnabled(false);//禁止滑动
                    All_Qg();
                }
                // Both chips changed their check state, so the whole strip is redrawn.
                adapte_home_title.notifyDataSetChanged();
            }
        });
        // This purchase adapter is set on recy_all but replaced a few lines below by the supply
        // adapter. It stays in adapte_home_all_qiugou, so a refresh on the supply tab still loads
        // purchase data into it, out of view.
        adapte_home_all_qiugou = new Adapte_Home_All_Qiugou(getContext(), Data);//求购
        StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//垂直显示
        recy_all.setLayoutManager(grid);
        recy_all.setAdapter(adapte_home_all_qiugou);
        recy_all.setNestedScrollingEnabled(false);//禁止滑动

        adapte_home_gongying = new Adapte_Home_gongying(getContext(), Data_Gy); //供应
        StaggeredGridLayoutManager grid_Gy = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//垂直显示
        // The last setAdapter call decides what recy_all shows, so the supply list appears first,
        // matching tab 0 being checked.
        recy_all.setLayoutManager(grid_Gy);
        recy_all.setAdapter(adapte_home_gongying);
        recy_all.setNestedScrollingEnabled(false);//禁止滑动
        adapte_home_title_one = new Adapte_Home_Title_one(getContext(), listBeans);
        // The category grid uses four columns, so items wrap into rows of four.
        GridLayoutManager Grid_One = new GridLayoutManager(getContext(), 4);
        recy_title_one.setLayoutManager(Grid_One);
        recy_title_one.setAdapter(adapte_home_title_one);
        recy_title_one.setNestedScrollingEnabled(false);//禁止滑动


    }

    /**
     * Only attaches click handlers and sends no requests. It dereferences views found in findId,
     * so it must run after that method.
     */
    private void btn() {
        relat_jjrlm.setOnClickListener(new View.OnClickListener() {//经纪人联盟
            @Override
            public void onClick(View v) {
                // All four entries open Acvity_dylm and differ only in cat_id (4, 3, 2, 1) and its name.
                Intent intent = new Intent(getContext(), Acvity_dylm.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cat_id", 4);
                bundle.putString("name", "经纪人联盟");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens the same screen with cat_id 3.
        relat_hzmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Acvity_dylm.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cat_id", 3);
                bundle.putString("name", "合作苗圃");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens the same screen with cat_id 2.
        relat_hzdw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Acvity_dylm.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cat_id", 2);
                bundle.putString("name", "合作单位");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens the same screen with cat_id 1.
        relat_dylm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Acvity_dylm.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cat_id", 1);
                bundle.putString("name", "抖音联盟");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_fhdb.setOnClickListener(new View.OnClickListener() {//返回顶部
            @Override
            public void onClick(View v) {
                // FOCUS_UP makes fullScroll jump the ScrollView to its top edge, bringing the
                // banner back into view.
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Opens the purchase search screen with its keyword extra under the key "Serch_Qg". The
        // supply search below uses the key "Serch" instead.
        img_qgdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Serch.class);
                Bundle bundle = new Bundle();
                bundle.putString("Serch_Qg", "");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        // Opens the supply search screen with its keyword extra under the key "Serch".
        img_gydt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Serch_Gy.class);
                Bundle bundle = new Bundle();
                bundle.putString("Serch", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Starts Activity_fpzl with no extras.
        img_fpzl.setOnClickListener(new View.OnClickListener() {//分配指令
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_fpzl.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Fetches the category list. On code "1" the parsed list goes to the four-column adapter
     * through setNewData. Other codes leave the grid unchanged, and a network failure only shows a
     * toast.
     */
    private void cate() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("", "");
        OkHttpUtils.sendRequest("https://nursery.example/index/news/cate", map, new OkHttpUtils.MyCallBack() {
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
            public void onResponse(String response) {
                // Unlike onFailure, this also stops when the activity is finishing, so no parsing
                // or adapter update happens during teardown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "sssssssresponse====" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "code" key makes getString throw JSONException, which the
                            // catch below only prints.
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                HomeTitleBean homeTitleBean = gson.fromJson(response, HomeTitleBean.class);
                                adapte_home_title_one.setNewData(homeTitleBean.getData().getList());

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
     * Requests page_qg of the purchase list. The response handler reads page_qg again when the
     * reply arrives, to choose between replacing and appending.
     */
    private void All_Qg() {//求购
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page_qg);
        map.put("is_tj", 1);
        OkHttpUtils.sendRequest("https://nursery.example/index/Index/qiugou_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stepping back keeps the counter on the last page that loaded. The
                        // initial request, sent with page_qg at 1, would leave it at 0 after a
                        // failure.
                        page_qg--;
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
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                QgListBean qgListBean = gson.fromJson(response, QgListBean.class);
                                // Example: a refresh or tab switch sends page 1, so setNewData
                                // replaces the list. The next load-more sends page 2, so addData
                                // appends.
                                if (page_qg == 1) {
                                    adapte_home_all_qiugou.setNewData(qgListBean.getData().getQiugou());
                                } else {
                                    adapte_home_all_qiugou.addData(qgListBean.getData().getQiugou());
                                }
                            } else if (object.getString("code").equals("1000")) {
                                // commit() writes synchronously on the UI thread before the login
                                // screen starts.
                                sharedPreferences.edit().clear().commit();
                                Intent intent = new Intent(getContext(), Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", "");
                                bundle.putString("password", "");
                                intent.putExtras(bundle);
                                startActivity(intent);//跳转登录
                                Intent in = new Intent("Loging");
                                in.putExtra("loging", "yes");
                                // LocalBroadcastManager delivers the "Loging" action, with extra
                                // loging=yes, only to receivers registered in this app's process.
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(in);//通知我的接口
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
     * Same request and response shape as All_Qg but for supply. There is no code 1000 branch here,
     * so any code other than "1" leaves the list as it was.
     */
    private void All_Gy() {//供应
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page_gy);
        map.put("is_tj", 1);
        OkHttpUtils.sendRequest("https://nursery.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: page_gy is 2, load-more raises it to 3, the request fails and
                        // it drops back to 2. The next load-more then asks for page 3 again.
                        page_gy--;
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
                        try {
                            LogUtil.e("AAA", "response====" + response);
                            JSONObject object = new JSONObject(response);
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                GongyingBean gongyingBean = gson.fromJson(response, GongyingBean.class);
                                // Page 1 is sent on creation, on refresh and on switching to the
                                // supply tab. Every later page comes from load-more.
                                if (page_gy == 1) {
                                    adapte_home_gongying.setNewData(gongyingBean.getData().getQiugou());
                                } else {
                                    adapte_home_gongying.addData(gongyingBean.getData().getQiugou());
                                }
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
     * Loads the banner through its own OkHttpClient with a plain GET and no parameters, then
     * configures and starts the carousel on the UI thread.
     */
    private void Banner() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url("https://nursery.example/index/Index/banner ").build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "网络连接失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on the callback thread before the UI hop, so the runnable
                // only parses an in-memory string. An OkHttp response body can be consumed only
                // once.
                String responseBody = response.body().string();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            if (object.getString("code").equals("1")) {
                                Gson gson = new Gson();
                                BannerBean bannerBean = gson.fromJson(responseBody, BannerBean.class);
                                // The parsed list replaces the field. The URL list below is built
                                // from it in the same order, so slide positions match list
                                // indexes.
                                bannerBeans = bannerBean.getData();
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < bannerBeans.size(); i++) {
                                    list.add("https://nursery.example/" + bannerBeans.get(i).getPic());
                                }
                                bunner.setBannerStyle(1);//设置banner样式
                                bunner.setImageLoader(new GlideImageLoader());//设置图片加载器
                                bunner.setImages(list);//设置图片数据源
                                bunner.isAutoPlay(true);//设置是否自动轮播（不设置则默认自动）
                                // Each slide stays on screen for 3000 ms before the carousel
                                // advances.
                                bunner.setDelayTime(3000);//设置轮播时间
                                bunner.setIndicatorGravity(7);//设置指示器的位置
                                // start() is called after every setter, so the images and settings
                                // above take effect. A refresh runs this whole block again with
                                // the new list.
                                bunner.start();
                                bunner.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        ZoomMediaLoader.getInstance().init(new ImageLoader());
                                        ArrayList<ThumbViewInfo> list2 = new ArrayList<>();
                                        list2.clear();
                                        for (int i = 0; i < list.size(); i++) {
                                            Rect rect = new Rect();
                                            // Each preview entry wraps one banner URL, and each
                                            // one gets a new, empty Rect as its bounds.
                                            ThumbViewInfo info = new ThumbViewInfo(list.get(i));
                                            info.setBounds(rect);
                                            list2.add(info);
                                        }
                                        ZoomMediaLoader.getInstance().init(new ImageLoader());
                                        GPreviewBuilder.from(getActivity())
                                                .setData(list2)
                                                .setCurrentIndex(position).setSingleFling(true)
                                                .setType(GPreviewBuilder.IndicatorType.Dot).
                                                start();
                                    }
                                });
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
