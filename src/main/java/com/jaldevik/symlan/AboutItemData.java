/*
 * Keeps one shared list of titled items and a map of the same items keyed by title. Both
 * collections are static, so every caller sees the same set whichever instance it goes through.
 * clearAll empties both together, which keeps them in step.
 */
package com.jaldevik.symlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutItemData {

    private static AboutItemData instance = null;
    public static AboutItemData getInstance() {
        if(instance == null){
            instance = new AboutItemData();
        }
        return instance;
    }

public static final List<UsrSettingItem> ITEMS = new ArrayList<UsrSettingItem>();
    public static final Map<String, UsrSettingItem> ITEM_MAP = new HashMap<String, UsrSettingItem>();

    protected AboutItemData(){

    }

    public static void addItem(UsrSettingItem item) {
        ITEMS.add(item);
        // A repeated title adds a second list entry but replaces the earlier map entry, so the map
        // then holds only the later item.
        ITEM_MAP.put(item.title, item);
    }

    public static void clearAll() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    public static UsrSettingItem createUsrSettingItem(String title) {
        return new UsrSettingItem(title);
    }

    public static class UsrSettingItem {
        public final String title;

        public UsrSettingItem(String title) {
            this.title = title;
        }

    }
}
