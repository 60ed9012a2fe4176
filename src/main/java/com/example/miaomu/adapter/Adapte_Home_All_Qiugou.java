/*
 * Lists purchase-request entries, showing each one's name and quantity, and opens the request
 * detail screen with the entry id when its row is tapped. The list passed in is held by reference.
 * setNewData replaces it and addData appends to it, and each is followed by a full refresh.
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
import com.example.miaomu.bean.QgListBean;
import com.example.miaomu.ui.home.Activity_Qgdt_Xq;
import com.example.miaomu.uitls.LogUtil;

import java.util.List;

public class Adapte_Home_All_Qiugou extends RecyclerView.Adapter<Adapte_Home_All_Qiugou.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<QgListBean.DataBean.QiugouBean> result;
    public Adapte_Home_All_Qiugou(Context context, List<QgListBean.DataBean.QiugouBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public Adapte_Home_All_Qiugou.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_all_qiugou, null);
        return new Adapte_Home_All_Qiugou.ViewHolder(view);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QgListBean.DataBean.QiugouBean bean = result.get(position);
        // Logs the entry's nickname under the tag "AAA" on every bind, so scrolling writes one log
        // line per row shown.
        LogUtil.e("AAA","sdasdasddasdas+"+bean.getNickname());


        holder.tv_name.setText(bean.getName());
        holder.tv_number.setText(bean.getNumber());

        // The listener is reassigned on each bind, so a recycled holder opens the entry it now
        // shows rather than the one it showed before.
        holder.linenr_qg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_Qgdt_Xq.class);
                Bundle bundle = new Bundle();
                // The id is sent as a string under "id", so 42 becomes "42".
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
     * Replaces the list reference; later addData calls append to this new list.
     */
    public void setNewData(List<QgListBean.DataBean.QiugouBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the held list, which is the caller's own list object, so the caller sees
     * the added entries as well.
     */
    public void addData(List<QgListBean.DataBean.QiugouBean> list) {
        result.addAll(list);
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_number,tv_zuji;
        LinearLayout linenr_qg;
        public ViewHolder(View convertView) {
            super(convertView);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_number = convertView.findViewById(R.id.tv_number);
            tv_zuji = convertView.findViewById(R.id.tv_zuji);
            linenr_qg = convertView.findViewById(R.id.linenr_qg);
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
