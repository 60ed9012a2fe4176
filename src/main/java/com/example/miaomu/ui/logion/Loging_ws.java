/*
 * Completes a new account's profile and then signs the account in. The phone, password and openid
 * extras from the starting Intent are sent first to set_user along with the typed names, a picked
 * avatar and a picked region, and then again to do_login. An avatar picked with the camera or
 * gallery is uploaded at once, and the server's "data" string is kept for the later profile
 * request. The region picker's two wheels are filled from area.json before any click can open it.
 * Only a code of "1" from set_user leads to do_login, and only a code of "1" from do_login stores
 * the token and opens MainActivity.
 */
package com.example.miaomu.ui.logion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.example.miaomu.MainActivity;
import com.example.miaomu.R;
import com.example.miaomu.bean.ProvinceBean;
import com.example.miaomu.uitls.Base64Utils;
import com.example.miaomu.uitls.CircleImageView;
import com.example.miaomu.uitls.GetJsonDataUtil;
import com.example.miaomu.uitls.GlideEngine;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One TextWatcher instance serves both name fields, so every edit in either field refreshes both
 * counters and the button state.
 */
public class Loging_ws extends AppCompatActivity implements TextWatcher {
    private TextView tv_address,tv_number_zs,tv_number;
    private RelativeLayout relat_dq,relat_back;
    private Button btn_sure;
    /**
     * These come from the starting Intent's extras and are reused unchanged by both set_user and
     * do_login; a missing key leaves the field null, and that null goes into both request maps.
     */
    private String phone,password,openid;
    private CircleImageView img_tx;
    private String sex,token;
    /**
     * Replaced with the picker's result list on each successful pick; only its first item is read.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private EditText edit_name,edit_name_zs;
    /**
     * Holds the "data" string returned by the avatar upload and is sent as "pic" by Sure; until an
     * upload succeeds it keeps its initial value.
     */
    private String data = "";
    /**
     * The "isloading" preferences file, which receives token, user_id and isFirstRun after a
     * successful login.
     */
    private SharedPreferences  sharedPreferences;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_ws);
        ImmersionBar.with(this).statusBarColor(R.color.bj).init();
        // getString returns null for any of these keys that the Intent lacks.
        Bundle bundle = this.getIntent().getExtras();
        phone = bundle.getString("phone");
        password = bundle.getString("password");
        openid =  bundle.getString("openid");
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        findId();
        btn();
        // Runs synchronously during onCreate, so the option lists are already filled by the time
        // the region row can be tapped.
        loadCityInfo();
    }

    private void findId() {
        tv_address = findViewById(R.id.tv_address);
        tv_number_zs = findViewById(R.id.tv_number_zs);
        edit_name_zs = findViewById(R.id.edit_name_zs);
        relat_dq = findViewById(R.id.relat_dq);
        btn_sure = findViewById(R.id.btn_sure);
        relat_back = findViewById(R.id.relat_back);
        edit_name = findViewById(R.id.edit_name);
        tv_number = findViewById(R.id.tv_number);
        img_tx = findViewById(R.id.img_tx);
        // Both fields are registered so that the same afterTextChanged handles edits from either
        // one.
        edit_name.addTextChangedListener(this);
        edit_name_zs.addTextChangedListener(this);
    }

    private void btn() {
        //地区
        relat_dq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView(false);
            }
        });
        //完成
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sure();
            }
        });
        //返回
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //上传头像
        img_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup layout is inflated on every avatar tap, so nothing from an earlier
                // popup is reused.
                View layout_Tx = LayoutInflater.from(Loging_ws.this).inflate(R.layout.layout_popupwindow, null);
                TextView btn_camera = layout_Tx.findViewById(R.id.btn_camera);
                TextView btn_photo = layout_Tx.findViewById(R.id.btn_photo);
                TextView btn_cancel = layout_Tx.findViewById(R.id.btn_cancel);
                //创建对应视图宽度与高度的弹框
                final PopupWindow popWin = new PopupWindow(layout_Tx, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //PopupWindow中的点击事件必须使用该方法
                popWin.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                //设置点击取消
                popWin.setOutsideTouchable(true);
                //第一参数是这个popupwindow的parent view，第二和第三个参数就是相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
                popWin.showAtLocation(LayoutInflater.from(Loging_ws.this).inflate(R.layout.loging_ws, null), Gravity.BOTTOM, 0, 0);
                //设置窗口以外颜色
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;// 设置透明度
                getWindow().setAttributes(params);
                //设置窗口取消监听，取消时取消颜色
                popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs on every way the popup closes, including outside touches and the
                        // dismiss() calls after a camera or gallery choice, so the dimming is
                        // always undone.
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });
                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request code must match the case in onActivityResult. With min and
                        // max set to 1, the result list holds a single item, and compress(true)
                        // supplies the compress path that gets uploaded.
                        PictureSelector.create(Loging_ws.this)
                                .openCamera(PictureMimeType.ofImage())
                                .minSelectNum(1)// 最小选择数量
                                .maxSelectNum(1)
                                .compress(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        popWin.dismiss();
                    }
                });
                btn_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same request code and the same single-item, compressed settings
                        // as the camera branch, so both choices end up in the same case of
                        // onActivityResult.
                        PictureSelector.create(Loging_ws.this)
                                .openGallery(PictureMimeType.ofImage())
                                .minSelectNum(1)// 最小选择数量
                                .maxSelectNum(1)
                                .compress(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        popWin.dismiss();
                    }
                });
            }
        });
    }
    /**
     * Starts empty. The first showPickerView call fills it with two entries from getDefaultCity,
     * and later selections overwrite entries 0 and 1, so the picker reopens on the last choice.
     */
    private int[] selectedIndex = {};
    private String cityCode = "";
    /**
     * Guards loadCityInfo so the lists are not appended to twice; parseAreaData sets it only after
     * both lists are built.
     */
    private boolean isLoaded = false;
    private int curPage = 1;//当前页
    /**
     * Kept parallel to options1Items and options2Items: index i refers to the same province in all
     * three, which lets the select listener turn wheel positions back into ids.
     */
    private List<ProvinceBean.DataBean> provinceItems = new ArrayList<>();
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * Holds "provinceId,cityId" from the last pick; for example, a province id of 11 and a city id
     * of 1101 give "11,1101". It stays at its initial value if no region is picked before Sure
     * runs.
     */
    private String address_ids = "";
    private void loadCityInfo() {
        if (isLoaded) {
            return;
        }
        // The text must be a JSON object whose "data" array holds the provinces. A JSONException
        // is only printed, which leaves the lists empty and isLoaded false.
        String jsonString = GetJsonDataUtil.getJson(this, "area.json");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            parseAreaData(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析城市
     *
     * @param jsonArray
     */
    private void parseAreaData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            ProvinceBean.DataBean cityData = null;
            try {
                // Each array element is turned back into a string and mapped by Gson onto a
                // DataBean, one province per element, keeping the file's order.
                cityData = new Gson().fromJson(String.valueOf(jsonArray.get(i)), ProvinceBean.DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            provinceItems.add(cityData);
        }

        // 添加城市数据
        for (ProvinceBean.DataBean provinceBean : provinceItems) {
            // Province names and their city-name lists are appended in the same pass, so
            // options2Items.get(i) is always the city list for options1Items.get(i).
            List<String> options2Items_temp = new ArrayList<>();
            for (ProvinceBean.DataBean.AttrBean cityBean : provinceBean.getAttr()) {
                String cityName = cityBean.getName();
                options2Items_temp.add(cityName);
            }
            //该省的城市列表
            options1Items.add(provinceBean.getName());
            // 该省的所有城市列表数据
            options2Items.add(options2Items_temp);
        }

        isLoaded = true;
    }
    /**
     * 显示地址选取器
     *
     * @param isDlg
     */
    private void showPickerView(boolean isDlg) {
        // Only true before the first open; after that the array already holds two indexes.
        if (selectedIndex.length <1 ) {
            selectedIndex = getDefaultCity();
        }

        // The picker has only two wheels, so options3 is ignored.
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedIndex[0] = options1;
                selectedIndex[1] = options2;
                // Both ids and the displayed text are read through provinceItems with the same two
                // positions that the wheels reported, which relies on the parallel lists built in
                // parseAreaData.
                address_ids = provinceItems.get(options1).getId()+","+provinceItems.get(options1).getAttr().get(options2).getId();
                tv_address.setText(provinceItems.get(options1).getName()+provinceItems.get(options1).getAttr().get(options2).getName());
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .isDialog(isDlg) //是否显示为对话框样式
                .setSelectOptions(selectedIndex[0], selectedIndex[1])
                .build();

        // Two lists give a two-level picker in which the second wheel follows the province chosen
        // on the first.
        pickerView.setPicker(options1Items, options2Items);
        pickerView.show();
    }
    /**
     * Reads the "address" preferences file, which this class never writes; each index falls back
     * to 0, so a fresh install starts on the first province and its first city.
     */
    private int[] getDefaultCity() {
        int selectedIndex[] = {0, 0};
        SharedPreferences citySp = getSharedPreferences("address", Context.MODE_PRIVATE);
        selectedIndex[0] = citySp.getInt("provinceIndex", 0);
        selectedIndex[1] = citySp.getInt("cityIndex", 0);
        return selectedIndex;
    }

    /**
     * 解析上传
     */
    private void uploadImage(String path){
        // The dialog blocks outside touches and is dismissed in every callback branch below.
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        File file = new File(path);
        OkHttpClient okHttpClient = new OkHttpClient();
        // The whole file is sent as octet-stream under the form field "file", with the file's own
        // name as the part's filename.
        final RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/index/Common/upload ")
                .post(requestBody)
                .build();
        // enqueue runs the request off the main thread, and its callbacks arrive on an OkHttp
        // worker thread, so every dialog and toast call is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.showToast(Loging_ws.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is turned into a string before it is
                // parsed.
                String str = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getString coerces a numeric code to text, so a JSON 1 and "1" both pass the
                    // check.
                    String code = jsonObject.getString("code");
                    if (code.equals("1")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                try {
                                    // Assigned on the UI thread, the same thread on which Sure
                                    // later reads it for "pic".
                                    data = jsonObject.getString("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // optString yields an empty string when the reply has no "msg", so
                                // the toast may be blank.
                                ToastUtils.showToast(Loging_ws.this, jsonObject.optString("msg"));
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows the same toast as a network failure.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showToast(Loging_ws.this,"网络加载失败");
                        }
                    });
                }
            }
        });
    }
    /**
     * 完成
     */
    private void Sure(){
        // The fields are sent as they stand: the text is not checked, and there is no wait for a
        // pending upload to finish.
        ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        Map<String,Object> map = new HashMap<>();
        map.put("pic",data);
        map.put("nickname",edit_name.getText().toString());
        map.put("trueName",edit_name_zs.getText().toString());
        map.put("address_ids",address_ids);
        map.put("phone",phone);
        map.put("password",password);
        // The "yqm" key is always sent with an empty string.
        map.put("yqm","");
        map.put("openid",openid);
        // Only the key names are logged, not the phone, password or other values.
        LogUtil.e("AAA","params===="+map.keySet());
        // Both callbacks post their work with runOnUiThread before they touch the dialog or show
        // toasts.
        OkHttpUtils.sendRequest("https://api.example/index/Logreg/set_user", map, new OkHttpUtils.MyCallBack(){
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_ws.this,"网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("AAA","response: "+response);
                            String code  = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // The server's msg is shown for every parsed reply, whether it
                            // succeeded or failed.
                            ToastUtils.showToast(Loging_ws.this,msg);
                            if (code.equals("1")){
                                // Only code "1" moves on to sign in with the same phone and
                                // password that were just sent.
                                Loging();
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
     * Required by TextWatcher; the handling happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable editable) {
        // Enables the button once either field has text, and nothing in this class disables it
        // again. The counters show length against 13 and 8 after every change, emptied fields
        // included; for example, a nickname of "abc" shows "3/13".
        if (!TextUtils.isEmpty(edit_name.getText().toString()) || !TextUtils.isEmpty(edit_name_zs.getText().toString())){
            btn_sure.setEnabled(true);
        }
        tv_number.setText(edit_name.length()+"/13");
        tv_number_zs.setText(edit_name_zs.length()+"/8");
    }
   /**
    * Signs in with the stored phone and password after the profile has been saved. On success it
    * persists the session and replaces this screen with MainActivity.
    */
   private void Loging(){
       ZLoadingDialog dialog = new ZLoadingDialog(this);
       dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
               .setLoadingColor(Color.WHITE)//颜色
               .setHintText("Loading...")
               .setCanceledOnTouchOutside(false)
               .setHintTextSize(16) // 设置字体大小 dp
               .setHintTextColor(Color.WHITE)  // 设置字体颜色
               .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
               .show();
       // Only the phone and password are sent; openid and the profile fields are not part of this
       // request.
       Map<String, Object> params = new HashMap<>();
       params.put("phone",phone);
       params.put("password",password);
       Log.e("AAA","登录");
       OkHttpUtils.sendRequest("https://api.example/index/Logreg/do_login", params, new OkHttpUtils.MyCallBack() {
           @Override
           public void onFailure(IOException e) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       ToastUtils.showToast(Loging_ws.this,"网络加载失败,请检查网络");
                       dialog.dismiss();
                   }
               });
           }
           @Override
           public void onResponse(String response) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       dialog.dismiss();
                       try {
                           Log.e("AAA","登录: response");
                           JSONObject jsonObject = new JSONObject(response);
                           String code = jsonObject.getString("code");
                           String msg = jsonObject.getString("msg");
                           ToastUtils.showToast(Loging_ws.this,msg);
                           if (code.equals("1")){
                               // "data" is read as a string and parsed again as a nested object
                               // that holds token and user_id.
                               String data= jsonObject.getString("data");
                               JSONObject jsonObject1 = new JSONObject(data);
                               String token = jsonObject1.getString("token");
                               String user_id = jsonObject1.getString("user_id");
                               SharedPreferences.Editor editor = sharedPreferences.edit();
                               editor.putString("token", token);
                               editor.putString("user_id", user_id);
                               editor.putBoolean("isFirstRun", false);
                               // commit writes synchronously, so the token and flag are on disk
                               // before MainActivity is started.
                               editor.commit();
                               Intent intent = new Intent(Loging_ws.this, MainActivity.class);
                               startActivity(intent);
                               // Finishing removes this screen, so Back from MainActivity does not
                               // return here.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick or capture returns another result code and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        // Only the first item is used; the picker's maxSelectNum(1) limits the
                        // list to one entry.
                        LocalMedia localMedia = selectList.get(0);
                        // The preview loads the original path, while the upload below sends a
                        // compressed or Android Q copy.
                        Glide.with(Loging_ws.this).load(localMedia.getPath()).into(img_tx);
                        // When getSDKVersionNumber reports P or above, getAndroidQToPath is
                        // uploaded if it is non-null; otherwise the compress path is used.
                        if (Base64Utils.getSDKVersionNumber() >= Build.VERSION_CODES.P) {
                            try {
                                if (selectList.get(0).getAndroidQToPath() == null){
                                    uploadImage(localMedia.getCompressPath());
                                } else {
                                    uploadImage(selectList.get(0).getAndroidQToPath());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Below P, the compressed copy that compress(true) requested is
                                // always the file that gets uploaded.
                                uploadImage(localMedia.getCompressPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
                        outOfBoundsException.printStackTrace();
                    }
                    break;
            }
        }
        // super is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
