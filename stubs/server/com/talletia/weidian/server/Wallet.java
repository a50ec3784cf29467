// Stand-in backend (see Server): the wallet (api.md 4.8 to 4.12): balance, frozen money and the ledger, withdrawal
// to a bound card, account top-up (unpaid: the payment stand-ins never take money), rebates earned, gems ("微豆"),
// bank cards and real-name check, shopping cards and micro-card top-up, coupons, phone top-up orders.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talletia.weidian.server.Kit.*;

final class Wallet {
    private Wallet() {}

    static final String[] TRADE = {"", "收入", "支出", "提现"};

    private static List<JSONObject> mineIn(String table, JSONObject u) {
        List<JSONObject> l = rows(Db.table(table), r -> u.getString("phone").equals(r.getString("user")));
        l.sort(Comparator.comparing((JSONObject r) -> r.getString("time") == null ? "" : r.getString("time"))
                .thenComparingInt(r -> r.getIntValue("id")).reversed());
        return l;
    }

    /** Changes u's balance by amount and writes it to the ledger (type 1 income, 2 expense, 3 withdrawal awaiting review). */
    static JSONObject move(JSONObject u, double amount, String title, int type) {
        u.put("balance", money(d(u.get("balance")) + amount));
        return Db.table("records").add(o("user", u.getString("phone"), "title", title, "amount", money(amount), "type", type,
                "audit", type == 3 ? 0 : 4, "after", u.getString("balance"), "time", now(), "transNo", no("T"), "desc", title));
    }

    static double gemValue(JSONObject u) { return Db.stores.get(u.getString("storeId")).getIntValue("totalgem") / 100.0; }

    /** Adds n gems (or takes them, n < 0) and writes the gem record. */
    static void gems(JSONObject u, int n, String title, String detail) {
        JSONObject s = Db.stores.get(u.getString("storeId"));
        s.put("totalgem", Math.max(0, s.getIntValue("totalgem") + n));
        Db.table("gemrecs").add(o("user", u.getString("phone"), "title", title, "detail", detail, "gem", n,
                "remain", s.getIntValue("totalgem"), "time", now()));
    }

    /** The seller's rebate of a finished order. */
    static void profit(JSONObject u, JSONObject order, double amount) {
        Db.table("profits").add(o("user", u.getString("phone"), "orderNo", order.getString("id"), "profit", money(amount),
                "description", "订单 " + order.getString("id") + " 的销售返利", "time", now(), "status", "1", "kind", "sales"));
    }

    static int bank(JSONObject u) { return rows(Db.table("bankcards"), b -> u.getString("phone").equals(b.getString("user"))).isEmpty() ? 0 : 4; }

    static int identity(JSONObject u) { return u.getJSONObject("realname") == null ? 0 : 2; }

    private static double cardMoney(JSONObject u) {
        return rows(Db.table("cards"), k -> u.getString("phone").equals(k.getString("owner"))).stream().mapToDouble(k -> d(k.get("balance"))).sum();
    }

    private static JSONObject card(JSONObject k) {
        return o("cardid", k.getString("id"), "storemasterid", k.getString("owner"), "balance", d(k.get("balance")),
                "facevalue", d(k.get("facevalue")), "exptime", k.getString("exptime"), "valid", d(k.get("balance")) > 0 ? "1" : "0");
    }

    private static JSONObject bankView(JSONObject b) {
        return o("id", b.getIntValue("id"), "accountholder", b.getString("accountholder"), "bankType", b.getString("bankType"),
                "bankCardcode", b.getString("bankCardcode"), "bankName", b.getString("bankName"), "bankSubbranch", b.getString("bankSubbranch"),
                "province", b.getString("province"), "city", b.getString("city"), "Area", b.getString("area"), "status", 4);
    }

    private static List<JSONObject> coupons(JSONObject u, boolean received) {
        return rows(Db.table("coupons"), k -> list(k, "receivedBy").contains(u.getString("phone")) == received && !list(k, "usedBy").contains(u.getString("phone")));
    }

    private static JSONObject coupon(JSONObject k) {
        return o("id", k.getString("id"), "couponType", k.getIntValue("couponType"), "limitGoodsType", k.getIntValue("limitGoodsType"),
                "amount", k.getString("amount"), "Description", k.getString("Description"));
    }

