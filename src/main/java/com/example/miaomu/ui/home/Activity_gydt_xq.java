/*
 * Shows the detail page for one supply listing, chosen by the "id" string in the launching
 * Intent's extras. onCreate reads the saved token and user_id, binds views and adapters, wires the
 * click and scroll handlers, and then starts three requests: the listing detail, a recommended
 * supply list and a customer-service phone number. Each callback shows a toast on IOException. On
 * a response it moves to the UI thread only while the activity is not finishing, and acts only
 * when the JSON "code" is "1". The detail request also handles "1000" by clearing the saved login
 * and opening the login screen. Phone numbers from the responses reach the dialer only through the
 * confirmation dialog in showCallDialog. The field Type records which recommended list is showing
 * and picks where the "see more" tap goes.
 */
package com.example.miaomu.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.adapter.Adapte_Home_All_Qiugou;
import com.example.miaomu.adapter.Adapte_Home_gongying;
import com.example.miaomu.adapter.ImaGeAdapter;
import com.example.miaomu.bean.Bean;
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.bean.GydaXqBean;
import com.example.miaomu.bean.KfBean;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.Dialog_Fx;
import com.example.miaomu.uitls.GlideImageLoader;
import com.example.miaomu.uitls.ImageLoader;
import com.example.miaomu.uitls.ObservableScrollView;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.ThumbViewInfo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zzhoujay.richtext.RichText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_gydt_xq extends BaseActivity {
    private TextView tv_huiyuan,tv_nianxian,tv_jindian,tv_gg_yq,tv_db_phone,tv_ts_phone;
    private LinearLayout linner_nainxian,linner_fenxiang,linenr_back;
    private TextView tv_name, tv_ck_number,tv_gg,tv_cd,tv_nicheng,tv_gyr,tv_gy_phone;
    private ImageView img_tx, img_vip, ivBack;
    private RecyclerView recy_gy, recy_img,recy_qg;
    private TextView tv_jianjie;
    private TextView tv_gy, tv_qg;
    private TextView tv_title;
    private RelativeLayout relat_grzx, relat_bh, relat_tool, relat_ckgd;
    private String token;



    /**
     * Backs ImaGeAdapter by reference, so paths appended by the detail response appear after
     * notifyDataSetChanged. It holds the raw relative image paths, not full URLs.
     */
    private List<String> ImgData = new ArrayList<>();
    private List<QgListBean.DataBean.QiugouBean> Data= new ArrayList<>();
    private List<GongyingBean.DataBean.QiugouBean> Data_Gy= new ArrayList<>();
    private ImaGeAdapter adapter;
    private String id;
    private String user_id;
    private SharedPreferences sharedPreferences;

    /**
     * 1 means the supply list (recy_gy) is showing and 2 means the wanted list (recy_qg). It
     * starts at 1 to match the supply list loaded in onCreate, and relat_ckgd reads it to choose
     * the next screen.
     */
    private int Type = 1;
    private Banner banners;


    private List<Bean> beans = new ArrayList<>();
    private TextView tv_spxq;
    private ObservableScrollView scrollView;
    View spiteLine;
    private TabLayout tab_goods;
    /**
     * gongying and qiugou are the lists handed to the two recommendation adapters; responses reach
     * those adapters through setNewData.
     */
    private List<GongyingBean.DataBean.QiugouBean> gongying = new ArrayList<>();
    private List<QgListBean.DataBean.QiugouBean> qiugou = new ArrayList<>();
    private Adapte_Home_gongying adapte_home_all;
    private Adapte_Home_All_Qiugou adapte_home_all_qiugou;
    private int page_gy = 1;
    private int page_qg = 1;
    /**
     * The header that HeaderTranslate slides upward as the page scrolls.
     */
    RelativeLayout lvHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gydt_xq);


        // The same "isloading" preferences file is cleared when the detail request returns code
        // "1000". Missing keys fall back to empty strings, which are then sent as-is in the
        // request maps.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        user_id = sharedPreferences.getString("user_id", "");

        // The launching Intent must carry extras with an "id" string. getExtras() returning null
        // would throw here, before any view is bound.
        id = getIntent().getExtras().getString("id");

        // findId must run first because btn, initView and every response callback dereference the
        // views and adapters it assigns. The requests come last so their callbacks find everything
        // bound.
        findId();
        btn();
        initView();
        // The three requests run concurrently and may complete in any order; each writes only its
        // own views. The wanted list is not fetched here, only when its tab is tapped.
        All();
        All_Gy();
        Kf();
    }

    private void findId() {


        tv_huiyuan = findViewById(R.id.tv_huiyuan);
        linner_nainxian = findViewById(R.id.linner_nainxian);
        linner_fenxiang = findViewById(R.id. linner_fenxiang);
        tv_nianxian = findViewById(R.id.tv_nianxian);
        tv_jindian = findViewById(R.id.tv_jindian);

        recy_gy = findViewById(R.id.recy_gy);
        linenr_back = findViewById(R.id.linenr_back);
        tv_gg_yq = findViewById(R.id.tv_gg_yq);
        tv_db_phone = findViewById(R.id.tv_db_phone);
        tv_ts_phone = findViewById(R.id.tv_ts_phone);
        relat_ckgd = findViewById(R.id.relat_ckgd);
        recy_qg = findViewById(R.id.recy_qg);
        tv_jianjie = findViewById(R.id.tv_jianjie);
        recy_img = findViewById(R.id.recy_img);
        tab_goods = findViewById(R.id.tab_goods);
        relat_grzx = findViewById(R.id.relat_grzx);
        relat_bh = findViewById(R.id.relat_bh);
        tv_name = findViewById(R.id.tv_name);
        tv_ck_number = findViewById(R.id.tv_ck_number);
        tv_gg = findViewById(R.id.tv_gg);
        tv_cd = findViewById(R.id.tv_cd);
        tv_nicheng = findViewById(R.id.tv_nicheng);
        tv_gyr = findViewById(R.id.tv_gyr);
        tv_gy_phone = findViewById(R.id.tv_gy_phone);
        img_tx = findViewById(R.id.img_tx);
        img_vip = findViewById(R.id.img_vip);
        tv_gy = findViewById(R.id.tv_gy);
        tv_qg = findViewById(R.id.tv_qg);
        banners = findViewById(R.id.banner_home);
        lvHeader = findViewById(R.id.lv_header);

        scrollView = findViewById(R.id.scrollView_a);
        relat_tool = findViewById(R.id.relat_tool);
        ivBack =  findViewById(R.id.iv_back);
        tv_spxq =  findViewById(R.id.tv_spxq);
        spiteLine =  findViewById(R.id.spite_line);
        // Closes the page from the collapsed toolbar; linenr_back in btn does the same from the
        // header.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tab order matters: the listener below maps position 0 to the image list and position 1
        // to the rich-text company intro.
        tab_goods.addTab(tab_goods.newTab().setText("苗木详情"));
        tab_goods.addTab(tab_goods.newTab().setText("公司简介"));

        // The listener is attached after the tabs are added, so only later selections reach it.
        // The starting visibility of recy_img and tv_jianjie comes from the layout.
        tab_goods.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        recy_img.setVisibility(View.VISIBLE);
                        tv_jianjie.setVisibility(View.GONE);

                        break;
                    case 1:

                        recy_img.setVisibility(View.GONE);
                        tv_jianjie.setVisibility(View.VISIBLE);
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // A one-column vertical staggered grid acts as a plain vertical list of the listing's
        // images.
        adapter = new ImaGeAdapter(this, ImgData);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_img.setLayoutManager(staggeredGridLayoutManager);
        recy_img.setAdapter(adapter);
        // Nested scrolling is disabled on all three lists so they scroll with the outer
        // ObservableScrollView and its header effects, not on their own.
        recy_img.setNestedScrollingEnabled(false);


        // Both recommendation lists use two-column vertical staggered grids, and only one of them
        // is visible at a time.
        adapte_home_all = new Adapte_Home_gongying(this, gongying);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recy_gy.setLayoutManager(gridLayoutManager);
        recy_gy.setAdapter(adapte_home_all);
        recy_gy.setNestedScrollingEnabled(false);


        adapte_home_all_qiugou = new Adapte_Home_All_Qiugou(this, qiugou);
        StaggeredGridLayoutManager gridLayoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recy_qg.setLayoutManager(gridLayoutManager2);
        recy_qg.setAdapter(adapte_home_all_qiugou);
        recy_qg.setNestedScrollingEnabled(false);
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping "wanted" swaps the two tab drawables and text colours so the tapped one is
        // highlighted. It sets Type to 2, shows recy_qg, and fetches the first page again on every
        // tap.
        tv_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_qg.setBackground(getResources().getDrawable(R.drawable.qgdt_qg));
                tv_gy.setBackground(getResources().getDrawable(R.drawable.qgdt_gy));
                tv_qg.setTextColor(ContextCompat.getColor(Activity_gydt_xq.this, R.color.white));
                tv_gy.setTextColor(ContextCompat.getColor(Activity_gydt_xq.this, R.color.tv_2));
                Type = 2;

                recy_gy.setVisibility(View.GONE);
                recy_qg.setVisibility(View.VISIBLE);
                Data.clear();
                All_Qg();

            }
        });
        // Mirror of the "wanted" handler: it restores the supply highlight, sets Type back to 1,
        // shows recy_gy and refetches the supply page.
        tv_gy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_gy.setBackground(getResources().getDrawable(R.drawable.qgdt_qg));
                tv_qg.setBackground(getResources().getDrawable(R.drawable.qgdt_gy));
                tv_qg.setTextColor(ContextCompat.getColor(Activity_gydt_xq.this, R.color.tv_2));
                tv_gy.setTextColor(ContextCompat.getColor(Activity_gydt_xq.this, R.color.white));
                Type = 1;
                recy_gy.setVisibility(View.VISIBLE);
                recy_qg.setVisibility(View.GONE);
                Data_Gy.clear();
                All_Gy();

            }
        });


        // Passes the user_id read from preferences, which is the signed-in user, not the listing
        // owner. tv_jindian, wired after the detail loads, passes the owner's id instead.
        relat_grzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_gydt_xq.this, Acvity_Other_zy.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Neither destination receives extras; only Type decides which recommendation screen
        // opens.
        relat_ckgd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Type == 1) { //供应
                    Intent intent = new Intent(Activity_gydt_xq.this, Activity_gydt_xq_tj.class);
                    startActivity(intent);
                } else { //求购
                    Intent intent = new Intent(Activity_gydt_xq.this, Activity_qgdt_xq_tj.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * The toolbar fade runs over endHeight = head_height - title_height, both read in pixels by
     * getDimension. For example, a 200px header and a 50px title give endHeight 150.
     */
    private void initView() {
        //最小程度
        final float minTitleHeight = getResources().getDimension(R.dimen.title_height);

        //设置变色高度
        final float headImageHeight = getResources().getDimension(R.dimen.head_height);
        //设置变色终点
        final float endHeight = headImageHeight - minTitleHeight;

        // t is the vertical scroll offset and scroll tells whether the finger has lifted. With the
        // finger lifted and t past endHeight, none of the three branches runs and the toolbar
        // keeps its last state.
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int l, int t, boolean scroll) {
                //1.手指拖动滚动
                if (!scroll && t <= endHeight) {
                    // The solid green background is set before the alpha change so that
                    // TitleAlphaChange has a ColorDrawable to fade.
                    relat_tool.setBackgroundColor(ContextCompat.getColor(Activity_gydt_xq.this, R.color.green));
                    //变色
                    TitleAlphaChange(t, endHeight);
                    HeaderTranslate(t);
                }
                //2.手指拖动，超过了最小高度
                else if (!scroll && t > endHeight) {
                    //最大显示
                    TitleAlphaChange(1, 1.0f);

                    // Pins the header at its fully scrolled offset instead of following t past the
                    // fade range.
                    HeaderTranslate(headImageHeight);

                    // Past the fade range the toolbar switches to the white back icon and shows
                    // its title and divider. Branch 3 below restores the dark icon and hides them
                    // again.
                    ivBack.setImageResource(R.mipmap.back_witle);
                    tv_spxq.setVisibility(View.VISIBLE);
                    spiteLine.setVisibility(View.VISIBLE);

                }
                //3.手指离开，滚动小于最小值
                else if (scroll && t <= endHeight) {
                    TitleAlphaChange(t, endHeight);

                    HeaderTranslate(t);
                    ivBack.setImageResource(R.mipmap.back_hei);
                    tv_spxq.setVisibility(View.GONE);
                    spiteLine.setVisibility(View.GONE);

                }
            }

        });
    }

    /**
     * matches() requires the whole string to fit [0-9]*, so "12" passes but "1.5" and "12a" fail.
     * A null argument throws inside matcher().
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    //header上移
    private void HeaderTranslate(float t) {
        // Parallax: the header rises by t while the banner drops by t/2. At t = 100 the header
        // sits at -100 and the banner at +50.
        lvHeader.setTranslationY(-t);
        banners.setTranslationY(t / 2f);
    }

    /**
     * The ratio is not clamped, so callers keep |y| within changeHeight or pass 1 and 1.0f. The
     * cast truncates: 255 * 0.5 = 127.5 becomes 127. The background must already be set, or
     * getBackground() returns null.
     */
    private void TitleAlphaChange(int y, float changeHeight) {
        //计算比例
        float radio = Math.abs(y) / Math.abs(changeHeight);
        int alpha = (int) (255 * radio);
        //设置alpha值
        relat_tool.getBackground().setAlpha(alpha);

    }


    /**
     * Requests the detail for the listing id with the saved token; the whole page body is filled
     * from this one response.
     */
    private void All() { //供应详情
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://app.example/index/Index/gongying_detail", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_gydt_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_gydt_xq.this != null && !Activity_gydt_xq.this.isFinishing()) {
                    Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "code" key throws JSONException, which is caught at
                                // the end. org.json's getString returns the value's text form, so
                                // a numeric 1 also equals "1".
                                if (jsonObject.getString("code").equals("1")) {
                                    // JSONObject is used only to read the code; Gson then parses
                                    // the same text into the typed bean used for everything below.
                                    GydaXqBean data = new Gson().fromJson(response, GydaXqBean.class);

                                    //判断会员等级
                                    if (data.getData().getGongying().getUser_rank() == 2) { //银牌
                                        tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_yp));
                                        tv_nianxian.setBackground(getResources().getDrawable(R.drawable.bj_yp_nian));
                                    } else if (data.getData().getGongying().getUser_rank() == 3) {  //金牌
                                        tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_ffb_2));
                                        tv_nianxian.setBackground(getResources().getDrawable(R.drawable.bj_ffb_2_nian));
                                    } else if (data.getData().getGongying().getUser_rank() == 4) {
                                        tv_huiyuan.setBackground(getResources().getDrawable(R.drawable.bj_zs));
                                        tv_nianxian.setBackground(getResources().getDrawable(R.drawable.bj_zs_nian));
                                    }
                                    tv_name.setText(data.getData().getGongying().getName());
                                    // Shows the member-years number followed by the year suffix.
                                    tv_nianxian.setText(data.getData().getGongying().getAdd_nian() + "年");
                                    tv_ck_number.setText("对你产品有意向的客户你可去查看联系：" + data.getData().getGongying().getZuji_number());
                                    tv_gg.setText(data.getData().getGongying().getGuige());
                                    tv_cd.setText(data.getData().getGongying().getChandi());
                                    tv_nicheng.setText(data.getData().getGongying().getNickname());
                                    tv_gyr.setText(data.getData().getGongying().getTrueName());
                                    tv_gy_phone.setText(data.getData().getGongying().getPhone());
                                    tv_gg_yq.setText(data.getData().getGongying().getContent());
                                    // RichText renders the brief's markup into tv_jianjie, which
                                    // the second tab reveals.
                                    RichText.from(data.getData().getGongying().getBrief()).into(tv_jianjie);


                                    // This listener and the others below exist only after a
                                    // code-"1" response, and each captures the parsed bean. Until
                                    // then, taps on these views do whatever the layout set, if
                                    // anything.
                                    linner_fenxiang.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the share dialog with the listing's share URL
                                            // and two fixed title strings.
                                            Dialog_Fx.dialog_more(Activity_gydt_xq.this, data.getData().getGongying().getFx_url(), "供应详情", "示例平台");
                                        }
                                    });
                                    //进店
                                    tv_jindian.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Activity_gydt_xq.this, Acvity_Other_zy.class);
                                            Bundle bundle = new Bundle();
                                            // Opens the profile screen for the listing owner's
                                            // user_id from the response.
                                            bundle.putString("user_id", data.getData().getGongying().getUser_id());
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                                    // The same placeholder image serves while loading and on
                                    // failure, and circleCrop makes the avatar round.
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.zhanweitu) //等待时的图片
                                            .error(R.mipmap.zhanweitu) //加载失败时的图片
                                            .circleCrop();//裁剪中心并获取圆形
                                    // The response holds a relative picture path, so the server
                                    // base is prefixed here.
                                    Glide.with(Activity_gydt_xq.this).load("https://app.example/" + data.getData().getGongying().getPic()).apply(options).into(img_tx);


                                    // Rank 1 hides the years row and the VIP icon; ranks 2–4 pick
                                    // an icon. A rank outside 1–4 leaves both as the layout
                                    // defines them.
                                    if (data.getData().getGongying().getUser_rank() == 1) {
                                        linner_nainxian.setVisibility(View.GONE);
                                        img_vip.setVisibility(View.GONE);
                                    } else if (data.getData().getGongying().getUser_rank() == 2) {
                                        img_vip.setImageResource(R.mipmap.yinpai);
                                    } else if (data.getData().getGongying().getUser_rank() == 3) {
                                        img_vip.setImageResource(R.mipmap.jin);
                                    } else if (data.getData().getGongying().getUser_rank() == 4) {
                                        img_vip.setImageResource(R.mipmap.zhuanshi);
                                    }

                                    relat_bh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Goes through the confirmation dialog rather than
                                            // opening the dialer at once.
                                            showCallDialog(data.getData().getGongying().getPhone());
                                        }
                                    });

                                    //商家图片
                                    JSONArray jsonArray = new JSONArray(data.getData().getGongying().getImage());
                                    // The image field is a JSON array held in a string. Malformed
                                    // text throws here and skips the image list and banner setup,
                                    // but the text views above are already filled. Each entry goes
                                    // twice: "a.jpg" becomes base + "a.jpg" in list, for the
                                    // banner and preview, and stays "a.jpg" in ImgData, for the
                                    // list adapter.
                                    List<String> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String Url = jsonArray.getString(i);
                                        list.add("https://app.example/" + Url);
                                        ImgData.add(Url);
                                    }

                                    // One notify after the loop refreshes the image list with all
                                    // the appended paths together.
                                    adapter.notifyDataSetChanged();

                                    //轮播图
                                    banners.setBannerStyle(1);//设置指示器样式
                                    banners.setImageLoader(new GlideImageLoader());//设置图片加载器
                                    // The banner gets the full URLs, rotates every 3000 ms, and
                                    // only begins once start() runs after all the setters.
                                    banners.setImages(list);//设置图片资源
                                    banners.isAutoPlay(true);//设置自动轮播
                                    banners.setDelayTime(3000);//设置轮播时间
                                    banners.setIndicatorGravity(7); //设置指示器位置（当banner模式中有指示器时）
                                    banners.start();//轮播图开始


                                    // A banner tap opens a full-screen preview of the same URLs,
                                    // starting at the tapped position. Since list and the banner
                                    // share the same order, position indexes both.
                                    banners.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            ZoomMediaLoader.getInstance().init(new ImageLoader());
                                            ArrayList<ThumbViewInfo> infos = new ArrayList<>();
                                            infos.clear();

                                            // Each URL is wrapped in a ThumbViewInfo with an empty
                                            // Rect as its bounds, in banner order.
                                            for (int i = 0; i < list.size(); i++) {
                                                Rect bounds = new Rect();
                                                ThumbViewInfo thumbViewInfo = new ThumbViewInfo(list.get(i)); //将Url转为ThumbViewInfo对象
                                                thumbViewInfo.setBounds(bounds); //将 Rect 设置给 ThumbViewInfo
                                                infos.add(thumbViewInfo); //将 ThumbViewInfo 添加到 集合中
                                            }

                                            //自定义初始化类
                                            ZoomMediaLoader.getInstance().init(new ImageLoader());

                                            // setSingleFling(true) lets a tap on the dark area
                                            // close the preview, and the preview uses a dot
                                            // indicator.
                                            GPreviewBuilder.from(Activity_gydt_xq.this)
                                                    .setData(infos)
                                                    .setCurrentIndex(position)//设置开始查看的图片下标
                                                    .setSingleFling(true)//是否在黑屏区域点击返回
                                                    .setType(GPreviewBuilder.IndicatorType.Dot)//设置指示器样式
                                                    .start();//启动预览图片
                                        }
                                    });


                                }  else if (jsonObject.getString("code").equals("1000")) {

                                    //退出登录
                                    sharedPreferences.edit().clear().commit();  //将数据清空
                                    // Code "1000" is handled as an expired login. commit() clears
                                    // the preferences synchronously before the login screen opens
                                    // with blank phone and password extras.
                                    Intent intent = new Intent(Activity_gydt_xq.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // The local broadcast "Loging" with loging=yes tells other
                                    // registered components in the app that a login is required.
                                    Intent intent1 = new Intent("Loging");  //发送广播
                                    intent1.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_gydt_xq.this).sendBroadcast(intent1);//发送广播
                                }

                            } catch (JSONException e) {
                                // A JSON error is only logged, and the page keeps whatever it had
                                // already filled.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Fetches the customer-service number. Until a code-"1" reply arrives, tv_db_phone and
     * tv_ts_phone have no handler from this class.
     */
    private void Kf() {
        Map<String, Object> map = new HashMap<>();
        map.put("", "");
        OkHttpUtils.sendRequest("https://app.example/index/Index/kefu", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_gydt_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_gydt_xq.this != null && !Activity_gydt_xq.this.isFinishing()) {
                    Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    KfBean data = new Gson().fromJson(response, KfBean.class);

                                    // Both contact views dial the same service number through the
                                    // confirmation dialog.
                                    tv_db_phone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            showCallDialog(data.getData().getKf_phone());
                                        }
                                    });
                                    tv_ts_phone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCallDialog(data.getData().getKf_phone());
                                        }
                                    });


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
     * Always asks for page 1 with is_tj and type both 1, plus the token. Each tap hands the whole
     * returned list to the adapter through setNewData.
     */
    private void All_Qg() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("is_tj", 1);
        map.put("type", 1);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://app.example/index/Index/qiugou_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_gydt_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_gydt_xq.this != null && !Activity_gydt_xq.this.isFinishing()) {
                    Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    QgListBean data = new Gson().fromJson(response, QgListBean.class);
                                    // Passes the parsed wanted list straight to the adapter; any
                                    // other code leaves the shown list unchanged.
                                    adapte_home_all_qiugou.setNewData(data.getData().getQiugou());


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
     * Same parameters as All_Qg, sent to the supply list endpoint. It is called once from onCreate
     * and again on each supply-tab tap.
     */
    private void All_Gy() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("is_tj", 1);
        map.put("type", 1);
        map.put("token", token);
        OkHttpUtils.sendRequest("https://app.example/index/Index/gongying_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_gydt_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_gydt_xq.this != null && !Activity_gydt_xq.this.isFinishing()) {
                    Activity_gydt_xq.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    GongyingBean data = new Gson().fromJson(response, GongyingBean.class);
                                    // GongyingBean's list getter is named getQiugou; it still
                                    // carries the supply items for recy_gy.
                                    adapte_home_all.setNewData(data.getData().getQiugou());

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
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }
    /**
     * Builds a confirmation dialog from the dialog_tcdl layout that shows the number. Only its two
     * buttons close it, and confirming passes the number to the dialer.
     */
    private void showCallDialog(String phone){
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_gydt_xq.this);
        View view = LayoutInflater.from(Activity_gydt_xq.this).inflate(R.layout.dialog_tcdl, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        RelativeLayout btn_dl = view.findViewById(R.id.btn_sure);
        RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);

        // The title reads as a dial prompt followed by the raw number; the number is not checked
        // or formatted.
        tv_title.setText("拨打"+phone);
        builder.setView(view);

        final Dialog dialog = builder.create();
        //获取弹出框所在的窗体
        Window window = dialog.getWindow();
        // getWindow() works on a created dialog, and the transparent background lets the layout's
        // own shape show without the default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel disabled, back presses and outside taps are ignored, so the user must choose
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();

        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btn_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the dialer starts so it is not left open behind
                // the dialer when the user returns.
                dialog.dismiss();
                Intent Phone = new Intent(); //辅助拨号
                Phone.setAction(Intent.ACTION_DIAL);
                Uri uri = Uri.parse("tel:" + phone);
                Phone.setData(uri);
                startActivity(Phone);
            }
        });

    }
}
