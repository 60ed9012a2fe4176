/*
 * Edits the signed-in user's profile: it loads the current profile with the stored token, lets the
 * user replace the avatar from the camera or gallery, and posts nickname, real name, brief and
 * avatar path back to the server. onCreate reads the token, binds views and click handlers,
 * requests the profile through User() and registers a local receiver. A picked image flows through
 * onActivityResult into uploadImage(), whose server reply replaces the shared Imgs path that
 * Sure() later sends. A "Person_up_phone" broadcast reloads the profile, a successful save
 * broadcasts "XGZl" and closes the screen, and a profile reply of code "1000" clears the stored
 * preferences and opens the login screen.
 */
package com.example.miaomu.ui.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.GlideEngine;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network reply is handled on the UI thread through runOnUiThread, because the views, Imgs
 * and the loading dialogs are only touched there.
 */
public class Activity_Person_Up extends BaseActivity {
    private RelativeLayout reelat_zhuce, relat_tx, relat_back;
    private TextView tv_tj, tv_phone, tv_address, tv_title;
    private ImageView img_tx;
    private EditText edit_nicheng, edit_xingming, edit_gyxq;
    /**
     * Replaced by the picker's result in onActivityResult; only its first entry is used.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate; an empty string if no token was stored, and it is sent as is with
     * every request.
     */
    private String token;
    private Toolbar toolbar;
    /**
     * Holds the avatar's relative path. User() fills it from the profile and uploadImage() replaces it
     * after an upload, so Sure() resends the current picture when no new one was chosen.
     */
    private String Imgs="";
    /**
     * Set in registerReceiver() and used again in onDestroy() to unregister the same receiver.
     */
    private LocalBroadcastManager broadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_up);
        // The token must be read before User() runs, since that request sends it.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // findId() has to run before User(), because the profile callback writes into the views it
        // binds.
        findId();
        btn();
        User();
        // Registered last; onDestroy() undoes this registration.
        registerReceiver();
    }

    /**
     * Binds all views, sets the fixed title and tints the status bar to match the toolbar.
     */
    private void findId() {
        reelat_zhuce = findViewById(R.id.reelat_zhuce);
        relat_tx = findViewById(R.id.relat_tx);
        tv_tj = findViewById(R.id.tv_tj);
        edit_nicheng = findViewById(R.id.edit_nicheng);
        edit_xingming = findViewById(R.id.edit_xingming);
        edit_gyxq = findViewById(R.id.edit_gyxq);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        img_tx = findViewById(R.id.img_tx);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        tv_title.setText("修改个人信息");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
    }

    /**
     * Wires the click handlers; the row reelat_zhuce and the phone text both open Person_up_phone,
     * whose result comes back through the receiver below.
     */
    private void btn() {
        reelat_zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_Person_Up.this,Person_up_phone.class);
                startActivity(intent);
            }
        });
        //修改手机号
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_Person_Up.this,Person_up_phone.class);
                startActivity(intent);
            }
        });
        //返回
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sure();
            }
        });
        //修改头像
        relat_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser popup is built fresh on every tap, so each tap has its own window
                // and dismiss listener.
                View popupView = LayoutInflater.from(Activity_Person_Up.this).inflate(R.layout.layout_popupwindow, null);
                TextView btnCamera = popupView.findViewById(R.id.btn_camera);
                TextView btnPhoto = popupView.findViewById(R.id.btn_photo);
                TextView btnCancel = popupView.findViewById(R.id.btn_cancel);

                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable is set so that, with outside touch enabled, a tap outside
                // the popup dismisses it.
                popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                popupWindow.setOutsideTouchable(true);

                View rootView = LayoutInflater.from(Activity_Person_Up.this).inflate(R.layout.activity_person_up, null);
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

                // 设置背景变暗，灰色遮罩
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                // 恢复背景亮度，去除灰色遮罩
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the camera for exactly one compressed image; the result comes back
                        // to onActivityResult under CHOOSE_REQUEST.
                        PictureSelector.create(Activity_Person_Up.this)
                                .openCamera(PictureMimeType.ofImage())
                                .minSelectNum(1)
                                .maxSelectNum(1)
                                .compress(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        // Dismissing after launching the picker restores the screen brightness
                        // through the dismiss listener.
                        popupWindow.dismiss();
                    }
                });
                btnPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same settings as the camera branch, but from the gallery, with the same
                        // request code, so both sources share one result path.
                        PictureSelector.create(Activity_Person_Up.this)
                                .openGallery(PictureMimeType.ofImage())
                                .minSelectNum(1)
                                .maxSelectNum(1)
                                .compress(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        popupWindow.dismiss();

                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();

                    }
                });
            }
        });
    }

    //确认上传
    private void Sure() {
        // Sends the edited profile; the dialog is not cancellable by an outside tap and stays up
        // until a reply or failure arrives.
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog
                .setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        // pic carries Imgs: the path from the last upload, else the one loaded by User(), else the
        // initial empty string if neither has completed.
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("token",token);
        stringObjectHashMap.put("pic",Imgs);
        stringObjectHashMap.put("nickname",edit_nicheng.getText().toString());
        stringObjectHashMap.put("trueName",edit_xingming.getText().toString());
        stringObjectHashMap.put("brief",edit_gyxq.getText().toString());
        OkHttpUtils.sendRequest("https://shop.example/index/User/edit_user", stringObjectHashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Person_Up.this, "网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before parsing, so a reply that fails to parse
                        // still closes it, though no toast is shown in that case.
                        dialog.dismiss();
                        try {
                            JSONObject object=new JSONObject(response);
                            Log.e("AAA", "response: "+response);
                            // A missing code or msg key throws JSONException, which is caught
                            // below without a message to the user.
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            ToastUtils.showToast(Activity_Person_Up.this,msg);
                            // Only code "1" counts as saved; the screen then broadcasts action
                            // "XGZl" with Xg=yes to local receivers and closes. Any other code
                            // leaves the screen open after showing msg.
                            if(code.equals("1")){
                                Intent intent=new Intent("XGZl");
                                intent.putExtra("Xg","yes");
                                LocalBroadcastManager.getInstance(Activity_Person_Up.this).sendBroadcast(intent);
                                finish();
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
     * Fetches the profile for the token and fills the form; it runs at start and again whenever
     * the phone-change broadcast arrives.
     */
    private void User() {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("token",token);
        OkHttpUtils.sendRequest("https://shop.example/index/User/index", stringObjectHashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Person_Up.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                // UI updates are skipped once the activity is finishing, so a late reply does not
                // write into a closing screen.
                if (Activity_Person_Up.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", "个人中心" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("1")) {
                                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                                    tv_phone.setText(userBean.getData().getTel());
                                    if (userBean.getData().getPic() != null && !userBean.getData().getPic().equals("")) {
                                        Glide.with(Activity_Person_Up.this)
                                                .load("https://shop.example/" + userBean.getData().getPic())
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))  // 圆形裁剪
                                                .into(img_tx);  // img_tx 是要显示图片的 ImageView
                                    }
                                    // Imgs takes the profile's pic as is, so a later Sure()
                                    // without a new image resends the current avatar.
                                    Imgs=userBean.getData().getPic();
                                    edit_nicheng.setText(userBean.getData().getNickname());
                                    edit_xingming.setText(userBean.getData().getTrueName());
                                    tv_phone.setText(userBean.getData().getTel());
                                    tv_address.setText(userBean.getData().getAddress());
                                    edit_gyxq.setText(userBean.getData().getBrief());
                                } else if (jsonObject.getString("code").equals("1000")) {
                                    // commit() clears every key in the "isloading" preferences,
                                    // including the token, before the login screen opens.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_Person_Up.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", "");
                                    bundle.putString("password", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);


                                    // Local receivers of action "Loging" get loging=yes after the
                                    // login screen has been started.
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging", "yes");
                                    LocalBroadcastManager.getInstance(Activity_Person_Up.this).sendBroadcast(intent1);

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

    //修改头像
    private void uploadImage(String data) {
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog
                .setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        // data is the picker's compressed path; the File is read when the request body is written.
        File file=new File(data);
        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        Request request = new Request.Builder()
                .url("https://shop.example/index/Common/upload ")
                .post(requestBody)
                .build();

        // OkHttp calls these callbacks on a background thread, hence each dialog or view change is
        // posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.showToast(Activity_Person_Up.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed here on the background thread; only the results
                // reach the UI thread.
                String responseData = response.body().string();
                try {
                    JSONObject object=new JSONObject(responseData);
                    // On code "1", the reply's "data" field holds the new avatar path relative to
                    // the server root.
                    if(object.getString("code").equals("1")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                try {
                                    // getString is called again inside the runnable and can throw,
                                    // so it needs its own catch.
                                    Imgs = object.getString("data");
                                    Glide.with(Activity_Person_Up.this)
                                            .load("https://shop.example/" +Imgs)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))  // 圆形裁剪
                                            .into(img_tx);  // img_tx 是要显示图片的 ImageView
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Returning here skips the fallback dismiss below, which would otherwise
                        // run a second time.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any other reply, or one that is not JSON, closes the dialog and leaves the avatar.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Runs after the camera or gallery picker closes and hands the chosen image to uploadImage().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Camera and gallery both use CHOOSE_REQUEST, so one branch handles either source; a
        // cancelled picker returns a result other than RESULT_OK and uploads nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            // 上传选中的第一张图片
            try {
                // getCompressPath is used because both pickers ask for compression; an empty
                // selection throws IndexOutOfBoundsException, which is caught, and nothing is
                // uploaded.
                uploadImage(selectList.get(0).getCompressPath());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // The superclass call runs for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reloads the profile when a "Person_up_phone" broadcast carries Up_phone=yes; a missing extra
     * or any other value is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String person_phone=intent.getStringExtra("Up_phone");
            if(person_phone!=null){
                if (person_phone.equals("yes")){
                    User();
                }
            }

        }
    };
    /**
     * Only the action "Person_up_phone" reaches the receiver.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Person_up_phone");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops a phone-change broadcast from reloading the profile after the
        // activity is destroyed.
        broadcastManager.unregisterReceiver(receiver);

    }
}
