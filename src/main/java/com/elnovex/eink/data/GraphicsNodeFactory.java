package com.elnovex.eink.data;

import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.AudioNodeImpl;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.data.impl.CompositeGraphicsNodeImpl;
import com.elnovex.eink.data.impl.EditableRootGNI;
import com.elnovex.eink.data.impl.HandwritingTextNodeImpl;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.eink.data.impl.ParagraphNodeImpl;
import com.elnovex.eink.data.impl.PictGraphicsNodeImpl;
import com.elnovex.eink.data.impl.ReadOnlyRootGNI;
import com.elnovex.eink.data.impl.ShapeNodeImpl;
import com.elnovex.eink.data.impl.SpanTextNodeImpl;
import com.elnovex.eink.data.impl.StrokesNodeImpl;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;

import java.util.Collection;

/**
 * <b>GraphicsNodeFactory</b> creates <b>GraphicsNode</b> instances.<br>
 * <br>
 * For each GraphicsNode type, eg. NormalTextNode, ImageNode, etc,
 * GraphicsNodeFactory implements one corresponding newXXX() method.<br>
 * GraphicsNodeFactory通过各种<b>newXXX()</b>方法创建各种节点.<br>
 * 
 * @see GraphicsNode
 */
public class GraphicsNodeFactory {
	
	/**
	 * <p>
	 * Creates a new <b>StrokesNode</b> instance.<br>
	 * 创建一个<b>StrokesNode</b>.<br>
	 * A <b>StrokesNode</b> indeed contains a series of strokes.<br>
	 * 在逻辑上，一个StrokesNode就包含了一系列连续的笔迹.<br>
	 * The node cannot have any children.<br>
	 * 这种节点不能包含子节点.<br>
	 * </p>
	 * 
	 * @return
	 *         A <b>StrokesNode</b> instance <br>
	 *         一个StrokesNode实例.
	 */
	public static StrokesNode newStrokesNode() {
		// Each call returns a new instance that belongs to no tree until it is added to a parent.
		StrokesNode strokesNode = new StrokesNodeImpl();
		 
		return strokesNode;
	}

	/**
	 * <p>
	 * Creates a new <b>CanvasGraphicsNode</b> instance.<br>
	 * 创建一个<b>CanvasGraphicsNode</b>.<br>
	 * </p>
	 * 
	 * @return
	 *         A <b>CanvasGraphicsNode</b> instance.<br>
	 *         一个<b>CanvasGraphicsNode</b>实例.
	 */
	public static CanvasGraphicsNode newCanvasGraphicsNode() {
		// The returned node has no parent and no layout bounds until the caller sets them.
		CanvasGraphicsNode canvasGraphicsNode = new CanvasGraphicsNodeImpl();
		
		return canvasGraphicsNode;
	}

	/**
	 * <p>
	 * Creates a new <b>RootGraphicsNode</b> which cannot be edited.<br>
	 * 创建一个不能被编辑的<b>RootGraphicsNode</b>.<br>
	 * Which means all neighbors of the node will be <b>ReadOnlyGraphicsNode</b>,
	 * and all children of it will be <b>ReadOnlyGraphicsNode</b> too.<br>
	 * 其含义是指该节点的左右邻居都将是不能编辑的，即<b>ReadOnlyGraphicsNode</b>，
	 * 且它的所有子孙节点都将是<b>ReadOnlyGraphicsNode</b>.<br>
	 * The <b>RootGraphicsNode</b> always has no parent node.<br> 
	 * <b>RootGraphicsNode</b>永远不能有父母节点.<br>
	 * </p>
	 * @return
	 *         A new <b>RootGraphicsNode</b> instance. <br>一个<b>ReadOnlyRootGraphicsNode</b>实例.
	 */
	public static RootGraphicsNode newReadOnlyRootGraphicsNode() {
	 
		// A fresh root that is not yet attached to anything.
		RootGraphicsNode readOnlyRootGraphicsNode = new ReadOnlyRootGNI();
		return readOnlyRootGraphicsNode;
	}
	
