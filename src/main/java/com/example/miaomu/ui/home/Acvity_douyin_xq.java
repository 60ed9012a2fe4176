/*
 * Shows the detail of one news item, picked by the int id passed in the starting intent. onCreate
 * stores the id and calls findID, which binds the views, sets up WebView scaling and the back
 * handler, and then sends the only request. On a code "1" answer it fills in the title and a round
 * picture. It also wraps the HTML content into a full page with CSS_STYLE in front and loads it
 * into the WebView.
 */
package com.example.miaomu.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.DylmXqBean;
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

/**
 * 抖音详情页
 */
public class Acvity_douyin_xq extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout linenr_back;
    private ImageView imgs_tx;
    private TextView tv_nicheng;
    private WebView web_introduction;
    /**
     * Item id from the intent extras, sent as the only request parameter.
     */
    private int id;

    /**
     * Put in front of every page this class loads. It sets 15px text with a 20px line height and
     * black paragraph text.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvity_douyin_xq);
        // The starting intent must carry an extras bundle. getInt returns 0 when id is absent.
        id = getIntent().getExtras().getInt("id");
        findID();
    }


    private void findID() {
        tv_nicheng = findViewById(R.id.tv_nicheng);
        imgs_tx = findViewById(R.id.imgs_tx);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
        web_introduction = findViewById(R.id.web_introduction);
        linenr_back = findViewById(R.id.linenr_back);


        WebSettings webSettings = web_introduction.getSettings();
        // Fixes the WebView's text zoom at 100 percent, so the sizes in CSS_STYLE are not scaled
        // by it.
        webSettings.setTextZoom(100);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setSupportZoom(true);     //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        //返回
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request starts only after the views and settings above are ready, because its
        // callback writes into them.
        All();
    }

    private void All() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", id);
        OkHttpUtils.sendRequest("https://api.seedling.example/index/news/news_four_detail", paramsMap, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Acvity_douyin_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // Returns early when the activity is finishing, so no views are changed on a
                // closing screen.
                if (Acvity_douyin_xq.this == null || Acvity_douyin_xq.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing code throws into the catch, which shows the failure toast.
                            // Any code other than "1" shows nothing.
                            String code = jsonObject.getString("code");
                            if (code.equals("1")) {
                                DylmXqBean data = new Gson().fromJson(response, DylmXqBean.class);
                                tv_nicheng.setText(data.getData().getNews().getTitle());

                                RequestOptions cropOptions = new RequestOptions()
                                        .placeholder(R.mipmap.zhanweitu)
                                        .error(R.mipmap.zhanweitu)
                                        .circleCrop();
                                // pic is appended to the host address. The placeholder shows while
                                // loading and on error, and circleCrop makes the image round.
                                Glide.with(Acvity_douyin_xq.this).load("https://api.seedling.example/" + data.getData().getNews().getPic()).apply(cropOptions).into(imgs_tx);

                                // A transparent background lets the layout behind the WebView show
                                // through the page.
                                web_introduction.setBackgroundColor(Color.TRANSPARENT);
                                String html = getHtmlData(data.getData().getNews().getContent());

                                // CSS_STYLE goes in front of the wrapped page, and the whole
                                // string is loaded as UTF-8 text/html.
                                web_introduction.loadDataWithBaseURL(null, CSS_STYLE + html, "text/html", "utf-8", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(Acvity_douyin_xq.this, "网络加载失败");
                        }
                    }
                });

            }
        });
    }

    /**
     * 将html文本内容中包含img标签的图片，宽度变为屏幕宽度，高度根据宽度比例自适应
     **/
    private String getHtmlData(String bodyHTML) {
        // Images are capped at the page width with auto height, so they keep their aspect ratio.
        // The viewport matches the device width and turns off user scaling.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head><body>";
        String end = "</body></html>";

        // Example: a body of <p>hi</p> comes back as the head string, then <p>hi</p>, then
        // </body></html>.
        return head + bodyHTML + end;
    }
}
