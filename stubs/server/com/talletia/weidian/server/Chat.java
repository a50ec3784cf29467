// Stand-in backend (see Server): private messages between stores (api.md 4.13): the inbox by peer, history and new
// messages of one chat (read once fetched; new = not yet given to the reader), sending, deleting a chat, the unread count.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.talletia.weidian.server.Kit.*;

final class Chat {
    private Chat() {}

    private static Table msgs() { return Db.table("messages"); }

    /** Messages between me and peer that I haven't deleted, newest first. */
    private static List<JSONObject> between(String me, String peer, Predicate<JSONObject> f) {
        List<JSONObject> l = rows(msgs(), m -> (m.getString("from").equals(me) && m.getString("to").equals(peer)
                || m.getString("from").equals(peer) && m.getString("to").equals(me)) && !list(m, "gone").contains(me) && f.test(m));
        l.sort(Comparator.comparing((JSONObject m) -> m.getString("time")).thenComparing(m -> m.getIntValue("id")).reversed());
        return l;
    }

    /** The rows the chat shows; peer's messages to me are read from now on. "" when there are none. */
    private static Object show(List<JSONObject> l, String me) {
        JSONArray a = new JSONArray();
        for (JSONObject m : l) {
            if (m.getString("to").equals(me)) m.put("read", true);
            if (!list(m, "seen").contains(me)) list(m, "seen").add(me);
            JSONObject s = Db.stores.get(m.getString("from"));
            a.add(o("FromStoreId", m.getString("from"), "FromStoreName", s.getString("storeName"),
                    "FromStoreLogo", Server.url(s.getString("storeLogo")), "Content", m.getString("content"), "CreateTime", m.getString("time")));
        }
        return a.isEmpty() ? "" : a;
    }

    static int unread(String me) {
        return rows(msgs(), m -> m.getString("to").equals(me) && !m.getBooleanValue("read") && !list(m, "gone").contains(me)).size();
    }

    static void register() {
        Server.on("/PrivateMessage/PrivateMessageManager/GainNotReadMessageList", c -> {
            String me = c.store().getString("id");
            Map<String, JSONObject> peers = new LinkedHashMap<>();
            List<JSONObject> l = rows(msgs(), m -> (m.getString("from").equals(me) || m.getString("to").equals(me)) && !list(m, "gone").contains(me));
            l.sort(Comparator.comparing((JSONObject m) -> m.getString("time")).thenComparing(m -> m.getIntValue("id")).reversed());
            for (JSONObject m : l) {
                String peer = m.getString("from").equals(me) ? m.getString("to") : m.getString("from");
                JSONObject s = Db.stores.get(peer), r = peers.computeIfAbsent(peer, k -> o("StoreId", peer, "StoreName", s.getString("storeName"),
                        "ImgUrl", Server.url(s.getString("storeLogo")), "Content", m.getString("content"), "DateTime", m.getString("time"), "NotReadCount", 0));
                if (m.getString("to").equals(me) && !m.getBooleanValue("read")) r.put("NotReadCount", r.getIntValue("NotReadCount") + 1);
            }
            c.msg = peers.isEmpty() ? "暂无消息" : c.msg;
            return arr(peers.values());
        });
        Server.on("/PrivateMessage/PrivateMessageManager/GainHistoryMessage", c -> {
            String me = c.store().getString("id"), before = c.get("historyDate").trim();
            need(Db.stores.get(c.get("toStoreId")), "店铺");
            List<JSONObject> l = between(me, c.get("toStoreId"), m -> before.isEmpty() || m.getString("time").compareTo(before) < 0);
            return show(page(l, c, "PageIndex", "PageCount", 20), me);
        });
        Server.on("/PrivateMessage/PrivateMessageManager/GainNewStoreMessage", c -> {
            String me = c.store().getString("id"), after = c.get("currentDate").trim();
            // Times have whole seconds: one in the second of currentDate is new if this store wasn't given it yet.
            return show(between(me, c.get("toStoreId"), m -> m.getString("time").compareTo(after) >= 0 && !list(m, "seen").contains(me)), me);
        });
        Server.on("/PrivateMessage/PrivateMessageManager/SendMessage", c -> {
            String me = c.store().getString("id"), to = c.get("toStoreId");
            need(Db.stores.get(to), "店铺");
            if (to.equals(me)) throw new Fail("不能给自己发消息");
            if (c.get("content").trim().isEmpty()) throw new Fail("消息内容不能为空");
            msgs().add(o("from", me, "to", to, "content", c.get("content"), "time", now(), "read", false));
            c.msg = "发送成功";
            return null;
        });
        Server.on("/PrivateMessage/PrivateMessageManager/MessageDelete", c -> {
            String me = c.store().getString("id");
            List<JSONObject> l = between(me, c.get("fromStoreId"), m -> true);
            if (l.isEmpty()) throw new Fail("没有可删除的消息");
            l.forEach(m -> list(m, "gone").add(me));
            c.msg = "删除成功";
            return null;
        });
        Server.on("/PrivateMessage/PrivateMessageManager/GainNotReadMessageCount", c -> String.valueOf(unread(c.store().getString("id"))));
    }
}
