/*
 * Registry that finds the converter for a document element or a data object. getBridge(int) looks
 * it up by an element's local name, and getBridge(Object) looks it up by the runtime class of a
 * node or style attribute. The constructor fills both maps through registerBridge, which indexes
 * each bridge under its own getLocalName value and under the given class. Lookups by class use the
 * exact class, so an instance of a subclass of a registered type finds no bridge.
 */
package com.elnovex.eink.builder.bridge;

import android.util.SparseArray;

import com.elnovex.eink.data.impl.AudioNodeImpl;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.data.impl.HandwritingTextNodeImpl;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.eink.data.impl.ParagraphNodeImpl;
import com.elnovex.eink.data.impl.PictGraphicsNodeImpl;
import com.elnovex.eink.data.impl.ShapeNodeImpl;
import com.elnovex.eink.data.impl.SpanTextNodeImpl;
import com.elnovex.eink.data.impl.StrokesNodeImpl;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.DefaultLineHeight;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextBlockBackground;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.style.UnknownAttribute;

import java.util.HashMap;

/**
 * BridgeContext用来映射各个data node与xml中的node标签下localname
 * <br> 
 *
 */
public class BridgeContext {

	/**
	 * Local name to bridge; a later registration with the same local name replaces the earlier
	 * entry here.
	 */
	protected SparseArray<Bridge> mIntMap;

	/**
	 * Class to bridge; it may hold more entries than mIntMap when two bridges share a local name.
	 */
	protected HashMap<Class<?>, Bridge> mObjectMap;

	public BridgeContext() {
		mIntMap = new SparseArray<Bridge>();
		mObjectMap = new HashMap<Class<?>, Bridge>();

		// Registration order matters only where local names collide, since the last bridge put for
		// a name wins.
		registerBridge(ParagraphAlignmentSpan.class, new AlignmentSpanBridge());
		registerBridge(CanvasGraphicsNodeImpl.class, new CanvasGraphicsNodeBridge());
		registerBridge(CharNodeImpl.class, new CharNodeBridge());
		registerBridge(DefaultLineHeight.class, new DefaultLineHeightBridge());
		registerBridge(ForegroundColor.class, new ForegroundColorBridge());
		registerBridge(ImageNodeImpl.class, new ImageNodeBridge());
		registerBridge(LayoutRectF.class, new LayoutRectFBridge());
		registerBridge(ParagraphNodeImpl.class, new ParagraphNodeBridge());
		registerBridge(StrokesNodeImpl.class, new StrokesBridge());
		registerBridge(StrokeWidth.class, new StrokesWidthBridge());
		registerBridge(TextBlockBackground.class, new TextBlockBackgroundBridge());
		registerBridge(TextBlockNodeImpl.class, new TextBlockNodeBridge());
		registerBridge(TextBlockStyle.class, new TextBlockStyleBridge());
		registerBridge(TextFont.class, new TextFontBridge());
		registerBridge(TextIndent.class, new TextIndentBridge());
		registerBridge(TextSize.class, new TextSizeBridge());
		registerBridge(Transform.class, new TransformBridge());
		
        registerBridge(HandwritingTextNodeImpl.class, new HandwritingTextBridge());
        registerBridge(PictGraphicsNodeImpl.class, new PictGraphicsNodeBridge());
        registerBridge(SpanTextNodeImpl.class, new SpanTextBridge());
        // This entry, like those for SpanText5Bridge, TextBlock5Bridge and UnknownNodeBridge, is
        // keyed by the bridge's own class, so getBridge(Object) reaches it only when given an
        // instance of that bridge class, while getBridge(int) finds it by local name.
        registerBridge(TextBridge.class, new TextBridge());
        registerBridge(ShapeNodeImpl.class, new ShapeBridge());
        
        registerBridge(SpanText5Bridge.class, new SpanText5Bridge());
        registerBridge(TextBlock5Bridge.class, new TextBlock5Bridge());
        
        registerBridge(Padding.class, new PaddingBridge());
        registerBridge(UnknownAttribute.class, new UnknownAttributeBridge());
     // 语音
        registerBridge(AudioNodeImpl.class, new AudioNodeBridge());
        registerBridge(AudioStatus.class, new AudioStatusBridge());
        registerBridge(AudioDuration.class, new AudioDurationBridge());
        registerBridge(AudioProgressBar.class, new AudioProgressBarBridge());
         
		registerBridge(UnknownNodeBridge.class, new UnknownNodeBridge());
	}

	/**
	 * Reports both map sizes; differing counts mean some local names are shared.
	 */
	public String dump() {
		return new StringBuilder().append("element bridge size = ")
				.append(mIntMap.size()).append(
						", graphicsNode bridge size = ").append(
						mObjectMap.size()).toString();
	}

	public boolean containsBridge(int name) {
		Bridge value = getBridge(name);
		return value != null? true: false;
	}

	public boolean containsBridge(Object obj) {
		Bridge value = getBridge(obj);
		return value != null? true: false;
	}

	/**
	 * 取得与Node(继承自GraphicsNode)对应的Bridge
	 * 
	 * @param node
	 * @return
	 */
	public Bridge getBridge(Object node) {
		// A null node has no class to look up, so the method returns null rather than throwing.
		if (node == null) {
			return null;
		}
		return mObjectMap.get(node.getClass());
	}

	/**
	 * 取得与节点(localname)对应的Bridge
	 * @param localName
	 * @return
	 */
	public Bridge getBridge(int localName) {
		// Returns null for an unregistered name, which containsBridge(int) turns into false.
		return mIntMap.get(localName);
	}

	public <T> void registerBridge(Class<T> type, Bridge bridge) {
		// Each bridge goes into both maps; a second call for the same class replaces its class
		// entry, and the old bridge stays reachable by its local name if the new one uses a
		// different name.
		mIntMap.put(bridge.getLocalName(), bridge);
		mObjectMap.put(type, bridge);
	}
}
