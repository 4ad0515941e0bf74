/*
 * Holds one ink document root and one renderer and keeps them in step, since every root installed
 * through setInkData is also handed to the renderer. The constructor picks a read-only or editable
 * renderer from its flag, then installs a fresh editable root with a single canvas child. The same
 * flag later decides which root type newRootGraphicsNode creates. After dispose both references
 * are null, so setInkData must not be called again.
 */
package com.elnovex.eink;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.impl.EditableInkRI;
import com.elnovex.eink.renderer.impl.InkRenderImpl;
import com.elnovex.eink.renderer.impl.ReadonlyInkRI;
import com.elnovex.eink.util.ArraysUtil;

public class BasicInkEditor implements InkEditor {
	private RootGraphicsNode mRoot;

	private InkRenderImpl mInkRender;

	private boolean mReadOnly;

	public BasicInkEditor() {
		this(false);
	}

	public BasicInkEditor(boolean readonly) {
		mReadOnly = readonly;
		// The renderer must exist before initInkData runs, because setInkData passes the new root
		// straight to it.
		if (readonly) {
			mInkRender = new ReadonlyInkRI();
		} else {
			mInkRender = new EditableInkRI();
		}
		initInkData();
	}

	private void initInkData() {
		RootGraphicsNode root = GraphicsNodeFactory
				.newEditableRootGraphicsNode();

		CanvasGraphicsNode canvasNode = GraphicsNodeFactory
				.newCanvasGraphicsNode();
		GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvasNode));

		setInkData(root);
	}

	@Override
	public void dispose() {
		if (mInkRender != null) {
			mInkRender.dispose();
			mInkRender = null;
		}
		mRoot = null;
	}

	@Override
	public void setInkData(RootGraphicsNode ink) {
		// A root that reports no focus node gets one new canvas child appended before it is
		// stored; a null argument throws NullPointerException here.
		if (ink.getFocusNode() == null) {
			CanvasGraphicsNode canvasNode = GraphicsNodeFactory
					.newCanvasGraphicsNode();
			GraphicsNodeFactory.addChildren(ink, ArraysUtil.toList(canvasNode));
		}
		mRoot = ink;
		mInkRender.setInkData(ink);
	}

	@Override
	public RootGraphicsNode getInkData() {
		return mRoot;
	}

	@Override
	public InkRenderer getInkRenderer() {
		return mInkRender;
	}

	@Override
	public InkBuilder newInkBuilder() {
		return HandInkBuilder.create();
	}

	@Override
	public RootGraphicsNode newRootGraphicsNode() {
		if (mReadOnly) {
			return GraphicsNodeFactory.newReadOnlyRootGraphicsNode();
		}
		return GraphicsNodeFactory.newEditableRootGraphicsNode();
	}

}
