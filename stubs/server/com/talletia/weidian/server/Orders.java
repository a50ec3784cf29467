// Stand-in backend (see Server): orders and paying them (api.md 4.4 to 4.6, 4.18): the order made from the cart
// (a store owner's, with gem, balance and shopping-card deductions) or a visitor's; buyer and seller lists by state,
// detail, close, delete, remind, confirm receipt (the seller then earns the rebate), refund, pay details, logistics;
// the visitor's lookup by phone. Third-party payment never confirms here, so an order is paid only when the
// deductions cover it in full.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.talletia.weidian.server.Kit.*;

final class Orders {
    private Orders() {}

    static final String[] STATES = {"", "待付款", "待发货", "已发货", "交易完成", "退款中"};

    static Table orders() { return Db.table("orders"); }

    static List<JSONObject> mine(JSONObject u) { return rows(orders(), o -> u.getString("phone").equals(o.getString("buyer"))); }

    static JSONObject get(String no) throws Fail {
        JSONObject o = orders().get(no);
        if (o == null) o = orders().values().stream().filter(x -> no.equals(x.getString("payNo"))).findFirst().orElse(null);
        return need(o, "订单");
    }

    /** The orders paid together under pay number no (or the one order no). */
    static List<JSONObject> group(String no) throws Fail {
        List<JSONObject> l = rows(orders(), o -> no.equals(o.getString("payNo")) || no.equals(o.getString("id")));
        if (l.isEmpty()) throw new Fail("订单不存在");
        return l;
    }

    /** Only the buyer or the seller of o may touch it. */
    static JSONObject mayTouch(Call c, JSONObject o) throws Fail {
        JSONObject u = c.user();
        if (!u.getString("phone").equals(o.getString("buyer")) && !u.getString("storeId").equals(o.getString("storeId")))
            throw new Fail("订单不存在");
        return u;
    }

    private static String addr(JSONObject a) {
        return a.getString("province") + a.getString("city") + a.getString("area") + a.getString("address");
    }

    private static String status(JSONObject o) { return o.getBooleanValue("closed") ? "交易关闭" : STATES[o.getIntValue("state")]; }

    private static JSONArray items(JSONObject o) {
        return map(o.getJSONArray("items").toJavaList(JSONObject.class), it -> o("id", it.getString("pid"), "productName", it.getString("name"),
                "productImage", Server.url(it.getString("image")), "productImage_300_300", Server.url(it.getString("image")),
                "productPrice", it.getString("price"), "quantity", it.getIntValue("qty"), "specs", it.getString("specs"),
                "phone", "400-000-0000", "previewUrl", Server.BASE + "/h5/product/" + it.getString("pid")));
    }

    /** An order as the order lists show it; its sums are what is still to pay, or once paid what was paid. */
    static JSONObject row(JSONObject o) {
        JSONObject first = o.getJSONArray("items").getJSONObject(0), a = o.getJSONObject("address");
        double sum = d(o.get(o.getIntValue("state") > 1 ? "amount" : "cash"));
        return o("orderNo", o.getString("id"), "storeName", Db.stores.get(o.getString("storeId")).getString("storeName"),
                "orderStatusName", status(o), "status", o.getBooleanValue("closed") ? "4" : String.valueOf(o.getIntValue("state")),
                "paymentid", o.getIntValue("payment"), "order_amount", sum, "real_amount", sum,
                "productList", items(o), "product", first.getString("name"), "productPrice", first.getString("price"),
                "quantity", first.getIntValue("qty"), "specs", first.getString("specs"), "productImage_300_300", Server.url(first.getString("image")),
                "orderStatusUrl", Server.BASE + "/h5/logistics/" + o.getString("id"), "consignee", a.getString("name"),
                "phoneNumber", a.getString("tel"), "deliveryAddress", addr(a), "payurl", Server.BASE + "/h5/pay/" + o.getString("id"),
                "isCanDrawback", o.getIntValue("state") == 4 ? "1" : "0", "orderedTime", o.getString("time"));
    }

