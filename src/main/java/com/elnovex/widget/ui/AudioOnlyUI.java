/*
 * Keeps the audio nodes of an ink view in step with their on-screen views; touches are never
 * consumed. The view listener taken from the ink view on load receives the add, remove, init and
 * redraw calls. The inner collection holds each audio node once and carries the selection logic,
 * which reads and writes each node's AudioSelected value, where 1 means selected. Every listener
 * call is skipped while no listener is set, as after onUnload, but the collection is still
 * updated.
 */
package com.elnovex.widget.ui;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

import java.util.ArrayList;
import java.util.List;

public class AudioOnlyUI extends UI.AbstractUI {
	private ConnectionOfNodeWithView mAudioViewHandler;
	protected AudioViewCollection mEventCollection = new AudioViewCollection();

	@Override
	public void onLoad(InkView view) {
		super.onLoad(view);
		resetAudioViewListener(view);
	}

	public void resetAudioViewListener(InkView view) {
		mAudioViewHandler = view.getNodeViewListener( );
	}

	@Override
	public void onUnload() {
		mAudioViewHandler = null;
		super.onUnload();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		return false;
	}

	@Override
	public void endEdit() {

	}

	/**
	 * Rebuilds from scratch. The listener is fetched again from the view this UI is loaded into,
	 * not from the argument. All existing nodes and views are then cleared, and every audio node
	 * of the given view is added.
	 */
	public void loadEventCollection(InkView view) {
		resetAudioViewListener(getInkView( ));
		removeAudioNodes(view);
		NodeSequence audioNodeSequence = view.getAllAudioNode();
		if (audioNodeSequence.length() >= 1) {
			handleAddAudioNodes(audioNodeSequence);
		}
	}

	/**
	 * Registers one new node and then deselects and redraws every other node that had value 1, so
	 * adding a node clears the selection on the rest.
	 */
	public void handleAddAudioNode(GraphicsNode node,InkView view) {
		if (mAudioViewHandler != null) {
			mAudioViewHandler.addNodeView(node);
		}
		mEventCollection.addAudioNode(node);
		setToSelected(node, false);
	}


	/**
	 * Unlike the single-node path, this resets each node's own selection to 0, creating the
	 * attribute when it is absent, before its view is initialised. Nodes already in the collection
	 * are not added twice.
	 */
	public void handleAddAudioNodes(NodeSequence nodes) {
		List<GraphicsNode> nodeList = ArraysUtil.toList(nodes);
		int nodeLength = nodeList.size();
		if (nodeLength < 1) {
			return;
		}

		for (int i = 0; i < nodeLength; i++) {
			AudioSelected audioSelected = nodeList.get(i).getAttribute( AudioSelected.class);
			if(audioSelected != null) {
				audioSelected.setSelected(0);
			} else {
				nodeList.get(i).setAttribute(new AudioSelected(0));
			}
			if (mAudioViewHandler != null) {
				mAudioViewHandler.initNodeView(nodeList.get(i));
			}
		}
		mEventCollection.addAudioNodes(nodeList);
	}

	public void handleRemoveAudioNode(GraphicsNode node) {
		mEventCollection.removeAudioNode(node);
		if (mAudioViewHandler != null) {
			mAudioViewHandler.removeOneView(node);
		}
	}

	public void removeAudioNodes(InkView view) {
		mEventCollection.clearAudioNodes();
		if (mAudioViewHandler != null) {
			mAudioViewHandler.removeAllView();
		}
	}
	
	/**
	 * With isSelf true, only the given node is redrawn. Otherwise the other nodes lose their
	 * selection inside getSelectedAudioView before the listener is checked, so their values change
	 * even with no listener; only the redraws are skipped.
	 */
	public void setToSelected(GraphicsNode node,boolean isSelf){
		if(isSelf){
			if(mAudioViewHandler != null && node != null){
				mAudioViewHandler.onDrawSelected(node);
			}
		} else {
			GraphicsNode[] element = mEventCollection.getSelectedAudioView(node);
			if (mAudioViewHandler == null || element.length < 1) {
				return;
			}
			for (GraphicsNode drawNode : element) {
				mAudioViewHandler.onDrawSelected(drawNode);
			}
		}
	}
	
	public GraphicsNode getSelectAudioNode(){
		return mEventCollection.getSelectedStatusNode();
	}

	public void stopPatternAction() {
		if (mAudioViewHandler != null) {
			mAudioViewHandler.stopPatternAction();
		}
	}

	/**
	 * Insertion-ordered list; contains uses equals, so a node equal to one already present is not
	 * added again.
	 */
	protected class AudioViewCollection {
		private List<GraphicsNode> mAudioNodeList = new ArrayList<GraphicsNode>();

		boolean isHasAudioNode() {
			return !mAudioNodeList.isEmpty();
		}

		void clearAudioNodes() {
			mAudioNodeList.clear();
		}

		void addAudioNodes(List<GraphicsNode> list) {
			for (GraphicsNode node : list) {
				if (!mAudioNodeList.contains(node)) {
					mAudioNodeList.add(node);
				}
			}
		}

		void addAudioNode(GraphicsNode node) {
			if (!mAudioNodeList.contains(node)) {
				mAudioNodeList.add(node);
			}
		}

		void removeAudioNode(GraphicsNode node) {
			if (mAudioNodeList.contains(node)) {
				mAudioNodeList.remove(node);
			}
		}

		/**
		 * Returns the first node other than the given one whose AudioStatus value is 4 or 1, or
		 * null when none matches.
		 */
		GraphicsNode getOtherRunStatusAudioNode(GraphicsNode node) {
			for (GraphicsNode inNode : mAudioNodeList) {
				if (inNode != node) {
					AudioStatus audioStatus = inNode.getAttribute(AudioStatus.class);
					int audioStatusInt = audioStatus.getValue();
					if (audioStatusInt == 4
							|| audioStatusInt == 1) {
						return inNode;
					}
				}
			}
			return null;
		}
		
		/**
		 * Clears the selection (sets it to 0) on every other node that had value 1 and returns
		 * those nodes for redrawing. A node without AudioSelected is not selected.
		 */
		public GraphicsNode[] getSelectedAudioView(GraphicsNode node){
			List<GraphicsNode> mSelectedListElements = new ArrayList<GraphicsNode>();
			for (GraphicsNode inNode : mAudioNodeList) {
				if (inNode != node) {
					AudioSelected audioStatus = inNode.getAttribute(AudioSelected.class);
					if(audioStatus == null) {
						continue;
					}
					int audioStatusInt = audioStatus.getValue();
					if (audioStatusInt == 1) {
						audioStatus.setSelected(0);
						mSelectedListElements.add(inNode);
					}
				}
			}
			return mSelectedListElements.toArray(new GraphicsNode[0]);
		}
		/**
		 * The first node with AudioSelected value 1, or null; a node without the attribute is
		 * not selected.
		 */
		public GraphicsNode getSelectedStatusNode(){
			for(GraphicsNode inNode : mAudioNodeList){
				AudioSelected audioStatus = inNode.getAttribute(AudioSelected.class);
				if(audioStatus == null) {
					continue;
				}
				int audioStatusInt = audioStatus.getValue();
				if(audioStatusInt == 1){
					return inNode;
				}
			}
			return null;
		}
	}
}
