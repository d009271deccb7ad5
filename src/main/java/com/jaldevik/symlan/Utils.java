/*
 * Static helpers shared across the app, in three groups. One group caches small values in a single
 * SharedPreferences file: image versions, a license count, a PBX flag, and a JSON record of
 * licensed APs. checkWithCachedLicense compares an AP list against that record, so
 * writeLicenseInfo has to run first or the check reports nothing cached. The others validate and
 * format user input (license strings, VLAN tags, IPv4 addresses, netmasks, URLs) and query the
 * system for the current SSID, the Wi-Fi gateway, location settings, the keyboard and the
 * clipboard.
 */
package com.jaldevik.symlan;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final boolean DEBUG_MODE = false;

    // logging is disabled in this build;
    public static void logd(String str) {
    }

    public static void logwtf(String str) {
    }

    // SharedPreferences Definition
    public static final String SYMLAN_PREF = "SymlanPreferences";
    /**
     * Keys inside the SYMLAN_PREF file.
     */
    public static final String IMG_VERS = "img_vers";
    public static final String HAS_PBX = "has_pbx";

    // license cached definition
    public static final String LICENSE_DELIMITER = "_";
    /**
     * LICENSED_COUNT names two things: its own int entry in preferences, read by
     * readLicensedCount, and a field inside the JSON stored under LICENSED_INFO.
     */
    public static final String LICENSED_COUNT = "licensed_count";
    public static final String AP_LIST = "ap_list";
    public static final String LICENSED_LIST = "licensed_list";
    public static final String LICENSED_INFO = "licensed_info";

    public static final String DATE_PATTERN = "MM-dd HH:mm:ss";

    /**
     * read image versions cached in sharedpref;
     *
     * @param context
     * @return cached versions, or null if none cached
     */
    static public String readImgVers(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences(SYMLAN_PREF, 0);
        String imgVers = preferences.getString(IMG_VERS, "");
        // An empty string counts as "not cached", so writing "" reads back as null.
        return imgVers.equals("") ? null : imgVers;
    }

    /**
     * write image versions cached in sharedpref;
     *
     * @param context
     */
    static public void writeImgVers(String imgVers, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SYMLAN_PREF, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(IMG_VERS, imgVers);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Try to get licensed count cached in sharedpref;
     *
     * @param context
     * @return count > 0 always (valid count), or 0 (error invalid count)
     */
    static public int readLicensedCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SYMLAN_PREF, 0);
        // Returns 0 when nothing has been written yet.
        return preferences.getInt(LICENSED_COUNT, 0);
    }

    /**
     * write licensed count cached in sharedpref;
     *
     * @param context
     */
    static public void writeLicensedCount(int licensedCount, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SYMLAN_PREF, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(LICENSED_COUNT, licensedCount);
        editor.commit();
    }

    /**
     * write licensed info cache, including apList/licensedList;
     * @param apList
     * @param licensedList
     * @param context
     */
    public static void writeLicenseInfo(ArrayList<AdmMsg.AdmElemApStatus> apList, ArrayList<String> licensedList, Context context) {
        // Stores JSON shaped as {licensed_list: [...], licensed_count: N, ap_list: {ap_mac:
        // license_type}}. Only APs whose state is not 1 are recorded and counted. Example: two
        // such APs with license types 2 and 1 give licensed_count 3 + 1 = 4.
        SharedPreferences sharedPref = context.getSharedPreferences(SYMLAN_PREF, 0);
        SharedPreferences.Editor editor = sharedPref.edit();

        JSONObject licenseObj = new JSONObject();
        JSONObject apListObj = new JSONObject();
        JSONArray licensedArray = new JSONArray();

        int licenseCount = 0;
        try {
            for (int i = 0; i < apList.size(); i++){
                if (apList.get(i).state != 1) {
                    logwtf("writeLicenseInfo : apList " + i + " ap_mac=" + apList.get(i).ap_mac);
                    // An ap_mac that repeats overwrites its earlier entry, but the count below
                    // still adds both.
                    apListObj.put(apList.get(i).ap_mac, apList.get(i).license_type);
                    licenseCount += getLicenseCount(apList.get(i).license_type);
                }
            }

            for (int i = 0; i < licensedList.size(); i++){
                licensedArray.put(licensedList.get(i));
            }

            licenseObj.put(LICENSED_LIST, licensedArray);
            licenseObj.put(LICENSED_COUNT, licenseCount);
            licenseObj.put(AP_LIST, apListObj);
        }  catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns before commit, so the previously cached record stays in
            // place.
            return;
        }

        editor.putString(LICENSED_INFO, licenseObj.toString());
        editor.commit();
    }

    // used in license update;
    public static final int LICENSE_CNT_NOT_ENOUGH = 0;
    public static final int LICENSE_CNT_ENOUGH = 1;
    public static final int LICENSE_CNT_TOLERATED = 2;
    public static final int LICENSE_CNT_NOT_CACHED = 3;    // new license;
    public static final int TOLERATE_COUNT_DIFF = 3;
    /**
     * compare the required license count of the ap list with the cached license info;
     * @param apList
     * @param context
     * @return one of the LICENSE_CNT_* values
     */
    public static int  checkWithCachedLicense(ArrayList<AdmMsg.AdmElemApStatus> apList, Context context) {
        // Reads the record stored by writeLicenseInfo and recomputes the count the given list
        // needs, using the same state-not-1 filter and getLicenseCount. apConformCount counts
        // those APs whose ap_mac is a key in the cached ap_list.
        SharedPreferences sharedPref = context.getSharedPreferences(SYMLAN_PREF, 0);
        String licenseInfo = sharedPref.getString(LICENSED_INFO, "");
        logwtf("checkWithCachedLicense : licenseInfo=" + licenseInfo);

        // Nothing cached yet, or a cached empty string.
        if (TextUtils.isEmpty(licenseInfo))
            return LICENSE_CNT_NOT_CACHED;

        int licenseCount = 0, cachedLicenseCount = 0;
        int apConformCount = 0;
        try {
            JSONObject licenseObj = new JSONObject(licenseInfo);
            JSONObject jsonApList = licenseObj.getJSONObject(AP_LIST);
            cachedLicenseCount = licenseObj.getInt(LICENSED_COUNT);

            for (int i = 0; i < apList.size(); i++){
                if (apList.get(i).state != 1) {
                    logwtf("apList " + i + " ap_mac=" + apList.get(i).ap_mac);
                    licenseCount += getLicenseCount(apList.get(i).license_type);
                    if (jsonApList.has(apList.get(i).ap_mac))
                        apConformCount++;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing ap_list or licensed_count key is treated the same as no
            // cache.
            return  LICENSE_CNT_NOT_CACHED;
        }

        logwtf("foundCount=" + apConformCount + " apList.size=" + apList.size());
        logwtf("cachedLicenseCount=" + cachedLicenseCount + " requiredLicenseCount=" + licenseCount);
        // accurate conform, when enough licenses; or  cached licensed not found or not match;
        if (cachedLicenseCount >= licenseCount)
            return LICENSE_CNT_ENOUGH;
        else if ((cachedLicenseCount + TOLERATE_COUNT_DIFF) >= licenseCount && (apConformCount + 1) >= apList.size()) {
            return LICENSE_CNT_TOLERATED;
        }
        else
            return LICENSE_CNT_NOT_ENOUGH;
    }

    /**
     * enabling long-press HOLD_CLICK option in EditText for pasting clipboard from the middle of input box;
     * @param editText
     */
    public static void enablePaste(EditText editText, final FragmentActivity activity){
        editText.setTextIsSelectable(true);
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null && clipboard.getText() != null) {
                    // Replaces the whole field text with the clipboard text rather than inserting
                    // it at the cursor.
                    editText.setText(clipboard.getText().toString());
                }
                // Returning true consumes the long press, so the default long-press handling does
                // not also run.
                return true;
            }
        });
    }

    static public int readHasPbx(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SYMLAN_PREF, 0);
        // Defaults to 0 when never written.
        return preferences.getInt(HAS_PBX, 0);
    }

    static public void writeHasPbx(int hasPbx, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SYMLAN_PREF, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(HAS_PBX, hasPbx);
        editor.commit();
    }

    /**
     * format license string for display;
     *
     * @param str
     * @return
     */
    public static String formatLicense(String str) {
        String uStr = str.toUpperCase();
        StringBuilder builder = new StringBuilder(uStr);
        // Each insert lengthens the string, so offsets 9 and 14 fall after the earlier delimiters.
        // Example: "abcdefghijklmnop" becomes "ABCD_EFGH_IJKL_MNOP". The input needs at least 12
        // characters, or the third insert throws StringIndexOutOfBoundsException.
        builder.insert(4, LICENSE_DELIMITER);
        builder.insert(9, LICENSE_DELIMITER);
        builder.insert(14, LICENSE_DELIMITER);

        return builder.toString();
    }

    /**
     * unformat sn for internal use
     * @param str
     * @return
     */
    public static String unformatLicense(String str) {
        // replaceAll takes a regex, and "_" has no special meaning in one, so every underscore is
        // removed.
        return str.replaceAll(LICENSE_DELIMITER, "");
    }

    public static String markLicense(String str) {
        // Masks characters 4 to 7; the input needs at least 8 characters. Example:
        // "ABCDEFGHIJKLMNOP" becomes "ABCD****IJKLMNOP".
        return str.substring(0, 4) + "****" +str.substring(8);
    }


    /**
     * check if contains only 0-9a-zA-Z
     *
     * @param str
     * @return
     */
    public static boolean containOnlyLetterAndDigit(String str){
        // The * quantifier also accepts the empty string, and the classes cover only ASCII letters
        // and digits.
        return str.matches("[a-zA-Z0-9]*");
    }

    /**
     * True for digits that fit in an int, so Integer.valueOf can read them. An empty string is
     * false.
     */
    public static boolean isDigitsInt(String str) {
        try {
            // TextUtils.isDigitsOnly returns true for "", so the empty case and overflows such as
            // "2147483648" both end in the NumberFormatException branch.
            return TextUtils.isDigitsOnly(str) && Integer.parseInt(str) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Get current connected wifi SSID; surrounding quotation marks trimmed;
     *
     * @param wifiManager
     * @return
     */
    public static  String getCurSsidStr(WifiManager wifiManager) {
        final String SSID_QUOTATION = "\"";
        // getSSID wraps the name in double quotes when it can be decoded as UTF-8; otherwise the
        // value comes back without quotes and is returned as is.
        String currentSsid = wifiManager.getConnectionInfo().getSSID();

        if (currentSsid != null) {
            // Strips one pair only when the first character and the last character are both
            // quotes, so "\"Office\"" becomes Office.
            if (currentSsid.indexOf(SSID_QUOTATION) == 0 && currentSsid.lastIndexOf(SSID_QUOTATION) == (currentSsid.length() - 1)) {
                return currentSsid.substring(1, (currentSsid.length() - 1));
            }
        }
        return currentSsid;
    }

    /**
     * get gateway ip;
     *
     * @param context
     * @return
     */
    public static String getServerIp(Context context) {
        String ip = null;

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a Wi-Fi active network is looked up; any other network type, or none, returns null.
        if(connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI ) {
            // getActiveNetwork needs API 23.
            LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
            List<RouteInfo> routes = linkProperties.getRoutes();
            for (RouteInfo route: routes) {
                // Takes the gateway of the first default route; with no default route, ip stays
                // null.
                if (route.isDefaultRoute()){
                    ip = route.getGateway().getHostAddress();
                    break;
                }
            }
        }
        return ip;
    }

    /**
     * get current date time with specified format;
     * @return
     */
    public static String getCurDate() {
        // Month-day and 24-hour time with no year; a new formatter each call, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    /**
     * close the soft keyboard
     */
    public static void closeSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View is used in its place so the call can still go ahead.
        if (view == null)
            view = new View(activity);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
    }

    public static Spanned fromHtml(String str) {
        // N is API 24; FROM_HTML_MODE_LEGACY keeps the parsing of the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    public static boolean isValidIpAddress(String ipAddress) {
        // Each octet alternative covers part of 0 to 255: 1\d?\d? gives 1 and 10 to 199,
        // 2[0-4]?\d? gives 2 and 20 to 249, 25[0-5]? gives 250 to 255, [3-9]\d? gives 3 to 99.
        // Leading zeros such as "01" and values such as "256" fail, and exactly four octets are
        // required.
        String ipRegex = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";

        return ipAddress.matches(ipRegex);
    }

    public static boolean isValidNetmask(String netmask) {
        String[] mask = netmask.split("\\.");
        if (mask.length != 4) {
            return false;
        }
        String binaryNetmask = "";
        for (int i = 0; i < 4; i++) {
            try {
                int value = Integer.valueOf(mask[i]);
                if (value < 0 || value > 255) {
                    return false;
                } else if (i == 0 && value != 255) {
                    return false;
                }
                // each octet padded to 8 bits so the ones/zeros positions line up
                binaryNetmask += String.format("%8s", Integer.toBinaryString(Integer.parseInt(mask[i]))).replace(' ', '0');
            } catch (NumberFormatException e) {
                return false;
            }
        }
        logwtf("binaryNetmask: " + binaryNetmask + " first 0:" + binaryNetmask.indexOf("0") + " last 1:" + binaryNetmask.lastIndexOf("1") );

        return binaryNetmask.indexOf("0") == -1 || binaryNetmask.indexOf("0") >= binaryNetmask.lastIndexOf("1");
    }


    public static String getSubnetAddress(String ipAddress, String netmask) {
        String subnetAddress = null;
        // Returns null unless both inputs pass validation.
        if (isValidIpAddress(ipAddress) && isValidNetmask(netmask)) {

            String[] ipArray = ipAddress.split("\\.");
            String[] netmaskArray = netmask.split("\\.");

            int[] subnetAddressArray = new int[4];

            for (int i = 0; i < subnetAddressArray.length; i++) {
                subnetAddressArray[i] = Integer.parseInt(ipArray[i]);
                int netmaskNumber = Integer.parseInt(netmaskArray[i]);
                subnetAddressArray[i] = subnetAddressArray[i] & netmaskNumber;
            }

            subnetAddress = subnetAddressArray[0] + "." + subnetAddressArray[1] + "."
                    + subnetAddressArray[2] + "." + subnetAddressArray[3];
        }
        return subnetAddress;
    }

    static public boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            // Checks only the network provider, so a device with only GPS location enabled returns
            // false.
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return false;
    }

    /**
     * check url valid;
     */
    public static boolean isValidUrl(String url){
        try {
            URL u = new URL(url);
            u.toURI();
            return  true;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }

    static public int getLicenseCount(int licenseType) {
        // Type 2 counts as 3 licenses, type 3 as 2, and any other value as 1.
        return licenseType == 2 ? 3 : licenseType == 3 ? 2 : 1;
    }
}
