/*
 * Singleton that routes pen-panel requests either to the old pen service or to panels kept here by
 * name. If PenUtilsOld.isValid() at construction, requestPen only forwards to PenUtilsOld.
 * Otherwise a show on a Context registers a click receiver, counted per Context, adds a
 * PenPickerView and passes the icon to FunctionManager, and a hide reverses those steps. Each pen
 * accessor first resolves current through ensureCurrentPencilbox, which falls back to the default
 * panel.
 */
package com.elnovex.penpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.elnovex.eink.R;
import com.elnovex.util.FunctionManager;
import com.elnovex.util.PenUtilsOld;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.PenPickerView;

import java.util.HashMap;

public final class PenManager {

	public static final String ACTION_PENPANEL_CLICK = "com.elnovex.PENPANELCLICK";
	public static final String ACTION_PEN_SELECT = "com.elnovex.SWITCHPENFINISH";
	/**
	 * Static icon shared by all contexts: decoded on a show when null, then recycled and set to
	 * null on any hide.
	 */
	private static BitmapDrawable mPenIcon;

	private static PenManager instance;

	public static final PenManager getInstance() {
		if (instance == null) {
			instance = new PenManager();
		}

		return instance;
	}

	private final HashMap<String, PenPanel> boxes = new HashMap<String, PenPanel>();

	private final PenPanel defaultPanel;

	/**
	 * Non-null only on the old-service path, where it is also defaultPanel; requestPen checks it
	 * to decide whether to forward.
	 */
	private final PenPanelOld oldPenPanel;

	/**
	 * Last resolved panel; a hide in requestPen sets it to null so the next lookup starts over.
	 */
	private PenPanel current;

	/**
	 * Show requests outstanding per Context: two shows give 2, the first hide leaves 1, and the
	 * second hide removes the entry and unregisters.
	 */
	private final HashMap<Context, Integer> receiverCounts = new HashMap<Context, Integer>();

	PenManager() {
		if (PenUtilsOld.isValid()) {
			this.oldPenPanel = new PenPanelOld();
			this.defaultPanel = oldPenPanel;
		} else {
			this.defaultPanel = new NullPenPanel();
			this.oldPenPanel = null;
		}
	}

	private void add(String penpanelName, PenPanel penpanel) {
		boxes.put(penpanelName, penpanel);

		// Gives the panel this manager and callback, so its pen changes become ACTION_PEN_SELECT
		// broadcasts.
		penpanel.onAdded(this, callback);
	}

	public PenPanel getPencilbox(String penpanelName) {
		ensureCurrentPencilbox(penpanelName);
		return current;
	}

	/**
	 * Only attaches the callback; the panel is not put in boxes, so lookups by name will not find
	 * it.
	 */
	public void requestPen(Context context, PenPanel box, boolean visible) {
		box.onAdded(this, callback);
	}

	/**
	 * With the old service the request is forwarded there and nothing is registered here.
	 * Otherwise the first show on a context registers the click receiver and the last hide on it
	 * unregisters it; a hide with no show unregisters nothing.
	 */
	public void requestPen(Context context, String penpanelName, boolean visible) {
		if (oldPenPanel != null) {
			PenUtilsOld.requestPen(penpanelName, visible);
		} else {
			// With a null context nothing happens, not even the FunctionManager call.
			if (context != null) {
				if (visible) {
					if (mPenIcon == null) {
						Bitmap tmp = BitmapFactory
								.decodeResource(
										context.getResources(),
												R.drawable.ic_sysbar_pen
										);
						mPenIcon = new BitmapDrawable(
								context.getResources(), tmp);
					}

					Integer count = receiverCounts.get(context);
					// Registering only on the first show keeps one registration of the receiver
					// per Context.
					if (count == null) {
						context.registerReceiver(defPenPanelChangedReceiver,
								penPanelIntentFilter);
					}
					receiverCounts.put(context, count == null ? 1 : count + 1);
					Log.d("TAG","register receiver: " + defPenPanelChangedReceiver);
					// Each show adds a new view, replacing any panel stored under the same name.
					add(penpanelName, new PenPickerView(context, penpanelName));
				} else {
					Integer count = receiverCounts.get(context);
					if (count != null && count > 1) {
						receiverCounts.put(context, count - 1);
					} else if (count != null) {
						receiverCounts.remove(context);
						context.unregisterReceiver(defPenPanelChangedReceiver);
					}
					// Resolved before hiding, so the panel under this name, or the default panel,
					// is the one hidden.
					ensureCurrentPencilbox(penpanelName);
					if(current != null) {
						current.hide(context);
					}
					if (mPenIcon != null) {
						Bitmap tmp = mPenIcon.getBitmap();
						if (tmp != null) {
							tmp.recycle();
						}
						mPenIcon = null;
					}

					boxes.remove(penpanelName);
					Log.d("requestPen","set current = null");
					current = null;
				}

				Log.d("requestPen","package:" + penpanelName + ", visible="+visible);
				// After a hide the icon passed here is null, because it was just recycled.
				FunctionManager.getInstance(context).requestPen(context,
						mPenIcon, visible);

				ensureCurrentPencilbox(penpanelName);
			}
		}
	}

