/*
 * Runs a paid activation flow. All fetches the fee and its description and shows them; Ktrz asks
 * the server to create an order for the saved token; Wechar_Pay requests signed payment parameters
 * for that order; and toWXPay hands them to the IWXAPI payment SDK. The chain starts when
 * relat_wechar is tapped, or right after the fee arrives if it is the string "0". The result
 * arrives as a local broadcast: the receiver registered in onCreate finishes the activity on
 * action "sucss" with extra wechar="yes", and onDestroy unregisters it.
 */
package com.example.miaomu.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.R;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.leaf.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ktrz extends BaseActivity {
    private Toolbar toolbar;
    private TextView tv_title, tv_name, tv_ktrz;
    private RelativeLayout relat_back;
    private SharedPreferences sharedPreferences;
    private String token;
    //微信支付
    private RelativeLayout relat_wechar;
    private IWXAPI iwxapi;
    /**
     * Holds the LocalBroadcastManager used both to register and to unregister the receiver.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktrz);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // Ktrz sends this token; if none was saved, an empty string goes out.
        token = sharedPreferences.getString("token", "");
        findId();
        brn();
        All();
        // Registered last but still within onCreate, so the receiver stays active until onDestroy.
        // The receiver field is set by its initializer when the activity is constructed, so it is
        // already non-null here.
        registerReceiver();
    }

    private void findId() {
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        tv_name = findViewById(R.id.tv_name);
        tv_ktrz = findViewById(R.id.tv_ktrz);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        tv_title.setText("开通身份信息安全认证");
        relat_wechar = findViewById(R.id.relat_wechar);
    }

    private void brn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        relat_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts the order-then-pay chain again with a new order request.
                Ktrz();
            }
        });
    }

    private void All() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        OkHttpUtils.sendRequest("https://api.example/index/Index/kt_renzheng_money", params, new OkHttpUtils.MyCallBack() {


            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ktrz.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_ktrz.this == null || Activity_ktrz.this.isFinishing()) {
                    //当前上下文环境已经被销毁，不显示
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {

                                JSONObject root = new JSONObject(response);
                                // data is parsed before code is checked, so a reply whose data is
                                // not a JSON object string throws here and shows nothing, whatever
                                // its code.
                                JSONObject data = new JSONObject(root.getString("data"));
                                String code = root.getString("code");
                                if (code.equals("1")) {
                                    String kt_money = data.getString("kt_money");
                                    String kt_desc = data.getString("kt_desc");
                                    // The fee is spliced into HTML so Html.fromHtml can color it;
                                    // for example, kt_money "30" renders the text with 30 in
                                    // #FFA200.
                                    String html = "开通认证" + "<font color='#FFA200'>" + kt_money + "</font>" + "元";
                                    tv_ktrz.setText(Html.fromHtml(html));
                                    tv_name.setText(kt_desc);
                                    // Only the exact string "0" skips the tap: "0" starts Ktrz at
                                    // once, while "0.00" would still wait for the user.
                                    if (kt_money.equals("0")) {
                                        Ktrz();
                                    }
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
     * Creates an order for the saved token. On code "1" it passes order_sn and order_amount to
     * Wechar_Pay with type 2. A network error shows a toast; any other code or a malformed reply
     * leaves the screen unchanged.
     */
    private void Ktrz() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        OkHttpUtils.sendRequest("https://api.example/index/Index/kt_renzheng", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ktrz.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_ktrz.this == null || Activity_ktrz.this.isFinishing()) {
                    //当前上下文环境已经被销毁，不显示
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {

                                JSONObject root = new JSONObject(response);
                                JSONObject data = new JSONObject(root.getString("data"));
                                String code = root.getString("code");
                                if (code.equals("1")) {
                                    String order_sn = data.getString("order_sn");
                                    String order_amount = data.getString("order_amount");
                                    Wechar_Pay(order_sn, order_amount, 2);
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

    private void Wechar_Pay(String mOrdersn, String order_amount, int type) {
        // The dialog is a local captured by both callbacks. Touching outside does not close it, so
        // it stays until a callback dismisses it.
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)
                .setLoadingColor(Color.WHITE)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        // order_sn and order_amount come from the order Ktrz created; type is sent with them
        // unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_amount", order_amount);
        params.put("order_sn", mOrdersn);
        params.put("type", type);

        OkHttpUtils.sendRequest("https://api.example/index/Wechat/WechatPayment", params, new OkHttpUtils.MyCallBack() {


            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_ktrz.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_ktrz.this == null || Activity_ktrz.this.isFinishing()) {
                    //当前上下文环境已经被销毁，不显示
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before parsing, so the spinner closes even if the reply is
                            // malformed.
                            dialog.dismiss();
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject root = new JSONObject(response);

                                String code = root.getString("code");
                                // msg is read before the branch, so a reply without msg throws
                                // here even when code is "1".
                                String msg = root.getString("msg");
                                // data is parsed only when code is "1", so a failure reply
                                // without an object in data still shows its msg.

                                if (code.equals("1")) {
                                    String data = root.getString("data");
                                    JSONObject jsonObject = new JSONObject(data);

                                    String appid = jsonObject.getString("appid");
                                    String partnerid = jsonObject.getString("partnerid");
                                    String prepayid = jsonObject.getString("prepayid");
                                    String noncestr = jsonObject.getString("noncestr");
                                    String timestamp = jsonObject.getString("timestamp");
                                    String sign = jsonObject.getString("sign");
                                    String money = jsonObject.getString("money");
                                    // Any missing field throws JSONException before toWXPay runs,
                                    // so no partial payment request is sent.
                                    toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                } else {
                                    ToastUtils.showToast(Activity_ktrz.this, msg);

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
     * Builds a PayReq from the server's parameters and sends it. Each call creates a new API
     * object with a null app id, registers the appid from this reply and replaces the previous
     * iwxapi, all on the calling thread. sendReq then runs on a newly started thread.
     */
    private void toWXPay(final String appid, final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String sign) {
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(appid); //注册appid
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq(); //调用微信的request对象

                request.appId = appid;
                request.partnerId = partnerId; //  商家id
                request.prepayId = prepayId; // 预付款ID
                request.packageValue = "Sign=WXPay"; //固定值
                request.nonceStr = nonceStr; //随机字符串
                request.timeStamp = timeStamp; //时间戳
                request.sign = sign; //签名
                iwxapi.sendReq(request); //发送调用微信的请求

            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    //广播接收器
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        final IntentFilter intentFilter = new IntentFilter();
        // The receiver only sees broadcasts whose action matches this string exactly.
        intentFilter.addAction("sucss");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * With action "sucss" and wechar="yes" it closes this screen; any other value, or no wechar
     * extra at all, leaves the screen open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wechar = intent.getStringExtra("wechar");
            if (wechar != null) {
                if (wechar.equals("yes")) {
                    finish();
                }
            }
        }


    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // broadcastManager is always assigned in onCreate, so it is non-null here.
        broadcastManager.unregisterReceiver(receiver);
    }
}
