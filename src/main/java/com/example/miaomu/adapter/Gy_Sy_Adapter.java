/*
 * Binds GongyingBean.DataBean.QiugouBean entries into item_gy_sy rows, each showing a name, add
 * time, spec, a labelled origin and a picture loaded by Glide. A tap on relat_all opens
 * Activity_gy_xq with the same six string extras that Fragment_Gy_Adapter sends, so both lists
 * fill that detail screen the same way.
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
import com.example.miaomu.bean.GongyingBean;
import com.example.miaomu.ui.person.wdkf.Activity_gy_xq;

import java.util.List;

public class Gy_Sy_Adapter extends RecyclerView.Adapter<Gy_Sy_Adapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference; positions index into it during binding.
     */
    private List<GongyingBean.DataBean.QiugouBean> result;

    public Gy_Sy_Adapter(Context context, List<GongyingBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new inflation of item_gy_sy.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_gy_sy, null));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the relat_all listener sends this row's bean.
        final GongyingBean.DataBean.QiugouBean bean = result.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_time.setText(bean.getAdd_time());
        holder.tv_guige.setText(bean.getGuige());
        // getChandi() is shown after the label, and the same value is sent under the "addres" key
        // on a tap.
        holder.tv_ymd.setText("用苗地："+bean.getChandi());
        // img_fb covers both a pending load and a failed load.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.img_fb)
                .error(R.mipmap.img_fb);
        // The displayed URL joins a fixed base address to getPic(). The click handler sends only
        // the raw path, under "img".
        Glide.with(context).load("https://app.example/"+bean.getPic()).apply(options).into(holder.riv_pic);
        holder.relat_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_gy_xq.class);
                Bundle bundle = new Bundle();
                // Numbers become strings through +"" (a count of 12 is sent as "12"). The
                // remaining extras are sent as the bean returns them.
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
        // Uses the live size of the constructor's list.
        return result.size();
    }

    /**
     * riv_pic is typed as a plain ImageView, so binding only needs what Glide can load into.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_time,tv_guige,tv_ymd;
        private ImageView riv_pic;
        private RelativeLayout relat_all;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            riv_pic = view.findViewById(R.id.riv_pic);
            tv_time = view.findViewById(R.id.tv_time);
            tv_guige = view.findViewById(R.id.tv_guige);
            tv_ymd = view.findViewById(R.id.tv_ymd);
            relat_all = view.findViewById(R.id.relat_all);
        }
    }
}
