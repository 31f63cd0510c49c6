/*
 * Shows self-pickup addresses in a RecyclerView, one row per DataBean with contact name and phone.
 * setData swaps in a list and redraws it. Each bind wires the row's delete label and the row
 * itself to the AddressLinster given through setLinster, and each handler passes that row's
 * DataBean back. deletData removes one item from the same list and redraws every row.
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
import com.cymevio.taida.entity.mall.SeflAddressList;

import java.util.List;

public class OrderSelfAdressAdapter extends RecyclerView.Adapter<OrderSelfAdressAdapter.Holder> {
    Activity activity;
    /**
     * Held by reference, not copied: the list passed to setData is the one deletData later removes
     * from.
     */
    public List<SeflAddressList.DataBean> data;
    LayoutInflater inflater;
    public AddressLinster linster;

    public OrderSelfAdressAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<SeflAddressList.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.order_self_address_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.initData(data.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setData is
        // called.
        return data == null ? 0 : data.size();
    }


    /**
     * Non-static inner class, so its click handlers can read the adapter's current linster field.
     */
    public class Holder extends RecyclerView.ViewHolder {

        @Bind(R.id.self_address_ll)
        LinearLayout self_address_ll;
        @Bind(R.id.self_address_name_tv)
        TextView self_address_name_tv;
        @Bind(R.id.self_address_tel_tv)
        TextView self_address_tel_tv;
        @Bind(R.id.defulat_cb)
        CheckBox defulat_cb;
        @Bind(R.id.ed_tv)
        TextView ed_tv;
        @Bind(R.id.delet_tv)
        TextView delet_tv;


        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void initData(final SeflAddressList.DataBean dataBean) {
            if (dataBean != null) {
                // Appending "" turns each value into a String whatever its type, so setText never
                // takes the int resource-id overload.
                self_address_name_tv.setText(dataBean.contacts + "");
                self_address_tel_tv.setText(dataBean.phone_num + "");
            }
            ed_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            delet_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, not when the row is bound, so a
                    // listener set after binding still gets clicks. With none set, the click does
                    // nothing.
                    if (linster != null) {
                        linster.deletAddress(dataBean);
                    }
                }
            });
            self_address_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linster != null) {
                        linster.selectSelfAddress(dataBean);
                    }
                }
            });
        }
    }


    public interface AddressLinster {//设置默认地址
        public void setDefault();

        /**
         * 要删除地址
         *
         * @param address
         */
        public void deletAddress(SeflAddressList.DataBean address);

        /**
         * 选择该自提地址
         */
        public void selectSelfAddress(SeflAddressList.DataBean address);
    }

    public void setLinster(AddressLinster linster) {
        this.linster = linster;
    }

    /**
     * List.remove(Object) drops the first element equal to address. If none matches, the list is
     * unchanged, yet every row is still rebound.
     */
    public void deletData(SeflAddressList.DataBean address) {
        data.remove(address);
        notifyDataSetChanged();
    }
}
