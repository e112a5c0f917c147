/*
 * Stand-in for the app's backend server (every WebServiceManage.Service endpoint) and for the
 * public IP lookup. Serves seed.json in the response classes' JSON shapes and works out each answer
 * from the request and the live state: sign and code checks, tokens, filters, distances, paging,
 * saved lists and trace records, version headers, placeholder images.
 */
package com.velvalin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] BANK = {"id", "name", "name_short", "logo_url", "collect_apply_url", "collect_apply_url_status", "description"};
    private static final String[] HOTCARD = {"id", "brief_desc", "apply_url", "img_url", "name", "apply_num", "apply_num_str", "card_property_list", "sparkle_list"};
    private static final String[] CARD = {"id", "name", "img_url", "apply_url", "apply_num_str", "card_property_list", "sparkle_list"};
    private static final String[] ACT = {"id", "title", "original_title", "content", "big_img_url", "start_date", "end_date", "subject_description", "participate_way"};
    private static final String[] TAB = {"name", "query_type", "product_type", "order"};
    private static final String[] LOAN = {"id", "product_name", "product_name_tag", "product_type", "company_name", "img_url", "target_url",
            "min_loan_quota", "min_loan_quota_type", "max_loan_quota", "max_loan_quota_type", "min_loan_time_limit", "min_loan_time_limit_type",
            "max_loan_time_limit", "max_loan_time_limit_type", "trans_money_time", "trans_money_time_type", "interest", "interest_meterage"};

    private final JsonObject state;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    private BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : new String[]{"codes", "users", "tokens", "focused_banks", "trace"}) {
            state.add(k, new JsonObject());
        }
        obj(state, "trace").add("saveActionInfolist", new JsonArray());
        obj(state, "trace").add("grabUserBankInputInfo", new JsonArray());
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s);
        s.server.start();
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        return s;
    }

    /** The value WebServiceManage.Service.SERVER_URL takes. */
    public String getUrl() {
        return base;
    }

    /** The value WebServiceManage.Service.GET_IP takes. */
    public String getIpUrl() {
        return base + "ip";
    }

    /** The live state (seed plus codes, users, tokens, focused_banks, trace); lock on it to change it. */
    public JsonObject data() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("server url: " + s.getUrl());
        System.out.println("ip url:     " + s.getIpUrl());
    }

    // ---- HTTP ----

    /** One request: what came in and what goes back besides the body. */
    private static class Call {
        String method;
        String path;
        HttpExchange ex;
        String body;
        int status = 200;
        Map<String, String> headers = new LinkedHashMap<>();

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; anything else is a bad request. */
        JsonObject json() {
            JsonElement e = parse(body);
            if (e == null || !e.isJsonObject()) {
                throw new Bad("请求数据格式错误");
            }
            return e.getAsJsonObject();
        }
    }

    /** Answered as resCode -1 with the message. */
    private static class Bad extends RuntimeException {
        Bad(String msg) {
            super(msg);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        c.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            if (c.path.matches("img/[\\w-]+\\.png")) {
                out = png(c.path.substring(4, c.path.length() - 4));
                type = "image/png";
            } else if (c.path.equals("download/app.apk")) {
                // The body is one short line of text naming latest_version, not an Android
                // package, even though the response is sent with the Android package content type.
                out = ("placeholder apk " + str(state, "latest_version")).getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else if (c.path.equals("ip")) {
                JsonObject d = new JsonObject();
                d.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                JsonObject r = new JsonObject();
                r.addProperty("code", 0);
                r.add("data", d);
                out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject r;
                synchronized (state) {
                    r = api(c);
                    versionHeaders(c);
                }
                out = GSON.toJson(r).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            c.status = 500;
            out = GSON.toJson(fail(-1, "服务器错误")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> h : c.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(c.status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
        System.out.println(c.method + " /" + c.path + " -> " + c.status);
    }

    /** version-url and version-log when the client is older than latest_version. */
    private void versionHeaders(Call c) {
        if (older(c.header("app-version-name"), str(state, "latest_version"))) {
            c.headers.put("version-url", base + "download/app.apk");
            c.headers.put("version-log", Base64.getEncoder().encodeToString(str(state, "update_log").getBytes(StandardCharsets.UTF_8)));
        }
    }

    // ---- routes ----

    private JsonObject api(Call c) {
        if (older(c.header("app-version-name"), str(state, "min_version"))) {
            return fail(-9001, "当前版本过低，请更新到最新版本");
        }
        String p = c.path;
        try {
            // The three routes that end in a path parameter.
            String[] last = c.method.equals("GET") ? p.split("/(?=[^/]*$)") : new String[0];
            String arg = last.length == 2 ? last[1] : null;
            if (arg != null && last[0].equals("bk/login/getValidationCode")) {
                return validationCode(c, arg);
            } else if (arg != null && last[0].equals("bk/bankcard/getUserFocusedBankList")) {
                return ok(focusedIds(arg, true));
            } else if (arg != null && last[0].equals("bk/bankcard/getAllAndFocusedBankList")) {
                JsonObject d = new JsonObject();
                d.add("allBanks", pickAll(arr(state, "banks"), "id", "name", "name_short"));
                d.add("focusedBanks", focusedIds(arg, false));
                return ok(d);
            }
            switch (c.method + " " + p) {
                case "POST bk/login/checkValidationCode":
                    return login(c);
                case "GET bk/login/check/accessToken":
                    if (!obj(state, "tokens").has(String.valueOf(c.header("access-token")))) {
                        c.status = 401;
                        return fail(-9002, "登录已过期");
                    }
                    return ok(new JsonPrimitive(true));
                case "POST bk/bankcard/checkFrontLock":
                    return ok(frontLock(c.json()));
                case "POST bk/bankcard/getBankCardGatherInfo": {
                    JsonObject b = c.json();
                    return ok(gatherInfo(num(b, "page", 1), num(b, "limit", 50)));
                }
                case "POST bk/bankcard/getBankCardGatherInfo_new":
                    return ok(gatherInfoNew(c.json()));
                case "POST bk/bankcard/getCards":
                    return ok(cards(c.json()));
                case "GET bk/bankcard/getCityList": {
                    JsonObject d = new JsonObject();
                    JsonArray hot = new JsonArray();
                    for (JsonObject city : objs(arr(state, "cities"))) {
                        if (num(city, "hot", 0) == 1) {
                            hot.add(pick(city, "id", "name"));
                        }
                    }
                    d.add("city_hot", hot);
                    d.add("city_all", pickAll(arr(state, "cities"), "id", "name", "name_en"));
                    return ok(d);
                }
                case "POST bk/bankcard/getFilterCityAndBankList": {
                    JsonObject city = byId("cities", num(c.json(), "city_id", -1));
                    JsonObject d = new JsonObject();
                    d.add("bank_all", pickAll(arr(state, "banks"), "id", "name", "name_short"));
                    d.add("child_city", city == null ? new JsonArray() : pickAll(arr(city, "zones"), "id", "name"));
                    return ok(d);
                }
                case "GET bk/bankcard/getActCategoryList": {
                    JsonObject d = new JsonObject();
                    d.add("act_category", pickAll(arr(state, "act_categories"), "id", "name"));
                    return ok(d);
                }
                case "POST bk/bankcard/getFilterBrandList":
                    return ok(shopList(c.json(), true));
                case "POST bk/bankcard/getFilterShopList":
                    return ok(shopList(c.json(), false));
                case "POST bk/bankcard/getFilterBrandActDetailList":
                    return ok(actDetail(c.json(), false));
                case "POST bk/bankcard/getFilterShopActDetailList":
                    return ok(actDetail(c.json(), true));
                case "GET bk/bankcard/getDiscountBannerList":
                    return ok(pickAll(arr(state, "discount_banners"), "id", "img_url", "link_url"));
                case "POST bk/bankcard/postUserFocusedBankList":
                    return ok(saveFocused(c.json()));
                case "POST bk/bankcard/getBankGrabInfo":
                    return ok(bankGrab(c.json()));
                case "POST trace/bk/saveActionInfolist":
                case "POST trace/bk/grabUserBankInputInfo": {
                    JsonElement e = parse(c.body);
                    if (e == null || !(e.isJsonObject() || e.isJsonArray())) {
                        throw new Bad("数据格式错误");
                    }
                    arr(obj(state, "trace"), p.substring(9)).add(e);
                    return ok(new JsonPrimitive(true));
                }
                case "GET bk/loanMarket/app/getMainContentInfo":
                    return ok(loanMain());
                case "POST bk/loanMarket/app/getSecondTabInfo":
                    return ok(loanTabs(str(c.json(), "product_type")));
                case "POST bk/loanMarket/app/loanProduct/list":
                    return ok(loanProducts(c.json()));
                default:
                    c.status = 404;
                    return fail(-1, "接口不存在: " + c.method + " /" + p);
            }
        } catch (Bad e) {
            return fail(-1, e.getMessage());
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            return fail(-1, "请求参数错误");
        }
    }

    // ---- login ----

    private JsonObject validationCode(Call c, String phone) {
        String time = c.header("req-time");
        long t;
        try {
            t = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new Bad("请求时间无效");
        }
        if (Math.abs(System.currentTimeMillis() - t) > 10 * 60 * 1000L) {
            throw new Bad("请求已过期");
        }
        if (!md5(phone + time).equals(c.header("sign"))) {
            throw new Bad("签名错误");
        }
        if (!phone.matches("\\d{11}")) {
            throw new Bad("手机号格式错误");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        obj(state, "codes").addProperty(phone, code);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return ok(new JsonPrimitive(true));
    }

    private JsonObject login(Call c) {
        JsonObject b = c.json();
        String phone = str(b, "phone");
        String code = str(b, "validation_code");
        JsonObject codes = obj(state, "codes");
        if (phone == null || code == null || !codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            throw new Bad("验证码错误");
        }
        codes.remove(phone);
        JsonObject users = obj(state, "users");
        boolean first = !users.has(phone);
        if (first) {
            users.addProperty(phone, String.valueOf(10001 + users.size()));
        }
        String userId = users.get(phone).getAsString();
        // One live token per user: the previous one stops working.
        JsonObject tokens = obj(state, "tokens");
        for (Iterator<Map.Entry<String, JsonElement>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().getAsString().equals(userId)) {
                it.remove();
            }
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = hex(raw);
        tokens.addProperty(token, userId);
        c.headers.put("access-token", token);
        JsonObject d = new JsonObject();
        d.addProperty("userId", userId);
        d.addProperty("firstLogin", first);
        return ok(d);
    }

    // ---- bank cards ----

    private JsonObject frontLock(JsonObject b) {
        String version = str(b, "app_version");
        String system = str(b, "app_system") == null ? "Android" : str(b, "app_system");
        JsonObject locks = obj(state, "app_lock");
        JsonObject d = new JsonObject();
        int i = 1;
        for (String k : locks.keySet()) {
            if (k.equals(version)) {
                d.addProperty("id", i);
            }
            i++;
        }
        d.addProperty("app_system", "iOS".equalsIgnoreCase(system) ? 2 : 1);
        d.addProperty("app_system_desc", system);
        d.addProperty("app_version", version);
        d.addProperty("app_lock", version != null && locks.has(version) ? locks.get(version).getAsInt() : 0);
        JsonObject mask = new JsonObject();
        mask.addProperty("card_gather_info", GSON.toJson(gatherInfo(1, 50)));
        mask.addProperty("dc_url", str(state, "dc_url"));
        mask.addProperty("home_hot_card_info", GSON.toJson(hotcards()));
        d.add("mask_info", mask);
        return d;
    }

    private JsonObject gatherInfo(int page, int limit) {
        JsonObject d = new JsonObject();
        // Data without banks answers without the list.
        d.add("banks", state.has("banks") ? pickAll(arr(state, "banks"), BANK) : null);
        d.add("hotcards", page(hotcards(), page, limit));
        d.add("topics", pickAll(arr(state, "topics"), "id", "name", "img_url", "collect_apply_url"));
        return d;
    }

    private JsonObject gatherInfoNew(JsonObject b) {
        List<String> asked = new ArrayList<>();
        if (b.get("adv_uq_ix_list") instanceof JsonArray) {
            for (JsonElement e : arr(b, "adv_uq_ix_list")) {
                asked.add(e.getAsString());
            }
        }
        String position = str(b, "adv_publish_position");
        JsonArray advs = new JsonArray();
        for (JsonObject adv : objs(arr(state, "advs"))) {
            if (asked.contains(str(adv, "adv_uq_ix")) && (position == null || position.equals(str(adv, "adv_publish_position")))) {
                JsonObject a = pick(adv, "id", "adv_uq_ix");
                a.add("advFileList", pickAll(arr(adv, "advFileList"), "id", "file_oss_url", "link_url"));
                advs.add(a);
            }
        }
        JsonObject d = new JsonObject();
        d.add("advList", advs);
        // With no hot card the answer carries no hot-card list at all.
        JsonArray hot = page(hotcards(), num(b, "page", 1), num(b, "limit", 50));
        if (hot.size() > 0) {
            d.add("hotcards", hot);
        }
        return d;
    }

    private JsonArray hotcards() {
        JsonArray a = new JsonArray();
        for (JsonObject card : objs(arr(state, "cards"))) {
            if (num(card, "is_hot", 0) == 1) {
                a.add(pick(card(card), HOTCARD));
            }
        }
        return a;
    }

    /** A seed card with apply_num as text and apply_num_str made from it. */
    private static JsonObject card(JsonObject seed) {
        JsonObject c = pick(seed, HOTCARD);
        int n = num(seed, "apply_num", 0);
        c.addProperty("apply_num", String.valueOf(n));
        c.addProperty("apply_num_str", n >= 10000 ? String.format(Locale.ROOT, "%.1f万人已申请", n / 10000.0) : n + "人已申请");
        return c;
    }

    private JsonObject cards(JsonObject b) {
        int hot = num(b, "is_hot", -1);
        int bank = num(b, "bank_id", -1);
        int topic = num(b, "topic_id", -1);
        JsonArray rows = new JsonArray();
        for (JsonObject card : objs(arr(state, "cards"))) {
            if ((hot == -1 || num(card, "is_hot", 0) == hot) && (bank == -1 || num(card, "bank_id", 0) == bank)
                    && (topic == -1 || arr(card, "topic_ids").contains(new JsonPrimitive(topic)))) {
                rows.add(pick(card(card), CARD));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", rows.size());
        d.add("list", page(rows, num(b, "page", 1), num(b, "limit", 50)));
        return d;
    }

    private JsonArray focusedIds(String userId, boolean asObjects) {
        JsonArray a = new JsonArray();
        JsonElement saved = obj(state, "focused_banks").get(userId);
        if (saved != null) {
            for (JsonElement id : saved.getAsJsonArray()) {
                if (asObjects) {
                    JsonObject o = new JsonObject();
                    o.add("id", id);
                    a.add(o);
                } else {
                    a.add(id);
                }
            }
        }
        return a;
    }

    private JsonPrimitive saveFocused(JsonObject b) {
        String userId = str(b, "userId");
        if (userId == null || userId.isEmpty()) {
            throw new Bad("用户ID不能为空");
        }
        Set<Integer> known = new LinkedHashSet<>();
        if (b.get("bankIds") instanceof JsonArray) {
            for (JsonElement e : arr(b, "bankIds")) {
                if (!e.isJsonNull() && byId("banks", e.getAsInt()) != null) {
                    known.add(e.getAsInt());
                }
            }
        }
        JsonArray ids = new JsonArray();
        for (Integer id : known) {
            ids.add(id);
        }
        obj(state, "focused_banks").add(userId, ids);
        return new JsonPrimitive(ids.size());
    }

    private JsonElement bankGrab(JsonObject b) {
        String type = str(b, "apply_type");
        JsonObject map = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject g : objs(arr(state, "bank_grab"))) {
            String name = str(byId("banks", num(g, "bank_id", -1)), "name");
            map.addProperty(name, str(g, "apply_url"));
            JsonObject o = new JsonObject();
            o.addProperty("bank_name", name);
            o.addProperty("bank_apply_success_url", str(g, "apply_success_url"));
            list.add(o);
        }
        if ("1".equals(type)) {
            return map;
        } else if ("2".equals(type)) {
            return list;
        }
        throw new Bad("apply_type无效");
    }

    // ---- offers ----

    /** A shop that passed the filters, with its offers and its distance (null when unknown). */
    private static class Hit {
        JsonObject shop;
        JsonObject brand;
        List<JsonObject> acts = new ArrayList<>();
        Double distance;
    }

    private JsonObject shopList(JsonObject b, boolean byBrand) {
        int category = num(b, "act_category", -1);
        String keyword = str(b, "brand_keyword") == null ? "" : str(b, "brand_keyword");
        Set<Integer> banks = new HashSet<>();
        if (b.get("bank_id") instanceof JsonArray) {
            for (JsonElement e : arr(b, "bank_id")) {
                banks.add(e.getAsInt());
            }
        }
        List<Hit> hits = new ArrayList<>();
        for (JsonObject shop : objs(arr(state, "shops"))) {
            JsonObject brand = byId("brands", num(shop, "brand_id", -1));
            if (!inArea(shop, b) || (category != -1 && num(brand, "act_category", 0) != category)
                    || !(str(shop, "name").contains(keyword) || str(brand, "name").contains(keyword))) {
                continue;
            }
            Hit h = hit(shop, brand, b);
            for (JsonObject act : actsOf(shop)) {
                if (banks.isEmpty() || banks.contains(num(act, "bank_id", -1))) {
                    h.acts.add(act);
                }
            }
            if (!h.acts.isEmpty()) {
                hits.add(h);
            }
        }
        sort(hits);
        JsonArray rows = new JsonArray();
        Map<Integer, JsonObject> brandRows = new LinkedHashMap<>();
        for (Hit h : hits) {
            int brandId = num(h.brand, "id", -1);
            JsonObject row = byBrand ? brandRows.get(brandId) : null;
            if (row == null) {
                row = byBrand ? pick(h.brand, "id", "name") : pick(h.shop, "id", "name");
                row.addProperty("address", str(h.shop, "address"));
                row.addProperty("brand_id", brandId);
                row.addProperty("logo_small", str(h.brand, "logo_small"));
                putDistance(row, h);
                row.add("bank_act_simple_list", new JsonArray());
                rows.add(row);
                brandRows.put(brandId, row);
            }
            for (JsonObject act : h.acts) {
                JsonObject bank = byId("banks", num(act, "bank_id", -1));
                JsonObject simple = pick(bank, "name", "name_short");
                simple.addProperty("act_title", str(act, "title"));
                if (!arr(row, "bank_act_simple_list").contains(simple)) {
                    arr(row, "bank_act_simple_list").add(simple);
                }
            }
        }
        int page = Math.max(1, num(b, "page", 1));
        int limit = num(b, "limit", 50) > 0 ? num(b, "limit", 50) : 50;
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", rows.size());
        d.addProperty("pageSize", limit);
        d.addProperty("haveNextPage", (long) page * limit < rows.size());
        d.addProperty("currPage", page);
        d.add("list", page(rows, page, limit));
        return d;
    }

    /** The offers of a brand, or of one shop (that shop first in each offer's shop_list). */
    private JsonObject actDetail(JsonObject b, boolean byShop) {
        int brandId = num(b, "brand_id", -1);
        JsonObject shop = null;
        if (byShop) {
            shop = byId("shops", num(b, "shop_id", -1));
            if (shop == null) {
                throw new Bad("门店不存在");
            }
            brandId = num(shop, "brand_id", -1);
        }
        JsonObject brand = byId("brands", brandId);
        JsonArray list = new JsonArray();
        for (JsonObject act : objs(arr(state, "acts"))) {
            if (num(act, "brand_id", -1) != brandId || (shop != null && !covers(act, shop))) {
                continue;
            }
            List<Hit> hits = new ArrayList<>();
            for (JsonObject s : objs(arr(state, "shops"))) {
                if (s != shop && num(s, "brand_id", -1) == brandId && covers(act, s) && inArea(s, b)) {
                    hits.add(hit(s, brand, b));
                }
            }
            sort(hits);
            if (shop != null) {
                hits.add(0, hit(shop, brand, b));
            }
            if (hits.isEmpty()) {
                continue;
            }
            JsonArray shops = new JsonArray();
            for (Hit h : hits) {
                JsonObject s = pick(h.shop, "id", "name", "address");
                putDistance(s, h);
                JsonObject coordinate = pick(h.shop, "latitude", "longitude");
                s.add("coordinate", coordinate);
                s.add("tel", h.shop.has("tel") ? h.shop.get("tel") : new JsonArray());
                shops.add(s);
            }
            JsonObject bank = byId("banks", num(act, "bank_id", -1));
            JsonObject full = act.deepCopy();
            for (Map.Entry<String, JsonElement> e : obj(state, "act_defaults").entrySet()) {
                if (!full.has(e.getKey())) {
                    full.addProperty(e.getKey(), e.getValue().getAsString()
                            .replace("{bank}", str(bank, "name")).replace("{id}", str(act, "id")));
                }
            }
            JsonObject a = pick(full, ACT);
            JsonArray discount = new JsonArray();
            for (JsonElement name : arr(act, "discount")) {
                JsonObject o = new JsonObject();
                o.add("name", name);
                discount.add(o);
            }
            a.add("discount", discount);
            JsonObject entry = new JsonObject();
            entry.add("bank", pick(bank, BANK));
            entry.add("act", a);
            entry.add("shop_list", shops);
            list.add(entry);
        }
        JsonObject d = new JsonObject();
        d.add("shop_act_list", list);
        return d;
    }

    private List<JsonObject> actsOf(JsonObject shop) {
        List<JsonObject> acts = new ArrayList<>();
        for (JsonObject act : objs(arr(state, "acts"))) {
            if (num(act, "brand_id", -1) == num(shop, "brand_id", -2) && covers(act, shop)) {
                acts.add(act);
            }
        }
        return acts;
    }

    /** An offer without shop_ids covers every shop of its brand. */
    private static boolean covers(JsonObject act, JsonObject shop) {
        return !act.has("shop_ids") || arr(act, "shop_ids").contains(shop.get("id"));
    }

    /** city_id and zone_id, each -1/absent for any, match the shop's own. */
    private static boolean inArea(JsonObject shop, JsonObject b) {
        for (String k : new String[]{"city_id", "zone_id"}) {
            int v = num(b, k, -1);
            if (v != -1 && v != num(shop, k, -2)) {
                return false;
            }
        }
        return true;
    }

    private Hit hit(JsonObject shop, JsonObject brand, JsonObject b) {
        Hit h = new Hit();
        h.shop = shop;
        h.brand = brand;
        double lat = dbl(b, "user_curr_latitude"), lng = dbl(b, "user_curr_longitude");
        if (lat != -1 && lng != -1 && !Double.isNaN(lat) && !Double.isNaN(lng)) {
            // Haversine, metres.
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(shop, "latitude"));
            double dLa = la2 - la1, dLo = Math.toRadians(dbl(shop, "longitude") - lng);
            double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
            h.distance = 2 * 6371000 * Math.asin(Math.sqrt(a));
        }
        return h;
    }

    /** Nearest first when distances are known; seed order otherwise. */
    private static void sort(List<Hit> hits) {
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                return a.distance == null || b.distance == null ? 0 : Double.compare(a.distance, b.distance);
            }
        });
    }

    /** "850m" / "1.2km" with type 1 (HAVE_GPS); without a position the zone name and type 2 (NO_GPS). */
    private void putDistance(JsonObject row, Hit h) {
        if (h.distance == null) {
            String zone = "";
            for (JsonObject z : objs(arr(byId("cities", num(h.shop, "city_id", -1)), "zones"))) {
                if (num(z, "id", -1) == num(h.shop, "zone_id", -2)) {
                    zone = str(z, "name");
                }
            }
            row.addProperty("user_distance", zone);
            row.addProperty("user_distance_type", 2);
        } else {
            double d = h.distance;
            row.addProperty("user_distance", d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
            row.addProperty("user_distance_type", 1);
        }
    }

    // ---- loan market ----

    private JsonObject loanMain() {
        JsonObject d = new JsonObject();
        d.add("types", byOrder(pickAll(arr(state, "loan_types"), "product_type", "name", "order", "img_url")));
        JsonArray tabs = new JsonArray();
        JsonArray hot = new JsonArray();
        for (JsonObject t : objs(arr(state, "loan_tabs"))) {
            if (num(t, "home", 0) == 1) {
                tabs.add(pick(t, TAB));
            }
        }
        for (JsonObject p : objs(arr(state, "loan_products"))) {
            if (num(p, "hot", 0) == 1) {
                hot.add(loan(p, true));
            }
        }
        d.add("tabs", byOrder(tabs));
        d.add("hot_products", hot);
        return d;
    }

    private JsonArray loanTabs(String type) {
        JsonArray tabs = new JsonArray();
        for (JsonObject t : objs(arr(state, "loan_tabs"))) {
            if (num(t, "home", 0) != 1 && str(t, "product_type").equals(type)) {
                tabs.add(pick(t, TAB));
            }
        }
        return byOrder(tabs);
    }

    /** product_type and query_type ("all"/absent = any, "hot" = hot ones, else one of query_types). */
    private JsonArray loanProducts(JsonObject b) {
        String type = str(b, "product_type");
        String query = str(b, "query_type");
        JsonArray a = new JsonArray();
        for (JsonObject p : objs(arr(state, "loan_products"))) {
            boolean q = query == null || query.isEmpty() || query.equals("all")
                    || (query.equals("hot") ? num(p, "hot", 0) == 1 : arr(p, "query_types").contains(new JsonPrimitive(query)));
            if (q && (type == null || type.isEmpty() || type.equals(str(p, "product_type")))) {
                a.add(loan(p, false));
            }
        }
        return a;
    }

    /** Quota types: "y" yuan, "w" ten thousand; time: "d"/"m" (30 days); transfer: "m"/"h"/"d". */
    private static JsonObject loan(JsonObject p, boolean hot) {
        JsonObject r = pick(p, LOAN);
        if (hot) {
            r.add("file_id", p.get("file_id"));
            r.add("repayment_type", p.get("repayment_type"));
        }
        r.addProperty("apply_num", str(p, "apply_num"));
        for (String k : new String[]{"min", "max"}) {
            int quota = num(p, k + "_loan_quota", 0);
            boolean wan = "w".equals(str(p, k + "_loan_quota_type"));
            r.addProperty(k + "_loan_quota_y", wan ? quota * 10000 : quota);
            r.addProperty(k + "_loan_quota_str", quota + (wan ? "万" : "元"));
            int time = num(p, k + "_loan_time_limit", 0);
            r.addProperty(k + "_loan_time_limit_day", "m".equals(str(p, k + "_loan_time_limit_type")) ? time * 30 : time);
        }
        String unit = str(p, "trans_money_time_type");
        r.addProperty("trans_money_second", num(p, "trans_money_time", 0) * ("d".equals(unit) ? 86400 : "h".equals(unit) ? 3600 : 60));
        String per = str(p, "interest_meterage");
        double day = dbl(p, "interest") / ("y".equals(per) ? 360 : "m".equals(per) ? 30 : 1);
        r.addProperty("interest_day", new BigDecimal(day).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        return r;
    }

    private static JsonArray byOrder(JsonArray a) {
        List<JsonObject> list = objs(a);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return num(x, "order", 0) - num(y, "order", 0);
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return out;
    }

    // ---- JSON helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("resCode", 0);
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("resCode", code);
        r.addProperty("errorMsg", msg);
        return r;
    }

    /** Strict parse; null when the text is not one JSON value. */
    private static JsonElement parse(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(false);
            JsonElement e = GSON.getAdapter(JsonElement.class).read(reader);
            return reader.peek() == JsonToken.END_DOCUMENT ? e : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private JsonObject byId(String key, int id) {
        for (JsonObject o : objs(arr(state, key))) {
            if (num(o, "id", -1) == id) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.getAsJsonArray(key);
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A copy of the named fields that src has. */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k).deepCopy());
            }
        }
        return o;
    }

    private static JsonArray pickAll(JsonArray a, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objs(a)) {
            out.add(pick(o, keys));
        }
        return out;
    }

    /** Page (from 1) of limit rows; bad values fall back to page 1 and 50 rows. */
    private static JsonArray page(JsonArray rows, int page, int limit) {
        page = Math.max(1, page);
        limit = limit > 0 ? limit : 50;
        JsonArray out = new JsonArray();
        for (long i = (long) (page - 1) * limit; i < Math.min(rows.size(), (long) page * limit); i++) {
            out.add(rows.get((int) i));
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k, int def) {
        try {
            return Integer.parseInt(str(o, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** NaN when absent or not a number. */
    private static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    // ---- small utilities ----

    /** Dotted-number comparison; false when either side is not a version. */
    static boolean older(String v, String than) {
        if (v == null || than == null || !v.matches("\\d{1,9}(\\.\\d{1,9})*") || !than.matches("\\d{1,9}(\\.\\d{1,9})*")) {
            return false;
        }
        String[] a = v.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A solid 120x80 PNG whose colour comes from the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Integer.parseInt(md5(name).substring(0, 4), 16) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
