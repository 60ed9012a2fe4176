/*
 * Feeds a RecyclerView with DylmBean list entries. Each row shows a title, a profile text and a
 * circle-cropped picture that Glide loads from the media host plus the entry's pic path. Tapping a
 * row's card opens Acvity_douyin_xq with the entry's int id in the extras under "id". Callers
 * share the list reference: setNewData swaps in the caller's list, and addData appends into
 * whatever list is currently held. A CallBackListener can be stored and read back through its
 * getter and setter.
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
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.DylmBean;
import com.example.miaomu.ui.home.Acvity_douyin_xq;

import java.util.List;

public class Adapte_douyin extends RecyclerView.Adapter<Adapte_douyin.ViewHolder> {
    private List<DylmBean.DataBean.ListBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private CallBackListener callBackListener;
    public Adapte_douyin(Context context, List<DylmBean.DataBean.ListBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.item_douyin, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bean is final so the click listener below can capture it. The id sent on click
        // therefore comes from the bean bound here, not from a position looked up at click time.
        final DylmBean.DataBean.ListBean bean = result.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_jianjie.setText(bean.getProfile());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Acvity_douyin_xq.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id",bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        // Placeholder and error share one image, so a failed load looks the same as a load still
        // in progress.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu)
                .circleCrop();
        // pic is treated as a path relative to the media host; for example, pic "a/b.jpg" loads
        // the host followed by "a/b.jpg".
        Glide.with(context).load("https://media-host.example/"+bean.getPic()).apply(options).into(holder.imgs);

    }

    @Override
    public int getItemCount() {
        // The count is read from the held list on each call, so that list must never be null.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_jianjie;
        TextView tv_title;
        CardView card;
        ImageView imgs;
        public ViewHolder(View view) {
            super(view);
            tv_jianjie = view.findViewById(R.id.tv_jianjie);
            tv_title = view.findViewById(R.id.tv_title);
            card = view.findViewById(R.id.card);
            imgs = view.findViewById(R.id.imgs);

        }
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up here. notifyDataSetChanged then redraws every row.
     */
    public void setNewData(List<DylmBean.DataBean.ListBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }
    /**
     * Appends into the currently held list, which came from the constructor or from setNewData, so
     * that list must support addAll. A full redraw follows rather than an insert notification.
     */
    public void addData(List<DylmBean.DataBean.ListBean> result) {
        this.result.addAll(result);
        notifyDataSetChanged();
    }

    public Adapte_douyin.CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_douyin.CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * The listener type held in callBackListener; it takes a single int argument.
     */
    public  interface  CallBackListener{
        void OnCheckListion(int rank);
    }

}
