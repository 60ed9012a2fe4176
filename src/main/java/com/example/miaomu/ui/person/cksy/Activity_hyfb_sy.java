/*
 * Hosts two tabs, 供应 and 求购, each a fragment that receives the token from this activity's intent
 * in its arguments, paged by a ViewPager tied to the TabLayout.
 */
package com.example.miaomu.ui.person.cksy;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.miaomu.R;
import com.example.miaomu.adapter.MyFragmentAdapter;
import com.example.miaomu.uitls.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.leaf.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class Activity_hyfb_sy extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp;
    private List<Fragment> list = new ArrayList<>();
    private MyFragmentAdapter adapter;
    private String[] title = {"供应", "求购"};
    private LinearLayout linenr_back;
    private TextView tv_title;
    private Toolbar toolbar;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hyfb_sy);
        // The starting intent must carry extras. The token is read before findId because findId
        // calls initFragment, which copies it into both fragments' arguments.
        token = getIntent().getExtras().getString("token");
        findId();
        btn();
    }

    private void findId() {
        linenr_back = findViewById(R.id.linenr_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("返回");
        tab = this.findViewById(R.id.tab_goods);
        vp = this.findViewById(R.id.vp_goods);
        initFragment();
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The fragments are added in the same order as title, so page 0 is 供应 and page 1 is 求购.
     */
    private void initFragment() {
        fragment_hyfb_sy fragment_hyfb_sy = new fragment_hyfb_sy();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        fragment_hyfb_sy.setArguments(bundle);
        fragment_hyfb_sy_qg fragment_hyfb_sy_qq = new fragment_hyfb_sy_qg();
        Bundle bundleQq = new Bundle();
        bundleQq.putString("token", token);
        fragment_hyfb_sy_qq.setArguments(bundleQq);
        list.add(fragment_hyfb_sy);
        list.add(fragment_hyfb_sy_qq);
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), title, list);
        vp.setAdapter(adapter);
        // A limit of 2 keeps both pages created while tabs are switched, so neither fragment is
        // rebuilt.
        vp.setOffscreenPageLimit(2);  // 设置预加载
        // Builds the tabs from the pager's adapter and keeps tab selection and page swipes in
        // step.
        tab.setupWithViewPager(vp);
    }
}
