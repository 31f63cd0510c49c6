package com.cymevio.taida.ui.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the left menu's activity entries, one text row each.
 */
public class LeftMenuActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    List list = new ArrayList();
    LayoutInflater inflater;

    public LeftMenuActivityAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the entries and redraws; null adds nothing.
     */
    public void addData(List list) {
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Mholder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Mholder) holder).tvText.setText(String.valueOf(list.get(position)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Mholder extends RecyclerView.ViewHolder {
        TextView tvText;

        public Mholder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
