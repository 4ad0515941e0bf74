/*
 * Stand-in for the device vendor's system service "elnovex-function" (what getSystemService hands
 * to com.elnovex.util.FunctionManager on the device). It holds only the methods FunctionManager
 * looks up: password and private-data queries, and the custom navigation-bar icons.
 */
package com.elnovex.stubs;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FunctionProvider {

    /** Password types that have a password set. */
    public final Set<String> passwords = new HashSet<String>();

    /** Custom boolean values by name. */
    public final Map<String, Boolean> customData = new HashMap<String, Boolean>();

    public boolean privateDataVisible;

    public boolean hidePrivateDataEnabled;

    /** The navigation bar's custom icons by id; tapping one sends its PendingIntent. */
    public final Map<Integer, PendingIntent> icons = new HashMap<Integer, PendingIntent>();

    private int nextId;

    public boolean hasCustomPassword(String passwordType) {
        return passwords.contains(passwordType);
    }

    public boolean getCustomData(String name) {
        return Boolean.TRUE.equals(customData.get(name));
    }

    public boolean isPrivateDataVisible() {
        return privateDataVisible;
    }

    public boolean isHidePrivateDataEnabled() {
        return hidePrivateDataEnabled;
    }

    public int insertCustomNavigationIcon(int type, Drawable icon, PendingIntent intent) {
        icons.put(nextId, intent);
        return nextId++;
    }

    public void removeCustomNavigationIcon(int type, int id) {
        icons.remove(id);
    }
}
