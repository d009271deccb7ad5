/*
 * Maps timezone display names from the R.array.timezone resource to AdmElemTimezone values that
 * hold a POSIX TZ string and an Etc/GMT zone name. It also keeps a reverse map from the TZ string
 * back to the display name. Both lookups fill the maps on their first call and then set inited.
 * clearAll empties both maps and resets the flag, so the next lookup reloads them from the
 * resource.
 */
package com.jaldevik.symlan.dummy;

import android.content.Context;
import android.content.res.Resources;

import com.jaldevik.symlan.AdmMsg;
import com.jaldevik.symlan.R;

import java.util.HashMap;
import java.util.Map;

public class TimezoneData {
    public static Map<String, AdmMsg.AdmElemTimezone> ITEM_MAP = new HashMap<String, AdmMsg.AdmElemTimezone>();

    // key: TZ string such as <+08>-8, value: display name
    public static Map<String, String> REVERSE_ITEM_MAP = new HashMap<String, String>();


    private static boolean inited = false;

    private static String[] tz;

    /**
     * A repeated display name makes ITEM_MAP keep the last value. Each TZ string appears in only
     * one call, so the reverse map has one key per string.
     */
    private static void addItem(String tzname, String tzstr, String tzgnu) {
        AdmMsg.AdmElemTimezone elem = new AdmMsg.AdmElemTimezone(tzstr, tzgnu);

        ITEM_MAP.put(tzname, elem);
        REVERSE_ITEM_MAP.put(tzstr, tzname);
    }

    public static void initAll(Context context) {
        Resources resources = context.getResources();
        // The array must have at least 27 entries, or an index below throws
        // ArrayIndexOutOfBoundsException. Its order must match the calls: 0 is GMT, 1 to 14 are
        // east of GMT and 15 to 26 are west.
        tz = resources.getStringArray(R.array.timezone);

        addItem(tz[0], "GMT0", "Etc/GMT");
        addItem(tz[1], "<+01>-1", "Etc/GMT-1");

        addItem(tz[2], "<+02>-2", "Etc/GMT-2");
        addItem(tz[3], "<+03>-3", "Etc/GMT-3");
        addItem(tz[4], "<+04>-4", "Etc/GMT-4");
        addItem(tz[5], "<+05>-5", "Etc/GMT-5");
        addItem(tz[6], "<+06>-6", "Etc/GMT-6");
        addItem(tz[7], "<+07>-7", "Etc/GMT-7");
        // Both notations flip the sign: "<+08>-8" and "Etc/GMT-8" each mean eight hours ahead of
        // UTC.
        addItem(tz[8], "<+08>-8", "Etc/GMT-8");
        addItem(tz[9], "<+09>-9", "Etc/GMT-9");
        addItem(tz[10], "<+10>-10", "Etc/GMT-10");
        addItem(tz[11], "<+11>-11", "Etc/GMT-11");
        addItem(tz[12], "<+12>-12", "Etc/GMT-12");
        addItem(tz[13], "<+13>-13", "Etc/GMT-13");
        addItem(tz[14], "<+14>-14", "Etc/GMT-14");

        addItem(tz[15], "<-01>1", "Etc/GMT+1");
        addItem(tz[16], "<-02>2", "Etc/GMT+2");
        addItem(tz[17], "<-03>3", "Etc/GMT+3");
        addItem(tz[18], "<-04>4", "Etc/GMT+4");
        addItem(tz[19], "<-05>5", "Etc/GMT+5");
        addItem(tz[20], "<-06>6", "Etc/GMT+6");
        addItem(tz[21], "<-07>7", "Etc/GMT+7");
        addItem(tz[22], "<-08>8", "Etc/GMT+8");
        addItem(tz[23], "<-09>9", "Etc/GMT+9");
        addItem(tz[24], "<-10>10", "Etc/GMT+10");
        addItem(tz[25], "<-11>11", "Etc/GMT+11");
        addItem(tz[26], "<-12>12", "Etc/GMT+12");
    }

    /**
     * Although this is an instance method, it resets the static maps and flag that every caller
     * shares.
     */
    public void clearAll() {
        ITEM_MAP.clear();
        REVERSE_ITEM_MAP.clear();
        inited = false;
    }

    public static AdmMsg.AdmElemTimezone getTimezone(Context context, String displayName) {
        // The lookups set inited, not initAll. A direct call to initAll leaves the flag false, so
        // the next lookup reloads; put then overwrites the same keys.
        if (!inited) {
            initAll(context);
            inited = true;
        }

        // Returns null for a display name that is not in the resource array.
        return ITEM_MAP.get(displayName);
    }

    public static String getDisplayTimezone(Context context, String timezone) {
        if (!inited) {
            initAll(context);
            inited = true;
        }

        // The string must match exactly, for example "<+08>-8"; any other form returns null.
        return REVERSE_ITEM_MAP.get(timezone);
    }

    protected TimezoneData() {
    }
}
