package com.jaldevik.symlan;

import org.json.JSONObject;

/**
 * Maps the element type of a set reply to the string resources used to report that reply to the
 * user.
 */
public class SetReplyListener {
    /**
     * Returns the string resource that names element type elemId, or -1 for any id not listed
     * here; callers take -1 to mean the reply is not reported.
     */
    public static int replyResIdGet(int elemId){
        int elemStrId;
        switch (elemId) {
            case 3:
                elemStrId = R.string.adm_auth_set;
                break;
            case 18:
                elemStrId = R.string.img_ver_set;
                break;
            case 4:
                elemStrId = R.string.ap_cfg_set;
                break;
            case 5:
                elemStrId = R.string.ap_loc_set;
                break;

            case 12:
                elemStrId = R.string.action_dmz_add;
                break;

            case 13:
                elemStrId = R.string.dmz_del_set;
                break;

            case 15:
                elemStrId = R.string.ap_rm_set;
                break;

            case 19:
                elemStrId = R.string.sym_cfg_set;
                break;

            case 41:
                elemStrId = R.string.vlan_trunk_set;
                break;

            case 27:
                elemStrId = R.string.label_timezone;
                break;

            case 28:
                elemStrId = R.string.label_portal_setting;
                break;

            case 23:
                elemStrId = R.string.label_mssid_setting;
                break;

            case 32:
                elemStrId = R.string.label_ap_mode_setting;
                break;

            case 16:
                elemStrId = R.string.nfc_parm_set;
                break;

            case 17:
                elemStrId = R.string.label_nfc_purge;
                break;
            case 36:
                elemStrId = R.string.ap_set_wireless;
                break;
            case 25:
                elemStrId = R.string.label_antifish_setting;
                break;
            case 34:
                elemStrId = R.string.license_check;
                break;
            case 35:
                elemStrId = R.string.ssid_tc;
                break;
            case 24:
                elemStrId = R.string.label_80211kv_setting;
                break;

            default:
                elemStrId = -1;
                break;
        }
        return elemStrId;
    }

    /**
     * True gives the success text and false gives the failure text, so the toast always reads as
     * one or the other.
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
