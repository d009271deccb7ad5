/*
 * Builds and parses the JSON messages of an administration protocol. Each createMsg method
 * assembles a root JSONObject from a header (version, message type, sequence number) plus one or
 * more element objects, and returns its text. Each decodeElem method pulls one element out of an
 * already parsed reply and copies it into a plain holder class. The String constants are JSON
 * keys, the YCM_ADM_ELEM_ int constants are element ids listed in GET requests, and the nested
 * classes carry values in both directions. Encoders report failure with false (null root, some
 * null inputs, or a caught JSONException), and builders turn that into a null string. Most
 * decoders return null when their key is absent or a required field cannot be read; apart from the
 * static constants no state is kept between calls, so the caller supplies sequence numbers and may
 * call in any order.
 */
package com.jaldevik.symlan;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldevik.symlan.dummy.MssidItemData;

/**
 * Has no instance fields, but an instance is still needed because several holder classes below are
 * inner (non-static) classes. The decode methods create those bound to this object, and code
 * outside can only create them through an AdmMsg instance.
 */
public class AdmMsg {
	public static final String ADM_USR_NAME = "admin";
	/**
	 * Value 1, the same number encodeHdr writes as adm_ver, although encodeHdr uses the literal
	 * rather than this constant.
	 */
	public static final int LICENSE_VERSION = 1;
	/**
	 * Unlike its neighbours this field is not final, so any code can reassign it at run time.
	 */
	public static int BANDWIDTH_LIMIT_MAX = 1000;

	public static final String YCM_ADM_ERR_WAN_DISCON = "ADM_ERR: wan port disconnected";
	public static final String YCM_ADM_ERR_LAN_DISCON = "ADM_ERR: lan port disconnected";
	public static final String YCM_ADM_ERR_AC_UNREACHEABLE = "ADM_ERR: ac unreachable";
	public static final String YCM_ADM_ERR_SES_START = "ADM_INFO: session start";
	public static final String YCM_ADM_ERR_INTERNAL = "ADM_ERR: internal error";

	/**
	 * Three states, 0 to 2, for a license_state field; decodeElemLicenseState copies that field as
	 * a raw int without checking it against these values.
	 */
	public static final int YCM_LICENSE_STATE_NO = 0;
	public static final int YCM_LICENSE_STATE_YES = 1;
	public static final int YCM_LICENSE_STATE_NOT_ENOUGH = 2;

	/**
	 * Integer booleans for the wire: encodeElemNfcPurge writes YCM_TRUE as the value of
	 * elem_nfc_purge, and encodeElemBye writes YCM_FALSE as the value of elem_bye.
	 */
	public static final int YCM_FALSE = 0;
	public static final int YCM_TRUE = 1;

	/**
	 * decodeElemVlanSupport leaves acType at the int default 0 when ac_type is absent, and 0
	 * equals YCM_AC_TYPE_GW.
	 */
	public static final int YCM_AC_TYPE_GW = 0;
	public static final int YCM_AC_TYPE_AP = 1;

	public static final int YCM_SYMCALL_STATE_NONE = 0;
	public static final int YCM_SYMCALL_STATE_READY = 1;
	public static final int YCM_SYMCALL_STATE_ERROR = 2;

	// Wifi Device definitions
	public static final int YCM_WIFI_DEV_2G = 0;
	/**
	 * encodeElemWifiChan and encodeElemWifiTxpwr tag their first list entry with 0 and, unless
	 * only2G is set, add a second entry tagged 1.
	 */
	public static final int YCM_WIFI_DEV_5G = 1;


	// Wifi channel/txpower definitions
	public static final int YCM_WIFI_TXPWR_DEFAULT = -1;
	/**
	 * Transmit power bounds are 10 to 30, with -1 as a default marker outside that range; the
	 * txpower encoder passes the caller's int through without checking it against them.
	 */
	public static final int YCM_WIFI_TXPWR_MAX = 30;
	public static final int YCM_WIFI_TXPWR_MIN = 10;
	/**
	 * Channel auto has two forms, -1 as an int and "auto" as text; encodeElemWifiChan only ever
	 * writes the int it is given.
	 */
	public static final int YCM_WIFI_CHAN_AUTO_INT = -1;
	public static final String YCM_WIFI_CHAN_AUTO = "auto";

	/**
	 * Length limits for text fields; the encoders in this class send strings as given and do not
	 * check lengths.
	 */
	public static final int AP_LOC_LEN_MAX = 64;
	public static final int SSID_LEN_MAX = 32;
	public static final int PSK_PWD_LEN_MAX = 16;
	/**
	 * Together with PSK_PWD_LEN_MAX this gives an inclusive password length range of 8 to 16
	 * characters.
	 */
	public static final int PSK_PWD_LEN_MIN = 8;

	/**
	 * Fixed start offset of the DHCP pool. encodeElemNetCfg always writes this value to
	 * sta_dhcp_start, so the NET_CFG set message has no parameter for it.
	 */
	public static final int STA_DHCP_START = 10;

	/**
	 * Inclusive VLAN tag range 1 to 4096; encodeElemVlanTrunk sends tags without checking them
	 * against it.
	 */
	public static final int YAC_VLAN_TAG_MAX = 4096;
	public static final int YAC_VLAN_TAG_MIN = 1;


	/**
	 * encodeElemApMode sends whichever int it is given. decodeElemApMode returns -1, which is
	 * neither of these values, when ap_mode is missing.
	 */
	public static final int YCM_AP_MODE_MULTI_IFACE = 0;
	public static final int YCM_AP_MODE_SOLO_IFACE = 1;

	/**
	 * Message types for the header's msg_type. Requests use the odd values 1, 3 and 5, each reply
	 * uses the next even value, and 7 stands alone as a notification.
	 */
	public final static int YCM_ADM_MSG_AUTH = 1;
	public final static int YCM_ADM_MSG_AUTH_REPLY = 2;
	public final static int YCM_ADM_MSG_SET  = 3;
	public final static int YCM_ADM_MSG_SET_REPLY  = 4;
	public final static int YCM_ADM_MSG_GET  = 5;
	public final static int YCM_ADM_MSG_GET_REPLY  = 6;
	public final static int YCM_ADM_MSG_NOTIFY = 7;

	/**
	 * Result codes 0 to 4 for the elem_result_code key, with 0 meaning success.
	 */
	public final static int YCM_ADM_RC_SUCCESS = 0;
	public final static int YCM_ADM_RC_AUTH_FAIL = 1;
	public final static int YCM_ADM_RC_SET_FAIL = 2;
	public final static int YCM_ADM_RC_GET_FAIL = 3;
	public final static int YCM_ADM_RC_INVAL_MSG = 4;

	/**
	 * encodeHdr nests adm_ver, msg_type and seq_num inside one object stored under elem_msg_hdr.
	 */
	public static final String YCM_ADM_ELEM_OBJ_MSG_HDR = "elem_msg_hdr";
	public static final String YCM_ADM_ELEM_OBJ_VERSION = "adm_ver";
	public static final String YCM_ADM_ELEM_OBJ_MSG_TYPE = "msg_type";
	public static final String YCM_ADM_ELEM_OBJ_SEQ_NUM = "seq_num";
	public static final String YCM_ADM_ELEM_OBJ_RST_CODE = "elem_result_code";
	public static final String YCM_ADM_ELEM_OBJ_AUTH = "elem_auth";
	public static final String YCM_ADM_ELEM_OBJ_NET_CFG = "elem_net_cfg";
	public static final String YCM_ADM_ELEM_OBJ_AC_TYPE = "ac_type";
	public static final String YCM_ADM_ELEM_OBJ_AC_INFO = "elem_ac_info";
	public static final String YCM_ADM_ELEM_OBJ_CW_WAN_IP = "elem_cw_wan_ip";
	public static final String YCM_ADM_ELEM_OBJ_AP_LOC = "elem_ap_loc";
	public static final String YCM_ADM_ELEM_OBJ_AP_RM = "elem_ap_rm";
	public static final String YCM_ADM_ELEM_OBJ_BYE = "elem_bye";
	public static final String YCM_ADM_ELEM_OBJ_REBOOT = "elem_reboot";
	public static final String YCM_ADM_ELEM_OBJ_AP_OVERVIEW = "elem_ap_overview";
	public static final String YCM_ADM_ELEM_OBJ_AP_STATUS = "elem_ap_status";
	public static final String YCM_ADM_ELEM_OBJ_MSSID = "elem_mssid";
	public static final String YCM_ADM_ELEM_OBJ_DIAGNOSE = "elem_diagnose";
	/**
	 * Keys inside the elem_auth object built by encodeElemAuth.
	 */
	public static final String YCM_ADM_ELEM_OBJ_USR_NAME = "usr_name";
	public static final String YCM_ADM_ELEM_OBJ_USR_PWD = "usr_pwd";
	/**
	 * Key of the array of int element ids that every GET builder sends through encodeElemGetElems.
	 */
	public static final String YCM_ADM_ELEM_OBJ_GET_ELEMS = "elem_get_elems";

	/**
	 * cur_is_ac arrives as an int; decodeElemAcInfo maps 1 to true and any other value to false.
	 */
	public static final String YCM_ADM_ELEM_OBJ_CUR_IS_AC = "cur_is_ac";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_DEV = "wifi_dev";
	/**
	 * The channel and txpower keys each serve twice, as the outer element key and as the per-entry
	 * value key, e.g.
	 * {"wifi_dev_chan":{"ap_mac":..,"wifi_dev_chan_list":[{"wifi_dev":0,"wifi_dev_chan":6}]}}.
	 */
	public static final String YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN = "wifi_dev_chan";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN_LIST = "wifi_dev_chan_list";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR = "wifi_dev_txpower";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR_LIST = "wifi_dev_txpower_list";

	public static final String YCM_ADM_ELEM_OBJ_AC_IP = "ac_ip";
	public static final String YCM_ADM_ELEM_OBJ_AC_MAC = "ac_mac";
	public static final String YCM_ADM_ELEM_OBJ_AC_STATUS = "ac_status";
	public static final String YCM_ADM_ELEM_OBJ_MODE_TYPE = "mode_type";
	/**
	 * On encode ap_mode is both the element key and the inner key, {"ap_mode":{"ap_mode":1}},
	 * while decodeElemApMode reads ap_mode as a plain int directly under the reply root.
	 */
	public static final String YCM_ADM_ELEM_OBJ_AP_MODE = "ap_mode";
	
	public static final String YCM_ADM_ELEM_OBJ_WIFI_IFACE = "wifi_iface";
	public static final String YCM_ADM_ELEM_OBJ_PBX_MAC = "pbx_mac";
	public static final String YCM_ADM_ELEM_OBJ_PBX_IP = "pbx_ip";
	public static final String YCM_ADM_ELEM_OBJ_PBX_GW_IP = "pbx_gw_ip";
	public static final String YCM_ADM_ELEM_OBJ_PBX_GW_MAC = "pbx_gw_mac";

	public static final String YCM_ADM_ELEM_OBJ_ERR_INFO = "elem_err_info";

	public static final String YCM_ADM_ELEM_OBJ_INVALID_ELEM = "invalid elem";
	public static final String YCM_ADM_ELEM_OBJ_INVALID_PARM = "invalid parm";
	public static final String YCM_ADM_ELEM_OBJ_MISS_PARM = "miss param";

	/**
	 * DHCP and SSID keys shared by the flat elem_net_cfg object and by each ssid_info object
	 * inside elem_ssid_oper and the elem_mssid array.
	 */
	public static final String YCM_ADM_ELEM_OBJ_STA_MASK = "sta_dhcp_netmask";
	public static final String YCM_ADM_ELEM_OBJ_STA_IP = "sta_dhcp_ip";
	public static final String YCM_ADM_ELEM_OBJ_STA_START = "sta_dhcp_start";
	public static final String YCM_ADM_ELEM_OBJ_STA_LIMIT = "sta_dhcp_limit";
	public static final String YCM_ADM_ELEM_OBJ_DHCP_LEASE_TIME = "dhcp_lease_time";
	public static final String YCM_ADM_ELEM_OBJ_SSID_2G = "ssid_2g";
	public static final String YCM_ADM_ELEM_OBJ_SSID_5G = "ssid_5g";
	public static final String YCM_ADM_ELEM_OBJ_SSID_ENCRYP = "ssid_encryp";
	public static final String YCM_ADM_ELEM_OBJ_SSID_PWD = "ssid_pwd";
	public static final String YCM_ADM_ELEM_OBJ_RADIUS_SVR_IP = "radius_svr_ip";
	public static final String YCM_ADM_ELEM_OBJ_TARGET_AP = "target_ap";
	/**
	 * Lease time that decodeElemNetCfg fills in when a reply has no dhcp_lease_time key.
	 */
	public static final int YCM_DFT_LEASE_TIME = 12;
	/* SSID_OPER */
	public static final String YCM_ADM_ELEM_OBJ_SSID_OPER = "elem_ssid_oper";
	/**
	 * An SSID operation nests ssid_info, holding the AdmElemSsidInfo fields, and the ssid_oper_cmd
	 * int side by side inside elem_ssid_oper.
	 */
	public static final String YCM_ADM_ELEM_OBJ_SSID_OPER_CMD = "ssid_oper_cmd";
	public static final String YCM_ADM_ELEM_OBJ_SSID_INFO = "ssid_info";
	public static final String YCM_ADM_ELEM_OBJ_SSID_IDX = "ssid_idx";
	/**
	 * ssid_tc is the element key of the traffic control set message; its body holds ssid and
	 * bw_limit.
	 */
	public static final String YCM_ADM_ELEM_OBJ_SSID_TC = "ssid_tc";
	public static final String YCM_ADM_ELEM_OBJ_BW_LIMIT = "bw_limit";
	
	/* access zone */
	public static final String YCM_ADM_ELEM_OBJ_ACCESS_ZONE = "access_zone";
	/**
	 * access_subnet_num is sent as given rather than derived from the array, and the array key is
	 * written only when that number is above 0.
	 */
	public static final String YCM_ADM_ELEM_OBJ_ACCESS_SUBNET_NUM = "access_subnet_num";
	public static final String YCM_ADM_ELEM_OBJ_ACCESS_SUBNET_ARRAY = "access_subnet_array";
	
	public static final String YCM_ADM_ELEM_OBJ_ACCESS_SUBNET = "acc_subnet";
	public static final String YCM_ADM_ELEM_OBJ_ACCESS_NETMASK = "acc_netmask";
	public static final String YCM_ADM_ELEM_OBJ_ALL_SSID = "all_ssid";
	
	/**
	 * Upper bound of 6 access subnets; neither encodeElemSsidOper nor parseAccessSubnets enforces
	 * it.
	 */
	public static final int YCM_SSID_ACCESS_SUBNET_MAX = 6;
	
	/**
	 * One SSID's settings, filled by parseSsidInfo from an elem_mssid entry and serialized by
	 * encodeElemSsidOper. Being static and Serializable, it can exist without an AdmMsg and can be
	 * written with Java serialization.
	 */
	public static class AdmElemSsidInfo implements Serializable, Cloneable {
		/**
		 * Sent and read as ssid_idx; parseSsidInfo requires it.
		 */
		public int idx;
		public String sta_dhcp_ip;
		public String sta_dhcp_netmask;
		/**
		 * A real per-SSID value in this class, unlike the NET_CFG path, where encodeElemNetCfg
		 * always sends STA_DHCP_START.
		 */
		public int sta_dhcp_start;
		public int sta_dhcp_limit;
		public int dhcp_lease_time;
		public int wifi_iface;
		public String ssid;
		public int ssid_encryp;
		/**
		 * parseSsidInfo sets this only when ssid_encryp is not YCM_SSID_ENCRYP_NONE; otherwise it
		 * stays null.
		 */
		public String ssid_pwd;
		/**
		 * Both encoding and decoding touch this only when ssid_encryp equals
		 * YCM_SSID_ENCRYP_8021X_EAP.
		 */
		public String radius_svr_ip;
		
		public int access_zone;
		/**
		 * Sent verbatim as access_subnet_num. encodeElemSsidOper does not compare it with
		 * accessSubnets.size(), so the two must be kept in step by whoever edits them.
		 */
		public int accessSubnetCount;
		/**
		 * parseAccessSubnets creates this only when access_zone equals YCM_SSID_ACCESS_STA_SUBNET;
		 * otherwise it is null. In that zone, encodeElemSsidOper dereferences it whenever
		 * accessSubnetCount is above 0, so it must then be non-null.
		 */
		public ArrayList<AdmElemAccessSubnet> accessSubnets;

