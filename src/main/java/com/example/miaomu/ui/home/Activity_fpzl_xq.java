/*
 * Shows one detail entry fetched by its id. onCreate reads the id from the launching Intent, binds
 * the views, configures the WebView, wires the back row, then requests the detail. From the reply,
 * add_time goes to tv_time, and the content HTML is wrapped by getHtmlData, prefixed with
 * CSS_STYLE and loaded into the WebView. Views must be bound before the request is sent, because
 * the response handler writes to them.
 */
package com.example.miaomu.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.miaomu.R;
import com.example.miaomu.bean.FpzlXq;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_fpzl_xq extends BaseActivity {
    private String id;
    private WebView web_introduction;
    private TextView tv_time,tv_title;
    private LinearLayout linenr_back;
    private Toolbar toolbar;
    /**
     * Placed ahead of every page loaded into the WebView, so all text is 15px with a 20px line
     * height and paragraphs are black.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbzl_xq);
        // The launching Intent must carry extras with an "id" string; getExtras() returns null
        // when there are none, and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        // findId must run before btn and All: btn sets a listener on linenr_back, and the response
        // in All writes to tv_time and web_introduction.
        findId();
        btn();
        All();
    }

    private void findId() {

        web_introduction = findViewById(R.id.web_introduction);
        tv_time = findViewById(R.id.tv_time);
        linenr_back = findViewById(R.id.linenr_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("返回");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        WebSettings settings = web_introduction.getSettings();
        settings.setTextZoom(100);
        // Wide viewport together with overview mode lays the page out at its viewport width and
        // fits it to the screen; the viewport tag added by getHtmlData sets that width to the
        // device width.
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//设置是否出现缩放工具
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void All() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        OkHttpUtils.sendRequest("https://api.example/index/Index/fangpian_detail", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_fpzl_xq.this, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject root = new JSONObject(response);
                            String code = root.getString("code");
                            // Only the string "1" shows the entry; any other code leaves the
                            // screen blank with no message, and a missing code or malformed body
                            // throws JSONException, which is only printed.
                            if (code.equals("1")) {
                                FpzlXq fpzlXq = new Gson().fromJson(response, FpzlXq.class);
                                tv_time.setText(fpzlXq.getData().getFangpian().getAdd_time());
                                web_introduction.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
                                String Data_detailed = getHtmlData(fpzlXq.getData().getFangpian().getContent());
                                // With a null base URL the document has no server base, so only
                                // absolute resource URLs in the content can load.
                                web_introduction.loadDataWithBaseURL(null, CSS_STYLE+Data_detailed, "text/html", "utf-8", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    //自适应屏幕
    private String getHtmlData(String bodyHTML) {
        // Wraps the body in a page whose viewport matches the device width and whose images shrink
        // to fit: a 1200px-wide image on a 360px-wide viewport is drawn 360px wide, and height
        // auto keeps its aspect ratio.
        String head = "<html><head>" + "<meta name=\"viewport\" content=\"width=device-width, " + "initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }

}
