/*
 * Runs the remote recognizer client against `StandInRecognitionService` bound in-process, covering
 * simple and background recognition, ink recognition, index search, parceling and uninstall.
 * `bindStandIn` registers the service's binder for the component the client binds to. `bind`
 * installs the engine and idles the main looper so the service connection is delivered before any
 * test creates a recognizer, and `unbind` uninstalls it afterwards. Every recognition test feeds
 * the same three strokes, so expected candidates, stroke ranges and point indexes all refer to
 * `STROKES`.
 */
package com.elnovex.recognizer.latest.impl.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizerFactory;
import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.HandwritingContext;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;
import com.elnovex.recognizer.latest.impl.remote.search.ParcelableSearchResult;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.SearchResult;
import com.elnovex.recognizer.latest.search.Searcher;
import com.elnovex.recognizer.vo.service.StandInRecognitionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteRecognitionTest {
    /** a flat stroke, a tall stroke, a flat stroke */
    static final float[][] STROKES = {{0, 10, 20, 11, 40, 12}, {50, 0, 51, 20, 52, 40}, {60, 10, 90, 10}};

    private RecognizerFactory mFactory;
    private Application mApp;

    /** Lets the client's bindService reach the stand-in engine's service, as PROJECT.md shows. */
    public static void bindStandIn(Application app) {
        // The service is created through Robolectric so its `onBind` gives the binder that every
        // later bind to this component receives.
        StandInRecognitionService service = Robolectric.buildService(StandInRecognitionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.elnovex.recognizer.vo.service", StandInRecognitionService.class.getName()),
                service.onBind(new Intent("elnovex.intent.action.GET_RECOGNIZER")));
    }

    @Before
    public void bind() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        bindStandIn(mApp);
        // The returned factory is kept for the whole test and used by every case except the ink
        // recognizer.
        mFactory = RecognizerImplementations.getRemoteImplementation();
        mFactory.installEngine(mApp);
        // Lets the main looper deliver `onServiceConnected`; without it the engine is not
        // connected when a test creates a recognizer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbind() {
        // Runs after every test, so each test starts with a freshly installed engine.
        mFactory.uninstallEngine(mApp);
    }

    @Test
    public void simpleRecognizerReadsOneCharacterPerStroke() throws Exception {
        SimpleRecognizer recognizer = mFactory.createSimpleRecognizer();
        recognizer.setLanguage(HandwritingContext.Language.SIMPLIFIED_CHINESE);
        FloatArrayStroke.addStrokesTo(recognizer, STROKES);
        Result result = recognizer.getResult();
        // language 0, which Bundle.getInt also gives for an absent key, must still reach the engine
        assertEquals("一丨一", result.getBestCandidate());
        // One character candidate list per stroke: three strokes give three.
        assertEquals(3, result.getCharCandidates().length);
        InputRange[] ranges = result.splitStrokesByCharacters();
        assertEquals(1, ranges[1].getStartStroke(0));
        // The second character covers stroke 1 only, and that stroke has three points, so its last
        // point index is 2.
        assertEquals(2, ranges[1].getEndPoint(0));
        recognizer.dispose();
    }

    @Test
    public void backgroundRecognizerCallsBack() throws Exception {
        BackgroundRecognizer recognizer = mFactory.createBackgroundRecognizer();
        // One-element array and a latch let the listener, called back off the test thread, hand
        // the result over and signal completion.
        final Result[] results = new Result[1];
        final CountDownLatch done = new CountDownLatch(1);
        recognizer.setEventListener(new EventListener() {
            public void onComplete(int sessionId, Result result) {
                results[0] = result;
                done.countDown();
            }

            public void onCancel(int sessionId) {
            }
        });
        FloatArrayStroke.addStrokesTo(recognizer, STROKES);
        int session = recognizer.submit();
        // A positive session id shows the submit was accepted; the result arrives only through
        // `onComplete`.
        assertTrue(session > 0);
        // Waits at most ten seconds, so a missing callback fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(3, results[0].getCharCandidates().length);
        recognizer.dispose();
    }

    @Test
    public void inkRecognizerCallsBackOnComplete() throws Exception {
        InkRecognizerFactory factory = new InkRecognizerFactory();
        InkRecognizer recognizer = factory.createRecognizer(mApp);
        final String[] best = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        recognizer.setEventListener(new InkRecognizer.InkEventListener() {
            public void onComplete(int sessionId, InkRecognizer.InkResult result) {
                best[0] = result.getBestResult();
                done.countDown();
            }

            public void onCancel(int sessionId) {
            }
        });
        // Only the tall second stroke is given; adding it is enough to start recognition and get a
        // callback.
        recognizer.addStroke(STROKES[1]);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("l", best[0]);
        recognizer.dispose();
        // The recognizer is disposed before its factory.
        factory.dispose();
    }

    @Test
    public void builtIndexIsFoundBySearch() throws Exception {
        IndexBuilder builder = mFactory.createIndexBuilder();
        FloatArrayStroke.addStrokesTo(builder, STROKES);
        byte[] index = builder.buildIndex();
        Searcher searcher = mFactory.createSearcher();
        searcher.setIndex(new ByteArrayInputStream(index));
        // The query matches the tall stroke followed by a flat one, i.e. strokes 1 and 2.
        searcher.setQuery("l-");
        searcher.run();
        SearchResult found = searcher.getResult();
        assertEquals(1f, found.getGlobalScore(), 0f);
        InputRange[] at = found.getOccurrences();
        assertEquals(1, at.length);
        assertEquals(1, at[0].getStartStroke(0));
        assertEquals(2, at[0].getEndStroke(0));
        // The occurrence ends on stroke 2, which has two points, so its last point index is 1.
        assertEquals(1, at[0].getEndPoint(0));

        // The same searcher is reused with a new query; a query not in the index gives an empty
        // array, not null.
        searcher.setQuery("o");
        searcher.run();
        assertEquals(0, searcher.getResult().getOccurrences().length);
    }

    @Test
    public void parcelablesComeBackWhole() throws Exception {
        Parcel p = Parcel.obtain();
        // Three objects go into one parcel in sequence, and they must be read back in the same
        // order after rewinding.
        new Strokes(STROKES).writeToParcel(p, 0);
        ResultImpl result = new ResultImpl(recognise());
        result.writeToParcel(p, 0);
        SearchResult search = new SearchResult() {
            public float getGlobalScore() { return 0.5f; }
            // Built from a fresh recognition each call, so the occurrences equal the result's
            // character ranges.
            public InputRange[] getOccurrences() { return recognise().splitStrokesByCharacters(); }
        };
        new ParcelableSearchResult(search).writeToParcel(p, 0);
        // Rewinds the parcel so the `CREATOR` reads below start at the first written object.
        p.setDataPosition(0);

        assertArrayEquals(STROKES[1], Strokes.CREATOR.createFromParcel(p).getData()[1], 0f);
        ResultImpl back = ResultImpl.CREATOR.createFromParcel(p);
        assertArrayEquals(result.getSentenceCandidates(), back.getSentenceCandidates());
        assertArrayEquals(result.getCharCandidates()[2], back.getCharCandidates()[2]);
        assertEquals(2, back.splitStrokesByCharacters()[2].getStartStroke(0));
        ParcelableSearchResult s = ParcelableSearchResult.CREATOR.createFromParcel(p);
        assertEquals(0.5f, s.getGlobalScore(), 0f);
        // Occurrence 1 is the second character's range, whose end point is 2 as in the simple
        // recognizer test.
        assertEquals(2, s.getOccurrences()[1].getEndPoint(0));
        p.recycle();
    }

    /** Uninstalling before the service connects returns at once, not waiting on a pending creation. */
    @Test
    public void uninstallBeforeTheServiceConnectsReturnsPromptly() throws Exception {
        // A factory of its own is used, so the uninstall here leaves the shared factory for
        // `unbind`.
        RecognizerFactoryImpl factory = new RecognizerFactoryImpl("elnovex.intent.action.GET_RECOGNIZER");
        factory.installEngine(mApp);
        // the main looper stays paused, so the binding is not delivered and the creation waits
        factory.createSimpleRecognizer();
        // Uninstall runs on a daemon thread so that, if it blocked, the ten-second `get` times out
        // and the stuck thread cannot keep the JVM alive.
        FutureTask<Void> uninstall = new FutureTask<>(() -> factory.uninstallEngine(mApp), null);
        Thread thread = new Thread(uninstall);
        thread.setDaemon(true);
        thread.start();
        uninstall.get(10, TimeUnit.SECONDS);
        // Lets the held-back binding be delivered once the uninstall has returned.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call creates a new recognizer and recognises `STROKES` again. Checked exceptions are
     * wrapped in `AssertionError` so callers such as the anonymous `SearchResult` need not declare
     * them.
     */
    private Result recognise() {
        try {
            SimpleRecognizer recognizer = mFactory.createSimpleRecognizer();
            FloatArrayStroke.addStrokesTo(recognizer, STROKES);
            return recognizer.getResult();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
