/*
 * Shows purchase requests as item_qgdt rows with name, spec, quantity and nickname, plus a member
 * badge and a years block styled by the poster's rank. onBindViewHolder first makes the rank views
 * visible. Then rank 1 hides them, and ranks 2 to 4 set the image and backgrounds. A tap opens
 * Activity_Qgdt_Xq with the request's id. ViewHolder finds each view once per created row.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.R;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.home.Activity_Qgdt_Xq;

import java.util.List;

public class QgdtAdapter extends RecyclerView.Adapter<QgdtAdapter.ViewHolder>{
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list; positions index it directly, so changes need a notify call on the
     * adapter.
     */
    private List<QgListBean.DataBean.QiugouBean> result;


    public QgdtAdapter(Context context, List<QgListBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent; RecyclerView attaches the row.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_qgdt, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QgListBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_gg.setText(bean.getGuige());
        holder.tv_num.setText(bean.getNumber());
        holder.tv_nicheng.setText(bean.getNickname());
        // recycled views may have been hidden for a previous rank-1 item
        holder.linner_nianxian.setVisibility(View.VISIBLE);
        holder.img_vip.setVisibility(View.VISIBLE);
        // For example, rank 4 shows the zhuanshi badge with the bj_zs backgrounds on tv_huiyuan
        // and add_nian, while rank 1 hides the badge and the years block.
        if (bean.getUser_rank() == 1){
            holder.linner_nianxian.setVisibility(View.GONE);
            holder.img_vip.setVisibility(View.GONE);
        }else if (bean.getUser_rank() == 2){
            holder.img_vip.setImageResource(R.mipmap.yinpai);
            // Context.getDrawable(int) exists from API 21, hence @RequiresApi for Lollipop on this
            // method.
            holder.tv_huiyuan.setBackground(context.getDrawable(R.drawable.bj_yp));
            holder.add_nian.setBackground(context.getDrawable(R.drawable.bj_yp_nian));
        }else if (bean.getUser_rank() == 3){
            holder.img_vip.setImageResource(R.mipmap.jin);
            holder.tv_huiyuan.setBackground(context.getDrawable(R.drawable.bj_ffb_2));
            holder.add_nian.setBackground(context.getDrawable(R.drawable.bj_ffb_2_nian));
        }else if (bean.getUser_rank() == 4){
            holder.img_vip.setImageResource(R.mipmap.zhuanshi);
            holder.tv_huiyuan.setBackground(context.getDrawable(R.drawable.bj_zs));
            holder.add_nian.setBackground(context.getDrawable(R.drawable.bj_zs_nian));
        }
        // Written for every rank, including rank 1; the years value gets a fixed one-character
        // suffix.
        holder.add_nian.setText(bean.getAdd_nian()+"年");
        // Set anew on each bind so a recycled row opens the request it now shows; the id goes as
        // text under key "id".
        holder.liner_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, Activity_Qgdt_Xq.class);
                Bundle bundle =new Bundle();
                bundle.putString("id",""+bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Size of the caller's list at the time RecyclerView asks.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_huiyuan,tv_name,tv_gg,tv_num,tv_nicheng;
        LinearLayout liner_qg,linner_nianxian;
        private ImageView img_vip;
        TextView add_nian;
        TextView tv_liulan;

        public ViewHolder(View view) {
            super(view);
            tv_huiyuan = view.findViewById(R.id.tv_huiyuan);
            tv_name = view.findViewById(R.id.tv_name);
            liner_qg = view.findViewById(R.id.liner_qg);
            tv_gg = view.findViewById(R.id.tv_gg);
            tv_num = view.findViewById(R.id.tv_num);
            tv_nicheng = view.findViewById(R.id.tv_nicheng);
            img_vip = view.findViewById(R.id.img_vip);
            add_nian = view.findViewById(R.id.add_nian);
            tv_liulan = view.findViewById(R.id.tv_liulan);
            linner_nianxian = view.findViewById(R.id.linner_nianxian);
        }
    }
}
