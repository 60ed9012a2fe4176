/*
 * Binds a mixed home-feed list in which each entry is drawn either as a purchase-request row or as
 * a supply row, chosen by its type field. The constructor keeps the caller's list by reference.
 * onBindViewHolder reads the entry at the given position, loads its picture through Glide, shows
 * one of two inner layouts and hides the other, and wires a click that opens the matching detail
 * screen with the entry id as a string extra. setNewData swaps the whole list, while addData
 * appends to whichever list is currently held.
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
import com.example.miaomu.bean.HomeAllBean;
import com.example.miaomu.ui.home.Activity_Qgdt_Xq;
import com.example.miaomu.ui.home.Activity_gydt_xq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class Adapte_Home_All extends RecyclerView.Adapter<Adapte_Home_All.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference, not copied; getItemCount and every bind read this list directly.
     */
    private List<HomeAllBean.DataBean.ListBean> result;
    public Adapte_Home_All(Context context, List<HomeAllBean.DataBean.ListBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public Adapte_Home_All.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_all, null);
        return new Adapte_Home_All.ViewHolder(view);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position comes from RecyclerView and must be below result.size(), so the list must
        // not shrink without a notify call.
        final HomeAllBean.DataBean.ListBean bean = result.get(position);
        // The same placeholder resource is shown while the picture loads and if the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // The picture is loaded for both row kinds, from the entry's pic path appended to a fixed
        // host prefix.
        Glide.with(context).load("https://miaomu.example/"+bean.getPic()).apply(requestOptions).into(holder.imgs);
       // Type 1 picks the purchase-request layout; any other value, including 0, falls to the
       // supply layout. Each branch sets both visibilities because holders are recycled, and a
       // holder last bound as one kind may be reused for the other.
       if(bean.getType()==1){
           holder.linenr_gonguying.setVisibility(View.GONE);
           holder.linner_qiugou.setVisibility(View.VISIBLE);
           holder.tv_name_qg.setText(bean.getName());
           // Concatenating with an empty string turns the number into text, so 12 becomes "12".
           holder.tv_number.setText(""+bean.getNumber());
           holder.linner_qiugou.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Intent intent = new Intent(context, Activity_Qgdt_Xq.class);
                   Bundle bundle = new Bundle();
                   // The id goes out as a string under the key "id", so id 7 becomes "7".
                   bundle.putString("id",bean.getId()+"");
                   intent.putExtras(bundle);
                   context.startActivity(intent);
               }
           });

       }else {
           holder.tv_name.setText(bean.getName());
           // The label and the value are coloured separately, and the value gets a colon in front,
           // so guige "3m" renders as the label followed by ":3m".
           String aString= "<font color='#797979'>规格</font><font color='#F10000'>:"+bean.getGuige()+"</font>";
           holder.tv_guige.setText(Html.fromHtml(aString));
           holder.linenr_gonguying.setVisibility(View.VISIBLE);
           holder.linner_qiugou.setVisibility(View.GONE);
           holder.linenr_gonguying.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Intent intent = new Intent(context, Activity_gydt_xq.class);
                   Bundle bundle = new Bundle();
                   bundle.putString("id",bean.getId()+"");
                   intent.putExtras(bundle);
                   context.startActivity(intent);
               }
           });
       }
    }

    @Override
    public int getItemCount() {
        return result.size();
    }
    public void setNewData(List<HomeAllBean.DataBean.ListBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }

    public void addData(List<HomeAllBean.DataBean.ListBean> list) {
        result.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Caches the views of item_home_all once per holder. It holds fields for both layouts because
     * any holder can end up showing either kind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RoundedImageView imgs;
        LinearLayout linenr_gonguying,linner_qiugou;
        TextView tv_guige;
        TextView tv_liulan,tv_number,tv_liulan_qg,tv_name_qg;

        public ViewHolder(View convertView) {
            super(convertView);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_guige = convertView.findViewById(R.id.tv_guige);
            imgs = convertView.findViewById(R.id.imgs);
            linenr_gonguying = convertView.findViewById(R.id.linenr_gonguying);
            linner_qiugou = convertView.findViewById(R.id.linner_qiugou);
            tv_liulan = convertView.findViewById(R.id.tv_liulan);
            tv_number = convertView.findViewById(R.id.tv_number);
            tv_liulan_qg = convertView.findViewById(R.id.tv_liulan_qg);
            tv_name_qg = convertView.findViewById(R.id.tv_name_qg);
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

    /**
     * Receives the adapter position of a tapped row as index.
     */
    public interface CallBackListener {
        //点击
        public void OnCheckListion(int index);
    }
}