		/**
		 * Set to 0 when a decoded entry has no bw_limit key.
		 */
		public int bw_limit;
		/**
		 * super.clone copies every field shallowly. That is enough for the ints and immutable
		 * Strings, but it would leave both objects sharing one subnet list, so the list is rebuilt
		 * with new AdmElemAccessSubnet objects and editing a copy's subnets cannot change the
		 * original. A null list stays null; a null element inside the list throws
		 * NullPointerException.
		 */
		@Override
		protected Object clone() throws CloneNotSupportedException {
			AdmElemSsidInfo ssidInfo = (AdmElemSsidInfo)super.clone();
			if (null != accessSubnets) {
				ssidInfo.accessSubnets = new ArrayList<AdmElemAccessSubnet>();
				for (int i = 0; i < accessSubnets.size(); i++) {
					// Each element is copied field by field because AdmElemAccessSubnet does not
					// implement Cloneable.
					AdmElemAccessSubnet accessSubnet = new AdmElemAccessSubnet();
					accessSubnet.subnet_ip = accessSubnets.get(i).subnet_ip;
					accessSubnet.subnet_netmask = accessSubnets.get(i).subnet_netmask;
					ssidInfo.accessSubnets.add(accessSubnet);
				}
			}
			return ssidInfo;
		}
	}
	
	/**
	 * One subnet and netmask pair, written as acc_subnet and acc_netmask by encodeElemSsidOper and
	 * read back under the same keys by parseAccessSubnets.
	 */
	public static class AdmElemAccessSubnet implements Serializable {
		public String subnet_ip;
		public String subnet_netmask;
	}

	/* 802.11k/v */
	public static final String YCM_ADM_ELEM_OBJ_80211KV = "80211kv";
	/**
	 * The 802.11k/v element wraps a single int, {"80211kv":{"80211kv_enabled":n}}, in both
	 * directions.
	 */
	public static final String YCM_ADM_ELEM_OBJ_80211KV_ENABLED = "80211kv_enabled";

	/* NFC */
	public static final String YCM_ADM_ELEM_OBJ_NFC_PARM = "elem_nfc_parm";
	/**
	 * NFC parameters travel as two ints inside elem_nfc_parm, while a purge is just elem_nfc_purge
	 * set to 1 at the root.
	 */
	public static final String YCM_ADM_ELEM_OBJ_NFC_ENABLE = "nfc_enable";
	public static final String YCM_ADM_ELEM_OBJ_NFC_LEVEL = "nfc_level";

	public static final String YCM_ADM_ELEM_OBJ_NFC_PURGE = "elem_nfc_purge";
	/* AP IMG VER */
	public static final String YCM_ADM_ELEM_OBJ_IMG_VER = "elem_img_ver";
	/**
	 * The image version element holds sw_ver and img_url strings in both the set message and the
	 * reply.
	 */
	public static final String YCM_ADM_ELEM_OBJ_SW_VER = "sw_ver";
	public static final String YCM_ADM_ELEM_OBJ_IMG_URL = "img_url";

	/* AC PBX */
	public static final String YCM_ADM_ELEM_OBJ_SYM_PBX = "elem_sym_pbx";
	/**
	 * sym_state is only read, by decodeElemSymPbx; the set side sends elem_sym_permit nested under
	 * a key of the same name.
	 */
	public static final String YCM_ADM_ELEM_OBJ_SYM_STATE = "sym_state";
	/* AC SYM PERMIT */
	public static final String YCM_ADM_ELEM_OBJ_SYM_PERMIT = "elem_sym_permit";
	
	/* DMZ */
	public static final String YCM_ADM_ELEM_OBJ_DMZ_RT_ADD = "elem_dmz_rt_add";
	/**
	 * Adding and deleting a DMZ route both send one dmz_rt_dst string, under elem_dmz_rt_add or
	 * elem_dmz_rt_del. The elem_dmz reply instead carries dmz_rt_cnt and a dmz_rt_array of plain
	 * strings.
	 */
	public static final String YCM_ADM_ELEM_OBJ_DMZ_RT_DEL = "elem_dmz_rt_del";
	public static final String YCM_ADM_ELEM_OBJ_DMZ_RT_DST = "dmz_rt_dst";
	public static final String YCM_ADM_ELEM_OBJ_DMZ = "elem_dmz";
	public static final String YCM_ADM_ELEM_OBJ_DMZ_CNT = "dmz_rt_cnt";
	public static final String YCM_ADM_ELEM_OBJ_DMZ_RT_ARRAY = "dmz_rt_array";
	/**
	 * Keys of one radio inside wifi_2g or wifi_5g of an AP status entry; wifi_ssid and wifi_bssid
	 * are also reused for each fish AP record.
	 */
	public static final String YCM_ADM_ELEM_OBJ_WIFI_SSID = "wifi_ssid";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_BSSID = "wifi_bssid";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_FREQ = "wifi_freq";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_2G = "wifi_2g";
	public static final String YCM_ADM_ELEM_OBJ_WIFI_5G = "wifi_5g";

	/**
	 * Per-AP keys read by parseApStatus, where state, wan_ip, lan_ip, sta_cnt and ap_mac are all
	 * required. ap_location is only written, by encodeElemApLoc; parseApStatus reads the location
	 * under elem_ap_loc instead.
	 */
	public static final String YCM_ADM_ELEM_OBJ_STA_CNT = "sta_cnt";
	/**
	 * Coordinates are written only by encodeElemLicenseCheck, as doubles.
	 */
	public static final String YCM_ADM_ELEM_OBJ_ALTITUDE = "altitude";
	public static final String YCM_ADM_ELEM_OBJ_LONGITUDE = "longitude";
	public static final String YCM_ADM_ELEM_OBJ_LATITUDE = "latitude";
	public static final String YCM_ADM_ELEM_OBJ_WAN_IP = "wan_ip";
	public static final String YCM_ADM_ELEM_OBJ_LOCATION = "ap_location";
	public static final String YCM_ADM_ELEM_OBJ_SSID = "ssid";
	public static final String YCM_ADM_ELEM_OBJ_AP_MAC = "ap_mac";
	public static final String YCM_ADM_ELEM_OBJ_AP_STATE = "state";
	public static final String YCM_ADM_ELEM_OBJ_NET_GW = "net_gw";
	public static final String YCM_ADM_ELEM_OBJ_LAN_IP = "lan_ip";
	/**
	 * cfg_state is required by decodeElemNetCfg, and no encoder in this class writes it.
	 */
	public static final String YCM_ADM_ELEM_OBJ_CFG_STATE = "cfg_state";

	/* Antifish */
	public static final String YCM_ADM_ELEM_OBJ_ANTIFISH_CFG = "antifish_cfg";
	/**
	 * The antifish enable flag uses the bare key "enable", and its hour, min, sec and interval
	 * keys are shared with the record time object.
	 */
	public static final String YCM_ADM_ELEM_OBJ_ANTIFISH_ENABLE = "enable";
	public static final String YCM_ADM_ELEM_OBJ_ANTIFISH_REC = "antifish_rec";
	public static final String YCM_ADM_ELEM_OBJ_FISH_AP_CHAN = "chan";
	/**
	 * A fish record pairs a fish_ap_time object with a fish_ap_list array; neigh_mac and neigh_loc
	 * fill ap_bssid and ap_loc of each listed AP.
	 */
	public static final String YCM_ADM_ELEM_OBJ_FISH_AP_LIST = "fish_ap_list";
	public static final String YCM_ADM_ELEM_OBJ_FISH_AP_NEIGH_LOC = "neigh_loc";
	public static final String YCM_ADM_ELEM_OBJ_FISH_AP_NEIGH_MAC = "neigh_mac";
	public static final String YCM_ADM_ELEM_OBJ_FISH_AP_TIME = "fish_ap_time";
	/**
	 * Calendar fields of fish_ap_time, all read as ints by parseAntifishRecTime.
	 */
	public static final String YCM_ADM_ELEM_OBJ_YEAR = "year";
	public static final String YCM_ADM_ELEM_OBJ_MON = "month";
	public static final String YCM_ADM_ELEM_OBJ_DAY = "day";
	public static final String YCM_ADM_ELEM_OBJ_HOUR = "hour";
	public static final String YCM_ADM_ELEM_OBJ_MIN = "min";
	public static final String YCM_ADM_ELEM_OBJ_SEC = "sec";
	public static final String YCM_ADM_ELEM_OBJ_INTERVAL = "interval";

	/* Timezone */
	public static final String YCM_ADM_ELEM_OBJ_TIMEZONE = "timezone";
	/**
	 * The timezone element reuses its own key for an inner field,
	 * {"timezone":{"timezone":..,"zonename":..}}.
	 */
	public static final String YCM_ADM_ELEM_OBJ_ZONENAME = "zonename";

	/* License */
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_CHECK = "license_check";
	/**
	 * license_check wraps the list, server address and coordinates sent by encodeElemLicenseCheck,
	 * and license_state wraps the state, two counters and an optional list read by
	 * decodeElemLicenseState.
	 */
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_CHECK_INTERNAL_ERROR = "license_check_internal_error";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_CHECK_TIMEOUT = "license_check_timeout";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_CNT_LACK = "license_cnt_lack";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_CNT_USED = "license_cnt_used";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_INVALID_LICENSE = "license_invalid";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_LIST = "license_list";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_NOT_ENOUGH = "license_not_enough";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_NOT_PASSED = "license_not_passed";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_STATE = "license_state";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_SVR_IP = "license_svr_ip";
	public static final String YCM_ADM_ELEM_OBJ_LICENSE_TYPE = "license_type";

	/* VLAN */	
	public static final String YCM_ADM_ELEM_OBJ_VLAN_SUPPORT = "vlan_support";
	/**
	 * vlan_support and ac_type are read directly from the reply root. vlan_trunk is a bare array
	 * of {vlan_tag, vlan_gw, vlan_ssid_idx} objects, and vlan_trunk_status is read only inside
	 * ac_status when vlan_enabled is 1.
	 */
	public static final String YCM_ADM_ELEM_OBJ_VLAN_ENABLED = "vlan_enabled";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_TAG = "vlan_tag";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_GW = "vlan_gw";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_SSID_IDX = "vlan_ssid_idx";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_TRUNK = "vlan_trunk";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_TRUNK_STATUS = "vlan_trunk_status";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_IFACE_IP = "vlan_iface_ip";
	public static final String YCM_ADM_ELEM_OBJ_VLAN_IFACE_NAME = "vlan_iface_name";
	

	/* YCM_ADM_ELEM_OBJ_AC_INFO */
	public class AdmElemAcInfo {
		/**
		 * Inner holder filled by decodeElemAcInfo; cur_is_ac is the boolean form of the wire's 0/1
		 * int.
		 */
		public String ac_ip;
		public boolean cur_is_ac;
	}

	
	/* AP_OVERVIEW : array of AP_STATUS */
	public static class AdmElemApStatus implements Serializable {
		/**
		 * One AP's status built by parseApStatus. It is static and Serializable, so a decoded list
		 * can be serialized without carrying the decoder; ap_loc is read from the elem_ap_loc key.
		 */
		public String ap_loc;
		public String ap_mac;
 		public int state;
 		public String wan_ip;
 		public String lan_ip;

		public int  sta_cnt;

		public int license_type; 

		public boolean isAc;
		/**
		 * wifi_2g and wifi_5g stay null when the reply lacks the matching object or it fails to
		 * parse. wifi_5g is also left null whenever wifi_2g is missing, because both lookups share
		 * one try block.
		 */
		public AdmElemWifiInfo wifi_2g;
		public AdmElemWifiInfo wifi_5g;
	}

	public static class AdmElemLicenseAp {

		public String ap_mac;

		public int  license_type; 
	}	
	
	public static class AdmElemWifiInfo implements Serializable {
	    /**
	     * All three values are read with getString, wifi_freq included.
	     */
	    public String wifi_bssid;
	    public String wifi_ssid;
	    public String wifi_freq;
	}

	/*
	 * DHCP and 2.4G/5G ssid network config
	 */
	
	public class AdmElemNetCfg {
		/**
		 * Filled by decodeElemNetCfg. sta_dhcp_start is never set there and stays 0, and ssid_pwd
		 * and radius_svr_ip stay null unless the encryption mode calls for them.
		 */
		public String sta_dhcp_ip;
		public String sta_dhcp_netmask;
		public int sta_dhcp_start;
		public int sta_dhcp_limit;
		public int dhcp_lease_time;
		public String ssid_2g;
		public String ssid_5g;
		public int ssid_encryp;
		public String ssid_pwd;
		public String radius_svr_ip;
		public int cfg_state;
		/**
		 * Debug text of most fields. sta_dhcp_start and radius_svr_ip are not included, and the
		 * ssid_5g and encryp labels follow the previous value with no separating space.
		 */
		public String toString() {
			return " sta_dhcp_ip:" + sta_dhcp_ip 
					+ " sta_dhcp_netmask:" + sta_dhcp_netmask
					+ " sta_dhcp_limit:" + sta_dhcp_limit
					+ " dhcp_lease_time:" + dhcp_lease_time
					+ " ssid_2g:" + ssid_2g
					+ "ssid_5g:" + ssid_5g
					+ "encryp:" + ssid_encryp
					+ " psk_pwd:" + ssid_pwd
					+ " cfg_state:" + cfg_state;
		}
	}

	/*
	 * AP_DMZ_RT_ARRAY
	 */
	public class AdmElemDmz {
		/**
		 * dmzCount is copied from dmz_rt_cnt. When it is 0, dmzRt is null rather than an empty
		 * list, so callers must check it before iterating.
		 */
		public int dmzCount;
		public ArrayList<AdmElemDmzRt> dmzRt;	
	}
	/*
	 * DMZ : array of AdmElemDmzRt
	 */
	public class AdmElemDmzRt {
		/**
		 * One DMZ destination, taken from a plain string entry of dmz_rt_array.
		 */
		public String dmz_dst_ip;
	}
	
	/*
	 * NFC parm
	 */
	public class AdmElemNfcParm {
		/**
		 * Both ints are required by decodeElemNfcParm and are kept as raw values.
		 */
		public int nfcEnable;
		public int nfcLevel;
	}
	
	/* OBJ_80211KV */
	public class AdmElem80211kvParm {
		/**
		 * Raw int from 80211kv_enabled, not converted to a boolean.
		 */
		public int enabled80211kv;
	}
	/*
	 * IMG VER
	 */
	public class AdmElemImgVer {
		/**
		 * Both strings are required by decodeElemImgVer.
		 */
		public String swVer;
		public String imgUrl;
	}
	
	/*
	 * SYM PBX
	 */
	public class AdmElemSymPbx {
		/**
		 * decodeElemSymPbx requires all five fields; a reply missing any of them yields null
		 * rather than a partly filled object.
		 */
		public int symPermit;
		public int symState;
		public String pbxIp;
		public String pbxGwIp;
		public String pbxGwMac;
	}

	/*
	 * AP location
	 */
	public class AdmElemApLoc {
		public String bssid;
		public String location;
	}
	
	/**------------------------------------------
	 * VLAN attributes
	 * ------------------------------------------*/

	/* VLAN TRUNK */
	public static class AdmElemVlanTrunk {
		/**
		 * Shared by encodeElemVlanTrunk and decodeElemVlanTrunk. vlans must be non-null when
		 * encoding; the decoder always creates it, possibly empty.
		 */
		public ArrayList<AdmElemVlan>  vlans;
	}
	public static class AdmElemVlan {
		/**
		 * vlanSsidIdx lists the SSID indexes bound to this tag. encodeElemVlanTrunk dereferences
		 * it, so it must be non-null even when empty.
		 */
		public int vlanTag;
		public String vlanGw;
		public ArrayList<Integer> vlanSsidIdx;
	}
	
	/* AC STATUS */
	public class AdmElemAcStatus {
		/**
		 * Only one branch is filled. With vlanEnabled set, vlanStatus holds the trunk entries and
		 * wanIp stays null; without it, wanIp is set and vlanStatus stays null. lanIp and cwMac
		 * are set in both cases.
		 */
		public boolean vlanEnabled; /* TRUE-1, FALSE-0 */
		public String lanIp;
		/* vlan enable = 0 */
		public String wanIp;
		/* vlan enable = 1 */ 
		public ArrayList<AdmElemVlanStatus> vlanStatus;
		public String cwMac;
		
	}

	public class AdmElemVlanStatus {
		/**
		 * One entry of vlan_trunk_status; all three fields are required by decodeElemAcStatus.
		 */
		public int vlanTag;
		public String vlanIfaceName;
		public String vlanIfaceIp;
	}
	
	public class AdmElemVlanSupport {
		/**
		 * vlanSupport is the raw int; acType stays 0 when the reply has no ac_type.
		 */
		public int vlanSupport;
		public int acType;
	}

	public static class AdmElemTimezone {
		public String timezone;
		public String zonename;
		
