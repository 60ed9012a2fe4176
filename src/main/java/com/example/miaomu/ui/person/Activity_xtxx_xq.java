/*
 * Shows one news item chosen by the "id" extra of the launching intent. onCreate binds the views
 * and the back button, then All posts that id to the news detail endpoint. On code "1" the
 * response is read through XtxxXqBean: title and add time go into the two text views, and the
 * content is wrapped by getHtmlData and rendered in the WebView behind CSS_STYLE. On code "1000"
 * it clears the "isloading" preferences, starts Loging_Mian and sends a local "Loging" broadcast;
 * any other code changes nothing on screen.
 */
package com.example.miaomu.ui.person;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.R;
import com.example.miaomu.bean.XtxxXqBean;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//系统消息详情
public class Activity_xtxx_xq extends BaseActivity {

    private Toolbar toolbar;
    private TextView tv_title,name,tv_time;
    private LinearLayout linenr_back;

    private WebView web_introduction;
    /**
     * Prepended to the page built by getHtmlData, giving every element 15px text with 20px line
     * height and black paragraphs.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";
    private String id;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtxx_xq);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);

        // The launching intent must carry extras holding an "id" string; with no extras at all
        // getExtras() returns null and this line throws before any view is bound.
        id = this.getIntent().getExtras().getString("id");

        // findId must come first, because btn sets a listener on linenr_back and the response
        // handler in All writes into views that findId looks up.
        findId();
        btn();
        All();

    }

    private void findId() {
        name = findViewById(R.id.name);
        tv_time = findViewById(R.id.tv_time);
        web_introduction = findViewById(R.id.web_introduction);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        linenr_back = findViewById(R.id.linenr_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("返回");

        // Wide viewport with overview mode fits the page to the view width, and text zoom 100
        // keeps the text from following the system font scale.
        WebSettings settings = web_introduction.getSettings();
        settings.setTextZoom(100);//维持原始大小
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);//加载进行缩放
    }

    //返回
    private void btn() {
        // 返回的点击事件
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void All(){

        HashMap<String,Object> map = new HashMap<>();
        map.put("id",id);

        // Both callbacks switch to the UI thread with runOnUiThread before showing a toast or
        // touching a view.
        OkHttpUtils.sendRequest("https://shop.example/index/Index/news_detail", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_xtxx_xq.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_xtxx_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // A response that arrives while the activity is finishing is dropped with no UI
                // change.
                if (Activity_xtxx_xq.this != null && !Activity_xtxx_xq.this.isFinishing()) {
                    Activity_xtxx_xq.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when "code" is missing or the
                                // body is not JSON; the catch only prints the trace, so the screen
                                // stays blank.
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {

                                    XtxxXqBean xtxxXqBean = new Gson().fromJson(response, XtxxXqBean.class);
                                    name.setText(xtxxXqBean.getData().getNews().getTitle());
                                    tv_time.setText(xtxxXqBean.getData().getNews().getAdd_time());
                                    // Transparent, so the activity layout shows through behind the
                                    // HTML.
                                    web_introduction.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
                                    String xxkData = getHtmlData(xtxxXqBean.getData().getNews().getContent());
                                    web_introduction.loadDataWithBaseURL(null, CSS_STYLE + xxkData, "text/html", "utf-8", null);

                                } else if(code.equals("1000")){
                                    // clear() removes every key in "isloading", not only the
                                    // token, and commit() writes it synchronously before the next
                                    // screen starts.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();

                                    Intent intent = new Intent(Activity_xtxx_xq.this, Loging_Mian.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone","");
                                    bundle.putString("password","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    // Sent through LocalBroadcastManager, so only receivers
                                    // registered in this app for action "Loging" get the "loging"
                                    // = "yes" extra.
                                    Intent intent1 = new Intent("Loging");
                                    intent1.putExtra("loging","yes");
                                    LocalBroadcastManager.getInstance(Activity_xtxx_xq.this).sendBroadcast(intent1);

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
     * 将html文本内容包装成完整页面，图片宽度不超过屏幕宽度，高度自适应
     **/
    private String getHtmlData(String bodyHTML) {
        // Example: "<p>Hi</p>" becomes this head, then "<p>Hi</p>", then "</body></html>"; images
        // wider than the screen shrink to 100% width and keep their aspect ratio.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        return head + bodyHTML + "</body></html>";
    }

}
