package standin;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for the Symlan AP/AC device, which can't be had here. It speaks the app's ADM protocol
 * (TLS port 8008, one JSON message a line) from a state loaded from a plain data file, and serves
 * the firmware version list over HTTP on port 80. Both listen on 127.0.0.1 only. The licence is
 * never passed: every licence check is refused. The data file may set "adm_ver" (the protocol
 * version it speaks, 1 if not set) and "session_timeout_sec" (idle sessions end with a bye notify;
 * never if not set). reset() drops every session with a TCP reset, as a device that restarts does.
 */
public class DeviceStandIn {
    static final int ADM_PORT = 8008;
    static final int HTTP_PORT = 80;
    static final String KEYSTORE = "src/main/res/raw/ylan.bks";
    static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";
    static final String VERSIONS_FILE = "stubs/image_versions.txt";
    static final String VERSIONS_PATH = "/wp-content/uploads/image/image_versions.txt";

    // result codes as the app names them (AdmMsg.YCM_ADM_RC_*); the app reads 3 as a licence error
    static final int RC_SUCCESS = 0;
    static final int RC_AUTH_FAIL = 1;
    static final int RC_SET_FAIL = 2;
    static final int RC_LICENSE = 3;
    static final int RC_INVAL_MSG = 4;

    // GET element id -> the state key that answers it under the same name
    static final Map<Integer, String> ELEMS = new HashMap<>();
    static {
        String[] keys = {"4", "elem_net_cfg", "8", "elem_ap_overview", "10", "elem_ac_info", "11", "elem_diagnose",
                "16", "elem_nfc_parm", "18", "elem_img_ver", "19", "elem_sym_pbx", "22", "elem_mssid", "24", "80211kv",
                "25", "antifish_cfg", "26", "antifish_rec", "27", "timezone", "28", "portal_cfg",
                "29", "ssid_gw_interfaces", "30", "portal_mssid", "32", "ap_mode", "33", "license_state",
                "39", "ac_type", "40", "vlan_support", "41", "vlan_trunk"};
        for (int i = 0; i < keys.length; i += 2) ELEMS.put(Integer.valueOf(keys[i]), keys[i + 1]);
    }

    private static JSONObject state;
    private static ServerSocket server;
    private static HttpServer http;
    private static Thread acceptor;
    private static final Map<Socket, Socket> clients = new HashMap<>(); // TLS session -> its TCP socket

    /** args: optional data file, default stubs/device.json. Runs until killed. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/device.json");
        System.out.println("device stand-in: TLS 127.0.0.1:" + ADM_PORT + ", HTTP 127.0.0.1:" + HTTP_PORT);
        Thread.currentThread().join();
    }

    public static synchronized void start(String dataFile) throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        KeyStore keyStore = KeyStore.getInstance("BKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        // TLS over a plain TCP socket, which reset() can drop without a close_notify
        final ServerSocket srv = new ServerSocket();
        srv.setReuseAddress(true);
        srv.bind(new InetSocketAddress(loopback, ADM_PORT));
        server = srv;
        acceptor = thread(() -> {
            try {
                while (true) {
                    Socket tcp = srv.accept();
                    SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket(tcp, null, tcp.getPort(), true);
                    sock.setUseClientMode(false);
                    synchronized (clients) { clients.put(sock, tcp); }
                    thread(() -> serve(sock));
                }
            } catch (IOException closed) {
                // stop() closed the server socket
            }
        });

        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext(VERSIONS_PATH, exchange -> {
            byte[] body = Files.readAllBytes(new File(VERSIONS_FILE).toPath());
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    public static synchronized void stop() throws IOException {
        if (http != null) http.stop(0);
        if (server != null) server.close();
        // the port is free again only once the accepting thread has left accept()
        while (acceptor != null && acceptor.isAlive()) Thread.yield();
        synchronized (clients) {
            for (Socket sock : clients.keySet()) sock.close();
            clients.clear();
        }
        http = null;
        server = null;
    }

    /** Drops every session with a TCP reset, as a device that restarts does; the app reads a connection reset. */
    public static void reset() throws IOException {
        synchronized (clients) {
            for (Socket tcp : clients.values()) {
                tcp.setSoLinger(true, 0);
                tcp.close();
            }
        }
    }

