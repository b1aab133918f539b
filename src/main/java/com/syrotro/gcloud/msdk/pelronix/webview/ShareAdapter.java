/* The share menu's list of channels; a click reports the item's position. */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class ItemData {
        public final String channel;

        public ItemData(String channel) {
            this.channel = channel;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private List<ItemData> data = new ArrayList<>();
    private OnItemClickListener listener;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    public void setShareData(List<ItemData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        return new RecyclerView.ViewHolder(text) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(data.get(position).channel);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
