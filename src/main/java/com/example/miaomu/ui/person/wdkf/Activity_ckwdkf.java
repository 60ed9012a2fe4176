/*
 * Shows a two-tab page of fragments together with a membership panel, and runs the flow for buying
 * membership. onCreate reads the saved token, binds the views, then starts the rank-list request
 * and the user-info request. The rank-list answer fills the offer for rank 3 and arms the buy
 * button, which places an order, shows a bottom popup, and on the pay choice fetches signed
 * payment fields and hands them to the WeChat SDK. A local broadcast with action "sucss" and extra
 * wechar=yes re-runs the user-info request so the panel switches to member view. A code of "1000"
 * from the order or user-info request clears the stored preferences, opens Loging_Mian and
 * broadcasts "Loging".
 */
package com.example.miaomu.ui.person.wdkf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.MyFragmentAdapter;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.bean.UserRankBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ckwdkf extends BaseActivity {
    private TabLayout tab;
    private ViewPager vp;
    private TextView tv_title,tv_hy,tv_hy_sm,tv_yp,tv_price,tv_remark_price,tv_hyqx;
    private RelativeLayout relat_back;
    /**
     * Pages for the ViewPager, added in initFragment in the same order as title, so index 0 pairs
     * with the first tab label and index 1 with the second.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Tab labels; setupWithViewPager takes them through the adapter by position, so their order
     * must match the order of list.
     */
    private String[] title = {"供应", "求购"};
    private MyFragmentAdapter adapter;
    private SharedPreferences sharedPreferences;
    private String token;
    private LinearLayout linner_VIP;
    private ScrollView vip_no;
    private IWXAPI iwxapi;
    String order_id;
    private TextView btn_kkhy;
    private String data;
    /**
     * Rank entries from every successful rank-list answer are appended here; the list is never
     * cleared.
     */
    private List<UserRankBean.DataBean> Data = new ArrayList<>();
    /**
     * Rank sent with the order; stays 0 unless the rank list held an entry whose user_rank is 3.
     */
    private int User_rank;
    /**
     * Price sent as order_amount by Tjdd; stays empty until a rank-3 entry is found.
     */
    private String Shop_price = "";
    private LocalBroadcastManager broadcastManager;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckwdkf);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // An empty string is the fallback when no token was saved; the requests below still send
        // it.
        token = sharedPreferences.getString("token", "");
        // findId must run first because btn, both requests and their callbacks all use the views
        // it binds.
        findId();
        btn();
        User_Rank();
        User();
        // Sets broadcastManager, which onDestroy needs to unregister the receiver.
        registerReceiver();
    }

    private void findId() {
        tv_hyqx = findViewById(R.id.tv_hyqx);
        tv_hy = findViewById(R.id.tv_hy);
        tv_hy_sm = findViewById(R.id.tv_hy_sm);
        tv_yp = findViewById(R.id.tv_yp);
        tv_price = findViewById(R.id.tv_price);
        tv_remark_price = findViewById(R.id.tv_remark_price);
        linner_VIP = findViewById(R.id.linner_VIP);
        vip_no = findViewById(R.id.vip_no);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("查看我的客户");
        btn_kkhy = findViewById(R.id.btn_kkhy);
        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);//状态栏颜色渐变工具,需要和toolbar交融时使用
        StatusBarUtil.setDarkMode(this);
        tab = findViewById(R.id.tab_goods);
        vp = findViewById(R.id.vp_goods);
        // Called here because it needs tab and vp, which are bound just above.
        initFragment();
    }
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initFragment() {
        Fragment_gy gy = new Fragment_gy();
        Fragment_qg qg = new Fragment_qg();
        list.add(gy);
        list.add(qg);
        //适配器
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), title, list);
        vp.setAdapter(adapter);
        // A limit of 2 keeps both pages alive when the other tab is shown, so neither fragment is
        // rebuilt on each switch.
        vp.setOffscreenPageLimit(2);
        //关联TabLayout与ViewPager
        tab.setupWithViewPager(vp);
    }
    /**
     *      *请求用户等级列表
     *      
     */
    private void User_Rank() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("", "");
        // The request sends no token, so the rank list loads whether or not the user is logged in.
        OkHttpUtils.sendRequest("https://backend.example/index/User/rank", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ckwdkf.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // An answer that arrives after the screen started finishing is dropped; otherwise
                // all view work is posted to the main thread through runOnUiThread.
                if (Activity_ckwdkf.this == null || Activity_ckwdkf.this.isFinishing()) {
                    return;
                } else {
                    Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                // Only code "1" is handled; any other code leaves the offer panel
                                // empty and the buy button without a listener.
                                if (code.equals("1")) {
                                    UserRankBean bean = new Gson().fromJson(response, UserRankBean.class);

                                    Data.addAll(bean.getData());
                                    // For each entry with user_rank 3, its name, description,
                                    // prices and rank are copied to the views and fields; with
                                    // ranks [2, 3] on the first answer, i = 1 fills everything and
                                    // i = 0 changes nothing. If several entries have rank 3, the
                                    // last one wins.
                                    for (int i = 0; i < Data.size(); i++) {
                                        if (bean.getData().get(i).getUser_rank() == 3) {
                                            String desc = bean.getData().get(i).getDesc();
                                            tv_hy.setText("开通" + bean.getData().get(i).getRank_name());
                                            tv_hy_sm.setText(desc);
                                            tv_yp.setText(bean.getData().get(i).getRank_name());
                                            tv_price.setText("¥" + bean.getData().get(i).getNow_price());
                                            tv_remark_price.setText("原价" + bean.getData().get(i).getOld_price());
                                            // setFlags replaces the paint's flags with the
                                            // strike-through flag alone, so the old price shows
                                            // crossed out.
                                            tv_remark_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                            User_rank = bean.getData().get(i).getUser_rank();
                                            Shop_price = bean.getData().get(i).getNow_price();
                                        }
                                    }
                                    // The listener is attached only after a successful rank-list
                                    // answer, so tapping before that does nothing.
                                    btn_kkhy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Tjdd();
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
     *      *添加会员订单
     *      
     */
    private void Tjdd() {
        HashMap<String, Object> map = new HashMap<>();
        // The order carries the token plus the rank and price taken from the rank list, in the
        // form they were stored.
        map.put("token", token);
        map.put("user_rank", User_rank);
        map.put("order_amount", Shop_price);
        OkHttpUtils.sendRequest("https://backend.example/index/User/add_user_order ", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ckwdkf.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_ckwdkf.this == null || Activity_ckwdkf.this.isFinishing()) {
                    return;
                } else {
                    Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "啊实打实大厦" + response);
                            try {
                                JSONObject response_json = new JSONObject(response);
                                if (response_json.getString("code").equals("1")) {
                                    // data, order_id, order_sn and order_amount come only with a
                                    // placed order, so they are read once the code says so.
                                    String data = response_json.getString("data");
                                    JSONObject data_json = new JSONObject(data);
                                    // order_id is kept in a field; order_sn and order_amount are
                                    // final because the pay button's listener captures them.
                                    order_id = data_json.getString("order_id");
                                    final String order_sn = data_json.getString("order_sn");
                                    final String order_amount = data_json.getString("order_amount");
                                    View view = LayoutInflater.from(Activity_ckwdkf.this).inflate(R.layout.pop_order, null);
                                    LinearLayout wx = view.findViewById(R.id.linner_wx_pay);
                                    RelativeLayout qx = view.findViewById(R.id.relat_qx);
                                    // The popup spans the full width and takes the height of its
                                    // content.
                                    final PopupWindow popWnd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // With a background drawable set and outside touch enabled, a
                                    // tap outside the popup dismisses it, which also runs the
                                    // dismiss listener below.
                                    popWnd.setBackgroundDrawable(Activity_ckwdkf.this.getResources().getDrawable(android.R.color.transparent));
                                    popWnd.setOutsideTouchable(true);
                                    View view1 = LayoutInflater.from(Activity_ckwdkf.this).inflate(R.layout.activity_kthy, null);
                                    popWnd.setAnimationStyle(R.style.AnimationFromButtom);
                                    popWnd.showAtLocation(view1, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                                    // Dims the whole activity window to half opacity while the
                                    // popup is open; the same params object is changed back to 1
                                    // in onDismiss.
                                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                                    params.alpha = 0.5f;
                                    getWindow().setAttributes(params);
                                    // |弹窗消失|screenBgAlpha恢复为1
                                    popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            params.alpha = 1f;
                                            Activity_ckwdkf.this.getWindow().setAttributes(params);
                                        }
                                    });
                                    // The cancel area only dismisses; the order that was already
                                    // placed is left as it is.
                                    qx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popWnd.dismiss();
                                        }
                                    });
                                    wx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Dismissing first restores the window alpha before
                                            // the loading dialog of Wechar_Pay appears.
                                            popWnd.dismiss();
                                            // Pays with the serial number and amount from the
                                            // order answer, not with Shop_price.
                                            Wechar_Pay(order_sn, order_amount);
                                        }
                                    });
                                } else if (response_json.getString("code").equals("1000")) {
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_ckwdkf.this, Loging_Mian.class);
                                    startActivity(intent);
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_ckwdkf.this).sendBroadcast(intent1);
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
     *      *微信订单支付
     *      
     */
    private void Wechar_Pay(final String order_sn, final String order_amount) {
        // A blocking loading dialog that a tap outside cannot close; it is dismissed on network
        // failure and at the start of the main-thread response handling.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")).show();
        HashMap<String, Object> map = new HashMap<>();
        // Only the amount and serial number go to the payment endpoint; no token is sent.
        map.put("order_amount", order_amount);
        map.put("order_sn", order_sn);
        OkHttpUtils.sendRequest("https://backend.example/index/Wechat/WechatPayment", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ckwdkf.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_ckwdkf.this == null || Activity_ckwdkf.this.isFinishing()) {
                    return;
                } else {
                    Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject response_json = new JSONObject(response);
                                String code = response_json.getString("code");
                                // msg is read before the code is checked, data only on success,
                                // so an error answer without a data object still shows its msg.
                                String msg = response_json.getString("msg");
                                if (code.equals("1")) {
                                    String data = response_json.getString("data");
                                    JSONObject data_json = new JSONObject(data);
                                    // These fields are the signed values the WeChat SDK needs to
                                    // open payment; money is read but not passed on.
                                    String appid = data_json.getString("appid");
                                    final String partnerid = data_json.getString("partnerid");
                                    final String prepayid = data_json.getString("prepayid");
                                    final String noncestr = data_json.getString("noncestr");
                                    final String timestamp = data_json.getString("timestamp");
                                    final String sign = data_json.getString("sign");
                                    String money = data_json.getString("money");
                                    toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                } else {
                                    // Any code other than "1" shows the server's msg as a toast
                                    // and does not open payment.
                                    ToastUtils.showToast(Activity_ckwdkf.this, msg);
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
     *      *请求个人中心信息
     *      
     */
    private void User() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        // Run on create and again when the payment broadcast arrives, so the panels follow the
        // user's current rank.
        OkHttpUtils.sendRequest("https://backend.example/index/User/index", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ckwdkf.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_ckwdkf.this == null || Activity_ckwdkf.this.isFinishing()) {
                    return;
                } else {
                    Activity_ckwdkf.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "个人中心" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    UserBean bean = new Gson().fromJson(response, UserBean.class);
                                    // A rank of 3 or more shows the member panel with its validity
                                    // window; below 3 shows the purchase panel with the membership
                                    // length in years. For example rank 3 gives the member view
                                    // and rank 2 the purchase view.
                                    if (bean.getData().getUser_rank() >= 3) {
                                        linner_VIP.setVisibility(View.VISIBLE);
                                        vip_no.setVisibility(View.GONE);
                                        tv_hyqx.setText("有效期日期：" + bean.getData().getStart_time() + "至" + bean.getData().getEnd_time());
                                    } else {
                                        linner_VIP.setVisibility(View.GONE);
                                        vip_no.setVisibility(View.VISIBLE);
                                        tv_hyqx.setText("会员开通年限为" + bean.getData().getRank_time() + "年");
                                    }
                                } else if (code.equals("1000")) {
                                    // Same handling as the order's "1000" branch, except the login
                                    // screen also gets empty phone and password extras.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_ckwdkf.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_ckwdkf.this).sendBroadcast(intent1);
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
     * appid is used inside the Runnable without being declared final, which Java 8 and later allow
     * because it is never reassigned.
     */
    private void toWXPay(String appid, final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String sign) {
        // The API is created without an app id and then registered with the appid from the server,
        // so that value decides which app the SDK talks to.
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api

        iwxapi.registerApp(appid); //注册appid

        Runnable runnable = new Runnable() {
            @Override
            public void run() {//启动微信支付的sdk
                PayReq payRequest = new PayReq();
                payRequest.appId = appid;
                payRequest.partnerId = partnerId;
                payRequest.prepayId = prepayId;
                // Fixed package value that the WeChat SDK expects for in-app payment requests.
                payRequest.packageValue = "Sign=WXPay";
                payRequest.nonceStr = nonceStr;
                payRequest.timeStamp = timeStamp;
                payRequest.sign = sign;
                iwxapi.sendReq(payRequest);
            }
        };

        //异步请求
        Thread wappThread = new Thread(runnable);
        wappThread.start();
    }
    /**
     *      *动态注册      
     */
    private void registerReceiver() {
        //获取LocalBroadcastManager实例
        broadcastManager = LocalBroadcastManager.getInstance(this);
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches the receiver; broadcasts with other actions are not delivered
        // to it.
        intentFilter.addAction("sucss");
        //向LocalBroadcastManager中注册接收者用于接收广播
        broadcastManager.registerReceiver(receiver, intentFilter);
    }
    /**
     *      *接收器      
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which the check below skips; only the exact value "yes"
            // refreshes user info, and other values are ignored.
            String wechar = intent.getStringExtra("wechar");
            if (wechar != null) {
                if (wechar.equals("yes")) {
                    User();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Activity销毁的时候记得注销
        broadcastManager.unregisterReceiver(receiver);
    }
}
