/*
 * Sells a membership from a single screen. onCreate reads the saved token, loads the purchase
 * options into a single-column list, loads the user's profile to show whether they are already a
 * member, and registers a local broadcast receiver. Tapping a list item calls Tjdd, which creates
 * an order on the server and opens a bottom popup. Picking the pay row there calls Wechar_Pay,
 * which fetches signed payment fields for that order, and toWXPay passes them to the WeChat SDK.
 * All server replies are handled on the UI thread: code "1" means success, and code "1000" clears
 * the saved preferences, opens the login screen and broadcasts "Loging".
 */
package com.example.miaomu.ui.person;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.Adapte_kthy;
import com.example.miaomu.bean.Rank2;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.bean.UserRankBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.leaf.library.StatusBarUtil;
import com.luck.picture.lib.entity.LocalMedia;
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

public class Activity_kthy extends AppCompatActivity {

    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout linenr_back;
    private RelativeLayout relat_back;
    private TextView btn_kkhy;
    private Toolbar toolbar;
    private RecyclerView recy_all,recy_hy;
    private Adapte_kthy adapte_kthy;
    private String data;
    /**
     * Set only by All() from the rank entry whose user_rank is 2, together with Shop_price.
     */
    private int User_rank;
    private TextView tv_hyqx;
    private String Shop_price = "";
    TextView tv_yp,tv_ktsm,tv_price,tv_rmark_price,tv_sm;
    ImageView img_zp;
    /**
     * Set from the order_id field of a successful add_user_order reply; the payment call that
     * follows uses order_sn instead.
     */
    String order_id;
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * All() appends the server list to this field without clearing it, so repeated calls keep
     * earlier entries.
     */
    private List<UserRankBean.DataBean> Data =new ArrayList<>();
    /**
     * The adapter is built over this list in findId; rank2() then hands it fresh rows through
     * setNewData.
     */
    private List<Rank2.DataBean> listBeans =new ArrayList<>();
    /**
     * Recreated on every toWXPay call and registered with the appid from the latest payment reply.
     */
    private IWXAPI iwxapi;
    private LocalBroadcastManager broadcastManager;
    private SharedPreferences sharedPreferences   ;
    /**
     * Read once in onCreate with "" as default; a token saved after this activity starts is not
     * seen until it is created again.
     */
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kthy);
        ImmersionBar.with(this)
                .statusBarColor(R.color.fed)
                .init();
        // The "isloading" file holds the token, and every code "1000" branch clears it.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");

        // findId must run before the network calls, because their callbacks write to the views and
        // the adapter it sets up. registerReceiver also sets broadcastManager, which onDestroy
        // relies on.
        findId();
        btn();
        rank2();
        User();
        registerReceiver();

    }


    private void findId() {
        linenr_back = findViewById(R.id.linenr_back);
        recy_all = findViewById(R.id.recy_all);
        tv_hyqx = findViewById(R.id.tv_hyqx);
        tv_price = findViewById(R.id.tv_price);
        tv_rmark_price = findViewById(R.id.tv_rmark_price);
        tv_yp = findViewById(R.id.tv_yp);
        tv_ktsm = findViewById(R.id.tv_ktsm);
        tv_sm = findViewById(R.id.tv_sm);
        btn_kkhy = findViewById(R.id.btn_kkhy);
        relat_back = findViewById(R.id.relat_back);

        // The adapter keeps the listBeans reference, so rows come from whatever rank2() later
        // passes to setNewData.
        adapte_kthy = new Adapte_kthy(this,listBeans);
        // A span count of 1 with vertical orientation gives one full-width column of options.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapte_kthy);
        // With nested scrolling off, the list does not take scroll gestures away from an enclosing
        // scrolling parent.
        recy_all.setNestedScrollingEnabled(false);

        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        // The adapter reports the tapped row's position and its price string. Tjdd sends that
        // position as user_rank, so tapping the third row (position 2) orders rank 2.
        adapte_kthy.setCallBackListener(new Adapte_kthy.CallBackListener() {
            @Override
            public void OnCheckListion(int position, String shop_price) {

                Tjdd(position,shop_price);

            }
        });

    }


    private void btn() {
        // Both back views only finish the activity; they leave any request in flight to complete
        // on its own.
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Activity_kthy.this.finish();
            }
        });
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_kthy.this.finish();
            }
        });
    }


    /**
     *
     *开通会员方式
     */
    private void rank2() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("","");
        // On code "1", the whole reply is parsed into Rank2 and its data list replaces the adapter
        // rows. No loading dialog is shown for this request.
        OkHttpUtils.sendRequest("https://api.example/index/User/rank2", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_kthy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_kthy.this,"网络加载失败");

                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                // Once the activity is finishing, the reply is dropped and no view is touched. The
                // failure path above has no such check and always posts its toast.
                if (Activity_kthy.this != null && !Activity_kthy.this.isFinishing()) {
                    Activity_kthy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "code" field or a body that is not JSON throws
                                // JSONException, which is only printed, so the screen stays as it
                                // was.
                                if (jsonObject.getString("code").equals("1")){
                                    Rank2 rank2 = new Gson().fromJson(response,Rank2.class);
                                    adapte_kthy.setNewData(rank2.getData());
                            }else if (jsonObject.getString("code").equals("1000")){
                                    // commit() writes synchronously, so the token is gone before
                                    // the login screen starts. The "Loging" broadcast with
                                    // loging=yes tells other local receivers about the logout.
                                    // This activity itself stays open.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent1 = new Intent(Activity_kthy.this, Loging_Mian.class);
                                    Activity_kthy.this.startActivity(intent1);
                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_kthy.this).sendBroadcast(intent);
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
     *
     *开通会员方式
     */
    private void All() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("","");
        // Loads every rank and copies the fields of the entry with user_rank 2 into the header
        // texts.
        OkHttpUtils.sendRequest("https://api.example/index/User/rank", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_kthy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_kthy.this,"网络加载失败");

                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                if (Activity_kthy.this != null && !Activity_kthy.this.isFinishing()) {
                    Activity_kthy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){
                                    UserRankBean userRankBean = new Gson().fromJson(response,UserRankBean.class);
                                    Data.addAll(userRankBean.getData());
                                    for (int i = 0;i < Data.size(); i++){
                                        // For example, an entry with user_rank 2, now_price "99"
                                        // and old_price "199" shows "¥99" and "原价199", and the
                                        // second text is drawn struck through.
                                        if (userRankBean.getData().get(i).getUser_rank() == 2){
                                            String desc = userRankBean.getData().get(i).getDesc();
                                            tv_ktsm.setText(desc);
                                            tv_yp.setText(userRankBean.getData().get(i).getRank_name());
                                            tv_price.setText("¥"+userRankBean.getData().get(i).getNow_price());
                                            tv_rmark_price.setText("原价"+userRankBean.getData().get(i).getOld_price());
                                            // setFlags replaces the paint's flag set with the
                                            // strike-through flag alone instead of adding to the
                                            // flags already set.
                                            tv_rmark_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                            User_rank = userRankBean.getData().get(i).getUser_rank();
                                            Shop_price = userRankBean.getData().get(i).getNow_price();
                                        }
                                    }
                                    btn_kkhy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                            }else if (jsonObject.getString("code").equals("1000")){
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent1 = new Intent(Activity_kthy.this, Loging_Mian.class);
                                    Activity_kthy.this.startActivity(intent1);
                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_kthy.this).sendBroadcast(intent);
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
     * rank is the adapter position and price the row's price string. Both are posted with the
     * token to create a membership order.
     */
    private void Tjdd(int rank,String price) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("token",token);
        map.put("user_rank",rank);
        map.put("order_amount",price);
        // The reply's "data" must be an object holding order_id, order_sn and order_amount; a
        // missing key throws, and no popup appears.
        OkHttpUtils.sendRequest("https://api.example/index/User/add_user_order ", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_kthy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_kthy.this,"网络加载失败");

                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                if (Activity_kthy.this != null && !Activity_kthy.this.isFinishing()) {
                    Activity_kthy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA","啊实打实大厦"+response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){
                                    // getString returns the nested object as JSON text, which is
                                    // then parsed again into its own JSONObject.
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    order_id = jsonObject1.getString("order_id");
                                    String order_sn = jsonObject1.getString("order_sn");
                                    String order_amount = jsonObject1.getString("order_amount");

                                    // The popup is built fresh for each successful order and holds
                                    // a pay row and a cancel row.
                                    final View view = LayoutInflater.from(Activity_kthy.this)
                                            .inflate(R.layout.pop_order,null);
                                    final LinearLayout linner_wx_pay = view.findViewById(R.id.linner_wx_pay);
                                    final RelativeLayout relat_qx = view.findViewById(R.id.relat_qx);
                                    final PopupWindow popupWindow = new PopupWindow(view,
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // A transparent background combined with outside-touchable
                                    // lets a tap outside the popup dismiss it.
                                    popupWindow.setBackgroundDrawable(Activity_kthy.this.getResources().getDrawable(android.R.color.transparent));
                                    popupWindow.setOutsideTouchable(true);
                                    View rootview = LayoutInflater.from(Activity_kthy.this).inflate(R.layout.activity_kthy, null);
                                    popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
                                    popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                    // The activity window is dimmed to half opacity while the
                                    // popup shows. onDismiss restores it to 1 on every way the
                                    // popup closes: cancel, pay, or a tap outside.
                                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                                    lp.alpha = 0.5f;
                                    getWindow().setAttributes(lp);
                                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            lp.alpha = 1f;
                                            getWindow().setAttributes(lp);
                                        }
                                    });

                                    relat_qx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                    // order_sn and order_amount are the final locals from this
                                    // reply, so each popup pays for its own order even if a later
                                    // order overwrites order_id.
                                    linner_wx_pay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                            // 微信支付
                                            Wechar_Pay(order_sn,order_amount);
                                        }
                                    });

                            }else if (jsonObject.getString("code").equals("1000")){
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent1 = new Intent(Activity_kthy.this, Loging_Mian.class);
                                    Activity_kthy.this.startActivity(intent1);
                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_kthy.this).sendBroadcast(intent);
                                }else {
                                    ToastUtils.showToast(Activity_kthy.this,jsonObject.getString("msg"));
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
     * order_sn is the one returned by add_user_order. The loading dialog is dismissed on failure
     * and on a response that reaches the UI thread.
     */
    private void Wechar_Pay(String order_sn,String order_amount) {
        //创建对象
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        // Outside touches do not cancel the dialog, so it stays until a callback dismisses it.
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置样式
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();//显示
        HashMap<String,Object> map = new HashMap<>();
        map.put("order_amount",order_amount);
        map.put("order_sn",order_sn);
        // Posts the order_sn and amount from the add_user_order reply. No token goes with this
        // request.
        OkHttpUtils.sendRequest("https://api.example/index/Wechat/WechatPayment", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_kthy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_kthy.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                if (Activity_kthy.this != null && !Activity_kthy.this.isFinishing()) {
                    Activity_kthy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                // data is parsed as an object only when code is "1", so a
                                // failure reply without an object in data still shows its msg.
                                if (code.equals("1")){
                                    // The payment fields come as a nested object; each getString
                                    // throws if its key is missing, which skips toWXPay and prints
                                    // the error.
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String appid = jsonObject1.getString("appid");
                                    String partnerid = jsonObject1.getString("partnerid");
                                    String prepayid = jsonObject1.getString("prepayid");
                                    String noncestr = jsonObject1.getString("noncestr");
                                    String timestamp = jsonObject1.getString("timestamp");
                                    String sign = jsonObject1.getString("sign");
                                    // The value is discarded, but a reply without "money" still
                                    // throws here and the payment never starts.
                                    jsonObject1.getString("money");
                                    toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                }else {
                                    ToastUtils.showToast(Activity_kthy.this,msg);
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
     *
     * 调起微信支付
     */
    private void toWXPay(final String appid, final String partnerId, final String prepayId, final String nonceStr,
                         final String timeStamp, final String sign) {
        // The API is created with a null app id and then registered with the appid the server
        // supplied.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(appid);
        // The PayReq is built and sent on a new background thread. The result does not come back
        // here; success arrives later as the "sucss" local broadcast handled by the receiver.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = appid;
                request.partnerId = partnerId;
                request.prepayId= prepayId;
                // A fixed package value that WeChat app payments expect, unlike the other fields,
                // which the server signed.
                request.packageValue = "Sign=WXPay";
                request.nonceStr= nonceStr;
                request.timeStamp= timeStamp;
                request.sign= sign;
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Uploads the data field as "pic" along with the token, behind the same blocking loading
     * dialog as the payment call.
     */
    private void Tjyyzz() {
        //创建对象
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置样式
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();//显示
        HashMap<String,Object> map = new HashMap<>();
        map.put("token",token);
        map.put("pic",data);
        OkHttpUtils.sendRequest("https://api.example/index/User/add_gj_user", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_kthy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_kthy.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                if (Activity_kthy.this != null && !Activity_kthy.this.isFinishing()) {
                    Activity_kthy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA","开通会员----"+response);
                            // The dialog is dismissed before parsing, so a malformed reply still
                            // closes it.
                            dialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){

                            }else if (jsonObject.getString("code").equals("1000")){
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent1 = new Intent(Activity_kthy.this, Loging_Mian.class);
                                    Activity_kthy.this.startActivity(intent1);
                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_kthy.this).sendBroadcast(intent);
                                } else {
                                    ToastUtils.showToast(Activity_kthy.this,jsonObject.getString("msg"));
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
     *
     * 个人信息
     */
    private void User() {
        // Fetches the user's profile with the token; its reply decides whether the buy button is
        // enabled.
        HashMap<String,Object> map = new HashMap<>();
        map.put("token",token);
        OkHttpUtils.sendRequest("https://api.example/index/User/index", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_kthy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_kthy.this,"网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                if (Activity_kthy.this != null && !Activity_kthy.this.isFinishing()) {
                    Activity_kthy.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA","个人中心"+response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")){
                                    UserBean userBean = new Gson().fromJson(response,UserBean.class);
                                    // Any user_rank of 2 or more counts as a member. For example,
                                    // rank 3 shows start_time to end_time and disables btn_kkhy,
                                    // while rank 1 shows rank_time as the number of years and
                                    // enables it.
                                    if (userBean.getData().getUser_rank() >= 2){
                                        tv_sm.setText("您已经开通会员了~");
                                        tv_hyqx.setText("有效期日期："+userBean.getData().getStart_time()+"至"+userBean.getData().getEnd_time());
                                        btn_kkhy.setEnabled(false);
                                    }else {
                                        tv_sm.setText("您还不是会员，开通共享资源~");
                                        tv_hyqx.setText("会员开通年限为"+userBean.getData().getRank_time()+"年");
                                        btn_kkhy.setEnabled(true);
                                    }
                                } else if (jsonObject.getString("code").equals("1000")){
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent1 = new Intent(Activity_kthy.this, Loging_Mian.class);
                                    // Unlike the other "1000" branches, this one passes empty
                                    // phone and password extras to the login screen.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent1.putExtras(bundle);
                                    Activity_kthy.this.startActivity(intent1);
                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_kthy.this).sendBroadcast(intent);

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
     * Only the "sucss" action registered below reaches this receiver. It acts only when the extra
     * wechar equals "yes"; a null or other value is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wechar = intent.getStringExtra("wechar");
            if (wechar != null){
                if (wechar.equals("yes")){
                    // finish() only schedules the close, so the toast that follows still has a
                    // valid context.
                    Activity_kthy.this.finish();
                    ToastUtils.showToast(Activity_kthy.this,"会员开通成功");
                }
            }
        }
    };
    /**
     * 注册支付成功的广播
     */
    private void registerReceiver() {
        // A LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sucss");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate, so the receiver holds no reference to a
        // destroyed activity.
        broadcastManager.unregisterReceiver(receiver);
    }


}
