/*
 * Shows the customers of the signed-in user's region and lets a user below rank 4 buy that
 * membership through WeChat Pay. onCreate reads the saved token and starts two requests that run
 * side by side. User loads the profile, fills the address, picks the member or non-member panel
 * and then calls All for the customer list. User_Rank fills the rank-4 offer into the views and
 * into User_rank and Shop_price. Buying runs Tjdd, which creates an order and shows a popup, then
 * Wechar_Pay, which fetches signed payment parameters, then toWXPay, which sends them through the
 * WeChat SDK; a local "sucss" broadcast then reloads the profile and list.
 */
package com.example.miaomu.ui.person.cksy;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.CksyAdapter;
import com.example.miaomu.bean.QqdqBean;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.bean.UserRankBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

/*会员查看所有本地区客户，进行升级*/
public class Activity_cksy extends BaseActivity {

    private RecyclerView recy_all;
    private LocalBroadcastManager broadcastManager;
    private CksyAdapter adapter;
    /**
     * Backing list shared with CksyAdapter as the same object, so every addAll or clear here must
     * be followed by notifyDataSetChanged for the list on screen to match.
     */
    private List<QqdqBean.DataBean.KehuBean> Data = new ArrayList<>();
    private int currentPage = 1;
    private SharedPreferences sharedPreferences;
    /**
     * Session token read once in onCreate and sent with the profile and order requests; the
     * code-1000 handlers clear the preferences it came from.
     */
    private String token;
    private RelativeLayout relat_back;
    private Toolbar toolbar;
    private TextView tv_title;
    /**
     * Region taken from the profile reply; the pull-to-refresh handler reloads the customer list
     * for this value.
     */
    private String address;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_kong;
    private TextView tv_address;
    private TextView tv_hyqx;
    private TextView tv_dl;
    private TextView tv_dese;
    private TextView tv_yp;
    private TextView tv_price;
    private TextView tv_remark_price;
    /**
     * Filled from the rank-4 entry of the rank list, together with Shop_price; Tjdd sends both as
     * user_rank and order_amount when creating the order.
     */
    private int User_rank;
    private List<UserRankBean.DataBean> Data_Rank = new ArrayList<>();
    private String Shop_price = "";
    private TextView btn_kkhy;
    private RelativeLayout relat_VIP;
    private ScrollView vip_no;
    private IWXAPI iwxapi;
    /**
     * Id of the last order created by Tjdd; each successful order reply overwrites it.
     */
    String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cksy);
        // Same preferences file that the code-1000 handlers clear with commit, so after a logout
        // the token read here is gone.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // findId must run first: btn, the requests and their callbacks all use the views and the
        // adapter it creates.
        findId();
        btn();
        // User and User_Rank are sent one after the other without waiting, so their replies may
        // arrive in either order.
        User();
        User_Rank();
        // Registered here and released in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerReceiver();
    }

    private void findId() {
        tv_hyqx = findViewById(R.id.tv_hyqx);
        tv_dl = findViewById(R.id.tv_dl);
        tv_dese = findViewById(R.id.tv_dese);
        tv_yp = findViewById(R.id.tv_yp);
        tv_price = findViewById(R.id.tv_price);
        tv_remark_price = findViewById(R.id.tv_remark_price);
        relat_VIP = findViewById(R.id.relat_VIP);
        vip_no = findViewById(R.id.vip_no);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_kong = findViewById(R.id.tv_kong);
        tv_address = findViewById(R.id.tv_address);
        recy_all = findViewById(R.id.recy_all);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("查看所有本地区客户");
        btn_kkhy = findViewById(R.id.btn_kkhy); //开通会员
        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        // The adapter keeps the Data list itself, not a copy made here, which is why later changes
        // to Data only need a notify call.
        adapter = new CksyAdapter(Activity_cksy.this, Data);
        // A staggered grid with one span lays the items out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapter);
        // Turning nested scrolling off stops the RecyclerView from scrolling together with a
        // scrolling parent.
        recy_all.setNestedScrollingEnabled(false);
        // Only pull-down refresh is offered; All takes no page number, so the whole list comes in
        // one reply.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing first makes the size check below true on every pull, so each refresh
                // reloads the list for the stored address.
                Data.clear();
                adapter.notifyDataSetChanged();
                if (Data.size() == 0) {
                    All(address);
                }
                // The spinner is closed 2000 ms later whatever state the request is in; the list
                // fills in when its reply arrives.
                refreshLayout.finishRefresh(2000);
            }
        });
    }

    //如果没开通会员，显示此界面
    private void User_Rank() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("", "");
        // The rank list is requested without a token, so it loads even before the profile reply
        // arrives.
        OkHttpUtils.sendRequest("https://shop.example/index/User/rank", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_cksy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_cksy.this, "网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                // The reply arrives on a background thread after the screen may have closed, so UI
                // work is skipped once the activity is finishing.
                if (Activity_cksy.this != null && !Activity_cksy.this.isFinishing()) {
                    Activity_cksy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString turns a numeric code into text, so both 1 and "1" in
                                // the JSON match here.
                                if (jsonObject.getString("code").equals("1")) {
                                    UserRankBean userRankBean = new Gson().fromJson(response, UserRankBean.class);
                                    Data_Rank.addAll(userRankBean.getData());
                                    // Picks the rank-4 entry, the membership this screen sells; if
                                    // several entries had rank 4, the values of the last one stay
                                    // in the views and fields.
                                    for (int i = 0; i < Data_Rank.size(); i++) {
                                        if (userRankBean.getData().get(i).getUser_rank() == 4) {
                                            String desc = userRankBean.getData().get(i).getDesc();
                                            tv_dese.setText(desc);
                                            tv_dl.setText("开通" + userRankBean.getData().get(i).getRank_name());
                                            tv_yp.setText(userRankBean.getData().get(i).getRank_name());
                                            tv_price.setText("¥" + userRankBean.getData().get(i).getNow_price());
                                            tv_remark_price.setText("原价" + userRankBean.getData().get(i).getOld_price());
                                            // Strikes through the old price so it reads as the
                                            // price before the discount.
                                            tv_remark_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                            User_rank = userRankBean.getData().get(i).getUser_rank();
                                            Shop_price = userRankBean.getData().get(i).getNow_price();
                                        }
                                    }
                                    // Binds the same Tjdd action as btn, now that User_rank and
                                    // Shop_price hold the offer.
                                    btn_kkhy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Tjdd();
                                        }
                                    });
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    // commit writes synchronously, so the token is already gone
                                    // when the login screen starts.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_cksy.this, Loging_Mian.class);
                                    startActivity(intent);
                                    // The "Loging" action with loging=yes goes out through
                                    // LocalBroadcastManager to any receiver registered for it in
                                    // this app.
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_cksy.this).sendBroadcast(intent2);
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

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_kkhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tjdd();
            }
        });
    }

    /**
     * Creates a membership order from User_rank and Shop_price; on success it shows a bottom popup
     * with a WeChat Pay row and a cancel area.
     */
    private void Tjdd() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("user_rank", User_rank);
        map.put("order_amount", Shop_price);
        OkHttpUtils.sendRequest("https://shop.example/index/User/add_user_order ", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_cksy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_cksy.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_cksy.this != null && !Activity_cksy.this.isFinishing()) {
                    Activity_cksy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "啊实打实大厦" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    // Only a code 1 reply carries the order; a code 1000 reply
                                    // has no order fields.
                                    String data = jsonObject.getString("data");
                                    JSONObject object = new JSONObject(data);
                                    // The order id is kept in a field, while order_sn and
                                    // order_amount stay local and are captured by the pay click
                                    // below.
                                    order_id = object.getString("order_id");
                                    String order_sn = object.getString("order_sn");
                                    String order_amount = object.getString("order_amount");
                                    // The popup content is inflated without a parent because
                                    // PopupWindow gets its own window.
                                    View inflate_update_load = LayoutInflater.from(Activity_cksy.this).inflate(R.layout.pop_order, null);
                                    LinearLayout linner_wx_pay = inflate_update_load.findViewById(R.id.linner_wx_pay);
                                    RelativeLayout relat_qx = inflate_update_load.findViewById(R.id.relat_qx);
                                    //弹出pop
                                    final PopupWindow popupWindow = new PopupWindow(inflate_update_load, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // 设置背景颜色
                                    popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                                    // 设置外部可点击
                                    popupWindow.setOutsideTouchable(true);
                                    //       渲染视图  inflate
                                    final View conentView = LayoutInflater.from(Activity_cksy.this).inflate(R.layout.activity_kthy, null);
                                    //动画设置
                                    popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
                                    //在底部显示
                                    popupWindow.showAtLocation(conentView, Gravity.BOTTOM, 0, 0);
                                    // Dims the activity window to half opacity while the popup is
                                    // open; the dismiss listener restores 1 for every way it
                                    // closes, including taps outside it.
                                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                                    params.alpha = 0.5f;
                                    getWindow().setAttributes(params);
                                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            params.alpha = 1f;
                                            getWindow().setAttributes(params);
                                        }
                                    });
                                    // Cancel only closes the popup; the order created on the
                                    // server is left as it is.
                                    relat_qx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                    //微信支付
                                    linner_wx_pay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Dismissing first restores the window alpha before
                                            // the payment flow starts.
                                            popupWindow.dismiss();
                                            // Pays with the serial number and amount from this
                                            // order reply, not with Shop_price.
                                            Wechar_Pay(order_sn, order_amount);
                                        }
                                    });

                                } else if (jsonObject.getString("code").equals("1000")) {
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_cksy.this, Loging_Mian.class);
                                    startActivity(intent);
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_cksy.this).sendBroadcast(intent2);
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
     * Asks the server to sign a payment for the order and passes the returned parameters to
     * toWXPay; a loading dialog covers the screen until the reply or the failure arrives.
     */
    private void Wechar_Pay(String order_sn, String shop_price) {
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        // setCanceledOnTouchOutside(false) keeps the dialog up until one of the callbacks below
        // dismisses it.
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_amount", shop_price);
        map.put("order_sn", order_sn);
        OkHttpUtils.sendRequest("https://shop.example/index/Wechat/WechatPayment", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_cksy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_cksy.this, "网络加载失败");
                        // The dialog is dismissed on failure as well, otherwise it would stay on
                        // screen for good.
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_cksy.this != null && !Activity_cksy.this.isFinishing()) {
                    Activity_cksy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before parsing, so a JSONException below still leaves the
                            // screen usable.
                            dialog.dismiss();
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // code and msg are read before the code is checked, data only on
                                // success, so an error answer without a data object still shows
                                // its msg.
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                if (code.equals("1")) {
                                    String data = jsonObject.getString("data");
                                    JSONObject object = new JSONObject(data);
                                    // Each field is read with getString, so one missing key throws
                                    // and no pay request is sent.
                                    String appid = object.getString("appid");
                                    String partnerid = object.getString("partnerid");
                                    String prepayid = object.getString("prepayid");
                                    String noncestr = object.getString("noncestr");
                                    String timestamp = object.getString("timestamp");
                                    String sign = object.getString("sign");
                                    object.getString("money");
                                    // Hands the six signed values to the WeChat SDK without
                                    // changing them.
                                    toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                } else {
                                    ToastUtils.showToast(Activity_cksy.this, msg);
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
     * 微信支付
     */
    private void toWXPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // The SDK object is created without an app id and then registered with the id from the
        // payment reply.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(appid);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = appid;
                request.partnerId = partnerid;
                request.prepayId = prepayid;
                // "Sign=WXPay" is the fixed package value the WeChat app-payment request expects.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = noncestr;
                request.timeStamp = timestamp;
                request.sign = sign;
                iwxapi.sendReq(request);
            }
        };
        // sendReq runs on a new thread and this method returns no result; the screen reacts to the
        // payment only through the "sucss" broadcast handled below.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Loads the profile for the token; it decides which panel is shown and supplies the address
     * that All needs.
     */
    private void User() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        OkHttpUtils.sendRequest("https://shop.example/index/User/index", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_cksy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_cksy.this, "网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                if (Activity_cksy.this != null && !Activity_cksy.this.isFinishing()) {
                    Activity_cksy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                                    tv_address.setText(userBean.getData().getAddress());
                                    address = userBean.getData().getAddress();
                                    // Rank 4 or higher counts as a member: rank 4 shows the
                                    // validity dates and the member panel, while rank 3 shows the
                                    // term in years and the purchase panel.
                                    if (userBean.getData().getUser_rank() >= 4) {
                                        tv_hyqx.setText("有效期日期：" + userBean.getData().getStart_time() + "至" + userBean.getData().getEnd_time());
                                        relat_VIP.setVisibility(View.VISIBLE);
                                        vip_no.setVisibility(View.GONE);
                                    } else {
                                        tv_hyqx.setText("会员开通年限为" + userBean.getData().getRank_time() + "年");
                                        relat_VIP.setVisibility(View.GONE);
                                        vip_no.setVisibility(View.VISIBLE);
                                    }
                                    // The customer list is loaded only from here on first start,
                                    // so it always waits for a known address.
                                    All(userBean.getData().getAddress());
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_cksy.this, Loging_Mian.class);
                                    // Unlike the other logout paths, this one also puts phone and
                                    // password extras, both empty strings, on the login intent.
                                    Bundle bd = new Bundle();
                                    bd.putString("phone", "");
                                    bd.putString("password", "");
                                    intent.putExtras(bd);
                                    startActivity(intent);
                                    Intent intent2 = new Intent("Loging");
                                    intent2.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_cksy.this).sendBroadcast(intent2);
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
     * Loads the customers for an address and appends them to Data without clearing it, so callers
     * that reload clear Data first to avoid doubled rows.
     */
    private void All(String address) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("address", address);
        OkHttpUtils.sendRequest("https://shop.example/index/Index/get_kh", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_cksy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_cksy.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_cksy.this != null && !Activity_cksy.this.isFinishing()) {
                    Activity_cksy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                // Any other code, including 1000, leaves the list and the
                                // empty-state text as they are.
                                if (code.equals("1")) {
                                    QqdqBean qqdqBean = new Gson().fromJson(response, QqdqBean.class);
                                    // An empty kehu list prints as "[]" and shows the empty-state
                                    // text; a reply with any entries hides it.
                                    if (qqdqBean.getData().getKehu().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_kong.setVisibility(View.GONE);
                                    }
                                    // Appended after the check, so the list and the empty-state
                                    // text always reflect the same reply.
                                    Data.addAll(qqdqBean.getData().getKehu());
                                    adapter.notifyDataSetChanged();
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

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // Only the "sucss" action reaches this receiver.
        intentFilter.addAction("sucss");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver never outlives
        // the activity.
        broadcastManager.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra and any value other than "yes" are both ignored.
            String wechar = intent.getStringExtra("wechar");
            if (wechar != null) {
                if (wechar.equals("yes")) {
                    // After a payment the rank may have changed, so the profile is reloaded; its
                    // answer loads the customer list again into the emptied one.
                    User();
                    // The list is cleared after User is started, yet still before its reply
                    // refills it, because that reply is posted to the UI thread and runs after
                    // this handler returns.
                    Data.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

}
