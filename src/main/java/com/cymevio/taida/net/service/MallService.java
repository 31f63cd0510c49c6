/*
 * Declares the shop's HTTP calls: carousel items, paged goods lists, goods details and
 * specifications, the cart, stock checks, orders, delivery addresses and self-pickup points, goods
 * comments, and Alipay or WeChat payment. All of them return Observables, so each request is sent
 * only on subscription. The user is identified by the nhid query value, and paged lists take
 * page_index together with page_size. Addresses and pickup points follow the same pattern: a
 * default getter, a list, insert and update by POST body, set-default by PUT and removal by
 * DELETE.
 */
package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.mall.APay;
import com.cymevio.taida.entity.mall.AddCart;
import com.cymevio.taida.entity.mall.AddressList;
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.entity.mall.CartStore;
import com.cymevio.taida.entity.mall.CommentList;
import com.cymevio.taida.entity.mall.DefaultAddress;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.entity.mall.GoodsList;
import com.cymevio.taida.entity.mall.OrderList;
import com.cymevio.taida.entity.mall.Roll;
import com.cymevio.taida.entity.mall.SeflAddressList;
import com.cymevio.taida.entity.mall.SelfAddress;
import com.cymevio.taida.entity.mall.ShoppingCartList;
import com.cymevio.taida.entity.mall.SpecData;
import com.cymevio.taida.entity.mall.WxPay;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

public interface MallService {
    /**
     * 获取前三条的轮播数据的接口
     *
     * @param nShopId
     * @return
     */
    @GET("/api/Roll/RollListById")
    Observable<Roll> getRollListById(@Query("shop_id") Integer nShopId);

    /**
     * 商品列表的接口
     *
     * @return
     */
    @GET("/api/Goods/GoodsList")
    Observable<GoodsList> getGoodsList(@Query("shop_id") Long nShopId, @Query("page_index") Integer index);

    /**
     * 商品详情的接口
     *
     * @param product_id
     * @return
     */
    @GET("/api/Goods/GoodsById")
    Observable<GoodsDetails> getGoodsDetails(@Query("goods_id") Long product_id);

    /**
     * 商品规格列表
     *
     * @param sProductId
     * @return
     */
    @GET("/api/Goods/GoodsSpec")
    Observable<SpecData> getGoodsSpec(@Query("goods_id") Long sProductId);

    /**
     * 购物车列表
     *
     * @param nhid
     * @param nShopId
     * @return
     */
    @GET("/api/Cart/CartItemListById")
    Observable<ShoppingCartList> getShoppingCrtList(@Query("nhid") String nhid, @Query("shop_id") Long nShopId,
                                                    @Query("page_index") int pIndex, @Query("page_size") int pSize);

    /**
     * 添加到购物车
     *
     * @param cartData
     * @return
     */
    @POST("/api/Cart/InsertCart")
    Observable<AddCart> addShoppingCart(@Body JsonObject cartData);

    /**
     * Lists one user's orders for a shop, filtered by order_type. shopId is a primitive int here,
     * so it is always sent, while the goods calls take a boxed Long shop id.
     */
    @GET("/api/Order/OrderListById")
    Observable<OrderList> getOrderListById(@Query("nhid") String nhid, @Query("shop_id") int shopId,
                                           @Query("order_type") String orderType, @Query("page_index") int pIndex,
                                           @Query("page_size") int pSize);

    /**
     * The record and the user are named in the query string; the JSON body is sent along with the
     * PUT as well.
     */
    @PUT("/api/Address/DefaultAddress")
    Observable<BaseData> DefaultAddress(@Query("address_id") Integer address_id, @Query("nhid") String nhid, @Body JsonObject body);

    @PUT("/api/Address/DefaultPick")
    Observable<BaseData> DefaultPick(@Query("self_pick_id") Integer self_pick_id, @Query("nhid") String nhid, @Body JsonObject body);

    /**
     * The address to remove is chosen only by query values; this DELETE carries no body.
     */
    @DELETE("/api/Address/DeleteAddress")
    Observable<BaseData> DeleteAddress(@Query("address_id") Integer address_id, @Query("nhid") String nhid);

    @DELETE("/api/Address/DeletePick")
    Observable<BaseData> DeletePick(@Query("self_pick_id") Integer self_pick_id, @Query("nhid") String nhid);

    /**
     * Insert and update calls put every field in the JSON body and use no query parameters.
     */
    @POST("/api/Address/InsertAddress")
    Observable<BaseData> InsertAddress(@Body JsonObject jsonObject);

    @POST("/api/Address/InsertPick")
    Observable<BaseData> InsertPick(@Body JsonObject jsonObject);

    @POST("/api/Address/UpdateAddress")
    Observable<BaseData> UpdateAddress(@Body JsonObject body);

    @POST("/api/Address/UpdatePick")
    Observable<BaseData> UpdatePick(@Body JsonObject body);

    /**
     * Takes an org.json JSONObject rather than Gson's JsonObject; the adapter's converter decides
     * how it is written into the request.
     */
    @POST("/api/Order/InsertOrder")
    Observable<BaseData> InsertOrder(@Body JSONObject body);

    @GET("/api/Address/DefaultAddressById")
    Observable<DefaultAddress> getDefaultAddressById(@Query("nhid") String nhid);

    @GET("/api/Address/DefaultPickById")
    Observable<SelfAddress> getDefaultPickById(@Query("nhid") String nhid);

    @GET("/api/Address/AddressListById")
    Observable<AddressList> getAddressList(@Query("nhid") String nhid);

    @GET("/api/Address/PickListById")
    Observable<SeflAddressList> getPickListById(@Query("nhid") String nhid);

    @GET("/api/Comment/CommentListById")
    Observable<CommentList> getCommentList(@Query("goods_id") Long goodsId, @Query("comment_type") int commentType,
                                           @Query("page_index") int pIndex,
                                           @Query("page_size") int pSize);

    /**
     * Requests the Alipay payment parameters for the order identified by order_sn. WeChat below
     * does the same for WeChat Pay, and OrderPayStatus checks the outcome with the same order_sn.
     */
    @GET("/api/Pay/Alipay")
    Observable<APay> Alipay(@Query("order_sn") String order_sn);

    @GET("/api/Pay/WeChat")
    Observable<WxPay> WeChat(@Query("order_sn") String order_sn);

    @GET("/api/Pay/OrderPayStatus")
    Observable<BaseData> OrderPayStatus(@Query("order_sn") String order_sn);

    /**
     * Checks stock for one goods item and attribute combination for the user; all three ids are
     * sent as query strings.
     */
    @GET("/api/Cart/CheckGoodsStore")
    Observable<CartStore> getStoreNumber(@Query("nhid") String nhid, @Query("goods_id") String goods_id, @Query
            ("products_attr_id") String products_attr_id);


}
