/*
 * Shows another user's profile, picked by the user_id in the starting intent, with that user's
 * details above two paged lists that share one pull-to-refresh layout. onCreate binds the views
 * and tabs, then sends three separate requests: one for the profile header and one for page 1 of
 * each list. Each list keeps its own next-page number and reload counter. The tab listener points
 * the shared refresh and load-more gestures at the visible list's loader. Each loader's callback
 * moves to the UI thread, where it checks the counter before replacing or appending items.
 */
package com.example.miaomu.ui.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.adapter.Adapte_Other_Qiugou;
import com.example.miaomu.adapter.Adapte_other_gongying;
import com.example.miaomu.adapter.MyFragmentAdapter;
import com.example.miaomu.bean.OtherGyBean;
import com.example.miaomu.bean.OtherQgBean;
import com.example.miaomu.bean.ZhuyeBean;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.Dialog_Fx;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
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
 * Every network callback moves to the UI thread with runOnUiThread before it reads or changes
 * fields or views. The loaders are called only from onCreate and from view listeners, so the page
 * and counter fields are touched only on the UI thread.
 */
public class Acvity_Other_zy extends BaseActivity {
    private ImageView img_tx, img_vip;
    private TextView tv_nioanxian, tv_nicheng, tv_fangke;
    private TabLayout tab;
    private List<Fragment> list = new ArrayList<>();
    private String[] title = {"全部供应", "全部求购"};
    private Toolbar toolbar;
    private MyFragmentAdapter adapter;
    private ViewPager vp;
    private LinearLayout linenr_back, linenr_nianxian, linner_fenxiang;
    private TextView tv_huiyuan;
    /**
     * Next page to request for the first tab's list, starting at 1. A request made while it is 1
     * replaces the list rather than appending.
     */
    private int page_gy = 1;
    /**
     * Next page to request for the second tab's list. It follows the same rules as page_gy.
     */
    private int page_qg = 1;
    /**
     * Counts each list's page-1 loads. An answer to a request sent before the latest of them is
     * dropped, so a slow earlier page cannot land on the reloaded list.
     */
    private int reloads_gy, reloads_qg;
    private RecyclerView recy_all_gy, recy_all_qg;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate and sent with every request in this class.
     */
    private String token;
    private String user_id;
    private SmartRefreshLayout refreshLayout;
    private Adapte_other_gongying adapte_other_gongying;
    private Adapte_Other_Qiugou adapte_other_qiugou;
    /**
     * Both adapters built for the first tab, the one in the tab listener and the one built after
     * the tabs are added, receive this same list.
     */
    private List<OtherGyBean.DataBean.QiugouBean> qiugouBeans = new ArrayList<>();
    private List<OtherQgBean.DataBean.QiugouBean> qiugouBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvity_other_zy);
        // A missing token key yields an empty string, and the requests still send it.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // The starting intent must carry an extras bundle, and user_id is read from it as a
        // string.
        user_id = getIntent().getExtras().getString("user_id");
        // initFragment must run before the requests, because their callbacks write into the views
        // and adapters it sets up.
        initFragment();
        btn();
        zhuye();
        // Adding the first tab in initFragment has already asked for supply page 1, so this is a
        // second page-1 request. It bumps reloads_gy again, so only this later answer is shown.
        gongying_list();
        // The second list loads now even though its view stays hidden until its tab is chosen, and
        // choosing that tab reloads it from page 1.
        qiugou_list();
    }

    private void initFragment() {
        tv_huiyuan = findViewById(R.id.tv_huiyuan);
        refreshLayout = findViewById(R.id.refreshLayout);
        linenr_nianxian = findViewById(R.id.linenr_nianxian);
        recy_all_qg = findViewById(R.id.recy_all_qg);
        recy_all_gy = findViewById(R.id.recy_all_gy);
        tv_fangke = findViewById(R.id.tv_fangke);
        tv_nioanxian = findViewById(R.id.tv_nioanxian);
        img_vip = findViewById(R.id.img_vip);
        tv_nicheng = findViewById(R.id.tv_nicheng);
        img_tx = findViewById(R.id.img_tx);
        linner_fenxiang = findViewById(R.id.linner_fenxiang);
        linenr_back = findViewById(R.id.linenr_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        tab = findViewById(R.id.tab_goods);
        // Selecting a tab builds a new adapter over the same backing list and reloads that list
        // from page 1.
        // It also replaces the shared refresh and load-more listeners, so pull gestures only page
        // the visible list. Tabs are added after this listener is set, so the automatic selection
        // of the first tab sets its listeners.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabs) {
                if (tabs.getPosition() == 0) {
                    recy_all_qg.setVisibility(View.GONE);
                    recy_all_gy.setVisibility(View.VISIBLE);
                    // Each selection builds a fresh adapter and layout manager, so the scroll
                    // position is not kept across tab switches.
                    adapte_other_gongying = new Adapte_other_gongying(Acvity_Other_zy.this, qiugouBeans);
                    StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recy_all_gy.setLayoutManager(layoutManager2);
                    recy_all_gy.setAdapter(adapte_other_gongying);
                    recy_all_gy.setNestedScrollingEnabled(false);
                    // Setting page 1 before the call makes gongying_list bump reloads_gy, so
                    // answers for any earlier request still in flight are ignored.
                    page_gy = 1;
                    gongying_list();
                    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                            page_gy = 1;
                            gongying_list();
                            // Closes the refresh indicator after a fixed 2000 ms delay, whatever
                            // the request's outcome or timing.
                            refreshLayout.finishRefresh(2000);
                        }
                    });
                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            // The page is advanced before the request. It is stepped back if the
                            // request fails, and kept if it returns another code.
                            page_gy++;
                            gongying_list();
                            refreshLayout.finishLoadMore(2000);
                        }
                    });
                } else if (tabs.getPosition() == 1) {
                    recy_all_qg.setVisibility(View.VISIBLE);
                    recy_all_gy.setVisibility(View.GONE);
                    adapte_other_qiugou = new Adapte_Other_Qiugou(Acvity_Other_zy.this, qiugouBeanList);
                    StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recy_all_qg.setLayoutManager(layoutManager2);
                    recy_all_qg.setAdapter(adapte_other_qiugou);
                    recy_all_qg.setNestedScrollingEnabled(false);
                    page_qg = 1;
                    qiugou_list();
                    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                            page_qg = 1;
                            qiugou_list();
                            refreshLayout.finishRefresh(2000);
                        }
                    });

                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            // Example: with page_qg at 2, a pull-up asks for page 3. If that
                            // fails, the callback sets page_qg back to 2.
                            page_qg++;
                            qiugou_list();
                            refreshLayout.finishLoadMore(2000);
                        }
                    });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already selected does nothing; only switching tabs reloads a
            // list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tab.addTab(tab.newTab().setText("全部供应"));
        // The second tab is not selected when it is added, so its listeners are set only when the
        // user switches to it.
        tab.addTab(tab.newTab().setText("全部求购"));

        // Replaces the adapter set while the first tab was being selected. Callbacks read the
        // adapter field when they arrive, so their answers go to this newer adapter.
        adapte_other_gongying = new Adapte_other_gongying(Acvity_Other_zy.this, qiugouBeans);
        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recy_all_gy.setLayoutManager(layoutManager2);
        recy_all_gy.setAdapter(adapte_other_gongying);
        recy_all_gy.setNestedScrollingEnabled(false);

        // The second list gets its adapter here because qiugou_list is called in onCreate. Without
        // this, that first answer would find the field still null, since the second tab has not
        // been chosen yet.
        adapte_other_qiugou = new Adapte_Other_Qiugou(Acvity_Other_zy.this, qiugouBeanList);
        StaggeredGridLayoutManager layoutManager3 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recy_all_qg.setLayoutManager(layoutManager3);
        recy_all_qg.setAdapter(adapte_other_qiugou);
        recy_all_qg.setNestedScrollingEnabled(false);
    }

    /**
     * Only the back row gets a handler here. The share row's handler is set once profile data
     * arrives.
     */
    private void btn() {
        //返回
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks for the profile header once, with no retry. On failure the header keeps its values from
     * the layout.
     */
    private void zhuye() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("user_id", user_id);
        LogUtil.e("AAA", "News_four_list=====user_id=" + user_id);
        OkHttpUtils.sendRequest("https://api.seedling.example/index/news/zhuye", paramsMap, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Acvity_Other_zy.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // Returns early when the activity is finishing, so no views are changed on a
                // closing screen.
                if (Acvity_Other_zy.this == null || Acvity_Other_zy.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject o = new JSONObject(response);
                            // getString throws when code is missing, which ends in the catch
                            // below. Any code other than "1" leaves the header unchanged.
                            String code = o.getString("code");
                            if (code.equals("1")) {
                                ZhuyeBean data = new Gson().fromJson(response, ZhuyeBean.class);
                                tv_nicheng.setText(data.getData().getNickname());
                                tv_fangke.setText(data.getData().getFk_number() + "");
                                // Ranks 2, 3 and 4 each set a matching pair of backgrounds. Rank 1
                                // and any other rank keep the backgrounds from the layout.
                                if (data.getData().getUser_rank() == 2) {
                                    tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_yp));
                                    tv_nioanxian.setBackground(getResources().getDrawable(R.drawable.bj_yp_nian));
                                } else if (data.getData().getUser_rank() == 3) {
                                    tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_ffb_2));
                                    tv_nioanxian.setBackground(getResources().getDrawable(R.drawable.bj_ffb_2_nian));
                                } else if (data.getData().getUser_rank() == 4) {
                                    tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_zs));
                                    tv_nioanxian.setBackground(getResources().getDrawable(R.drawable.bj_zs_nian));
                                }
                                // Example: an add_nian of 3 is shown as 3年.
                                tv_nioanxian.setText(data.getData().getAdd_nian() + "年");
                                RequestOptions cropOptions = new RequestOptions()
                                        .placeholder(R.mipmap.zhanweitu)
                                        .error(R.mipmap.zhanweitu)
                                        .circleCrop();
                                // pic is appended to the host address. The placeholder shows while
                                // loading and on error, and circleCrop makes the avatar round.
                                Glide.with(Acvity_Other_zy.this).load("https://api.seedling.example/" + data.getData().getPic()).apply(cropOptions).into(img_tx);
                                // Rank 1 hides both the years row and the badge. Ranks outside 1
                                // to 4 hide only the badge, and ranks 2 to 4 set a badge image.
                                if (data.getData().getUser_rank() == 1) {
                                    linenr_nianxian.setVisibility(View.GONE);
                                    img_vip.setVisibility(View.GONE);
                                } else if (data.getData().getUser_rank() == 2) {
                                    img_vip.setImageResource(R.mipmap.yinpai);
                                } else if (data.getData().getUser_rank() == 3) {
                                    img_vip.setImageResource(R.mipmap.jin);
                                } else if (data.getData().getUser_rank() == 4) {
                                    img_vip.setImageResource(R.mipmap.zhuanshi);
                                } else {
                                    img_vip.setVisibility(View.GONE);
                                }
                                // The handler is bound only after a successful answer, so this
                                // code sets nothing on the share row before then. When tapped, it
                                // opens the share dialog with this profile's fx_url.
                                linner_fenxiang.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Dialog_Fx.dialog_more(Acvity_Other_zy.this, data.getData().getFx_url(), "个人主页", "示例平台");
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

    /**
     * Requests page page_gy. The answer to page 1 replaces the list and a later page's answer
     * appends to it; a later page that fails steps page_gy back.
     */
    private void gongying_list() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page", page_gy);
        paramsMap.put("user_id", user_id);
        paramsMap.put("token", token);
        LogUtil.e("AAA", "News_four_list=====page=" + page_gy + ", user_id=" + user_id);
        // sent records the page this request asked for, because page_gy may move while the request
        // is out.
        final int sent = page_gy;
        // A page-1 request starts a new generation by incrementing reloads_gy, and later pages
        // join the current one. Example: page 1 is sent in generation 1, a pull-up sends page 2 in
        // generation 1, then a refresh sends page 1 in generation 2. The page-2 answer still
        // carries generation 1 and is ignored.
        final int reload = sent == 1 ? ++reloads_gy : reloads_gy;
        OkHttpUtils.sendRequest("https://api.seedling.example/index/news/gongying_list", paramsMap, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page steps back only for pages after the first, and only if no
                        // reload has happened since. After a refresh page_gy is already 1 and must
                        // not drop to 0. Example: page 3 fails, and page_gy returns to 2, so the
                        // next pull-up asks for 3 again.
                        if (sent > 1 && reload == reloads_gy) {
                            page_gy--;
                        }
                        ToastUtils.showToast(Acvity_Other_zy.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Acvity_Other_zy.this == null || Acvity_Other_zy.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject o = new JSONObject(response);
                            String code = o.getString("code");
                            // Answers from an older generation and answers with a code other than
                            // "1" change nothing. An older answer also leaves page_gy as the newer
                            // request set it.
                            if (reload == reloads_gy && code.equals("1")) {
                                OtherGyBean data = new Gson().fromJson(response, OtherGyBean.class);
                                // Replace or append is chosen from the page sent, not from the
                                // current page_gy.
                                if (sent == 1) {
                                    adapte_other_gongying.setNewData(data.getData().getQiugou());
                                } else {
                                    adapte_other_gongying.addData(data.getData().getQiugou());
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
     * Requests page page_qg. The answer to page 1 replaces the list and a later page's answer
     * appends to it; a later page that fails steps page_qg back.
     */
    private void qiugou_list() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page", page_qg);
        paramsMap.put("user_id", user_id);
        paramsMap.put("token", token);
        LogUtil.e("AAA", "News_four_list=====page=" + page_qg + ", user_id=" + user_id);
        final int sent = page_qg;
        // Uses the same generation scheme as gongying_list, with reloads_qg and page_qg.
        final int reload = sent == 1 ? ++reloads_qg : reloads_qg;
        OkHttpUtils.sendRequest("https://api.seedling.example/index/news/qiugou_list", paramsMap, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // As in gongying_list, this skips page 1 and requests overtaken by a
                        // reload, so page_qg never drops below 1.
                        if (sent > 1 && reload == reloads_qg) {
                            page_qg--;
                        }
                        ToastUtils.showToast(Acvity_Other_zy.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Acvity_Other_zy.this == null || Acvity_Other_zy.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject o = new JSONObject(response);
                            String code = o.getString("code");
                            // Answers from an older generation of the second list, and answers
                            // with a code other than "1", are ignored.
                            if (reload == reloads_qg && code.equals("1")) {
                                OtherQgBean data = new Gson().fromJson(response, OtherQgBean.class);
                                // The page recorded at send time decides between replacing and
                                // appending.
                                if (sent == 1) {
                                    adapte_other_qiugou.setNewData(data.getData().getQiugou());
                                } else {
                                    adapte_other_qiugou.addData(data.getData().getQiugou());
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
}
