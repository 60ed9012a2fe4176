/*
 * Shows one server-provided article in a WebView under a title passed by the caller. onCreate sets
 * up the toolbar, the WebView's zoom and viewport settings and the title, and then requests the
 * article at once. When the reply's code is "1", the article's HTML is wrapped in a page skeleton
 * with a viewport meta tag and an image-width rule, prefixed with CSS_STYLE, and loaded into the
 * WebView. A failed request only shows a toast.
 */
package com.example.miaomu.ui.logion;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.miaomu.R;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.ToastUtils;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an article fetched from site_wenzhang in a WebView: the extra "mark" picks the article and the
 * extra "title" names it.
 */
public class Loging_yhxy extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView web_introduction;
    /**
     * Prepended ahead of the full document built by getHtmlData, so every element is set to a 15px
     * font size and 20px line height and every paragraph to black.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";
    private TextView tv_title;
    private LinearLayout linenr_back;
    private String type;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logiong_yhxy);
        findID();
        btn();
        All();
    }

    private void findID() {
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Loging_yhxy.this, toolbar);//渐变色
        StatusBarUtil.setDarkMode(Loging_yhxy.this);//黑色字体
        web_introduction = findViewById(R.id.web_introduction);
        linenr_back = findViewById(R.id.linenr_back);
        //使用自适应屏幕
        WebSettings settings = web_introduction.getSettings();
        settings.setTextZoom(100); // 设置页面上的文字大小，百分比为范围  H5中文字部分设置大小百分比无效
        settings.setUseWideViewPort(true);// 让页面自适应手机大小，比较灵活，页面内容有可能部分看不到
        settings.setSupportZoom(true);// 设置支持缩放，这个必须为true，因为下面那个才有效
        settings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        settings.setDisplayZoomControls(false);// 设置不显示缩放按钮，支持双指缩放
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Loging_yhxy.this, toolbar);//渐变色
        StatusBarUtil.setDarkMode(Loging_yhxy.this);//黑色字体
        tv_title = findViewById(R.id.tv_title);
        // A missing "title" extra gives null, which TextView shows as empty text.
        tv_title.setText(getIntent().getStringExtra("title"));
    }
    private void btn(){
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A plain GET with the mark as its query. Only code "1" shows anything. Any other code leaves the page
     * blank with no toast.
     */
    private void All(){
        OkHttpClient okHttpClient = new OkHttpClient();
        // The mark extra is concatenated into the query string as it is.
        Request request = new Request.Builder()
                .url("https://api.example/index/Index/site_wenzhang?mark=" + getIntent().getStringExtra("mark"))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_yhxy.this,"网络连接失败");

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                // Skips the UI work when the reply arrives after the activity has begun finishing.
                if (Loging_yhxy.this!=null && !Loging_yhxy.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                LogUtil.e("AAA","str===="+str);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")){
                                    String data = jsonObject.getString("data");
                                    // "data" holds a nested object, and its "wenzhang" field is
                                    // the article HTML.
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String wenzhang = jsonObject1.getString("wenzhang");
                                    // A transparent background lets the layout behind the WebView
                                    // show around the page.
                                    web_introduction.setBackgroundColor(Color.TRANSPARENT);
                                    String wz = getHtmlData(wenzhang);
                                    // With a null base URL the page loads as about:blank, so any
                                    // relative links in the article resolve against that.
                                    web_introduction.loadDataWithBaseURL(null, CSS_STYLE + wz, "text/html", "utf-8", null);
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
     * Wraps body HTML in a full page; for example, "<p>Hi</p>" becomes the head string, then
     * "<p>Hi</p>", then "</body></html>". The viewport tag fits the page to the device width, and
     * the img rule keeps images no wider than the screen.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }
}
