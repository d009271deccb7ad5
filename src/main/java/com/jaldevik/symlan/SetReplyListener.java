/*
 * Maps the outcome of an admin set command to string resources for user messages, and defines the
 * callback that delivers that outcome. replyResIdGet turns an element type into the resource
 * naming the setting. replyRstIdGet turns the boolean result into a success or failure resource. A
 * listener such as SsidAddFragment joins the two as "element:result".
 */
package com.jaldevik.symlan;

import org.json.JSONObject;

public class SetReplyListener {
    /**
     * Returns the string resource naming the setting that a reply refers to, or -1 for any element
     * type not listed here. SsidAddFragment returns without a message on -1, so a new element type
     * gives no message until a case is added to this switch.
     */
    public static int replyResIdGet(int elemId){
        int elemStrId;
        switch (elemId) {
            case AdmMsg.YCM_ADM_ELEM_AUTH:
                elemStrId = R.string.adm_auth_set;
                break;
            case AdmMsg.YCM_ADM_ELEM_IMG_VER:
                elemStrId = R.string.img_ver_set;
                break;
            case AdmMsg.YCM_ADM_ELEM_NET_CFG:
                elemStrId = R.string.ap_cfg_set;
                break;
            case AdmMsg.YCM_ADM_ELEM_AP_LOC:
                elemStrId = R.string.ap_loc_set;
                break;

            case AdmMsg.YCM_ADM_ELEM_DMZ_RT_ADD:
                elemStrId = R.string.action_dmz_add;
                break;

            case AdmMsg.YCM_ADM_ELEM_DMZ_RT_DEL:
                elemStrId = R.string.dmz_del_set;
                break;

            case AdmMsg.YCM_ADM_ELEM_AP_RM:
                elemStrId = R.string.ap_rm_set;
                break;

            case AdmMsg.YCM_ADM_ELEM_SYM_PBX:
                elemStrId = R.string.sym_cfg_set;
                break;

            case AdmMsg.YCM_ADM_ELEM_VLAN_TRUNK:
                elemStrId = R.string.vlan_trunk_set;
                break;

            case AdmMsg.YCM_ADM_ELEM_TIMEZONE:
                elemStrId = R.string.label_timezone;
                break;

            case AdmMsg.YCM_ADM_ELEM_PORTAL_CFG:
                elemStrId = R.string.label_portal_setting;
                break;

            case AdmMsg.YCM_ADM_ELEM_SSID_OPER:
                elemStrId = R.string.label_mssid_setting;
                break;

            case AdmMsg.YCM_ADM_ELEM_AP_MODE:
                elemStrId = R.string.label_ap_mode_setting;
                break;

            case AdmMsg.YCM_ADM_ELEM_NFC_PARM:
                elemStrId = R.string.nfc_parm_set;
                break;

            case AdmMsg.YCM_ADM_ELEM_NFC_PURGE:
                elemStrId = R.string.label_nfc_purge;
                break;
            case AdmMsg.YCM_ADM_ELEM_WIFI_DEV_CHAN:
                elemStrId = R.string.ap_set_wireless;
                break;
            case AdmMsg.YCM_ADM_ELEM_ANTIFISH_CFG:
                elemStrId = R.string.label_antifish_setting;
                break;
            // The literal 34 maps to the license check label in the same way as the named
            // constants above. It must differ from each of them, because duplicate case labels do
            // not compile.
            case 34:
                elemStrId = R.string.license_check;
                break;
            case AdmMsg.YCM_ADM_ELEM_SSID_TC:
                elemStrId = R.string.ssid_tc;
                break;
            case AdmMsg.YCM_ADM_ELEM_80211KV:
                elemStrId = R.string.label_80211kv_setting;
                break;

            default:
                elemStrId = -1;
                break;
        }
        return elemStrId;
    }

    /**
     * Picks the result half of the message: true gives set_success and false gives set_failure,
     * whatever the element type.
     */
    public static int replyRstIdGet(boolean rc){
        return  (rc) ? R.string.set_success : R.string.set_failure;
    }

    /**
     * Called with the outcome of a set command: success, elemType the element type used with
     * replyResIdGet, jresult the JSON reply, and errInfo optional error text.
     */
    public interface OnSetReplyListener {
        void onSetReplyListener(boolean success, int elemType, JSONObject jresult, String errInfo);
    }
}
