/*
 * Binds a list of OrderBczBean.DataBean.FangpianBean entries into item_fpzl_all rows, each with a
 * fixed title, the order number, the add time, a status label and a picture loaded by Glide.
 * onBindViewHolder uses the bean's status code to choose the label text, its color and whether
 * relat_zt shows. A tap on the row or on tv_shfk opens Activity_fpzl_order_xq with the whole bean
 * as a Serializable extra. A tap on tv_zctx opens ActivityFpzl with the bean's content, its id and
 * a type of 2. The adapter keeps the caller's list by reference and reads it on every bind and
 * count, so the caller must notify the adapter after changing that list.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.OrderBczBean;
import com.example.miaomu.ui.home.ActivityFpzl;
import com.example.miaomu.ui.person.fpzl.Activity_fpzl_order_xq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class FpzlAdapter_Fragemnt extends RecyclerView.Adapter<FpzlAdapter_Fragemnt.ViewHolder> {
    /**
     * Built once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Backing rows: an adapter position is an index into this list, and its size is the item
     * count.
     */
    private List<OrderBczBean.DataBean.FangpianBean> result;

    public FpzlAdapter_Fragemnt(Context context, List<OrderBczBean.DataBean.FangpianBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_fpzl_all, null));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
         // Declared final so the tv_zctx listener below can read this row's bean when it is
         // tapped.
         final OrderBczBean.DataBean.FangpianBean bean = result.get(position);
        holder.tv_name.setText("【不诚信 曝光你】");
        holder.tv_bh.setText("审核编号："+bean.getOrder_sn());
        holder.tv_time.setText(bean.getAdd_time());
        // Status 0 and status 2 both hide relat_zt and color the label green. Only status 1 shows
        // relat_zt, and it uses the reds color.
        if (bean.getStatus()==0){
            holder.tv_shzt.setText("审核中");
            holder.tv_shzt.setTextColor(ContextCompat.getColor(context,R.color.green));
            holder.relat_zt.setVisibility(View.GONE);
        }else if (bean.getStatus()==1){
            holder.tv_shzt.setText("拒绝");
            holder.tv_shzt.setTextColor(ContextCompat.getColor(context,R.color.reds));
            holder.relat_zt.setVisibility(View.VISIBLE);
        }else if (bean.getStatus()==2 ){
            holder.tv_shzt.setText("发布成功");
            holder.tv_shzt.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.relat_zt.setVisibility(View.GONE);
        }
        // The same mipmap shows while the request is pending and again if it fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // The path from getPic() is added to a fixed base address. Glide.with(context) ties the
        // request to that context's lifecycle.
        Glide.with(context).load("https://app.example//"+bean.getPic()).apply(options).into(holder.riv_pic);
        // Each bind sets new listeners, which replace the ones a recycled holder had for its
        // previous row.
        holder.liner_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_fpzl_order_xq.class);
                Bundle bundle = new Bundle();
                // The row and tv_shfk open the same screen with the same extra, so change both
                // together.
                bundle.putSerializable("Data", result.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.tv_shfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_fpzl_order_xq.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Data", result.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // tv_zctx sends separate strings instead of the bean. The content goes under "Html", the
        // id goes under "id" as a string (id 15 becomes "15"), and the int 2 goes under "type".
        // ActivityFpzl must read them with these keys and types.
        holder.tv_zctx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityFpzl.class);
                Bundle bundle = new Bundle();
                bundle.putString("Html", bean.getContent());
                bundle.putString("id", bean.getId()+"");
                bundle.putInt("type",2);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reads the live size of the shared list, so the list must not be null.
     */
    @Override
    public int getItemCount() {
        return result.size();
    }

    /**
     * Holds one row's views, looked up once when the holder is built so that binding does no tree
     * searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_bh, tv_shzt, tv_time,tv_shfk,tv_zctx;
        RelativeLayout liner_qg, relat_zt;
        private RoundedImageView riv_pic;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            liner_qg = view.findViewById(R.id.liner_qg);
            tv_bh = view.findViewById(R.id.tv_bh);
            tv_shzt = view.findViewById(R.id.tv_shzt);
            riv_pic = view.findViewById(R.id.riv_pic);
            tv_time = view.findViewById(R.id.tv_time);
            relat_zt = view.findViewById(R.id.relat_zt);
            tv_shfk = view.findViewById(R.id.tv_shfk);
            tv_zctx = view.findViewById(R.id.tv_zctx);
        }
    }

}