	/**
	 * <p>
	 * Creates a new <b>RootGraphicsNode</b> which can be edited.<br>
	 * 创建一个可以被编辑的<b>RootGraphicsNode</b>.<br>
	 * Its sibling node should also be a <b>RootGraphicsNode</b>.<br>
	 * 它的左右邻居也必须是<b>RootGraphicsNode</b>.<br>
	 * </p>
	 * @return
	 *         A new <b>RootGraphicsNode</b> instance. <br>一个<b>EditableRootGraphicsNode</b>实例.
	 */
	public static RootGraphicsNode newEditableRootGraphicsNode() {
		// Clipboard code uses this kind of root both to build a tree for writing and as the target
		// when reading one back.
		RootGraphicsNode editableRootGraphicsNode = new EditableRootGNI();
	
		return editableRootGraphicsNode;
	}
	
	public static CharNode newCharNode() {
		// Each factory method returns the interface type so callers never depend on the concrete
		// class.
		CharNode charNode = new CharNodeImpl();
		return charNode;
	}
	
	public static ParagraphNode newParagraphNode() {
		ParagraphNode paragraphNode = new ParagraphNodeImpl();
		
		return paragraphNode;
	}
	
	public static TextBlockNode newTextBlockNode() {
		TextBlockNode textBlockNode = new TextBlockNodeImpl();
		
		return textBlockNode;
	}
	
	public static ImageNode newImageNode() {
		ImageNode imageNode = new ImageNodeImpl();
		
		return imageNode;
	}
	
	/**
	 * <p>
	 * This method creates a <b>SpanTextNode</b> instance.<br>
	 * 这个方法创建一个<b>SpanTextNode</b>.<br>
	 * </p>
	 * 
	 * @return
	 *         A  <b>SpanTextNode</b>instance.  <br>一个<b>SpanTextNode</b>实例.
	 * @see SpanTextNodeImpl
	 * @see SpanTextNode
	 */
	public static SpanTextNode newSpanTextNode() {
		SpanTextNode spanTextNode = new SpanTextNodeImpl();
		
		return spanTextNode;
	}
	
	/**
	 * <p>
	 * This method creates a <b>HandwritingTextNode</b> instance.<br>
	 * 这个方法创建一个<b>HandwritingTextNode</b>.<br>
	 * </p>
	 * 
	 * @return
	 *         A  <b>HandwritingTextNode</b> instance.  <br>一个<b>HandwritingTextNode</b>实例.
	 * @see HandwritingTextNodeImpl
	 * @see HandwritingTextNode
	 */
	public static HandwritingTextNode newStrokesTextNode() {
		HandwritingTextNode handwritingTextNode = new HandwritingTextNodeImpl();
		
		return handwritingTextNode;
	}
	
	public static PictGraphicsNode newPictGraphicsNode() {
		PictGraphicsNode pictGraphicsNode = new PictGraphicsNodeImpl();
		
		return pictGraphicsNode;
	}
	
	/**
	 * <p>
	 * Creates a <b>AudioNode</b> instance.<br>
	 * 创建一个<b>AudioNode</b>.<br>
	 * </p>
	 * 
	 * @return 
	 *          An <b>AudioNode</b> instance.<br>一个<b>AudioNode</b>实例.
	 * @see AudioNode
	 */
	public static AudioNode newAudioNode() {
		AudioNode audioNode = new AudioNodeImpl();
		
		return audioNode;
	}	
	
	public static ShapeNode newShapeNode() {
		ShapeNode shapeNode = new ShapeNodeImpl();
		return shapeNode;
	}
	
	/**
	 * <p>
	 * Add new child nodes into the <b>CompositeGraphicsNode</b>.<br>
	 * 往<b>CompositeGraphicsNode</b>中添加新的子节点.<br>
	 * The nodes must be created previously and must be offline.<br> 
	 * 这些节点必须生成在该CompositeGraphicsNode之前，并且必须是游离的非数据树上节点.<br>
	 * </p>
	 * 
	 * @see com.elnovex.eink.data.impl.CompositeGraphicsNodeImpl
	 * @param compositeNode
	 *          The composite node.<br>待加入节点的父母节点(复合节点).
	 * @param newChildren
	 *          All children to be appended into the list.<br>要添加进去的节点列表.
	 */
	public static void addChildren(CompositeGraphicsNode compositeNode, Collection<? extends GraphicsNode> newChildren) {
		// The cast assumes every CompositeGraphicsNode passed here is a CompositeGraphicsNodeImpl;
		// any other implementation throws ClassCastException.
		CompositeGraphicsNodeImpl cgni = (CompositeGraphicsNodeImpl)compositeNode;
		// Children are added in the collection's iteration order.
		cgni.addAll(newChildren);
	}

}
