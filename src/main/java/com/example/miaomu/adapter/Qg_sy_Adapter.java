/*
 * Shows purchase requests as item_qg_sy rows with name, quantity and time. A tap on a row opens
 * Activity_qg_xq and passes the request's id, name, spec, quantity and view count as string
 * extras. Each row's views are found once in ViewHolder and only written during binding.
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
import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.R;
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.person.wdkf.Activity_qg_xq;

import java.util.List;

public class Qg_sy_Adapter extends RecyclerView.Adapter<Qg_sy_Adapter.ViewHolder>{
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list; positions index it directly, and getItemCount reports its size.
     */
    private List<QgListBean.DataBean.QiugouBean> result;

    public Qg_sy_Adapter(Context context, List<QgListBean.DataBean.QiugouBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }


    @Override
    public Qg_sy_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent; RecyclerView attaches the row.
        return new Qg_sy_Adapter.ViewHolder(mLayoutInflater.inflate(R.layout.item_qg_sy, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(Qg_sy_Adapter.ViewHolder holder, int position) {
        QgListBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        // getNumber is also put in the bundle as a String, so setText takes it as text, not as a
        // resource id.
        holder.tv_num.setText(bean.getNumber());
        holder.tv_time.setText(bean.getAdd_time());
        // Replaced on each bind, so a recycled row opens the request it now shows.
        holder.relat_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, Activity_qg_xq.class);
                Bundle bundle =new Bundle();
                // The id and the view count are turned into text by concatenation, and the others
                // are already strings. The view count comes from getZuji_number and goes under key
                // liulan_number.
                bundle.putString("id",""+bean.getId());
                bundle.putString("name",bean.getName());
                bundle.putString("guige",bean.getGuige());
                bundle.putString("number",bean.getNumber());
                bundle.putString("liulan_number",""+bean.getZuji_number());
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
        TextView tv_name,tv_num,tv_time;
        private RelativeLayout relat_all;
        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_num = view.findViewById(R.id.tv_num);
            tv_time = view.findViewById(R.id.tv_time);
            relat_all = view.findViewById(R.id.relat_all);
        }
    }
}
