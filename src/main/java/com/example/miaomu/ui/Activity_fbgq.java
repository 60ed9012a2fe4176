/*
 * Runs the screen for publishing or editing a supply listing: intent extras prefill the form and
 * the image list, and the form is then posted to the server with the saved login token. Picked or
 * photographed images are uploaded one at a time as soon as they are chosen. Each returned server
 * path is appended both to imgList, which feeds the grid, and to a parallel thumbnail list used
 * for full-screen preview. The origin field is filled from a two-level province/city picker built
 * once from a bundled area JSON file. When type is "2" a delete action is also offered, and a
 * server code of "1000" on submit or delete clears the stored login and opens the login screen.
 */
package com.example.miaomu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.miaomu.R;
import com.example.miaomu.adapter.UploadAdapter;
import com.example.miaomu.bean.ProvinceBean;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.person.Activity_kthy;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.GetJsonDataUtil;
import com.example.miaomu.uitls.GlideEngine;
import com.example.miaomu.uitls.ImageLoader;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.MyGridView;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.ThumbViewInfo;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_fbgq extends BaseActivity {
    private RelativeLayout relat_back;
    private RelativeLayout relat_cd;
    private TextView tv_tj;
    private TextView tv_title;
    private SharedPreferences sharedPreferences;
    private String token;
    /**
     * Index 0 always holds the "" add entry and later entries are server image paths; the grid
     * adapter is given this same list, so a grid position equals a list index.
     */
    private List<String> imgList = new ArrayList<>();
    private Toolbar toolbar;
    private EditText edit_pz;
    private EditText edit_cpgg;
    private TextView tv_address;
    private EditText edit_gmrxm;
    private EditText edit_gmr_phone;
    private EditText edit_gyxq;
    /**
     * Prefill values and mode, all read from the intent extras in onCreate; type and gmcd must be
     * non-null because equals is called on them in findId.
     */
    private String gypz,gygg,gmcd,gyr,gyrdh,gyxqjs,type,id;
    private UploadAdapter lookGvAdapter;
    private final int TYPE_LOOK = 1;
    private MyGridView gvImage;
    private String phone;
    private String password;
    private String openid;
    private TextView tv_shanchu;

    //把所有UC的放到图片集合中进行查看图片
    final ArrayList<ThumbViewInfo> mThumbViewInfoList = new ArrayList<>();
    /**
     * Set by parseAreaData so the bundled area file is parsed at most once per activity instance.
     */
    private boolean isLoaded = false;
    /**
     * provinceItems, options1Items and options2Items are filled in the same order, so a picker
     * index selects the same province in all three lists.
     */
    private List<ProvinceBean.DataBean> provinceItems = new ArrayList<>();
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * Comma-joined province id and city id of the last picker choice, for example "3,17".
     */
    private String address_ids="";
    /**
     * Stays empty until the picker is first opened; it then becomes a two-element array of
     * province index and city index.
     */
    private int[] selectedIndex = new int[]{};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbqg);


        // The token read here is sent with every request, and the "isloading" preferences are
        // wiped when the server answers "1000".
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");

        // Expects the extras imgs, gypz, gygg, gmcd, gyr, gyrdh, gyxqjs, id and type.
        Bundle bundle = this.getIntent().getExtras();
        imgList = bundle.getStringArrayList("imgs");
        gypz = bundle.getString("gypz");
        gygg = bundle.getString("gygg");
        gmcd = bundle.getString("gmcd");
        gyr = bundle.getString("gyr");
        gyrdh = bundle.getString("gyrdh");
        gyxqjs = bundle.getString("gyxqjs");
        id = bundle.getString("id");
        type = bundle.getString("type");
        List<String> mData = new ArrayList<>();
        // A list that does not start with the add entry gets it here, an empty one included; the
        // publish screens pass [""] already.
        if (imgList.isEmpty() || !imgList.get(0).equals("")){
            mData.add("");
            for (int i=0;i<imgList.size();i++){
                String imgs = imgList.get(i);
                LogUtil.e("AAA", "imgs========" + imgs);
                mData.add(imgs);
            }
            imgList.addAll(mData);
            LogUtil.e("AAA","One----------"+mData);

            imgList = mData;
        }

        // Order matters: the area lists must exist before the picker opens, and btn() sets
        // listeners on views that findId() looks up, so swapping those two calls would fail on
        // unset fields.
        loadCityInfo();
        findId();
        btn();
        User();
    }

    //获取控件ID
    private void findId() {

        tv_shanchu = findViewById(R.id.tv_shanchu);

        edit_pz = findViewById(R.id.edit_pz);
        edit_cpgg = findViewById(R.id.edit_cpgg);
        edit_gmrxm = findViewById(R.id.edit_gmrxm);
        edit_gmr_phone = findViewById(R.id.edit_gmr_phone);
        edit_gyxq = findViewById(R.id.edit_gyxq);
        LogUtil.e("AAA", "imgList" + imgList);
        // Starts at index 1 so the add entry at index 0 gets no thumbnail, keeping the two lists
        // offset by exactly one.
        JSONArray jsonArray = new JSONArray(imgList);
        for (int i = 1; i < jsonArray.length(); i++) {
            try {
                // Thumbnails need a full address, so each stored relative path is prefixed with
                // the server base address.
                mThumbViewInfoList.add(new ThumbViewInfo("https://nursery.example/" + jsonArray.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tv_address = findViewById(R.id.tv_address);

        edit_pz.setText(gypz);
        edit_cpgg.setText(gygg);
        // An empty origin leaves tv_address with whatever text the layout gives it.
        if (!gmcd.equals("")) {
            tv_address.setText(gmcd);
        }
        edit_gmrxm.setText(gyr);
        edit_gmr_phone.setText(gyrdh);
        edit_gyxq.setText(gyxqjs);
        // Only type "2" shows the delete action, which calls Delat() with the listing id from the
        // extras.
        if (type.equals("2")){
            tv_shanchu.setVisibility(View.VISIBLE);
            tv_shanchu.setText("删除");
            tv_shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Delat();
                }
            });
        }


        //设置沉浸状态布局
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_fbgq.this, toolbar);
        StatusBarUtil.setDarkMode(Activity_fbgq.this);

        relat_cd = findViewById(R.id.relat_cd);
        tv_tj = findViewById(R.id.tv_tj);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("发布供应");
        relat_back = findViewById(R.id.relat_back);

        gvImage = findViewById(R.id.gv_pic);
        lookGvAdapter = new UploadAdapter(this);
        // The adapter shares imgList itself, so later add() and remove() calls on imgList show up
        // once notifyDataSetChanged() is called.
        lookGvAdapter.setObjects(imgList);
        gvImage.setAdapter(lookGvAdapter);

        lookGvAdapter.setAction(new UploadAdapter.ImageAction() {
            @Override
            public void img(int position) {
                // Position 0 is the add entry and opens the camera/gallery popup; any other
                // position previews that image.
                if (position == 0) {
                    //选择图片上传,使用第三方相册选择框架
                    View contentView = LayoutInflater.from(Activity_fbgq.this).inflate(R.layout.pop_pz, null);
                    RelativeLayout relat_tp = contentView.findViewById(R.id.relat_tp);
                    RelativeLayout relat_pz = contentView.findViewById(R.id.relat_pz);
                    PopupWindow popupWindow = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // A background drawable together with outside-touchable lets a tap outside the
                    // popup dismiss it.
                    popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setAnimationStyle(R.style.AnimationUpPopup);

                    View rootview = LayoutInflater.from(Activity_fbgq.this).inflate(R.layout.activity_fbgq, null);
                    popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 10);

                    // The window is dimmed to half alpha while the popup is up, and the dismiss
                    // listener below restores full alpha whatever closes the popup.
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = .5f;
                    getWindow().setAttributes(params);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                        }
                    });

                    relat_pz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1 is the only case onActivityResult handles, and the
                            // camera and gallery paths both use it. compress(true) is what makes
                            // getCompressPath() return a file there.
                            PictureSelector.create(Activity_fbgq.this)
                                    .openCamera(PictureMimeType.ofImage())
                                    .loadImageEngine(GlideEngine.createGlideEngine())
                                    .compress(true)
                                    .imageSpanCount(4)
                                    .freeStyleCropEnabled(false)
                                    .minSelectNum(1)//设置最小可选图片的数量
                                    .maxSelectNum(3) // 设置可以选择图片的总数量
                                    .forResult(1);
                            popupWindow.dismiss();
                        }
                    });
                    relat_tp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureSelector.create(Activity_fbgq.this)
                                    .openGallery(PictureMimeType.ofImage())
                                    .loadImageEngine(GlideEngine.createGlideEngine())
                                    .compress(true)
                                    .imageSpanCount(4)
                                    .freeStyleCropEnabled(false)
                                    .minSelectNum(1)//设置最小可选图片的数量
                                    .maxSelectNum(3) // 设置可以选择图片的总数量
                                    .forResult(1);
                            popupWindow.dismiss();
                        }
                    });


                } else {
                    //使用第三方框架进行预览图片,显示一组图片
                    ZoomMediaLoader.getInstance().init(new ImageLoader());
                    GPreviewBuilder.from(Activity_fbgq.this)
                            .setData(mThumbViewInfoList)
                            .setCurrentIndex(position - 1)
                            .setSingleFling(true)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start();
                }
            }

            @Override
            public void del(int position) {
                // Both lists shrink by one with the same offset, so deleting grid position 1
                // removes imgList[1] and thumbnail 0.
                imgList.remove(position);
                mThumbViewInfoList.remove(position - 1);
                lookGvAdapter.notifyDataSetChanged();

            }
        });

    }

    private void loadCityInfo(){
        if (!isLoaded) {
            // Reads the bundled asset named area.json; its top-level object must contain a "data"
            // array or the JSONException is only logged and the picker stays empty.
            String jsonData =  GetJsonDataUtil.getJson(this,"area.json");//获取assets目录下的json文件数据

            try {
                JSONObject reader = new JSONObject(jsonData);
                JSONArray jsonArray = reader.getJSONArray("data");
                parseAreaData(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseAreaData(JSONArray jsonArray){

        for (int i = 0;i<jsonArray.length();i++){

            ProvinceBean.DataBean bean = null;

            try {
                // Each array element is turned back into text and mapped by Gson onto a DataBean,
                // whose attr list holds that province's cities.
                bean = new Gson().fromJson(String.valueOf(jsonArray.get(i)), ProvinceBean.DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            provinceItems.add(bean);
        }

        // Builds the picker data: options1Items gets one province name per bean, and options2Items
        // at the same index gets the list of that province's city names.
        for (ProvinceBean.DataBean bean : provinceItems) {

            List<String> cityList = new ArrayList<>();
            for (ProvinceBean.DataBean.AttrBean area : bean.getAttr()) {
                cityList.add(area.getName());
            }

            options1Items.add(bean.getName());
            options2Items.add(cityList);
        }


        // Set only after both lists are fully built.
        isLoaded = true;
    }

    private void showPickerView(boolean isDialog) {// 弹出选择器
        // On first use the start position comes from saved preferences, and later opens reuse the
        // last choice that selectedIndex recorded.
        if(selectedIndex.length<1){
            selectedIndex = getDefaultCity();
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(Activity_fbgq.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {

                // Writes into the two-element array from getDefaultCity, so the next open starts
                // at this province and city.
                selectedIndex[0] = option1;
                selectedIndex[1] = option2;
                // Indexes the beans directly, which works because options1Items and options2Items
                // were built in the same order as provinceItems and their attr lists.
                address_ids = provinceItems.get(option1).getId() + ","
                        + provinceItems.get(option1).getAttr().get(option2).getId();
                // The "province city" text set here is what Tj() sends as chandi.
                tv_address.setText(provinceItems.get(option1).getName() + " "
                        + provinceItems.get(option1).getAttr().get(option2).getName());

            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .isDialog(isDialog)
                .setSelectOptions(selectedIndex[0],selectedIndex[1])
                .build();

        // Linked two-level picker: the city column shows options2Items[option1] for the province
        // currently selected.
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }

    /**
     * 默认选择的地址
     */
    private int[] getDefaultCity(){
        int[] place = new int[2];
        // Missing keys default to index 0 for both province and city.
        SharedPreferences setAddress = this.getSharedPreferences("address", Context.MODE_PRIVATE);
        place[0] = setAddress.getInt("provinceIndex",0);
        place[1] = setAddress.getInt("cityIndex",0);

        return place;
    }

    //点击事件方法
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("AAA","getImageArrStr(imgList)"+imgList.size());
                //判断是否有处地
                if (tv_address.getText().toString().equals("请选择供苗产地")){
                    ToastUtils.showToast(Activity_fbgq.this,"请选择供苗产地");
                    return;
                }
                if (imgList.toString().equals("[]")){
                    ToastUtils.showToast(Activity_fbgq.this,"请上传图片介绍");
                    return;
                }
                // Tj() sends whatever the form fields hold.
                Tj();
            }
        });

        relat_cd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                showPickerView(false);
            }
        });
    }

    /**
     * Drops a leading "" from a copy of the list passed in, so imgList keeps its add entry when
     * the submit is refused and the screen stays. The list must be non-empty, because get(0) is
     * read first. For example, ["", "a.jpg", "b.jpg"] becomes "a.jpg,b.jpg", and an empty
     * remainder gives "".
     */
    private String getImageArrStr(List<String> urlList) {
        StringBuilder sb = new StringBuilder();
        urlList = new ArrayList<>(urlList);
        if(urlList.get(0).equals("")){
            urlList.remove(0);
        }

        for (String url:urlList) {
            sb.append(url);
            sb.append(",");
        }
        String allUrl = sb.toString();
        if(!allUrl.equals("")){
            allUrl = allUrl.substring(0,allUrl.lastIndexOf(","));
        }
        return allUrl;
    }
    private void Tj() {
        HashMap<String, Object> map = new HashMap<>();
        // Type "1" sends no id; any other type also sends the listing id, so the same endpoint
        // handles both cases.
        if (type.equals("1")){
            map.put("token",token);
            // getImageArrStr drops the add entry and a comma is appended, so ["", "a.jpg",
            // "b.jpg"] is sent as "a.jpg,b.jpg," and an image-less list as ",".
            map.put("image",getImageArrStr(imgList)+",");
            map.put("name",edit_pz.getText().toString());
            map.put("guige",edit_cpgg.getText().toString());
            map.put("chandi",tv_address.getText().toString());
            map.put("trueName",edit_gmrxm.getText().toString());
            map.put("phone",edit_gmr_phone.getText().toString());
            map.put("content",edit_gyxq.getText().toString());

        }else {
            map.put("token",token);
            map.put("id",id);
            map.put("image",getImageArrStr(imgList)+",");
            map.put("name",edit_pz.getText().toString());
            map.put("guige",edit_cpgg.getText().toString());
            map.put("chandi",tv_address.getText().toString());
            map.put("trueName",edit_gmrxm.getText().toString());
            map.put("phone",edit_gmr_phone.getText().toString());
            map.put("content",edit_gyxq.getText().toString());
        }

        OkHttpUtils.sendRequest("https://nursery.example/index/Index/fb_gongying", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_fbgq.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The screen may have been closed while the request was pending, so the reply is
                // ignored once the activity is finishing.
                if (Activity_fbgq.this != null && !Activity_fbgq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // The server's msg is toasted for every code before the code is
                                // checked.
                                ToastUtils.showToast(Activity_fbgq.this,object.getString("msg"));

                                // Code "1": a local "GYSX" broadcast with SX=yes tells listeners
                                // the listing changed, then the screen closes. Code "2" opens
                                // Activity_kthy and keeps this screen.
                                if (object.getString("code").equals("1")){
                                    Intent intent = new Intent("GYSX");
                                    intent.putExtra("SX","yes");
                                    LocalBroadcastManager.getInstance(Activity_fbgq.this).sendBroadcast(intent);
                                    finish();
                                }else if (object.getString("code").equals("2")){
                                    Intent intent = new Intent(Activity_fbgq.this,Activity_kthy.class);
                                    startActivity(intent);
                                    ToastUtils.showToast(Activity_fbgq.this,"开通VIP才能发布信息");
                                }else if (object.getString("code").equals("1000")){
                                    // Code "1000": the stored login, token included, is cleared
                                    // with a synchronous commit before the login screen opens with
                                    // empty phone and password. A "Loging" broadcast with
                                    // loging=yes is then sent to listeners.
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_fbgq.this,Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_fbgq.this).sendBroadcast(intent1);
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

    //个人信息
    private void User() {
        // Asks for the current user's profile with the token only, in order to prefill the contact
        // fields.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token",token);

        OkHttpUtils.sendRequest("https://nursery.example/index/User/index", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_fbgq.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_fbgq.this != null && !Activity_fbgq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("code").equals("1")){
                                    UserBean bean = new Gson().fromJson(response,UserBean.class);
                                    // The profile reply usually arrives after findId() has shown
                                    // the gyr and gyrdh extras, so a successful reply replaces
                                    // them with the account's name and phone.
                                    edit_gmrxm.setText(bean.getData().getTrueName());
                                    edit_gmr_phone.setText(bean.getData().getTel());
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


    private void Delat(){
        // Deletes the listing whose id came in the extras; only codes "1" and "1000" lead to any
        // action beyond logging.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token",token);
        map.put("id",id);


        OkHttpUtils.sendRequest("https://nursery.example/index/Index/gongying_delete", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_fbgq.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_fbgq.this != null && !Activity_fbgq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("code").equals("1")){

                                    // On success a local "Delat_Gy" broadcast with delat=yes is
                                    // sent, so listeners can drop the listing, and the screen
                                    // closes.
                                    Intent intent = new Intent("Delat_Gy");
                                    intent.putExtra("delat","yes");
                                    LocalBroadcastManager.getInstance(Activity_fbgq.this).sendBroadcast(intent);
                                    finish();

                                }else if (object.getString("code").equals("1000")){
                                    sharedPreferences.edit().clear().commit();
                                    Intent intent = new Intent(Activity_fbgq.this,Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_fbgq.this).sendBroadcast(intent1);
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

    //上传图片
    private void uploadImage(String urlImg){
        // Sends one local file as a multipart form part named "file", using a new OkHttpClient for
        // each call, and enqueues it asynchronously.
        File file = new File(urlImg);
        MediaType fileType = MediaType.parse("application/octet-stream");
        OkHttpClient client = new OkHttpClient();//创建OKhttpClient对
        RequestBody fileBody = RequestBody.create(fileType,file);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"))
                .addFormDataPart("file", file.getName(), fileBody)//file是服务端对应的字段
                .build();
        Request request = new Request.Builder()
                .url("https://nursery.example/index/Common/upload")
                .post(multipartBody)
                .build();
        client.newCall( request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; only list and adapter changes are
                // posted to the UI thread.
                String str = response.body().string();
                Log.e("AAA", "上传头像成功 昵称str: " + str);
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getString("code").equals("1")){

                        runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 try {
                                     String data = object.getString("data");
                                     LogUtil.e("AAA","data===="+data);
                                     // imgList includes the add entry, so a size above 3 means
                                     // three images are already present; with "" plus three paths
                                     // the size is 4 and a fourth upload is refused with a toast.
                                     if (imgList.size() > 3){
                                         ToastUtils.showToast(Activity_fbgq.this,"最多上传三张图片");
                                     }else {
                                         imgList.add(data);
                                         // The thumbnail is appended alongside the path so the
                                         // one-position offset between the two lists holds.
                                         mThumbViewInfoList.add(new ThumbViewInfo("https://nursery.example/" + data));
                                     }
                                     LogUtil.e("AAA","上传===="+imgList);
                                     lookGvAdapter.notifyDataSetChanged();

                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }
                         });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 选择图片后，获得路径
     * 直接上传服务器进行显示
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches the forResult(1) calls of both the camera and the gallery popup options.
                case 1:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    // Each selected file is uploaded on its own, so the order of the images
                    // follows the order in which the uploads finish. With three picked and images
                    // already present, the ones past the limit are refused.
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia media = selectList.get(i);
                        uploadImage(media.getCompressPath());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard; the event is still passed on normally
        // afterwards, so the touched view also receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        //必不可少，否则所有的组件都不会有TouchEvent了

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. A non-EditText or null focus never hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons make a touch on the exact edge count as outside; for example, a
            // field at left 40, top 200, 300 wide and 60 high keeps the keyboard only for 40 < x <
            // 340 and 200 < y < 260.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
