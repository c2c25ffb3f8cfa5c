/*
 * Reads and rewrites the stored login history string. Each read splits it on commas and drops
 * empty pieces, so the trailing comma disappears. Each save rebuilds the whole string from the
 * parsed list.
 */
package com.velravik.video.pad.utils;

import android.text.TextUtils;

import com.velravik.video.pad.App;
import com.velravik.video.pad.preference.GlobalPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Login history, kept in GlobalPrefs as comma-terminated names, newest first (the format
 * IdentifyActivity writes).
 */
public class GlobalUtil {

    public static String getHistoryLastAccName() {
        String[] names = getAccountLoginHistroy();
        // An empty history gives "" rather than null.
        return names.length > 0 ? names[0] : "";
    }

    public static String[] getAccountLoginHistroy() {
        List<String> names = new ArrayList<String>();
        for (String name : getPrefs().getHistoryAccountName().split(",")) {
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Puts accName first; a name already in the history moves to the front.
     */
    public static void saveAccountLoginHistroy(String accName) {
        List<String> names = new ArrayList<String>(Arrays.asList(getAccountLoginHistroy()));
        // Removing by equality first keeps each name once; e.g. history "bob,amy," and saving
        // "amy" gives "amy,bob,".
        names.remove(accName);
        names.add(0, accName);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(name).append(",");
        }
        getPrefs().putHistoryAccountName(builder.toString());
    }

    private static GlobalPrefs getPrefs() {
        return GlobalPrefs.getPreferences(App.getInstance_2());
    }
}
