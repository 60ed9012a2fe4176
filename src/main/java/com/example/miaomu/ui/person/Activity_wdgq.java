/*
 * Shows the signed-in user's header (avatar, nickname, phone and a rank badge) above two tabbed
 * fragment pages. onCreate reads the token from the "isloading" preferences, binds the views and
 * builds the pager, applies the status bar color, then requests the user data. The response is
 * handled on the UI thread. Code "1" fills the header. Code "1000" clears the stored preferences,
 * starts Loging_Mian and sends the local "Loging" broadcast.
 */
package com.example.miaomu.ui.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.adapter.MyFragmentAdapter;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_wdgq extends BaseActivity {
    private ViewPager vp;
    private TabLayout tab;
    /**
     * The order of this list must match the title array: index 0 is Fragment_wdgq under the first
     * title and index 1 is Fragment_wdqg under the second.
     */
    private List<Fragment> list = new ArrayList<>();
    private MyFragmentAdapter adapter;
    private String[] title = {"全部供应", "全部求购"};
    private ImageView img_tx, img_hy;
    private RelativeLayout relat_back;
    private SharedPreferences sharedPreferences;
    private String token;
    private TextView tv_name, tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wdgq_person);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        findID();
        // Runs after findID so the views and the pager are already set up when the status bar
        // color is applied.
        ImmersionBar.with(this)
                .statusBarColor(R.color.eb3)
                .init();
        // The user request is sent once per onCreate, so the header is not refreshed when the user
        // returns to this screen.
        User();
    }

    private void findID() {
        img_tx = findViewById(R.id.img_tx);
        img_hy = findViewById(R.id.img_hy);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tab = findViewById(R.id.tab_goods);
        vp = findViewById(R.id.vp_goods);
        relat_back = findViewById(R.id.relat_back);
        initFragment();
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragment() {
        Fragment_wdgq gq = new Fragment_wdgq();
        Fragment_wdqg qg = new Fragment_wdqg();
        list.add(gq);
        list.add(qg);
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), title, list);
        vp.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive and switching tabs does not
        // rebuild them.
        vp.setOffscreenPageLimit(2);//设置预加载页面的个数
        // The tabs take their labels from the adapter, which received the title array.
        tab.setupWithViewPager(vp);
    }

    private void User() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);
        // The token is the only parameter. Both callbacks hand their work to runOnUiThread before
        // touching any view or showing a toast.
        OkHttpUtils.sendRequest("https://shop.example/index/User/index", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_wdgq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // A response that arrives after the screen has started finishing is dropped, so no
                // views are updated or activities started for a closing screen.
                if (Activity_wdgq.this != null && !Activity_wdgq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // code is compared as a string, and a response with no code field
                                // throws JSONException, which is caught below.
                                if (jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    // The whole response is parsed again with Gson into UserBean
                                    // once the code check has passed.
                                    UserBean bean = gson.fromJson(response, UserBean.class);
                                    Glide.with(Activity_wdgq.this)
                                            .load("https://shop.example/" + bean.getData().getPic())
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(img_tx);
                                    tv_name.setText(bean.getData().getNickname());
                                    tv_phone.setText(bean.getData().getPhone());
                                    // Only ranks 2, 3 and 4 set a badge; any other rank leaves
                                    // img_hy showing whatever image its layout gives it.
                                    if (bean.getData().getUser_rank() == 2) {
                                        img_hy.setImageResource(R.mipmap.yinpai);
                                    } else if (bean.getData().getUser_rank() == 3) {
                                        img_hy.setImageResource(R.mipmap.jin);
                                    } else if (bean.getData().getUser_rank() == 4) {
                                        img_hy.setImageResource(R.mipmap.zhuanshi);
                                    }
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent=new Intent(Activity_wdgq.this, Loging_Mian.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    Intent intent1=new Intent("Loging");
                                    intent1.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_wdgq.this).sendBroadcast(intent1);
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