		/**
		 * decodeElemTimezone builds it with two empty strings and then overwrites both, so a
		 * successfully decoded instance never keeps those placeholders.
		 */
		public AdmElemTimezone(String timezone, String zonename) {
			this.timezone = timezone;
			this.zonename = zonename;
		}
	}
	
	public static class AdmElemLicenseState {
		
		/**
		 * license_list is null when the reply has no license_list key and an empty list when the
		 * array is empty, so callers can tell the two cases apart.
		 */
		public int license_state;

		public ArrayList<String> license_list;

		public int license_used_cnt;

		public int license_lack_cnt;

		
	}

    public class AdmElemAntifishCfg {
    		/**
    		 * Flat copy of antifish_cfg; decodeElemAntifishCfg requires all five ints.
    		 */
    		public int enable;
    		public int action_hour;
    		public int action_min;
    		public int action_sec;
    		public int action_interval;
    }
    
	public class AdmElemAntifishRec {
		/**
		 * recTime can be null even in a record that was kept, because parseAntifishRecTime absorbs
		 * its own errors and returns null. recFishApList likewise becomes null if any listed AP is
		 * incomplete.
		 */
		public AdmElemAntifishRecTime recTime;
		public ArrayList<AdmElemAntifishRecFishAp> recFishApList;
	}

	public class AdmElemAntifishRecTime {
		public int year;
		public int mon;
		public int day;
		public int hour;
		public int min;
		public int sec;
		
		/**
		 * Joins the fields without zero padding, so hour 9, min 4 and sec 0 end the text as
		 * "9:4:0".
		 */
		public String getDate() {
			return year+"-"+mon+"-"+day+" "+hour+":"+min+":"+sec;
		}
    }
    
	public class AdmElemAntifishRecFishAp {
		public String ssid;
		public String bssid;
		public int chan;
		/**
		 * ap_bssid comes from neigh_mac and ap_loc from neigh_loc.
		 */
		public String ap_bssid;
		public String ap_loc;
		
    }

	/* PORTAL */
	public static class AdmElemPortalCfg {
		/**
		 * Decoded portal settings. portalSmsType is PORTAL_SMS_TYPE_UNKNOWN unless portalMode
		 * equals PORTAL_MODE_SMS, and aliSms is filled only when the SMS type equals
		 * PORTAL_SMS_TYPE_ALIYUN.
		 */
		public int enabled;
		public int portalMode;
		public int portalSmsType;
		public AdmElemAliSms aliSms;
		public String picText;
		public int picTextSize;
		public String picTextColor;
		public String greeting;
		public int greetingSize;
		public String greetingColor;
		public String slogan;
		public int sloganSize;
		public String sloganColor;
		public String adUrl;
		public String gwInterface;
	}

	public static class AdmElemAliSms {
		/**
		 * Four strings written into and read from the aliyunSmsCfg object.
		 */
		public String accessKeyId;
		public String accessKeySecret;
		public String signName;
		public String templateCode;
	}

	public class AdmElemPortalSsidGwIf {
		/**
		 * One ssid and gateway interface pair from the ssid_gw_interfaces array.
		 */
		public String ssid;
		public String gwIf;
	}

	public class AdmElemPortalMssid {
		/**
		 * related is an int. The ssid key is optional, and when it is absent
		 * portal_mssid_related_ssid is null.
		 */
		public int portal_mssid_related;
		public String portal_mssid_related_ssid;
	}

	/* WIFI CHAN/TXPWR */
	public class AdmElemApWifiChan {
		/**
		 * cwMac is read from ap_mac. devChans is null when the reply has no channel list and empty
		 * when the list is empty.
		 */
		public String cwMac;
		public ArrayList<AdmElemDevChan> devChans;
	}

	public class AdmElemDevChan {
		public int wifiDev;
		public int chan;
	}

	public class AdmElemApWifiTxpwr {
		/**
		 * Same shape as AdmElemApWifiChan: devTxpwrs is null without a txpower list and empty for
		 * an empty one.
		 */
		public String cwMac;
		public ArrayList<AdmElemDevTxpwr> devTxpwrs;
	}

	public class AdmElemDevTxpwr {
		public int wifiDev;
		public int txpwr;
	}

	// PORTAL
	public static int PORTAL_MODE_WEB;
	/**
	 * PORTAL_MODE_WEB, declared just above with no initializer, holds 0, and PORTAL_MODE_SMS is 1;
	 * none of these portal statics are final.
	 */
	public static int PORTAL_MODE_SMS = 1;
	public static int PORTAL_SMS_TYPE_UNKNOWN = -1;
	/**
	 * With no initializer this holds 0, so an SMS type of 0 is what selects the credential block
	 * in encodeElemPortalCfg and decodeElemPortalCfg.
	 */
	public static int PORTAL_SMS_TYPE_ALIYUN;
	/**
	 * Color names sent as plain strings in the *_color fields.
	 */
	public static String PORTAL_FONT_COLOR_BLACK = "black";
	public static String PORTAL_FONT_COLOR_BLUE = "blue";
	public static String PORTAL_FONT_COLOR_GREEN = "green";
	public static String PORTAL_FONT_COLOR_RED = "red";
	public static String PORTAL_FONT_COLOR_WHITE = "white";

	public static final String YCM_ADM_ELEM_OBJ_PORTAL_CFG = "portal_cfg";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_ENABLE = "portal_enable";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_MODE = "portal_mode";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_SMS_TYPE = "portal_sms_type";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_CFG = "aliyunSmsCfg";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_AK_ID = "accessKeyId";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_AK_SECRET = "accessKeySecret";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_SIGN_NAME = "signName";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_TMPLT_CODE = "templateCode";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT = "pic_text";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_GREETING = "greeting";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN = "slogan";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT_SZ = "pic_text_sz";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_GREETING_SZ = "greeting_sz";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN_SZ = "slogan_sz";	
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT_COLOR = "pic_text_color";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_GREETING_COLOR = "greeting_color";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN_COLOR = "slogan_color";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_AD_URL = "ad_url";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_GW_IF = "gw_if";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_CHK_INTVL = "check_interval";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_CLT_TIMEOUT = "clt_timeout";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_MSSID = "portal_mssid";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_MSSID_RELATED = "related";
	/**
	 * Same text as YCM_ADM_ELEM_OBJ_SSID. Inside portal objects it names the SSID of a
	 * ssid/gateway pair or the related SSID.
	 */
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_SSID = "ssid";
	public static final String YCM_ADM_ELEM_OBJ_PORTAL_SSID_GW_IF = "ssid_gw_interfaces";
	
	/**
	 * Element ids, not JSON keys; GET builders put these ints into the elem_get_elems array. They
	 * are not listed in numeric order: GET_ELEMS is 2 and AUTH is 3.
	 */
	public static final int YCM_ADM_ELEM_RESULT_CODE = 1;
	public static final int YCM_ADM_ELEM_AUTH = 3;
	public static final int YCM_ADM_ELEM_GET_ELEMS = 2;
	public static final int YCM_ADM_ELEM_NET_CFG = 4;
	public static final int YCM_ADM_ELEM_AP_LOC = 5;
	public static final int YCM_ADM_ELEM_BYE = 6;
	public static final int YCM_ADM_ELEM_REBOOT = 7;
	public static final int YCM_ADM_ELEM_AP_OVERVIEW = 8;
	public static final int YCM_ADM_ELEM_AP_STATUS = 9;
	public static final int YCM_ADM_ELEM_AC_INFO = 10;
	public static final int YCM_ADM_ELEM_DIAGNOSE = 11;
	public static final int YCM_ADM_ELEM_DMZ_RT_ADD = 12;
	public static final int YCM_ADM_ELEM_DMZ_RT_DEL = 13;
	public static final int YCM_ADM_ELEM_DMZ = 14;
	public static final int YCM_ADM_ELEM_AP_RM = 15;
	public static final int YCM_ADM_ELEM_NFC_PARM = 16;
	public static final int YCM_ADM_ELEM_NFC_PURGE = 17;
	public static final int YCM_ADM_ELEM_IMG_VER = 18;
	public static final int YCM_ADM_ELEM_SYM_PBX = 19;
	public static final int YCM_ADM_ELEM_SYM_PERM_SET = 20;
	public static final int YCM_ADM_ELEM_CW_WAN_IP = 21;
	public static final int YCM_ADM_ELEM_MSSID = 22;
	public static final int YCM_ADM_ELEM_SSID_OPER = 23;
	public static final int YCM_ADM_ELEM_80211KV = 24;
	public static final int YCM_ADM_ELEM_ANTIFISH_CFG = 25;
	public static final int YCM_ADM_ELEM_ANTIFISH_REC = 26;
	public static final int YCM_ADM_ELEM_TIMEZONE = 27;
	public static final int YCM_ADM_ELEM_PORTAL_CFG = 28;
	public static final int YCM_ADM_ELEM_PORTAL_SSID_GW_IF = 29;
	public static final int YCM_ADM_ELEM_PORTAL_MSSID = 30;
	public static final int YCM_ADM_ELEM_LICENSE_INFO = 31;
	public static final int YCM_ADM_ELEM_AP_MODE = 32;
	public static final int YCM_ADM_ELEM_LICENSE_STATE = 33;
	public static final int YCM_ADM_ELEM_LICENSE_CHECK = 34;
	public static final int YCM_ADM_ELEM_SSID_TC = 35;
	public static final int YCM_ADM_ELEM_WIFI_DEV_CHAN = 36;
	public static final int YCM_ADM_ELEM_WIFI_DEV_TXPWR = 37;
	public static final int YCM_ADM_ELEM_TARGET_AP = 38;	
	public static final int YCM_ADM_ELEM_AC_TYPE = 39;
	public static final int YCM_ADM_ELEM_VLAN_SUPPORT = 40;
	public static final int YCM_ADM_ELEM_VLAN_TRUNK = 41;
	public static final int YCM_ADM_ELEM_AC_STATUS = 42;
	public static final int YCM_ADM_ELEM_ALL_SSID = 43;

    /**
     * Builds an AUTH request (msg_type 1). With seqNum 7 the root holds elem_msg_hdr {adm_ver 1,
     * msg_type 1, seq_num 7} and elem_auth {usr_name, usr_pwd}, and the method returns null if
     * either encoder reports failure.
     */
    public String createMsgAuth(int seqNum, String usrName, String usrPwd) {
	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		// The header is added first; if it fails, no element is added and the caller gets null
		// instead of a partial message.
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_AUTH, seqNum);
		if (!ret) {
			return null;
		}
		
		// A null name or password is dropped by JSONObject.put rather than sent as JSON null, so
		// the element then lacks that key.
		ret = encodeElemAuth(jsRoot, usrName, usrPwd);
		if (!ret) {
			return null;
		}


		// Serialized compactly, with no whitespace.
		jsonStr = jsRoot.toString();
		
