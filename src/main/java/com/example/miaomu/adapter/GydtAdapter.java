/*
 * Shows a list of supply entries, each a GongyingBean.DataBean.QiugouBean, as item_gydt rows in a
 * RecyclerView. onBindViewHolder copies the entry's texts into the row and picks the badge image
 * and backgrounds from the user rank. It also loads the picture with Glide and sets a tap that
 * opens Activity_gydt_xq with the entry's id. ViewHolder finds each view once when a row is
 * created, so binding only writes values. The adapter reads the list it was given on every call,
 * so the caller must notify it after changing that list.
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
import com.example.miaomu.ui.home.Activity_gydt_xq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GydtAdapter extends RecyclerView.Adapter<GydtAdapter.ViewHolder>{
    /**
     * Kept for Glide requests, drawable lookups and starting the detail activity; Glide ties each
     * load to this context's lifecycle.
     */
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list, not a copy; row positions index straight into it.
     */
    private List<GongyingBean.DataBean.QiugouBean> result;

    public GydtAdapter(Context context, List<GongyingBean.DataBean.QiugouBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent view; RecyclerView attaches the row itself later.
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
        // recycled views may have been hidden for a previous rank-1 item
        holder.img_vip.setVisibility(View.VISIBLE);
        holder.liner_nianxian.setVisibility(View.VISIBLE);
        // Rank 1 hides the badge and the years block, and ranks 2, 3 and 4 each pick a matching
        // badge image and background pair. For example, rank 3 shows the jin badge with the
        // bj_ffb_2 backgrounds on tv_huiyuan and tv_nianxian.
        if (bean.getUser_rank() == 1){
            holder.img_vip.setVisibility(View.GONE);
            holder.liner_nianxian.setVisibility(View.GONE);
        }else if (bean.getUser_rank() == 2){
            holder.img_vip.setImageResource(R.mipmap.yinpai);
            // Context.getDrawable(int) exists from API 21, which is why this method carries
            // @RequiresApi for Lollipop.
            holder.tv_huiyuan.setBackground(context.getDrawable(R.drawable.bj_yp));
            holder.tv_nianxian.setBackground(context.getDrawable(R.drawable.bj_yp_nian));
        }else if (bean.getUser_rank() == 3){
            holder.img_vip.setImageResource(R.mipmap.jin);
            holder.tv_huiyuan.setBackground(context.getDrawable(R.drawable.bj_ffb_2));
            holder.tv_nianxian.setBackground(context.getDrawable(R.drawable.bj_ffb_2_nian));
        }else if (bean.getUser_rank() == 4){
            holder.img_vip.setImageResource(R.mipmap.zhuanshi);
            holder.tv_huiyuan.setBackground(context.getDrawable(R.drawable.bj_zs));
            holder.tv_nianxian.setBackground(context.getDrawable(R.drawable.bj_zs_nian));
        }
        // Set for every rank, including rank 1; the years value gets a fixed one-character suffix.
        holder.tv_nianxian.setText(bean.getAdd_nian()+"年");
        // A new listener replaces the old one on each bind, so a recycled row opens the entry it
        // now shows, captured here as bean.
        holder.linner_gy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, Activity_gydt_xq.class);
                Bundle bundle =new Bundle();
                // The id goes to the detail screen under key "id", turned into text by
                // concatenation with an empty string.
                bundle.putString("id",""+bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The placeholder shows while loading, and the same image stands in if the load fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);

        // The stored picture path is appended to a fixed base address; Glide cancels any earlier
        // load into the same view, so a fast scroll does not leave an old row's picture.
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
        // Ids equal positions, so an id names a slot in the list, not a particular entry.
        return position;    //即item position
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_huiyuan,tv_name,tv_guige;
        LinearLayout linner_gy,liner_nianxian;
        RoundedImageView riv_pic;
        ImageView img_vip;
        TextView tv_nicheng,tv_address;
        TextView tv_nianxian,tv_liulan;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            linner_gy = view.findViewById(R.id.linner_gy);
            riv_pic = view.findViewById(R.id.riv_pic);
            tv_guige = view.findViewById(R.id.tv_guige);
            tv_address = view.findViewById(R.id.tv_address);
            img_vip = view.findViewById(R.id.img_vip);
            tv_nicheng = view.findViewById(R.id.tv_nicheng);
            tv_nianxian = view.findViewById(R.id.tv_nianxian);
            tv_liulan = view.findViewById(R.id.tv_liulan);
            liner_nianxian = view.findViewById(R.id.liner_nianxian);
            tv_huiyuan = view.findViewById(R.id.tv_huiyuan);
        }
    }
}
