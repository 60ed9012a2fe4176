/*
 * Shows GongyingBean.DataBean.QiugouBean entries as item_fr_gy rows, each with a name and a browse
 * count, and opens Activity_gy_xq when a row is tapped. relat_tz and tv_ck both start that screen
 * with the same six string extras built from the bean. Gy_Sy_Adapter sends that same set of keys,
 * so a key change has to be made in both listeners here and in that adapter.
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
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.ui.person.wdkf.Activity_gy_xq;

import java.util.List;

public class Fragment_Gy_Adapter extends RecyclerView.Adapter<Fragment_Gy_Adapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference; each position passed to onBindViewHolder indexes into it.
     */
    private List<GongyingBean.DataBean.QiugouBean> result;


    public Fragment_Gy_Adapter(Context context, List<GongyingBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_fr_gy, null));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that both click listeners capture this row's bean at bind time. A recycled
        // holder gets new listeners that use the new bean.
        final GongyingBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        // The count from getZuji_number() is added after a fixed label, so a count of 3 shows as
        // the label followed by 3.
        holder.tv_ll_num.setText("最近游览："+bean.getZuji_number());
        holder.relat_tz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_gy_xq.class);
                Bundle bundle = new Bundle();
                // Numbers become strings through +"", so every extra is a String: a count of 12 is
                // sent as "12", and an id of 7 as "7". The origin's key is spelled "addres", and
                // the reading screen has to use that exact key.
                bundle.putString("number",bean.getZuji_number()+"");
                bundle.putString("guige",bean.getGuige());
                bundle.putString("name",bean.getName());
                bundle.putString("img",bean.getPic());
                bundle.putString("addres",bean.getChandi());
                bundle.putString("id",bean.getId()+"");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // This repeats the relat_tz listener exactly, so both entry points send the same extras.
        // Keep the two in step.
        holder.tv_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_gy_xq.class);
                Bundle bundle = new Bundle();
                bundle.putString("number",bean.getZuji_number()+"");
                bundle.putString("guige",bean.getGuige());
                bundle.putString("name",bean.getName());
                bundle.putString("img",bean.getPic());
                bundle.putString("addres",bean.getChandi());
                bundle.putString("id",bean.getId()+"");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses the live size of the list passed to the constructor.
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
            relat_tz = view.findViewById(R.id.relat_tz);
            tv_ll_num = view.findViewById(R.id.tv_ll_num);
            tv_ck = view.findViewById(R.id.tv_ck);
        }
    }
}
