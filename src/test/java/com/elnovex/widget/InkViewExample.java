/*
 * Shows an Activity hosting an InkView end to end. Two strokes are written with a simulated
 * stylus, and the canvas is saved to a file, loaded into a new InkView and rendered to a PNG.
 * InkViewTest's helpers supply the touch events and the main-looper idling. Printed lines report
 * node counts, file size and bitmap size, and all output goes under target/example.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README example: a host Activity with an InkView, run under Robolectric
 * (mvn -B test -Dtest=InkViewExample).
 */
@RunWith(RobolectricTestRunner.class)
public class InkViewExample {

    /** What a host app writes. */
    public static class NoteActivity extends Activity {
        /**
         * Package-private so the test can reach the view the activity created in onCreate.
         */
        InkView inkView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            inkView = new InkView(this);
            inkView.setStrokeColor(0xff000000);
            inkView.setStrokeWidth(3);
            setContentView(inkView);
        }

        boolean saveTo(File file) {
            return inkView.save(file.getPath());
        }
    }

    @Test
    public void writeSaveLoadAndExport() throws Exception {
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // Idling runs the pending layout so the view has a size before touch events arrive.
        InkViewTest.idle();
        InkView view = activity.inkView;
        InkViewTest.write(view, 100, 100, 200, 120, 300, 140);
        InkViewTest.write(view, 100, 300, 200, 280, 300, 260);
        System.out.println("wrote 2 strokes: " + view.getCanvasGraphicsNodeData().length + " nodes");

        File dir = new File("target/example");
        // The mkdirs result is not checked, because the directory may already exist from an
        // earlier run.
        dir.mkdirs();
        File file = new File(dir, "note.ink");
        assertTrue(activity.saveTo(file));
        System.out.println("saved " + file + " (" + file.length() + " bytes)");

        InkView loaded = new InkView(activity);
        // The new view replaces the first as content and is laid out before load is called.
        activity.setContentView(loaded);
        InkViewTest.idle();
        assertTrue(loaded.load(file.getPath()));
        // Two nodes, one for each saved stroke, show that load read back the whole document.
        assertEquals(2, loaded.getCanvasGraphicsNodeData().length);
        System.out.println("loaded " + loaded.getCanvasGraphicsNodeData().length + " nodes into a new InkView");

        Bitmap screen = loaded.exportBitmap();
        File png = new File(dir, "note.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