    private static Thread thread(Runnable run) {
        Thread t = new Thread(run, "device-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * One app session: a request a line, each answered at once; the socket stays open until the app closes it,
     * or until it has been idle for session_timeout_sec, which ends it with a bye notify.
     */
    private static void serve(Socket sock) {
        boolean[] authed = {false};
        try (Socket s = sock; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            s.setSoTimeout(state.optInt("session_timeout_sec", 0) * 1000);
            for (String line; (line = readIdle(in, out)) != null; ) {
                if (line.trim().isEmpty()) continue;
                System.out.println("stand-in <- " + line);
                String reply;
                synchronized (DeviceStandIn.class) {
                    reply = handle(line, authed);
                }
                if (reply != null) send(out, reply);
            }
        } catch (IOException | JSONException closed) {
            // the app, stop() or reset() closed the session
        }
        synchronized (clients) { clients.remove(sock); }
    }

    /** The next request line; null at end of stream or, after sending the bye notify, when the session is idle too long. */
    private static String readIdle(BufferedReader in, OutputStream out) throws IOException, JSONException {
        try {
            return in.readLine();
        } catch (SocketTimeoutException idle) {
            send(out, reply(7, 0, RC_SUCCESS, new JSONObject().put("elem_bye", 0)));
            return null;
        }
    }

    private static void send(OutputStream out, String msg) throws IOException {
        System.out.print("stand-in -> " + msg);
        out.write(msg.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String handle(String line, boolean[] authed) {
        try {
            JSONObject req = new JSONObject(line);
            JSONObject hdr = req.getJSONObject("elem_msg_hdr");
            int type = hdr.getInt("msg_type");
            JSONObject elems = new JSONObject();
            int rc;
            if (hdr.optInt("adm_ver") != state.optInt("adm_ver", 1)) {
                // a version this device doesn't speak: refused by a notify
                elems.put("elem_err_info", new JSONObject().put("adm_ver", "invalid parm"));
                return reply(7, hdr.getInt("seq_num"), RC_INVAL_MSG, elems);
            } else if (type == 1) {
                JSONObject auth = req.getJSONObject("elem_auth");
                JSONObject admin = state.getJSONObject("admin");
                authed[0] = admin.getString("usr_name").equals(auth.optString("usr_name"))
                        && admin.getString("usr_pwd").equals(auth.optString("usr_pwd"));
                rc = authed[0] ? RC_SUCCESS : RC_AUTH_FAIL;
            } else if (type != 3 && type != 5) {
                return null;
            } else if (!authed[0]) {
                rc = RC_AUTH_FAIL;
            } else if (type == 5) {
                rc = get(req, elems);
            } else {
                rc = set(req, elems);
            }
            return reply(type + 1, hdr.getInt("seq_num"), rc, elems);
        } catch (JSONException | IOException e) {
            System.out.println("stand-in: bad request: " + e);
            return null;
        }
    }

    /** Framing as the app splits it: starts with exactly { "elem_msg_hdr", whole, newline-terminated. */
    private static String reply(int type, int seq, int rc, JSONObject elems) throws JSONException {
        JSONObject hdr = new JSONObject().put("adm_ver", state.optInt("adm_ver", 1)).put("msg_type", type).put("seq_num", seq);
        elems.put("elem_result_code", rc);
        return "{ \"elem_msg_hdr\":" + hdr + "," + elems.toString().substring(1) + "\n";
    }

    private static int get(JSONObject req, JSONObject elems) throws JSONException {
        JSONArray ids = req.getJSONArray("elem_get_elems");
        JSONObject target = req.optJSONObject("target_ap");
        String mac = target != null ? target.getString("ap_mac") : state.getString("cur_ap_mac");
        for (int i = 0; i < ids.length(); i++) {
            int id = ids.getInt(i);
            if (ELEMS.containsKey(id)) {
                elems.put(ELEMS.get(id), state.get(ELEMS.get(id)));
            } else if (id == 9 || id == 36 || id == 37) {
                String key = id == 9 ? "elem_ap_overview" : id == 36 ? "wifi_dev_chan" : "wifi_dev_txpower";
                JSONArray list = state.getJSONArray(key);
                int at = indexOf(list, "ap_mac", mac);
                if (at < 0) return RC_INVAL_MSG;
                elems.put(id == 9 ? "elem_ap_status" : key, list.get(at));
            } else if (id == 42) {
                elems.put("ac_status", acStatus());
            } else if (id == 43) {
                elems.put("all_ssid", allSsid());
            }
        }
        return RC_SUCCESS;
    }

    /** The AC's VLAN mode and interfaces follow the VLAN trunk. */
    private static JSONObject acStatus() throws JSONException {
        JSONObject status = state.getJSONObject("ac_status");
        JSONArray trunk = state.getJSONArray("vlan_trunk");
        JSONArray ifaces = new JSONArray();
        for (int i = 0; i < trunk.length(); i++) {
            JSONObject vlan = trunk.getJSONObject(i);
            ifaces.put(new JSONObject().put("vlan_tag", vlan.getInt("vlan_tag"))
                    .put("vlan_iface_ip", vlan.getString("vlan_gw")).put("vlan_iface_name", "br-vlan" + vlan.getInt("vlan_tag")));
        }
        status.put("vlan_enabled", state.getInt("vlan_support") == 1 && trunk.length() > 0 ? 1 : 0);
        return status.put("vlan_trunk_status", ifaces);
    }

    /** The main SSID (index 0) and every SSID of elem_mssid. */
    private static JSONArray allSsid() throws JSONException {
        JSONArray all = new JSONArray().put(new JSONObject()
                .put("ssid", state.getJSONObject("elem_net_cfg").getString("ssid_2g")).put("ssid_idx", 0));
        JSONArray mssid = state.getJSONArray("elem_mssid");
        for (int i = 0; i < mssid.length(); i++) {
            JSONObject ssid = mssid.getJSONObject(i);
            all.put(new JSONObject().put("ssid", ssid.getString("ssid")).put("ssid_idx", ssid.getInt("ssid_idx")));
        }
        return all;
    }

    /** Applies every element of a SET; the first one that can't be applied gives the reply's code. */
    private static int set(JSONObject req, JSONObject elems) throws JSONException, IOException {
        int rc = RC_INVAL_MSG;
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("elem_msg_hdr")) continue;
            rc = apply(key, req, elems);
            if (rc != RC_SUCCESS) break;
        }
        return rc;
    }

    private static int apply(String key, JSONObject req, JSONObject elems) throws JSONException, IOException {
        switch (key) {
            case "elem_auth": {
                JSONObject auth = req.getJSONObject(key);
                JSONObject admin = state.getJSONObject("admin");
                if (!admin.getString("usr_name").equals(auth.getString("usr_name"))) return RC_SET_FAIL;
                admin.put("usr_pwd", auth.getString("usr_pwd"));
                return RC_SUCCESS;
            }
            case "elem_net_cfg": {
                JSONObject cfg = req.getJSONObject(key);
                cfg.put("cfg_state", state.getJSONObject(key).getInt("cfg_state"));
                state.put(key, cfg);
                return RC_SUCCESS;
            }
            case "elem_ap_loc": {
                JSONObject loc = req.getJSONObject(key);
                JSONArray aps = state.getJSONArray("elem_ap_overview");
                int at = indexOf(aps, "ap_mac", loc.getString("ap_mac"));
                if (at < 0) return RC_SET_FAIL;
                aps.getJSONObject(at).put("elem_ap_loc", loc.getString("ap_location"));
                return RC_SUCCESS;
            }
            case "elem_ap_rm": {
                // only an AP in the abnormal state (1), named by its mac and wan ip, can be removed
                JSONObject rm = req.getJSONObject(key);
                JSONArray aps = state.getJSONArray("elem_ap_overview");
                int at = indexOf(aps, "ap_mac", rm.getString("ap_mac"));
                if (at < 0 || aps.getJSONObject(at).getInt("state") != 1
                        || !aps.getJSONObject(at).getString("wan_ip").equals(rm.getString("wan_ip"))) return RC_SET_FAIL;
                for (String list : Arrays.asList("elem_ap_overview", "wifi_dev_chan", "wifi_dev_txpower")) {
                    JSONArray entries = state.getJSONArray(list);
                    int i = indexOf(entries, "ap_mac", rm.getString("ap_mac"));
                    if (i >= 0) entries.remove(i);
                }
                return RC_SUCCESS;
            }
            case "vlan_trunk":
                if (state.getInt("vlan_support") != 1) return RC_SET_FAIL;
                state.put(key, req.getJSONArray(key));
                return RC_SUCCESS;
            case "elem_nfc_parm":
            case "80211kv":
            case "antifish_cfg":
            case "timezone":
                state.put(key, req.getJSONObject(key));
                return RC_SUCCESS;
            case "elem_nfc_purge":
                state.put("nfc_rec_cnt", 0);
                return RC_SUCCESS;
            case "elem_sym_permit":
                state.getJSONObject("elem_sym_pbx").put(key, req.getJSONObject(key).getInt(key));
                return RC_SUCCESS;
            case "ap_mode":
                state.put(key, req.getJSONObject(key).getInt(key));
                return RC_SUCCESS;
            case "elem_img_ver": {
                // only a version the vendor lists can be installed
                JSONObject ver = req.getJSONObject(key);
                if (!Files.readAllLines(new File(VERSIONS_FILE).toPath()).contains(ver.getString("sw_ver"))) return RC_SET_FAIL;
                state.put(key, ver);
                return RC_SUCCESS;
            }
            case "portal_cfg": {
                // keys the app leaves out keep their value
                JSONObject cfg = req.getJSONObject(key);
                for (Iterator<String> k = cfg.keys(); k.hasNext(); ) {
                    String name = k.next();
                    state.getJSONObject(key).put(name, cfg.get(name));
                }
                return RC_SUCCESS;
            }
            case "elem_ssid_oper":
                return ssidOper(req.getJSONObject(key));
            case "ssid_tc": {
                JSONObject tc = req.getJSONObject(key);
                JSONArray mssid = state.getJSONArray("elem_mssid");
                int at = indexOf(mssid, "ssid", tc.getString("ssid"));
                if (at < 0) return RC_SET_FAIL;
                mssid.getJSONObject(at).put("bw_limit", tc.getInt("bw_limit"));
                return RC_SUCCESS;
            }
            case "wifi_dev_chan":
            case "wifi_dev_txpower": {
                // per radio (wifi_dev 0 = 2.4G, 1 = 5G); a radio the request leaves out keeps its value
                JSONObject set = req.getJSONObject(key);
                JSONArray aps = state.getJSONArray(key);
                int at = indexOf(aps, "ap_mac", set.getString("ap_mac"));
                if (at < 0) return RC_SET_FAIL;
                JSONArray cur = aps.getJSONObject(at).getJSONArray(key + "_list");
                JSONArray radios = set.getJSONArray(key + "_list");
                for (int i = 0; i < radios.length(); i++) {
                    JSONObject radio = radios.getJSONObject(i);
                    int dev = indexOf(cur, "wifi_dev", radio.getInt("wifi_dev"));
                    if (dev < 0) return RC_SET_FAIL;
                    cur.put(dev, radio);
                }
                return RC_SUCCESS;
            }
            case "license_check":
                // a licence server that always refuses
                elems.put("elem_err_info", "license_not_passed");
                return RC_LICENSE;
            default:
                return RC_INVAL_MSG;
        }
    }

    /** ssid_oper_cmd 0 adds (the device picks the index), 1 removes and 2 updates the SSID of ssid_idx. */
    private static int ssidOper(JSONObject oper) throws JSONException {
        JSONObject info = oper.getJSONObject("ssid_info");
        JSONArray mssid = state.getJSONArray("elem_mssid");
        int at = indexOf(mssid, "ssid_idx", info.getInt("ssid_idx"));
        int cmd = oper.getInt("ssid_oper_cmd");
        if (cmd == 0) {
            if (indexOf(mssid, "ssid", info.getString("ssid")) >= 0) return RC_SET_FAIL;
            int idx = 1;
            for (int i = 0; i < mssid.length(); i++) idx = Math.max(idx, mssid.getJSONObject(i).getInt("ssid_idx") + 1);
            mssid.put(info.put("ssid_idx", idx));
        } else if (at < 0) {
            return RC_SET_FAIL;
        } else if (cmd == 1) {
            mssid.remove(at);
            // the removed SSID leaves every VLAN; a VLAN left with none goes, as the app lists no VLAN without an SSID
            JSONArray trunk = state.getJSONArray("vlan_trunk");
            for (int i = trunk.length() - 1; i >= 0; i--) {
                JSONArray idx = trunk.getJSONObject(i).getJSONArray("vlan_ssid_idx");
                for (int j = idx.length() - 1; j >= 0; j--) {
                    if (idx.getInt(j) == info.getInt("ssid_idx")) idx.remove(j);
                }
                if (idx.length() == 0) trunk.remove(i);
            }
        } else if (cmd == 2) {
            mssid.put(at, info);
        } else {
            return RC_SET_FAIL;
        }
        return RC_SUCCESS;
    }

    private static int indexOf(JSONArray list, String key, Object value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).opt(key)).equals(String.valueOf(value))) return i;
        }
        return -1;
    }
}
