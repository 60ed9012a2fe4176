/*
 * Lists purchase-request entries with name and quantity. A tap opens one of two screens depending
 * on whether the entry's is_own flag is 1, and either screen gets the id as a string extra under
 * "id". The caller's list is held by reference. setNewData replaces it and addData appends to it,
 * each followed by a full refresh.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.R;
import com.example.miaomu.bean.OtherQgBean;
import com.example.miaomu.ui.home.Activity_Qgdt_Xq;
import com.example.miaomu.ui.person.wdgq.Activity_Qbqg;

import java.util.List;

public class Adapte_Other_Qiugou extends RecyclerView.Adapter<Adapte_Other_Qiugou.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<OtherQgBean.DataBean.QiugouBean> result;
    public Adapte_Other_Qiugou(Context context, List<OtherQgBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public Adapte_Other_Qiugou.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_other_qiugou, null);
        return new Adapte_Other_Qiugou.ViewHolder(view);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The bean is final so the click listener created below can capture it; each bind captures
        // the entry the holder shows at that moment.
        final OtherQgBean.DataBean.QiugouBean bean = result.get(position);

        holder.tv_name.setText(bean.getName());
        holder.tv_numner.setText(bean.getNumber());
        // Rebound on every bind, so a recycled holder routes by the current entry's is_own flag,
        // not the previous entry's.
        holder.linenr_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_own equal to 1 opens Activity_Qbqg; any other value, including 0, opens
                // Activity_Qgdt_Xq.
                if(bean.getIs_own()==1){
                    Intent intent = new Intent(context, Activity_Qbqg.class);
                    Bundle bundle = new Bundle();
                    // Both branches build the same bundle shape, so either screen reads "id" the
                    // same way, for example 15 sent as "15".
                    bundle.putString("id",bean.getId()+"");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, Activity_Qgdt_Xq.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id",bean.getId()+"");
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
    /**
     * Swaps the list reference and redraws every row.
     */
    public void setNewData(List<OtherQgBean.DataBean.QiugouBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list in place, so the caller's list object also grows.
     */
    public void addData(List<OtherQgBean.DataBean.QiugouBean> list) {
        result.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Caches the item_other_qiugou views once per holder; the field spelled tv_numner matches the
     * view id of the same spelling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_liulan,tv_numner;
        LinearLayout linenr_next;
        public ViewHolder(View convertView) {
            super(convertView);
            tv_liulan = convertView.findViewById(R.id.tv_liulan);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_numner = convertView.findViewById(R.id.tv_numner);
            linenr_next = convertView.findViewById(R.id.linenr_next);

        }
    }
    //CallBack
    private Adapte_Other_Qiugou.CallBackListener callBackListener;

    public Adapte_Other_Qiugou.CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_Other_Qiugou.CallBackListener callBackListener) {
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
