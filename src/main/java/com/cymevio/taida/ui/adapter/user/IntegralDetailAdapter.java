/*
 * Binds a list of IntegralDetail.TagBean records into RecyclerView rows from the integraldetail
 * layout. Each Holder caches the row's three TextViews once, and onBindViewHolder fills them with
 * task name, creation time and coin amount. The item count follows the size of the list passed to
 * the constructor.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.IntegralDetail;

import java.util.List;

public class IntegralDetailAdapter extends RecyclerView.Adapter<IntegralDetailAdapter.Holder> {

    Context context;
    LayoutInflater layoutInflater;
    /**
     * Held by reference, so later changes to this list appear only after the caller notifies the
     * adapter.
     */
    List<IntegralDetail.TagBean> list;
    public IntegralDetailAdapter(Context context, List<IntegralDetail.TagBean> list) {
        this.context = context;
        layoutInflater=LayoutInflater.from(context);
        this.list=list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies its layout parameters; the
        // RecyclerView attaches the row itself.
        return new Holder(layoutInflater.inflate(R.layout.integraldetail,parent,false));
    }

    /**
     * Looks up the three text views once per holder so binding does not search the row again.
     */
    public class Holder extends RecyclerView.ViewHolder{
        View view;
        TextView categrey_tv,time_tv,totals;
        public Holder(View itemView) {
            super(itemView);
            categrey_tv=(TextView) itemView.findViewById(R.id.categrey_tv);
            time_tv=(TextView) itemView.findViewById(R.id.time_tv);
            totals=(TextView)itemView.findViewById(R.id.totals);

        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        // Each field is set only when non-empty; otherwise a recycled holder keeps the text from
        // its last binding.
        if (!CheckUtil.isEmpty(list.get(position).getTaskName())) {

            holder.categrey_tv.setText(list.get(position).getTaskName());
        }
        if (!CheckUtil.isEmpty(list.get(position).getCreateTime())) {

            holder.time_tv.setText(list.get(position).getCreateTime());
        }if (!CheckUtil.isEmpty(list.get(position).getCoins())) {

            // The coin value is prefixed with a plus sign, so 10 shows "+10".
            holder.totals.setText("+"+list.get(position).getCoins()+ "");
        }
    }

    @Override
    public int getItemCount() {
        // Row count is read live from the list on each call.
        return list.size();
    }
}
