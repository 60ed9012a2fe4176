/*
 * Shows a list of KehuBean customers as rows with a nickname, a phone number, a registration-time
 * line and a round avatar. Tapping either the relat_tz area or tv_ck opens Activity_hyfb_sy with
 * the customer's token under "token"; both listeners build the same intent. The list is fixed at
 * construction, since this adapter offers no method to replace or append data.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.QqdqBean;
import com.example.miaomu.ui.person.cksy.Activity_hyfb_sy;

import java.util.List;

public class CksyAdapter extends RecyclerView.Adapter<CksyAdapter.ViewHolder> {
    private List<QqdqBean.DataBean.KehuBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;
    public CksyAdapter(Context context, List<QqdqBean.DataBean.KehuBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.item_cksy, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Not declared final, but it is never reassigned, so the anonymous listeners below may
        // capture it.
        QqdqBean.DataBean.KehuBean bean = result.get(position);
        holder.tv_name.setText(bean.getNickname());
        holder.tv_phone.setText(bean.getPhone());
        // The registration time is shown exactly as returned, after the label, with no date
        // parsing.
        holder.tv_time.setText("注册时间："+bean.getRegister_time());
        // This listener and the one on tv_ck build identical intents, so a change to the extras
        // has to be made in both.
        holder.relat_tz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_hyfb_sy.class);
                Bundle bundle = new Bundle();
                bundle.putString("token",bean.getToken());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.tv_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same screen and extra as the relat_tz listener, so both tap targets lead to the
                // same place.
                Intent intent = new Intent(context, Activity_hyfb_sy.class);
                Bundle bundle = new Bundle();
                bundle.putString("token",bean.getToken());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // An empty pic loads nothing and puts back the layout's default image, so a recycled row
        // keeps no other user's avatar. getPic must not return null here, since equals is called
        // on it.
        if (!bean.getPic().equals("")){
            // Crops the avatar to a circle through bitmapTransform. No placeholder or error image
            // is configured for this load.
            Glide.with(context) .load("https://media-host.example/"+bean.getPic())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.img_tx);
        }else {
            Glide.with(context).clear(holder.img_tx);
            holder.img_tx.setImageResource(R.mipmap.zhanweitu);
        }


    }

    @Override
    public int getItemCount() {
        // The count is read from the constructor's list, which must not be null.
        return result.size();
    }

    /**
     * img_tx is private, but the enclosing adapter can still read it because ViewHolder is nested
     * inside it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_tx;
        TextView tv_name;
        TextView tv_phone;
        RelativeLayout relat_tz;
        TextView tv_time;
        TextView tv_ck;
        public ViewHolder(View view) {
            super(view);
            tv_ck = view.findViewById(R.id.tv_ck);
            tv_name = view.findViewById(R.id.tv_name);
            relat_tz = view.findViewById(R.id.relat_tz);
            img_tx = view.findViewById(R.id.img_tx);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }

}
