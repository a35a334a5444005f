/*
 * Holds the SDK's process-wide state: the ad server's base URL, the network names that server
 * lists, one app listener per ad model and the auto-load switch. init must run before any request,
 * because request builds every URL from the stored base. The names arrive on a background thread,
 * so hasNetworkName answers false until that read ends, and keeps answering false if the read
 * fails.
 */
package com.braleno.sdk;

import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.logging.Logger;
import com.braleno.sdk.models.AdModel;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AMSDK {

    /**
     * Synchronized because the init thread adds names while other threads may query them.
     */
    private static final Set<String> networkNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * AdModel does not override equals, so a lookup needs the same model object, not another one
     * with the same id; all access goes through the synchronized methods.
     */
    private static final Map<AdModel, AdListener> listeners = new HashMap<>();
    private static volatile String serverUrl;
    private static volatile boolean autoLoad = true;

    private AMSDK() {
    }

    /** Keeps the ad server's URL and reads the networks set up on the publisher panel in the background. */
    public static void init(String serverUrl) {
        AMSDK.serverUrl = serverUrl;
        // Cleared before the new read so that names from an earlier init are dropped.
        networkNames.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray names = new JSONArray(request("/networks.json"));
                    for (int i = 0; i < names.length(); i++) {
                        networkNames.add(names.getString(i));
                    }
                } catch (Exception e) {
                    Logger.error("AMSDK", "Reading networks failed\n" + Logger.describe(e));
                }
            }
        }).start();
    }

    public static boolean hasNetworkName(String name) {
        return networkNames.contains(name);
    }

    public static synchronized void setListener(AdModel model, AdListener listener) {
        listeners.put(model, listener);
    }

    public static synchronized AdListener getListener(AdModel model) {
        return listeners.get(model);
    }

    public static void setAutoLoad(boolean autoLoad) {
        AMSDK.autoLoad = autoLoad;
    }

    public static boolean isAutoLoad() {
        return autoLoad;
    }

    static String request(String path) throws IOException {
        // Appends the path as is, e.g. base "file:/srv" and "/networks.json" give
        // "file:/srv/networks.json"; the whole body is buffered and decoded as UTF-8, and open or
        // read failures surface as IOException.
        try (InputStream in = new URL(serverUrl + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
