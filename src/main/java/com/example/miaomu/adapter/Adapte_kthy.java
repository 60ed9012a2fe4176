/*
 * Binds membership tier entries (Rank2.DataBean) to rows showing the rank name with "VIP"
 * appended, a tier badge, a tier background, a description and a price line. The entry's user_rank
 * picks the badge and background. Ranks 2, 3 and 4 each map to their own pair, and any other value
 * falls back to the same pair as 2. Tapping the tv_ljkt image passes the entry's user_rank and
 * now_price to the registered CallBackListener, if one is set. setNewData replaces the held list
 * and addData appends into it, and each is followed by a full redraw.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.os.Build;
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
import com.example.miaomu.bean.Rank2;

import java.util.List;

public class Adapte_kthy extends RecyclerView.Adapter<Adapte_kthy.ViewHolder> {
    private List<Rank2.DataBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private CallBackListener callBackListener;
    public Adapte_kthy(Context context, List<Rank2.DataBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.item_kthy, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture it; the rank and price reported on a tap come
        // from this bean.
        final Rank2.DataBean bean = result.get(position);
        // Built on each bind and used by whichever branch below loads the badge, so every badge is
        // circle-cropped with the same fallback image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu)
                .circleCrop();

        // The suffix is joined with no space, so for example rank_name "Gold" displays as
        // "GoldVIP".
        holder.tv_title.setText(bean.getRank_name()+"VIP");
        // Example: user_rank 3 takes the second branch, loading kthy_hj with the kthy_jp_bj
        // background. user_rank 1 or 5 takes the final else and looks the same as rank 2. Every
        // branch sets both the badge and the background, so a recycled row never keeps the
        // previous tier's images.
        if (bean.getUser_rank()==2){
            // The local drawable goes through Glide so the circleCrop options apply to it as well.
            // Context.getDrawable(int) needs API 21, which the RequiresApi annotation on this
            // method states.
            Glide.with(context).load(context.getDrawable(R.mipmap.kthy_by)).apply(options).into(holder.imgs);
            holder.relat_bj.setBackground(context.getResources().getDrawable(R.mipmap.kthy_by_bj));
        }else if (bean.getUser_rank()==3){
            Glide.with(context).load(context.getDrawable(R.mipmap.kthy_hj)).apply(options).into(holder.imgs);
            holder.relat_bj.setBackground(context.getResources().getDrawable(R.mipmap.kthy_jp_bj));

        }else if (bean.getUser_rank()==4){
            Glide.with(context).load(context.getDrawable(R.mipmap.kthy_zs)).apply(options).into(holder.imgs);
            holder.relat_bj.setBackground(context.getResources().getDrawable(R.mipmap.kthy_zs_bj));
        }else{
            Glide.with(context).load(context.getDrawable(R.mipmap.kthy_by)).apply(options).into(holder.imgs);
            holder.relat_bj.setBackground(context.getResources().getDrawable(R.mipmap.kthy_by_bj));
        }

        holder.tv_dese.setText(bean.getDesc_new());
        // The price is shown exactly as getNow_price returns it, after the label, with no number
        // formatting.
        holder.tv_fy.setText("一年费用:"+bean.getNow_price());

        holder.tv_ljkt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, so the adapter works before
                // setCallBackListener is called.
                if (callBackListener != null) {
                    // The rank goes out as an int and the price as the same String that the row
                    // displays.
                    callBackListener.OnCheckListion(bean.getUser_rank(),bean.getNow_price());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relat_bj;
        ImageView imgs;
        TextView tv_title;
        TextView tv_dese;
        TextView tv_fy;
        ImageView tv_ljkt;
        public ViewHolder(View view) {
            super(view);
            relat_bj = view.findViewById(R.id.relat_bj);
            imgs = view.findViewById(R.id.imgs);
            tv_title = view.findViewById(R.id.tv_title);
            tv_dese = view.findViewById(R.id.tv_dese);
            tv_fy = view.findViewById(R.id.tv_fy);
            tv_ljkt = view.findViewById(R.id.tv_ljkt);
        }
    }
    public void setNewData(List<Rank2.DataBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }
    /**
     * Appends into the held list in place, so the list given earlier must be mutable; every row is
     * redrawn afterwards.
     */
    public void addData(List<Rank2.DataBean> result) {
        this.result.addAll(result);
        notifyDataSetChanged();
    }

    public Adapte_kthy.CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_kthy.CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Receives the tapped tier's user_rank and its now_price string unchanged.
     */
    public  interface  CallBackListener{
        void OnCheckListion(int rank,String jiage);
    }

}
