/*
 * Tests the static pen helpers against a PenService returned by a proxied IServiceManager, which
 * Robolectric registers as the "ebenservice" binder service. PenUtils requests the pen for a
 * package, reads and replaces pens by index, and picks the current pen, while PenUtilsOld is
 * checked with no service at all. The helpers cache what they find in static fields, so both tests
 * rely on the reset that runs before and after each of them.
 */
package com.elnovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.IServiceManager;

import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.stubs.PenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PenUtilsOldTest {

    private static final String PKG = "com.example.notes";

    // PenUtilsOld and PenManager keep what they found in static fields, and Robolectric keeps an
    // added service: each test starts afresh and leaves no pen service behind.
    @Before
    @After
    public void forgetPenService() {
        // Removes the registration made by addBinderService so that a later test cannot find the
        // pen service.
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices")
                .remove("ebenservice");
        // Clearing these caches makes the next lookup ask the service manager again instead of
        // reusing a service found in an earlier test.
        ReflectionHelpers.setStaticField(PenUtilsOld.class, "requestPen", null);
        ReflectionHelpers.setStaticField(PenManager.class, "instance", null);
    }

    @Test
    public void penUtilsReadAndSetPensOfTheDeviceService() {
        final PenService service = new PenService();
        // the vendor's service manager "ebenservice" hands out the pen service as "penmanager"
        IServiceManager eben = (IServiceManager) Proxy.newProxyInstance(
                IServiceManager.class.getClassLoader(), new Class<?>[] { IServiceManager.class },
                (proxy, method, args) -> method.getName().equals("checkService")
                        && "penmanager".equals(args[0]) ? service : null);
        ShadowServiceManager.addBinderService("ebenservice", IServiceManager.class, eben);
        Context context = RuntimeEnvironment.getApplication();

        PenUtils.requestPen(context, PKG, true);
        // 5 is the pen count the PenService gives a package after requestPen.
        assertEquals(5, PenUtils.getPenCount(PKG));
        PenUtils.setPen(PKG, 2, new PenPanel.Pen() {
            public String getPenName() {
                return "oilpen";
            }

            public int getPenColor() {
                return 0xffcc4400;
            }

            public float getPenWidth() {
                return 4f;
            }
        });
        // Index 2 is the slot just replaced, so every current-pen getter below must report the
        // custom pen: its name, color and width of 4.
        PenUtils.setCurrentPen(PKG, 2);

        assertEquals(2, PenUtils.getCurrentPenIndex(PKG));
        assertEquals("oilpen", PenUtils.getCurrentPen(PKG).getPenName());
        assertEquals(0xffcc4400, PenUtils.getCurrentPenColor(PKG));
        assertEquals(4f, PenUtils.getCurrentPenWidth(PKG), 0f);
        assertEquals(0xffcc4400, PenUtils.getAllPen(PKG)[2].getPenColor());
        // another package keeps its own pens
        assertEquals(0, PenUtils.getCurrentPenIndex("com.example.other"));
        assertEquals(0xff000000, PenUtils.getCurrentPenColor("com.example.other"));
        PenUtils.requestPen(context, PKG, false);
    }

    @Test
    public void withoutTheServiceEveryCallFallsBack() {
        // With the service registration removed by the reset, isValid is false and each getter
        // gives its fallback: index 0, opaque black, width 2.5 and a count of 1.
        assertFalse(PenUtilsOld.isValid());
        assertFalse(PenUtilsOld.requestPen(PKG, true));
        assertEquals(0, PenUtilsOld.getCurrentPen(PKG));
        assertEquals(0xff000000, PenUtilsOld.getCurrentPenColor(PKG));
        assertEquals(2.5f, PenUtilsOld.getCurrentPenWidth(PKG), 0f);
        assertEquals(1, PenUtilsOld.getPenCount(PKG));
        // getAllPen must leave the caller's arrays alone when there is no service, so the preset 7
        // survives.
        int[] colors = { 7 };
        PenUtilsOld.getAllPen(PKG, colors, new float[1]);
        assertEquals(7, colors[0]);
    }
}