    /** The carrier of a mobile number, or null when it is none. */
    private static String carrier(String phone) {
        if (!phone.matches("1[3-9]\\d{9}")) return null;
        String p = phone.substring(0, 3);
        return "130 131 132 145 155 156 166 175 176 185 186".contains(p) ? "中国联通" : "133 149 153 173 177 180 181 189 191 199".contains(p) ? "中国电信" : "中国移动";
    }

    private static double face(String v) throws Fail {
        double f = d(v.replaceAll("[^0-9.]", ""));
        if (Db.table("rechargeattrs").values().stream().noneMatch(a -> d(a.getString("value").replaceAll("[^0-9.]", "")) == f)) throw new Fail("不支持该面值");
        return f;
    }

    private static JSONObject phoneRow(JSONObject r) {
        JSONObject s = Db.stores.get(Db.users.get(r.getString("user")).getString("storeId"));
        return o("Business_Orderno", r.getString("id"), "Usercharge_Orderno", r.getString("payNo"), "Trade_Mode", r.getIntValue("payment"),
                "Status", r.getString("status"), "Recharge_Phone", r.getString("phone"), "Recharge_Title", r.getString("title"),
                "Recharge_Amount", r.getString("amount"), "StoreName", s.getString("storeName"), "StoreLog", Server.url(s.getString("storeLogo")),
                "OrgPhone", "400-000-0000", "Operate_Time", r.getString("time"), "Deductible", r.getString("deducted"));
    }

    private static JSONObject phoneOrder(Call c, String key) throws Fail {
        JSONObject u = c.user(), r = Db.table("phoneorders").get(c.get(key));
        if (r == null) r = Db.table("phoneorders").values().stream().filter(x -> c.get(key).equals(x.getString("payNo"))).findFirst().orElse(null);
        if (r == null || !r.getString("user").equals(u.getString("phone"))) throw new Fail("订单不存在");
        return r;
    }

