/*
 * Lists OtherGyBean QiugouBean entries as rows with a name, a spec line built as HTML from two
 * coloured spans, and a picture loaded from the media host. Tapping the linner_next area routes on
 * is_own: a value of 1 opens Activity_Qbgy and any other value opens Activity_gydt_xq. Both
 * screens receive the entry id as a String under "id". setNewData replaces the held list and
 * addData appends to it, each followed by a full redraw. A CallBackListener can be set and read
 * back through its accessors.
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
import com.example.miaomu.bean.OtherGyBean;
import com.example.miaomu.ui.home.Activity_gydt_xq;
import com.example.miaomu.ui.person.wdgq.Activity_Qbgy;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class Adapte_other_gongying extends RecyclerView.Adapter<Adapte_other_gongying.ViewHolder> {
    private List<OtherGyBean.DataBean.QiugouBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private CallBackListener callBackListener;
    public Adapte_other_gongying(Context context, List<OtherGyBean.DataBean.QiugouBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.item_other_gongying, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture it; is_own and id are read from this bean when
        // the tap happens.
        final OtherGyBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        // The label and the value sit in separate font spans so each can carry its own colour. The
        // full-width colon goes in the second span, so for example guige "10cm" renders as the
        // label followed by "：10cm" in the second colour.
        String aString = "<font color='#797979'>规格</font><font color='#F10000'>：" + bean.getGuige() + "</font>";
        // Html.fromHtml turns the font tags into styled spans, so the TextView shows coloured text
        // instead of literal markup.
        holder.tv_guige.setText(Html.fromHtml(aString));

        // Placeholder and error share one image; no crop transform is applied here.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        Glide.with(context).load("https://media-host.example/"+bean.getPic()).apply(options).into(holder.imgs);

        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value 1 takes this branch; 0, 2 or any other value opens
                // Activity_gydt_xq.
                if (bean.getIs_own()==1){
                    Intent intent = new Intent(context, Activity_Qbgy.class);
                    Bundle bundle = new Bundle();
                    // ""+id makes the id a String, so the receiving screen has to read "id" as a
                    // String. Adapte_douyin, by contrast, puts an int.
                    bundle.putString("id",""+bean.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }else{
                    Intent intent = new Intent(context, Activity_gydt_xq.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id",""+bean.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RoundedImageView imgs;
        TextView tv_guige;
        TextView tv_liulan;
        LinearLayout linner_next;
        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_guige = view.findViewById(R.id.tv_guige);
            tv_liulan = view.findViewById(R.id.tv_liulan);
            imgs = view.findViewById(R.id.imgs);
            linner_next = view.findViewById(R.id.linner_next);
        }
    }
    public void setNewData(List<OtherGyBean.DataBean.QiugouBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }
    /**
     * Appends into the currently held list, so that list must support addAll; a full redraw
     * follows.
     */
    public void addData(List<OtherGyBean.DataBean.QiugouBean> result) {
        this.result.addAll(result);
        notifyDataSetChanged();
    }

    public Adapte_other_gongying.CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_other_gongying.CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * The listener type held in callBackListener; it takes a single int argument.
     */
    public  interface  CallBackListener{
        void OnCheckListion(int rank);
    }

}
