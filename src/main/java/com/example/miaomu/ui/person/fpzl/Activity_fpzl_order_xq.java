/*
 * Shows one submitted record passed in by the caller: its number, upload and review times, a
 * picture, and a review state that decides which rows are visible. onCreate reads the record from
 * the Intent, fills the views in findID, wires clicks in btn, and then registers a local receiver
 * that closes the screen. onDestroy unregisters that receiver. Every click handler reads the
 * shared field result: the feedback dialog shows its reason, and the other button passes its
 * content and id on to ActivityFpzl.
 */
package com.example.miaomu.ui.person.fpzl;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.OrderBczBean;
import com.example.miaomu.ui.home.ActivityFpzl;
import com.example.miaomu.uitls.BaseActivity;
import com.leaf.library.StatusBarUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class Activity_fpzl_order_xq extends BaseActivity {

    private LinearLayout linenr_back;
    private TextView tv_title, tv_shzt,tv_zctx,tv_shfk;
    private TextView tv_sc_time, tv_fk_time, tv_tg_time, tv_name;
    private TextView tv_bh;
    private RoundedImageView riv_pic;

    private Toolbar toolbar;
    private RelativeLayout relat_shsb;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set once in onCreate before any view code runs. Later methods read it without a null check,
     * so the caller must always supply it.
     */
    private OrderBczBean.DataBean.FangpianBean result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fpzl_order_xq);

        // The launching Intent must carry extras with a Serializable FangpianBean under the key
        // "Data". Without extras, getExtras() returns null and this line throws.
        result = (OrderBczBean.DataBean.FangpianBean) getIntent().getExtras().getSerializable("Data");

        // findID fills the views from result, and btn attaches listeners to views found there, so
        // this order is required.
        findID();
        btn();

        registerReceiver();
    }

    private void findID() {

        tv_zctx=findViewById(R.id.tv_zctx);

        relat_shsb=findViewById(R.id.relat_shsb);

        riv_pic = findViewById(R.id.riv_pic);
        tv_name=findViewById(R.id.tv_name);

        tv_sc_time = findViewById(R.id.tv_sc_time);
        tv_fk_time = findViewById(R.id.tv_fk_time);
        tv_tg_time = findViewById(R.id.tv_tg_time);
        tv_shzt = findViewById(R.id.tv_shzt);
        tv_bh = findViewById(R.id.tv_bh);

        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_fpzl_order_xq.this,toolbar);
        StatusBarUtil.setDarkMode(Activity_fpzl_order_xq.this);

        tv_shfk=findViewById(R.id.tv_shfk);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("返回");
        linenr_back = findViewById(R.id.linenr_back);
        // Each label is built by string concatenation, so a null value appears as the text null
        // after the label.
        tv_bh.setText("审核编号：" + result.getOrder_sn());
        tv_sc_time.setText("上传时间：" + result.getAdd_time());
        tv_fk_time.setText("反馈时间：" + result.getShenhe_time());
        tv_tg_time.setText("通过时间：" + result.getShenhe_time());

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // The record's picture path is appended to the fixed host. The placeholder shows while the
        // image loads, and the same image replaces a failed load.
        Glide.with(Activity_fpzl_order_xq.this).load("https://api.example/"+result.getPic()).apply(options).into(riv_pic);

        tv_name.setText("【不诚信 曝光你】");

        // Status 0, 1 and 2 each pick a label, a colour, and which of the feedback time, pass time
        // and failure row are visible. Any other value leaves the layout's defaults untouched.
        if (result.getStatus() == 0) {
            tv_shzt.setText("审核中");
            tv_shzt.setTextColor(ContextCompat.getColor(this, R.color.green));

            tv_fk_time.setVisibility(View.GONE);
            tv_tg_time.setVisibility(View.GONE);
            relat_shsb.setVisibility(View.GONE);

        } else if (result.getStatus() == 1) {
            tv_shzt.setText("拒绝");
            tv_shzt.setTextColor(ContextCompat.getColor(this, R.color.reds));

            tv_fk_time.setVisibility(View.VISIBLE);
            tv_tg_time.setVisibility(View.GONE);
            relat_shsb.setVisibility(View.VISIBLE);
        } else if (result.getStatus() == 2) {
            tv_shzt.setText("发布成功");

            tv_fk_time.setVisibility(View.GONE);
            tv_tg_time.setVisibility(View.VISIBLE);
            relat_shsb.setVisibility(View.GONE);

            tv_shzt.setTextColor(ContextCompat.getColor(this, R.color.green));
        }
    }

    private void btn() {
        linenr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_shfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog from dialog_shfk. The final local dialogs reference
                // lets the confirm button dismiss that same dialog instance.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_fpzl_order_xq.this, R.style.TransparentDialog);
                View view = View.inflate(Activity_fpzl_order_xq.this, R.layout.dialog_shfk, null);
                builder.setView(view);
                builder.setCancelable(true);

                RelativeLayout relative_sure = view.findViewById(R.id.btn_sure);
                // This tv_title belongs to the dialog's view and shadows the activity field of the
                // same name.
                TextView tv_title = view.findViewById(R.id.tv_title);

                tv_title.setText(result.getReason());

                final AlertDialog dialogs = builder.create();
                dialogs.show();
                relative_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogs.dismiss();
                    }
                });
            }
        });

        tv_zctx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActivityFpzl with three extras: the record's content as "Html", its id
                // converted to a String, and a fixed type of 2.
                Intent intent=new Intent(Activity_fpzl_order_xq.this,ActivityFpzl.class);
                Bundle bd=new Bundle();
                bd.putString("Html",result.getContent());
                bd.putString("id",result.getId()+"");
                bd.putInt("type",2);
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
    }

    /**
     * Closes this screen when an FPZL_UP broadcast carries UP="yes"; other values or a missing
     * extra are ignored. fragment_all_fpzl listens for the same action and refreshes its list, so
     * one broadcast both closes this detail screen and reloads that list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String UP_String = intent.getStringExtra("UP");
            if (UP_String != null && UP_String.equals("yes")) {
                finish();
            }
        }
    };


    private void registerReceiver() {
        // LocalBroadcastManager delivers only within this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(Activity_fpzl_order_xq.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("FPZL_UP");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // broadcastManager is assigned in registerReceiver during onCreate, so it is set by the
        // time onDestroy runs after a completed onCreate.
        broadcastManager.unregisterReceiver(receiver);
    }
}
