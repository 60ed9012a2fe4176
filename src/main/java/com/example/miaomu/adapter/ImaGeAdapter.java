/*
 * Shows pictures given as path strings and opens a full-screen preview on tap. onBindViewHolder
 * loads each path with Glide and sets a click on the image. The click builds a preview list from
 * every path in result and starts it at the tapped index. The context must be an Activity, since
 * the preview builder is started from it through a cast.
 */
package com.example.miaomu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.miaomu.R;
import com.example.miaomu.uitls.ImageLoader;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.ThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class ImaGeAdapter extends RecyclerView.Adapter<ImaGeAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Relative picture paths; each is joined to a fixed base address before use.
     */
    private List<String> result ;

    public ImaGeAdapter(Context context, List<String> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }

    @Override
    public ImaGeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImaGeAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.item_img, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ImaGeAdapter.ViewHolder holder, int position) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);

        Glide.with(context)
                .load("https://seedling.example/" + result.get(position))
                .apply(options)
                .into(holder.img_);

        // Set again on every bind, capturing this row's current position as the start index of the
        // preview.
        holder.img_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomMediaLoader.getInstance().init(new ImageLoader());
                ArrayList<ThumbViewInfo> mThumbViewInfoList = new ArrayList<>();
                mThumbViewInfoList.clear();
                // Builds one preview entry per path, in list order, so a preview index matches a
                // row position. For example, three paths and a tap on row 1 open the preview at
                // its second picture.
                for (int i = 0; i< result.size(); i++) {
                    Rect bounds = new Rect();
                    ThumbViewInfo info = new ThumbViewInfo("https://seedling.example/" + result.get(i));
                    // Bounds stay an empty Rect; no on-screen position of the thumbnail is
                    // measured.
                    info.setBounds(bounds);
                    mThumbViewInfoList.add(info);
                }
                ZoomMediaLoader.getInstance().init(new ImageLoader());
                // The cast throws ClassCastException if the adapter was built with a context that
                // is not an Activity.
                GPreviewBuilder.from((Activity) context)
                        .setData(mThumbViewInfoList)
                        .setCurrentIndex(position)//开始预览的图片下标
                        .setSingleFling(true)//是否在黑屏区域点击返回
                        .setType(GPreviewBuilder.IndicatorType.Dot)//指示器类型
                        .start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_;
        public ViewHolder(View view) {
            super(view);
            img_ = view.findViewById(R.id.img_);
        }
    }
}