	/**
	 * Like the accessors below, this resolves the panel for the name and then delegates; an
	 * unknown name reaches defaultPanel.
	 */
	public int getPenCount(String penpanelName) {
		ensureCurrentPencilbox(penpanelName);
		return current.getPenCount();
	}

	public PenPanel.Pen getPen(String pencilboxName, int penIndex) {
		ensureCurrentPencilbox(pencilboxName);
		return current.getPen(penIndex);
	}

	public PenPanel.Pen getCurrentPen(String pencilboxName) {
		ensureCurrentPencilbox(pencilboxName);
		return current.getCurrentPen();
	}

	public int getCurrentPenIndex(String pencilboxName) {
		ensureCurrentPencilbox(pencilboxName);
		return current.getCurrentPenIndex();
	}

	public void setCurrentPen(String pencilboxName, int penIndex) {
		ensureCurrentPencilbox(pencilboxName);
		current.setCurrentPen(penIndex);
	}

	public void setPen(String pencilboxName, int penIndex, PenPanel.Pen pen) {
		ensureCurrentPencilbox(pencilboxName);
		current.setPen(penIndex, pen);
	}

	public void setDefault(String pencilboxName, int penIndex, PenPanel.Pen pen) {
		ensureCurrentPencilbox(pencilboxName);
		current.setDefault(penIndex, pen);
	}

	public PenPanel.Pen[] getAllPen(String pencilboxName) {
		ensureCurrentPencilbox(pencilboxName);
		return current.getAll();
	}

	/**
	 * Sends ACTION_PEN_SELECT with no extras; receivers added through registerPenChangedReceiver
	 * get it.
	 */
	public static void sendPenChangedBroadcast(Context context) {
		context.sendBroadcast(new Intent(ACTION_PEN_SELECT));
	}

	public static void registerPenChangedReceiver(Context context,
			BroadcastReceiver receiver) {
		context.registerReceiver(receiver,
				new IntentFilter(ACTION_PEN_SELECT));
	}

	public static void unregisterPenChangedReceiver(Context context,
			BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	public final IntentFilter penPanelIntentFilter = new IntentFilter(
			ACTION_PENPANEL_CLICK);
	/**
	 * Each ACTION_PENPANEL_CLICK delivered to a registered Context shows the current panel and
	 * hands it the click intent.
	 */
	public final BroadcastReceiver defPenPanelChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PENPANEL_CLICK)) {
				current.show(context, intent);
			}
		}
	};

	private final PenPanel.Callback callback = new PenPanel.Callback() {

		@Override
		public void sendPenChanged(Context context, PenPanel.Pen pen) {
			sendPenChangedBroadcast(context);
		}
	};

	/**
	 * Keeps current when its name matches; otherwise looks the name up in boxes and falls back to
	 * defaultPanel. For example, with current named "a", a call for "b" that is not in boxes
	 * yields defaultPanel. When the old panel is chosen, it is renamed to the requested name so
	 * its later calls use that name.
	 */
	private void ensureCurrentPencilbox(String penpanelName) {
		if (current == null || !penpanelName.equals(current.getPenPanelName())) {
			current = boxes.get(penpanelName);
			if (current == null) {
				current = defaultPanel;
			}
		}

		if (current == oldPenPanel) {
			oldPenPanel.setPenPanelName(penpanelName);
		}
	}
}
