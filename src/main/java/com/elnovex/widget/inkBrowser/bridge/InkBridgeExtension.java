package com.elnovex.widget.inkBrowser.bridge;

/**
 * The extension bridge, to build all SVG global elements such as svg,
 * svg shapes, image, etc.
 */
public class InkBridgeExtension implements BridgeExtension {
	public InkBridgeExtension() {
	}
	
	@Override
	public void registerTags(BridgeContext ctx) {
		// svg bridges
		ctx.putBridge(new SVGSVGElementBridge());	// svg
		ctx.putBridge(new SVGShapeElementBridge());	// shapes
		ctx.putBridge(new StrokeElementBridge());	// ink
		ctx.putBridge(new TextElementBridge());	// text
		ctx.putBridge(new ImageElementBridge()); 	// image
		ctx.putBridge(new TextBoxElementBridge()); // textbox
		ctx.putBridge(new SpannedTextBridge());
		ctx.putBridge(new TextLayerBridge());
		ctx.putBridge(new PageNodeElementBridge());
	}
}
