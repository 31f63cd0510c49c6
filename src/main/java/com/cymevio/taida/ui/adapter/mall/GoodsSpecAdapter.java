/*
 * Shows one tappable text row per spec entry labelled "颜色" (color) in a goods spec response, and
 * reports taps to a listener. The constructor filters the spec list once into colorList, so later
 * changes to the SpecData are not seen. onBindViewHolder draws colorList by position and hands the
 * listener textList, the TextViews gathered as holders are created, together with the tapped
 * position.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.SpecData;
import com.cymevio.taida.ui.activity.mall.comment.intface.RecyItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：详情点击颜色的适配器
 *
 */
public class GoodsSpecAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds only the attr_value strings whose attr_name equals the color label exactly; other
     * attributes are dropped, and if none match the adapter has zero rows.
     */
    private List<String> colorList = new ArrayList<>();
    private LayoutInflater inflater;
    private RecyItemListener recyItemListener;
    private SpecData specData;
    private int oldPosition = 0;
    /**
     * Filled in the order holders are created, not in adapter position order. It grows by one for
     * each holder the RecyclerView creates, so its size can differ from the item count.
     */
    public List<TextView> textList = new ArrayList<>();

    public GoodsSpecAdapter(Context context, SpecData specData) {
        this.context = context;
        this.specData = specData;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        if (specData != null) {
            // Once specData is non-null, getData() and getGoods_spec() are read without further
            // null checks.
            for (int i = 0; i < specData.getData().getGoods_spec().size(); i++) {
                if (specData.getData().getGoods_spec().get(i).getAttr_name().equals("颜色")) {
                    colorList.add(specData.getData().getGoods_spec().get(i).getAttr_value());
                }
            }
        }
    }

    public void setOnItemClick(RecyItemListener recyItemListener) {
        this.recyItemListener = recyItemListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.dialog_spec_recy_item ,parent , false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.dialog_spec_recy_text.setText(colorList.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recyItemListener != null){
                    // The position passed on is the one captured when this row was last bound.
                    recyItemListener.onItemClickListener(textList , position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList != null ? colorList.size() : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dialog_spec_recy_text;

        public MyViewHolder(View itemView) {
            super(itemView);

            dialog_spec_recy_text = (TextView) itemView.findViewById(R.id.dialog_spec_recy_text);
            textList.add(dialog_spec_recy_text);
        }
    }
}
