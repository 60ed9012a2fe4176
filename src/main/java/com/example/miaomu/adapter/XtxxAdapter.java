/*
 * Binds a list of XtxxBean.DataBean.NewsBean items to RecyclerView rows. Each row shows the item's
 * title, its add time and a circle-cropped picture loaded from a path under a fixed server base.
 * Tapping a row opens Activity_xtxx_xq for that item and passes its id in a Bundle. The
 * constructor's list is kept by reference and read on each bind.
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
import com.example.miaomu.bean.XtxxBean;
import com.example.miaomu.ui.person.Activity_xtxx_xq;

import java.util.List;

public class XtxxAdapter extends RecyclerView.Adapter<XtxxAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<XtxxBean.DataBean.NewsBean> result;

    public XtxxAdapter(Context context, List<XtxxBean.DataBean.NewsBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_xtxx, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        XtxxBean.DataBean.NewsBean bean = result.get(position);
        holder.tv_name.setText(bean.getTitle());
        holder.tv_time.setText(bean.getAdd_time());
        Glide.with(context).load("https://app-server.example/" + bean.getPic()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.img);
        // A new listener is set on every bind and captures this row's bean, so a recycled row
        // opens the item it now shows rather than an earlier one.
        holder.relat_xtxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_xtxx_xq.class);
                Bundle bundle = new Bundle();
                // The id is converted to its String form, so the detail screen must read the "id"
                // extra as a String. For example, id 42 is sent as "42".
                bundle.putString("id", bean.getId() + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tv_name, tv_time;
        RelativeLayout relat_xtxx;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            relat_xtxx = itemView.findViewById(R.id.relat_xtxx);
            tv_time = itemView.findViewById(R.id.tv_time);
            img = itemView.findViewById(R.id.img);

        }
    }

}
