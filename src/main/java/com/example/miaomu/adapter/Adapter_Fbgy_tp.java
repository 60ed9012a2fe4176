/*
 * Backs an AdapterView of picture slots. Position 0 always shows the xiangji icon with its delete
 * button hidden, and every later position shows the String at that index as a picture with a
 * visible delete button. The caller owns the list: setObjects stores the reference without any
 * notification. Taps go to ImageAction, with del for the delete button and img for the picture,
 * each given the position, so the action must be set before any tap.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Fbgy_tp extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount returns 0 until setObjects supplies a list.
     */
    private List<String> objects = new ArrayList<String>();

    private ImageAction action;

    public Adapter_Fbgy_tp(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     *
     * @param objects 数据源
     */
    public void setObjects(List<String> objects) {
        // Stores the reference without notifying, so the caller must call notifyDataSetChanged
        // afterwards for the view to refresh.
        this.objects = objects;
    }

    /**
     * Both callbacks receive the list index directly, and index 0 is the camera slot.
     */
    public interface ImageAction {
        void del(int position);
        void img(int position);
    }

    public void setAction(ImageAction action) {
        this.action = action;
    }


    @Override
    public int getCount() {
        return objects.size();
    }


    @Override
    public String getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier entry is removed.
        return position;
    }

    //返回每一项的布局
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view gets a ViewHolder stored as its tag, and a reused convertView already carries
        // one, so the cast below always finds a holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_upload, null);
            ViewHolder viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        }
        // getItem runs for position 0 too, so the list needs an entry at index 0 even though that
        // value is never displayed.
        initializeViews(getItem(position), position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected class ViewHolder {
        private RoundedImageView rivPic;
        private ImageButton ibDel;

        public ViewHolder(View view) {
            rivPic = view.findViewById(R.id.riv_pic);
            ibDel = view.findViewById(R.id.ib_del);
        }
    }

    /**
     * Everything is rebound on each call because a recycled view may have shown a different
     * position before.
     */
    private void initializeViews(String object, final int pos, ViewHolder holder) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.img_fb)
                .error(R.mipmap.img_fb);
        // 第一项是添加图片的相机按钮
        if (pos == 0) {
            holder.ibDel.setVisibility(View.GONE);
            // A load still pending from the view's earlier position is cancelled, so it cannot
            // replace the camera icon.
            Glide.with(context).clear(holder.rivPic);
            holder.rivPic.setImageResource(R.mipmap.xiangji);
        } else {
            holder.ibDel.setVisibility(View.VISIBLE);
           // Strings starting with "http", which includes "https", load as given. Anything else,
           // for example "img/a.jpg", gets the media host prefixed.
           if (object.startsWith("http")){
               Glide.with(context).load(object).apply(options).into(holder.rivPic);
           }else{
               Glide.with(context).load("https://media-host.example/"+object).apply(options).into(holder.rivPic);
           }

        }

        // Listeners are reattached on every bind so they capture the current pos rather than the
        // view's earlier one. action must be non-null by the time a tap arrives.
        holder.ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.del(pos);
            }
        });

        // At position 0 this reports img(0), which is how the caller learns that the camera slot
        // was tapped.
        holder.rivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                action.img(pos);
            }
        });


    }
}
