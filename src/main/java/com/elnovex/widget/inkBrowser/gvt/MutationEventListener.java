package com.elnovex.widget.inkBrowser.gvt;

/**
 * Told of each MutationEvent of the node it is set on (a bridge mirrors them into the DOM).
 */
public interface MutationEventListener {
	/**
	 * @return true when the event was handled
	 */
	public boolean onMutation(MutationEvent event);
}
