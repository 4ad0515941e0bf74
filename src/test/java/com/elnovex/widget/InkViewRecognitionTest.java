/*
 * Tests handwriting recognition inside an InkView, backed by the recognition service that
 * RemoteRecognitionTest binds. In recognize mode, written strokes become SpanTextNodes whose
 * HandwritingTextNodes hold the recognised characters. Inside a text block they become paragraph
 * text, and StrokeRecognizer is also checked on its own through its result listener. Recognition
 * finishes asynchronously, so each test polls with RecognisingViewsTest.waitFor until the expected
 * nodes or result appear, then asserts the exact text.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elnovex.eink.api.StrokeRecognizer;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.impl.remote.RemoteRecognitionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Handwriting recognised inside an InkView, through the stand-in recognition service. */
@RunWith(RobolectricTestRunner.class)
public class InkViewRecognitionTest {
    private Activity mActivity;
    private InkView mView;

    @Before
    public void setUp() {
        // Binding happens before the activity and view are built, so the service is in place for
        // every test.
        RemoteRecognitionTest.bindStandIn(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new InkView(mActivity);
        // A fixed 600x800 size gives the view room for all the coordinates the tests write at.
        mActivity.setContentView(mView, new FrameLayout.LayoutParams(600, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The characters of the handwritten words in a span. */
    static String text(SpanTextNode span) {
        StringBuilder sb = new StringBuilder();
        // select gathers the HandwritingTextNodes under the span, and their character texts are
        // joined in sequence order, so words "-" then "l" give "-l".
        NodeSequence words = ((Flattenable) span).select(HandwritingTextNode.class);
        for (int i = 0; i < words.length(); i++) {
            sb.append(((HandwritingTextNode) words.nodeAt(i)).getCharNode().getText());
        }
        return sb.toString();
    }

    @Test
    public void spanTextModeTurnsHandwritingIntoSpanText() throws Exception {
        mView.setRecognizeUI();
        shadowOf(Looper.getMainLooper()).idle();
        // a flat stroke, then a tall one: each reaches the recognizer once
        InkViewTest.write(mView, 100, 120, 150, 121, 200, 122);
        InkViewTest.write(mView, 250, 100, 251, 130, 252, 160);
        // waitFor polls until at least one span exists; the next assertion then requires that both
        // strokes ended in a single span.
        RecognisingViewsTest.waitFor(() -> InkViewTest.nodes(mView, SpanTextNode.class).size() > 0);
        assertEquals(1, InkViewTest.nodes(mView, SpanTextNode.class).size());
        // The flat stroke is expected to read as "-" and the tall one as "l", in writing order.
        assertEquals("-l", text((SpanTextNode) InkViewTest.nodes(mView, SpanTextNode.class).get(0)));
    }

    /** A word written where three spans lie near the pen is still added to the page. */
    @Test
    public void aWordBesideThreeSpansIsKept() throws Exception {
        mView.setRecognizeUI();
        shadowOf(Looper.getMainLooper()).idle();
        // three one-character spans on one line, 100 px apart
        for (int i = 0; i < 3; i++) {
            final int n = i + 1;
            // Span i covers x 100+100i to 130+100i at y about 120, giving 100-130, 200-230 and
            // 300-330; waiting for n spans after each write keeps them separate.
            InkViewTest.write(mView, 100 + 100 * i, 120, 115 + 100 * i, 121, 130 + 100 * i, 122);
            RecognisingViewsTest.waitFor(() -> InkViewTest.nodes(mView, SpanTextNode.class).size() == n);
        }
        // six flat strokes begun between the first two spans: the search reaches all three
        for (int i = 0; i < 6; i++) {
            // Stroke i runs from x 150+12i to 160+12i, so the six cover 150 to 220, beginning in
            // the gap after the first span.
            InkViewTest.write(mView, 150 + 12 * i, 120, 155 + 12 * i, 121, 160 + 12 * i, 122);
        }
        RecognisingViewsTest.waitFor(() -> characters() > 3);
        // Three characters from the spans plus six new ones give 9; a dropped word would leave the
        // count at 3.
        assertEquals(9, characters());
    }

    /** The number of handwritten characters in all spans. */
    private int characters() {
        // Sums text lengths over every span, so the count holds whichever span the new characters
        // joined.
        int n = 0;
        for (Object span : InkViewTest.nodes(mView, SpanTextNode.class)) {
            n += text((SpanTextNode) span).length();
        }
        return n;
    }

    @Test
    public void handwritingInATextBlockAddsItsCharacters() throws Exception {
        mView.insertTextBlock(new RectF(50, 50, 550, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // RecognisingViewsTest.write draws one straight horizontal line, which is expected to be
        // read as "-".
        RecognisingViewsTest.write(mView, 100, 120, 300, 120);
        final TextBlockNode block = (TextBlockNode) InkViewTest.nodes(mView, TextBlockNode.class).get(0);
        // An empty block reads as a lone "\n", so waiting for any other string waits for the
        // recognised text to land.
        RecognisingViewsTest.waitFor(() -> !"\n".equals(text(block)));
        assertEquals("-\n", text(block));
    }

    private String text(TextBlockNode block) {
        // getPatternString joins the block's ParagraphNodes into text, with a newline ending each
        // paragraph.
        return mView.getPatternString(((Flattenable) block).select(ParagraphNode.class));
    }

    @Test
    public void strokeRecognizerGivesAResult() throws Exception {
        StrokeRecognizer recognizer = new StrokeRecognizer(mActivity);
        // A one-element array lets the listener hand its result to the lambda that waitFor polls.
        final Result[] result = new Result[1];
        recognizer.setOnResultListener(new StrokeRecognizer.OnResultListener() {
            public void onComplete(int channelId, Result r) {
                result[0] = r;
            }

            public void onCancel(int channelId) {
            }
        });
        StrokesFactory factory = new StrokesFactory();
        // Three nearly level points, left to right with equal pressure, form one flat stroke.
        factory.moveTo(10, 10, 0.5f, 1);
        factory.lineTo(60, 12, 0.5f, 2);
        factory.lineTo(110, 14, 0.5f, 3);
        recognizer.addStroke(factory.getStrokes(new Strokes()));
        recognizer.submit();
        RecognisingViewsTest.waitFor(() -> result[0] != null);
        // getBestCandidate is the top choice, and the flat stroke is expected to give "-".
        assertEquals("-", result[0].getBestCandidate());
        // dispose releases the recognizer once the result has arrived.
        recognizer.dispose();
    }
}
