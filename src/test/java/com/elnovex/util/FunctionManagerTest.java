/*
 * Checks that FunctionManager routes its password, custom-data, private-data, navigation and
 * pen-icon calls through an injected FunctionProvider. It also checks that every call answers
 * false, -1 or nothing when there is no provider. The first test fills the provider's public
 * collections and flags and builds the manager around them. It then watches the provider's icon
 * map and a broadcast receiver to see that the icon's tap intent fires the pen-panel click action.
 */
package com.elnovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.elnovex.penpanel.PenManager;
import com.elnovex.stubs.FunctionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionManagerTest {

    @Test
    public void penIconAndQueriesGoThroughTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunctionProvider provider = new FunctionProvider();
        provider.passwords.add("global");
        provider.customData.put("hidden", true);
        provider.privateDataVisible = true;
        provider.hidePrivateDataEnabled = true;
        FunctionManager fm = new FunctionManager(provider);

        assertTrue(fm.hasCustomPassword("global"));
        // Only "global" was stored, so this query must be false; it shows the lookup matches the
        // exact key.
        assertFalse(fm.hasCustomPassword("virtual"));
        assertTrue(fm.getCustomData("hidden"));
        assertTrue(fm.isPrivateDataVisible());
        assertTrue(fm.isHidePrivateDataEnabled());
        assertTrue(fm.customNavigationValid());

        final List<String> clicks = new ArrayList<String>();
        // The receiver records each action it receives; a broadcast reaches it only after the main
        // looper is idled.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clicks.add(intent.getAction());
            }
        }, new IntentFilter(PenManager.ACTION_PENPANEL_CLICK));

        // A second request replaces the icon instead of adding one.
        fm.requestPen(app, new ColorDrawable(), true);
        fm.requestPen(app, new ColorDrawable(), true);
        // icons holds one PendingIntent per shown icon, so its size is the number of icons on
        // screen.
        assertEquals(1, provider.icons.size());

        // Android 12+ takes only a PendingIntent that says whether it is mutable.
        PendingIntent tap = provider.icons.values().iterator().next();
        assertTrue(tap.isImmutable());
        tap.send();
        // Delivers the broadcast queued by send(); without this idle the click list would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());

        // A false request with a null drawable takes the icon away, leaving the map empty.
        fm.requestPen(app, null, false);
        assertTrue(provider.icons.isEmpty());
    }

    @Test
    public void withoutProviderEveryCallFallsBack() {
        Application app = RuntimeEnvironment.getApplication();
        // No provider is given here, so each assertion below checks the manager's fallback answer.
        FunctionManager fm = FunctionManager.getInstance(app);

        assertFalse(fm.hasCustomPassword("global"));
        assertFalse(fm.getCustomData("hidden"));
        assertFalse(fm.isPrivateDataVisible());
        assertFalse(fm.isHidePrivateDataEnabled());
        assertFalse(fm.customNavigationValid());
        assertFalse(FunctionManager.isSupportPasswordType());
        // -1 is the result expected when no navigation icon can be inserted.
        assertEquals(-1, fm.insertCustomNavigationIcon(0, new ColorDrawable(), null));
        // Both pen requests must return without throwing, even with nothing to show the icon.
        fm.requestPen(app, new ColorDrawable(), true);
        fm.requestPen(app, null, false);
    }
}
