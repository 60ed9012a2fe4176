/*
 * Binds a list of Wdtd.DataBean.TgUserBean records to RecyclerView rows showing each user's
 * nickname, circle-cropped avatar, registration time and rank badges. The list passed to the
 * constructor is kept by reference and read on every bind and count, so changes to it show once
 * the adapter is notified. Avatar paths are appended to a fixed server base before Glide loads
 * them.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.Wdtd;

import java.util.List;

public class WdtdAdapter extends RecyclerView.Adapter<WdtdAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<Wdtd.DataBean.TgUserBean> result;

    public WdtdAdapter(Context context, List<Wdtd.DataBean.TgUserBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_wdtd_person, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Wdtd.DataBean.TgUserBean bean = result.get(position);
        holder.tv_name.setText(bean.getNickname());
        // The stored pic value is treated as a relative path. CircleCrop makes Glide crop the
        // loaded picture to a circle before it reaches img_tx.
        Glide.with(context).load("https://app-server.example/" + bean.getPic()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.img_tx);
        holder.tv_time.setText(bean.getRegister_time());
        // Ranks 1 to 4 each set all three badge views because holders are recycled. Rank 1 shows
        // tv_hy_no, hides img_vip and clears img_vips. Ranks 2, 3 and 4 hide tv_hy_no, show
        // img_vip with vip_you, and put yinpai, jin or zhuanshi in img_vips, so rank 3 shows
        // vip_you plus jin. Any other rank matches no branch, and the row keeps whatever badges
        // its holder last displayed.
        if (bean.getUser_rank() == 1) {
            holder.tv_hy_no.setVisibility(View.VISIBLE);
            holder.img_vip.setImageResource(R.mipmap.vip_no);
            holder.img_vip.setVisibility(View.GONE);
            holder.img_vips.setImageDrawable(null);
        } else if (bean.getUser_rank() == 2) {
            holder.tv_hy_no.setVisibility(View.GONE);
            holder.img_vip.setImageResource(R.mipmap.vip_you);
            holder.img_vips.setImageResource(R.mipmap.yinpai);
            holder.img_vip.setVisibility(View.VISIBLE);
        } else if (bean.getUser_rank() == 3) {
            holder.tv_hy_no.setVisibility(View.GONE);
            holder.img_vips.setImageResource(R.mipmap.jin);
            holder.img_vip.setImageResource(R.mipmap.vip_you);
            holder.img_vip.setVisibility(View.VISIBLE);
        } else if (bean.getUser_rank() == 4) {
            holder.tv_hy_no.setVisibility(View.GONE);
            holder.img_vips.setImageResource(R.mipmap.zhuanshi);
            holder.img_vip.setImageResource(R.mipmap.vip_you);
            holder.img_vip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so the list must not be null.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_tx, img_vip, img_vips;
        TextView tv_name, tv_time, tv_hy_no;
        LinearLayout liner_qg;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            img_tx = itemView.findViewById(R.id.img_tx);
            tv_time = itemView.findViewById(R.id.tv_time);
            img_vip = itemView.findViewById(R.id.img_vip);
            tv_hy_no = itemView.findViewById(R.id.tv_hy_no);
            img_vips = itemView.findViewById(R.id.img_vips);

        }
    }


}
