// Stand-in backend (see Server): selling tasks (api.md 4.14): new tasks, accepting one, ongoing tasks with what my
// store sold of the task's product since, their strategies; group buys (4.17): the group goods, starting a group
// from one, my groups and one group's members.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.talletia.weidian.server.Kit.*;

final class Tasks {
    private Tasks() {}

    private static final long DAY = 86400000L, T0 = System.currentTimeMillis();

    /** The app parses task times as yyyy/MM/dd HH:mm:ss. */
    private static String slash(long ms) { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms)); }

    private static long begin(JSONObject t) { return T0 + t.getLongValue("beginDays") * DAY; }

    private static long end(JSONObject t) { return T0 + t.getLongValue("endDays") * DAY; }

    private static JSONObject accepted(String store, String task) {
        return Db.table("taskaccepts").values().stream().filter(a -> a.getString("storeId").equals(store) && a.getString("taskId").equals(task))
                .findFirst().orElse(null);
    }

    /** Pieces and money of the task's product that store sold since it accepted the task. */
    private static double[] sold(JSONObject t, String store) {
        JSONObject a = accepted(store, t.getString("id"));
        double[] v = new double[2];
        if (a != null) for (JSONObject o : MyShop.sold(Db.stores.get(store)))
            if (o.getString("time").compareTo(a.getString("time")) >= 0) for (Object x : o.getJSONArray("items")) {
                JSONObject it = (JSONObject) x;
                if (it.getString("pid").equals(t.getString("productId"))) { v[0] += it.getIntValue("qty"); v[1] += it.getIntValue("qty") * d(it.get("price")); }
            }
        return v;
    }

    private static int remaining(JSONObject t) {
        int all = 0;
        for (JSONObject a : rows(Db.table("taskaccepts"), a -> a.getString("taskId").equals(t.getString("id")))) all += (int) sold(t, a.getString("storeId"))[0];
        return Math.max(0, t.getIntValue("num") - all);
    }

    private static boolean over(JSONObject t) { return System.currentTimeMillis() > end(t) || remaining(t) == 0; }

    private static JSONObject task(Call c) throws Fail { return need(Db.table("tasks").get(c.get("taskId")), "任务"); }

    private static JSONObject base(JSONObject t) {
        JSONObject p = Db.products.get(t.getString("productId"));
        return o("Id", t.getString("id"), "Task_Type", t.getIntValue("type"), "Task_Title", t.getString("title"), "Task_Img", Server.url(t.getString("image")),
                "GoodsImg", Products.img(p), "GoodsTitle", p.getString("name"), "GoodsSellPrice", p.getString("price"), "GoodsRebates", p.getString("rebates"),
                "Task_Rabates", t.getString("rebates"), "Task_Num", t.getIntValue("num"),
                "Task_Begintime", t.getIntValue("type") == 0 ? "0001/01/01 00:00:00" : slash(begin(t)), "Task_Endtime", slash(end(t)),
                "ParticipateNum", rows(Db.table("taskaccepts"), a -> a.getString("taskId").equals(t.getString("id"))).size());
    }

    private static JSONObject progress(JSONObject t, String store) {
        double[] v = sold(t, store);
        List<JSONObject> all = rows(Db.table("taskaccepts"), a -> a.getString("taskId").equals(t.getString("id")));
        long better = all.stream().filter(a -> sold(t, a.getString("storeId"))[0] > v[0]).count();
        JSONObject o = base(t);
        o.putAll(o("Status", over(t) ? 3 : 1, "CurrentServerTime", slash(System.currentTimeMillis()), "CurrRank", String.valueOf(better + 1),
                "QuantityTotal", String.valueOf((int) v[0]), "AmountTotal", money(v[1]), "RebatesTotal", money(v[0] * d(t.get("rebates"))),
                "ReceiveTotal", String.valueOf(all.size()), "RemainingTotal", String.valueOf(remaining(t)),
                "H5GoodsUrl", Server.BASE + "/h5/product/" + t.getString("productId") + "?store=" + store));
        return o;
    }

    private static JSONObject goods(JSONObject g) {
        JSONObject p = Db.products.get(g.getString("productId"));
        long now = System.currentTimeMillis();
        return o("Appid", g.getLongValue("id"), "Article_Id", p.getLongValue("id"), "Article_Title", p.getString("name"), "goodsname", p.getString("name"),
                "Article_Img_X", Products.img(p), "Article_Sell_Price", (int) d(p.get("price")), "Article_Market_Price", p.getString("marketPrice"),
                "salenum", p.getIntValue("sales"), "Virtual_Sell", p.getIntValue("sales"), "H5GroupUrl", Server.BASE + "/h5/group/goods/" + g.getString("id"),
                "Group_Title", p.getString("name") + " 团购", "Group_Price", d(g.get("price")), "currprice", (int) d(g.get("price")),
                "Group_Rebates", d(g.get("rebates")), "Group_Begindate", time(now), "Group_Enddate", time(now + g.getLongValue("days") * DAY),
                "Group_Minnum", g.getIntValue("min"), "Group_Maxnum", g.getIntValue("max"), "grbuy", 1, "groupbuystate", 1);
    }

    private static int state(JSONObject gr) {
        int n = list(gr, "participants").size();
        if (n >= gr.getIntValue("max")) return 2;
        return Kit.now().compareTo(gr.getString("end")) < 0 ? 1 : n >= gr.getIntValue("min") ? 2 : 3;
    }

    static void register() {
        Server.on("/TaskPush/Task/GainUnReceiveTaskList", c -> {
            String me = c.store().getString("id");
            return map(rows(Db.table("tasks"), t -> accepted(me, t.getString("id")) == null && !over(t)), Tasks::base);
        });
        Server.on("/TaskPush/Task/GainTaskByTaskId", c -> {
            JSONObject t = task(c), o = base(t);
            o.put("H5TaskUrl", Server.BASE + "/h5/task/" + t.getString("id") + "/" + t.getString("productId"));
            return o;
        });
        Server.on("/TaskPush/Task/TaskGet", c -> {
            JSONObject t = task(c), s = c.store();
            if (accepted(s.getString("id"), t.getString("id")) != null) throw new Fail("您已领取该任务");
            if (over(t)) throw new Fail("任务已结束");
            if (!Products.onShelf(s, t.getString("productId"))) list(s, "shelf").add(t.getString("productId"));
            Db.table("taskaccepts").add(o("storeId", s.getString("id"), "taskId", t.getString("id"), "time", now()));
            c.msg = "领取成功，任务商品已上架到您的店铺";
            return null; // the app opens the task's sales page when Data is empty
        });
        Server.on("/TaskPush/Task/GainOngoingTaskList", c -> {
            String me = c.store().getString("id");
            return map(rows(Db.table("tasks"), t -> accepted(me, t.getString("id")) != null), t -> progress(t, me));
        });
        Server.on("/TaskPush/Task/GainOngoingTaskDetail", c -> {
            JSONObject t = task(c);
            String me = c.store().getString("id");
            if (accepted(me, t.getString("id")) == null) throw new Fail("您还没有领取该任务");
            return progress(t, me);
        });
        Server.on("/TaskPush/Task/GainStrategyList", c -> {
            JSONObject t = c.get("taskId").isEmpty() ? null : task(c);
            return map(rows(Db.table("strategies"), s -> t == null || t.getString("id").equals(s.getString("taskId"))), s -> o("Id", s.getString("id"),
                    "Strategy_Img", Server.url(s.getString("image")), "Strategy_Title", s.getString("title"),
                    "Task_Title", Db.table("tasks").get(s.getString("taskId")).getString("title"), "CreateStrateTime", s.getString("time")));
        });
        Server.on("/TaskPush/Task/GainStrategyByStrategyId", c -> {
            JSONObject s = need(Db.table("strategies").get(c.get("strategyId")), "攻略");
            return o("Strategy_Id", s.getString("id"), "Strategy_Title", s.getString("title"), "H5StrategyUrl", Server.BASE + "/h5/strategy/" + s.getString("id"));
        });
        Server.on("/GroupServer/Group/GainGroupGoods", c -> map(rows(Db.table("groupgoods"), g -> true), Tasks::goods));
        Server.on("/GroupServer/Group/SetGroupInfo", c -> {
            JSONObject s = c.store(), d = json(c, "groupdata"), g = need(Db.table("groupgoods").get(d.getString("Appid")), "团购商品");
            if (!g.getString("productId").equals(d.getString("Article_Id"))) throw new Fail("团购商品不存在");
            int min = d.getIntValue("Group_Minnum"), max = d.getIntValue("Group_Maxnum");
            if (min < g.getIntValue("min") || max > g.getIntValue("max") || min > max) throw new Fail("成团人数应在" + g.getIntValue("min") + "到" + g.getIntValue("max") + "之间");
            if (d.getString("Group_Title") == null || d.getString("Group_Title").trim().isEmpty()) throw new Fail("请填写团购标题");
            JSONObject gr = Db.table("groups").add(o("id", java.util.UUID.randomUUID().toString(), "storeId", s.getString("id"), "goodsId", g.getString("id"),
                    "title", d.getString("Group_Title").trim(), "price", money(d(g.get("price"))), "begin", now(),
                    "end", time(System.currentTimeMillis() + g.getLongValue("days") * DAY), "min", min, "max", max,
                    "remark", d.getString("Group_Remark"), "participants", new JSONArray()));
            c.msg = "团购已发起";
            return Server.BASE + "/h5/group/" + gr.getString("id");
        });
        Server.on("/GroupServer/Group/GainMyGroupInfo", c -> {
            String me = c.store().getString("id");
            List<JSONObject> l = rows(Db.table("groups"), g -> g.getString("storeId").equals(me));
            l.sort(Comparator.comparing((JSONObject g) -> g.getString("begin")).reversed());
            return map(l, g -> {
                JSONObject p = Db.products.get(Db.table("groupgoods").get(g.getString("goodsId")).getString("productId"));
                return o("Group_Guid", g.getString("id"), "Status", state(g), "Article_Title", p.getString("name"), "Article_Img_X", Products.img(p),
                        "Article_Market_Price", p.getString("price"), "Group_Price", g.getString("price"), "Group_Enddate", g.getString("end"),
                        "H5GroupUrl", Server.BASE + "/h5/group/" + g.getString("id"));
            });
        });
        Server.on("/GroupServer/Group/GainGroupDetailInfo", c -> {
            JSONObject g = need(Db.table("groups").get(c.get("group_guid")), "团购"), p = Db.products.get(Db.table("groupgoods").get(g.getString("goodsId")).getString("productId"));
            return o("Article_Title", p.getString("name"), "Article_Img_X", Products.img(p), "Article_Market_Price", p.getString("price"),
                    "Group_Price", g.getString("price"), "Status", state(g),
                    "GroupParticipants", map(list(g, "participants").toJavaList(String.class).stream().map(n -> o("Group_Contact_Name", n))
                            .collect(java.util.stream.Collectors.toList()), x -> x));
        });
    }
}
