/*
 * Renders a row of titles in which entries whose isCheck flag is true are drawn highlighted. A tap
 * does not change any selection; it only reports the row's position to the registered
 * CallBackListener. The adapter never changes isCheck itself, so a highlight moves only after the
 * caller updates the beans and refreshes through setNewData or notifyDataSetChanged.
 */
package com.example.miaomu.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.R;
import com.example.miaomu.bean.Bean;

import java.util.List;

public class Adapte_Home_title extends RecyclerView.Adapter<Adapte_Home_title.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<Bean> result;
    public Adapte_Home_title(Context context, List<Bean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;

    }

    @Override
    public Adapte_Home_title.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_title, null);
        return new Adapte_Home_title.ViewHolder(view);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Bean bean = result.get(position);

        holder.tv_title.setText(bean.getName());
        // Each branch sets colour, size and indicator visibility because holders are recycled;
        // without the else path, a reused holder would keep the highlight of its earlier row. The
        // sizes 19 and 16 are in sp, the unit setTextSize(float) uses.
        if (bean.isCheck()) {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.tv_6AEA2A));
            holder.tv_title.setTextSize(19);
            holder.view_donw.setVisibility(View.VISIBLE);
        } else {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.tv_2));
            holder.tv_title.setTextSize(16);
            holder.view_donw.setVisibility(View.GONE);
        }

        holder.linner_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is registered are ignored.
                if (callBackListener != null) {
                    // The position was captured when the row was bound and is reported as index.
                    callBackListener.OnCheckListion(position);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return result.size();
    }
    /**
     * Replaces the list and redraws, which is how new isCheck states become visible.
     */
    public void setNewData(List<Bean> result) {
        this.result = result;
        notifyDataSetChanged();
    }



    /**
     * Appends in place to the held list, which is the caller's own list object.
     */
    public void addData(List<Bean> list) {
        result.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Holds the title text, the clickable container and the indicator view shown under a checked
     * title.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        private LinearLayout linner_check;
        View view_donw;
        public ViewHolder(View convertView) {
            super(convertView);
            tv_title = convertView.findViewById(R.id.tv_title);
            linner_check = convertView.findViewById(R.id.linner_check);
            view_donw = convertView.findViewById(R.id.view_donw);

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
     * Implemented by the caller to learn which title position was tapped.
     */
    public interface CallBackListener {
        //点击
        public void OnCheckListion(int index);
    }
}
