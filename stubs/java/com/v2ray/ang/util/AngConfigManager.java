// Stand-in for v2rayNG's AngConfigManager (com.v2ray.ang.util.AngConfigManager): keeps the
// imported servers, parses vmess:// ss:// trojan:// vless:// links and stores the selected
// server's config for the service. No v2ray core config is built: no tunnel is made.
package com.v2ray.ang.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.v2ray.ang.dto.AngConfig;
import com.v2ray.ang.dto.EConfigType;

import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class AngConfigManager {

    static final String PREFS = "v2ray_ang";
    static final String KEY_CONFIG = "pref_ang_config";
    static final String KEY_V2RAY_CONFIG = "pref_v2ray_config";

    private static Application app;
    private static AngConfig angConfig = new AngConfig();
    private static int index = -1;

    /** Loads the servers stored by the last {@link #storeConfigFile()}. */
    public static synchronized void init(Application application) {
        app = application;
        String json = prefs() == null ? null : prefs().getString(KEY_CONFIG, null);
        if (json != null) {
            AngConfig stored = new Gson().fromJson(json, AngConfig.class);
            if (stored != null && stored.vmess != null) {
                angConfig = stored;
                // The selected index is not stored with the list, so after init the first server
                // is selected, whereas v2rayNG keeps the selected index inside its stored
                // AngConfig.
                index = angConfig.vmess.isEmpty() ? -1 : 0;
            }
        }
    }

    /** The imported servers. */
    public static synchronized AngConfig getConfigs() {
        return angConfig;
    }

    /** Removes every server. */
    public static synchronized void removeAllServers() {
        angConfig.vmess.clear();
        index = -1;
        storeConfigFile();
    }

    /** Adds (index -1) or replaces a VMess server. */
    public static int addVmessServer(AngConfig.VmessBean bean, int index) {
        return add(bean, index, EConfigType.VMESS);
    }

    /** Adds (index -1) or replaces a Shadowsocks server. */
    public static int addShadowsocksServer(AngConfig.VmessBean bean, int index) {
        return add(bean, index, EConfigType.SHADOWSOCKS);
    }

    /** Adds (index -1) or replaces a VLESS server. */
    public static int addVlessServer(AngConfig.VmessBean bean, int index) {
        return add(bean, index, EConfigType.VLESS);
    }

    /** Adds (index -1) or replaces a Trojan server. */
    public static int addTrojanServer(AngConfig.VmessBean bean, int index) {
        return add(bean, index, EConfigType.TROJAN);
    }

    private static synchronized int add(AngConfig.VmessBean bean, int at, int configType) {
        bean.configType = configType;
        if (at >= 0 && at < angConfig.vmess.size()) {
            angConfig.vmess.set(at, bean);
        } else {
            bean.guid = UUID.randomUUID().toString().replace("-", "");
            angConfig.vmess.add(bean);
            if (angConfig.vmess.size() == 1) {
                index = 0;
            }
        }
        storeConfigFile();
        return 0;
    }

    /**
     * Stores the config of server {@code at} (-1: the selected one) for the service to start;
     * false when there is no such server.
     */
    public static synchronized boolean genStoreV2rayConfig(int at) {
        int i = at < 0 ? index : at;
        if (i < 0 || i >= angConfig.vmess.size()) {
            return false;
        }
        index = i;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_V2RAY_CONFIG, new Gson().toJson(angConfig.vmess.get(i))).apply();
        }
        return true;
    }

    /** Stores the server list. */
    public static synchronized void storeConfigFile() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_CONFIG, new Gson().toJson(angConfig)).apply();
        }
    }

    /**
     * Imports one link per line, replacing the servers imported before under the same
     * subscription id; returns the number of servers imported.
     */
    public static synchronized int importBatchConfig(String servers, String subid) {
        if (servers == null) {
            return 0;
        }
        if (subid != null && !subid.isEmpty()) {
            for (Iterator<AngConfig.VmessBean> it = angConfig.vmess.iterator(); it.hasNext(); ) {
                if (subid.equals(it.next().subid)) {
                    it.remove();
                }
            }
            index = angConfig.vmess.isEmpty() ? -1 : 0;
        }
        int count = 0;
        for (String line : servers.split("\n")) {
            AngConfig.VmessBean bean = parse(line.trim());
            if (bean != null) {
                bean.subid = subid == null ? "" : subid;
                bean.guid = UUID.randomUUID().toString().replace("-", "");
                angConfig.vmess.add(bean);
                count++;
            }
        }
        // Nothing here writes the list to preferences, so the imported servers persist only when a
        // later call runs storeConfigFile, whereas in v2rayNG each imported server is stored as it
        // is added.
        if (index < 0 && !angConfig.vmess.isEmpty()) {
            index = 0;
        }
        return count;
    }

    private static AngConfig.VmessBean parse(String link) {
        try {
            if (link.startsWith("vmess://")) {
                return parseVmess(link.substring(8));
            } else if (link.startsWith("ss://")) {
                return parseShadowsocks(link.substring(5));
            } else if (link.startsWith("trojan://")) {
                return parseUri(link, EConfigType.TROJAN);
            } else if (link.startsWith("vless://")) {
                return parseUri(link, EConfigType.VLESS);
            }
        } catch (Exception ignored) {
            // a malformed link is skipped
        }
        return null;
    }

    private static AngConfig.VmessBean parseVmess(String body) throws Exception {
        JSONObject json = new JSONObject(Utils.decode(body));
        AngConfig.VmessBean bean = new AngConfig.VmessBean();
        bean.configType = EConfigType.VMESS;
        bean.remarks = json.optString("ps");
        bean.address = json.optString("add");
        bean.port = json.optInt("port");
        bean.id = json.optString("id");
        bean.alterId = json.optInt("aid");
        bean.security = json.optString("scy", "auto");
        bean.network = json.optString("net", "tcp");
        bean.headerType = json.optString("type", "none");
        bean.requestHost = json.optString("host");
        bean.path = json.optString("path");
        bean.streamSecurity = json.optString("tls");
        return bean.address.isEmpty() ? null : bean;
    }

    private static AngConfig.VmessBean parseShadowsocks(String body) throws Exception {
        AngConfig.VmessBean bean = new AngConfig.VmessBean();
        bean.configType = EConfigType.SHADOWSOCKS;
        int hash = body.indexOf('#');
        if (hash >= 0) {
            bean.remarks = URLDecoder.decode(body.substring(hash + 1), "UTF-8");
            body = body.substring(0, hash);
        }
        int query = body.indexOf('?');
        if (query >= 0) {
            body = body.substring(0, query);
        }
        if (body.endsWith("/")) {
            body = body.substring(0, body.length() - 1);
        }
        String userInfo;
        String hostPort;
        int at = body.lastIndexOf('@');
        if (at >= 0) {
            // SIP002: base64url(method:password)@host:port
            userInfo = body.substring(0, at);
            if (!userInfo.contains(":")) {
                userInfo = Utils.decode(userInfo);
            }
            hostPort = body.substring(at + 1);
        } else {
            // legacy: base64(method:password@host:port)
            String plain = Utils.decode(body);
            at = plain.lastIndexOf('@');
            if (at < 0) {
                return null;
            }
            userInfo = plain.substring(0, at);
            hostPort = plain.substring(at + 1);
        }
        int colon = userInfo.indexOf(':');
        int portColon = hostPort.lastIndexOf(':');
        if (colon < 0 || portColon < 0) {
            return null;
        }
        bean.security = userInfo.substring(0, colon);
        bean.id = userInfo.substring(colon + 1);
        bean.address = unbracket(hostPort.substring(0, portColon));
        bean.port = Integer.parseInt(hostPort.substring(portColon + 1).trim());
        return bean;
    }

    /** trojan://password@host:port?query#remarks and vless://uuid@host:port?query#remarks */
    private static AngConfig.VmessBean parseUri(String link, int configType) throws Exception {
        URI uri = new URI(link);
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        AngConfig.VmessBean bean = new AngConfig.VmessBean();
        bean.configType = configType;
        bean.remarks = uri.getFragment() == null ? "" : uri.getFragment();
        bean.id = uri.getUserInfo() == null ? "" : uri.getUserInfo();
        bean.address = unbracket(uri.getHost());
        bean.port = uri.getPort();
        bean.network = value(query, "type", "tcp");
        bean.headerType = value(query, "headerType", "none");
        bean.requestHost = value(query, "host", value(query, "sni", value(query, "peer", "")));
        bean.path = value(query, "path", value(query, "serviceName", ""));
        bean.flow = value(query, "flow", "");
        bean.allowInsecure = value(query, "allowInsecure", "");
        if (configType == EConfigType.VLESS) {
            bean.security = value(query, "encryption", "none");
            bean.streamSecurity = value(query, "security", "");
        } else {
            bean.streamSecurity = value(query, "security", "tls");
        }
        return bean.address == null || bean.port <= 0 ? null : bean;
    }

    private static String value(Map<String, String> query, String key, String fallback) {
        String value = query.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String unbracket(String host) {
        if (host != null && host.startsWith("[") && host.endsWith("]")) {
            return host.substring(1, host.length() - 1);
        }
        return host;
    }

    private static SharedPreferences prefs() {
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
