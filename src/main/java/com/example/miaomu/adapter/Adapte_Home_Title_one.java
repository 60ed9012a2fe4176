/*
 * Shows category entries, each with two title lines and a circle-cropped picture. Tapping an entry
 * opens a category screen and passes the entry's id as an int "cat_id" extra and its name as
 * "name". The caller's list is held by reference. setNewData replaces it, addData appends to it,
 * and both redraw every row.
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
import com.example.miaomu.bean.HomeTitleBean;
import com.example.miaomu.ui.home.Acvity_dylm;

import java.util.List;

public class Adapte_Home_Title_one extends RecyclerView.Adapter<Adapte_Home_Title_one.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<HomeTitleBean.DataBean.ListBean> result;
    public Adapte_Home_Title_one(Context context, List<HomeTitleBean.DataBean.ListBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public Adapte_Home_Title_one.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_title_one, null);
        return new Adapte_Home_Title_one.ViewHolder(view);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
       final HomeTitleBean.DataBean.ListBean bean = result.get(position);

        // Two different name fields fill the two title lines; the click handler further down sends
        // a third name field.
        holder.tv_title.setText(bean.getName0());
        holder.tv_title_one.setText(bean.getName1());
        // circleCrop makes Glide crop the loaded picture into a circle before it is shown in the
        // ImageView.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu)
                .circleCrop();//圆形裁剪
        // The picture path is appended to a fixed host prefix, the same prefix the other
        // image-loading adapters here use.
        Glide.with(context).load("https://miaomu.example/"+bean.getPic()).apply(requestOptions).into(holder.imgs);


        // Rebound on every bind, so a recycled holder opens the category it currently shows.
        holder.relat_dylm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Acvity_dylm.class);
                Bundle bundle = new Bundle();
                // Unlike the other adapters here, the id goes as an int under "cat_id", so the
                // receiving screen must read it with getInt, not getString.
                bundle.putInt("cat_id",bean.getId());
                // This sends getName, not getName0 or getName1, which are shown in the titles.
                bundle.putString("name",bean.getName());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }
    public void setNewData(List<HomeTitleBean.DataBean.ListBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list in place and redraws every row, not just the new ones.
     */
    public void addData(List<HomeTitleBean.DataBean.ListBean> list) {
        result.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Looks up the title views, the picture and the clickable container once per inflated
     * item_home_title_one view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_title_one;
        ImageView imgs;
        RelativeLayout relat_dylm;
        public ViewHolder(View convertView) {
            super(convertView);
            tv_title = convertView.findViewById(R.id.tv_title);
            imgs = convertView.findViewById(R.id.imgs);
            relat_dylm = convertView.findViewById(R.id.relat_dylm);
            tv_title_one =convertView.findViewById(R.id.tv_title_one);
        }
    }
    //CallBack
    private CallBackListener callBackListener;

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public interface CallBackListener {
        //点击
        public void OnCheckListion(int index);
    }
}
