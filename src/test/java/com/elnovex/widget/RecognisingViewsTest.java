/*
 * Robolectric tests that give ScrawlTextView and HandwritingTextEditor one synthetic stylus stroke
 * and check the text recognised from it. setUp binds recognition through
 * RemoteRecognitionTest.bindStandIn and builds a fresh Activity for every test. Each test calls
 * host to lay the view out, write to dispatch the stroke, and waitFor to pump the main looper
 * until the listener or the edit text shows a result, then asserts on it and disposes the view.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.impl.remote.RemoteRecognitionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecognisingViewsTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        RemoteRecognitionTest.bindStandIn(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void host(View view) {
        // The fixed 400 x 300 size keeps every stroke below inside the view, and idling the main
        // looper runs the work setContentView queued there, so the view is laid out before any
        // touch reaches it.
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(view, new FrameLayout.LayoutParams(400, 300));
        mActivity.setContentView(root, new ViewGroup.LayoutParams(400, 300));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A straight stylus stroke from (x0, y0) to (x1, y1). */
    static void write(View v, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        // Twelve events 10 ms apart: a DOWN, ten MOVEs and an UP. Math.min caps the fraction at 1,
        // so the UP repeats the end point; for x from 50 to 250, event 5 sits at 50 + 200 * 5 / 10
        // = 150.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
            coords[0].x = x0 + (x1 - x0) * Math.min(i, 10) / 10;
            coords[0].y = y0 + (y1 - y0) * Math.min(i, 10) / 10;
            coords[0].pressure = 0.8f;
            MotionEvent e = MotionEvent.obtain(1000, 1000 + 10 * i, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            // The event goes back to the pool here, so the view must not hold on to it after
            // dispatch.
            e.recycle();
        }
    }

    /** Runs the main looper, and its clock past the views' waiting time, until done says so. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The loop runs at most 100 rounds, about 5 s of real sleep and 60 s of looper time. If
        // done never turns true, it returns quietly and the caller's assertion fails.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    @Test
    public void scrawlTextViewDeliversItsResult() throws Exception {
        ScrawlTextView view = new ScrawlTextView(mActivity);
        final Result[] result = new Result[1];
        view.setOnResultListener(new ScrawlTextView.OnResultListener() {
            public void onResult(Result r) {
                result[0] = r;
            }

            public void onIntermediate(Result r) {
            }
        });
        host(view);
        // The stroke is 200 wide and 0 tall, so it passes w >= 2 * h in
        // StandInRecognizerFactory.candidates: the flat shape, whose first English candidate is
        // "-".
        write(view, 50, 100, 250, 100);
        waitFor(() -> result[0] != null);
        assertEquals("-", result[0].getBestCandidate());
        // the pad is cleared for the next word
        assertEquals(0, view.getAllStrokes().length);
        view.dispose();
    }

    @Test
    public void handwritingTextEditorTypesTheRecognisedText() throws Exception {
        final HandwritingTextEditor editor = new HandwritingTextEditor(mActivity);
        host(editor);
        // The stroke is 0 wide and 200 tall, the tall shape, which is read as "l".
        write(editor, 100, 50, 100, 250);
        waitFor(() -> editor.getEditText().length() > 0);
        assertEquals("l", editor.getEditText().getText().toString());
        // the next word follows the last, and the cursor follows it
        write(editor, 50, 100, 250, 100);
        waitFor(() -> editor.getEditText().length() > 1);
        assertEquals("l-", editor.getEditText().getText().toString());
        assertEquals(2, editor.getEditText().getSelectionStart());
        editor.dispose();
    }
}
