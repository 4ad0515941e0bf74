/*
 * Picks a renderer implementation for a graphics node by testing the node's runtime type against a
 * fixed chain of node classes. It wraps the node in the renderer that matches. Nodes of no listed
 * type get null.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;

/**
 * Factory for GraphicsNodeRenderer instances.
 */
public abstract class RendererFactory {
    
    public static GraphicsNodeRenderer newNodeRenderer(GraphicsNode node) {
        // The first matching check wins, so a node class that extends another listed class must be
        // tested before its supertype, or it would get the more general renderer. Reordering
        // branches can change which renderer a node receives.
        if (node instanceof StrokesNode) {
            return new StrokesNodeRI(node);
          } else if (node instanceof RootGraphicsNode) {
            return new RootGraphicsNodeRI(node);
          } else if (node instanceof CharNode) {
              return new CharNodeRI(node);
          } else if (node instanceof HandwritingTextNode) {
            return new HandwritingWordNodeRI(node);
          } else if (node instanceof ParagraphNode) {
            return  new ParagraphNodeRI(node);
          } else if (node instanceof SpanTextNode) {
                 return new SpanTextNodeRI(node);
          } else if (node instanceof TextBlockNode) {
              return new TextBlockNodeRI(node);
          } else if (node instanceof CompositeGraphicsNode) {
              return new CompositeGraphicsNodeRI(node);
          } else if (node instanceof ImageNode) {
            return new ImageNodeRI(node);
          } else if (node instanceof AudioNode) {
              return new AudioNodeRI(node);
          } else if (node instanceof ShapeNode) {
              return new ShapeNodeRI(node);
          }
          // Reached for node types outside the chain, and for a null node, since instanceof is
          // false for null; callers must handle this null result.
          return null;
    }
   
}