    /** The payment information of the orders paid together (PAYINFO of api.md 2). */
    static JSONObject payInfo(List<JSONObject> l, int payment) {
        JSONObject o = l.get(0);
        double cash = l.stream().mapToDouble(x -> x.getBooleanValue("closed") || x.getIntValue("state") > 1 ? 0 : d(x.get("cash"))).sum();
        boolean paid = l.stream().allMatch(x -> x.getIntValue("state") > 1);
        String no = o.getString("payNo"), title = o.getJSONArray("items").getJSONObject(0).getString("name") + (l.size() > 1 ? "等" : "");
        return payInfo(no, title, cash, paid, payment);
    }

    static JSONObject payInfo(String no, String title, double cash, boolean paid, int payment) {
        long cents = Math.round(cash * 100);
        // The numbers returned for the payment SDKs are made up here and cannot start a real
        // payment. UnionPay's app SDK needs a transaction number issued by UnionPay's server, but
        // tn is only "TN" plus the pay number. The WeChat Pay block has a fixed app id and partner
        // id and a sign of "0". The Alipay Content string has no partner or signature. So the app
        // gets well-formed fields that no payment provider will accept.
        return o("status", paid ? "3003" : "0", "payOrdeNo", no, "payTitle", title, "payAmount", cents,
                "payReamrk", paid ? "已支付" : "请尽快完成支付", "tn", payment == 97 || payment == 99 ? "TN" + no : "",
                "frontUrl", Server.BASE + "/pay/front", "backUrl", Server.BASE + "/pay/back",
                "ExtendData", payment == 16 ? o("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", "wx" + no,
                        "noncestr", no, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "0") : "",
                "Content", payment == 14 ? "out_trade_no=\"" + no + "\"&subject=\"" + title + "\"&total_fee=\"" + money(cash) + "\"" : "",
                "payment", payment);
    }

    /** The paywaysof orderdata; the app may send the key twice (cards, then gems and balance), so all are read. */
    private static JSONArray payways(String raw) {
        JSONArray a = new JSONArray();
        Matcher m = Pattern.compile("\"payways\"\\s*:\\s*(\\[[^\\]]*\\])").matcher(raw);
        while (m.find()) a.addAll(JSON.parseArray(m.group(1)));
        return a;
    }

