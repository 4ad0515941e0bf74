/*
 * A single call, registerTags, adds this extension's bridges to ctx.
 */
package com.elnovex.widget.inkBrowser.bridge;

/**
 * Registers a set of bridges in a BridgeContext.
 */
public interface BridgeExtension {
	public void registerTags(BridgeContext ctx);
}
