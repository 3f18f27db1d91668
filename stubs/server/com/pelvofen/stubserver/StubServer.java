/*
 * Stand-in for the canteen backend, which cannot be had here: a small working replacement on this
 * machine. State lives in memory, seeded from stubs/server/seed.json; every endpoint the app calls
 * does its real work on it (accounts, addresses, orders and their states, balance, payment order
 * strings, weather XML, images and uploaded head pictures). Replies are
 * {"resultCode": "200" or another code, "message": ..., "data": ...}. Amounts are in fen.
 * Run on its own: StubServer [port]; the port defaults to the one in the app's settings file.
 */
package com.pelvofen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";
    public static final String SETTINGS = "src/main/assets/config.properties";

    static final String UNPAID = "1", RUNNING = "2", FINISHED = "4", CANCELLED = "7";

    private final HttpServer server;
    private JsonObject seed;
    /** Orders of goods, top-ups (kind "charge") and memberships (kind "member"). */
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int sequence;
    private volatile CountDownLatch held;

    public StubServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The port of the app's HTTP_URL setting. */
    public static int settingsPort() throws IOException {
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(SETTINGS), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        return URI.create(settings.getProperty("HTTP_URL")).getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingsPort();
        new StubServer(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed: orders and uploads are dropped. */
    public synchronized void reset() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        orders.clear();
        uploads.clear();
    }

    /** A customer as stored, for checks from outside: its balance, password, photo. */
    public synchronized JsonObject customer(String loginno) {
        return find("customers", "loginno", loginno);
    }

    /** The stored addresses. */
    public synchronized List<JsonObject> addresses() {
        return all("addresses");
    }

    /** The stored orders, newest last. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    /** Holds every answer until release(), so a test can act while requests are in flight. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
        held = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        CountDownLatch gate = held;
        if (gate != null) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("img/")) {
                body = image(path.substring(4));
                type = "image/png";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else if (path.equals("weather")) {
                String xml = weather(exchange.getRequestURI().getRawQuery());
                status = xml == null ? 404 : 200;
                body = (xml == null ? "" : xml).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else {
                byte[] in = exchange.getRequestBody().readAllBytes();
                JsonObject request = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject reply = answer(path, request);
                status = reply == null ? 404 : 200;
                body = (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 200;
            body = fail("400", "请求有误: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject q) {
        switch (path) {
            case "cust/login": return login(q);
            case "cust/authlogin": return authLogin(q);
            case "cust/register": return register(q);
            case "cust/resetPwd": return resetPwd(q);
            case "cust/updatePwd": return updatePwd(q);
            case "cust/updateCust": return updateCust(q);
            case "cust/getBalance": return getBalance(q);
            case "cust/findadr": return findAddresses(q);
            case "cust/saveadr": return saveAddress(q);
            case "cust/deladr": return deleteAddress(q);
            case "home/schoollist": return ok(seed.getAsJsonArray("schools"));
            case "home/list": return homeList(q);
            case "home/shopgoods": return shopGoods(q);
            case "home/mealslist": return mealsList(q);
            case "memb/marklist": return markList();
            case "order/createOrder": return createOrder(q);
            case "order/getOrderDetail": return orderList(q);
            case "order/getNumBytype": return orderCounts(q);
            case "order/canelOrder": return cancelOrder(q);
            case "order/finishOrder": return finishOrder(q);
            case "web/order/balancePay": return balancePay(q);
            case "order/mempayOrder": return chargeOrder(q);
            case "order/memOrder": return memberOrder(q);
            case "alipay/orderpay": return alipayOrder(q);
            case "weixin/pay/preOrder": return wxPrepay(q);
            default: return null;
        }
    }

    // ---- accounts

    private JsonObject login(JsonObject q) {
        JsonObject cust = find("customers", "loginno", str(q, "loginno"));
        if (cust == null || !str(cust, "pwd").equals(str(q, "pwd"))) {
            return fail("501", "用户名或密码错误");
        }
        return custInfo(cust);
    }

    private JsonObject authLogin(JsonObject q) {
        if (str(q, "loginno").isEmpty()) {
            return fail("501", "缺少登录号");
        }
        JsonObject cust = find("customers", "loginno", str(q, "loginno"));
        if (cust == null) {
            cust = newCustomer(str(q, "loginno"), "", str(q, "name"));
        }
        return custInfo(cust);
    }

    private JsonObject register(JsonObject q) {
        String loginno = str(q, "loginno");
        if (loginno.isEmpty() || str(q, "pwd").isEmpty() || str(q, "smsCode").isEmpty()) {
            return fail("501", "手机号、密码和验证码不能为空");
        }
        if (find("customers", "loginno", loginno) != null) {
            return fail("502", "该手机号已注册");
        }
        newCustomer(loginno, str(q, "pwd"), loginno);
        return ok(new JsonObject());
    }

    private JsonObject resetPwd(JsonObject q) {
        JsonObject cust = find("customers", "loginno", str(q, "loginno"));
        if (cust == null) {
            return fail("501", "该手机号未注册");
        }
        if (str(q, "smsCode").isEmpty() || str(q, "newpwd").isEmpty()) {
            return fail("502", "验证码和新密码不能为空");
        }
        cust.addProperty("pwd", str(q, "newpwd"));
        return ok(new JsonObject());
    }

    private JsonObject updatePwd(JsonObject q) {
        JsonObject cust = find("customers", "id", str(q, "custid"));
        if (cust == null || !str(cust, "pwd").equals(str(q, "oldpwd"))) {
            return fail("501", "原密码错误");
        }
        if (str(q, "newpwd").isEmpty()) {
            return fail("502", "新密码不能为空");
        }
        cust.addProperty("pwd", str(q, "newpwd"));
        return ok(new JsonObject());
    }

    private JsonObject updateCust(JsonObject q) {
        JsonObject cust = find("customers", "id", str(q, "id"));
        if (cust == null) {
            return fail("501", "用户不存在");
        }
        if (!str(q, "name").isEmpty()) cust.addProperty("custname", str(q, "name"));
        if (!str(q, "tel").isEmpty()) cust.addProperty("tel", str(q, "tel"));
        if (!str(q, "photo").isEmpty()) {
            String photo = "head/" + str(cust, "id") + "-" + (++sequence) + ".png";
            uploads.put(photo, Base64.getMimeDecoder().decode(str(q, "photo")));
            cust.addProperty("photo", photo);
        }
        JsonObject data = new JsonObject();
        data.addProperty("photo", str(cust, "photo"));
        return ok(data);
    }

    private JsonObject getBalance(JsonObject q) {
        JsonObject cust = find("customers", "id", str(q, "custid"));
        if (cust == null) {
            return fail("501", "请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("balance", cust.get("balance").getAsInt() / 100);
        return ok(data);
    }

    private JsonObject newCustomer(String loginno, String pwd, String name) {
        JsonObject cust = new JsonObject();
        cust.addProperty("id", "c" + UUID.randomUUID().toString().substring(0, 8));
        cust.addProperty("loginno", loginno);
        cust.addProperty("pwd", pwd);
        cust.addProperty("custname", name);
        cust.addProperty("photo", "");
        cust.addProperty("tel", loginno);
        cust.addProperty("usertype", "0");
        cust.addProperty("balance", 0);
        seed.getAsJsonArray("customers").add(cust);
        return cust;
    }

    private JsonObject custInfo(JsonObject cust) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"custname", "id", "loginno", "photo", "tel", "usertype"}) {
            info.add(key, cust.get(key));
        }
        JsonObject data = new JsonObject();
        data.add("custinfo", info);
        return ok(data);
    }

    // ---- addresses

    private JsonObject findAddresses(JsonObject q) {
        JsonArray list = new JsonArray();
        for (JsonObject address : all("addresses")) {
            if (str(address, "custid").equals(str(q, "custid"))) list.add(address);
        }
        JsonObject data = new JsonObject();
        data.add("address", list);
        return ok(data);
    }

    private JsonObject saveAddress(JsonObject q) {
        if (find("customers", "id", str(q, "custid")) == null) {
            return fail("501", "请先登录");
        }
        JsonObject address = str(q, "id").isEmpty() ? null : find("addresses", "id", str(q, "id"));
        if (address == null) {
            address = new JsonObject();
            address.addProperty("id", "a" + (++sequence) + UUID.randomUUID().toString().substring(0, 4));
            address.addProperty("custid", str(q, "custid"));
            address.addProperty("defaultaddr", "0");
            seed.getAsJsonArray("addresses").add(address);
        } else if (!str(address, "custid").equals(str(q, "custid"))) {
            return fail("502", "地址不存在");
        }
        for (String key : new String[]{"name", "doorNo", "linkPerson", "tel", "sex"}) {
            address.addProperty(key, str(q, key));
        }
        return ok(new JsonObject());
    }

    private JsonObject deleteAddress(JsonObject q) {
        JsonObject address = find("addresses", "id", str(q, "id"));
        if (address == null || !str(address, "custid").equals(str(q, "custid"))) {
            return fail("501", "地址不存在");
        }
        seed.getAsJsonArray("addresses").remove(address);
        return ok(new JsonObject());
    }

    // ---- home

    private JsonObject homeList(JsonObject q) {
        String areaId = str(q, "areaId");
        if (find("schools", "id", areaId) == null) {
            return fail("501", "请先选择学校");
        }
        JsonObject data = new JsonObject();
        JsonArray shops = new JsonArray();
        for (JsonObject shop : all("shops")) {
            if (!str(shop, "areaId").equals(areaId)) continue;
            JsonObject s = new JsonObject();
            for (String key : new String[]{"id", "sort", "name", "photo"}) s.add(key, shop.get(key));
            shops.add(s);
        }
        for (String tag : new String[]{"top", "package", "new"}) {
            JsonArray goods = new JsonArray();
            for (JsonObject dish : all("dishes")) {
                JsonObject shop = find("shops", "id", str(dish, "shopid"));
                if (str(shop, "areaId").equals(areaId) && dish.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) {
                    goods.add(dishJson(dish));
                }
            }
            data.add(tag + "goods", goods);
        }
        data.add("shops", shops);
        data.add("pic", seed.getAsJsonObject("pics").get(areaId));
        return ok(data);
    }

    private JsonObject shopGoods(JsonObject q) {
        if (find("shops", "id", str(q, "shopId")) == null) {
            return fail("501", "店铺不存在");
        }
        JsonArray goods = new JsonArray();
        for (JsonObject dish : all("dishes")) {
            if (str(dish, "shopid").equals(str(q, "shopId"))) goods.add(dishJson(dish));
        }
        return ok(goods);
    }

    /** A dish as the lists give it, with its shop's fields. */
    private JsonObject dishJson(JsonObject dish) {
        JsonObject shop = find("shops", "id", str(dish, "shopid"));
        JsonObject json = dish.deepCopy();
        json.remove("tags");
        json.addProperty("useable", "1");
        json.addProperty("shopname", str(shop, "name"));
        json.addProperty("shopopenDate", str(shop, "openDate"));
        json.addProperty("shopcloseDate", str(shop, "closeDate"));
        json.addProperty("shopisShow", "1");
        json.addProperty("shopstaus", "1");
        json.addProperty("officename", str(find("schools", "id", str(shop, "areaId")), "name"));
        json.addProperty("officeid", str(shop, "areaId"));
        return json;
    }

    private JsonObject mealsList(JsonObject q) {
        JsonElement meals = seed.getAsJsonObject("mealslist").get(str(q, "areaId"));
        return meals == null ? fail("501", "请先选择学校") : ok(meals);
    }

    private JsonObject markList() {
        JsonObject data = new JsonObject();
        data.add("markets", seed.getAsJsonArray("markets"));
        data.add("meals", seed.getAsJsonArray("membMeals"));
        return ok(data);
    }

    // ---- orders

    private JsonObject createOrder(JsonObject q) {
        JsonObject cust = find("customers", "id", str(q, "custid"));
        if (cust == null) {
            return fail("501", "请先登录");
        }
        JsonArray shopArray = q.has("shopArray") ? q.getAsJsonArray("shopArray") : new JsonArray();
        if (shopArray.size() == 0) {
            return fail("502", "订单没有商品");
        }
        int price = 0, eatfee = 0, wapperfee = 0;
        JsonArray shopList = new JsonArray();
        for (JsonElement element : shopArray) {
            JsonObject in = element.getAsJsonObject();
            JsonObject shop = find("shops", "id", str(in, "id"));
            if (shop == null) {
                return fail("503", "店铺不存在");
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", str(shop, "id"));
            out.addProperty("name", str(shop, "name"));
            out.addProperty("tel", str(shop, "tel"));
            int shopPrice = 0;
            JsonArray goodsList = new JsonArray();
            for (JsonElement g : in.getAsJsonArray("goodsList")) {
                JsonObject goods = g.getAsJsonObject();
                JsonObject line = new JsonObject();
                int num = goods.get("num").getAsInt(), each = goods.get("price").getAsInt();
                line.addProperty("id", str(goods, "id"));
                line.addProperty("name", str(goods, "name"));
                line.addProperty("shopName", str(shop, "name"));
                line.addProperty("photo", str(goods, "photo"));
                line.addProperty("num", num);
                line.addProperty("price", each);
                line.addProperty("totalPrice", num * each);
                shopPrice += num * each;
                goodsList.add(line);
            }
            int shopEat = in.get("eatfee").getAsInt(), shopWrap = in.get("wapperfee").getAsInt();
            out.addProperty("price", shopPrice);
            out.addProperty("eatfee", shopEat);
            out.addProperty("wapperfee", shopWrap);
            out.addProperty("orderTitle", str(in, "orderTitle"));
            out.addProperty("remarks", str(in, "remarks"));
            out.add("goodsList", goodsList);
            shopList.add(out);
            price += shopPrice;
            eatfee += shopEat;
            wapperfee += shopWrap;
        }
        JsonObject order = newOrder("goods", str(cust, "id"), price + eatfee + wapperfee);
        order.addProperty("status", UNPAID);
        order.addProperty("price", price);
        order.addProperty("eatfee", eatfee);
        order.addProperty("wapperfee", wapperfee);
        order.addProperty("paymentType", "未支付");
        order.addProperty("address", str(q, "address"));
        order.addProperty("linkPerson", str(q, "linkPerson"));
        order.addProperty("custTel", str(q, "tel"));
        order.addProperty("tel", str(shopList.get(0).getAsJsonObject(), "tel"));
        order.add("shopList", shopList);
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", str(order, "orderNo"));
        return ok(data);
    }

    /** The order's list by type: unpay, runing, or finish (finished and cancelled). */
    private static boolean ofType(JsonObject order, String type) {
        String status = str(order, "status");
        switch (type) {
            case "unpay": return status.equals(UNPAID);
            case "runing": return status.equals(RUNNING);
            case "finish": return status.equals(FINISHED) || status.equals(CANCELLED);
            default: return false;
        }
    }

    private List<JsonObject> goodsOrders(String custid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders) {
            if (str(order, "kind").equals("goods") && str(order, "custid").equals(custid)) list.add(order);
        }
        return list;
    }

    private JsonObject orderList(JsonObject q) {
        JsonArray list = new JsonArray();
        for (JsonObject order : goodsOrders(str(q, "custid"))) {
            if (ofType(order, str(q, "orderType"))) list.add(order);
        }
        return ok(list);
    }

    private JsonObject orderCounts(JsonObject q) {
        JsonObject counts = new JsonObject();
        for (String type : new String[]{"unpay", "runing", "finish"}) {
            int n = 0;
            for (JsonObject order : goodsOrders(str(q, "custid"))) {
                if (ofType(order, type)) n++;
            }
            counts.addProperty(type, n);
        }
        JsonObject data = new JsonObject();
        data.add("orders", counts);
        return ok(data);
    }

    private JsonObject ownOrder(JsonObject q) {
        JsonObject order = findOrder(str(q, "orderNo"));
        return order != null && str(order, "custid").equals(str(q, "custid")) ? order : null;
    }

    private JsonObject cancelOrder(JsonObject q) {
        JsonObject order = ownOrder(q);
        if (order == null || !(str(order, "status").equals(UNPAID) || str(order, "status").equals(RUNNING))) {
            return fail("501", "订单不能取消");
        }
        if (str(order, "status").equals(RUNNING)) {
            JsonObject cust = find("customers", "id", str(order, "custid"));
            cust.addProperty("balance", cust.get("balance").getAsInt() + order.get("amount").getAsInt());
        }
        order.addProperty("status", CANCELLED);
        return ok(new JsonObject());
    }

    /** Confirming receipt finishes a running order; the reply is "500", 请耐心等待商家确认. */
    private JsonObject finishOrder(JsonObject q) {
        JsonObject order = ownOrder(q);
        if (order == null || !str(order, "status").equals(RUNNING)) {
            return fail("501", "订单未在进行中");
        }
        order.addProperty("status", FINISHED);
        return fail("500", "请耐心等待商家确认");
    }

    private JsonObject balancePay(JsonObject q) {
        JsonObject order = ownOrder(q);
        if (order == null || !str(order, "kind").equals("goods") || !str(order, "status").equals(UNPAID)) {
            return fail("501", "订单不能支付");
        }
        JsonObject cust = find("customers", "id", str(order, "custid"));
        int amount = order.get("amount").getAsInt(), balance = cust.get("balance").getAsInt();
        if (balance < amount) {
            return fail("502", "余额不足");
        }
        cust.addProperty("balance", balance - amount);
        order.addProperty("status", RUNNING);
        order.addProperty("paymentType", "余额");
        return ok(new JsonObject());
    }

    private JsonObject chargeOrder(JsonObject q) {
        int amount = q.has("balance") ? (int) Math.round(q.get("balance").getAsDouble()) : 0;
        if (find("customers", "id", str(q, "custid")) == null || amount <= 0) {
            return fail("501", "充值金额有误");
        }
        JsonObject reply = ok(new JsonObject());
        reply.addProperty("orderNo", str(newOrder("charge", str(q, "custid"), amount), "orderNo"));
        return reply;
    }

    private JsonObject memberOrder(JsonObject q) {
        JsonObject market = find("markets", "id", str(q, "marketId"));
        if (find("customers", "id", str(q, "custid")) == null || market == null) {
            return fail("501", "会员特权不存在");
        }
        JsonObject order = newOrder("member", str(q, "custid"), market.get("price").getAsInt());
        order.addProperty("marketId", str(market, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", str(order, "orderNo"));
        return ok(data);
    }

    /** Alipay's order string for a stored order: its number, amount in yuan and subject. */
    private JsonObject alipayOrder(JsonObject q) {
        JsonObject order = findOrder(str(q, "orderNo"));
        if (order == null) {
            return fail("501", "订单不存在");
        }
        String content = "{\"out_trade_no\":\"" + str(order, "orderNo") + "\",\"total_amount\":\""
                + String.format("%.2f", order.get("amount").getAsInt() / 100.0) + "\",\"subject\":\"" + subject(order) + "\"}";
        // This order string carries only app_id, method, charset, biz_content and an MD5 of
        // biz_content. Alipay's app-pay string also requires sign_type, timestamp and version, and
        // it is signed with RSA over all parameters. Only a PayTask that ignores its order string,
        // as the one under stubs/sdk does, accepts this.
        String orderStr = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + content
                + "&sign=" + md5(content);
        JsonObject data = new JsonObject();
        data.addProperty("orderStr", orderStr);
        return ok(data);
    }

    /** WeChat's pay parameters for a stored order, signed over the sorted fields. */
    private JsonObject wxPrepay(JsonObject q) {
        JsonObject order = findOrder(str(q, "orderNo"));
        if (order == null) {
            return fail("501", "订单不存在");
        }
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", "stub");
        fields.put("partnerid", "stub");
        // WeChat Pay issues the prepay id from its unified-order call. Here it is built from the
        // order number and amount, so an order numbered N for 2000 fen gets wxNx2000.
        fields.put("prepayid", "wx" + str(order, "orderNo") + "x" + order.get("amount").getAsInt());
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
            data.addProperty(field.getKey(), field.getValue());
        }
        // The sign is the uppercased MD5 of the sorted key=value& string, trailing & included,
        // with nothing appended. WeChat Pay's MD5 sign appends key= and the merchant's API key
        // before hashing.
        data.addProperty("sign", md5(signed.toString()).toUpperCase());
        return ok(data);
    }

    private String subject(JsonObject order) {
        switch (str(order, "kind")) {
            case "charge": return "余额充值";
            case "member": return "会员 " + str(find("markets", "id", str(order, "marketId")), "name");
            default: return "订餐";
        }
    }

    private JsonObject newOrder(String kind, String custid, int amount) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++sequence));
        order.addProperty("kind", kind);
        order.addProperty("custid", custid);
        order.addProperty("amount", amount);
        order.addProperty("payDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.add(order);
        return order;
    }

    private JsonObject findOrder(String orderNo) {
        for (JsonObject order : orders) {
            if (str(order, "orderNo").equals(orderNo)) return order;
        }
        return null;
    }

    // ---- weather and images

    private String weather(String rawQuery) {
        String city = "";
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("city=")) city = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
        }
        JsonElement xml = seed.getAsJsonObject("weather").get(city);
        return xml == null ? null : xml.getAsString();
    }

    /** An uploaded picture, or a placeholder for a picture the seed names; null for others. */
    private synchronized byte[] image(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (!seed.toString().contains("\"" + path + "\"")) {
            return null;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers

    private List<JsonObject> all(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray(table)) list.add(element.getAsJsonObject());
        return list;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject row : all(table)) {
            if (str(row, key).equals(value)) return row;
        }
        return null;
    }

    static String str(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "200");
        reply.addProperty("message", "成功");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
