/*
 * Builds a tabbed list screen: a ViewPager with four fragments, a TabLayout bound to it, a back
 * button and a fixed title. onCreate inflates the layout first. findId then looks up the views and
 * builds the pager. btn runs last because it wires listeners on views that findId has already
 * found.
 */
package com.example.miaomu.ui.person.fpzl;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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

public class Activity_bcxbgl extends BaseActivity {

    private RelativeLayout relat_back;
    private TextView tv_title;
    private TabLayout tab;
    private ViewPager vp;
    private List<Fragment> list = new ArrayList<Fragment>();
    private MyFragmentAdapter adapter;
    /**
     * Tab titles, in the same order as the four fragments added in initFragment. Both arrays go to
     * the adapter together, so they must keep the same length and order.
     */
    private String[] title = {"全部","审核中","异常","发布成功"};

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bcxbgl);

        findId();
        btn();
    }

    private void findId(){

        relat_back=findViewById(R.id.relat_back);
        tv_title=findViewById(R.id.tv_title);
        tab=findViewById(R.id.tab_goods);
        vp=findViewById(R.id.vp_goods);
        // Runs after vp and tab are found, because initFragment uses both.
        initFragment();

        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this,toolbar);
        StatusBarUtil.setDarkMode(this);
    }

    private void btn(){
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title.setText("园林杂谈");
    }


    private void initFragment(){

        fragment_all_fpzl all = new fragment_all_fpzl();
        fragment_shz_fpzl shz = new fragment_shz_fpzl();
        fragment_yc_fpzl yc=new fragment_yc_fpzl();
        fragment_fbcg_fpzl fbcg=new fragment_fbcg_fpzl();

        list.add(all);
        list.add(shz);
        list.add(yc);
        list.add(fbcg);

        adapter = new MyFragmentAdapter(getSupportFragmentManager(),title,list);
        vp.setAdapter(adapter);
        // There are only four pages, so a limit of 4 keeps every fragment alive while the user
        // swipes. No page has its view rebuilt.
        vp.setOffscreenPageLimit(4);//ViewPager的缓存为4帧

//      关联ViewPager,viewpager需要传入
        tab.setupWithViewPager(vp);
    }
}
