/*
 * Shows a paged list for the category whose id and name arrive in the intent extras, lets the user
 * narrow it by a province and city chosen from the bundled area.json, and lets them send a phone
 * number to join. onCreate finds the views, wires the listeners, parses the area data and then
 * asks for page 1. Pull-to-refresh, load-more and the city picker all change the shared fields
 * page, reloads and address, and each then calls News_four_list. Response handlers run on the UI
 * thread, so page, reloads and the adapter are only touched there once a request is sent. The
 * picker relies on loadCityInfo having filled the option lists first.
 */
package com.example.miaomu.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.miaomu.R;
import com.example.miaomu.adapter.Adapte_douyin;
import com.example.miaomu.bean.DylmBean;
import com.example.miaomu.bean.ProvinceBean;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.GetJsonDataUtil;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Acvity_dylm extends BaseActivity {
    /**
     * Empty until the picker first opens. From then on it holds two indices, province then city,
     * taken from getDefaultCity.
     */
    private int[] selectedIndex={};
    private ImageView img_join;
    private SmartRefreshLayout refreshLayout;
    private Adapte_douyin adapte_douyin;
    private Toolbar toolbar;
    private TextView tv_qu;
    private LinearLayout linenr_back,linner_dingwei;
    private RecyclerView recy_all;
    private int cat_id;
    /**
     * token is read from preferences in findId and is sent only with the join request.
     */
    private String address_ids="",name,token;
    /**
     * provinceItems, options1Items and options2Items run in parallel. Index i is the same province
     * in all three, and options2Items.get(i) lists its city names in the order of
     * provinceItems.get(i).getAttr().
     */
    private List<ProvinceBean.DataBean> provinceItems= new ArrayList<>();
    private List<String> options1Items = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * Stops loadCityInfo from parsing a second time, which would append duplicate provinces to the
     * lists.
     */
    private boolean isLoaded=false;
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * The page number the next list request will send. It is 1 for a fresh list.
     */
    private int page=1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier page cannot land on the reloaded list.
     */
    private int reloads;
    private List<DylmBean.DataBean.ListBean> listBeans=new ArrayList<>();
    /**
     * Sent as the filter. It stays empty until a city is picked, then holds "province city".
     */
    private String address="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvity_dylm);
        // The launching intent must carry extras. If the "cat_id" key is missing, getInt yields 0.
        Bundle bundle = getIntent().getExtras();
        cat_id = bundle.getInt("cat_id");
        name = bundle.getString("name");
        findId();
        btn();
        // The area lists are filled synchronously here, before any click can open the picker.
        loadCityInfo();
        News_four_list();
    }

    private void findId() {
        // The token comes from the "isloading" preferences and is "" when none is stored.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_qu = findViewById(R.id.tv_qu);
        linner_dingwei = findViewById(R.id.linner_dingwei);
        linner_dingwei.setVisibility(View.VISIBLE);
        img_join = findViewById(R.id.img_join);
        linenr_back = findViewById(R.id.linenr_back);
        recy_all = findViewById(R.id.recy_all);
        // The adapter starts on listBeans. Later data reaches it only through setNewData or
        // addData.
        adapte_douyin = new Adapte_douyin(this, listBeans);
        // A staggered grid with one span lays the items out like a plain vertical list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(adapte_douyin);
        recy_all.setNestedScrollingEnabled(false);
        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this,toolbar);
        StatusBarUtil.setDarkMode(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes the request replace the list and bump reloads, so
                // late answers for older pages are dropped.
                page=1;
                News_four_list();
                // The spinner stops after a fixed 2000 ms, whether or not the response has come
                // back.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request so that the next page is asked for, and
                // stepped back if the request fails. The response is appended because the page
                // sent is not 1.
                page++;
                News_four_list();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        img_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_join();
            }
        });
        linner_dingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                // Passing false shows the picker as a normal overlay rather than in dialog mode.
                showPickerView(false);
            }
        });
    }
    /**
     * Builds a custom dialog titled "加入" plus the category name. Confirming sends the phone text
     * through add_news_user and then closes the dialog; cancelling only closes it.
     */
    private void dialog_join() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View view = View.inflate(this, R.layout.dialog_join, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        EditText edit_phone = view.findViewById(R.id.edit_phone);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);
        final AlertDialog dialog = builder.create();
        tv_title.setText("加入"+name);
        dialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone text is read when the button is clicked, not when the dialog is built.
                add_news_user(edit_phone.getText().toString());
                dialog.dismiss();
            }
        });
    }
    /**
     * Expects the asset to be a JSON object with a "data" array. On a JSONException the lists stay
     * empty and isLoaded stays false, so a later call would try again.
     */
    private void loadCityInfo() {
        if (!isLoaded) {
            String json = GetJsonDataUtil.getJson(this, "area.json");
            try {
                JSONObject json_all = new JSONObject(json);
                JSONArray data = json_all.getJSONArray("data");
                parseAreaData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Works in two passes. The first turns each array element into a province bean via Gson, and
     * the second copies the province names and each province's city names into the picker lists.
     */
    private void parseAreaData(JSONArray location) {
        for (int i = 0; i < location.length(); i++) {
            ProvinceBean.DataBean entity = null;
            try {
                entity = new Gson().fromJson(String.valueOf(location.get(i)), ProvinceBean.DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            provinceItems.add(entity);
        }
        for (ProvinceBean.DataBean oneBean : provinceItems) {
            List<String> cityNameList = new ArrayList<>();
            for (ProvinceBean.DataBean.AttrBean cityBean : oneBean.getAttr()) {  //遍历该省的城市
                String cityName = cityBean.getName();  //添加城市
                cityNameList.add(cityName);
            }
            options1Items.add(oneBean.getName());
            options2Items.add(cityNameList);
        }
        isLoaded = true;
    }
    /**
     * 通过OptionsPickerView对地址进行选择
     */
    private void showPickerView(boolean isDialog) {// 弹出城市选择器
        // Only the first opening reads the saved indices. After that the array keeps the user's
        // last choice.
        if (selectedIndex.length < 1) {
            selectedIndex = getDefaultCity();
        }
        // The listener below writes into the field's array, so the next call pre-selects the last
        // chosen province and city.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedIndex[0] = options1;
                selectedIndex[1] = options2;
                // Builds "provinceId,cityId" from the chosen province and its city at the picked
                // indices.
                address_ids = provinceItems.get(options1).getId() + "," + provinceItems.get(options1).getAttr().get(options2).getId();
                tv_qu.setText(provinceItems.get(options1).getAttr().get(options2).getName());
                // For example, province "A" with city "B" gives the address "A B", which the next
                // request sends as its filter.
                address=provinceItems.get(options1).getName()+" "+provinceItems.get(options1).getAttr().get(options2).getName();
                // The page is reset so that the filtered results replace the list instead of being
                // appended to it.
                page=1;
                News_four_list();
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).isDialog(isDialog)
                .setSelectOptions(selectedIndex[0], selectedIndex[1])  //设置默认选中项
                .build();
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }
    /**
     * 获取用户选择地点
     */
    private int[] getDefaultCity() {
        int[] indexs = new int[2];
        SharedPreferences shared_address = getSharedPreferences("address", Context.MODE_PRIVATE);
        int province_index = shared_address.getInt("provinceIndex", 0);
        int city_index = shared_address.getInt("cityIndex", 0);
        indexs[0] = province_index;
        indexs[1] = city_index;
        return indexs;
    }
    /**
     * Posts page, cat_id and address to the list endpoint. It captures the page sent and the
     * reload count so that the callbacks can decide whether to replace, append, roll back or
     * ignore.
     */
    private void News_four_list() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("cat_id", cat_id);
        map.put("address", address);
        LogUtil.e("AAA","News_four_list====="+map);
        final int sent = page;
        // Worked example: with reloads at 3, a refresh sends page 1 and takes 4, and a load-more
        // of page 2 also takes 4. If the user refreshes again, reloads becomes 5, and the page-2
        // answer tagged 4 is ignored.
        final int reload = sent == 1 ? ++reloads : reloads;
        OkHttpUtils.sendRequest("https://app-server.example/index/news/news_four_list", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed load-more from the current reload is rolled back. A
                        // failure at page 3 returns page to 2, so the next load-more asks for 3
                        // again. A stale failure leaves page alone because a refresh has already
                        // reset it.
                        if (sent > 1 && reload == reloads) {
                            page--;
                        }
                        ToastUtils.showToast(Acvity_dylm.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String str) {
                // Answers that arrive while the activity is finishing are not shown.
                if (Acvity_dylm.this != null && !Acvity_dylm.this.isFinishing()) {
                    Acvity_dylm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", str);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(str);
                                String code = jsonObject.getString("code");
                                // The code is compared as the string "1". Any other code, or a
                                // stale reload, leaves the list as it was.
                                if (reload == reloads && code.equals("1")) {
                                    DylmBean myResultbean = new Gson().fromJson(str, DylmBean.class);
                                    // Page 1 replaces the adapter data and any later page appends.
                                    // Paging is judged by the page the request sent.
                                    if (sent == 1) {
                                        adapte_douyin.setNewData(myResultbean.getData().getList());
                                    } else {
                                        adapte_douyin.addData(myResultbean.getData().getList());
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
     * Posts token, cat_id and the typed phone number to the join endpoint. Whatever the outcome
     * code, the server's "msg" is shown as a toast.
     */
    private void add_news_user(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("cat_id", cat_id);
        map.put("phone", phone);
        LogUtil.e("AAA","News_four_list=====cat_id="+cat_id);
        OkHttpUtils.sendRequest("https://app-server.example/index/news/add_news_user", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Acvity_dylm.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String str) {
                if (Acvity_dylm.this != null && !Acvity_dylm.this.isFinishing()) {
                    Acvity_dylm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", str);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(str);
                                ToastUtils.showToast(Acvity_dylm.this,jsonObject.getString("msg"));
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