    /**
     * Makes the orders of orderdata, one per selling store under one pay number. owner: a store owner's purchase
     * (deductions allowed, cart rows used up); else a visitor's. Both pay the price the app shows.
     */
    private static List<JSONObject> make(Call c, JSONObject u, boolean owner) throws Fail {
        String raw = c.get("orderdata");
        JSONObject d = json(c, "orderdata"), di = d.getJSONObject("deliveryInfo");
        JSONArray prods = d.getJSONArray("orderProduct");
        if (prods == null || prods.isEmpty()) throw new Fail("请选择商品");
        if (di == null || di.getString("ReceiveUserName") == null || di.getString("ReceiveUserName").trim().isEmpty()
                || di.getString("DeliveryAddress") == null || di.getString("DeliveryAddress").trim().isEmpty()) throw new Fail("请填写收货地址");
        String buyer = u != null ? u.getString("phone") : d.getString("payContactTel");
        if (buyer == null || buyer.trim().isEmpty()) throw new Fail("请填写联系电话");
        Map<String, JSONArray> byStore = new LinkedHashMap<>();
        boolean tax = false;
        for (Object x : prods) {
            JSONObject it = (JSONObject) x, p = Products.get(it.getString("productid"));
            String sku = it.getString("skuid") == null ? "0" : it.getString("skuid"), act = it.getString("activityid");
            act = act == null || act.equals("0") ? "" : act;
            int q = it.getIntValue("quantum");
            if (q < 1) throw new Fail("数量不正确");
            if (q > Cart.stock(p, sku)) throw new Fail(p.getString("name") + " 库存不足");
            JSONObject s = Products.findSku(p, sku);
            double price = Products.price(p, sku, act);
            String store = Db.stores.containsKey(it.getString("storeid")) ? it.getString("storeid") : u != null ? u.getString("storeId")
                    : Db.stores.values().stream().filter(st -> Products.onShelf(st, p.getString("id"))).map(st -> st.getString("id")).findFirst().orElse("1");
            tax |= p.getBooleanValue("tax");
            byStore.computeIfAbsent(store, k -> new JSONArray()).add(o("pid", p.getString("id"), "skuid", sku, "name", p.getString("name"),
                    "image", p.getString("image"), "price", money(price), "qty", q, "rebates", p.getString("rebates"), "activityId", act,
                    "specs", s == null ? "" : String.join(" ", s.getString("color") == null ? "" : s.getString("color"),
                            s.getString("unit") == null ? "" : s.getString("unit")).trim()));
        }
        if (tax && (d.getString("idcard") == null || d.getString("idcard").trim().length() < 15)) throw new Fail("跨境商品需填写身份证号");
        JSONArray ways = payways(raw);
        double total = 0, gemUse = 0, balUse = 0;
        for (JSONArray l : byStore.values()) for (Object x : l) total += d(((JSONObject) x).get("price")) * ((JSONObject) x).getIntValue("qty");
        List<JSONObject> cards = new ArrayList<>();
        for (Object x : ways) {
            JSONObject w = (JSONObject) x;
            int t = w.getIntValue("paytype");
            if (t == 3 && u != null) gemUse = Math.min(d(w.get("favAccount")), Wallet.gemValue(u));
            if (t == 5 && u != null) balUse = Math.min(d(w.get("favAccount")), d(u.get("balance")));
            if (t == 1) {
                JSONObject card = Db.table("cards").get(w.getString("cardno"));
                if (card == null || !buyer.equals(card.getString("owner"))) throw new Fail("购物卡不可用");
                cards.add(card);
            }
        }
        gemUse = Math.min(gemUse, total);
        balUse = Math.min(balUse, total - gemUse);
        if (gemUse > 0) Wallet.gems(u, -(int) Math.round(gemUse * 100), "购物抵扣", "订单使用微豆");
        if (balUse > 0) Wallet.move(u, -balUse, "购物消费", 2);
        String payNo = no("P"), time = now();
        JSONObject a = o("name", di.getString("ReceiveUserName"), "tel", di.getString("ReceiveUserTel"), "province", di.getString("Provice"),
                "city", di.getString("City"), "area", di.getString("DeliveryArea"), "address", di.getString("DeliveryAddress"), "zip", di.getString("DeliveryZip"));
        List<JSONObject> made = new ArrayList<>();
        double[] share = {gemUse, balUse};
        for (Map.Entry<String, JSONArray> e : byStore.entrySet()) {
            double amt = 0, rest;
            for (Object x : e.getValue()) amt += d(((JSONObject) x).get("price")) * ((JSONObject) x).getIntValue("qty");
            double[] part = new double[3];
            rest = amt;
            for (int k = 0; k < 2; k++) {
                part[k] = Math.min(share[k], rest);
                share[k] -= part[k];
                rest -= part[k];
            }
            JSONArray used = new JSONArray();
            for (JSONObject card : cards) { // shopping cards pay what gems and balance left, in the order sent
                double take = Math.min(d(card.get("balance")), rest);
                if (take < 0.005) continue;
                card.put("balance", money(d(card.get("balance")) - take));
                used.add(o("cardid", card.getString("id"), "amount", money(take)));
                part[2] += take;
                rest -= take;
            }
            JSONObject o = orders().add(o("id", no("D"), "payNo", payNo, "buyer", buyer, "buyerStore", u == null ? "" : u.getString("storeId"),
                    "storeId", e.getKey(), "items", e.getValue(), "amount", money(amt), "gem", money(part[0]), "balance", money(part[1]),
                    "card", money(part[2]), "cards", used, "cash", money(rest),
                    "payment", d.getIntValue("payment"), "state", 1, "closed", false, "time", time, "address", a,
                    "message", d.getString("leaveMessage") == null ? "" : d.getString("leaveMessage"),
                    "invoice", d.getString("invoice") == null ? "" : d.getString("invoice"),
                    "activityId", e.getValue().getJSONObject(0).getString("activityId")));
            for (Object x : e.getValue()) {
                JSONObject it = (JSONObject) x, p = Db.products.get(it.getString("pid")), s = Products.findSku(p, it.getString("skuid"));
                (s != null ? s : p).put("stock", (s != null ? s : p).getIntValue("stock") - it.getIntValue("qty"));
                if (owner) for (JSONObject r : Cart.of(u))
                    if ("1".equals(r.getString("type")) && r.getString("goodsid").equals(it.getString("pid")) && r.getString("skuid").equals(it.getString("skuid")))
                        Cart.remove(r);
            }
            if (d(o.get("cash")) < 0.005) paid(o);
            made.add(o);
        }
        return made;
    }

