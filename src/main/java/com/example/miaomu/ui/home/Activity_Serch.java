/*
 * Shows a searchable, paged list of purchase-request entries from the qiugou_list endpoint,
 * starting with the search text passed in by the launching intent. A page-1 load clears the shared
 * Data list and refills it; it runs on start, on a search tap, on pull-to-refresh and from the
 * refresh label. Load-more appends the page named by currentPage. Both loads post the same form
 * fields and handle replies on the main thread, where rows are added only if no newer page-1 load
 * has begun since the request was sent. A reply code of 1000 wipes the stored login preferences,
 * opens the login screen and sends a local "Loging" broadcast; two other labels open the
 * publishing forms with empty fields.
 */
package com.example.miaomu.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.QgdtAdapter;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.Activity_fbgq;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Serch extends BaseActivity {
    private Toolbar toolbar;
    private TextView tv_fbqg,tv_fbgy,tv_yjsx;

    private RecyclerView recyclerview;
    private List<String> imgList=new ArrayList<>();


    private QgdtAdapter gydtAdapter;
    /**
     * Backing list of gydtAdapter, shared by reference, so each clear or addAll here is followed
     * by a notifyDataSetChanged call on the main thread.
     */
    private List<QgListBean.DataBean.QiugouBean> Data=new ArrayList<>();


    private TextView tv_serch_qg;
    private EditText edit_serch_qg;

    /**
     * Page of the latest load-more. Page-1 loads reset it to 1 but always request page 1
     * themselves, and load-more increments it first, so the first load-more asks for page 2.
     */
    private int currentPage=1;
    /**
     * Counts the page-1 loads. An answer to a request sent before the latest of them is dropped, so
     * a slow earlier search or load-more cannot add its rows to the new list.
     */
    private int reloads;

    private SmartRefreshLayout refreshLayout;

    private RelativeLayout relat_back;

    private TextView tv_kong;
    /**
     * Search text from the launching intent, copied into edit_serch_qg. Later requests read the
     * edit field, not this value.
     */
    private String Serch;


    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch);
        // This preferences file is cleared whole when the server answers code 1000.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        // The launching intent must carry extras holding the Serch_Qg key.
        Serch=getIntent().getExtras().getString("Serch_Qg");
        imgList.add("");
        // findId must run before btn and All_Qg, since both use the views and adapter it sets up,
        // and All_Qg reads the search text it fills in.
        findId();
        btn();


        All_Qg();
    }

    private void findId() {
        tv_fbqg=findViewById(R.id.tv_fbqg);
        tv_fbgy=findViewById(R.id.tv_fbgy);
        tv_yjsx=findViewById(R.id.tv_yjsx);
        refreshLayout=findViewById(R.id.refreshLayout);
        tv_kong=findViewById(R.id.tv_kong);

        //搜索
        tv_serch_qg=findViewById(R.id.tv_serch_qg);
        edit_serch_qg=findViewById(R.id.edit_serch_qg);

        //商品的
        recyclerview=findViewById(R.id.recyclerview);

        relat_back=findViewById(R.id.relat_back);

        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);

        gydtAdapter=new QgdtAdapter(this, Data);
        // A one-column staggered grid, so rows stack vertically like a plain list.
        final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);

        recyclerview.setLayoutManager(manager); // 设置纵向
        recyclerview.setAdapter(gydtAdapter);
        recyclerview.setNestedScrollingEnabled(false);

        edit_serch_qg.setText(Serch);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //这里刷新

                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                // The list is always empty right after the clear, so this resets the page counter
                // and starts a fresh page-1 load.
                if (Data.size() == 0) {
                    currentPage=1;
                    All_Qg();
                }

                // Ends the refresh animation after 2000 ms whatever the request's outcome; rows
                // are added whenever the reply arrives.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request so All_Qg_Load sends the next page; its failure
                // handler can undo this.
                currentPage++;
                All_Qg_Load();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_serch_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("AAA","运行搜索");
                Data.clear();
                gydtAdapter.notifyDataSetChanged();
                // Same reset and page-1 reload as pull-to-refresh, using whatever is now typed in
                // the search field.
                if (Data.size() == 0) {
                    currentPage=1;
                    All_Qg();
                }

                // Hides the keyboard using the tapped label's window token, after the request has
                // already been sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        tv_fbqg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase-request form with every field empty and type 1.
                Intent intent = new Intent(Activity_Serch.this, Activity_fbqg.class);

                Bundle bundle2=new Bundle();
                bundle2.putString("cgpz","");
                bundle2.putString("cgqx","");
                bundle2.putString("cpgg","");
                bundle2.putString("cpsl","");
                bundle2.putString("cgms","");
                bundle2.putString("cgr","");

                bundle2.putString("cgdh","");
                bundle2.putString("id","");
                bundle2.putString("cgqx","");
                bundle2.putString("cgqx_id","");
                bundle2.putString("type","1");


                intent.putExtras(bundle2);
                startActivity(intent);
            }
        });
        tv_fbgy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Serch.this, Activity_fbgq.class);
                Bundle bundle=new Bundle();
                // The cast holds because imgList is created as an ArrayList; it carries the single
                // entry added in onCreate.
                bundle.putStringArrayList("imgs", (ArrayList<String>) imgList);
                bundle.putString("gypz","");
                bundle.putString("gygg","");
                bundle.putString("gmcd","");
                bundle.putString("gyr","");
                bundle.putString("gyrdh","");
                bundle.putString("gyxqjs","");
                bundle.putString("id","");
                bundle.putString("type","1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_yjsx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers the refresh listener, so this runs the same reset and page-1 reload as
                // a pull-down.
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Requests page 1 for the current search text, whatever currentPage holds, and appends the
     * result to Data; callers clear Data first. Incrementing reloads marks every earlier pending
     * request as stale.
     */
    private void All_Qg() {

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", 1);
        hashMap.put("search", edit_serch_qg.getText().toString());
        hashMap.put("is_tj", 1);
        // Example: if reloads is 2, this request takes 3, and a load-more reply captured at 2 that
        // arrives later is ignored.
        final int reload = ++reloads;

        LogUtil.e("AAA","search==="+edit_serch_qg.getText().toString());
        OkHttpUtils.sendRequest("https://api.example/index/Index/qiugou_list", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a toast: the list stays as the caller cleared it and currentPage is
                        // already 1.
                        ToastUtils.showToast(Activity_Serch.this, "网络加载失败");

                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Replies that arrive while the activity is finishing are dropped before any view
                // is touched.
                if (Activity_Serch.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // Stale replies skip this branch, but can still reach the code
                                // 1000 branch below.
                                if (reload == reloads && jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();

                                    QgListBean cj = gson.fromJson(response, QgListBean.class);



                                    // The empty label is chosen by the page's list printing as
                                    // "[]", that is, the server returned no rows for this search.
                                    if (cj.getData().getQiugou().toString().equals("[]")) {
                                        tv_kong.setVisibility(View.VISIBLE);
                                    }else {
                                        tv_kong.setVisibility(View.GONE);
                                    }

                                    Data.addAll(cj.getData().getQiugou());

                                    gydtAdapter.notifyDataSetChanged();
                                }else if (jsonObject.getString("code").equals("1000")){



                                    // commit() writes the cleared preferences synchronously,
                                    // before the login screen opens.
                                    sharedPreferences.edit().clear().commit();
                                    //把旧的移除了
                                    Intent intent2 = new Intent(Activity_Serch.this, Loging_Mian.class);

                                    Bundle bundle=new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");


                                    intent2.putExtras(bundle);
                                    startActivity(intent2);

                                    // Local broadcast with action Loging and extra loging=yes, for
                                    // receivers registered with the same LocalBroadcastManager.
                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_Serch.this).sendBroadcast(intent);
                                }
                            }catch (JSONException e) {
                                // A reply that fails to parse, or lacks the code field, only
                                // prints a stack trace; the list keeps its rows.
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });
    }
    /**
     * Requests page currentPage and appends it to Data. It reads reloads without incrementing, so
     * it does not make a pending page-1 load stale, but a page-1 load started after it makes its
     * own reply stale.
     */
    private void All_Qg_Load() {

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", currentPage);
        hashMap.put("search", edit_serch_qg.getText().toString());
        hashMap.put("is_tj", 1);
        final int reload = reloads;
        LogUtil.e("AAA","search==="+edit_serch_qg.getText().toString());
        OkHttpUtils.sendRequest("https://api.example/index/Index/qiugou_list", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls the page back only if no new page-1 load has reset currentPage
                        // meanwhile. Example: at page 3 a failure returns it to 2, so the next
                        // load-more asks for page 3 again; after a new search it stays at 1.
                        if (reload == reloads) {
                            currentPage--;
                        }
                        ToastUtils.showToast(Activity_Serch.this, "网络加载失败");

                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_Serch.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA",response);
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                if (reload == reloads && jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    QgListBean cj = gson.fromJson(response, QgListBean.class);
                                    // An empty page only shows a toast; currentPage keeps its
                                    // advanced value and addAll adds nothing.
                                    if (cj.getData().getQiugou().toString().equals("[]")) {

                                        ToastUtils.showToast(Activity_Serch.this,"没有更多了");
                                    }
                                    Data.addAll(cj.getData().getQiugou());

                                    gydtAdapter.notifyDataSetChanged();
                                }else if (jsonObject.getString("code").equals("1000")){
                                    // Same logout path as in All_Qg: clear preferences, open the
                                    // login screen with empty phone and password, then broadcast.
                                    sharedPreferences.edit().clear().commit();
                                    //把旧的移除了
                                    Intent intent2 = new Intent(Activity_Serch.this, Loging_Mian.class);

                                    Bundle bundle=new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");


                                    intent2.putExtras(bundle);
                                    startActivity(intent2);

                                    Intent intent = new Intent("Loging");
                                    intent.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_Serch.this).sendBroadcast(intent);
                                }
                            }catch (JSONException e) {
                                // A reply that fails to parse only prints a stack trace, and
                                // currentPage stays advanced.
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });
    }
}
