/*
 * A process-wide singleton that fetches this package's kv config and writes each entry into
 * SharedPrefUtils. request first stores the local agreement URLs if they are absent, then loads on
 * a new thread and reports the result on the main thread. The JSON may be the map itself or
 * wrapped under data. Any network, HTTP or parse failure yields false, and entries already written
 * before the failure stay stored.
 */
package com.quarivik.dict;

import android.os.Handler;
import android.os.Looper;

import com.common.component.base.BaseApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivik.commons.ArkTool;
import com.quarivik.commons.config.KvConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the app's kv config (a JSON object of string pairs) from the config server into
 * SharedPrefUtils, and tells the listener whether it came. The local agreement pages are set first,
 * so the app has them without the server.
 */
public class ConfigMapLoader {
    /** the config server's kv map of this app */
    public static final String CONFIG_URL = "http://server.example/config/kv";

    private static ConfigMapLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpClient client;

    private ConfigMapLoader() {
    }

    public static synchronized ConfigMapLoader getInstance() {
        if (instance == null) {
            instance = new ConfigMapLoader();
        }
        return instance;
    }

    public interface RequestListener {
        void hasConfig(boolean hasSuccess);
    }

    public void request(final RequestListener listener) {
        putLocalDefaults();
        final String url = CONFIG_URL + "?pkg=" + BaseApplication.getApplication().getPackageName();
        // Each call starts its own thread. Concurrent calls are not merged, so two requests may
        // write the same keys.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the load still runs, and its entries are
                        // stored.
                        if (listener != null) {
                            listener.hasConfig(success);
                        }
                    }
                });
            }
        }, "ConfigMapLoader").start();
    }

    private boolean load(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // try-with-resources closes the response, and its body with it, on every exit path.
            try (Response response = client().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return false;
                }
                // A body that is not JSON throws, and the outer catch turns that into false.
                JsonElement root = JsonParser.parseString(body.string());
                if (!root.isJsonObject()) {
                    return false;
                }
                JsonObject map = root.getAsJsonObject();
                // the map may come wrapped: {"data": {...}}
                if (map.has("data") && map.get("data").isJsonObject()) {
                    map = map.getAsJsonObject("data");
                }
                for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                    JsonElement value = entry.getValue();
                    // Null values are skipped, so they leave any existing key in place instead of
                    // removing it.
                    if (value == null || value.isJsonNull()) {
                        continue;
                    }
                    // Strings are stored unquoted through getAsString, numbers and booleans as
                    // their text, and arrays and objects as JSON text. Every value lands as a
                    // String, so get returns a String for these keys.
                    SharedPrefUtils.put(entry.getKey(),
                            value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Synchronized so that concurrent loads share one client. The timeouts are 5 s to connect, 5 s
     * per read and 10 s for the whole call.
     */
    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static void putLocalDefaults() {
        // Only fills a key that is unset, so an earlier value, including one from the server, is
        // never overwritten.
        if (SharedPrefUtils.get(KvConfig.config_local_privacy_agreement) == null) {
            SharedPrefUtils.put(KvConfig.config_local_privacy_agreement, ArkTool.POLICY_HOST + ArkTool.PRIVACY_PAGE);
        }
        if (SharedPrefUtils.get(KvConfig.config_local_user_greement) == null) {
            SharedPrefUtils.put(KvConfig.config_local_user_greement, ArkTool.POLICY_HOST + ArkTool.USER_PAGE);
        }
    }
}
