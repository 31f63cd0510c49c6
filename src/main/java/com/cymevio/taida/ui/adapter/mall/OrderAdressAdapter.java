/*
 * Lists saved shipping addresses and passes row actions back to the host through AddressLinster.
 * setData supplies the list, and onBindViewHolder hands each entry to Holder.initData. initData
 * fills the name, phone and address text and wires three tap targets: the edit label makes the
 * text fields clickable, while the delete label and the row container call deletAddress and
 * selectAddress with that row's entry. The host can answer a delete by calling deletData, which
 * removes the entry and redraws.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.AddressList;

import java.util.List;

public class OrderAdressAdapter extends RecyclerView.Adapter<OrderAdressAdapter.Holder> {
    Activity activity;
    LayoutInflater inflater;
    public AddressLinster linster;

    public OrderAdressAdapter(Activity activity) {
        this.activity = activity;
        // LayoutInflater.from is called without a null check, so the activity must be non-null.
        inflater = LayoutInflater.from(activity);

    }

    public List<AddressList.DataBean> data;

    public void setData(List<AddressList.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.order_address_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.initData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }


    public class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.address_ll)
        LinearLayout address_ll;
        @Bind(R.id.address_name_ed)
        TextView address_name_ed;
        @Bind(R.id.address_tel_ed)
        TextView address_tel_ed;
        @Bind(R.id.address_ed)
        TextView address_ed;
        @Bind(R.id.defulat_cb)
        CheckBox defulat_cb;
        @Bind(R.id.ed_tv)
        TextView ed_tv;
        @Bind(R.id.delet_tv)
        TextView delet_tv;

        public Holder(View itemView) {
            super(itemView);
            // The fields are null until this bind call, so it must run before the setClickable
            // calls below.
            ButterKnife.bind(this, itemView);
            // The text fields start non-clickable and become clickable only when the edit label is
            // tapped. initData does not reset this, so a recycled holder keeps its earlier state.
            address_name_ed.setClickable(false);
            address_tel_ed.setClickable(false);
            address_ed.setClickable(false);
        }

        private void initData(final AddressList.DataBean dataBean) {
            if (dataBean != null) {
                // Appending "" shows "null" for a missing value.
                address_name_ed.setText(dataBean.addressee + "");
                address_tel_ed.setText(dataBean.phone_num + "");
                address_ed.setText(dataBean.direction + "");
            }
            ed_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    address_name_ed.setClickable(true);
                    address_tel_ed.setClickable(true);
                    address_ed.setClickable(true);

                }
            });
            delet_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linster != null) {
                        linster.deletAddress(dataBean);

                    }
                }
            });
            address_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linster != null) {
                        linster.selectAddress(dataBean);

                    }
                }
            });
        }
    }

    public void setLinster(AddressLinster linster) {
        this.linster = linster;
    }

    public interface AddressLinster {
        /**
         * The adapter itself calls only deletAddress and selectAddress; setDefault is left for the
         * host.
         */
        void setDefault();

        void deletAddress(AddressList.DataBean dataBean);

        void selectAddress(AddressList.DataBean dataBean);
    }

    /**
     * Removes the first entry equal to dataBean, so data must be a mutable list. It then redraws
     * the whole list rather than a single row.
     */
    public void deletData(AddressList.DataBean dataBean){
        data.remove(dataBean);
        notifyDataSetChanged();
    }
}
