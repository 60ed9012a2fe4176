/*
 * Shows the detail of one supply listing, chosen by the "id" extra and requested with the saved
 * token. onCreate binds the views, sets up the tabs, the image list and the collapsing header,
 * then starts two requests: All() fills in the listing text, avatar, badge, image list and banner,
 * and Kf() makes two views dial a service number. A tap on relat_bh sends CF(), which on success
 * broadcasts "YJCF_Gy" and closes the screen. A local receiver, registered in onCreate and removed
 * in onDestroy, reloads the listing or closes the screen depending on its extras. Each network
 * callback moves its work to the UI thread and skips it once the activity is finishing.
 */
package com.example.miaomu.ui.person.wdgq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.example.miaomu.adapter.ImaGeAdapter;
import com.example.miaomu.bean.GydaXqBean;
import com.example.miaomu.bean.KfBean;
import com.example.miaomu.ui.Activity_fbgq;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.GlideImageLoader;
import com.example.miaomu.uitls.ImageLoader;
import com.example.miaomu.uitls.LogUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Qbgy extends BaseActivity {
    private TabLayout tab_goods;
    private RecyclerView recy_img;
    private TextView tv_gg_yq,tv_db_phone,tv_ts_phone,tv_jianjie;
    private RelativeLayout relat_grzx,relat_tool;
    private ImaGeAdapter adapter;
    /**
     * The adapter holds this same list instance, so All() clears and refills it in place and then
     * calls notifyDataSetChanged instead of making a new adapter.
     */
    private List<String> ImgData = new ArrayList<>();
    private TextView tv_name,tv_ck_number,tv_gg,tv_cd,tv_nicheng,tv_gyr,tv_gy_phone,tv_title;
    private ImageView img_tx,img_vip,ivBack;
    private SharedPreferences sharedPreferences;
    /**
     * token comes from the "isloading" preferences and is "" when none is saved; id is the listing
     * id from the launching intent, and All() and CF() both send it.
     */
    private String token, id;
    private Banner banners;
    LinearLayout lvHeader;
    private ObservableScrollView scrollView;
    private RelativeLayout relat_bh;
    private TextView tv_spxq;
    View spiteLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qbgy);
        // The token and id must be read before All() and CF() put them into request parameters.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        id = getIntent().getExtras().getString("id");
        // Order matters: views are bound first because btn(), initView(), All() and Kf() all use
        // the fields that findId() sets, and the receiver is registered last, after the views
        // exist.
        findId();
        btn();
        initView();
        All();
        Kf();
        registerReceiver();

    }
    private void findId() {
        tv_gg_yq= findViewById(R.id.tv_gg_yq);
        tv_db_phone= findViewById(R.id.tv_db_phone);
        tv_ts_phone= findViewById(R.id.tv_ts_phone);
        tv_jianjie= findViewById(R.id.tv_jianjie);
        recy_img= findViewById(R.id.recy_img);
        tab_goods= findViewById(R.id.tab_goods);
        relat_grzx= findViewById(R.id.relat_grzx);
        relat_bh= findViewById(R.id.relat_bh);
        tv_name= findViewById(R.id.tv_name);
        tv_ck_number= findViewById(R.id.tv_ck_number);
        tv_gg= findViewById(R.id.tv_gg);
        tv_cd= findViewById(R.id.tv_cd);
        tv_nicheng= findViewById(R.id.tv_nicheng);
        tv_gyr= findViewById(R.id.tv_gyr);
        tv_gy_phone= findViewById(R.id.tv_gy_phone);
        img_tx= findViewById(R.id.img_tx);
        img_vip= findViewById(R.id.img_vip);
        banners= findViewById(R.id.banner_home);
        lvHeader = findViewById(R.id.lv_header);
        scrollView = findViewById(R.id.scrollView_a);
        relat_tool = findViewById(R.id.relat_tool);
        ivBack = findViewById(R.id.iv_back);
        tv_spxq= findViewById(R.id.tv_spxq);
        spiteLine = findViewById(R.id.spite_line);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tab 0 shows the image list and tab 1 shows the company brief. Only one of recy_img and
        // tv_jianjie is visible at a time.
        tab_goods.addTab(tab_goods.newTab().setText("苗木详情"));
        tab_goods.addTab(tab_goods.newTab().setText("公司简介"));
        tab_goods.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                if (tabPosition == 0) {
                    recy_img.setVisibility(View.VISIBLE);
                    tv_jianjie.setVisibility(View.GONE);
                } else if (tabPosition == 1) {
                    recy_img.setVisibility(View.GONE);
                    tv_jianjie.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        adapter = new ImaGeAdapter(this, ImgData);
        // One span in a vertical staggered grid gives a single column, so each image takes the
        // full width.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_img.setLayoutManager(layoutManager);
        recy_img.setAdapter(adapter);
        // With nested scrolling off, the outer ObservableScrollView does all the scrolling, so its
        // onScroll events keep driving the header effect below.
        recy_img.setNestedScrollingEnabled(false);
    }
    private void btn(){
        relat_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CF() takes no view state; it sends only the id and token fields.
                CF();
            }
        });
    }
    private void initView() {
        // The two dimensions set the scroll range of the header effect. If head_height were 200px
        // and title_height 56px, distance would be 144px.
        float minHeaderHeight = getResources().getDimension(R.dimen.title_height);
        float maxHeaderHeight = getResources().getDimension(R.dimen.head_height);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int l, int scrollY, boolean isBottom) {
                float distance = maxHeaderHeight - minHeaderHeight;
                // Before the header has collapsed: the toolbar gets the green background, its
                // alpha rises with scrollY, and the header and banner move by scrollY.
                if (!isBottom && scrollY <= distance) {
                    relat_tool.setBackgroundColor(ContextCompat.getColor(Activity_Qbgy.this,R.color.green));
                    TitleAlphaChange(scrollY, distance);
                    HeaderTranslate(scrollY);
                }
                else if (!isBottom && scrollY > distance) {
                    TitleAlphaChange(1, 1);
                    HeaderTranslate(maxHeaderHeight);
                    ivBack.setImageResource(R.mipmap.back_witle);
                    tv_spxq.setVisibility(View.VISIBLE);
                    spiteLine.setVisibility(View.VISIBLE);
                }
                else if (isBottom && scrollY <= distance) {
                    TitleAlphaChange(scrollY, distance);
                    HeaderTranslate(scrollY);
                    ivBack.setImageResource(R.mipmap.back_hei);
                    tv_spxq.setVisibility(View.GONE);
                    spiteLine.setVisibility(View.GONE);
                }
            }
        });
    }
    private void HeaderTranslate(float y) {
        // The header moves up by the full amount and the banner moves down by half of it. For y =
        // 100 the header ends up at -100 and the banner at +50.
        lvHeader.setTranslationY(-y);
        banners.setTranslationY(y / 2);
    }
    private void TitleAlphaChange(int scrollY, float distance) {
        // scrollY is divided by a float, so this is float division before the cast. With distance
        // 144 and scrollY 72 the ratio is 0.5, and 255 * 0.5 = 127.5, truncated to 127. With (1,
        // 1) the alpha is 255.
        int alpha = (int) (255 * (Math.abs(scrollY) / Math.abs(distance)));
        // The alpha is set on whatever drawable is the toolbar background at that moment. In the
        // first scroll branch that is the green color set just before this call.
        relat_tool.getBackground().setAlpha(alpha);
    }

    /**
     * The receiver calls this again on a refresh broadcast, so every step here must be safe to
     * repeat. The image list is cleared before it is refilled, and each listener is replaced
     * rather than added.
     */
    private void All() {
        Map<String, Object> params = new HashMap<>();
        params.put("id",id);
        params.put("token",token);
        OkHttpUtils.sendRequest("https://backend.example/index/Index/gongying_detail", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qbgy.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                // The this-check never fails inside the activity. The isFinishing check is what
                // stops views from being updated after finish() has been called.
                if (Activity_Qbgy.this != null && !Activity_Qbgy.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                // code is read as a string. Any value other than "1" leaves the
                                // screen unchanged, and a missing "code" key throws JSONException,
                                // which the catch below prints.
                                if (code.equals("1")) {
                                    Gson gson = new Gson();
                                    GydaXqBean data = gson.fromJson(response, GydaXqBean.class);
                                    tv_name.setText(data.getData().getGongying().getName());
                                    tv_ck_number.setText("对你产品有意向的客户你可去查看联系："+data.getData().getGongying().getZuji_number());
                                    tv_gg.setText(data.getData().getGongying().getGuige());
                                    tv_cd.setText(data.getData().getGongying().getChandi());
                                    tv_nicheng.setText(data.getData().getGongying().getNickname());
                                    tv_gyr.setText(data.getData().getGongying().getTrueName());
                                    tv_gy_phone.setText(data.getData().getGongying().getPhone());
                                    tv_gg_yq.setText(data.getData().getGongying().getContent());
                                    // The brief goes through RichText, so markup in it is rendered
                                    // into tv_jianjie rather than shown as plain text. This is the
                                    // view that tab 1 reveals.
                                    RichText.from(data.getData().getGongying().getBrief()).into(tv_jianjie);
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.zhanweitu)
                                            .error(R.mipmap.zhanweitu)
                                            .circleCrop();
                                    // The avatar path from the server is relative and gets the
                                    // backend base URL added. The placeholder is shown while it
                                    // loads and when it fails, and circleCrop makes it round.
                                    Glide.with(Activity_Qbgy.this)
                                            .load("https://backend.example/"+data.getData().getGongying().getPic())
                                            .apply(options)
                                            .into(img_tx);
                                    // Rank 1 and any rank other than 2, 3 or 4 leave img_vip with
                                    // whatever image the layout gives it. Ranks 2, 3 and 4 each
                                    // set their own badge.
                                    if (data.getData().getGongying().getUser_rank() != 1) {
                                        if (data.getData().getGongying().getUser_rank() == 2) {
                                            img_vip.setImageResource(R.mipmap.yinpai);
                                        } else if (data.getData().getGongying().getUser_rank() == 3) {
                                            img_vip.setImageResource(R.mipmap.jin);
                                        } else if (data.getData().getGongying().getUser_rank() == 4) {
                                            img_vip.setImageResource(R.mipmap.zhuanshi);
                                        }
                                    }

                                    // The listener captures this response's data, so the edit
                                    // screen gets the values last loaded. The cast assumes
                                    // getImage() returns an ArrayList, and "type" is sent as "2".
                                    relat_grzx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Activity_Qbgy.this, Activity_fbgq.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putStringArrayList("imgs", (ArrayList<String>) data.getData().getGongying().getImage());
                                            bundle.putString("gypz", data.getData().getGongying().getName());
                                            bundle.putString("gygg", data.getData().getGongying().getGuige());
                                            bundle.putString("gmcd", data.getData().getGongying().getChandi());
                                            bundle.putString("gyr", data.getData().getGongying().getTrueName());
                                            bundle.putString("gyrdh", data.getData().getGongying().getPhone());
                                            bundle.putString("gyxqjs", data.getData().getGongying().getContent());
                                            bundle.putString("id", data.getData().getGongying().getId() + "");

                                            bundle.putString("type", "2");

                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                                    //图集
                                    JSONArray arr = new JSONArray(data.getData().getGongying().getImage());
                                    // Two lists are built from the same paths. list gets absolute
                                    // URLs for the banner and the preview, and ImgData keeps the
                                    // raw relative paths for ImaGeAdapter. An empty image array
                                    // leaves both empty.
                                    List<String> list = new ArrayList<>();
                                    ImgData.clear();
                                    for (int j = 0; j < arr.length(); j++) {
                                        String imag = arr.getString(j);
                                        list.add("https://backend.example/" + imag);
                                        ImgData.add(imag);
                                    }
                                    adapter.notifyDataSetChanged();

                                    //轮播
                                    banners.setBannerStyle(1);
                                    banners.setImageLoader(new GlideImageLoader());
                                    // The banner shows list with a 3000 ms delay between slides.
                                    // The style and gravity values are passed to the library as
                                    // they are.
                                    banners.setImages(list);
                                    banners.isAutoPlay(true);
                                    banners.setDelayTime(3000);
                                    banners.setIndicatorGravity(7);
                                    banners.start();
                                    // The click handler captures this call's list, so the preview
                                    // always matches the images the banner is showing.
                                    banners.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            ZoomMediaLoader.getInstance().init(new ImageLoader());
                                            ArrayList<ThumbViewInfo> photoInfoList = new ArrayList<>();
                                            photoInfoList.clear();
                                            // Each URL becomes a ThumbViewInfo with an empty Rect,
                                            // because the banner gives no thumbnail position. The
                                            // preview opens at the tapped index: tapping the third
                                            // slide passes position 2.
                                            for (int i = 0; i < list.size(); i++) {
                                                Rect bounds = new Rect();
                                                ThumbViewInfo photoInfo = new ThumbViewInfo(list.get(i));
                                                photoInfo.setBounds(bounds);
                                                photoInfoList.add(photoInfo);
                                            }
                                            ZoomMediaLoader.getInstance().init(new ImageLoader());
                                            GPreviewBuilder.from(Activity_Qbgy.this)
                                                    .setData(photoInfoList)
                                                    .setCurrentIndex(position)
                                                    .setSingleFling(true)
                                                    .setType(GPreviewBuilder.IndicatorType.Dot)
                                                    .start();//启动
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

    private void Kf() {
        Map<String, Object> params = new HashMap<>();
        // Asks for page 1 with is_tj set to 1. The response is used only for its kf_phone value.
        params.put("page",1);
        params.put("is_tj",1);

        OkHttpUtils.sendRequest("https://backend.example/index/Index/kefu", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qbgy.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                if (Activity_Qbgy.this != null && !Activity_Qbgy.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    Gson gson = new Gson();
                                    KfBean data = gson.fromJson(response, KfBean.class);

                                    // Until this response arrives, the two phone views have no
                                    // click listener from this class. After it arrives, both dial
                                    // the same kf_phone.
                                    tv_db_phone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callPhone(data.getData().getKf_phone());
                                        }
                                    });

                                    tv_ts_phone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callPhone(data.getData().getKf_phone());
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
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
     * so no call permission is needed. A null number becomes the text "tel:null".
     */
    public void callPhone(String phoneNum){

        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);

    }


    /**
     * Sends the same id and token as All() to the gongying_chongfa endpoint. The screen reacts
     * only to the response.
     */
    private void CF() {
        Map<String, Object> params = new HashMap<>();
        params.put("id",id);
        params.put("token",token);
        OkHttpUtils.sendRequest("https://backend.example/index/Index/gongying_chongfa", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Qbgy.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                if (Activity_Qbgy.this != null && !Activity_Qbgy.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The server's msg is shown before code is checked, so the user
                                // sees it on success and on failure alike. A missing msg throws
                                // before code is read.
                                ToastUtils.showToast(Activity_Qbgy.this,jsonObject.getString("msg"));
                                String code = jsonObject.getString("code");
                                // On success, listeners for the local "YJCF_Gy" action are told
                                // CF_Fy=yes before this screen closes. Code "1000" and any other
                                // code leave the screen open.
                                if (code.equals("1")) {
                                    Intent intent = new Intent("YJCF_Gy");
                                    intent.putExtra("CF_Fy", "yes");
                                    LocalBroadcastManager.getInstance(Activity_Qbgy.this).sendBroadcast(intent);
                                    finish();
                                }else  if (code.equals("1000")) {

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
     * Set in registerReceiver(), which onCreate always calls, so onDestroy can use it without a
     * null check.
     */
    private LocalBroadcastManager broadcastManager;
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // The filter takes two actions, but onReceive checks only the extras, so either action can
        // trigger a reload or a close.
        intentFilter.addAction("GYSX");
        intentFilter.addAction("Delat_Gy");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read on every broadcast. If SX and delat are both "yes", the listing
            // reloads and the screen then closes.
            String sx = intent.getStringExtra("SX");
            String detal = intent.getStringExtra("delat");
            if (sx != null && sx.equals("yes")) {
                All();
            }
            if (detal != null && detal.equals("yes")) {
                finish();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate. Without it, the
        // LocalBroadcastManager singleton would keep a reference to the receiver, and through it
        // to this activity, after it is destroyed.
        broadcastManager.unregisterReceiver(receiver);
    }
}
