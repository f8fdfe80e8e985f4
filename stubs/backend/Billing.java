/*
 * Part of the backend replacement (see BackendServer): the pay and VIP server and WeChat's sign-in API, which are not
 * rebuilt. Prices are listed from data; an order is signed but never paid; a user is VIP and has buy-once credits only
 * when a test's own call says so (markPaid / addCredits). WeChat's sign-in answers an openid made from the code.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class Billing {

    /** The WeChat app id the app is built with: the WX_APP_ID meta-data of src/main/AndroidManifest.xml */
    private static final String WX_APP_ID = "wx_app_id_placeholder";
    private static final String WX_PARTNER_ID = "1900000109";

    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> CREDITS = new ConcurrentHashMap<>();

    private Billing() {
    }

    /** For a test's own call only: the user has paid for VIP. */
    public static void markPaid(String openid) {
        PAID.add(openid);
    }

    /** For a test's own call only: the user has bought watermark credits. */
    public static void addCredits(String openid, int count) {
        CREDITS.merge(openid, count, Integer::sum);
    }

    static void register(Routes routes) {
        routes.on("v2/vip/info", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("vip", PAID.contains(r.param("openid")) ? 1 : 0);
            info.addProperty("server_time", System.currentTimeMillis() / 1000);
            return routes.ok(info);
        });
        routes.on("v2/remove", r -> {
            PAID.remove(r.param("openid"));
            CREDITS.remove(r.param("openid"));
            return routes.ok(new JsonObject());
        });
        routes.on("v1/price/list", r -> routes.ok(routes.readJson("prices.json")));
        routes.on("v2/num/list", r -> routes.ok(routes.readJson("buy_once_prices.json")));
        Routes.Handler sign = r -> {
            JsonObject result = new JsonObject();
            String oid = Routes.newId();
            result.addProperty("code", 0);
            result.addProperty("msg", "ok");
            result.addProperty("oid", oid);
            if (r.path.contains("alipay")) {
                result.addProperty("data", "out_trade_no=" + oid + "&total_amount=0.00");
            } else {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", WX_APP_ID);
                wx.addProperty("partnerid", WX_PARTNER_ID);
                wx.addProperty("prepayid", oid);
                wx.addProperty("noncestr", oid.substring(0, 16));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("sign", sign(wx));
                result.add("data", wx);
            }
            return BackendServer.Response.json(200, result.toString());
        };
        for (String path : new String[]{"v1/wechat/sign", "v1/alipay/sign", "v2/oneoff/wechat/sign",
                "v2/oneoff/alipay/sign", "v2/num/wechat/sign", "v2/num/alipay/sign"}) {
            routes.on(path, sign);
        }
        Routes.Handler check = r -> {
            JsonObject order = new JsonObject();
            order.addProperty("oid", r.param("oid") == null ? "" : r.param("oid"));
            order.addProperty("status", 0);
            return routes.ok(order);
        };
        routes.on("v1/order/check", check);
        routes.on("v2/oneoff/order/check", check);
        routes.on("v2/num/info", r -> {
            JsonArray count = new JsonArray();
            count.add(CREDITS.getOrDefault(r.param("openid"), 0));
            JsonObject info = new JsonObject();
            info.add("have_num", count);
            return routes.ok(info);
        });
        routes.on("v2/num/use", r -> {
            String openid = r.param("openid");
            int want = r.intParam("count", 1);
            int left = CREDITS.getOrDefault(openid, 0);
            if (left < want) return routes.result(1, "no credits left", new JsonObject());
            CREDITS.put(openid, left - want);
            JsonObject use = new JsonObject();
            use.addProperty("use", want);
            use.addProperty("open", left - want);
            JsonObject info = new JsonObject();
            info.add("have_num", use);
            return routes.ok(info);
        });
        // WeChat's sign-in API (api.weixin.qq.com): an openid and a name made from the code the SDK handed over
        routes.on("sns/oauth2/access_token", r -> {
            JsonObject token = new JsonObject();
            token.addProperty("access_token", "token-" + r.param("code"));
            token.addProperty("openid", "wx-" + r.param("code"));
            token.addProperty("expires_in", 7200);
            return BackendServer.Response.json(200, token.toString());
        });
        routes.on("sns/userinfo", r -> {
            JsonObject user = new JsonObject();
            user.addProperty("openid", r.param("openid"));
            user.addProperty("nickname", "WeChat user " + r.param("openid"));
            return BackendServer.Response.json(200, user.toString());
        });
    }

    /** WeChat's app-pay sign: MD5 of the order's fields as key=value pairs sorted by key, in upper-case hex */
    private static String sign(JsonObject order) {
        StringBuilder fields = new StringBuilder();
        for (String key : new TreeSet<>(order.keySet())) {
            fields.append(fields.length() == 0 ? "" : "&").append(key).append('=').append(order.get(key).getAsString());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
