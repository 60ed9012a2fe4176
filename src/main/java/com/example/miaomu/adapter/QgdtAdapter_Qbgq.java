/*
 * Shows purchase requests in item_qgdt rows, as QgdtAdapter does, but binds only texts and a rank
 * badge image. A tap opens Activity_Qbqg with the request's id. ViewHolder keeps only the views
 * this binding writes, found once per created row. The list passed in is read on every call.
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
import com.example.miaomu.ui.person.wdgq.Activity_Qbqg;

import java.util.List;

public class QgdtAdapter_Qbgq extends RecyclerView.Adapter<QgdtAdapter_Qbgq.ViewHolder>{
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list; changes need a notify call on the adapter to show.
     */
    private List<QgListBean.DataBean.QiugouBean> result;


    public QgdtAdapter_Qbgq(Context context, List<QgListBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Shares item_qgdt with QgdtAdapter; views this class does not bind keep what the layout
        // sets.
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
        // Only ranks 2 to 4 set the badge. Rank 1 and other values show none, also on a recycled
        // view that showed another item's badge.
        holder.img_vip.setImageDrawable(null);
        // For example, rank 2 sets the yinpai badge, while rank 1 skips the block and keeps the
        // cleared image. No backgrounds or visibility change here.
        if (bean.getUser_rank() != 1){
            if (bean.getUser_rank() == 2){
                holder.img_vip.setImageResource(R.mipmap.yinpai);
            }else if (bean.getUser_rank() == 3){
                holder.img_vip.setImageResource(R.mipmap.jin);
            }else if (bean.getUser_rank() == 4){
                holder.img_vip.setImageResource(R.mipmap.zhuanshi);
            }
        }
        // Replaced on each bind, so the tap follows the request now shown; the id goes as text
        // under key "id".
        holder.liner_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context,Activity_Qbqg.class);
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
        TextView tv_name,tv_gg,tv_num,tv_nicheng;
        LinearLayout liner_qg;
        private ImageView img_vip;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            liner_qg = view.findViewById(R.id.liner_qg);
            tv_gg = view.findViewById(R.id.tv_gg);
            tv_num = view.findViewById(R.id.tv_num);
            tv_nicheng = view.findViewById(R.id.tv_nicheng);
            img_vip = view.findViewById(R.id.img_vip);
        }
    }
}
