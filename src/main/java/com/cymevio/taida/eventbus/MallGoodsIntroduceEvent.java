/*
 * Event object that wraps an untyped goods payload; subscribers must cast it to the type they
 * expect.
 */
package com.cymevio.taida.eventbus;

public class MallGoodsIntroduceEvent {
    private Object goodsData;
    public MallGoodsIntroduceEvent(Object goodsData) {
        this.goodsData = goodsData;
    }

    public Object getGoodsData() {
        return goodsData;
    }

    public void setGoodsData(Object goodsData) {
        this.goodsData = goodsData;
    }
}
