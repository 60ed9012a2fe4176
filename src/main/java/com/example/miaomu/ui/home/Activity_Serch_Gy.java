/*
 * Shows a paged list of supply entries from the server, filtered by the search box text and by a
 * province and city chosen in a picker. Page 1 is fetched by All_Gy, which appends to Data, so
 * each caller first clears Data and resets currentPage to 1; later pages are appended by
 * All_Gy_Load. The search button, pull-to-refresh, the tv_yjsx button (through autoRefresh) and a
 * picker selection each start such a fresh page-1 load. The reloads counter is shared by both
 * loaders, so answers from requests sent before the latest page-1 load are dropped. The picker's
 * province and city lists are read once from the assets file area.json in onCreate.
 */
package com.example.miaomu.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.example.miaomu.adapter.GydtAdapter;
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.bean.ProvinceBean;
import com.example.miaomu.ui.Activity_fbgq;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Serch_Gy extends BaseActivity {

    private RelativeLayout relat_back;
    private TextView tv_fbqg,tv_fbgy,tv_yjsx,tv_serch_qg,tv_kong,tv_qu;
    private LinearLayout linner_dingwei;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerview;
    private EditText edit_serch_qg;
    private GydtAdapter gydtAdapter;
    /**
     * Backing list shared with gydtAdapter; every change to it is followed by notifyDataSetChanged
     * so the list redraws.
     */
    private List<GongyingBean.DataBean.QiugouBean> Data = new ArrayList<>();
    private String Serch = "";
    /**
     * Page last requested by load-more; reset to 1 wherever a fresh page-1 load starts.
     */
    private int currentPage = 1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier search or load-more cannot add its rows to the new list.
     */
    private int reloads;
    /**
     * Gets one entry in onCreate and is passed as the "imgs" extra when the supply-publish screen
     * is opened.
     */
    private List<String> imgList = new ArrayList<>();
    private Toolbar toolbar;

    //省市接口
    private List<ProvinceBean.DataBean> provinceItems = new ArrayList<>();
    /**
     * Province names, index-aligned with provinceItems so a picker index maps back to its
     * province.
     */
    private List<String> options1Items = new ArrayList<>();
    private boolean isLoaded = false;
    /**
     * For each province index, the names of its cities, in the order of that province's getAttr
     * list.
     */
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * Starts empty; the first picker opening fills it with two indices, and each selection
     * overwrites them so the next opening preselects the last choice.
     */
    private int[] selectedIndex = {};
    /**
     * Sent as the "chandi" filter; empty until a city is picked, then "province city" joined by
     * one space.
     */
    private String address = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch);

        // Reads the search text passed by the calling screen; it is shown in the search box and
        // used by the first load.
        Serch = getIntent().getExtras().getString("Serch");
        imgList.add("");
        findId();
        btn();

        // Runs after findId, which has already started the first page-1 request; the area lists
        // only need to be ready before the picker can be opened.
        loadCityInfo();

    }

    private void findId() {

        tv_qu = findViewById(R.id.tv_qu);
        linner_dingwei = findViewById(R.id.linner_dingwei);
        // The location row is made visible so the city filter can be opened from this screen.
        linner_dingwei.setVisibility(View.VISIBLE);
        tv_fbqg = findViewById(R.id.tv_fbqg);
        tv_fbgy = findViewById(R.id.tv_fbgy);
        tv_yjsx = findViewById(R.id.tv_yjsx);
        tv_serch_qg = findViewById(R.id.tv_serch_qg);
        tv_kong = findViewById(R.id.tv_kong);
        refreshLayout = findViewById(R.id.refreshLayout);
        edit_serch_qg = findViewById(R.id.edit_serch_qg);
        recyclerview = findViewById(R.id.recyclerview);
        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        gydtAdapter=new GydtAdapter(this,Data);
        // A staggered grid with one span lays the entries out as a single vertical column.
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(staggeredGridLayoutManager);
        recyclerview.setAdapter(gydtAdapter);
        recyclerview.setNestedScrollingEnabled(false);

        edit_serch_qg.setText(Serch);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing Data before All_Gy is required because All_Gy only appends; without it
                // a refresh would show old rows followed by the same rows again.
                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                if(Data.size() == 0)
                {
                    currentPage = 1;
                    All_Gy();
                }
                // Closes the refresh header after 2000 ms, whether or not the request has answered
                // by then.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request so All_Gy_Load asks for the next page; for example,
                // with page 1 shown, it asks for page 2.
                currentPage +=1;
                All_Gy_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
        All_Gy();
    }

    private void btn() {

        linner_dingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager closeInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                closeInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Closing the soft keyboard first keeps it from covering the picker; false shows
                // the picker as a normal view rather than a dialog.
                showPickerView(false);
            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_serch_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("AAA",      "运行搜索");
               // Same order as a refresh: clear, reset the page, then fetch page 1 with the
               // current box text and address.
               Data.clear();
               gydtAdapter.notifyDataSetChanged();
                if(Data.size() == 0)
                {
                    currentPage = 1;
                    All_Gy();
                }
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
               inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        tv_fbqg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Serch_Gy.this, Activity_fbqg.class);
                Bundle bundle = new Bundle();

                bundle.putString("cgpz", "");
                bundle.putString("cgqx", "");
                bundle.putString("cpgg", "");
                bundle.putString("cpsl", "");
                bundle.putString("cgms", "");
                bundle.putString("cgr", "");
                bundle.putString("cgdh", "");
                bundle.putString("id", "");
                bundle.putString("cgqx", "");
                bundle.putString("cgqx_id", "");
                // Both publish screens get empty fields and type "1", the flag the inline note
                // describes as choosing publish over edit.
                bundle.putString("type", "1");// 标志发布 或者 编辑
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        tv_fbgy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Serch_Gy.this, Activity_fbgq.class);
                Bundle bundle = new Bundle();

                bundle.putStringArrayList("imgs", (ArrayList<String>) imgList);
                bundle.putString("gypz", "");
                bundle.putString("gygg", "");
                bundle.putString("gmcd", "");
                bundle.putString("gyr", "");
                bundle.putString("gyrdh", "");
                bundle.putString("gyxqjs", "");
                bundle.putString("id", "");
                bundle.putString("type", "1");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        tv_yjsx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the refresh animation and its listener, so this button behaves like
                // pull-to-refresh.
                refreshLayout.autoRefresh();
            }
        });
    }

    //供求接口
    private void All_Gy()
    {
        HashMap<String,Object> hashMap = new HashMap<>();
        // Always page 1, regardless of currentPage; is_tj is sent as 1 on both loaders.
        hashMap.put("page",1);
        hashMap.put("search",edit_serch_qg.getText().toString());
        hashMap.put("chandi",address);
        hashMap.put("is_tj",1);
        // Pre-increment makes this the newest page-1 request, so any request still waiting, page 1
        // or load-more, now holds an older number and its answer will be dropped.
        final int reload = ++reloads;
        OkHttpUtils.sendRequest("https://seedling.example/index/Index/gongying_list", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure toast is shown even when a newer page-1 load has started
                        // since.
                        ToastUtils.showToast(Activity_Serch_Gy.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Work is moved to the UI thread with runOnUiThread so Data, the adapter and views
                // change only there; nothing is done once the screen is finishing.
                if(Activity_Serch_Gy.this!=null && !Activity_Serch_Gy.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String code=jsonObject.getString("code");
                                // Rows are used only when this is still the latest page-1 load and
                                // the body's code is "1"; other codes change nothing on screen.
                                if (reload == reloads && code.equals("1"))
                                {
                                    GongyingBean gongyingBean = new Gson().fromJson(response, GongyingBean.class);
                                    // An empty Gson list prints as "[]", so this detects a result
                                    // with no entries; tv_kong is then shown over the cleared
                                    // list.
                                    if (gongyingBean.getData().getQiugou().toString().equals("[]"))
                                    {
                                        tv_kong.setVisibility(View.VISIBLE);
                                        gydtAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        tv_kong.setVisibility(View.GONE);
                                        // Hides the empty notice and appends, relying on the
                                        // caller having cleared Data.
                                        Data.addAll(gongyingBean.getData().getQiugou());
                                        gydtAdapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
    //供求接口之 加载
    private void All_Gy_Load()
    {
        HashMap<String,Object> hashMap = new HashMap<>();
        // Uses currentPage, which onLoadMore has already advanced. It is stepped back when the
        // request fails, but not when the page comes back empty, so the next load-more after an
        // empty page asks for the page after it.
        hashMap.put("page",currentPage);
        hashMap.put("search",edit_serch_qg.getText().toString());
        hashMap.put("chandi",address);
        hashMap.put("is_tj",1);
        // Captured without incrementing, so a load-more never invalidates other requests; for
        // example, with reloads at 3 it captures 3, and if a search then raises reloads to 4, its
        // answer is dropped.
        final int reload = reloads;
        OkHttpUtils.sendRequest("https://seedling.example/index/Index/gongying_list", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is stepped back only if no page-1 load has since reset
                        // currentPage; otherwise the new count is left alone.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_Serch_Gy.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if(Activity_Serch_Gy.this!=null && !Activity_Serch_Gy.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String code=jsonObject.getString("code");
                                if (reload == reloads && code.equals("1"))
                                {
                                    GongyingBean gongyingBean = new Gson().fromJson(response, GongyingBean.class);
                                    if (gongyingBean.getData().getQiugou().toString().equals("[]"))
                                    {
                                      // When the page is empty only the toast appears; the addAll
                                      // below then adds nothing, so the list is unchanged.
                                      ToastUtils.showToast(Activity_Serch_Gy.this,"没有更多了");
                                    }

                                        Data.addAll(gongyingBean.getData().getQiugou());
                                        gydtAdapter.notifyDataSetChanged();


                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    //省市调用
    private void loadCityInfo() {
        // Guard so repeated calls do not append the provinces a second time; a parse failure
        // leaves the lists empty and isLoaded false.
        if(isLoaded)return;

        String jsonData = GetJsonDataUtil.getJson(this, "area.json");//获取assets目录下的json文件数据
        try {
            JSONObject job = new JSONObject(jsonData);
            // Each element of the "data" array is one province holding its cities in an attr list.
            JSONArray array = job.getJSONArray("data");
            parseAreaData(array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void parseAreaData(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            ProvinceBean.DataBean dataBean = null;
            try {
                // Each province object is converted back to text and parsed with Gson into a
                // ProvinceBean.DataBean.
                dataBean = new Gson().fromJson(String.valueOf(array.get(i)), ProvinceBean.DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            provinceItems.add(dataBean);
        }
        // Builds both picker lists in one pass so province i's cities sit at options2Items index
        // i.
        for (ProvinceBean.DataBean province : provinceItems) {
            List<String> cityNames = new ArrayList<>();
            for (ProvinceBean.DataBean.AttrBean city : province.getAttr()) {
                cityNames.add(city.getName());
            }
            options1Items.add(province.getName());
            options2Items.add(cityNames);
        }
        isLoaded = true;
    }

    private void showPickerView(boolean isDialog) {
        // Defaults are read from preferences only on the first opening; after that the in-memory
        // indices from the last selection are used.
        if (selectedIndex.length < 1) {
            selectedIndex = getDefaultCity();
        }
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Remembers the choice in memory for the next opening; it is not written back to
                // preferences here.
                selectedIndex[0] = options1;
                selectedIndex[1] = option2;

                // Only the city name is shown, while address carries both names; for province
                // index 2 and city index 0 it becomes that province's name, a space, then its
                // first city's name.
                tv_qu.setText(provinceItems.get(options1).getAttr().get(option2).getName());
                address = provinceItems.get(options1).getName()+ " " +provinceItems.get(options1).getAttr().get(option2).getName();
                // A new location filter starts over from page 1, in the same clear, reset, fetch
                // order as a search.
                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                currentPage = 1;
                All_Gy();
            }
        }).setTitleText("城市选择").setDividerColor(0xFF000000).setTextColorCenter(0xFF000000).setContentTextSize(20).isDialog(isDialog).setSelectOptions(selectedIndex[0],  selectedIndex[1]).build();
        // Province and city lists are given together so the second column follows the first
        // column's selection.
        pickerView.setPicker(options1Items, options2Items);
        pickerView.show();
    }

    /**
     * Reads saved indices from the "address" preferences file, falling back to 0 for each, so the
     * first province and its first city are the default.
     */
    private int[] getDefaultCity() {
        int[] defaultCity = new int[2];
        SharedPreferences preferences = getSharedPreferences("address", MODE_PRIVATE);
        defaultCity[0] = preferences.getInt("provinceIndex", 0);
        defaultCity[1] = preferences.getInt("cityIndex", 0);
        return defaultCity;
    }

}