		return jsonStr;
    }
    
    
    /**
     * Pattern for every single-element GET builder below: a header with msg_type 5, then
     * elem_get_elems holding one element id, here 10 (YCM_ADM_ELEM_AC_INFO). With seqNum 3 the
     * message carries seq_num 3 and elem_get_elems [10].
     */
    public String createMsgGetAcInfo(int seqNum) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		// The array holds int ids, not the string keys used in replies, and a fresh array is made
		// per call so messages never share it.
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_AC_INFO);
		

		// encodeElemGetElems fails only on a null root or array, neither possible here, or on a
		// JSONException.
		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    }


    /**
     * Requests id 8, the AP overview; decodeElemApOverview turns an elem_ap_overview array into a
     * list.
     */
    public String createMsgGetApOverview(int seqNum) {
	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}

		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_AP_OVERVIEW);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    }
    
    /**
     * Requests id 22; decodeElemMssidOverview reads an elem_mssid array, parsing each entry
     * through parseSsidInfo.
     */
    public String createMsgGetMssidOverview(int seqNum) {
    	
 	boolean ret = false;
	String jsonStr = null;

	JSONObject jsRoot = new JSONObject();
	
	ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
	if (!ret) {
		return null;
	}

	JSONArray jsArray = new JSONArray();
	jsArray.put(YCM_ADM_ELEM_MSSID);
	

	ret = encodeElemGetElems(jsRoot, jsArray);
	if (!ret) {
		return null;
	}


	jsonStr = jsRoot.toString();
	
	return jsonStr;

    }

    
    /**
     * Requests id 14; decodeElemDmz reads an elem_dmz object holding a count and a route array.
     */
    public String createMsgGetDmz(int seqNum) {
     	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}

		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_DMZ);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;

    }

    
    /**
     * Requests id 4; decodeElemNetCfg reads an elem_net_cfg object.
     */
    public String createMsgGetNetCfg(int seqNum) {
	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_NET_CFG);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    }

    
    /**
     * Requests id 9; decodeElemApStatus reads a single elem_ap_status object.
     */
    public String createMsgGetApStatus(int seqNum) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_AP_STATUS);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    }

    
    /**
     * Requests id 11; decodeElemDiagnose reads elem_diagnose as one string.
     */
    public String createMsgGetDiagnose(int seqNum) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_DIAGNOSE);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    	
    }

    
    /**
     * Requests id 16; decodeElemNfcParm reads elem_nfc_parm.
     */
    public String createMsgGetNfcParm(int seqNum) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_NFC_PARM);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    	
    }
    
    /**
     * Requests id 24; decodeElem80211kvParm reads the 80211kv object.
     */
    public String createMsgGet80211kvParm(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_80211KV);

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    
    }
    
    /**
     * Requests id 19; decodeElemSymPbx reads elem_sym_pbx.
     */
    public String createMsgGetSymPbx(int seqNum) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_SYM_PBX);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    	
    }
    
    
    /**
     * Requests id 32; decodeElemApMode reads ap_mode as a flat int.
     */
    public String createMsgGetApMode(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_AP_MODE);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    	
    }
    
    /**
     * Requests id 18; decodeElemImgVer reads elem_img_ver.
     */
    public String createMsgGetImgVer(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_IMG_VER);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    }

    
    /**
     * Requests id 21; decodeElemCwWanIp reads elem_cw_wan_ip as a flat string.
     */
    public String createMsgGetCwWanIp(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_CW_WAN_IP);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    
    }

    /**
     * Requests id 25; decodeElemAntifishCfg reads antifish_cfg.
     */
    public String createMsgGetAntifishCfg(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_ANTIFISH_CFG);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }

    /**
     * Requests id 26; decodeElemAntifishRec reads an antifish_rec array.
     */
    public String createMsgGetAntifishRec(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_ANTIFISH_REC);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }

    /*timezone*/
    public String createMsgGetTimezone(int seqNum) {
    	
    	 // Requests id 27; decodeElemTimezone reads the nested timezone object.
    	 boolean ret = false;
    	 String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_TIMEZONE);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }
    
    /**
     * Requests id 33; decodeElemLicenseState reads license_state.
     */
    public String createMsgGetLicenseState(int seqNum) {
    	
   	 	boolean ret = false;
   	 	String jsonStr = null;
    	 	
   		// Root Element that wraps all elements
   		JSONObject jsRoot = new JSONObject();
   		
   		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
   		if (!ret) {
   			return null;
   		}
   		
   		JSONArray jsArray = new JSONArray();
   		jsArray.put(YCM_ADM_ELEM_LICENSE_STATE);
   		

   		ret = encodeElemGetElems(jsRoot, jsArray);
   		if (!ret) {
   			return null;
   		}

   		jsonStr = jsRoot.toString();
   		
   		return jsonStr;
       	
    
    }
    
    /**
     * Requests id 28; decodeElemPortalCfg reads portal_cfg.
     */
    public String createMsgGetPortalCfg(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_PORTAL_CFG);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }

    /**
     * Requests id 29; decodeElemPortalSsidGwIf reads the ssid_gw_interfaces array.
     */
    public String createMsgGetPortalSsidGwIf(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_PORTAL_SSID_GW_IF);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }
    
    /**
     * Requests id 30; decodeElemPortalMssid reads portal_mssid.
     */
    public String createMsgGetPortalMssid(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_PORTAL_MSSID);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }

    /* channel, txpwr */
    public String createMsgGetApWifiChan(int seqNum, String targetApMac) {
    	
	 	// Requests id 36 for one AP. When targetApMac is non-null, a target_ap object {ap_mac} is
	 	// added beside elem_get_elems; when it is null, the request has no target_ap at all.
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}

		//encodeElemTargetAp
		if (targetApMac != null) {
			// encodeElemTargetAp is reached only with a non-null MAC, so here it can fail only on
			// a JSONException.
			ret = encodeElemTargetAp(jsRoot, targetApMac);
			if (!ret) {
				return null;
			}
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_WIFI_DEV_CHAN);

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }
    
    public String createMsgGetApWifiTxpwr(int seqNum, String targetApMac) {
    	
	 	// Same as the channel request but with id 37; the MAC again goes into target_ap only when
	 	// non-null.
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}

		//encodeElemTargetAp
		if (targetApMac != null) {
			ret = encodeElemTargetAp(jsRoot, targetApMac);
			if (!ret) {
				return null;
			}
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_WIFI_DEV_TXPWR);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    
    }
    

    /* VLAN */
    public String createMsgGetVlanSupport(int seqNum) {
    	
	 	// Asks for two ids in one request, giving elem_get_elems [40, 39]; decodeElemVlanSupport
	 	// reads vlan_support and ac_type from the same reply root.
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_VLAN_SUPPORT);
		// ac_type is requested alongside vlan support because decodeElemVlanSupport fills both
		// fields of AdmElemVlanSupport from one reply.
		jsArray.put(YCM_ADM_ELEM_AC_TYPE);

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    	
    }
    
    public String createMsgGetLicenseStateAndVlanSupport(int seqNum) {
    	
	 	// Combines three ids, [40, 39, 33], so a single reply can feed both decodeElemVlanSupport
	 	// and decodeElemLicenseState.
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_VLAN_SUPPORT);
		jsArray.put(YCM_ADM_ELEM_AC_TYPE);
		jsArray.put(YCM_ADM_ELEM_LICENSE_STATE);

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    	
    }
   
    /* vlan trunk*/
    public String createMsgGetVlanTrunk(int seqNum) {
    	
	 	// Requests id 41; decodeElemVlanTrunk reads vlan_trunk as a bare array.
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_VLAN_TRUNK);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    	
    }
  
    
    /**
     * Requests id 42; decodeElemAcStatus reads ac_status.
     */
    public String createMsgGetAcStatus(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_AC_STATUS);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    	
    }
    
    /**
     * Requests id 43; decodeElemAllSsid reads the all_ssid array.
     */
    public String createMsgGetAllSsid(int seqNum) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_GET, seqNum);
		if (!ret) {
			return null;
		}
		
		JSONArray jsArray = new JSONArray();
		jsArray.put(YCM_ADM_ELEM_ALL_SSID);
		

		ret = encodeElemGetElems(jsRoot, jsArray);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    	
    }
  
    
    /**
     * SET (msg_type 3) of the flat network config. There is no start parameter because
     * encodeElemNetCfg always writes STA_DHCP_START, and encryp decides whether psk_pwd and
     * radius_svr_ip reach the message.
     */
    public String createMsgSetNetCfg(int seqNum, 
    		String sta_dhcp_ip, 
    		String sta_dhcp_netmask, 
		int sta_dhcp_limit,
		int dhcp_lease_time,
    		String ssid_2g,
    		String ssid_5g,
    		int encryp,
    		String psk_pwd,
    		String radius_svr_ip) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemNetCfg(jsRoot, 
						sta_dhcp_ip, 
						sta_dhcp_netmask, 
						sta_dhcp_limit,
						dhcp_lease_time,
						ssid_2g,
						ssid_5g,
						encryp,
						psk_pwd,
						radius_svr_ip );

		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	

    }

    
    /**
     * SET carrying elem_ap_loc {ap_mac, ap_location}; a null apLoc or apMac is dropped from the
     * element.
     */
    public String createMsgSetApLoc(int seqNum, 
    								String apMac, String apLoc) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemApLoc(jsRoot, 
							apMac,apLoc);

		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    		
    }    
    
    /**
     * SET carrying elem_ap_rm, where acIp is sent under the wan_ip key next to ap_mac.
     */
    public String createMsgRmStaleAp(int seqNum, String acIp, String apMac) {
    	
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemApRemove(jsRoot, acIp, apMac);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    }
    
    /* DMZ */
    public String createMsgDelDmzRt(int seqNum, String dstIp) {
	
    	 	// SET whose only element is elem_dmz_rt_del {dmz_rt_dst}.
    	 	boolean ret = false;
    	 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemDmzRtDel(jsRoot,dstIp);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    }

    public String createMsgAddDmzRt(int seqNum, String dstIp) {
    	
    	// Same shape as the delete message, except that the element key is elem_dmz_rt_add.
    	boolean ret = false;
    	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemDmzRtAdd(jsRoot, dstIp);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;
    	
    }
    /* DMZ end */
    
    /* NFC Parm */
    
    public String createMsgSetNfcParm(int seqNum, int enable, int level) {
    	
 	// SET carrying elem_nfc_parm with the two ints passed unchanged.
 	boolean ret = false;
 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemNfcParm(jsRoot, enable, level);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;

    }
    
    /* 802.11k/v */
    public String createMsgSet80211kvParm(int seqNum, int enable) {
    	
	 	// SET carrying the 80211kv object with the enable int passed unchanged.
	 	boolean ret = false;
	 	String jsonStr = null;
		 	
			// Root Element that wraps all elements
			JSONObject jsRoot = new JSONObject();
			
			ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
			if (!ret) {
				return null;
			}
			
			ret = encodeElem80211kvParm(jsRoot, enable);
			if (!ret) {
				return null;
			}


			jsonStr = jsRoot.toString();
			
			return jsonStr;

	    }

    public String createMsgSetAntifishCfg(int seqNum, int enable, int hour, int min, int sec, int interval) {
    	
    		// SET carrying antifish_cfg; hour, min, sec and interval are not range checked.
    		boolean ret = false;
    		String jsonStr = null;

    		JSONObject jsRoot = new JSONObject();
    		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemAntifishCfg(jsRoot, enable, hour, min, sec, interval);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    	}
    
    public String createMsgSetSymPermit(int seqNum, int symPermit) {
    	
 	// SET whose body is {"elem_sym_permit":{"elem_sym_permit":symPermit}}.
 	boolean ret = false;
 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemSymPermit(jsRoot, symPermit);
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;

    }
 
    public String createMsgSetNfcPurge(int seqNum) {
    	
 	// Takes only a sequence number; the body is elem_nfc_purge set to 1.
 	boolean ret = false;
 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemNfcPurge(jsRoot);
		if (!ret) {
			return null;
		}
		
		jsonStr = jsRoot.toString();
		
		return jsonStr;

    }
    /* NFC Parm End*/

    /*IMG VER*/
    public String createMsgSetImgVer(int seqNum, String swVer, String imgUrl) {
    	
 	// SET carrying elem_img_ver with sw_ver and img_url.
 	boolean ret = false;
 	String jsonStr = null;
	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemImgVer(jsRoot, swVer, imgUrl);
		if (!ret) {
			return null;
		}

		jsonStr = jsRoot.toString();
		
		return jsonStr;

    }    
    /*IMG VER END*/
     
    public String createMsgSetAuth(int seqNum, String usrName, String usrPwd) {
	    
     	// Same elem_auth body as createMsgAuth, but with msg_type 3 (SET) instead of 1 (AUTH).
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemAuth(jsRoot, usrName, usrPwd);
 		if (!ret) {
 			return null;
 		}


 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;
     }
     
     /**
      * ssidInfo must be non-null: encodeElemSsidOper reads its fields without a null check, so a
      * null here ends in NullPointerException rather than a null return.
      */
     public String createMsgSsidOper(int seqNum, int operCmd, AdmElemSsidInfo ssidInfo) {
 	    
          	boolean ret = false;
          	String jsonStr = null;

           	JSONObject jsRoot = new JSONObject();
           	
           	ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
           	if (!ret) {
           		return null;
           	}
           	
           	ret = encodeElemSsidOper(jsRoot, operCmd, ssidInfo);
           	if (!ret) {
           		return null;
           	}


           	jsonStr = jsRoot.toString();
           	
           	return jsonStr;
          }
     
    /*Timezone*/
    public String createMsgSetTimezone(int seqNum, String zonename, String timezone) {
	    
     	// The arguments come as zonename, then timezone; encodeElemTimezone places each under its
     	// own key, so swapping them swaps the values on the wire.
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemTimezone(jsRoot, zonename, timezone);
 		if (!ret) {
 			return null;
 		}


 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;
     }
    /*Timezone end*/
    
    /* LICENSE CHECK */
    public String createMsgLicenseCheck(int seqNum, ArrayList<String> licenseList, String licenseSvrIp, double longitude, double latitude, double altitude) {
	    
     	// licenseList must be non-null. NaN or infinite coordinates make the encoder's put throw,
     	// so the method then returns null.
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemLicenseCheck(jsRoot, licenseList, licenseSvrIp, longitude, latitude, altitude);
 		if (!ret) {
 			return null;
 		}


 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;
     }

    
    /**
     * SET carrying portal_cfg; see encodeElemPortalCfg for which of the many arguments are written
     * in each mode.
     */
    public String createMsgSetPortalCfg( int seqNum, int enabled, 
    		int portalMode, int portalSmsType, 
    		String picText, int picTextSize, String picTextColor, 
    		String greeting, int greetingSize, String greetingColor,
    		String slogan, int sloganSize, String sloganColor, 
    		String adUrl,
    		String gwIf,
    		AdmElemAliSms aliSms ) {
	    
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemPortalCfg( jsRoot, enabled, portalMode, portalSmsType, 
        		picText, picTextSize, picTextColor, greeting, greetingSize, greetingColor,
        		slogan, sloganSize, sloganColor, adUrl, gwIf, aliSms );
 		
 		if (!ret) {
 			return null;
 		}


 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;
     }

    
    /**
     * SET with {"ap_mode":{"ap_mode":apMode}}.
     */
    public String createMsgSetApMode( int seqNum, int apMode ) {
    	
	 	boolean ret = false;
	 	String jsonStr = null;
 	 	
		// Root Element that wraps all elements
		JSONObject jsRoot = new JSONObject();
		
		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
		if (!ret) {
			return null;
		}
		
		ret = encodeElemApMode( jsRoot, apMode );
		
		if (!ret) {
			return null;
		}


		jsonStr = jsRoot.toString();
		
		return jsonStr;

    }
   
    
    /* WIFI CHAN/TXPWR */
    public String createMsgApSet( int seqNum,
    		String targetApMac, 
    		boolean only2G,
    		int chan2G, int txpwr2G, 
    		int chan5G, int txpwr5G) {	    
     	// One SET carries both the channel element and the txpower element for the same AP; if the
     	// channel part fails, the txpower part is never tried. only2G drops the 5G entry from both
     	// lists, so chan5G and txpwr5G are then ignored.
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemWifiChan( jsRoot, targetApMac, only2G, chan2G, chan5G );
 		
		if (!ret) {
			return null;
		}

 		ret = encodeElemWifiTxpwr( jsRoot, targetApMac, only2G, txpwr2G, txpwr5G );
 		
		if (!ret) {
			return null;
		}

 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;

    }
    
    /* SSID traffic control */
    public String createMsgSsidTc( int seqNum,
    		String targetSsid, 
    		int bwLimit ) {	    
     	// SET carrying ssid_tc {ssid, bw_limit}; bwLimit is not compared with BANDWIDTH_LIMIT_MAX.
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemSsidTc( jsRoot, targetSsid, bwLimit );
 		
		if (!ret) {
			return null;
		}

 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;

    }
    
    /* VLAN */
    public String createMsgSetVlanTrunk( int seqNum, AdmElemVlanTrunk vlanTrunk ) {	    
     	// A null vlanTrunk makes encodeElemVlanTrunk return false, so this returns null.
     	boolean ret = false;
     	String jsonStr = null;
 	 	
 		// Root Element that wraps all elements
 		JSONObject jsRoot = new JSONObject();
 		
 		ret = encodeHdr(jsRoot, YCM_ADM_MSG_SET, seqNum);
 		if (!ret) {
 			return null;
 		}
 		
 		ret = encodeElemVlanTrunk( jsRoot, vlanTrunk );
 		
		if (!ret) {
			return null;
		}

 		jsonStr = jsRoot.toString();
 		
 		return jsonStr;

    }
    
    
    /**
     * Writes the header and reports success; it returns false only for a null root or a
     * JSONException, which is printed and swallowed. adm_ver is always 1, and seqNum is written as
     * given, so matching replies to requests is left to the caller.
     */
    public boolean encodeHdr(JSONObject jsRoot, int msgType, int seqNum) {
	
    	 	JSONObject jsObjHdr = null;
    		boolean ret = false;
    		
    		if (jsRoot == null) {
    			return ret;
    		}

    		jsObjHdr = new JSONObject();
		try {
			jsObjHdr.put(YCM_ADM_ELEM_OBJ_VERSION, 1);
			jsObjHdr.put(YCM_ADM_ELEM_OBJ_MSG_TYPE, msgType);
			jsObjHdr.put(YCM_ADM_ELEM_OBJ_SEQ_NUM, seqNum);
			// The header object is attached only after all three fields are in it, so a failure
			// never leaves a half-built header in the root.
			jsRoot.put(YCM_ADM_ELEM_OBJ_MSG_HDR, jsObjHdr);
			ret = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
    }
    
    /**
     * Adds elem_auth with the two strings; false only on a null root or a JSONException.
     */
    public boolean encodeElemAuth(JSONObject jsRoot, String usrName, String usrPwd) {
	
    	 	JSONObject jsObjAuth = null;
    		boolean ret = false;
    		if (jsRoot == null) {
    			return ret;
    		}

    		jsObjAuth = new JSONObject();
		try {
			jsObjAuth.put(YCM_ADM_ELEM_OBJ_USR_NAME, usrName);
			jsObjAuth.put(YCM_ADM_ELEM_OBJ_USR_PWD, usrPwd);
			jsRoot.put(YCM_ADM_ELEM_OBJ_AUTH, jsObjAuth);
			ret = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
    }
    
    /**
     * Adds the flat elem_net_cfg object, with sta_dhcp_start always STA_DHCP_START (10) rather
     * than a caller value. With YCM_SSID_ENCRYP_NONE neither the password nor radius_svr_ip is
     * written, even if values were passed.
     */
    public boolean encodeElemNetCfg(JSONObject jsRoot, 
    		String sta_dhcp_ip, 
    		String sta_dhcp_netmask, 
			int sta_dhcp_limit,
			int dhcp_lease_time,
    		String ssid_2g, 
    		String ssid_5g,
    		int encryp,
    		String pwd, 
    	    String radius_svr_ip ) {
    	
	 	JSONObject jsNetCfg = null;
		boolean ret = false;
		if (jsRoot == null) {
			return ret;
		}

		jsNetCfg = new JSONObject();
		try {
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_STA_IP, sta_dhcp_ip);
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_STA_MASK, sta_dhcp_netmask);
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_STA_START, STA_DHCP_START);
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_STA_LIMIT, sta_dhcp_limit);
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_DHCP_LEASE_TIME, dhcp_lease_time);

			jsNetCfg.put(YCM_ADM_ELEM_OBJ_SSID_2G, ssid_2g);
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_SSID_5G, ssid_5g);
			jsNetCfg.put(YCM_ADM_ELEM_OBJ_SSID_ENCRYP, encryp);
			// Every other mode writes ssid_pwd, and YCM_SSID_ENCRYP_8021X_EAP additionally writes
			// radius_svr_ip; e.g. the EAP mode yields ssid_encryp, radius_svr_ip and ssid_pwd.
			if (encryp != MssidItemData.YCM_SSID_ENCRYP_NONE) {
			    if (encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP)
			    	jsNetCfg.put(YCM_ADM_ELEM_OBJ_RADIUS_SVR_IP, radius_svr_ip);
			    jsNetCfg.put(YCM_ADM_ELEM_OBJ_SSID_PWD, pwd);
            }
			jsRoot.put(YCM_ADM_ELEM_OBJ_NET_CFG, jsNetCfg);
			ret = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;

    }
   
    /**
     * Adds elem_ap_loc holding ap_mac and ap_location.
     */
    public boolean encodeElemApLoc(JSONObject jsRoot, 
    								String mac, String location) {
	
    		JSONObject jsApLoc = null;
    		boolean ret = false;
    		if (jsRoot == null) {
    			return ret;
    		}

    		jsApLoc = new JSONObject();
		try {
			jsApLoc.put(YCM_ADM_ELEM_OBJ_AP_MAC, mac);
			jsApLoc.put(YCM_ADM_ELEM_OBJ_LOCATION, location);
			jsRoot.put(YCM_ADM_ELEM_OBJ_AP_LOC, jsApLoc);
			ret = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;

    }

    /**
     * Adds elem_ap_rm; the AC address travels under the wan_ip key.
     */
    public boolean encodeElemApRemove(JSONObject jsRoot, String acIp, String apMac) {
	    
       	JSONObject jsApRemove = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsApRemove = new JSONObject();
        	try {
        		jsApRemove.put(YCM_ADM_ELEM_OBJ_WAN_IP, acIp);
        		jsApRemove.put(YCM_ADM_ELEM_OBJ_AP_MAC, apMac);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_AP_RM, jsApRemove);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }

    /**
     * Adds elem_dmz_rt_del {dmz_rt_dst: dstIp}.
     */
    public boolean encodeElemDmzRtDel(JSONObject jsRoot, String dstIp) {
    
       	JSONObject jsDmzRtDel = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsDmzRtDel = new JSONObject();
        	try {
        		jsDmzRtDel.put(YCM_ADM_ELEM_OBJ_DMZ_RT_DST, dstIp);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_DMZ_RT_DEL, jsDmzRtDel);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }

    /**
     * Adds elem_dmz_rt_add {dmz_rt_dst: dstIp}, the mirror of the delete element.
     */
    public boolean encodeElemDmzRtAdd(JSONObject jsRoot, String dstIp) {
	    
       	JSONObject jsDmzRtAdd = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsDmzRtAdd = new JSONObject();
        	try {
        		jsDmzRtAdd.put(YCM_ADM_ELEM_OBJ_DMZ_RT_DST, dstIp);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_DMZ_RT_ADD, jsDmzRtAdd);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Adds elem_nfc_parm with nfc_enable and nfc_level.
     */
    public boolean encodeElemNfcParm(JSONObject jsRoot, int enable, int level) {
    
       	    JSONObject jsNfcParm = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsNfcParm = new JSONObject();
        	try {
        		jsNfcParm.put(YCM_ADM_ELEM_OBJ_NFC_ENABLE, enable);
        		jsNfcParm.put(YCM_ADM_ELEM_OBJ_NFC_LEVEL, level);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_NFC_PARM, jsNfcParm);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Adds the 80211kv object with its single enabled flag.
     */
    public boolean encodeElem80211kvParm(JSONObject jsRoot, int enable) {
        
       	    JSONObject jsObj80211kvParm = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}
            jsObj80211kvParm = new JSONObject();
        	try {
        		jsObj80211kvParm.put(YCM_ADM_ELEM_OBJ_80211KV_ENABLED, enable);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_80211KV, jsObj80211kvParm);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }

    /**
     * Adds antifish_cfg with enable, hour, min, sec and interval, all sent as given with no range
     * checks.
     */
    public boolean encodeElemAntifishCfg(JSONObject jsRoot, int enable, int hour, int min, int sec, int interval) {
	    
       	JSONObject jsObjAntifishCfg = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsObjAntifishCfg = new JSONObject();
        	try {
        		jsObjAntifishCfg.put(YCM_ADM_ELEM_OBJ_ANTIFISH_ENABLE, enable);
        		jsObjAntifishCfg.put(YCM_ADM_ELEM_OBJ_HOUR, hour);
        		jsObjAntifishCfg.put(YCM_ADM_ELEM_OBJ_MIN, min);
        		jsObjAntifishCfg.put(YCM_ADM_ELEM_OBJ_SEC, sec);
        		jsObjAntifishCfg.put(YCM_ADM_ELEM_OBJ_INTERVAL, interval);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_ANTIFISH_CFG, jsObjAntifishCfg);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
/**
 * Adds the timezone object. The parameter order is zonename, then timezone, while the puts write
 * timezone first; only the keys matter in the result.
 */
public boolean encodeElemTimezone(JSONObject jsRoot, String zonename, String timezone) {
	    
       	JSONObject jsTimezone = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsTimezone = new JSONObject();
        	try {
        		// The inner field uses the same key as the outer element, matching what
        		// decodeElemTimezone reads.
        		jsTimezone.put(YCM_ADM_ELEM_OBJ_TIMEZONE, timezone);
        		jsTimezone.put(YCM_ADM_ELEM_OBJ_ZONENAME, zonename);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_TIMEZONE, jsTimezone);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Builds portal_cfg. portal_sms_type is written only when portalMode equals PORTAL_MODE_SMS
     * (1), and the credential object only when, in addition, portalSmsType equals
     * PORTAL_SMS_TYPE_ALIYUN (0) and aliSms is non-null. For example, mode 1 with type 0 and a
     * null aliSms sends the type but no credentials.
     */
    public boolean encodeElemPortalCfg( JSONObject jsRoot, int enabled, 
    		int portalMode, int portalSmsType, 
    		String picText, int picTextSize, String picTextColor, 
    		String greeting, int greetingSize, String greetingColor,
    		String slogan, int sloganSize, String sloganColor, 
    		String adUrl,
    		String gwIf,
    		AdmElemAliSms aliSms ) {
    
       	JSONObject jsPortal = null;
       	JSONObject jsAliSms = null;

       	boolean ret = false;
        if (jsRoot == null) {
        	return ret;
        }

        jsPortal = new JSONObject();
        try {
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_ENABLE, enabled);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_MODE, portalMode);
        	if (portalMode == PORTAL_MODE_SMS) {
	        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_SMS_TYPE, portalSmsType);
	        	// The credentials are nested under aliyunSmsCfg inside portal_cfg, not placed at
	        	// the root.
	        	if (portalSmsType == PORTAL_SMS_TYPE_ALIYUN && aliSms != null) {
	        		jsAliSms = new JSONObject();
	        		jsAliSms.put(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_AK_ID, aliSms.accessKeyId);
	        		jsAliSms.put(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_AK_SECRET, aliSms.accessKeySecret);	        		
	        		jsAliSms.put(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_SIGN_NAME, aliSms.signName);	        		
	        		jsAliSms.put(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_TMPLT_CODE, aliSms.templateCode);
	        		jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_CFG, jsAliSms);
	        	}
        	}        	
        	// The display fields are written in every mode; null strings among them are dropped by
        	// put.
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT, picText);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT_SZ, picTextSize);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT_COLOR, picTextColor);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_GREETING, greeting);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_GREETING_SZ, greetingSize);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_GREETING_COLOR, greetingColor);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN, slogan);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN_SZ, sloganSize);
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN_COLOR, sloganColor);
        	if (adUrl != null) {
        		jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_AD_URL, adUrl);
        	}
        	jsPortal.put(YCM_ADM_ELEM_OBJ_PORTAL_GW_IF, gwIf);
        	jsRoot.put(YCM_ADM_ELEM_OBJ_PORTAL_CFG, jsPortal);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }

    /**
     * Adds license_check with the licence list as a JSON array, the server address and the three
     * coordinates.
     */
    public boolean encodeElemLicenseCheck(JSONObject jsRoot, 
    			ArrayList<String> licenseList, 
    			String licenseSvrIp,
    			double longitude,
    			double latitude,
    			double altitude) {
        
    	JSONObject jsElem = null;
    	JSONArray jsArray;

        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsElem = new JSONObject();
        	try {
        		jsArray = new JSONArray();
			// Copies the list in order; an empty list yields an empty array, and a null list
			// throws NullPointerException, which is not caught.
			for (int i = 0; i < licenseList.size(); i++) {
				jsArray.put(i, licenseList.get(i));
			}
	        	jsElem.put(YCM_ADM_ELEM_OBJ_LICENSE_LIST, jsArray);
	        	jsElem.put(YCM_ADM_ELEM_OBJ_LICENSE_SVR_IP, licenseSvrIp);	        		
	        	// put with a double throws JSONException for NaN or infinity; the catch below
	        	// turns that into false.
	        	jsElem.put(YCM_ADM_ELEM_OBJ_LONGITUDE, longitude);
	        	jsElem.put(YCM_ADM_ELEM_OBJ_LATITUDE, latitude);	
	        	jsElem.put(YCM_ADM_ELEM_OBJ_ALTITUDE, altitude);
	        	jsRoot.put(YCM_ADM_ELEM_OBJ_LICENSE_CHECK, jsElem);
	      	ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    /**
     * Nests the permit int under a key with the same name as the element.
     */
    public boolean encodeElemSymPermit(JSONObject jsRoot, int symPermit) {
	    
       	JSONObject jsSymPermit = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsSymPermit = new JSONObject();
        	try {
        		jsSymPermit.put(YCM_ADM_ELEM_OBJ_SYM_PERMIT, symPermit);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_SYM_PERMIT, jsSymPermit);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Nests the mode int under a key with the same name as the element, the form
     * createMsgSetApMode sends.
     */
    public boolean encodeElemApMode(JSONObject jsRoot, int apMode) {
    
       	JSONObject jsMode = null;
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsMode = new JSONObject();
        	try {
        		jsMode.put(YCM_ADM_ELEM_OBJ_AP_MODE, apMode);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_AP_MODE, jsMode);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Produces {"wifi_dev_chan":{"ap_mac":apMac,"wifi_dev_chan_list":[...]}}. With only2G false
     * and channels 6 and 36, the list is [{wifi_dev 0, wifi_dev_chan 6},{wifi_dev 1, wifi_dev_chan
     * 36}]. A null apMac drops the ap_mac key.
     */
    public boolean encodeElemWifiChan(JSONObject jsRoot, String apMac, boolean only2G, int chan2G, int chan5G) {
	    
       	JSONObject jsAp = null;
       	JSONObject jsChan = null;
       	JSONArray jsArray = null;
       	
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsAp = new JSONObject();
        	try {
        		jsAp.put(YCM_ADM_ELEM_OBJ_AP_MAC, apMac);

        		jsArray = new JSONArray();
        		
        		// The 2G entry is always present, and a new JSONObject is made for the 5G entry so
        		// the first entry is not overwritten.
        		jsChan = new JSONObject();
        		jsChan.put(YCM_ADM_ELEM_OBJ_WIFI_DEV, YCM_WIFI_DEV_2G);
        		jsChan.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN, chan2G);
        		jsArray.put(jsChan);
        		
        		if (only2G == false) {
	        		jsChan = new JSONObject();
	        		jsChan.put(YCM_ADM_ELEM_OBJ_WIFI_DEV, YCM_WIFI_DEV_5G);
	        		jsChan.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN, chan5G);
	        		jsArray.put(jsChan);       			
        		}
        		jsAp.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN_LIST, jsArray);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN, jsAp);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }

    /**
     * Same layout as encodeElemWifiChan, with wifi_dev_txpower values. For example, only2G true
     * with txpwr2G 20 yields the single entry {wifi_dev 0, wifi_dev_txpower 20}, and txpwr5G is
     * ignored.
     */
    public boolean encodeElemWifiTxpwr(JSONObject jsRoot, String apMac, boolean only2G, int txpwr2G, int txpwr5G) {
	    
       	JSONObject jsAp = null;
       	JSONObject jsPwr = null;
       	JSONArray jsArray = null;
       	
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsAp = new JSONObject();
        	try {
        		jsAp.put(YCM_ADM_ELEM_OBJ_AP_MAC, apMac);

        		jsArray = new JSONArray();
        		
        		jsPwr = new JSONObject();
        		jsPwr.put(YCM_ADM_ELEM_OBJ_WIFI_DEV, YCM_WIFI_DEV_2G);
        		jsPwr.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR, txpwr2G);
        		jsArray.put(jsPwr);
        		
        		if (only2G == false) {
	        		jsPwr = new JSONObject();
	        		jsPwr.put(YCM_ADM_ELEM_OBJ_WIFI_DEV, YCM_WIFI_DEV_5G);
	        		jsPwr.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR, txpwr5G);
	        		jsArray.put(jsPwr);       			
        		}
        		jsAp.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR_LIST, jsArray);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR, jsAp);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /* SSID traffic control */
    public boolean encodeElemSsidTc(JSONObject jsRoot, String targetSsid, int bwLimit) {
	    
       	// Adds ssid_tc with the target SSID and the bandwidth limit, both passed unchanged.
       	JSONObject jsSsidTc = null;      	
        	boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	jsSsidTc = new JSONObject();
        	try {
        		jsSsidTc.put(YCM_ADM_ELEM_OBJ_SSID, targetSsid);
        		jsSsidTc.put(YCM_ADM_ELEM_OBJ_BW_LIMIT, bwLimit);
        		jsRoot.put(YCM_ADM_ELEM_OBJ_SSID_TC, jsSsidTc);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Adds elem_img_ver with sw_ver and img_url.
     */
    public boolean encodeElemImgVer(JSONObject jsRoot,
   		String swVer, String imgUrl) {
	
   	 	JSONObject jsImgVer = null;
   		boolean ret = false;
   		if (jsRoot == null) {
   			return ret;
   		}

   		jsImgVer = new JSONObject();
			try {
				jsImgVer.put(YCM_ADM_ELEM_OBJ_SW_VER, swVer);
				jsImgVer.put(YCM_ADM_ELEM_OBJ_IMG_URL, imgUrl);
				jsRoot.put(YCM_ADM_ELEM_OBJ_IMG_VER, jsImgVer);
				ret = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
    }
    
    /**
     * Writes elem_nfc_purge as the int 1 directly on the root rather than as a nested object.
     */
    public boolean encodeElemNfcPurge(JSONObject jsRoot) {
	
       	    boolean ret = false;
        	if (jsRoot == null) {
        		return ret;
        	}

        	try {
        		jsRoot.put(YCM_ADM_ELEM_OBJ_NFC_PURGE, YCM_TRUE);
      		ret = true;
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	return ret;
    }
    
    /**
     * Stores the caller's JSONArray itself under elem_get_elems rather than a copy, so changing
     * that array before toString would change the message.
     */
    public boolean encodeElemGetElems(JSONObject jsRoot, JSONArray jsArray) {
    	
 	   	boolean ret = false;
    	if ((jsRoot == null) || (jsArray == null)) {
    		return ret;
    	}

    	try {
    		jsRoot.put(YCM_ADM_ELEM_OBJ_GET_ELEMS, jsArray);
  		ret = true;
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
 
    /**
     * Adds target_ap {ap_mac}. A null MAC returns false instead of producing an empty object.
     */
    public boolean encodeElemTargetAp(JSONObject jsRoot, String targetApMac) {

    	boolean ret = false;
		if ((jsRoot == null) || (targetApMac == null)) {
			return ret;
		}

		JSONObject jsApMac = null;
		try {
			jsApMac = new JSONObject();
			jsApMac.put(YCM_ADM_ELEM_OBJ_AP_MAC, targetApMac);
			jsRoot.put(YCM_ADM_ELEM_OBJ_TARGET_AP, jsApMac);
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

   /**
    * Writes elem_bye with value 0 (YCM_FALSE) directly on the root, not as a nested object.
    */
   public boolean encodeElemBye(JSONObject jsRoot) {
    
   	 boolean ret = false;
    	if (jsRoot == null) {
    		return ret;
    	}

    	try {
    		jsRoot.put(YCM_ADM_ELEM_OBJ_BYE, YCM_FALSE);
  		ret = true;
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
   
   /**
    * Adds elem_ssid_oper, which holds the ssid_info object built from ssidInfo and the operation
    * command. ssidInfo is dereferenced unchecked, so a null argument throws NullPointerException
    * instead of returning false.
    */
   public boolean encodeElemSsidOper(JSONObject jsRoot, int operCmd, AdmElemSsidInfo ssidInfo) {
	   
	   boolean ret = false;
	   if (jsRoot == null) {
		   return ret;
	   }
	   
	   JSONObject jsSsidOper = new JSONObject();
	   JSONObject jsSsidInfo = new JSONObject();
	   try {
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_SSID_IDX, ssidInfo.idx);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_STA_IP, ssidInfo.sta_dhcp_ip);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_STA_MASK, ssidInfo.sta_dhcp_netmask);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_STA_START, ssidInfo.sta_dhcp_start);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_STA_LIMIT, ssidInfo.sta_dhcp_limit);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_DHCP_LEASE_TIME, ssidInfo.dhcp_lease_time);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_WIFI_IFACE, ssidInfo.wifi_iface);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_SSID, ssidInfo.ssid);
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_SSID_ENCRYP, ssidInfo.ssid_encryp);
		   // The password is written for any encryption other than NONE, and the RADIUS address
		   // only for 802.1X EAP. bw_limit and access_zone are written in every case.
		   if (ssidInfo.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE) {
			   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_SSID_PWD, ssidInfo.ssid_pwd);
			   if (ssidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP) {
				   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_RADIUS_SVR_IP, ssidInfo.radius_svr_ip);
			   }
		   }
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_BW_LIMIT, ssidInfo.bw_limit);
		   
		   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_ACCESS_ZONE, ssidInfo.access_zone);
		   // Subnet data is added only in the YCM_SSID_ACCESS_STA_SUBNET zone; in other zones
		   // access_subnet_num is absent.
		   if (ssidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET) {
			   Utils.logwtf("encodeElemSsidOper: ssidInfo.accessSubnetCount: " + ssidInfo.accessSubnetCount);
			   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_ACCESS_SUBNET_NUM, ssidInfo.accessSubnetCount);
			   // A count of 0 sends access_subnet_num 0 and no array. Above 0, the list is walked
			   // by its own size, not by the count; e.g. count 3 with two entries sends num 3 and
			   // a two-element array.
			   if (ssidInfo.accessSubnetCount > 0) {
				   JSONArray array = new JSONArray();
				   for (int i = 0; i < ssidInfo.accessSubnets.size(); i++) {
					   AdmElemAccessSubnet accessSubnet = ssidInfo.accessSubnets.get(i);
					   // A null entry is skipped but its index still applies to later ones.
					   // JSONArray.put(index, value) pads missing positions with null, so a list
					   // [A, null, C] becomes [A, null, C] in JSON.
					   if (accessSubnet != null) {
						   Utils.logwtf("encodeElemSsidOper: i=" + i + " ip=" + accessSubnet.subnet_ip + " netmask=" + accessSubnet.subnet_netmask);
						   JSONObject obj = new JSONObject();
						   obj.put(YCM_ADM_ELEM_OBJ_ACCESS_SUBNET, accessSubnet.subnet_ip);               
						   obj.put(YCM_ADM_ELEM_OBJ_ACCESS_NETMASK, accessSubnet.subnet_netmask);              
						   array.put(i, obj);
					   }
				   }
				   jsSsidInfo.put(YCM_ADM_ELEM_OBJ_ACCESS_SUBNET_ARRAY, array);
			   }
		   }
		   
		   // ssid_info and ssid_oper_cmd sit side by side inside elem_ssid_oper.
		   jsSsidOper.put(YCM_ADM_ELEM_OBJ_SSID_INFO, jsSsidInfo);
		   jsSsidOper.put(YCM_ADM_ELEM_OBJ_SSID_OPER_CMD, operCmd);
		   jsRoot.put(YCM_ADM_ELEM_OBJ_SSID_OPER, jsSsidOper);
		   ret = true;
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   return ret;
   }
   
   /**
    * Sends vlan_trunk as a bare JSON array with one object per AdmElemVlan, in list order. A null
    * vlans or vlanSsidIdx list throws NullPointerException, which is not caught. For example, one
    * vlan with tag 100, gateway G and indexes [0, 2] becomes [{vlan_tag:100, vlan_gw:G,
    * vlan_ssid_idx:[0,2]}].
    */
   public boolean encodeElemVlanTrunk(JSONObject jsRoot,  AdmElemVlanTrunk vlanTrunk) {
   
    	boolean ret = false;
		if ((jsRoot == null) || (vlanTrunk == null)) {
			return ret;
		}

		try {
			JSONArray jsArray = new JSONArray();
			for (int i = 0; i < vlanTrunk.vlans.size(); i++) {
				AdmElemVlan vlan = vlanTrunk.vlans.get(i);
				// vlan data
				JSONObject jsVlanTrunk = new JSONObject();
				jsVlanTrunk.put(YCM_ADM_ELEM_OBJ_VLAN_TAG, vlan.vlanTag);
				// A null gateway is dropped by put, so that entry has no vlan_gw key, and
				// decodeElemVlanTrunk would then fail to read the entry back.
				jsVlanTrunk.put(YCM_ADM_ELEM_OBJ_VLAN_GW, vlan.vlanGw);
				JSONArray jsSsidIdx = new JSONArray();
				for (int j = 0; j < vlan.vlanSsidIdx.size(); j++ ) {
					jsSsidIdx.put(j, vlan.vlanSsidIdx.get(j));
				}
				jsVlanTrunk.put(YCM_ADM_ELEM_OBJ_VLAN_SSID_IDX, jsSsidIdx);
				jsArray.put(i, jsVlanTrunk);
			}
			jsRoot.put(YCM_ADM_ELEM_OBJ_VLAN_TRUNK, jsArray);
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
    }
   
    /*-----------------------------------------------------------
     * Below: rx message parsing
     *-----------------------------------------------------------*/
   public AdmElemAcInfo decodeElemAcInfo(JSONObject jsObj) {
       
	   // Returns null when elem_ac_info is absent, or when ac_ip or cur_is_ac is missing or
	   // unreadable; jsObj itself must be non-null. cur_is_ac 1 becomes true and any other int
	   // becomes false.
	   AdmElemAcInfo acInfo = null;
	   JSONObject jsAcInfo = null;

	   try {
		   if (jsObj.has(YCM_ADM_ELEM_OBJ_AC_INFO)) {
	   			
	   			jsAcInfo = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_AC_INFO);
	   			if (jsAcInfo != null) {
		   			acInfo = new AdmElemAcInfo();
		   			acInfo.ac_ip = jsAcInfo.getString(YCM_ADM_ELEM_OBJ_AC_IP);
		   			int curIsAc = jsAcInfo.getInt(YCM_ADM_ELEM_OBJ_CUR_IS_AC);
		   			if (curIsAc == 1) {
		   				acInfo.cur_is_ac = true;
		   			} else {
			   			acInfo.cur_is_ac = false;
		   			}
		   			Utils.logwtf("ac_ip=" + acInfo.ac_ip + " cur_is_ac=" + acInfo.cur_is_ac);
	   			}
			}
	   		
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		Utils.logwtf("not found AC_INFO");	   		
	   	}
		return acInfo;
   }

   
   /**
    * Reads elem_cw_wan_ip as a flat string at the reply root; the result is null when the key is
    * absent or unreadable.
    */
   public String decodeElemCwWanIp(JSONObject jsObj) {
       
	   String cwWanIp = null;
	   
	   try {
		   if (jsObj.has(YCM_ADM_ELEM_OBJ_CW_WAN_IP)) {
	   			
			   cwWanIp = jsObj.getString(YCM_ADM_ELEM_OBJ_CW_WAN_IP);
			}
	   		
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		Utils.logd("not found CW_WAN_IP");	   		
	   	}
		return cwWanIp;
   }
   
   
   /**
    * Returns -1 when ap_mode is absent or cannot be read as an int. -1 matches neither AP mode
    * constant, so a caller can tell it apart from both real modes.
    */
   public int decodeElemApMode(JSONObject jsObj) {
       
	   int apMode = -1;
	   
	   try {
		   if (jsObj.has(YCM_ADM_ELEM_OBJ_AP_MODE)) {
	   			
			   apMode = jsObj.getInt(YCM_ADM_ELEM_OBJ_AP_MODE);
			}
	   		
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		Utils.logd("not found CW_WAN_IP");	   		
	   	}
		return apMode;
   }
  
   /**
    * Never returns null. On a missing key it keeps the fields read so far and leaves the rest
    * null; e.g. an object with only wifi_bssid yields that bssid with null ssid and freq.
    */
   private AdmElemWifiInfo parseWifiInfo(JSONObject jsObj) {
	   
	   AdmElemWifiInfo wifiInfo = new AdmElemWifiInfo();
	   try {
		   wifiInfo.wifi_bssid = jsObj.getString(YCM_ADM_ELEM_OBJ_WIFI_BSSID);
		   wifiInfo.wifi_ssid = jsObj.getString(YCM_ADM_ELEM_OBJ_WIFI_SSID);
		   wifiInfo.wifi_freq = jsObj.getString(YCM_ADM_ELEM_OBJ_WIFI_FREQ);

		   Utils.logd("parseWifiInfo: " + YCM_ADM_ELEM_OBJ_WIFI_BSSID + ":" + wifiInfo.wifi_bssid + " "
				   + YCM_ADM_ELEM_OBJ_WIFI_SSID + ":" + wifiInfo.wifi_ssid + " "
				   + YCM_ADM_ELEM_OBJ_WIFI_FREQ + ":" + wifiInfo.wifi_freq);

	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   
	   return wifiInfo; 
   }
   
   /**
    * Parses in two stages. The scalar fields are mandatory, and any missing one discards the entry
    * by returning null. The radio objects are optional: errors there leave wifi_2g or wifi_5g null
    * but keep the entry.
    */
   private AdmElemApStatus parseApStatus(JSONObject jsAp) {
   	
		AdmElemApStatus apStatus = new AdmElemApStatus();

		try {

			apStatus.state = jsAp.getInt(YCM_ADM_ELEM_OBJ_AP_STATE);

			apStatus.wan_ip = jsAp.getString(YCM_ADM_ELEM_OBJ_WAN_IP);

			apStatus.lan_ip = jsAp.getString(YCM_ADM_ELEM_OBJ_LAN_IP);

			apStatus.sta_cnt = jsAp.getInt(YCM_ADM_ELEM_OBJ_STA_CNT);

			Utils.logd("parseApStatus: " + YCM_ADM_ELEM_OBJ_AP_STATE + ":" + apStatus.state
					+ " " + YCM_ADM_ELEM_OBJ_WAN_IP + ":" + apStatus.wan_ip
					+ " " + YCM_ADM_ELEM_OBJ_LAN_IP + ":" + apStatus.lan_ip
					+ " " + YCM_ADM_ELEM_OBJ_STA_CNT + ":" + apStatus.sta_cnt
					);
			
			apStatus.ap_loc = jsAp.getString(YCM_ADM_ELEM_OBJ_AP_LOC);
			Utils.logd("ap_loc:" + apStatus.ap_loc);
			
			apStatus.ap_mac = jsAp.getString(YCM_ADM_ELEM_OBJ_AP_MAC);
			
			// license_type is required like the other scalars, so a status without it is dropped.
			apStatus.license_type = jsAp.getInt(YCM_ADM_ELEM_OBJ_LICENSE_TYPE);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			// getJSONObject throws when wifi_2g is absent, which skips the 5G lookup too. The
			// catch only logs, and the status is kept with both radios null.
			JSONObject jsObj = jsAp.getJSONObject(YCM_ADM_ELEM_OBJ_WIFI_2G);
			if (null != jsObj) {
				apStatus.wifi_2g = parseWifiInfo(jsObj);
			} else {
				apStatus.wifi_2g = null;
			}
			// wifi_5g is looked up only when present, so an AP without that key keeps wifi_5g null
			// without an exception.
			if (jsAp.has(YCM_ADM_ELEM_OBJ_WIFI_5G)) {
				jsObj = jsAp.getJSONObject(YCM_ADM_ELEM_OBJ_WIFI_5G);
				if (null != jsObj) {
					apStatus.wifi_5g = parseWifiInfo(jsObj);
				} else {
					apStatus.wifi_5g = null;
				}
			}
		} catch (JSONException e) {
			Utils.logd("5g exception");
			e.printStackTrace();
		}
	

		return apStatus;
	  }

   /* for mssid overview */
   private void parseAccessSubnets(AdmElemSsidInfo ssidInfo, JSONObject jsSsidInfo) {
	   // Runs only in the YCM_SSID_ACCESS_STA_SUBNET zone; otherwise accessSubnets stays null and
	   // accessSubnetCount stays 0. The count is reset first, so a failed read of
	   // access_subnet_num leaves 0 and no list. The list is created right after the count is
	   // read, so with a count of 0 it is empty, not null.
	   if (ssidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET) {
		   ssidInfo.accessSubnetCount = 0;
		   try {	   
			   ssidInfo.accessSubnetCount = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_ACCESS_SUBNET_NUM);		   
			   ssidInfo.accessSubnets = new ArrayList<AdmElemAccessSubnet>();
			   if (ssidInfo.accessSubnetCount > 0) {
				   JSONArray jsArray = jsSsidInfo.getJSONArray(YCM_ADM_ELEM_OBJ_ACCESS_SUBNET_ARRAY);
				   // Loops over the array's length rather than the count, so count and list size
				   // can differ. A bad entry stops the loop, keeps the subnets added so far and is
				   // only logged.
				   for (int i = 0; i < jsArray.length(); i++) {
					   JSONObject jsSubnet = jsArray.getJSONObject(i);
					   Utils.logwtf(i + " jsSubnet:" + jsSubnet.toString());
					   AdmElemAccessSubnet subnet = new AdmElemAccessSubnet();
					   subnet.subnet_ip = jsSubnet.getString(YCM_ADM_ELEM_OBJ_ACCESS_SUBNET);
					   subnet.subnet_netmask = jsSubnet.getString(YCM_ADM_ELEM_OBJ_ACCESS_NETMASK);
					   ssidInfo.accessSubnets.add(subnet);
				   }
			   }
		   } catch (JSONException e) {
			   e.printStackTrace();
		   }
	   }
   }
   
   /**
    * Required fields are idx, DHCP ip, netmask, start, limit, lease time, wifi_iface, ssid,
    * ssid_encryp and access_zone, plus the password and RADIUS address when the encryption mode
    * needs them. Any missing one makes the method return null.
    */
   private AdmElemSsidInfo parseSsidInfo(JSONObject jsSsidInfo) {
   	
	   AdmElemSsidInfo ssidInfo = new AdmElemSsidInfo();

	   try {
		   ssidInfo.idx = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_SSID_IDX);
		   ssidInfo.sta_dhcp_ip = jsSsidInfo.getString(YCM_ADM_ELEM_OBJ_STA_IP);
		   ssidInfo.sta_dhcp_netmask = jsSsidInfo.getString(YCM_ADM_ELEM_OBJ_STA_MASK);
		   ssidInfo.sta_dhcp_start = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_STA_START);
		   ssidInfo.sta_dhcp_limit = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_STA_LIMIT);
		   ssidInfo.dhcp_lease_time = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_DHCP_LEASE_TIME);
		   ssidInfo.wifi_iface = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_WIFI_IFACE);
		   ssidInfo.ssid = jsSsidInfo.getString(YCM_ADM_ELEM_OBJ_SSID);
		   ssidInfo.ssid_encryp = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_SSID_ENCRYP);
		   // Password and RADIUS address are read under the same conditions encodeElemSsidOper
		   // uses to write them.
		   if (ssidInfo.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE) {
			   ssidInfo.ssid_pwd = jsSsidInfo.getString(YCM_ADM_ELEM_OBJ_SSID_PWD);
			   if (ssidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP) {
				   ssidInfo.radius_svr_ip = jsSsidInfo.getString(YCM_ADM_ELEM_OBJ_RADIUS_SVR_IP);
			   }
		   }
		   if (jsSsidInfo.has(YCM_ADM_ELEM_OBJ_BW_LIMIT)) { //some case may not have
			   ssidInfo.bw_limit  = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_BW_LIMIT);
		   } else {
			   ssidInfo.bw_limit = 0;
		   }
		   
		   ssidInfo.access_zone = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_ACCESS_ZONE);
		   // Called last, after access_zone is set, because parseAccessSubnets uses that field to
		   // decide whether to read subnets. Its own errors never make this method return null.
		   parseAccessSubnets(ssidInfo, jsSsidInfo);
		   
	   } catch (JSONException e) {
		   e.printStackTrace();
		   return null;
	   }

	   return ssidInfo;
   }
   
   /**
    * Returns null when elem_ap_status is absent, when it is not an object, or when parseApStatus
    * rejects it.
    */
   public AdmElemApStatus decodeElemApStatus(JSONObject jsObj) {
       
	   	AdmElemApStatus apStatus = null;
		JSONObject jsAp;

	   	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_AP_STATUS)) {
				jsAp = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_AP_STATUS);
				apStatus = parseApStatus(jsAp);
			} 			
	   	} catch (JSONException e) {
			e.printStackTrace();
	   		
			Utils.logd("not found AP_STATUS");	   		
			return null;
	   	}
	   	
	   	return apStatus;
    }
    
    /**
     * Returns the diagnose text as one string, or null when the key is absent or unreadable.
     */
    public String decodeElemDiagnose(JSONObject jsObj) {

	   	String info = null;

	   	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_DIAGNOSE)) {
				info = jsObj.getString(YCM_ADM_ELEM_OBJ_DIAGNOSE);
			} 
	   		
	   	
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		
	   		Utils.logd("not found Diagnose");	   		
	   	}

	   	return info;
    }

    /**
     * Required keys are sta_dhcp_ip, sta_dhcp_netmask, sta_dhcp_limit, ssid_2g, ssid_5g,
     * ssid_encryp and cfg_state. dhcp_lease_time falls back to YCM_DFT_LEASE_TIME (12). A missing
     * required key discards the object already created and returns null.
     */
    public AdmElemNetCfg decodeElemNetCfg(JSONObject jsObj) {
       
	   	AdmElemNetCfg netCfgInfo = null;

	   	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_NET_CFG)){
				netCfgInfo = new AdmElemNetCfg();
				JSONObject jsNetCfg = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_NET_CFG);			
				netCfgInfo.sta_dhcp_ip = jsNetCfg.getString(YCM_ADM_ELEM_OBJ_STA_IP);
				netCfgInfo.sta_dhcp_netmask = jsNetCfg.getString(YCM_ADM_ELEM_OBJ_STA_MASK);
				netCfgInfo.sta_dhcp_limit = jsNetCfg.getInt(YCM_ADM_ELEM_OBJ_STA_LIMIT);
				if (jsNetCfg.has(YCM_ADM_ELEM_OBJ_DHCP_LEASE_TIME)) {
					netCfgInfo.dhcp_lease_time = jsNetCfg.getInt(YCM_ADM_ELEM_OBJ_DHCP_LEASE_TIME);
				} else {
					netCfgInfo.dhcp_lease_time = YCM_DFT_LEASE_TIME;
				}
				netCfgInfo.ssid_2g = jsNetCfg.getString(YCM_ADM_ELEM_OBJ_SSID_2G);
				netCfgInfo.ssid_5g = jsNetCfg.getString(YCM_ADM_ELEM_OBJ_SSID_5G);
				netCfgInfo.ssid_encryp = jsNetCfg.getInt(YCM_ADM_ELEM_OBJ_SSID_ENCRYP);
				if (netCfgInfo.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE) {
				    if (netCfgInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP) {
				    	netCfgInfo.radius_svr_ip = jsNetCfg.getString(YCM_ADM_ELEM_OBJ_RADIUS_SVR_IP);
				    }
					netCfgInfo.ssid_pwd = jsNetCfg.getString(YCM_ADM_ELEM_OBJ_SSID_PWD);
                }
				netCfgInfo.cfg_state = jsNetCfg.getInt(YCM_ADM_ELEM_OBJ_CFG_STATE);
			}
	   		
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		
	   		Utils.logd("not found AP_CFG");	   		
	   		return null;
	   	}

	   	
	   	return netCfgInfo;
    }

    /**
     * Returns null when the key is absent. Otherwise the list has one entry per array element that
     * parseApStatus accepts, so an array of three APs where one lacks sta_cnt gives a list of two.
     * An element that is not an object aborts the whole call with null.
     */
    public ArrayList<AdmElemApStatus> decodeElemApOverview(JSONObject jsObj) {
    
	   	int i;
	   	AdmElemApStatus  apStatus = null;
	   	JSONObject jsAp = null;
	   	JSONArray jsApArray;
	   	ArrayList<AdmElemApStatus> apStatusList = null;
	
	   	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_AP_OVERVIEW)) {
				jsApArray = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_AP_OVERVIEW);			
				Utils.logd("decodeElemApOverview:jsApOverview:" + jsApArray.toString());
				
				apStatusList = new ArrayList<AdmElemApStatus>();
				for (i=0; i<jsApArray.length(); i++) {
					jsAp = jsApArray.getJSONObject(i);
	
					apStatus = parseApStatus(jsAp);
	
					if (apStatus != null) {
						apStatusList.add(apStatus);
					}
				}
			} 
			
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		return null;
	   	}
		return apStatusList;	    	
    }
    
   /* MSSID overview */
    public ArrayList<AdmElemSsidInfo> decodeElemMssidOverview(JSONObject jsObj) {	
	   	// Returns null when elem_mssid is absent. Entries rejected by parseSsidInfo are left out,
	   	// so list positions need not match the array's; a non-object element aborts with null.
	   	int i;
	   	JSONArray jsMssidArray;
	   	ArrayList<AdmElemSsidInfo> ssidInfoList = null;
	
	   	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_MSSID)) {
				jsMssidArray = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_MSSID);			

				ssidInfoList = new ArrayList<AdmElemSsidInfo>();
				for (i=0; i<jsMssidArray.length(); i++) {
					JSONObject jsSsidInfo = jsMssidArray.getJSONObject(i);
	
					AdmElemSsidInfo ssidInfo = parseSsidInfo(jsSsidInfo);
	
					if (ssidInfo != null) {
						ssidInfoList.add(ssidInfo);
					}
				}
			} 
			
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		return null;
	   	}
		return ssidInfoList;
    }
    
    /**
     * Reads dmz_rt_cnt first and relies on it. With 0 the array is not read and dmzRt is null;
     * otherwise exactly that many strings are taken from dmz_rt_array, extra entries are ignored,
     * and too few make getString throw so the whole result is null. E.g. count 2 with three
     * strings yields the first two.
     */
    public AdmElemDmz decodeElemDmz(JSONObject jsObj) {    	
 	   	int i;
 	   	AdmElemDmz dmzElem = null;
 	   	JSONObject jsDmz = null;
 	   	JSONArray jsDmzRtArray;
 	   	
 	   	try {
 			if (jsObj.has(YCM_ADM_ELEM_OBJ_DMZ)) {
 				
 				jsDmz = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_DMZ);		
 				dmzElem = new AdmElemDmz();
 				dmzElem.dmzCount = jsDmz.getInt(YCM_ADM_ELEM_OBJ_DMZ_CNT);
 				if (dmzElem.dmzCount == 0) {
 					dmzElem.dmzRt = null;
 					return dmzElem;
 				}
 				jsDmzRtArray = jsDmz.getJSONArray(YCM_ADM_ELEM_OBJ_DMZ_RT_ARRAY);	
 				dmzElem.dmzRt = new ArrayList<AdmElemDmzRt>();
 				for (i = 0; i<dmzElem.dmzCount; i++) {
 					AdmElemDmzRt dmzRt = new AdmElemDmzRt();
 					dmzRt.dmz_dst_ip = jsDmzRtArray.getString(i);
 					dmzElem.dmzRt.add(dmzRt);
 				}
 			} else {
 				dmzElem = null;
 			}
 	   	} catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
 	   	
 	   	return dmzElem;

     }
    
    
    /**
     * Both ints are required; a missing one returns null.
     */
    public AdmElemNfcParm decodeElemNfcParm(JSONObject jsObj) {    	
 	   	AdmElemNfcParm nfcParm = null;
 	   	JSONObject jsNfcParm = null;
 	   	
 	   	try {
 			if (jsObj.has(YCM_ADM_ELEM_OBJ_NFC_PARM)) {
 				
 				jsNfcParm = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_NFC_PARM);	
 				nfcParm = new AdmElemNfcParm();
 				nfcParm.nfcEnable = jsNfcParm.getInt(YCM_ADM_ELEM_OBJ_NFC_ENABLE);
 				nfcParm.nfcLevel = jsNfcParm.getInt(YCM_ADM_ELEM_OBJ_NFC_LEVEL);
 				
 			} else {
 				nfcParm = null;
 			}
 	   	} catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
 	   	
 	   	return nfcParm;

     }

    /**
     * Returns null when the element or its enabled flag is missing.
     */
    public AdmElem80211kvParm decodeElem80211kvParm(JSONObject jsObj) {     
  	   	AdmElem80211kvParm parm80211kv = null;
  	   	JSONObject jsParm80211kv = null;
  	   	
  	   	try {
  			if (jsObj.has(YCM_ADM_ELEM_OBJ_80211KV)) {
  				
  				jsParm80211kv = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_80211KV);	
  				parm80211kv = new AdmElem80211kvParm();
  				parm80211kv.enabled80211kv = jsParm80211kv.getInt(YCM_ADM_ELEM_OBJ_80211KV_ENABLED);
  				
  			} else {
  				parm80211kv = null;
  			}
  	   	} catch (JSONException e) {
  	   		e.printStackTrace();
  	   		return null;
  	   	}
  	   	
  	   	return parm80211kv;

      }
    
    /**
     * Reads permit and state ints and three address strings; pbx_mac is not read.
     */
    public AdmElemSymPbx decodeElemSymPbx(JSONObject jsObj) {    	
 	   	AdmElemSymPbx symPbx = null;
 	   	JSONObject jsSymPbx = null;
 	   	
 	   	try {
 			if (jsObj.has(YCM_ADM_ELEM_OBJ_SYM_PBX)){
 				jsSymPbx = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_SYM_PBX);
 				symPbx = new AdmElemSymPbx(); 				
 				symPbx.symPermit = jsSymPbx.getInt(YCM_ADM_ELEM_OBJ_SYM_PERMIT);
 				symPbx.symState = jsSymPbx.getInt(YCM_ADM_ELEM_OBJ_SYM_STATE);
 				symPbx.pbxIp = jsSymPbx.getString(YCM_ADM_ELEM_OBJ_PBX_IP);
 				symPbx.pbxGwIp = jsSymPbx.getString(YCM_ADM_ELEM_OBJ_PBX_GW_IP);
 				symPbx.pbxGwMac = jsSymPbx.getString(YCM_ADM_ELEM_OBJ_PBX_GW_MAC);

 			} else {
 				symPbx = null;
 			}
 	   	} catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
 	   	
 	   	return symPbx;

     }
    
    
    /**
     * Both strings are required; a missing one returns null.
     */
    public AdmElemImgVer decodeElemImgVer(JSONObject jsObj) {    	
 	   	AdmElemImgVer imgVer = null;
 	   	JSONObject jsImgVer = null;
 	   	
 	   	try {
 			if (jsObj.has(YCM_ADM_ELEM_OBJ_IMG_VER)) {
 				
 				jsImgVer = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_IMG_VER);	
 				imgVer = new AdmElemImgVer();
 				imgVer.swVer = jsImgVer.getString(YCM_ADM_ELEM_OBJ_SW_VER);
 				imgVer.imgUrl = jsImgVer.getString(YCM_ADM_ELEM_OBJ_IMG_URL);
 				
 			} else {
 				imgVer = null;
 			}
 	   	} catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
 	   	
 	   	return imgVer;

     }


    /**
     * All five ints are required; a missing one returns null.
     */
    public AdmElemAntifishCfg decodeElemAntifishCfg(JSONObject jsObj) {    	
 	   	AdmElemAntifishCfg antifishCfg = null;
 	   	JSONObject jsAntifishCfg = null;
 	   	
 	   	try {
 			if (jsObj.has(YCM_ADM_ELEM_OBJ_ANTIFISH_CFG)) {
 				
 				jsAntifishCfg = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_ANTIFISH_CFG);	
 				antifishCfg = new AdmElemAntifishCfg();
 				antifishCfg.enable = jsAntifishCfg.getInt(YCM_ADM_ELEM_OBJ_ANTIFISH_ENABLE);
 				antifishCfg.action_hour = jsAntifishCfg.getInt(YCM_ADM_ELEM_OBJ_HOUR);
 				antifishCfg.action_min = jsAntifishCfg.getInt(YCM_ADM_ELEM_OBJ_MIN);
 				antifishCfg.action_sec = jsAntifishCfg.getInt(YCM_ADM_ELEM_OBJ_SEC);
 				antifishCfg.action_interval = jsAntifishCfg.getInt(YCM_ADM_ELEM_OBJ_INTERVAL);
 				
 			} else {
 				antifishCfg = null;
 			}
 	   	} catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
 	   	
 	   	return antifishCfg;

     }
    /**
     * Returns null if any of the six calendar fields is missing. That null ends up in the record's
     * recTime instead of dropping the record.
     */
    private AdmElemAntifishRecTime parseAntifishRecTime(JSONObject jsObj) {
    	
    	 AdmElemAntifishRecTime recTime = new AdmElemAntifishRecTime();
    	
    	 try {
    		 
    		 	recTime.year = jsObj.getInt(YCM_ADM_ELEM_OBJ_YEAR);
    		 	recTime.mon = jsObj.getInt(YCM_ADM_ELEM_OBJ_MON);
    		 	recTime.day = jsObj.getInt(YCM_ADM_ELEM_OBJ_DAY);
    		 	recTime.hour = jsObj.getInt(YCM_ADM_ELEM_OBJ_HOUR);
    		 	recTime.min = jsObj.getInt(YCM_ADM_ELEM_OBJ_MIN);
    		 	recTime.sec = jsObj.getInt(YCM_ADM_ELEM_OBJ_SEC);
    	 
    	 } catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
	   		return recTime;
    }
    
    /**
     * All or nothing: one incomplete AP makes the whole list null, even when other entries were
     * read.
     */
    private ArrayList<AdmElemAntifishRecFishAp> parseAntifishRecFishApList(JSONArray jsFishApList) {
    	
    	ArrayList<AdmElemAntifishRecFishAp> recFishApList = new ArrayList<AdmElemAntifishRecFishAp>();
    	
    	 try {
    		 	for (int i = 0; i < jsFishApList.length(); i++) {
    		 		JSONObject jsObj = jsFishApList.getJSONObject(i);
    		 	
    		 		AdmElemAntifishRecFishAp recFishAp = new AdmElemAntifishRecFishAp();
    		 		
    		 		recFishAp.ssid = jsObj.getString(YCM_ADM_ELEM_OBJ_WIFI_SSID);
    		 		recFishAp.bssid = jsObj.getString(YCM_ADM_ELEM_OBJ_WIFI_BSSID);
    		 		recFishAp.chan = jsObj.getInt(YCM_ADM_ELEM_OBJ_FISH_AP_CHAN);
    		 		recFishAp.ap_bssid = jsObj.getString(YCM_ADM_ELEM_OBJ_FISH_AP_NEIGH_MAC);
    		 		recFishAp.ap_loc = jsObj.getString(YCM_ADM_ELEM_OBJ_FISH_AP_NEIGH_LOC);
    	 
    		 		recFishApList.add(recFishAp);
    		 	}
    	 } catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
	   		return recFishApList;
    }
    
    /**
     * Returns null only if fish_ap_time or fish_ap_list is missing or of the wrong type. Errors
     * inside them are absorbed by the helpers, which put null into recTime or recFishApList.
     */
    private AdmElemAntifishRec parseAntifishRec(JSONObject jsObj) {
    	
    	 AdmElemAntifishRec fishRec = new AdmElemAntifishRec();
    	
    	 try {
    		 	JSONObject jsRecTime = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_FISH_AP_TIME);
    		 	fishRec.recTime = parseAntifishRecTime(jsRecTime);
    		 	
    		 	JSONArray jsFishApList = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_FISH_AP_LIST);
    		 	fishRec.recFishApList = parseAntifishRecFishApList(jsFishApList);
    	 } catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
	   	return fishRec;
    }
    
    /**
     * Returns null when antifish_rec is absent or an element is not an object. Records for which
     * parseAntifishRec returns null are dropped, and kept records may still carry null parts.
     */
    public ArrayList<AdmElemAntifishRec> decodeElemAntifishRec(JSONObject jsObj) {
       
	   	ArrayList<AdmElemAntifishRec> fishRecList = null;
	   	JSONArray jsFishRecList = null;
	   	
	   
	   	try {
	   		if (jsObj.has(YCM_ADM_ELEM_OBJ_ANTIFISH_REC)) {
	   			
	   				jsFishRecList = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_ANTIFISH_REC);
	   				fishRecList = new ArrayList<AdmElemAntifishRec>();
	   				for (int i = 0; i < jsFishRecList.length(); i++) {
	   					
	   					JSONObject jsFishRec = jsFishRecList.getJSONObject(i);
	   					
	   					AdmElemAntifishRec fishRec = parseAntifishRec(jsFishRec);
	   					if (fishRec != null) {
	   						fishRecList.add(fishRec);
	   					}
	   			}
			} 
	   			
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		return null;
	   	}
			return fishRecList;
    	
    }

    /**
     * Reads timezone and zonename from the nested object; either one missing returns null.
     */
    public AdmElemTimezone decodeElemTimezone(JSONObject jsObj) {
       
	   	AdmElemTimezone timezone = null;
	   	JSONObject jsTimezone;

	   	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_TIMEZONE)) {
				timezone = new AdmElemTimezone("", "");
				jsTimezone = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_TIMEZONE);
				timezone.timezone = jsTimezone.getString(YCM_ADM_ELEM_OBJ_TIMEZONE);
				timezone.zonename = jsTimezone.getString(YCM_ADM_ELEM_OBJ_ZONENAME);
			} 
	   		
	   	} catch (JSONException e) {
	   		e.printStackTrace();
	   		return null;
	   	}
	   	
	   	return timezone;	   	
    }
   
    /**
     * license_state, license_cnt_used and license_cnt_lack are required; the list is optional.
     */
    public AdmElemLicenseState decodeElemLicenseState( JSONObject jsObj ) {
        
	   	AdmElemLicenseState license_state =null;
	   	JSONArray jsLicenseList;
	   	JSONObject jsLicenseState;
	   	try {
				if (jsObj.has(YCM_ADM_ELEM_OBJ_LICENSE_STATE)) {
					license_state = new AdmElemLicenseState();
					
					jsLicenseState = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_LICENSE_STATE);
					
					license_state.license_state = jsLicenseState.getInt(YCM_ADM_ELEM_OBJ_LICENSE_STATE);
					
					license_state.license_used_cnt = jsLicenseState.getInt(YCM_ADM_ELEM_OBJ_LICENSE_CNT_USED);
					
					license_state.license_lack_cnt = jsLicenseState.getInt(YCM_ADM_ELEM_OBJ_LICENSE_CNT_LACK);
					
					// An absent key gives a null list and an empty array gives an empty list.
					if (jsLicenseState.has(YCM_ADM_ELEM_OBJ_LICENSE_LIST)) {
						jsLicenseList = jsLicenseState.getJSONArray(YCM_ADM_ELEM_OBJ_LICENSE_LIST);
						license_state.license_list = new ArrayList<String>();
						for (int i = 0; i < jsLicenseList.length(); i++) {
							String licenseStr = jsLicenseList.getString(i);
							license_state.license_list.add(licenseStr);
						}
					} else {
						license_state.license_list =  null;
					}
				} 
		   		
		   	} catch (JSONException e) {
		   		e.printStackTrace();
		   		return null;
		   	}
		   	return license_state;	   	
    }
    
    /**
     * enabled and portal_mode come first. The SMS type and credentials are read only in SMS mode,
     * after which every display field, including ad_url and gw_if, is required, and any missing
     * one returns null.
     */
    public AdmElemPortalCfg decodeElemPortalCfg( JSONObject jsObj ) {    	
  	   	AdmElemPortalCfg portalCfg = null;
  	   	JSONObject jsPortalCfg = null;
  	   	JSONObject jsAliSms;
  	   	
  	   	try {
  			if (jsObj.has(YCM_ADM_ELEM_OBJ_PORTAL_CFG)) {
  				
  				jsPortalCfg = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_PORTAL_CFG);	
  				portalCfg = new AdmElemPortalCfg();
  				portalCfg.enabled = jsPortalCfg.getInt(YCM_ADM_ELEM_OBJ_PORTAL_ENABLE);  				
  				portalCfg.portalMode = jsPortalCfg.getInt(YCM_ADM_ELEM_OBJ_PORTAL_MODE);
  				// Outside SMS mode the type is forced to PORTAL_SMS_TYPE_UNKNOWN (-1) rather than
  				// read. In SMS mode, a type other than PORTAL_SMS_TYPE_ALIYUN leaves aliSms null.
  				if (portalCfg.portalMode == PORTAL_MODE_SMS) {
	  				portalCfg.portalSmsType = jsPortalCfg.getInt(YCM_ADM_ELEM_OBJ_PORTAL_SMS_TYPE);
	  				if (portalCfg.portalSmsType == PORTAL_SMS_TYPE_ALIYUN) {
	  					jsAliSms = jsPortalCfg.getJSONObject(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_CFG);
	  					portalCfg.aliSms = new AdmElemAliSms();
	  					portalCfg.aliSms.accessKeyId = jsAliSms.getString(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_AK_ID);
	  					portalCfg.aliSms.accessKeySecret = jsAliSms.getString(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_AK_SECRET);	  					
	  					portalCfg.aliSms.signName = jsAliSms.getString(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_SIGN_NAME);
	  					portalCfg.aliSms.templateCode = jsAliSms.getString(YCM_ADM_ELEM_OBJ_PORTAL_ALISMS_TMPLT_CODE);
	  				}
  				} else {
  					portalCfg.portalSmsType = PORTAL_SMS_TYPE_UNKNOWN;
  				}
  				portalCfg.picText = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT);
  				portalCfg.picTextSize = jsPortalCfg.getInt(YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT_SZ);
  				portalCfg.picTextColor = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_PIC_TEXT_COLOR);
  				portalCfg.greeting = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_GREETING);
   				portalCfg.greetingSize = jsPortalCfg.getInt(YCM_ADM_ELEM_OBJ_PORTAL_GREETING_SZ);
  				portalCfg.greetingColor = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_GREETING_COLOR);
  				portalCfg.slogan = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN);
  				portalCfg.sloganSize = jsPortalCfg.getInt(YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN_SZ);
  				portalCfg.sloganColor = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_SLOGAN_COLOR);
  				portalCfg.adUrl = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_AD_URL);
  				portalCfg.gwInterface = jsPortalCfg.getString(YCM_ADM_ELEM_OBJ_PORTAL_GW_IF);
  			} else {
  				portalCfg = null;
  			}
  	   	} catch (JSONException e) {
  	   		e.printStackTrace();
  	   		return null;
  	   	}
  	   	
  	   	return portalCfg;

      }

    /**
     * Returns null when the key is absent. Each entry needs both ssid and gw_if; one bad entry
     * makes the whole result null.
     */
    public ArrayList<AdmElemPortalSsidGwIf> decodeElemPortalSsidGwIf( JSONObject jsObj ) {    	

    	ArrayList<AdmElemPortalSsidGwIf> ssidGwIfList = null;
    	JSONObject jsSsidGwIf = null;
  	   	JSONArray jsSsidGwIfArray = null;
  	   		  	   	
  	   	try {
  			if (jsObj.has(YCM_ADM_ELEM_OBJ_PORTAL_SSID_GW_IF)) {
  				
  				jsSsidGwIfArray = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_PORTAL_SSID_GW_IF);	
  				ssidGwIfList = new ArrayList<AdmElemPortalSsidGwIf>();
  				for (int i = 0; i < jsSsidGwIfArray.length(); i++) {
  					jsSsidGwIf = jsSsidGwIfArray.getJSONObject(i);
  					if (jsSsidGwIf != null) {
  						AdmElemPortalSsidGwIf ssidGwIf = new AdmElemPortalSsidGwIf();
  						ssidGwIf.ssid = jsSsidGwIf.getString(YCM_ADM_ELEM_OBJ_PORTAL_SSID);
  						ssidGwIf.gwIf = jsSsidGwIf.getString(YCM_ADM_ELEM_OBJ_PORTAL_GW_IF);
  						ssidGwIfList.add(ssidGwIf);						
  					}
  				}
  			} else {
  				ssidGwIfList = null;
  			}
  	   	} catch (JSONException e) {
  	   		e.printStackTrace();
  	   		return null;
  	   	}
  	   	
  	   	return ssidGwIfList;

   } 
   
    /**
     * related is required and ssid is optional.
     */
    public AdmElemPortalMssid decodeElemPortalMssid( JSONObject jsObj ) {    	
 	   	AdmElemPortalMssid portalMssid = null;
 	   	JSONObject jsPortalMssid = null;
 	   	
 	   	try {
 			if (jsObj.has(YCM_ADM_ELEM_OBJ_PORTAL_MSSID)) {
 				
 				jsPortalMssid = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_PORTAL_MSSID);	
 				portalMssid = new AdmElemPortalMssid();
 				portalMssid.portal_mssid_related = jsPortalMssid.getInt(YCM_ADM_ELEM_OBJ_PORTAL_MSSID_RELATED);
 				if (jsPortalMssid.has(YCM_ADM_ELEM_OBJ_PORTAL_SSID)) {
 	 				portalMssid.portal_mssid_related_ssid = jsPortalMssid.getString(YCM_ADM_ELEM_OBJ_PORTAL_SSID);
 				} else {
 					portalMssid.portal_mssid_related_ssid = null;
 				}
 			} else {
 				portalMssid = null;
 			}
 	   	} catch (JSONException e) {
 	   		e.printStackTrace();
 	   		return null;
 	   	}
 	   	
 	   	return portalMssid;

     }
    
    /**
     * ap_mac is required. Without wifi_dev_chan_list the result keeps devChans null; each entry
     * needs wifi_dev and wifi_dev_chan, or the whole result becomes null.
     */
    public AdmElemApWifiChan decodeElemApWifiChan( JSONObject jsObj ) {    	

	   AdmElemApWifiChan  apWifiChan = null;
	   JSONObject jsApWifiChan = null;
	   JSONObject jsDevChan;
	   JSONArray jsDevChanList = null;
	   
	   try {
		   if (jsObj.has(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN)) {
			   
			   jsApWifiChan = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN);	
			   apWifiChan = new AdmElemApWifiChan();
			   apWifiChan.devChans = null;
			   apWifiChan.cwMac = jsApWifiChan.getString(YCM_ADM_ELEM_OBJ_AP_MAC);
			   if (jsApWifiChan.has(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN_LIST)) {
				   jsDevChanList = jsApWifiChan.getJSONArray(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN_LIST);	
				   apWifiChan.devChans = new ArrayList<AdmElemDevChan>();
				   for(int i = 0; i < jsDevChanList.length(); i++) {
					   jsDevChan = jsDevChanList.getJSONObject(i);	
					   AdmElemDevChan devChan = new AdmElemDevChan();
					   devChan.wifiDev = jsDevChan.getInt(YCM_ADM_ELEM_OBJ_WIFI_DEV);
					   devChan.chan = jsDevChan.getInt(YCM_ADM_ELEM_OBJ_WIFI_DEV_CHAN);
					   apWifiChan.devChans.add(devChan);
				   }
			   }			   
		   }
		   
	   } catch (JSONException e) {
		   e.printStackTrace();
		   return null;
	   }
	   
	   return apWifiChan;
   }

    /**
     * Mirrors decodeElemApWifiChan with wifi_dev_txpower_list and wifi_dev_txpower.
     */
    public AdmElemApWifiTxpwr decodeElemApWifiTxpwr( JSONObject jsObj ) {    	

		AdmElemApWifiTxpwr  apWifiTxpwr = null;
		JSONObject jsApWifiTxpwr = null;
		JSONObject jsDevTxpwr;
		JSONArray jsDevTxpwrList = null;
		
		try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR)) {
				
				jsApWifiTxpwr = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR);	
				apWifiTxpwr = new AdmElemApWifiTxpwr();
				apWifiTxpwr.devTxpwrs = null;
				apWifiTxpwr.cwMac = jsApWifiTxpwr.getString(YCM_ADM_ELEM_OBJ_AP_MAC);
				if (jsApWifiTxpwr.has(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR_LIST)) {
					jsDevTxpwrList = jsApWifiTxpwr.getJSONArray(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR_LIST);	
					apWifiTxpwr.devTxpwrs = new ArrayList<AdmElemDevTxpwr>();
					for(int i = 0; i < jsDevTxpwrList.length(); i++) {
						jsDevTxpwr = jsDevTxpwrList.getJSONObject(i);	
						AdmElemDevTxpwr devTxpwr = new AdmElemDevTxpwr();
						devTxpwr.wifiDev = jsDevTxpwr.getInt(YCM_ADM_ELEM_OBJ_WIFI_DEV);
						devTxpwr.txpwr = jsDevTxpwr.getInt(YCM_ADM_ELEM_OBJ_WIFI_DEV_TXPWR);
						apWifiTxpwr.devTxpwrs.add(devTxpwr);
					}
				}			   
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return apWifiTxpwr;
	}
    
    /* VLAN */
    
    public AdmElemVlanSupport decodeElemVlanSupport(JSONObject jsObj) {
    	
    	// Reads vlan_support and, if present, ac_type from the reply root itself, not from a
    	// nested object. The result is null when vlan_support is absent.
    	AdmElemVlanSupport vlanSupport = null;

    	try {

			if (jsObj.has(YCM_ADM_ELEM_OBJ_VLAN_SUPPORT)) {
				vlanSupport = new AdmElemVlanSupport();
				vlanSupport.vlanSupport = jsObj.getInt(YCM_ADM_ELEM_OBJ_VLAN_SUPPORT);
				if (jsObj.has(YCM_ADM_ELEM_OBJ_AC_TYPE)) {
					vlanSupport.acType = jsObj.getInt(YCM_ADM_ELEM_OBJ_AC_TYPE);
				}
			}
						
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return null;
    	}
    	
    	return vlanSupport;    	    	
    }

    
    /**
     * Each entry needs vlan_tag, vlan_gw and a vlan_ssid_idx array; a missing one returns null for
     * the whole trunk. An empty array yields an object with an empty vlans list.
     */
    public AdmElemVlanTrunk decodeElemVlanTrunk(JSONObject jsObj) {
    	
    	AdmElemVlanTrunk vlanTrunk = null;
    	JSONObject jsTrunk;

    	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_VLAN_TRUNK)) {
				JSONArray jsArray = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_VLAN_TRUNK);
				vlanTrunk = new AdmElemVlanTrunk();
				vlanTrunk.vlans = new ArrayList<AdmElemVlan>();
				for (int i =0; i < jsArray.length(); i++) {
					jsTrunk = jsArray.getJSONObject(i);				
					AdmElemVlan vlan = new AdmElemVlan();
					vlan.vlanTag = jsTrunk.getInt(YCM_ADM_ELEM_OBJ_VLAN_TAG);
					vlan.vlanGw = jsTrunk.getString(YCM_ADM_ELEM_OBJ_VLAN_GW);
					Utils.logwtf("vlan tag=" + vlan.vlanTag + " gw=" + vlan.vlanGw);
					JSONArray jsSsidIdx = jsTrunk.getJSONArray(YCM_ADM_ELEM_OBJ_VLAN_SSID_IDX);
					vlan.vlanSsidIdx = new ArrayList<Integer>();
					for (int j = 0; j < jsSsidIdx.length(); j++) {
						// add(j, ...) with j equal to the current size appends, so the indexes
						// keep the array's order.
						vlan.vlanSsidIdx.add(j, jsSsidIdx.getInt(j));
						Utils.logwtf("vlan ssidIdx=" + jsSsidIdx.getInt(j));
					}
					vlanTrunk.vlans.add(vlan);
				}
			} else {
				vlanTrunk = null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return vlanTrunk;
    	
     }
    
    /**
     * vlan_enabled 1 selects VLAN mode, where vlan_trunk_status is required and wan_ip is not
     * read. Any other value reads wan_ip instead. lan_ip and ap_mac are required in both modes,
     * and ap_mac fills cwMac.
     */
    public AdmElemAcStatus decodeElemAcStatus(JSONObject jsObj) {
    	
    	AdmElemAcStatus acStatus = null;
    	JSONObject jsStatus;

    	try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_AC_STATUS)) {

				jsStatus = jsObj.getJSONObject(YCM_ADM_ELEM_OBJ_AC_STATUS);
				acStatus = new AdmElemAcStatus();
				int enabled = jsStatus.getInt(YCM_ADM_ELEM_OBJ_VLAN_ENABLED);
				if (enabled == 1) {
					acStatus.vlanEnabled = true;
				} else {
					acStatus.vlanEnabled = false;
				}
				if (acStatus.vlanEnabled) { /* VLAN mode */ 
					JSONArray jsArray = jsStatus.getJSONArray(YCM_ADM_ELEM_OBJ_VLAN_TRUNK_STATUS);
					acStatus.vlanStatus = new ArrayList<AdmElemVlanStatus>();
					for (int i =0; i< jsArray.length(); i++) {
						JSONObject jsObjStatus = jsArray.getJSONObject(i);
						AdmElemVlanStatus vlanStatus = new AdmElemVlanStatus();
						vlanStatus.vlanTag = jsObjStatus.getInt(YCM_ADM_ELEM_OBJ_VLAN_TAG);
						vlanStatus.vlanIfaceIp = jsObjStatus.getString(YCM_ADM_ELEM_OBJ_VLAN_IFACE_IP);
						vlanStatus.vlanIfaceName = jsObjStatus.getString(YCM_ADM_ELEM_OBJ_VLAN_IFACE_NAME);
						acStatus.vlanStatus.add(vlanStatus);
					}
				} else { /* NO VLAN */
					acStatus.wanIp = jsStatus.getString(YCM_ADM_ELEM_OBJ_WAN_IP);
				}
				acStatus.lanIp = jsStatus.getString(YCM_ADM_ELEM_OBJ_LAN_IP);
				acStatus.cwMac = jsStatus.getString(YCM_ADM_ELEM_OBJ_AP_MAC);
			} 

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return acStatus;    	
    }
    
    /**
     * Static, so a serialized entry does not carry the AdmMsg that decoded it.
     */
    public static class AdmElemVlanSsid implements Serializable {
    	public String ssid;
    	public int ssidIdx;
    }
    
    /**
     * Returns null when all_ssid is absent. Each entry needs ssid and ssid_idx; one bad entry
     * makes the whole result null.
     */
    public ArrayList<AdmElemVlanSsid> decodeElemAllSsid(JSONObject jsObj) {

		AdmElemVlanSsid vlanSsid;
		JSONArray jsAllSsidArray;
		JSONObject jsSsidInfo = null;
		ArrayList<AdmElemVlanSsid> allSsid = null;	
		
		try {
			if (jsObj.has(YCM_ADM_ELEM_OBJ_ALL_SSID)) {
				jsAllSsidArray = jsObj.getJSONArray(YCM_ADM_ELEM_OBJ_ALL_SSID);			
				allSsid = new ArrayList<AdmElemVlanSsid>();
				for (int i=0; i<jsAllSsidArray.length(); i++) {
					vlanSsid = new AdmElemVlanSsid();
					jsSsidInfo = jsAllSsidArray.getJSONObject(i);
					vlanSsid.ssid = jsSsidInfo.getString(YCM_ADM_ELEM_OBJ_SSID);
					vlanSsid.ssidIdx = jsSsidInfo.getInt(YCM_ADM_ELEM_OBJ_SSID_IDX);
					allSsid.add(vlanSsid);
				}
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return allSsid;	    	
    }
    /* VLAN end*/

    
}
