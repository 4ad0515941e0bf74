/*
 * Drives the pen panel the way a host app would and checks what the pen utilities report back.
 * `PenUtils.requestPen` with true creates a panel for a package, and false drops it. A broadcast
 * of `ACTION_PENPANEL_CLICK` shows it, and the main looper must be idled before the panel is
 * attached and any pen-change broadcast arrives. The pen picked in one panel must still be the
 * current pen after that panel is dropped and a fresh one requested. A second test shows two
 * panels on one activity and checks that hiding one leaves the other reachable by a click.
 */
package com.elnovex.penpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elnovex.eink.R;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.PenImageView;
import com.elnovex.widget.PenPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PenManagerTest {

    private static final String PKG = "com.example.notes";
    private static final int BLUE = 0xff1677d9;

    /**
     * Counts the pen-changed broadcasts the receiver hears; it is an instance field so the
     * anonymous receiver can increment it.
     */
    private int heard;

    @Test
    public void chosenPenComesBackInANewPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PenManager.registerPenChangedReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each pen-changed broadcast adds one; the test only checks that at least one
                // arrived after the choices.
                heard++;
            }
        });

        PenUtils.requestPen(activity, PKG, true);
        // the task bar icon's click shows the panel
        activity.sendBroadcast(new Intent(PenManager.ACTION_PENPANEL_CLICK));
        // Delivers the click broadcast queued on the paused main looper; without this the panel
        // would not yet have a parent.
        shadowOf(Looper.getMainLooper()).idle();
        PenPickerView panel = (PenPickerView) PenManager.getInstance().getPencilbox(PKG);
        assertNotNull(panel.getParent());
        // Reset after the panel opens, so the later check counts only broadcasts caused by
        // choosing the brush, colour and width.
        heard = 0;

        panel.findViewById(R.id.ebenap_penset_penname_brush).performClick();
        ViewGroup palette = panel.findViewById(R.id.ebenap_penset_regulate_color_panel);
        for (int i = 0; i < palette.getChildCount(); i++) {
            PenImageView swatch = palette.getChildAt(i)
                    .findViewById(R.id.ebenap_penset_color_choose_item);
            // Only the swatch whose colour equals `BLUE` is clicked, so the loop picks exactly
            // that colour whatever its position in the palette.
            if (swatch.getPenColor() == BLUE) {
                swatch.performClick();
            }
        }
        // the brush's bar runs from 8.0 to 24.0 in tenths
        ((SeekBar) panel.findViewById(R.id.ebenap_penset_seekbar_width)).setProgress(40);
        // The colour and width changes post their broadcasts to the main looper, so it is idled
        // before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard > 0);
        // each swatch shows its own colour through its frame, inside the panel
        Bitmap shown = Bitmap.createBitmap(palette.getWidth(), palette.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Renders the whole palette into one bitmap so each swatch is checked as it actually
        // appears inside the panel.
        palette.draw(new Canvas(shown));
        for (int i = 0; i < palette.getChildCount(); i++) {
            View item = palette.getChildAt(i);
            PenImageView swatch = item.findViewById(R.id.ebenap_penset_color_choose_item);
            // The centre pixel of each item, e.g. left 0 and right 40 giving x 20, must be exactly
            // the swatch's pen colour.
            assertEquals(swatch.getPenColor(), shown.getPixel(
                    (item.getLeft() + item.getRight()) / 2, (item.getTop() + item.getBottom()) / 2));
        }

        PenUtils.requestPen(activity, PKG, false);
        PenUtils.requestPen(activity, PKG, true);
        // Hiding and requesting again builds a new panel object, so the asserts below prove the
        // choice is kept outside the panel.
        assertNotSame(panel, PenManager.getInstance().getPencilbox(PKG));
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(3, PenUtils.getCurrentPenIndex(PKG));
        assertEquals("brush", PenUtils.getCurrentPen(PKG).getPenName());
        assertEquals(BLUE, PenUtils.getCurrentPenColor(PKG));
        // Progress 40 on a bar starting at 8.0 in tenths gives 8.0 + 4.0 = 12.0, reported in
        // pixels as 12 times the screen density.
        assertEquals(12f * density, PenUtils.getCurrentPenWidth(PKG), 1e-3f);
        // the host sets the current pen
        PenUtils.setPen(PKG, 3, new PenPanelOld.SimplePen(3, 0xffcc4400, 10f));
        // Setting the pen for index 3 replaces both its colour and its width, and the width is
        // again scaled by density.
        assertEquals(0xffcc4400, PenUtils.getCurrentPenColor(PKG));
        assertEquals(10f * density, PenUtils.getCurrentPenWidth(PKG), 1e-3f);
        PenUtils.requestPen(activity, PKG, false);

        // a package with no panel gets the null panel's pen
        assertEquals(0xff000000, PenUtils.getCurrentPenColor("com.example.none"));
    }

    /** Two panels shown on one activity: after the first is hidden the second still opens on a click and hides. */
    @Test
    public void secondPanelOnAnActivityOutlivesTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both packages get panels on the same activity before the first one is removed.
        PenUtils.requestPen(activity, "com.example.a", true);
        PenUtils.requestPen(activity, "com.example.b", true);
        PenUtils.requestPen(activity, "com.example.a", false);
        // Taken before the click, so the assert checks that this same view was attached by the
        // broadcast.
        PenPickerView panel = (PenPickerView) PenManager.getInstance().getPencilbox("com.example.b");
        activity.sendBroadcast(new Intent(PenManager.ACTION_PENPANEL_CLICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(panel.getParent());
        PenUtils.requestPen(activity, "com.example.b", false);
    }
}
