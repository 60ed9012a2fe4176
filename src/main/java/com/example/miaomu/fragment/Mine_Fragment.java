/*
 * Shows the signed-in user's profile on a tab and sends each of its rows to another screen.
 * onCreateView inflates the layout, binds the views and wires each row to start its activity.
 * onResume then calls User(), so the profile is fetched again every time the fragment resumes.
 * User() posts the stored token to User/index and, on the UI thread, either fills the avatar, name
 * and rank badge and copies the profile into info, or, on code 1000, wipes the stored session and
 * opens login. info is the state that this response handler shares with the settings row's click
 * listener.
 */
package com.example.miaomu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.ui.home.Activity_ktrz;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.person.Activity_kthy;
import com.example.miaomu.ui.person.Activity_shezhi;
import com.example.miaomu.ui.person.Activity_wdgq;
import com.example.miaomu.ui.person.Activity_wdtd;
import com.example.miaomu.ui.person.Activity_xtxx;
import com.example.miaomu.ui.person.cksy.Activity_cksy;
import com.example.miaomu.ui.person.fpzl.Activity_bcxbgl;
import com.example.miaomu.ui.person.wdkf.Activity_ckwdkf;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mine tab: my avatar, name and rank from User/index, and one row per screen of the person centre.
 */
public class Mine_Fragment extends Fragment {
    /**
     * img_tx shows the avatar and img_hy the rank badge, and only User() fills either one.
     */
    private ImageView img_tx, img_hy;
    private TextView tv_name;
    private SharedPreferences sharedPreferences;
    /**
     * Each successful refresh overwrites this bundle, and it stays empty until the first one
     * succeeds.
     */
    private Bundle info = new Bundle();//设置页要的资料

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        // The "isloading" preferences hold the session. Only "token" is read here, and User()
        // clears the whole file on code 1000.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        img_tx = view.findViewById(R.id.img_tx);
        img_hy = view.findViewById(R.id.img_hy);
        tv_name = view.findViewById(R.id.tv_name);
        view.findViewById(R.id.tv_shezhi).setOnClickListener(new View.OnClickListener() {//设置
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_shezhi.class);
                // Hands over whatever the last successful User() stored. If no reply has arrived
                // yet, the bundle is empty and the settings screen gets none of the profile keys.
                intent.putExtras(info);
                startActivity(intent);
            }
        });
        // This row and the ones after it start their screens with no extras.
        view.findViewById(R.id.tv_wdgq).setOnClickListener(new View.OnClickListener() {//我的供求
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_wdgq.class));
            }
        });
        view.findViewById(R.id.tv_kthy).setOnClickListener(new View.OnClickListener() {//开通会员
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_kthy.class));
            }
        });
        view.findViewById(R.id.tv_ktrz).setOnClickListener(new View.OnClickListener() {//开通身份信息安全认证
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_ktrz.class));
            }
        });
        view.findViewById(R.id.tv_wdtd).setOnClickListener(new View.OnClickListener() {//我的团队
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_wdtd.class));
            }
        });
        view.findViewById(R.id.tv_xtxx).setOnClickListener(new View.OnClickListener() {//系统消息
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_xtxx.class));
            }
        });
        view.findViewById(R.id.tv_cksy).setOnClickListener(new View.OnClickListener() {//查看所有本地区客户
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_cksy.class));
            }
        });
        view.findViewById(R.id.tv_ckwdkf).setOnClickListener(new View.OnClickListener() {//查看我的客户
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_ckwdkf.class));
            }
        });
        view.findViewById(R.id.tv_bcxbgl).setOnClickListener(new View.OnClickListener() {//我的曝光
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Activity_bcxbgl.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreateView on first display, so this is the only place the
        // profile is loaded.
        User();//回到我的页面时刷新资料
    }

    private void User() {
        // Captured once, when the request is sent, and the callbacks use this reference rather
        // than a fresh getActivity().
        final Activity activity = getActivity();
        HashMap<String, Object> hashMap = new HashMap<>();
        // A missing token is sent as an empty string, not left out.
        hashMap.put("token", sharedPreferences.getString("token", ""));
        OkHttpUtils.sendRequest("https://shop.example/index/User/index", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // A reply that arrives after the activity has started finishing is dropped, so the
                // views of a closing screen are not touched.
                if (!activity.isFinishing()) {
                    // Parsing and every view update run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only codes "1" and "1000" are handled. Any other code, a body
                                // that is not JSON, or a body without "code" leaves the screen as
                                // it was.
                                if (jsonObject.getString("code").equals("1")) {
                                    UserBean.DataBean data = new Gson().fromJson(response, UserBean.class).getData();
                                    // pic is treated as a path under the site root, and CircleCrop
                                    // draws the loaded image as a circle.
                                    Glide.with(activity).load("https://shop.example/" + data.getPic())
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img_tx);
                                    tv_name.setText(data.getNickname());
                                    // Rank 4 picks the zhuanshi badge, rank 3 the jin badge, and
                                    // every other value the yinpai one. For example, rank 2 gets
                                    // yinpai.
                                    img_hy.setImageResource(data.getUser_rank() == 4 ? R.mipmap.zhuanshi : data.getUser_rank() == 3 ? R.mipmap.jin : R.mipmap.yinpai);
                                    // The badge is shown only for rank 2 or higher, so for rank 0
                                    // or 1 the yinpai image set above stays hidden. Rank 5 would
                                    // show yinpai.
                                    img_hy.setVisibility(data.getUser_rank() >= 2 ? View.VISIBLE : View.GONE);
                                    // These keys are what the settings row forwards. A null getter
                                    // value is stored as null.
                                    info.putString("img_tx", data.getPic());
                                    info.putString("name", data.getNickname());
                                    info.putString("name_ture", data.getTrueName());
                                    info.putString("phone", data.getTel());
                                    info.putString("address", data.getAddress());
                                    info.putString("jieshao", data.getBrief());
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    // commit() writes synchronously, so the token is already gone
                                    // when the login screen starts.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(activity, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    // Both login extras are present but empty, not absent.
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);//跳转登录
                                    // LocalBroadcastManager delivers this "Loging" action with
                                    // loging=yes only within this app.
                                    Intent in = new Intent("Loging");
                                    in.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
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
