package com.elnovex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public final class SwingUtilities {

	private static class UiHandler extends Handler {
		Object lockObject = new Object();

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Only messages tagged with lockObject wake a waiter, and only after the runnable has
			// run.
			if (msg.obj == lockObject) {
				synchronized (lockObject) {
					super.dispatchMessage(msg);
					lockObject.notify();
				}
			} else {
				super.dispatchMessage(msg);
			}
		}
	}

	private final static ThreadLocal<UiHandler> sThreadLocal = new ThreadLocal<UiHandler>();

	/**
	 * You must make sure this method is in the same thread cycle as you want to
	 * know whether it is in main thread.
	 * @return true if it is in main thread, else false
	 */
	public static boolean isEventDispatchThread() {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			return true;
		}
		return false;
	}

	public static void invokeLater(Runnable doRun) {
		getUiHandler().post(doRun);
	}

	public static void invokeAndWait(Runnable doRun) throws InterruptedException {
		// On the main thread the runnable runs directly, since waiting here would block the thread
		// that must run it.
		if (isEventDispatchThread()) {
			doRun.run();
		} else {
			UiHandler handler = getUiHandler();
			synchronized (handler.lockObject) {
				// The post happens while holding the lock, so the UI thread cannot notify before
				// wait() releases it. wait() has no loop, so a spurious wakeup can return early.
				handler.postAtTime(doRun, handler.lockObject, SystemClock.uptimeMillis());
				handler.lockObject.wait();
			}
		}
	}

	/**
	 * One handler per calling thread, all bound to the main looper.
	 */
	private static UiHandler getUiHandler() {
		UiHandler handler = sThreadLocal.get();
		if (handler == null) {
			handler = new UiHandler(Looper.getMainLooper());
			sThreadLocal.set(handler);
		}
		return handler;
	}
}
