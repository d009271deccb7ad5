/*
 * Unit-tests AdmMsg's JSON decoders and message builders with the org.json that Robolectric's
 * Android runtime supplies. Decoder tests go through check, which feeds each decoder a good
 * element, an empty object and optionally a malformed element, expecting a value only for the
 * first. Encoder tests parse the built message with elem, which also requires msg_type 3 in the
 * header, then assert which keys each branch includes or leaves out. One test writes decoded
 * objects to an ObjectOutputStream to prove they serialize. The JSON literals use single quotes,
 * which org.json's parser accepts.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AdmMsg's decoders on device-shaped and broken replies, and the encoders' branches (android-all's org.json). */
@RunWith(RobolectricTestRunner.class)
public class AdmMsgTest {
    private final AdmMsg msg = new AdmMsg();

    /**
     * Turns a parse error into an AssertionError carrying the input text, so lambdas and test
     * bodies need no checked exception.
     */
    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new AssertionError(s, e);
        }
    }

    /** Decodes {key: good}, which must pass ok; then {} and {key: bad} (unless bad is null), which must give null. */
    private static <T> void check(Function<JSONObject, T> decoder, String key, String good, Predicate<T> ok, String bad) {
        // The element becomes the only key of an object, e.g. key timezone and good {...} give
        // {"timezone":{...}}, since decoders take the whole reply.
        T t = decoder.apply(json("{\"" + key + "\":" + good + "}"));
        assertTrue(key + " good", t != null && ok.test(t));
        // A missing key must give null rather than throw.
        assertNull(key + " missing", decoder.apply(json("{}")));
        // A null bad skips this case, for elements that are plain values or have no malformed form
        // tested.
        if (bad != null) assertNull(key + " bad", decoder.apply(json("{\"" + key + "\":" + bad + "}")));
    }

    /**
     * A complete AP entry with both wifi_2g and wifi_5g, reused as the status element and as an
     * overview list entry.
     */
    private static final String AP = "{'state':0,'wan_ip':'10.0.0.5','lan_ip':'192.168.1.2','sta_cnt':3,'elem_ap_loc':'Hall',"
            + "'ap_mac':'00:11:22:33:44:55','license_type':2,'wifi_2g':{'wifi_bssid':'b2','wifi_ssid':'s2','wifi_freq':'2412'},"
            + "'wifi_5g':{'wifi_bssid':'b5','wifi_ssid':'s5','wifi_freq':'5180'}}";

    @Test
    public void decodersReadDeviceRepliesAndRefuseMissingOrBrokenElements() {
        // The bad case is a string where an object belongs; cur_is_ac sent as 1 must decode to
        // true.
        check(msg::decodeElemAcInfo, "elem_ac_info", "{'ac_ip':'10.0.0.1','cur_is_ac':1}", a -> a.cur_is_ac && a.ac_ip.equals("10.0.0.1"), "'10.0.0.1'");
        // The bad AP has every top-level field but lacks license_type and both Wi-Fi blocks, and
        // is refused.
        check(msg::decodeElemApStatus, "elem_ap_status", AP, a -> a.ap_loc.equals("Hall") && a.license_type == 2 && a.wifi_5g.wifi_ssid.equals("s5"),
                "{'state':0,'wan_ip':'w','lan_ip':'l','sta_cnt':0,'elem_ap_loc':'Hall','ap_mac':'m'}");
        // an entry missing a field is skipped; an entry that is not an object spoils the list
        check(msg::decodeElemApOverview, "elem_ap_overview", "[" + AP + ",{'state':0}]", l -> l.size() == 1, "[" + AP + ",1]");
        // The good config lacks dhcp_lease_time and ssid_pwd, yet decodes with lease 12 and
        // password null; the bad one has ssid_encryp 3 and a password but no radius_svr_ip, and is
        // refused.
        check(msg::decodeElemNetCfg, "elem_net_cfg", "{'sta_dhcp_ip':'192.168.10.1','sta_dhcp_netmask':'255.255.255.0','sta_dhcp_limit':100,"
                        + "'ssid_2g':'a','ssid_5g':'b','ssid_encryp':1,'cfg_state':0}", c -> c.dhcp_lease_time == 12 && c.ssid_pwd == null,
                "{'sta_dhcp_ip':'i','sta_dhcp_netmask':'m','sta_dhcp_limit':1,'ssid_2g':'a','ssid_5g':'b','ssid_encryp':3,'ssid_pwd':'p','cfg_state':0}");
        // The element is a bare string, so no malformed case is tried.
        check(msg::decodeElemDiagnose, "elem_diagnose", "'wan port down'", d -> d.equals("wan port down"), null);
        // dmz_rt_cnt bounds the read: 2 of 3 addresses are kept, while an array shorter than the
        // count, 1 for 2, gives null.
        check(msg::decodeElemDmz, "elem_dmz", "{'dmz_rt_cnt':2,'dmz_rt_array':['10.1.1.1','10.1.1.2','10.1.1.3']}",
                d -> d.dmzRt.size() == 2, "{'dmz_rt_cnt':2,'dmz_rt_array':['10.1.1.1']}");
        // nfc_enable alone, without nfc_level, is refused.
        check(msg::decodeElemNfcParm, "elem_nfc_parm", "{'nfc_enable':1,'nfc_level':2}", n -> n.nfcLevel == 2, "{'nfc_enable':1}");
        // The flag must be a number: true in place of 1 gives null.
        check(msg::decodeElem80211kvParm, "80211kv", "{'80211kv_enabled':1}", k -> k.enabled80211kv == 1, "{'80211kv_enabled':true}");
        // Dropping pbx_gw_ip and pbx_gw_mac gets the element refused.
        check(msg::decodeElemSymPbx, "elem_sym_pbx", "{'elem_sym_permit':1,'sym_state':1,'pbx_ip':'a','pbx_gw_ip':'b','pbx_gw_mac':'c'}",
                p -> p.pbxGwMac.equals("c"), "{'elem_sym_permit':1,'sym_state':1,'pbx_ip':'a'}");
        // sw_ver without img_url is refused.
        check(msg::decodeElemImgVer, "elem_img_ver", "{'sw_ver':'1.2.3','img_url':'u'}", v -> v.swVer.equals("1.2.3"), "{'sw_ver':'1.2.3'}");
        // The second entry holds only ssid_idx and is skipped; bw_limit, absent from the first,
        // decodes as 0, and its subnet array fills accessSubnets. An object where the array
        // belongs is refused.
        check(msg::decodeElemMssidOverview, "elem_mssid", "[{'ssid_idx':1,'sta_dhcp_ip':'i','sta_dhcp_netmask':'m','sta_dhcp_start':10,"
                        + "'sta_dhcp_limit':50,'dhcp_lease_time':12,'wifi_iface':0,'ssid':'guest','ssid_encryp':3,'ssid_pwd':'p','radius_svr_ip':'r',"
                        + "'access_zone':2,'access_subnet_num':1,'access_subnet_array':[{'acc_subnet':'10.9.0.0','acc_netmask':'255.255.0.0'}]},{'ssid_idx':2}]",
                l -> l.size() == 1 && l.get(0).bw_limit == 0 && l.get(0).accessSubnets.get(0).subnet_netmask.equals("255.255.0.0"), "{}");
        // JSON interval maps to action_interval; keeping only enable and hour is refused.
        check(msg::decodeElemAntifishCfg, "antifish_cfg", "{'enable':1,'hour':3,'min':4,'sec':5,'interval':60}", c -> c.action_interval == 60,
                "{'enable':1,'hour':3}");
        // a record without its time is skipped
        check(msg::decodeElemAntifishRec, "antifish_rec", "[{'fish_ap_time':{'year':2026,'month':5,'day':7,'hour':9,'min':3,'sec':0},"
                        + "'fish_ap_list':[{'wifi_ssid':'s','wifi_bssid':'b','chan':6,'neigh_mac':'n','neigh_loc':'Hall'}]},{'fish_ap_list':[]}]",
                l -> l.size() == 1 && l.get(0).recTime.getDate().equals("2026-5-7 9:3:0") && l.get(0).recFishApList.get(0).ap_loc.equals("Hall"), "{}");
        // timezone without zonename is refused.
        check(msg::decodeElemTimezone, "timezone", "{'timezone':'<+08>-8','zonename':'Etc/GMT-8'}", t -> t.zonename.equals("Etc/GMT-8"),
                "{'timezone':'<+08>-8'}");
        // license_cnt_lack is read into license_lack_cnt; a bare number where the object belongs
        // is refused.
        check(msg::decodeElemLicenseState, "license_state", "{'license_state':2,'license_cnt_used':3,'license_cnt_lack':1,'license_list':['L1']}",
                s -> s.license_state == 2 && s.license_lack_cnt == 1 && s.license_list.get(0).equals("L1"), "1");
        // Fields shared by both portal cases below, closing each object.
        String portal = "'pic_text':'p','pic_text_sz':12,'pic_text_color':'white','greeting':'g','greeting_sz':14,'greeting_color':'green',"
                + "'slogan':'s','slogan_sz':10,'slogan_color':'green','ad_url':'http://ad','gw_if':'br-lan'}";
        // Mode 0 sends no SMS type, which decodes as -1; mode 1 with SMS type 0 but no SMS config
        // block is refused.
        check(msg::decodeElemPortalCfg, "portal_cfg", "{'portal_enable':1,'portal_mode':0," + portal, c -> c.portalSmsType == -1 && c.gwInterface.equals("br-lan"),
                "{'portal_enable':1,'portal_mode':1,'portal_sms_type':0," + portal);
        // Mode 1, type 0, with the SMS block present decodes its template code.
        check(msg::decodeElemPortalCfg, "portal_cfg", "{'portal_enable':1,'portal_mode':1,'portal_sms_type':0,'aliyunSmsCfg':{'accessKeyId':'k',"
                + "'accessKeySecret':'x','signName':'n','templateCode':'t'}," + portal, c -> c.aliSms.templateCode.equals("t"), null);
        // One entry lacking gw_if refuses the whole list, unlike the AP overview, which skips
        // incomplete entries.
        check(msg::decodeElemPortalSsidGwIf, "ssid_gw_interfaces", "[{'ssid':'guest','gw_if':'br-lan'}]", l -> l.get(0).gwIf.equals("br-lan"),
                "[{'ssid':'guest','gw_if':'br-lan'},{'ssid':'x'}]");
        // portal_mssid_related_ssid stays null when absent; an empty object is refused.
        check(msg::decodeElemPortalMssid, "portal_mssid", "{'related':1}", m -> m.portal_mssid_related == 1 && m.portal_mssid_related_ssid == null, "{}");
        // decodeElemApMode returns -1 on failure rather than null, so the lambda maps -1 to null
        // to fit check; the value must be a bare number, an object is refused.
        check(o -> { int m = msg.decodeElemApMode(o); return m == -1 ? null : m; }, "ap_mode", "1", m -> m == 1, "{'ap_mode':1}");
        // The list without ap_mac is refused.
        check(msg::decodeElemApWifiChan, "wifi_dev_chan", "{'ap_mac':'m','wifi_dev_chan_list':[{'wifi_dev':1,'wifi_dev_chan':36}]}",
                c -> c.devChans.get(0).chan == 36, "{'wifi_dev_chan_list':[]}");
        // Without the list, devChans stays null and the element still decodes.
        check(msg::decodeElemApWifiChan, "wifi_dev_chan", "{'ap_mac':'m'}", c -> c.devChans == null, null);
        // A txpower of -1 is accepted; an entry missing wifi_dev_txpower is refused.
        check(msg::decodeElemApWifiTxpwr, "wifi_dev_txpower", "{'ap_mac':'m','wifi_dev_txpower_list':[{'wifi_dev':0,'wifi_dev_txpower':-1}]}",
                c -> c.devTxpwrs.get(0).txpwr == -1, "{'ap_mac':'m','wifi_dev_txpower_list':[{'wifi_dev':0}]}");
        // A bare 1 decodes with acType 0; a string is refused.
        check(msg::decodeElemVlanSupport, "vlan_support", "1", v -> v.vlanSupport == 1 && v.acType == 0, "'yes'");
        // vlan_ssid_idx is read as a list of ints; an entry without vlan_gw is refused.
        check(msg::decodeElemVlanTrunk, "vlan_trunk", "[{'vlan_tag':10,'vlan_gw':'192.168.100.1','vlan_ssid_idx':[0,2]}]",
                t -> t.vlans.get(0).vlanSsidIdx.get(1) == 2, "[{'vlan_tag':10,'vlan_ssid_idx':[0]}]");
        // An empty trunk list decodes to an empty, non-null vlans.
        check(msg::decodeElemVlanTrunk, "vlan_trunk", "[]", t -> t.vlans.isEmpty(), null);
        // vlan_enabled 0 reads wan_ip and leaves vlanStatus null; vlan_enabled 1 without
        // vlan_trunk_status is refused.
        check(msg::decodeElemAcStatus, "ac_status", "{'vlan_enabled':0,'wan_ip':'1.2.3.4','lan_ip':'l','ap_mac':'m'}",
                s -> !s.vlanEnabled && s.wanIp.equals("1.2.3.4") && s.vlanStatus == null, "{'vlan_enabled':1,'wan_ip':'1.2.3.4','lan_ip':'l','ap_mac':'m'}");
        // With VLAN enabled and trunk status present, wan_ip may be absent and stays null.
        check(msg::decodeElemAcStatus, "ac_status", "{'vlan_enabled':1,'vlan_trunk_status':[{'vlan_tag':10,'vlan_iface_ip':'i','vlan_iface_name':'n'}],"
                + "'lan_ip':'l','ap_mac':'m'}", s -> s.vlanEnabled && s.wanIp == null && s.vlanStatus.get(0).vlanTag == 10, null);
        // As with ssid_gw_interfaces, one incomplete entry refuses the list.
        check(msg::decodeElemAllSsid, "all_ssid", "[{'ssid':'guest','ssid_idx':2}]", l -> l.get(0).ssidIdx == 2, "[{'ssid':'guest','ssid_idx':2},{'ssid':'x'}]");
        check(msg::decodeElemCwWanIp, "elem_cw_wan_ip", "'1.2.3.4'", s -> s.equals("1.2.3.4"), null);
    }

    @Test
    public void decodedSsidWithSubnetsAndAllSsidEntriesSerialize() throws Exception {
        AdmMsg.AdmElemSsidInfo info = new AdmMsg.AdmElemSsidInfo();
        info.access_zone = 2;
        info.accessSubnets = new ArrayList<>(Arrays.asList(new AdmMsg.AdmElemAccessSubnet()));
        // Writes to memory and checks only that no exception is thrown: a NotSerializableException
        // from the SSID info, its subnet entries or the all_ssid result fails the test.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(info);
        out.writeObject(msg.decodeElemAllSsid(json("{'all_ssid':[{'ssid':'guest','ssid_idx':2}]}")));
    }

    /**
     * getJSONObject throws JSONException if the key is absent, which fails the calling test.
     */
    private static JSONObject elem(String message, String key) throws JSONException {
        JSONObject root = new JSONObject(message);
        assertEquals(3, root.getJSONObject("elem_msg_hdr").getInt("msg_type"));
        return root.getJSONObject(key);
    }

    @Test
    public void netCfgSendsPasswordUnlessOpenAndRadiusOnlyFor8021x() throws JSONException {
        // The three calls differ only in ssid_encryp: 1, 2 and 3, each with password pw and RADIUS
        // server r.
        JSONObject open = elem(msg.createMsgSetNetCfg(1, "i", "m", 100, 12, "a", "b", 1, "pw", "r"), "elem_net_cfg");
        JSONObject psk = elem(msg.createMsgSetNetCfg(1, "i", "m", 100, 12, "a", "b", 2, "pw", "r"), "elem_net_cfg");
        JSONObject radius = elem(msg.createMsgSetNetCfg(1, "i", "m", 100, 12, "a", "b", 3, "pw", "r"), "elem_net_cfg");
        // Encryption 1 sends neither; 2 sends the password only; 3 sends the RADIUS address.
        assertFalse(open.has("ssid_pwd") || open.has("radius_svr_ip"));
        assertTrue(psk.has("ssid_pwd") && !psk.has("radius_svr_ip"));
        assertEquals("r", radius.getString("radius_svr_ip"));
        // No argument gives a DHCP start, yet the message carries 10.
        assertEquals(10, radius.getInt("sta_dhcp_start"));
    }

    @Test
    public void ssidOperByEncryptionAndAccessZone() throws JSONException {
        AdmMsg.AdmElemSsidInfo info = new AdmMsg.AdmElemSsidInfo();
        info.idx = 1; info.sta_dhcp_ip = "192.168.20.1"; info.sta_dhcp_netmask = "255.255.255.0"; info.sta_dhcp_start = 10;
        info.sta_dhcp_limit = 50; info.dhcp_lease_time = 12; info.ssid = "guest"; info.ssid_encryp = 3; info.ssid_pwd = "pw123456";
        info.radius_svr_ip = "10.0.0.2"; info.bw_limit = 100; info.access_zone = 2; info.accessSubnetCount = 1;
        info.accessSubnets = new ArrayList<>();
        info.accessSubnets.add(new AdmMsg.AdmElemAccessSubnet());
        info.accessSubnets.get(0).subnet_ip = "10.9.0.0";
        info.accessSubnets.get(0).subnet_netmask = "255.255.0.0";
        // The exact string fixes key order and field set: header with adm_ver 1 and seq_num 7,
        // ssid_info with wifi_iface 0, password, RADIUS address, bandwidth and subnets, then
        // ssid_oper_cmd 1. Order relies on Android's JSONObject keeping insertion order.
        assertEquals("{\"elem_msg_hdr\":{\"adm_ver\":1,\"msg_type\":3,\"seq_num\":7},\"elem_ssid_oper\":{\"ssid_info\":{\"ssid_idx\":1,"
                + "\"sta_dhcp_ip\":\"192.168.20.1\",\"sta_dhcp_netmask\":\"255.255.255.0\",\"sta_dhcp_start\":10,\"sta_dhcp_limit\":50,"
                + "\"dhcp_lease_time\":12,\"wifi_iface\":0,\"ssid\":\"guest\",\"ssid_encryp\":3,\"ssid_pwd\":\"pw123456\",\"radius_svr_ip\":\"10.0.0.2\","
                + "\"bw_limit\":100,\"access_zone\":2,\"access_subnet_num\":1,\"access_subnet_array\":[{\"acc_subnet\":\"10.9.0.0\","
                + "\"acc_netmask\":\"255.255.0.0\"}]},\"ssid_oper_cmd\":1}}", msg.createMsgSsidOper(7, 1, info));

        // Same object reused: open encryption plus access zone 0 drop the password, RADIUS address
        // and both subnet fields.
        info.ssid_encryp = 1;
        info.access_zone = 0;
        JSONObject open = elem(msg.createMsgSsidOper(7, 0, info), "elem_ssid_oper").getJSONObject("ssid_info");
        assertFalse(open.has("ssid_pwd") || open.has("radius_svr_ip") || open.has("access_subnet_num") || open.has("access_subnet_array"));
        info.ssid_encryp = 2;
        // Encryption 2 keeps the password but still omits the RADIUS address.
        JSONObject psk = elem(msg.createMsgSsidOper(7, 2, info), "elem_ssid_oper").getJSONObject("ssid_info");
        assertTrue(psk.has("ssid_pwd") && !psk.has("radius_svr_ip"));
    }

    /**
     * Fixes every portal argument except mode, SMS type, ad URL and SMS block.
     */
    private String portal(int mode, int smsType, String adUrl, AdmMsg.AdmElemAliSms sms) {
        return msg.createMsgSetPortalCfg(1, 1, mode, smsType, "p", 12, "white", "g", 14, "green", "s", 10, "green", adUrl, "br-lan", sms);
    }

    @Test
    public void portalCfgByModeAndSmsType() throws JSONException {
        AdmMsg.AdmElemAliSms sms = new AdmMsg.AdmElemAliSms();
        sms.accessKeyId = "k"; sms.accessKeySecret = "x"; sms.signName = "n"; sms.templateCode = "t";
        // Mode 0 sends no SMS type, SMS config or ad URL even with an SMS block passed, but still
        // sends gw_if.
        JSONObject web = elem(portal(0, 0, null, sms), "portal_cfg");
        assertFalse(web.has("portal_sms_type") || web.has("aliyunSmsCfg") || web.has("ad_url"));
        assertEquals("br-lan", web.getString("gw_if"));
        // Mode 1 with SMS type 0 sends the type, the SMS block and the ad URL.
        JSONObject aliyun = elem(portal(1, 0, "http://ad", sms), "portal_cfg");
        assertEquals(0, aliyun.getInt("portal_sms_type"));
        assertEquals("t", aliyun.getJSONObject("aliyunSmsCfg").getString("templateCode"));
        assertEquals("http://ad", aliyun.getString("ad_url"));
        // SMS type 1 sends the type but leaves out the SMS block.
        JSONObject other = elem(portal(1, 1, "http://ad", sms), "portal_cfg");
        assertTrue(other.getInt("portal_sms_type") == 1 && !other.has("aliyunSmsCfg"));
    }

    @Test
    public void apSetWithOnly2gSendsOneEntryPerList() throws JSONException {
        // With the flag true, each list holds one entry for wifi_dev 0 and the 36 and -1 values
        // are left out; with false, a second entry carries them.
        JSONObject root = new JSONObject(msg.createMsgApSet(1, "m", true, 6, 20, 36, -1));
        assertEquals("[{\"wifi_dev\":0,\"wifi_dev_chan\":6}]", root.getJSONObject("wifi_dev_chan").getJSONArray("wifi_dev_chan_list").toString());
        assertEquals("[{\"wifi_dev\":0,\"wifi_dev_txpower\":20}]", root.getJSONObject("wifi_dev_txpower").getJSONArray("wifi_dev_txpower_list").toString());
        root = new JSONObject(msg.createMsgApSet(1, "m", false, 6, 20, 36, -1));
        assertEquals(36, root.getJSONObject("wifi_dev_chan").getJSONArray("wifi_dev_chan_list").getJSONObject(1).getInt("wifi_dev_chan"));
        assertEquals(-1, root.getJSONObject("wifi_dev_txpower").getJSONArray("wifi_dev_txpower_list").getJSONObject(1).getInt("wifi_dev_txpower"));
    }
}
