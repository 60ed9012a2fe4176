/*
 * Shows QgListBean.DataBean.QiugouBean entries in item_fr_gy rows (the same layout
 * Fragment_Gy_Adapter uses), but these rows open Activity_qg_xq. Binding sets the name and the
 * browse count. relat_tz and tv_ck both build the same five-string bundle from the bean. Here
 * "number" carries getNumber(), and the browse count goes under "liulan_number".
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

public class Fragment_Qg_Adapter extends RecyclerView.Adapter<Fragment_Qg_Adapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference; positions index into it during binding.
     */
    private List<QgListBean.DataBean.QiugouBean> result;

    public Fragment_Qg_Adapter(Context context, List<QgListBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_fr_gy with the supply list, so every id looked up in ViewHolder must exist
        // in that layout.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_fr_gy, null));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listeners below send this row's bean when they are tapped.
        final QgListBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_ll_num.setText("最近游览："+bean.getZuji_number());

        holder.relat_tz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_qg_xq.class);
                Bundle bundle = new Bundle();
                // The id and the browse count become strings through concatenation (id 42 becomes
                // "42"). getNumber() is put in exactly as it is returned.
                bundle.putString("id", bean.getId()+"");
                bundle.putString("name", bean.getName());
                bundle.putString("guige", bean.getGuige());
                bundle.putString("number", bean.getNumber());
                bundle.putString("liulan_number", bean.getZuji_number()+"");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // This duplicates the relat_tz listener, so both taps send identical extras. A key change
        // has to be made in both.
        holder.tv_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_qg_xq.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", bean.getId()+"");
                bundle.putString("name", bean.getName());
                bundle.putString("guige", bean.getGuige());
                bundle.putString("number", bean.getNumber());
                bundle.putString("liulan_number", bean.getZuji_number()+"");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses the live size of the constructor's list.
        return result.size();
    }

    /**
     * Looks up the row's views once, when the holder is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_ll_num,tv_ck;
        RelativeLayout relat_tz;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_ll_num = view.findViewById(R.id.tv_ll_num);
            relat_tz = view.findViewById(R.id.relat_tz);
            tv_ck = view.findViewById(R.id.tv_ck);
        }
    }

}
