/*
 * The root of a graphics node tree, which forwards every structural edit (replace, append, insert,
 * delete, bring to foreground, set attributes) to its focus node, the first child that is a
 * CompositeGraphicsNodeImpl. If there is no such child, these edits do nothing. An atomic counter
 * hands out node ids. merge takes the children of another root's focus node, moves their
 * transforms by a given matrix and appends them here through the same forwarding path.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Matrix;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.style.Transform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RootGNI extends FlattenableNode implements RootGraphicsNode
{
    /**
     * Starts at 0, so the first generateId call returns 1; being atomic, concurrent callers still
     * get distinct ids.
     */
    private AtomicInteger mIdGeneratorCount = new AtomicInteger();

    @Override
    void setOnResetDirtyListener(CompositeGraphicsNodeImpl.OnResetDirtyListener listener) {
        super.setOnResetDirtyListener(listener);
        // Only the focus node present at this moment receives the listener; a composite child
        // added later does not get it through this call.
        CompositeGraphicsNodeImpl node = getFocusNode();
        if (node != null) {
            node.setOnResetDirtyListener(listener);
        }
    }

    @Override
    public RootGNI getRoot() {
        return this;
    }

    @Override
    void replace(NodeSequence out, NodeSequence in) {
        // The focus node is looked up again on every call, so edits follow whichever composite
        // child is first at that time.
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.replace(out, in);
        }
    }

    @Override
    void append(NodeSequence in) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.append(in);
        }
    }

    @Override
    void insert(int offset, NodeSequence in) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.insert(offset, in);
        }
    }

    @Override
    void delete(NodeSequence out) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.delete(out);
        }
    }

    @Override
    void bringForeground(NodeSequence nodeSequence) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.bringForeground(nodeSequence);
        }
    }

    @Override
    public void setAttributes(NodeSequence nodeSequence, Object[] attributes) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.setAttributes(nodeSequence, attributes);
        }
    }

    @Override
    public CompositeGraphicsNodeImpl getFocusNode() {
        // Children are scanned in list order and the first composite wins; leaf nodes placed
        // before it are skipped.
        for (GraphicsNode node : mChildren) {
            if (node instanceof CompositeGraphicsNodeImpl) {
                return (CompositeGraphicsNodeImpl) node;
            }
        }
        return null;
    }

    int generateId() {
        return mIdGeneratorCount.incrementAndGet();
    }

    @Override
    public void merge(RootGraphicsNode rootNode, Matrix translate) {
        // The other root's focus node is cast directly; when it has none, nothing is merged.
        CompositeGraphicsNodeImpl canvasNode = (CompositeGraphicsNodeImpl) rootNode.getFocusNode();
        if (canvasNode == null)
            return;
        // The node objects themselves, not copies, are collected and appended, with their
        // Transform attribute replaced in place.
        NodeSequence arraynode = getChildNodes(canvasNode, translate);
        append(arraynode);
    }

    /**
     * 获取节点
     * @param translate 转换矩阵
     */
    private NodeSequence getChildNodes(CompositeGraphicsNodeImpl canvasNode,
                                Matrix translate) {
        List<GraphicsNode>childnodes = canvasNode.mChildren;
        List<GraphicsNode> nodes = new ArrayList<GraphicsNode>();

        for (GraphicsNode n : childnodes) {
            Transform trans = n.getAttribute(Transform.class);

            // Without an own Transform a node simply gets a copy of the translate matrix.
            Matrix m = new Matrix(translate);
            if (trans != null) {
                m = trans.getValue();
                // postConcat applies the node's own transform first and the translate second: with
                // a scale of 2 and a translate of (10, 0), the point (1, 1) becomes (2, 2) and
                // then (12, 2).
                m.postConcat(translate);
            }
            n.setAttribute(new Transform(m));
            nodes.add(n);
        }
        ArrayNodeSequence arraynode = new ArrayNodeSequence(nodes);
        return arraynode;
    }
}
