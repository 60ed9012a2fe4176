/*
 * Binds FangpianBean entries to rows with content text, an add time and a picture loaded from the
 * media host, using img_fb as both placeholder and error image. Tapping liner_qg opens
 * Activity_fpzl_xq with the entry id, converted to a String, under "id". The list is given once to
 * the constructor; no method here replaces or appends it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.FpzlBean;
import com.example.miaomu.ui.home.Activity_fpzl_xq;

import java.util.List;

public class FpzlAdapter extends RecyclerView.Adapter<FpzlAdapter.ViewHolder> {
    private List<FpzlBean.DataBean.FangpianBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;
    public FpzlAdapter(Context context, List<FpzlBean.DataBean.FangpianBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.item_fpzl, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Never reassigned, so the click listener below may capture it; the id sent on a tap comes
        // from this bean.
        FpzlBean.DataBean.FangpianBean bean = result.get(position);
        holder.tv_name.setText(bean.getNew_content());
        // The time is shown exactly as getAdd_time returns it, with no formatting.
        holder.tv_time.setText(bean.getAdd_time());
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.img_fb)
                .error(R.mipmap.img_fb);
        // pic is appended to the host as a path. Because into targets the same ImageView, a
        // recycled row's earlier request is replaced rather than left to finish.
        Glide.with(context).load("https://media-host.example/"+bean.getPic()).apply(options).into(holder.riv_pic);
        holder.liner_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Activity_fpzl_xq.class);
                Bundle bundle = new Bundle();
                // ""+id sends the id as a String, so the receiving screen must read "id" as a
                // String.
                bundle.putString("id",""+bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is read from the constructor's list, which must not be null.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView riv_pic;
        TextView tv_name;
        TextView tv_time;
        RelativeLayout liner_qg;
        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            liner_qg = view.findViewById(R.id.liner_qg);
            riv_pic = view.findViewById(R.id.riv_pic);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }

}