    /** Marks o paid: it waits to be shipped, the store counts the sale. */
    static void paid(JSONObject o) {
        o.put("state", 2);
        o.put("payTime", now());
        JSONObject s = Db.stores.get(o.getString("storeId"));
        for (Object x : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) x, p = Db.products.get(it.getString("pid"));
            p.put("sales", p.getIntValue("sales") + it.getIntValue("qty"));
            s.put("saleAmount", s.getIntValue("saleAmount") + it.getIntValue("qty"));
        }
        MyShop.gain(s, (int) d(o.get("amount")));
    }

    /** Gives back what a closed unpaid order held: stock, gems, balance, card money. */
    private static void release(JSONObject o) {
        for (Object x : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) x, p = Db.products.get(it.getString("pid")), s = Products.findSku(p, it.getString("skuid"));
            (s != null ? s : p).put("stock", (s != null ? s : p).getIntValue("stock") + it.getIntValue("qty"));
        }
        JSONObject u = Db.users.get(o.getString("buyer"));
        if (u != null && d(o.get("gem")) > 0) Wallet.gems(u, (int) Math.round(d(o.get("gem")) * 100), "订单取消", "退回微豆");
        if (u != null && d(o.get("balance")) > 0) Wallet.move(u, d(o.get("balance")), "订单取消退款", 1);
        for (Object x : list(o, "cards")) {
            JSONObject card = Db.table("cards").get(((JSONObject) x).getString("cardid"));
            if (card != null) card.put("balance", money(d(card.get("balance")) + d(((JSONObject) x).get("amount"))));
        }
    }

    private static List<JSONObject> newest(List<JSONObject> l) {
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("time")).reversed());
        return l;
    }

    /** The orders I bought (buyer) or that were placed in my store, of one state (tab). */
    private static Server.Action byState(boolean buyer) {
        return c -> {
            JSONObject u = c.user();
            int st = i(c, "orderStatus", 1);
            List<JSONObject> l = rows(orders(), o -> (buyer ? u.getString("phone").equals(o.getString("buyer")) && !o.getBooleanValue("buyerDeleted")
                    : u.getString("storeId").equals(o.getString("storeId")) && !o.getBooleanValue("sellerDeleted")) && o.getIntValue("state") == st);
            return map(page(newest(l), c, "pageindex", "pagesize", 10), Orders::row);
        };
    }

    static void register() {
        for (JSONObject o : orders().values()) { // seed orders: dated days ago, paid (if at all) through a third party
            double amt = 0;
            for (Object x : o.getJSONArray("items")) amt += d(((JSONObject) x).get("price")) * ((JSONObject) x).getIntValue("qty");
            o.putIfAbsent("time", time(System.currentTimeMillis() - o.getLongValue("daysAgo") * 86400000L));
            for (String k : new String[] {"gem", "balance", "card"}) o.putIfAbsent(k, "0.00");
            for (String k : new String[] {"message", "invoice", "activityId", "buyerStore"}) o.putIfAbsent(k, "");
            o.putIfAbsent("payNo", "P" + o.getString("id"));
            o.putIfAbsent("amount", money(amt));
            o.putIfAbsent("cash", money(amt));
            o.putIfAbsent("payment", o.getIntValue("state") > 1 ? 14 : 0);
            o.putIfAbsent("closed", false);
        }
        Server.on("/OrderServer/Order/GetGemAndFinance", c -> {
            JSONObject u = c.user();
            double total = d(c.get("total_amount")), gem = Math.min(Wallet.gemValue(u), total);
            return o("gem_price", money(gem), "gem_num", (int) Math.round(gem * 100), "finance_price", money(Math.min(d(u.get("balance")), total)),
                    "total_gem", c.store().getIntValue("totalgem"), "balance", money(d(u.get("balance"))));
        });
        Server.on("/OrderServer/Order/ConfirmBuyOrder", c -> {
            List<JSONObject> l = make(c, c.user(), true);
            JSONObject pi = payInfo(l, l.get(0).getIntValue("payment"));
            c.msg = "3003".equals(pi.getString("status")) ? "订单已支付" : "订单已提交";
            pi.put("orderno", pi.getString("payOrdeNo"));
            return pi;
        });
        Server.on("/OrderServer/Order/CommitOrderV4", c -> {
            List<JSONObject> l = make(c, null, false);
            c.msg = "订单已提交";
            return payInfo(l, l.get(0).getIntValue("payment"));
        });
        Server.Action pay = c -> {
            List<JSONObject> l = group(c.get(c.p.containsKey("payFlowNo") ? "payFlowNo" : "orderNo"));
            int payment = i(c, "payment", 0);
            boolean paid = l.stream().allMatch(o -> o.getIntValue("state") > 1);
            if (l.stream().anyMatch(o -> o.getBooleanValue("closed"))) throw new Fail("订单已关闭");
            // Choosing a method only writes payment onto the unpaid orders of the group. No
            // payment provider is ever contacted, so ConfirmPayOrder and GainPayInfo just return
            // the same payInfo again with the new method.
            if (!paid && payment != 14 && payment != 16 && payment != 97 && payment != 99) throw new Fail("请选择支付方式");
            if (!paid) l.forEach(o -> o.put("payment", payment));
            return payInfo(l, payment);
        };
        Server.on("/OrderServer/Order/ConfirmPayOrder", pay);
        Server.on("/PayServer/Pay/GainPayInfo", pay);
        // A real payment notification marks the order paid when it reports success, but this one
        // does not. It copies the callback's fields into lastPay on every matching order, phone
        // order and top-up, and never reads trade_status, so state stays at 1 even for a success
        // status.
        Server.on("/PayServer/Pay/PayCallBack", c -> {
            String no = c.get("payOrdeNo");
            List<JSONObject> l = rows(orders(), o -> no.equals(o.getString("payNo")) || no.equals(o.getString("id")));
            for (String t : new String[] {"phoneorders", "topups"}) l.addAll(rows(Db.table(t), x -> no.equals(x.getString("payNo"))));
            if (l.isEmpty()) throw new Fail("订单不存在");
            for (JSONObject o : l)
                o.put("lastPay", o("trade_status", c.get("trade_status"), "payment", c.get("payment"), "time", now(), "remark", c.get("appBackremark")));
            c.msg = "未收到支付结果，订单仍未支付"; // the payment stand-ins never take money
            return null;
        });
        Server.on("/OrderServer/Order/GainMyOrder", byState(true));
        Server.on("/OrderServer/Order/GainBuyerOrder", byState(false));
        Server.on("/OrderServer/Order/GainOrder", c -> {
            JSONObject o = get(c.get("orderNo")), u = mayTouch(c, o), a = o.getJSONObject("address"), r = row(o);
            boolean mine = u.getString("phone").equals(o.getString("buyer"));
            double profit = 0;
            for (Object x : o.getJSONArray("items")) profit += d(((JSONObject) x).get("rebates")) * ((JSONObject) x).getIntValue("qty");
            return o("orderNo", o.getString("id"), "orderid", o.getString("id"), "orderedTime", o.getString("time"), "orderStatusUrl", r.getString("orderStatusUrl"),
                    "PaymentTerms", String.valueOf(o.getIntValue("payment")), "payurl", r.getString("payurl"), "invoicetitle", o.getString("invoice"),
                    "storename", r.getString("storeName"), "Status", r.getString("status"), "orderTitle", status(o),
                    "orderMyTitle", mine ? "我的订单" : "顾客订单", "RealAmount", d(o.get("amount")), "totalPrice", d(o.get("cash")),
                    "total_weidou", d(o.get("gem")) > 0 ? o.getString("gem") : "", "total_account", d(o.get("balance")) > 0 ? o.getString("balance") : "",
                    "profit", mine ? "0.00" : money(profit), "order_type", 0,
                    "customer", o("consignee", a.getString("name"), "PayContactTel", o.getString("buyer"), "phoneNumber", a.getString("tel"),
                            "deliveryAddress", addr(a), "buyerRemark", o.getString("message")),
                    "productList", items(o));
        });
        Server.on("/OrderServer/Order/CloseOrder", c -> {
            JSONObject o = get(c.get("orderno"));
            mayTouch(c, o);
            if (o.getBooleanValue("closed")) throw new Fail("订单已关闭");
            if (o.getIntValue("state") != 1) throw new Fail("订单已支付，不能关闭");
            o.put("closed", true);
            release(o);
            c.msg = "订单已关闭";
            return null;
        });
        Server.on("/OrderServer/Order/DeleteOrderByNo", c -> {
            JSONObject o = get(c.get("orderno")), u = mayTouch(c, o);
            if (!o.getBooleanValue("closed") && o.getIntValue("state") != 4) throw new Fail("只能删除已关闭或已完成的订单");
            o.put(u.getString("phone").equals(o.getString("buyer")) ? "buyerDeleted" : "sellerDeleted", true);
            c.msg = "订单已删除";
            return null;
        });
        Server.on("/OrderServer/OrderFlow/ConfirmReceipt", c -> {
            JSONObject o = get(c.get("suborderno"));
            mayTouch(c, o); // the buyer, or the seller from his store's orders
            if (o.getIntValue("state") != 3) throw new Fail("订单尚未发货");
            o.put("state", 4);
            o.put("doneTime", now());
            JSONObject s = Db.stores.get(o.getString("storeId")), seller = Db.users.get(s.getString("owner"));
            if (!seller.getString("phone").equals(o.getString("buyer"))) {
                double profit = 0;
                for (Object x : o.getJSONArray("items")) profit += d(((JSONObject) x).get("rebates")) * ((JSONObject) x).getIntValue("qty");
                Wallet.move(seller, profit, "销售返利 " + o.getString("id"), 1);
                Wallet.profit(seller, o, profit);
            }
            c.msg = "已确认收货";
            return o("orderNo", o.getString("id"));
        });
        Server.on("/OrderServer/OrderFlow/Expedite", c -> {
            JSONObject o = get(c.get("suborderno"));
            mayTouch(c, o);
            if (o.getIntValue("state") != 2) throw new Fail("该订单无需催单");
            o.put("reminded", now());
            c.msg = "已提醒卖家尽快发货";
            return o("orderNo", o.getString("id"));
        });
        Server.on("/OrderServer/OrderFlow/ExpeditePay", c -> {
            JSONObject o = get(c.get("orderno"));
            mayTouch(c, o);
            if (o.getIntValue("state") != 1 || o.getBooleanValue("closed")) throw new Fail("该订单无需催付");
            o.put("payReminded", now());
            c.msg = "已提醒买家付款";
            return null;
        });
        Server.on("/OrderServer/OrderFlow/ApplyDrawback", c -> {
            JSONObject d = json(c, "data"), o = get(d.getString("orderno"));
            mayTouch(c, o);
            int st = o.getIntValue("state");
            if (o.getBooleanValue("closed") || st < 2 || st > 4) throw new Fail(st == 5 ? "已申请退款，请等待处理" : "该订单不能退款");
            if (d.getString("drawback_reason") == null || d.getString("drawback_reason").trim().isEmpty()) throw new Fail("请填写退款原因");
            JSONArray pics = new JSONArray();
            for (String p : (d.getString("goodsPic") == null ? "" : d.getString("goodsPic")).split(",")) if (!p.trim().isEmpty()) pics.add(p.trim());
            d.put("photos", pics);
            d.put("fromState", st);
            d.put("time", now());
            o.put("refund", d);
            o.put("state", 5);
            c.msg = "退款申请已提交";
            return o("orderNo", o.getString("id"));
        });
        Server.on("/OrderServer/Order/GainOrderPayDetails", c -> {
            JSONObject o = get(c.get("suborderno"));
            mayTouch(c, o);
            boolean paid = o.getIntValue("state") > 1;
            double cash = paid ? d(o.get("cash")) : 0;
            int pm = o.getIntValue("payment");
            return o("orderpay_amount", d(o.get("amount")), "shoppingcard_amount", d(o.get("card")) > 0 ? o.getString("card") : "",
                    "available_amount", d(o.get("balance")) > 0 ? o.getString("balance") : "", "cash_amount", cash > 0 && pm != 14 && pm != 16 && pm < 97 ? money(cash) : "",
                    "gem_amount", d(o.get("gem")) > 0 ? o.getString("gem") : "", "weixing_amount", cash > 0 && pm == 16 ? money(cash) : "",
                    "alipay_amount", cash > 0 && pm == 14 ? money(cash) : "", "unionpay_amount", cash > 0 && pm >= 97 ? money(cash) : "");
        });
        Server.on("/OrderServer/Order/SearchBuyerOrderExpress", c -> {
            JSONObject u = c.user();
            boolean bought = !"2".equals(c.get("searchtype"));
            String key = c.get("Key").trim();
            List<JSONObject> l = rows(orders(), o -> (bought ? u.getString("phone").equals(o.getString("buyer")) : u.getString("storeId").equals(o.getString("storeId")))
                    && o.getIntValue("state") >= 3 && !o.getBooleanValue("closed") && (key.isEmpty() || o.getString("id").contains(key)
                    || o.getJSONArray("items").stream().anyMatch(x -> ((JSONObject) x).getString("name").contains(key))));
            return map(page(newest(l), c, "pageindex", "pagesize", 10), o -> {
                JSONObject r = row(o);
                return o("orderNo", r.getString("orderNo"), "productImage_300_300", r.getString("productImage_300_300"), "product", r.getString("product"),
                        "productPrice", r.getString("productPrice"), "deliveryAddress", r.getString("deliveryAddress"), "orderStatusUrl", r.getString("orderStatusUrl"));
            });
        });
        // The visitor's order lookup (VisitOrderActivity): the app posts it to this path.
        Server.on("/WishingWallServer/Wish/GetCommentListByPage", c -> {
            String phone = c.get("phone").trim();
            if (phone.isEmpty() || c.get("vericode").isEmpty() || !c.get("vericode").equals(Accounts.smsCode(phone))) throw new Fail("验证码错误");
            JSONArray a = new JSONArray();
            for (JSONObject o : newest(rows(orders(), o -> phone.equals(o.getString("buyer")) || phone.equals(o.getJSONObject("address").getString("tel")))))
                for (Object x : o.getJSONArray("items")) {
                    JSONObject it = (JSONObject) x;
                    a.add(o("orderNo", o.getString("id"), "product", it.getString("name"), "productImage", it.getString("image"),
                            "productPrice", d(it.get("price")), "quantity", it.getIntValue("qty"), "orderStatusName", status(o)));
                }
            return map(page(a.toJavaList(JSONObject.class), c, "pageindex", "pagesize", 10), x -> x);
        });
    }
}
