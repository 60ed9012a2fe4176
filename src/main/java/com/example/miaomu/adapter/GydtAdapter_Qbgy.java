/*
 * Shows supply entries in item_gydt rows with a simpler binding: texts, a rank badge image only,
 * and a Glide picture. Tapping a row opens Activity_Qbgy with the entry's id. ViewHolder keeps
 * just the views this binding writes, found once per created row. The list passed in is read on
 * every call, so changes to it need a notify call on the adapter.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.ui.person.wdgq.Activity_Qbgy;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GydtAdapter_Qbgy extends RecyclerView.Adapter<GydtAdapter_Qbgy.ViewHolder>{
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list; positions index it directly.
     */
    private List<GongyingBean.DataBean.QiugouBean> result;

    public GydtAdapter_Qbgy(Context context, List<GongyingBean.DataBean.QiugouBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Same row layout as GydtAdapter, inflated without a parent; views this class does not
        // bind keep what the layout sets.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_gydt, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GongyingBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_nicheng.setText(bean.getNickname());
        holder.tv_guige.setText(bean.getGuige());
        holder.tv_address.setText("用苗地："+bean.getChandi());
        // Only ranks 2 to 4 set the badge. Rank 1 and other values show none, also on a recycled
        // view that showed another item's badge.
        holder.img_vip.setImageDrawable(null);
        // For example, rank 3 sets the jin badge, while rank 1 skips the whole block and keeps the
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
        // Replaced on each bind, so the tap follows the entry now shown; the id goes as text under
        // key "id".
        holder.linner_gy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, Activity_Qbgy.class);
                Bundle bundle =new Bundle();
                bundle.putString("id",""+bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The same placeholder is used while loading and after a failed load.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);

        // The picture path is appended to a fixed base address; a new load into the view cancels
        // the one before it.
        Glide.with(context)
                .load("https://seedling.example/" + bean.getPic())
                .apply(options)
                .into(holder.riv_pic);
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position and is not tied to a given entry.
        return position;    //即item position
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_guige;
        LinearLayout linner_gy;
        RoundedImageView riv_pic;
        ImageView img_vip;
        TextView tv_nicheng,tv_address;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            linner_gy = view.findViewById(R.id.linner_gy);
            riv_pic = view.findViewById(R.id.riv_pic);
            tv_guige = view.findViewById(R.id.tv_guige);
            tv_address = view.findViewById(R.id.tv_address);
            img_vip = view.findViewById(R.id.img_vip);
            tv_nicheng = view.findViewById(R.id.tv_nicheng);
        }
    }
}
