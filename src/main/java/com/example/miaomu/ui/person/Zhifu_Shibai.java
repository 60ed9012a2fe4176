/*
 * Result screen built like the zhifu_sccse one but with the zhifu_shibai layout: it reads the
 * "type" and "order_id" extras and titles its header "返回". It applies the same status-bar styling,
 * and both its back row and its btn_hdsy button only finish the activity.
 */
package com.example.miaomu.ui.person;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.miaomu.R;
import com.leaf.library.StatusBarUtil;

public class Zhifu_Shibai extends AppCompatActivity {
    private TextView tv_title;
    private RelativeLayout relat_back;
    private Toolbar toolbar;
    private TextView btn_hdsy;

    private String type,order_id;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhifu_shibai);
        // The launching intent must carry extras, since getExtras returns null otherwise and the
        // next line throws.
        Bundle bundle = this.getIntent().getExtras();
        type = bundle.getString("type");
        order_id = bundle.getString("order_id");
        findId();
        btn();
    }

    private void findId() {
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        btn_hdsy = findViewById(R.id.btn_hdsy);
        tv_title.setText("返回");
        toolbar = findViewById(R.id.toolbar);
        // Same status-bar styling as the other result screen: the gradient color against the
        // toolbar, then dark mode.
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This button finishes the activity just as the back row does.
        btn_hdsy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