    static void register() {
        Server.on("/FinanceServer/Finance/GainFinanceIndex", c -> {
            JSONObject u = c.user(), f = Db.table("finproducts").values().stream().findFirst().orElse(o("id", "", "title", ""));
            double frozen = d(u.get("frozen")) + cardMoney(u);
            return o("total_money", money(d(u.get("balance")) + frozen), "available_money", money(d(u.get("balance"))), "disable_money", money(frozen),
                    "shoppingcard_num", rows(Db.table("cards"), k -> u.getString("phone").equals(k.getString("owner"))).size(),
                    "coupons_num", coupons(u, true).size(), "gem_num", c.store().getIntValue("totalgem"),
                    "financial_name", f.getString("title"), "financial_id", f.getString("id"), "isbank", bank(u), "isidentity", identity(u));
        });
        Server.on("/FinanceServer/Finance/GainFinanceUrl", c -> Server.BASE + "/h5/finance/" + need(Db.table("finproducts").get(c.get("borrowId")), "理财产品").getString("id"));
        Server.on("/FinancialServer/Financial/GrainFinanceProduct", c -> map(rows(Db.table("finproducts"), f -> true),
                f -> o("borrowTitle", f.getString("title"), "annualRate", f.getString("rate"), "borrowId", f.getString("id"))));
        Server.on("/FinancialServer/Financial/GrainInvest", c -> map(mineIn("invests", c.user()), v -> o("borrowTitle", v.getString("title"),
                "investAmount", v.getString("amount"), "investTime", v.getString("time"), "profitAmount", v.getString("profit"), "realRepayTime", v.getString("repay"))));
        Server.on("/FinanceServer/Finance/GainFinanceBalance", c -> {
            JSONObject u = c.user();
            return o("cash_money", money(d(u.get("frozen"))), "shoppingcard_money", money(cardMoney(u)));
        });
        Server.on("/FinanceServer/Finance/GainFinanceRecords", c -> map(page(mineIn("records", c.user()), c, "pageindex", "pagesize", 10), r -> o(
                "item_title", r.getString("title"), "item_amount", r.getString("amount"), "trans_time", r.getString("time"),
                "finance_balance", r.getString("after"), "trans_type", r.getIntValue("type"), "audit_status", r.getIntValue("audit"),
                "business_orderno", r.getString("transNo"), "trans_orderno", r.getString("transNo"), "item_desc", r.getString("desc"),
                "org_id", "0", "org_name", "", "trade_mode_name", TRADE[r.getIntValue("type")])));
        Server.on("/FinanceServer/Finance/GainGemRevenueRecords", c -> map(page(mineIn("gemrecs", c.user()), c, "pageindex", "pagesize", 10),
                r -> o("item_title", r.getString("title"), "item_detailtitle", r.getString("detail"), "item_gem", (r.getIntValue("gem") > 0 ? "+" : "") + r.getIntValue("gem"),
                        "remain_gem_num", String.valueOf(r.getIntValue("remain")), "trans_time", r.getString("time"))));
        Server.on("/FinanceServer/Finance/TopUpFinanceAccount", c -> {
            JSONObject u = c.user();
            double amt = d(c.get("amount"));
            int pay = i(c, "trademode", 0);
            if (amt < 0.01 || amt > 50000) throw new Fail("充值金额应在0.01到50000元之间");
            if (pay != 14 && pay != 16 && pay != 97 && pay != 99) throw new Fail("请选择支付方式");
            JSONObject t = Db.table("topups").add(o("user", u.getString("phone"), "amount", money(amt), "payment", pay, "status", "0", "time", now(), "payNo", no("R")));
            return Orders.payInfo(t.getString("payNo"), "账户充值", amt, false, pay);
        });
        Server.on("/FinanceServer/Finance/WithdrawaBalance", c -> {
            JSONObject u = c.user();
            if (bank(u) != 4) throw new Fail("请先绑定银行卡");
            if (identity(u) != 2) throw new Fail("请先完成实名认证");
            double amt = d(c.get("account"));
            if (amt < 50 || amt != Math.floor(amt)) throw new Fail("提现金额应为不少于50元的整数");
            if (amt > d(u.get("balance"))) throw new Fail("可用余额不足");
            u.put("frozen", money(d(u.get("frozen")) + amt));
            JSONObject r = move(u, -amt, "提现到银行卡", 3);
            c.msg = "提现申请已提交";
            return o("amount", money(amt), "orderno", r.getString("transNo"));
        });
        Server.on("/StoreServer/Store/MyProfit", c -> {
            JSONObject u = c.user(), b = u.getJSONObject("bank");
            if (b == null) { // the bank account: the one bound here, else the first bank card
                JSONObject k = rows(Db.table("bankcards"), x -> u.getString("phone").equals(x.getString("user"))).stream().findFirst().orElse(new JSONObject());
                b = o("bankaccount", s(k, "bankCardcode"), "bankname", (s(k, "bankName") + " " + s(k, "bankSubbranch")).trim(), "province", s(k, "province"),
                        "city", s(k, "city"), "area", s(k, "area"), "idcard", u.getJSONObject("realname") == null ? "" : u.getJSONObject("realname").getString("idNum"));
            }
            List<JSONObject> l = mineIn("profits", u);
            double sales = l.stream().filter(p -> "sales".equals(p.getString("kind"))).mapToDouble(p -> d(p.get("profit"))).sum();
            double all = l.stream().mapToDouble(p -> d(p.get("profit"))).sum();
            Map<String, Double> months = new LinkedHashMap<>();
            for (JSONObject p : l) months.merge(p.getString("time").substring(0, 7), d(p.get("profit")), Double::sum);
            JSONArray ms = new JSONArray();
            months.forEach((m, v) -> ms.add(o("month", m, "monthProfit", money(v))));
            return o("profit", money(all), "taskTotalRebate", money(all - sales), "salesTotalRebate", money(sales), "monthSummary", ms,
                    "rebate_IntroUrl", Server.BASE + "/h5/rebate", "bankaccount", s(b, "bankaccount"), "bankname", s(b, "bankname"),
                    "masterName", s(u, "name"), "bank_province", s(b, "province"), "bank_city", s(b, "city"),
                    "bank_area", s(b, "area"), "passPort", s(b, "idcard"));
        });
        Server.on("/StoreServer/Store/MyProfitDetails", c -> {
            String[] m = c.get("month").split("-");
            String month = m.length < 2 ? "" : String.format("%s-%02d", m[0], (int) d(m[1]));
            String me = c.user().getString("phone");
            return map(page(rows(Db.table("profits"), p -> p.getString("user").equals(me)
                    && p.getString("time").startsWith(month)), c, "pageindex", "pagesize", 300), p -> o("order_no", p.getString("orderNo"),
                    "profit", p.getString("profit"), "description", p.getString("description"), "addTime", p.getString("time").replace('-', '/'), "status", p.getString("status")));
        });
        Server.on("/StoreServer/Store/Bandbankaccount", c -> {
            JSONObject u = c.user();
            if (c.get("realname").trim().isEmpty()) throw new Fail("请填写开户人姓名");
            if (!c.get("bankaccount").replace(" ", "").matches("\\d{12,19}")) throw new Fail("银行卡号不正确");
            if (c.get("bankname").trim().isEmpty()) throw new Fail("请选择开户银行");
            u.put("bank", o("realname", c.get("realname").trim(), "bankaccount", c.get("bankaccount").replace(" ", ""), "bankname", c.get("bankname").trim(),
                    "province", c.get("province"), "city", c.get("city"), "area", c.get("area"), "idcard", c.get("idcard")));
            c.msg = "银行账户已绑定";
            return null;
        });
        Server.on("/FinanceServer/Verify/GainBindBankList", c -> {
            String me = c.user().getString("phone");
            return map(rows(Db.table("bankcards"), b -> me.equals(b.getString("user"))), Wallet::bankView);
        });
        Server.on("/FinanceServer/Verify/GainBindBankById", c -> {
            JSONObject u = c.user(), b = Db.table("bankcards").get(c.get("id"));
            if (b == null || !u.getString("phone").equals(b.getString("user")))
                b = rows(Db.table("bankcards"), x -> u.getString("phone").equals(x.getString("user"))).stream().findFirst().orElse(null);
            return b == null ? null : bankView(b);
        });
        Server.on("/FinanceServer/Verify/SetBindBank", c -> {
            JSONObject u = c.user(), d = json(c, "binddata"), b = Db.table("bankcards").get(d.getString("id"));
            if (d.getString("accountholder") == null || d.getString("accountholder").trim().isEmpty()) throw new Fail("请填写持卡人");
            JSONObject rn = u.getJSONObject("realname");
            if (rn != null && !rn.getString("realName").equals(d.getString("accountholder").trim())) throw new Fail("持卡人须与实名认证的姓名一致");
            String no = d.getString("bankCardcode") == null ? "" : d.getString("bankCardcode").replace(" ", "");
            if (!no.matches("\\d{12,19}")) throw new Fail("银行卡号不正确");
            if (d.getString("bankName") == null || d.getString("bankName").isEmpty()) throw new Fail("请选择开户银行");
            if (b == null || !u.getString("phone").equals(b.getString("user"))) b = Db.table("bankcards").add(o("user", u.getString("phone")));
            for (String k : "accountholder bankType bankName bankSubbranch province city area".split(" ")) b.put(k, d.getString(k) == null ? "" : d.getString(k).trim());
            b.put("bankCardcode", no);
            c.msg = "银行卡已绑定";
            return bankView(b);
        });
        Server.on("/FinanceServer/Verify/ValidBindBank", c -> {
            JSONObject b = Db.table("bankcards").get(c.get("id"));
            if (b == null || !c.user().getString("phone").equals(b.getString("user"))) throw new Fail("银行卡不存在");
            c.msg = "银行卡已验证";
            return bankView(b);
        });
        Server.on("/FinanceServer/Verify/GainRealNameAuthentication", c -> {
            JSONObject r = c.user().getJSONObject("realname");
            return r == null ? null : o("id", 1, "realName", r.getString("realName"), "idNum", r.getString("idNum"),
                    "idCorrectsidePicture", Server.url(r.getString("front")), "idOppositePicture", Server.url(r.getString("back")));
        });
        Server.on("/FinanceServer/Verify/RealNameAuthentication", c -> {
            JSONObject u = c.user(), d = json(c, "authdata");
            if (identity(u) == 2) throw new Fail("已通过实名认证");
            if (d.getString("realName") == null || d.getString("realName").trim().length() < 2) throw new Fail("请填写真实姓名");
            if (d.getString("idNum") == null || !d.getString("idNum").trim().matches("\\d{17}[\\dXx]")) throw new Fail("身份证号码不正确");
            String f = d.getString("idCorrectsidePicture"), b = d.getString("idOppositePicture");
            if (f == null || f.isEmpty() || b == null || b.isEmpty()) throw new Fail("请上传身份证正反面照片");
            u.put("realname", o("realName", d.getString("realName").trim(), "idNum", d.getString("idNum").trim().toUpperCase(),
                    "front", f.replaceFirst("^https?://[^/]+/", ""), "back", b.replaceFirst("^https?://[^/]+/", "")));
            c.msg = "实名认证已通过";
            return null;
        });
        Server.on("/ShoppingCardServer/ShoppingCard/GrainShopCard", c -> {
            String me = c.user().getString("phone");
            return map(rows(Db.table("cards"), k -> me.equals(k.getString("owner"))), Wallet::card);
        });
        Server.on("/ShoppingCardServer/ShoppingCard/BindCard", c -> {
            JSONObject u = c.user(), k = Db.table("cards").get(c.get("cardid").trim());
            String pass = new String(java.util.Base64.getMimeDecoder().decode(c.get("cardpass")), java.nio.charset.StandardCharsets.UTF_8);
            if (k == null || !k.getString("pass").equals(pass)) throw new Fail("卡号或密码错误");
            if (!k.getString("owner").isEmpty()) throw new Fail(k.getString("owner").equals(u.getString("phone")) ? "该卡已绑定" : "该卡已被他人绑定");
            k.put("owner", u.getString("phone"));
            c.msg = "购物卡绑定成功";
            return card(k);
        });
        Server.on("/FinanceServer/FinanceShoppingcard/GainShoppingcardList", c -> {
            JSONObject u = c.user();
            return new JSONArray(List.of(o("balance", money(cardMoney(u)), "count",
                    rows(Db.table("cards"), k -> u.getString("phone").equals(k.getString("owner"))).size())));
        });
        Server.on("/FinanceServer/FinanceShoppingcard/GainShoppingcardBalance", c -> {
            c.user();
            JSONObject k = Db.table("microcards").get(c.get("cardno").trim());
            if (k == null || !k.getString("pass").equals(c.get("cardpass").trim())) throw new Fail("卡号或密码错误");
            if (k.getBooleanValue("used")) throw new Fail("该卡已充值使用");
            return o("cardno", k.getString("id"), "remaining_sum", k.getString("sum"));
        });
        Server.on("/FinanceServer/FinanceShoppingcard/CommitShoppingcardBalance", c -> {
            JSONObject u = c.user(), k = Db.table("microcards").get(c.get("cardno").trim());
            if (k == null || !k.getString("pass").equals(c.get("cardpass").trim())) throw new Fail("卡号或密码错误");
            if (k.getBooleanValue("used")) throw new Fail("该卡已充值使用");
            k.put("used", true);
            k.put("user", u.getString("phone"));
            move(u, d(k.get("sum")), "微卡充值 " + k.getString("id"), 1);
            c.msg = "充值成功";
            return o("cardno", k.getString("id"), "remaining_sum", k.getString("sum"), "balance", u.getString("balance"));
        });
        Server.on("/FinanceServer/FinanceCoupon/GainUnReceiveCouponsList", c -> map(coupons(c.user(), false), Wallet::coupon));
        Server.on("/FinanceServer/FinanceCoupon/GainUnUseCouponsList", c -> map(coupons(c.user(), true), Wallet::coupon));
        Server.on("/FinanceServer/FinanceCoupon/ReceiveCoupons", c -> {
            JSONObject u = c.user();
            List<JSONObject> l = coupons(u, false);
            if (l.isEmpty()) throw new Fail("暂无可领取的优惠券");
            l.forEach(k -> list(k, "receivedBy").add(u.getString("phone")));
            c.msg = "领取成功";
            return null;
        });
        Server.on("/FinanceServer/Recharge/GainRechargeAttrList", c -> map(rows(Db.table("rechargeattrs"), a -> true),
                a -> o("Recharge_Pervalue", a.getString("value"))));
        Server.on("/FinanceServer/Recharge/TopUpPhone", c -> {
            JSONObject u = c.user();
            String phone = c.get("recharge_phone").replaceAll("[^0-9]", ""), car = carrier(phone);
            if (car == null) throw new Fail("暂不支持该号码");
            double f = face(c.get("recharge_pervalue")), amt = Math.round(f * 99.5) / 100.0, bal = d(u.get("balance"));
            return o("recharge_type", c.get("recharge_type"), "recharge_pervalue", money(f), "recharge_goodscode", c.get("recharge_goodscode"),
                    "recharge_phone", phone, "recharge_amount", money(amt), "isenough", bal >= amt ? "2" : bal > 0 ? "1" : "0", "payment", "0",
                    "deductible", money(Math.min(bal, amt)), "belong_phone", car);
        });
        Server.on("/FinanceServer/Recharge/CommitTopUpPhone", c -> {
            JSONObject u = c.user(), d = json(c, "orderdata");
            String phone = d.getString("recharge_phone") == null ? "" : d.getString("recharge_phone"), en = d.getString("isenough");
            if (carrier(phone) == null) throw new Fail("暂不支持该号码");
            double f = face(d.getString("recharge_pervalue")), amt = Math.round(f * 99.5) / 100.0, bal = d(u.get("balance"));
            double use = "0".equals(en) ? 0 : Math.min(bal, "2".equals(en) ? amt : Math.min(amt, d(d.get("deductible"))));
            if ("2".equals(en) && use < amt) throw new Fail("余额不足");
            int pay = d.getIntValue("payment");
            if (use < amt && pay != 14 && pay != 16 && pay != 97 && pay != 99) throw new Fail("请选择支付方式");
            JSONObject r = Db.table("phoneorders").add(o("id", no("H"), "payNo", no("U"), "user", u.getString("phone"), "phone", phone,
                    "title", carrier(phone) + " " + money(f) + "元话费", "face", money(f), "amount", money(amt), "deducted", money(use),
                    "payment", pay, "status", "0", "time", now()));
            if (use > 0) move(u, -use, "话费充值 " + phone, 2);
            c.msg = "订单已提交";
            if (use >= amt - 0.005) {
                r.put("status", "2");
                return o("Business_Orderno", r.getString("id"), "status", "3003");
            }
            JSONObject pi = Orders.payInfo(r.getString("payNo"), r.getString("title"), amt - use, false, pay);
            pi.put("Business_Orderno", r.getString("id"));
            pi.put("recharge_pervalue", money(f));
            return pi;
        });
        Server.on("/FinanceServer/Recharge/GainPayInfo", c -> {
            JSONObject r = phoneOrder(c, "usercharge_orderno");
            int pay = i(c, "payment", 0);
            if (!"0".equals(r.getString("status"))) throw new Fail("该订单无需支付");
            if (pay != 14 && pay != 16 && pay != 97 && pay != 99) throw new Fail("请选择支付方式");
            r.put("payment", pay);
            JSONObject pi = Orders.payInfo(r.getString("payNo"), r.getString("title"), d(r.get("amount")) - d(r.get("deducted")), false, pay);
            pi.put("recharge_pervalue", r.getString("face"));
            return pi;
        });
        Server.on("/FinanceServer/FinanceOrder/GainPhoneOrders", c -> {
            boolean done = "1".equals(c.get("status"));
            String me = c.user().getString("phone");
            List<JSONObject> l = rows(Db.table("phoneorders"), r -> r.getString("user").equals(me) && !r.getBooleanValue("deleted")
                    && ("2".equals(r.getString("status")) || "3".equals(r.getString("status"))) == done);
            l.sort(Comparator.comparing((JSONObject r) -> r.getString("time")).reversed());
            return map(page(l, c, "pageindex", "pagesize", 10), Wallet::phoneRow);
        });
        Server.on("/FinanceServer/FinanceOrder/CancelPhoneOrderByNo", c -> {
            JSONObject r = phoneOrder(c, "orderNo"), u = c.user();
            if (!"0".equals(r.getString("status"))) throw new Fail("只能取消未付款的订单");
            r.put("status", "3");
            if (d(r.get("deducted")) > 0) move(u, d(r.get("deducted")), "话费充值取消退款", 1);
            c.msg = "订单已取消";
            return null;
        });
        Server.on("/FinanceServer/FinanceOrder/DelPhoneOrderByNo", c -> {
            JSONObject r = phoneOrder(c, "orderNo");
            if ("0".equals(r.getString("status")) || "1".equals(r.getString("status"))) throw new Fail("只能删除已完成或已关闭的订单");
            r.put("deleted", true);
            c.msg = "订单已删除";
            return null;
        });
        Server.on("/FinanceServer/Recharge/ReCommitRechargeOrder", c -> {
            JSONObject r = phoneOrder(c, "business_orderno");
            if (!"1".equals(r.getString("status"))) throw new Fail("该订单无需重新充值");
            r.put("status", "2");
            c.msg = "已重新充值";
            return null;
        });
    }
}
