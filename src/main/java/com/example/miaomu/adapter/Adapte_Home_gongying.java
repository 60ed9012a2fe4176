/*
 * Lists supply entries, each with a picture, a name and a two-colour spec line, and opens the
 * supply detail screen on tap with the entry id as a string extra. It matches the supply branch of
 * Adapte_Home_All but has no type switch, so every row uses the one layout and no visibility
 * toggling is needed. The caller's list is held by reference, and setNewData and addData change it
 * followed by a full refresh.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Adapte_Home_gongying extends RecyclerView.Adapter<Adapte_Home_gongying.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<GongyingBean.DataBean.QiugouBean> result;
    public Adapte_Home_gongying(Context context, List<GongyingBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public Adapte_Home_gongying.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_gongying, null);
        return new Adapte_Home_gongying.ViewHolder(view);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
       final GongyingBean.DataBean.QiugouBean bean = result.get(position);
        // The placeholder covers both the loading time and a failed load, so a row never shows a
        // picture left over from the entry a recycled holder showed before.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // The entry's pic path is appended to a fixed host prefix and loaded into the rounded
        // image view.
        Glide.with(context).load("https://miaomu.example/"+bean.getPic()).apply(requestOptions).into(holder.imgs);
        holder.tv_name.setText(bean.getName());
        // The label and the value are coloured separately, and the value gets a colon in front, so
        // guige "2cm" renders as the label followed by ":2cm".
        String aString= "<font color='#797979'>规格</font><font color='#F10000'>:"+bean.getGuige()+"</font>";
        holder.tv_guige.setText(Html.fromHtml(aString));

        // Rebound on every bind, so the click always carries the id of the entry the holder
        // currently shows.
        holder.linenr_gonguying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_gydt_xq.class);
                Bundle bundle = new Bundle();
                // The id is passed as a string under "id", so 9 becomes "9".
                bundle.putString("id",bean.getId()+"");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }
    /**
     * Swaps the list reference and redraws; the previous list is no longer read.
     */
    public void setNewData(List<GongyingBean.DataBean.QiugouBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Adds to the end of the current list in place, which changes the caller's list object too.
     */
    public void addData(List<GongyingBean.DataBean.QiugouBean> list) {
        result.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Caches the item_home_gongying views once per holder, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RoundedImageView imgs;
        LinearLayout linenr_gonguying;
        TextView tv_guige,tv_liulan;
        public ViewHolder(View convertView) {
            super(convertView);
            tv_liulan = convertView.findViewById(R.id.tv_liulan);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_guige = convertView.findViewById(R.id.tv_guige);
            imgs = convertView.findViewById(R.id.imgs);
            linenr_gonguying = convertView.findViewById(R.id.linenr_gonguying);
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
