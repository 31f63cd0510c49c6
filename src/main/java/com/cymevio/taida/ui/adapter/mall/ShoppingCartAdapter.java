/*
 * Renders shopping-cart items in a RecyclerView, with image, name, price, quantity and a selection
 * checkbox for each. The owner supplies the items through setShoppingCartBeanList and two callback
 * objects. CheckInterface hears checkbox clicks, and ModifyCountInterface hears the plus and minus
 * buttons. Selection lives on each CartItemBean: the checkbox is set from the bean on every bind
 * and written back to the bean on click, before the callback runs. Quantity changes are left to
 * the callback, which is handed the count TextView to update.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.ShoppingCartList;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Assigned directly by setShoppingCartBeanList; the position handed to every callback indexes
     * this same list.
     */
    private List<ShoppingCartList.DataBean.CartItemBean> shoppingCartBeanList;
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    private boolean isShow = true;
    private LayoutInflater inflater;

    public ShoppingCartAdapter( Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Replaces the whole list and redraws every row; passing null shows an empty cart.
     */
    public void setShoppingCartBeanList(List<ShoppingCartList.DataBean.CartItemBean> shoppingCartBeanList)
    {
        this.shoppingCartBeanList = shoppingCartBeanList;
        notifyDataSetChanged();
    }
    public void setCheckInterface(CheckInterface checkInterface)
    {
        this.checkInterface = checkInterface;
    }
    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface)
    {
        this.modifyCountInterface = modifyCountInterface;
    }
    public void isShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity__shopping_cart_recycler_item, parent,false);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        final ShoppingCartList.DataBean.CartItemBean cartBean = shoppingCartBeanList.get(position);
        // Set in both branches because holders are recycled: otherwise a row ticked for an earlier
        // item would keep its tick.
        if(cartBean.isChoosed())
        {
            myHolder.shopping_cart_goods_checkbox.setChecked(true);
        }else{
            myHolder.shopping_cart_goods_checkbox.setChecked(false);
        }
        PicassoManager.setImage(context, cartBean.main_pic_url, R.mipmap.ic_launcher, R.mipmap.ic_launcher, myHolder.shopping_cart_icon);

        myHolder.shopping_cart_goods_name.setText(cartBean.goods_name);
        // Prefixing "" turns the value into a String whatever its field type, so setText gets text
        // rather than an int taken as a resource id.
        myHolder.shopping_cart_goods_price.setText(""+cartBean.show_price);
        myHolder.shopping_cart_goods_count.setText(""+cartBean.buy_num);
        // setOnClickListener replaces the listener from the previous bind, so a recycled holder
        // reports only its current item and position.
        myHolder.shopping_cart_goods_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself before onClick runs, so isChecked is the
                // new state. The bean is updated first, so checkGroup already sees the new
                // selection when it reads the list.
                cartBean.setChoosed(((CheckBox) v).isChecked()) ;//选中的对象
                checkInterface.checkGroup(position, ((CheckBox) v).isChecked());// 暴露组选接口
            }
        });
        myHolder.shopping_cart_goods_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the count TextView so the callback can write the new quantity into
                // it, along with whether the row is selected at the moment of the click.
                modifyCountInterface.doIncrease(position, myHolder.shopping_cart_goods_count, myHolder.shopping_cart_goods_checkbox
                        .isChecked());// 暴露增加接口
            }
        });
        myHolder.shopping_cart_goods_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doDecrease(position, myHolder.shopping_cart_goods_count, myHolder.shopping_cart_goods_checkbox
                        .isChecked());// 暴露删减接口

            }
        });
    }
    @Override
    public int getItemCount() {
        return shoppingCartBeanList != null? shoppingCartBeanList.size():0;
    }
    /**
     * Static holder that looks up its views by id once, in the constructor, so that binding only
     * has to set values.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        ImageView shopping_cart_icon;
        TextView shopping_cart_goods_color;
        TextView shopping_cart_goods_size;
        TextView shopping_cart_goods_name;
        TextView shopping_cart_goods_price;
        TextView shopping_cart_goods_count;
        LinearLayout shopping_cart_goods_add;
        LinearLayout shopping_cart_goods_reduce;
        CheckBox shopping_cart_goods_checkbox;

        public MyHolder(View view)
        {
            super(view);
            shopping_cart_icon = (ImageView) view.findViewById(R.id.shopping_cart_icon);
            shopping_cart_goods_reduce = (LinearLayout) view.findViewById(R.id.shopping_cart_goods_reduce);
            shopping_cart_goods_add = (LinearLayout) view.findViewById(R.id.shopping_cart_goods_add);
            shopping_cart_goods_color = (TextView) view.findViewById(R.id.shopping_cart_goods_color);
            shopping_cart_goods_name = (TextView) view.findViewById(R.id.shopping_cart_goods_name);
            shopping_cart_goods_count = (TextView) view.findViewById(R.id.shopping_cart_goods_count);
            shopping_cart_goods_price = (TextView) view.findViewById(R.id.shopping_cart_goods_price);
            shopping_cart_goods_size = (TextView) view.findViewById(R.id.shopping_cart_goods_size);
            shopping_cart_goods_checkbox = (CheckBox) view.findViewById(R.id.shopping_cart_goods_checkbox);
        }
    }
    /**
     * Called with the row position and its new checked state, after that row's bean has been
     * updated.
     */
    public interface CheckInterface {
        void checkGroup(int position, boolean isChecked);
    }
    /**
     * 改变数量的接口
     */
    public interface ModifyCountInterface {
        /**
         * showCountView is the row's quantity TextView, passed as a plain View; isChecked is the
         * row checkbox's state at the click.
         */
        void doIncrease(int position, View showCountView, boolean isChecked);

        void doDecrease(int position, View showCountView, boolean isChecked);
        void childDelete(int position);
    }
}
