/*
 * Lists ZjBean.DataBean.ZujiBean visit records in item_gy_xq rows, each with a nickname, phone,
 * add time and a round avatar. The rows have no click handlers, and each bind only fills the row's
 * views from the bean at that position.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.bean.ZjBean;

import java.util.List;

public class Gy_Xq_Adapter extends RecyclerView.Adapter<Gy_Xq_Adapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference; positions index into it during binding.
     */
    private List<ZjBean.DataBean.ZujiBean> result;

    public Gy_Xq_Adapter(Context context, List<ZjBean.DataBean.ZujiBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new inflation of item_gy_xq.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_gy_xq, null));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bean's phone number is shown in the row as it is returned.
        final ZjBean.DataBean.ZujiBean bean = result.get(position);
        holder.tv_name.setText(bean.getNickname());
        holder.tv_phone.setText(bean.getPhone());
        holder.tv_time.setText(bean.getAdd_time());
        // getPic() must not be null, because equals is called on it. An empty path skips the Glide
        // request and puts back the layout's default image, so a recycled row keeps no other
        // picture.
        if (!bean.getPic().equals("")) {
            // bitmapTransform with CircleCrop crops the loaded image to a circle before Glide sets
            // it on img_xt.
            Glide.with(context).load("https://app.example/" + bean.getPic()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.img_xt);
        } else {
            Glide.with(context).clear(holder.img_xt);
            holder.img_xt.setImageResource(R.mipmap.zhanweitu);
        }
    }

    @Override
    public int getItemCount() {
        // Uses the live size of the list, so that list must not be null.
        return result.size();
    }

    /**
     * Looks up the avatar view and the three text views once, when the holder is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_phone,tv_time;
        private ImageView img_xt;
        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            img_xt = view.findViewById(R.id.img_xt);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }
}
