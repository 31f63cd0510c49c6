/*
 * Describes an order: address, shop, nhid, a double total price, description, delivery type and
 * item lines, each giving a goods id, attribute id and quantity.
 */
package com.cymevio.taida.entity.mall;

import java.util.List;

public class Order {

    public int address_id;
    public int shop_id;
    public String nhid;
    public double total_price;
    public String description;
    public int delivery_type;
    public List<OrderItemBean> order_item;


    /**
     * order_item prints through List.toString, and OrderItemBean has no toString of its own, so
     * items show as class name plus hash code.
     */
    @Override
    public String toString() {
        return "Order{" +
                "address_id=" + address_id +
                ", shop_id=" + shop_id +
                ", nhid='" + nhid + '\'' +
                ", total_price=" + total_price +
                ", description='" + description + '\'' +
                ", delivery_type=" + delivery_type +
                ", order_item=" + order_item +
                '}';
    }

    public static class OrderItemBean {

        public int goods_id;
        public String goods_name;
        public int product_attr_id;
        public int buy_num;

    }
}
