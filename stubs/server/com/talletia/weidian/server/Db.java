// Stand-in backend (see Server): the in-memory state, one Table per entity, seeded from stubs/server/seed.json.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Db {
    public static Table users, stores, products, categories, brands, activities, banners, helps, areas, banks;
    /** token -> user's phone */
    public static final Map<String, String> tokens = new HashMap<>();
    /** uploaded path -> bytes */
    public static final Map<String, byte[]> files = new HashMap<>();
    private static JSONObject seed;
    private static final Map<String, Table> more = new HashMap<>();

    /** The feature tables (carts, orders, ...): the seed's array of that name keyed by "id", made on first use. */
    public static Table table(String name) { return more.computeIfAbsent(name, n -> new Table("id", seed.getJSONArray(n))); }

    static void load() throws IOException {
        JSONObject s = seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("weidian.seed", "stubs/server/seed.json"))), UTF_8), Feature.OrderedField);
        users = new Table("phone", s.getJSONArray("users"));
        stores = new Table("id", s.getJSONArray("stores"));
        products = new Table("id", s.getJSONArray("products"));
        categories = new Table("id", s.getJSONArray("categories"));
        brands = new Table("id", s.getJSONArray("brands"));
        activities = new Table("id", s.getJSONArray("activities"));
        banners = new Table("id", s.getJSONArray("banners"));
        helps = new Table("id", s.getJSONArray("helps"));
        areas = new Table("code", s.getJSONArray("areas"));
        banks = new Table("id", s.getJSONArray("banks"));
    }
}
