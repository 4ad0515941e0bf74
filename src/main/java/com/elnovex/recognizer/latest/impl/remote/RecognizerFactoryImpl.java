/*
 * Connects to a recognition service through Android service binding and hands out client objects
 * whose remote counterparts are created later, once the connection exists. installEngine and
 * uninstallEngine are reference-counted around one binding and one single-thread executor. Each
 * FutureRemoteObject queues a task on that executor; the task waits on the factory's monitor until
 * onServiceConnected stores the binder proxy, then creates its remote object and applies its
 * initializer. The monitor guards the proxy, the uninstall flag and the list of living objects,
 * and notifyAll on it wakes waiting tasks on connect and on uninstall. On disconnect every living
 * object is reset and binding is retried each second.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcher;
import com.elnovex.recognizer.latest.impl.remote.search.IndexBuilderImpl;
import com.elnovex.recognizer.latest.impl.remote.search.SearcherImpl;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RecognizerFactoryImpl implements RecognizerFactory {

    private static final String TAG = "RemoteRecognizerFactory";

    private static final boolean DEBUG = false;

    protected static final long BIND_RETRY_INTERVAL = 1000L;

    private ExecutorService executorService;

    private Context mContext;

    private IRecognizerFactory mRecognizerFactory;

    private boolean mInstalled;

    private boolean mUninstalled;

    private final String mGetServiceIntentAction;

    /**
     * Counts installEngine calls not yet matched by uninstallEngine; for example two installs and
     * one uninstall leave 1, so the binding stays until the second uninstall brings the count to
     * 0.
     */
    private final AtomicInteger referenceCount = new AtomicInteger();

    /**
     * Every FutureRemoteObject joins this list on construction and leaves it on dispose, so a
     * reconnect can reset all of them; it is accessed under the factory's monitor.
     */
    private final ArrayList<FutureRemoteObject> livingRemoteObjects = new ArrayList<FutureRemoteObject>();

    private static RecognizerFactory instance;

    public static RecognizerFactory getInstance() {
        return instance;
    }

    static {
        instance = new RecognizerFactoryImpl("elnovex.intent.action.GET_RECOGNIZER");
    }

    public RecognizerFactoryImpl(String action) {
        mGetServiceIntentAction = action;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        // Stores the proxy under the monitor and wakes every creation task blocked in wait, so
        // queued objects can proceed.
        public void onServiceConnected(ComponentName component, IBinder binder) {
            synchronized (RecognizerFactoryImpl.this) {
                mRecognizerFactory = IRecognizerFactory.Stub.asInterface(binder);
                RecognizerFactoryImpl.this.notifyAll();
            }
        }

        // Unless uninstallEngine has run, a lost connection triggers rebinding and the reset of
        // all living objects.
        public void onServiceDisconnected(ComponentName component) {
            mRecognizerFactory = null;
            mInstalled = false;
            if (!mUninstalled) {
                rebindRecognitionService();
            }
        }
    };

    private final ThreadFactory recognizerThread = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Recognition Client");
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    };

    private void rebindRecognitionService() {
        if (mRecognizerFactory != null) {
            return;
        }
        synchronized (this) {
            // Each reset cancels the object's pending task, drops its old remote reference and
            // queues a fresh task that waits for the new connection.
            for (FutureRemoteObject rfrc : livingRemoteObjects) {
                rfrc.reset();
            }
        }
        new Thread() {
            @Override
            public void run() {
                // Retries binding once per BIND_RETRY_INTERVAL (1000 ms) until onServiceConnected
                // sets the proxy or uninstallEngine sets mUninstalled.
                while (!mUninstalled && mRecognizerFactory == null) {
                    bindRecognitionService();
                    try {
                        Thread.sleep(BIND_RETRY_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void installEngine(Context context) throws IOException {
        referenceCount.incrementAndGet();
        // Later calls only raise the count; setup runs only while mInstalled is false.
        if (mInstalled) {
            return;
        }
        mUninstalled = false;
        mContext = context.getApplicationContext();
        // With a single thread, creation tasks run strictly in submission order, and a task
        // waiting for the connection holds back every task queued behind it.
        executorService = Executors.newSingleThreadExecutor(recognizerThread);
        bindRecognitionService();
        // mInstalled reflects only whether bindService accepted the request; the connection itself
        // arrives later through mConnection.
        if (!mInstalled) {
            Log.e(TAG, "Failed to connect to recognition service.");
        }
    }

    private void bindRecognitionService() {
        try {
            Intent getServiceIntent = new Intent(mGetServiceIntentAction);
            // Restricts the intent to the service's own package.
            getServiceIntent.setPackage("com.elnovex.recognizer.vo.service");
            mInstalled = mContext.bindService(getServiceIntent, mConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each create method returns at once; checkConnection only logs, and the remote object is
     * created later on the executor once connected.
     */
    public SimpleRecognizer createSimpleRecognizer() throws RemoteException {
        checkConnection();
        return new SimpleRecognizerImpl(new FutureRecognizer());
    }

    public BackgroundRecognizer createBackgroundRecognizer() throws RemoteException {
        checkConnection();
        return new BackgroundRecognizerImpl(new FutureRecognizer());
    }

    public IndexBuilder createIndexBuilder() throws RemoteException {
        checkConnection();
        return new IndexBuilderImpl(new FutureIndexBuilder());
    }

    public Searcher createSearcher() throws RemoteException {
        checkConnection();
        return new SearcherImpl(new FutureSearcher());
    }

    private void checkConnection() {
        if (!mInstalled) {
            Log.e(TAG, "Please make sure the engine's been properly installed.");
        }
    }

    public void uninstallEngine(Context context) {
        // Only the call that brings the count to 0 tears down; with a count above 0 the binding
        // remains for the other users.
        final int count = referenceCount.decrementAndGet();
        if (count > 0) {
            return;
        }
        mInstalled = false;
        synchronized (this) {
            mUninstalled = true;
            // Releases creation tasks still waiting for the binding so the executor can drain.
            notifyAll();
        }
        // Runs after the wake-up above, so waiting tasks return instead of holding
        // awaitTermination until its 60-second limit.
        shutdownAndAwaitTermination(executorService);
        mRecognizerFactory = null;
        mContext.unbindService(mConnection);
    }

    /**
     * Blocks the caller for up to 60 seconds for a graceful finish, plus up to 60 more after
     * shutdownNow, so 120 seconds at most.
     */
    private static void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Client-side handle for one remote object: a FutureTask that produces it, the object once
     * created, and an initializer applied after each creation.
     */
    public abstract class FutureRemoteObject {

        protected Object mRemoteObject;

        private FutureTask<Object> futureTask;

        public FutureRemoteObject() {
            // Setup and registration happen together under the monitor, so
            // rebindRecognitionService sees either both or neither.
            synchronized (RecognizerFactoryImpl.this) {
                setup();
                livingRemoteObjects.add(this);
            }
        }

        private void setup() {
            // Submit a task that get the process of remote object creation.
            // and return the remote object.
            futureTask = new FutureTask<Object>(new Runnable() {
                public void run() {
                    // This is going to be in it's own thread
                    try {
                        // Here we will get the remote object.
                        synchronized (RecognizerFactoryImpl.this) {
                            // wait for initialization
                            if (mRecognizerFactory == null && !mUninstalled)
                                RecognizerFactoryImpl.this.wait();
                        }
                        // After waking, a cancelled task or a missing proxy (after uninstall) ends
                        // without creating anything.
                        if (futureTask.isCancelled() || mRecognizerFactory == null) {
                            return;
                        }
                        FutureRemoteObject.this.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            // installEngine must have run first, since executorService is created there.
            executorService.submit(futureTask);
        }

        /**
         * Sets the runnable that applies the default parameters of the
         * concrete recognizer.
         */
        public void setInitializer(Runnable initializer) {
            synchronized (RecognizerFactoryImpl.this) {
                mInitializer = initializer;
            }
            // If the remote object already exists the initializer applies at once; otherwise
            // initialize applies it right after creation.
            if (isReady()) {
                mInitializer.run();
            }
        }

        private void run() throws android.os.RemoteException {
            // The remote call runs outside the monitor, so creation does not block other threads
            // that take it.
            Object o = createRemoteObject();
            if (o == null)
                Log.e(TAG, "RecognizerService create null");
            synchronized (RecognizerFactoryImpl.this) {
                // If dispose or reset cancelled the task while the object was being created, the
                // new remote object is disposed rather than stored.
                if (futureTask.isCancelled()) {
                    disposeRemoteObject(o);
                    return;
                }
                mRemoteObject = o;
                // Runs under the monitor, so properties reach the remote object before isReady can
                // report true to another thread.
                initialize();
                return;
            }
        }

        private void initialize() {
            if (mInitializer != null) {
                mInitializer.run();
            }
        }

        private Runnable mInitializer;

        protected abstract Object createRemoteObject() throws RemoteException;

        public Object getRemoteObject() throws Exception {
            waitForReady();
            return mRemoteObject;
        }

        public boolean isReady() {
            synchronized (RecognizerFactoryImpl.this) {
                return mRemoteObject != null;
            }
        }

        public void waitForReady() throws Exception {
            if (isReady())
                return;
            synchronized (RecognizerFactoryImpl.this) {
                // Not installed, or still unconnected on the main thread, fails fast with
                // ServiceNotReadyException; waiting there would block the thread on which Android
                // delivers onServiceConnected.
                if (!mInstalled || (isMainThread() && mRecognizerFactory == null))
                    throw new ServiceNotReadyException("Recognition");
            }
            // Blocks until the creation task finishes; a cancelled task makes get throw
            // CancellationException.
            futureTask.get();
        }

        /**
         * Once removed from the list, the object is no longer reset on reconnect.
         */
        public void dispose() {
            // stop the process and clear all data.
            synchronized (RecognizerFactoryImpl.this) {
                livingRemoteObjects.remove(this);
                if (mRemoteObject != null) {
                    try {
                        disposeRemoteObject(mRemoteObject);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                clear();
            }
        }

        private void clear() {
            // cancel(true) also interrupts a task still waiting for the connection.
            futureTask.cancel(true);
            synchronized (RecognizerFactoryImpl.this) {
                if (mRemoteObject != null) {
                    mRemoteObject = null;
                }
            }
        }

        protected abstract void disposeRemoteObject(Object o) throws RemoteException;

        /**
         * Called on disconnect: discards the stale remote reference and queues a new creation task
         * for the next connection.
         */
        public void reset() {
            synchronized (RecognizerFactoryImpl.this) {
                clear();
                setup();
            }
        }
    }

    /**
     * Each subclass picks the factory call that creates its object and how that object is
     * released.
     */
    class FutureRecognizer extends FutureRemoteObject {

        public FutureRecognizer() throws RemoteException {
            super();
        }

        @Override
        protected Object createRemoteObject() throws RemoteException {
            return mRecognizerFactory.createRecognizer();
        }

        protected void disposeRemoteObject(Object remoteObject) throws RemoteException {
            ((IRecognizer) remoteObject).dispose();
        }

        public IRecognizer getRemoteObject() throws Exception {
            return (IRecognizer) super.getRemoteObject();
        }
    }

    public class FutureIndexBuilder extends FutureRemoteObject {

        public FutureIndexBuilder() throws RemoteException {
            super();
        }

        @Override
        protected Object createRemoteObject() throws RemoteException {
            return mRecognizerFactory.createIndexBuilder();
        }

        @Override
        protected void disposeRemoteObject(Object remoteObject) throws RemoteException {
            ((IIndexBuilder) remoteObject).dispose();
        }

        @Override
        public IIndexBuilder getRemoteObject() throws Exception {
            return (IIndexBuilder) super.getRemoteObject();
        }
    }

    public class FutureSearcher extends FutureRemoteObject {

        public FutureSearcher() throws RemoteException {
            super();
        }

        @Override
        protected Object createRemoteObject() throws RemoteException {
            return mRecognizerFactory.createSearcher();
        }

        @Override
        protected void disposeRemoteObject(Object remoteObject) throws RemoteException {
            ((ISearcher) remoteObject).dispose();
        }

        @Override
        public ISearcher getRemoteObject() throws Exception {
            return (ISearcher) super.getRemoteObject();
        }
    }

    /**
     * True when called on the main looper's thread, compared by thread id.
     */
    private static boolean isMainThread() {
        long id = Thread.currentThread().getId();
        long mainLooperId = Looper.getMainLooper().getThread().getId();
        return id == mainLooperId;
    }
}
