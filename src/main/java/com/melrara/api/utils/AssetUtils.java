/*
 * Checks whether an asset folder lists a given name, through the context held by ApiHolder, which
 * must be set before the call.
 */
package com.melrara.api.utils;

import com.melrara.api.ApiHolder;

import java.io.IOException;

public final class AssetUtils {

    /**
     * Whether the assets folder dir holds a file of this name.
     */
    public static boolean isValidAsset(String dir, String name) {
        try {
            // Matching is exact and case-sensitive; a listing failure is printed and counts as not
            // found.
            String[] names = ApiHolder.getInstance().context.getAssets().list(dir);
            if (names != null) {
                for (String n : names) {
                    if (n.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
