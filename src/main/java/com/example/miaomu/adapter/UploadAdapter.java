/*
 * Feeds a list of image path strings to an AdapterView, one row per string, for picking and
 * managing uploads. Position 0 always shows the fixed R.mipmap.xiangji image with its delete
 * button hidden, whatever string sits there. Every other position loads its string through Glide.
 * Taps on a row's delete button or picture go, with the row position, to the ImageAction set
 * through setAction, and that callback decides what happens to the list.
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
import com.example.miaomu.uitls.LogUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty so getCount returns 0 before setObjects is called.
     */
    private List<String> objects = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, and does not notify observers, so the caller
     * refreshes the view after changing it. A null list would make getCount throw.
     */
    public void setObjects(List<String> objects) {
        this.objects = objects;
    }

    private ImageAction action;

    public void setAction(ImageAction action) {
        this.action = action;
    }

    public UploadAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_upload, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        initializeViews(getItem(position), position, viewHolder);
        return view;
    }

    private void initializeViews(final String img, final int pos, ViewHolder holder) {
        if (pos == 0) {
            holder.ibDel.setVisibility(View.GONE);
            // A load still pending from the view's earlier position is cancelled, so it cannot
            // replace the camera icon.
            Glide.with(context).clear(holder.rivPic);
            holder.rivPic.setImageResource(R.mipmap.xiangji);
        } else {
            holder.ibDel.setVisibility(View.VISIBLE);
            LogUtil.e("AAA", "asdasdasdasdasdasdasdimg=====" + img);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.img_fb)
                    .error(R.mipmap.img_fb);
            // Full URLs are loaded as given, and the check also matches https. Any other string is
            // taken as a path under a fixed server base, so "pics/a.jpg" loads that base followed
            // by "pics/a.jpg".
            if (img.startsWith("http")) {
                Glide.with(context)
                        .load(img)
                        .apply(options)
                        .into(holder.rivPic);
            } else {
                Glide.with(context)
                        .load("https://app-server.example/" + img)
                        .apply(options)
                        .into(holder.rivPic);
            }
        }
        // Listeners are replaced on every bind so a recycled row reports its current position, not
        // the one it was built for. The action must be set before the first tap.
        holder.ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.del(pos);
            }
        });

        holder.rivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.img(pos);
            }
        });


    }

    protected class ViewHolder {
        private RoundedImageView rivPic;
        private ImageButton ibDel;

        public ViewHolder(View view) {
            rivPic = view.findViewById(R.id.riv_pic);
            ibDel = view.findViewById(R.id.ib_del);
        }
    }

    public interface ImageAction {
        void del(int pos);

        void img(int pos);
    }

}
