package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the club's backend server: the mall (http mall-staging.example and the shop hosts
 * api.shop.example and test-api-shop.example, all answering the same /api/* calls). Goods, their
 * specs with stock, rolls and comments come from data/mall.json ("mallGoods", "mallRolls",
 * "mallComments"); carts, orders, addresses and pickup points are kept in memory per nhid. Adding to
 * the cart and ordering check the stock of the goods' spec; an order takes its goods from stock and
 * starts unpaid. Nothing here pays an order: the Alipay and WeChat calls only hand out the order's
 * parameters, and OrderPayStatus answers 4001 only for an order whose state is past "unpay". Each
 * nhid lists its own orders only.
 */
final class MallApi {
    static final String[] HOSTS = {"mall-staging.example", "api.shop.example", "test-api-shop.example"};

    private final ClubData data;
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<JsonObject> picks = new ArrayList<>();
    private int nextId = 1;

    MallApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        for (String host : HOSTS) {
            router.get(host, "/api/Roll/RollListById", r -> {
                JsonArray rolls = new JsonArray();
                for (JsonElement e : data.array("mallRolls")) {
                    if (ClubData.integer(e.getAsJsonObject(), "shop_id", 0) == r.queryInt("shop_id", 0) && rolls.size() < 3) rolls.add(e);
                }
                JsonObject o = answer(0, "成功");
                o.add("data", rolls);
                return o;
            });
            router.get(host, "/api/Goods/GoodsList", r -> goodsList(r));
            router.get(host, "/api/Goods/GoodsById", r -> goodsById(r));
            Router.Handler spec = r -> {
                JsonObject goods = goods(r.queryInt("goods_id", 0));
                if (goods == null) return answer(1, "商品不存在");
                JsonObject d = new JsonObject();
                d.add("goods_spec", specs(goods, null));
                JsonObject o = answer(0, "成功");
                o.add("data", d);
                return o;
            };
            router.get(host, "/api/Goods/GoodsSpec", spec);
            // The spec dialog asks for //api/Goods/GoodsSpec; the server reads "//api" as an authority.
            router.get(host, "/Goods/GoodsSpec", spec);
            router.get(host, "/api/Goods/CheckGoodsStore", r -> {
                JsonObject s = spec(goods(r.queryInt("goods_id", 0)), r.queryInt("products_attr_id", 0));
                if (s == null) return answer(1, "规格不存在");
                JsonObject o = answer(0, "成功");
                o.addProperty("data", ClubData.integer(s, "store_num", 0));
                return o;
            });
            router.post(host, "/api/Cart/InsertCart", r -> insertCart(r));
            router.get(host, "/api/Cart/CartItemListById", r -> cartList(r));
            router.delete(host, "/api/Cart/RemoveCartItemById", r -> removeCartItems(r));
            router.post(host, "/api/Order/InsertOrder", r -> insertOrder(r));
            router.get(host, "/api/Order/OrderListById", r -> orderList(r));
            registerAddresses(router, host, "Address", "address_id", addresses);
            registerAddresses(router, host, "Pick", "self_pick_id", picks);
            router.get(host, "/api/Comment/CommentListById", r -> comments(r));
            router.get(host, "/api/Pay/Alipay", r -> {
                JsonObject order = order(r.query("order_sn"));
                if (order == null) return answer(1, "订单不存在");
                if (!"unpay".equals(ClubData.string(order, "type"))) return answer(2, "订单已支付");
                JsonObject o = answer(0, "成功");
                o.addProperty("out_trade_no", ClubData.string(order, "order_sn"));
                o.addProperty("subject", ClubData.string(order, "description"));
                o.addProperty("body", ClubData.string(order, "description"));
                o.addProperty("total_fee", order.get("total_price").getAsDouble());
                o.addProperty("service", "mobile.securitypay.pay");
                o.addProperty("payment_type", "1");
                o.addProperty("_input_charset", "utf-8");
                return o;
            });
            router.get(host, "/api/Pay/WeChat", r -> {
                JsonObject order = order(r.query("order_sn"));
                if (order == null) return answer(1, "订单不存在");
                if (!"unpay".equals(ClubData.string(order, "type"))) return answer(2, "订单已支付");
                JsonObject o = answer(0, "成功");
                o.addProperty("prepayid", "prepay" + ClubData.string(order, "order_sn"));
                o.addProperty("noncestr", Integer.toHexString(ClubData.string(order, "order_sn").hashCode()));
                o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return o;
            });
            router.get(host, "/api/Pay/OrderPayStatus", r -> {
                JsonObject order = order(r.query("order_sn"));
                if (order == null) return answer(4004, "订单不存在");
                String type = ClubData.string(order, "type");
                if ("unpay".equals(type) || "cancel".equals(type)) return answer(4002, "未支付");
                return answer(4001, "已支付");
            });
        }
    }

    /** Ten goods a page, page_index from 1. */
    private JsonObject goodsList(Request r) {
        int shop = r.queryInt("shop_id", 0);
        int page = Math.max(1, r.queryInt("page_index", 1));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.array("mallGoods")) {
            if (ClubData.integer(e.getAsJsonObject(), "shop_id", 0) == shop) all.add(e.getAsJsonObject());
        }
        JsonArray goods = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            JsonObject g = ClubData.copy(all.get(i));
            g.remove("goods_img");
            g.remove("specs");
            g.addProperty("store_num", store(all.get(i)));
            goods.add(g);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_count", all.size());
        d.addProperty("page_index", page);
        d.add("goods", goods);
        JsonObject o = answer(0, "成功");
        o.add("data", d);
        return o;
    }

    private JsonObject goodsById(Request r) {
        JsonObject goods = goods(r.queryInt("goods_id", 0));
        if (goods == null) return answer(1, "商品不存在");
        List<JsonObject> comments = comments(ClubData.integer(goods, "goods_id", 0), 0);
        int well = 0;
        for (JsonObject c : comments) {
            if (ClubData.integer(c, "rate", 0) >= 4) well++;
        }
        JsonObject d = new JsonObject();
        for (String name : new String[]{"goods_id", "goods_name", "sales_price", "show_price", "goods_intro", "goods_img"}) {
            d.add(name, goods.get(name));
        }
        d.addProperty("store_num", store(goods));
        d.addProperty("comment_count", comments.size());
        d.addProperty("favorite_rate", comments.isEmpty() ? 0 : Math.round(well * 100.0 / comments.size()) / 100.0);
        d.add("goods_spec", specs(goods, null));
        JsonArray first = new JsonArray();
        for (int i = 0; i < Math.min(2, comments.size()); i++) first.add(comments.get(i));
        d.add("goods_comment", first);
        JsonObject o = answer(0, "成功");
        o.add("data", d);
        return o;
    }

    /**
     * Form (the spec dialog's raw call) or JSON body: goods_id, product_attr_id, buy_num, nhid. The
     * same spec again adds to its cart line; the cart line may not exceed the spec's stock.
     */
    private JsonObject insertCart(Request r) {
        Map<String, String> form = fields(r);
        JsonObject goods = goods(parse(form.get("goods_id")));
        int attr = parse(form.get("product_attr_id"));
        JsonObject spec = spec(goods, attr);
        int buy = parse(form.get("buy_num"));
        String nhid = form.get("nhid");
        if (spec == null || nhid == null) return answer(1, "商品不存在");
        if (buy < 1) return answer(1, "数量错误");
        List<JsonObject> cart = carts.computeIfAbsent(nhid, k -> new ArrayList<>());
        JsonObject line = null;
        for (JsonObject l : cart) {
            if (ClubData.integer(l, "goods_id", 0) == ClubData.integer(goods, "goods_id", 0) && ClubData.integer(l, "sku_id", 0) == attr) line = l;
        }
        int inCart = line == null ? 0 : ClubData.integer(line, "buy_num", 0);
        if (inCart + buy > ClubData.integer(spec, "store_num", 0)) return answer(1, "库存不足");
        if (line == null) {
            line = new JsonObject();
            line.addProperty("cart_item_id", nextId++);
            line.addProperty("cart_id", Math.abs(nhid.hashCode()));
            line.addProperty("goods_id", ClubData.integer(goods, "goods_id", 0));
            line.addProperty("sku_id", attr);
            cart.add(line);
        }
        line.addProperty("buy_num", inCart + buy);
        return answer(0, "成功");
    }

    /** An empty cart answers code 1 with no data, as for a cart never made. */
    private JsonObject cartList(Request r) {
        List<JsonObject> cart = carts.get(r.query("nhid"));
        if (cart == null || cart.isEmpty()) return answer(1, "购物车为空");
        int page = Math.max(1, r.queryInt("page_index", 1));
        int size = Math.max(1, r.queryInt("page_size", 10));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(cart.size(), page * size); i++) {
            JsonObject line = cart.get(i);
            JsonObject goods = goods(ClubData.integer(line, "goods_id", 0));
            JsonObject item = ClubData.copy(line);
            for (String name : new String[]{"goods_name", "sales_price", "show_price", "goods_intro", "is_verify", "is_virtual", "main_pic_url"}) {
                item.add(name, goods.get(name));
            }
            item.addProperty("goods_state", 1);
            item.addProperty("store_num", ClubData.integer(spec(goods, ClubData.integer(line, "sku_id", 0)), "store_num", 0));
            item.add("goods_spec", specs(goods, ClubData.integer(line, "sku_id", 0)));
            items.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_count", cart.size());
        d.addProperty("page_index", page);
        d.addProperty("page_size", size);
        d.addProperty("is_next", page * size < cart.size());
        d.add("cart_item", items);
        JsonObject o = answer(0, "成功");
        o.add("data", d);
        return o;
    }

    /** Body {"cart_item_id": [ids]}; ids not in the nhid's cart are passed over. */
    private JsonObject removeCartItems(Request r) {
        List<JsonObject> cart = carts.get(r.query("nhid"));
        List<Integer> ids = new ArrayList<>();
        if (r.body != null && r.body.isJsonObject() && r.body.getAsJsonObject().get("cart_item_id") instanceof JsonArray) {
            for (JsonElement e : r.body.getAsJsonObject().getAsJsonArray("cart_item_id")) {
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) ids.add(e.getAsInt());
            }
        }
        boolean removed = false;
        if (cart != null) {
            for (Iterator<JsonObject> it = cart.iterator(); it.hasNext(); ) {
                if (ids.contains(ClubData.integer(it.next(), "cart_item_id", 0))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed ? answer(0, "成功") : answer(1, "失败");
    }

    /**
     * Body: the app's Order (address_id, shop_id, nhid, total_price, description, delivery_type 0
     * delivery or 1 self pickup, order_item). The address or pickup point must be the nhid's; each
     * item's spec must have the stock, which the order then takes. The order starts unpaid; data is
     * its order_sn.
     */
    private JsonObject insertOrder(Request r) {
        if (r.body == null || !r.body.isJsonObject()) return answer(1, "订单为空");
        JsonObject body = r.body.getAsJsonObject();
        String nhid = ClubData.string(body, "nhid");
        int delivery = ClubData.integer(body, "delivery_type", 0);
        JsonObject place = find(delivery == 1 ? picks : addresses, delivery == 1 ? "self_pick_id" : "address_id",
                ClubData.integer(body, "address_id", 0), nhid);
        if (nhid == null || place == null) return answer(1, delivery == 1 ? "请选择自取地址" : "请选择收货地址");
        JsonArray items = body.get("order_item") instanceof JsonArray ? body.getAsJsonArray("order_item") : new JsonArray();
        if (items.size() == 0) return answer(1, "订单没有商品");
        JsonArray orderItems = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject goods = goods(ClubData.integer(item, "goods_id", 0));
            JsonObject spec = spec(goods, ClubData.integer(item, "product_attr_id", 0));
            int buy = ClubData.integer(item, "buy_num", 0);
            if (spec == null) return answer(1, "商品不存在");
            if (buy < 1 || buy > ClubData.integer(spec, "store_num", 0)) return answer(1, "库存不足");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject goods = goods(ClubData.integer(item, "goods_id", 0));
            JsonObject spec = spec(goods, ClubData.integer(item, "product_attr_id", 0));
            spec.addProperty("store_num", ClubData.integer(spec, "store_num", 0) - ClubData.integer(item, "buy_num", 0));
            JsonObject row = new JsonObject();
            row.addProperty("order_item_id", nextId++);
            row.addProperty("goods_id", ClubData.integer(goods, "goods_id", 0));
            row.addProperty("goods_name", ClubData.string(item, "goods_name"));
            row.addProperty("sub_order_id", 0);
            row.addProperty("buy_num", ClubData.integer(item, "buy_num", 0));
            row.addProperty("sku_id", ClubData.integer(spec, "products_attr_id", 0));
            row.addProperty("sales_price", Math.round(Double.parseDouble(ClubData.string(goods, "show_price"))));
            row.addProperty("main_pic_url", ClubData.string(goods, "main_pic_url"));
            orderItems.add(row);
        }
        JsonObject order = new JsonObject();
        int id = nextId++;
        order.addProperty("order_id", id);
        order.addProperty("shop_id", ClubData.integer(body, "shop_id", 0));
        order.addProperty("nhid", nhid);
        order.addProperty("type", "unpay");
        order.add("total_price", body.get("total_price"));
        order.addProperty("order_sn", LocalDateTime.now(ClubData.ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id);
        order.addProperty("delivery_type", delivery);
        order.addProperty("description", ClubData.string(body, "description"));
        order.add("order_item", orderItems);
        orders.add(0, order);
        JsonObject o = answer(0, "成功");
        o.addProperty("data", ClubData.string(order, "order_sn"));
        return o;
    }

    /** order_type all, unpay, unship, unrecv, recv or cancel; newest first. */
    private JsonObject orderList(Request r) {
        String nhid = r.query("nhid");
        String type = r.query("order_type");
        int page = Math.max(1, r.queryInt("page_index", 1));
        int size = Math.max(1, r.queryInt("page_size", 10));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders) {
            boolean mine = nhid != null && nhid.equals(ClubData.string(order, "nhid"));
            boolean shop = ClubData.integer(order, "shop_id", 0) == r.queryInt("shop_id", 0);
            if (mine && shop && (type == null || "all".equals(type) || type.equals(ClubData.string(order, "type")))) found.add(order);
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject row = ClubData.copy(found.get(i));
            row.remove("nhid");
            row.remove("description");
            row.addProperty("total_price", Math.round(found.get(i).get("total_price").getAsDouble()));
            rows.add(row);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_count", found.size());
        d.addProperty("page_index", page);
        d.add("order", rows);
        JsonObject o = answer(0, "成功");
        o.add("data", d);
        return o;
    }

    /**
     * The address book or the pickup points (same calls, keyed by address_id or self_pick_id): the
     * list, the default, setting the default, deleting and adding. The first entry of an nhid, or
     * one added with is_default, becomes the default.
     */
    private void registerAddresses(Router router, String host, String kind, String key, List<JsonObject> list) {
        router.get(host, "/api/Address/" + ("Pick".equals(kind) ? "PickListById" : "AddressListById"), r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject a : list) {
                if (a.get("nhid").getAsString().equals(r.query("nhid"))) rows.add(a);
            }
            JsonObject o = answer(0, "成功");
            o.add("data", rows);
            return o;
        });
        router.get(host, "/api/Address/Default" + kind + "ById", r -> {
            for (JsonObject a : list) {
                if (a.get("nhid").getAsString().equals(r.query("nhid")) && a.get("is_default").getAsBoolean()) {
                    JsonObject o = answer(0, "成功");
                    o.add("data", a);
                    return o;
                }
            }
            return answer(1, "无默认地址");
        });
        router.put(host, "/api/Address/Default" + kind, r -> {
            JsonObject chosen = find(list, key, r.queryInt(key, 0), r.query("nhid"));
            if (chosen == null) return answer(1, "地址不存在");
            for (JsonObject a : list) {
                if (a.get("nhid").getAsString().equals(r.query("nhid"))) a.addProperty("is_default", a == chosen);
            }
            return answer(0, "成功");
        });
        router.delete(host, "/api/Address/Delete" + kind, r -> {
            JsonObject gone = find(list, key, r.queryInt(key, 0), r.query("nhid"));
            if (gone == null) return answer(1, "地址不存在");
            list.remove(gone);
            if (gone.get("is_default").getAsBoolean()) {
                for (JsonObject a : list) {
                    if (a.get("nhid").getAsString().equals(r.query("nhid"))) {
                        a.addProperty("is_default", true);
                        break;
                    }
                }
            }
            return answer(0, "成功");
        });
        router.post(host, "/api/Address/Insert" + kind, r -> {
            String nhid = r.bodyString("nhid");
            if (nhid == null || r.bodyString("phone_num") == null) return answer(1, "信息不全");
            JsonObject a = new JsonObject();
            a.addProperty(key, nextId++);
            a.addProperty("shop_id", parse(r.bodyString("shop_id")));
            a.addProperty("nhid", nhid);
            for (String name : "Pick".equals(kind) ? new String[]{"contacts", "phone_num"}
                    : new String[]{"province", "city", "area", "addressee", "phone_num", "direction"}) {
                a.addProperty(name, r.bodyString(name));
            }
            boolean first = true;
            for (JsonObject other : list) {
                if (other.get("nhid").getAsString().equals(nhid)) first = false;
            }
            boolean isDefault = first || "true".equals(r.bodyString("is_default"));
            if (isDefault) {
                for (JsonObject other : list) {
                    if (other.get("nhid").getAsString().equals(nhid)) other.addProperty("is_default", false);
                }
            }
            a.addProperty("is_default", isDefault);
            list.add(a);
            JsonObject o = answer(0, "成功");
            o.add("data", a.get(key));
            return o;
        });
    }

    /** comment_type 0 all, 1 good (rate 4-5), 2 medium (3), 3 poor (1-2), 4 with pictures. */
    private JsonObject comments(Request r) {
        int goodsId = r.queryInt("goods_id", 0);
        List<JsonObject> found = comments(goodsId, r.queryInt("comment_type", 0));
        int page = Math.max(1, r.queryInt("page_index", 1));
        int size = Math.max(1, r.queryInt("page_size", 10));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) rows.add(found.get(i));
        JsonObject count = new JsonObject();
        count.addProperty("count_well", comments(goodsId, 1).size());
        count.addProperty("count_medium", comments(goodsId, 2).size());
        count.addProperty("count_poor", comments(goodsId, 3).size());
        count.addProperty("count_pic", comments(goodsId, 4).size());
        count.addProperty("count_all", comments(goodsId, 0).size());
        JsonObject d = new JsonObject();
        d.addProperty("page_size", size);
        d.addProperty("page_index", page);
        d.addProperty("total_count", found.size());
        d.addProperty("is_next", page * size < found.size());
        d.add("comment_count", count);
        d.add("goods_comment", rows);
        JsonObject o = answer(0, "成功");
        o.add("data", d);
        return o;
    }

    private List<JsonObject> comments(int goodsId, int type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.array("mallComments")) {
            JsonObject c = e.getAsJsonObject();
            if (ClubData.integer(c, "goods_id", 0) != goodsId) continue;
            int rate = ClubData.integer(c, "rate", 0);
            boolean pictures = c.get("comment_img") instanceof JsonArray && c.getAsJsonArray("comment_img").size() > 0;
            if (type == 0 || (type == 1 && rate >= 4) || (type == 2 && rate == 3) || (type == 3 && rate <= 2) || (type == 4 && pictures)) {
                found.add(c);
            }
        }
        return found;
    }

    private JsonObject goods(int id) {
        for (JsonElement e : data.array("mallGoods")) {
            if (ClubData.integer(e.getAsJsonObject(), "goods_id", 0) == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A spec of the goods by products_attr_id (with its store_num), or null. */
    private static JsonObject spec(JsonObject goods, int attr) {
        if (goods == null) return null;
        for (JsonElement e : goods.getAsJsonArray("specs")) {
            if (ClubData.integer(e.getAsJsonObject(), "products_attr_id", 0) == attr) return e.getAsJsonObject();
        }
        return null;
    }

    /** The goods' specs as the app reads them (without stock); only one when attr is given. */
    private static JsonArray specs(JsonObject goods, Integer attr) {
        JsonArray out = new JsonArray();
        for (JsonElement e : goods.getAsJsonArray("specs")) {
            JsonObject s = e.getAsJsonObject();
            if (attr != null && ClubData.integer(s, "products_attr_id", 0) != attr) continue;
            JsonObject row = new JsonObject();
            row.add("products_attr_id", s.get("products_attr_id"));
            row.add("attr_value", s.get("attr_value"));
            row.add("attr_name", s.get("attr_name"));
            out.add(row);
        }
        return out;
    }

    private static int store(JsonObject goods) {
        int sum = 0;
        for (JsonElement e : goods.getAsJsonArray("specs")) sum += ClubData.integer(e.getAsJsonObject(), "store_num", 0);
        return sum;
    }

    private JsonObject order(String sn) {
        for (JsonObject order : orders) {
            if (ClubData.string(order, "order_sn").equals(sn)) return order;
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String key, int id, String nhid) {
        for (JsonObject a : list) {
            if (ClubData.integer(a, key, 0) == id && a.get("nhid").getAsString().equals(nhid)) return a;
        }
        return null;
    }

    /** The JSON body's members, or the form fields of a form body. */
    private static Map<String, String> fields(Request r) {
        Map<String, String> out = new HashMap<>();
        if (r.body != null && r.body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject().entrySet()) {
                out.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else if (!r.text.isEmpty()) {
            for (String pair : r.text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(Request.decode(pair.substring(0, eq)), Request.decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The mall's reply: code (0 success), desc and msg ("成功" on success), data null unless set. */
    private static JsonObject answer(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", msg);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }
}
