/*
 * Keeps its child nodes in a growable array whose first count slots are used, and serves both as a
 * GraphicsNode and as the list of its own children. Painting, bounds, outline and hit tests walk
 * the children, mapping each one through its transform. Every structural change brackets its work
 * with fireGraphicsNodeChangeStarted and fireGraphicsNodeChangeCompleted. In between it updates
 * parent, root and caches, and it fires its MutationEvent only once the array is consistent.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.util.HaltingThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A node holding an ordered list of children, painted first to last. It is itself a raw List of
 * its children: adding a node takes it from its old parent and sets its parent and root; add,
 * remove, clear and moveToBack fire the MutationEvents (ADDITION, REMOVAL, CLEAR, MODIFICATION
 * with the moved node) that the bridges mirror into the DOM.
 */
@SuppressWarnings("rawtypes")
public class CompositeGraphicsNode extends GraphicsNode implements List {

	/**
	 * The children, of which the first count are used.
	 */
	protected GraphicsNode[] children;

	/**
	 * remove and clear keep the slots from count upward null.
	 */
	protected int count;

	@Override
	public int getNodeType() {
		return TYPE_OTHER;
	}

	@SuppressWarnings("unchecked")
	public List<GraphicsNode> getChildren() {
		// Returns this node itself, not a copy, so changes made through the list fire events and
		// move parents like any other call.
		return this;
	}

	// ------------------------------------------------------------------------
	// Events
	// ------------------------------------------------------------------------

	private void fireMutationEvent(int type, int attr, GraphicsNode related) {
		// Events go out only for nodes attached to a root that has a listener, with notification
		// on. A subtree built off the tree stays silent until fireChildsStructureChange is called
		// for it.
		if ((mEventListener != null) && (mRoot != null) && mNotifyEnable) {
			MutationEvent evt = new MutationEvent();
			evt.initMutationEvent(this, type, attr, related);
			mEventListener.onMutation(evt);
		}
	}

	/**
	 * Fires an ADDITION for every child, down the subtree, so that the bridges build the elements
	 * of the children of a composite added as a whole.
	 */
	public void fireChildsStructureChange() {
		for (int i = 0; i < count; i++) {
			// Fired depth first, with a child's ADDITION always before the ADDITIONs of its own
			// children.
			fireMutationEvent(MutationEvent.ADDITION, 0, children[i]);
			if (children[i] instanceof CompositeGraphicsNode) {
				((CompositeGraphicsNode) children[i]).fireChildsStructureChange();
			}
		}
	}

	@Override
	protected void setRoot(RootGraphicsNode newRoot) {
		// Recurses, so attaching or detaching a composite updates the root of its whole subtree.
		super.setRoot(newRoot);
		for (int i = 0; i < count; i++) {
			children[i].setRoot(newRoot);
		}
	}

	@Override
	protected void invalidateGlobleCache() {
		super.invalidateGlobleCache();
		for (int i = 0; i < count; i++) {
			children[i].invalidateGlobleCache();
		}
	}

	/**
	 * Passes the dirty area of a child up to the root, mapped by each ancestor's transform.
	 */
	public void invalidateChild(GraphicsNode child, RectF dirty) {
		CompositeGraphicsNode parent = this;
		while (parent != null) {
			// Each step transforms dirty in place and returns the next parent, stopping above the
			// root, so the caller's rect ends in root space. For example, dirty (0,0,10,10) under
			// a translate of 5 in x here becomes (5,0,15,10) before the parent's turn.
			parent = parent.invalidateChildInParent(dirty);
		}
	}

	/**
	 * Maps the dirty area into the parent's space and returns the parent.
	 */
	public CompositeGraphicsNode invalidateChildInParent(RectF dirty) {
		if (mTransform != null) {
			// mapRect stores the bounding box of the mapped rect, so a rotation widens the area
			// rather than turning it.
			mTransform.mapRect(dirty);
		}
		return mParent;
	}

	// ------------------------------------------------------------------------
	// Geometry and painting
	// ------------------------------------------------------------------------

	@Override
	protected void primitivePaint(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			// Checked before each child, so a halted paint stops between children and leaves the
			// later ones unpainted.
			if (HaltingThread.hasBeenHalted()) {
				return;
			}
			children[i].paint(canvas);
		}
	}

	/**
	 * The union of the children's bounds, each in this node's space; null with none.
	 */
	@Override
	public RectF getPrimitiveBounds() {
		RectF bounds = null;
		for (int i = 0; i < count; i++) {
			RectF b = children[i].getTransformedBounds(null);
			// Null or empty child bounds are skipped so they cannot stretch the union. For
			// example, children at (0,0,10,10) and (20,5,30,15) give (0,0,30,15).
			if (b == null || b.isEmpty()) {
				continue;
			}
			if (bounds == null) {
				bounds = b;
			} else {
				bounds.union(b);
			}
		}
		return bounds;
	}

	@Override
	public RectF getGeometryBounds() {
		RectF bounds = null;
		for (int i = 0; i < count; i++) {
			RectF b = children[i].getTransformedGeometryBounds(null);
			if (b == null || b.isEmpty()) {
				continue;
			}
			if (bounds == null) {
				bounds = b;
			} else {
				bounds.union(b);
			}
		}
		return bounds;
	}

	@Override
	public Path getOutline() {
		Path outline = new Path();
		for (int i = 0; i < count; i++) {
			Path o = children[i].getOutline();
			if (o == null) {
				continue;
			}
			Matrix t = children[i].getTransform();
			if (t != null) {
				// The child's path is copied before it is transformed, so the child's own outline
				// stays untouched. With no children the result is an empty Path, never null.
				o = new Path(o);
				o.transform(t);
			}
			outline.addPath(o);
		}
		return outline;
	}

	/**
	 * The number of leaves (nodes that are not composite) under this node.
	 */
	public int countLeafNodes() {
		int leaves = 0;
		for (int i = 0; i < count; i++) {
			// An empty composite adds 0, so it is not counted as a leaf.
			if (children[i] instanceof CompositeGraphicsNode) {
				leaves += ((CompositeGraphicsNode) children[i]).countLeafNodes();
			} else {
				leaves++;
			}
		}
		return leaves;
	}

	/**
	 * The topmost (last painted) node under this one at p.
	 */
	@Override
	public GraphicsNode getNode(PointF p, int type) {
		if (!isVisible()) {
			return null;
		}
		// Goes last to first because later children are painted on top. An invisible composite
		// hides its whole subtree from the hit test.
		for (int i = count - 1; i >= 0; i--) {
			GraphicsNode node = children[i].getNode(p, type);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	@Override
	public GraphicsNode getNodeExceptThat(PointF p, int[] exceptTypes) {
		// The type test comes first, so a composite of an excluded type hides every node under it,
		// even nodes of allowed types.
		for (int i = 0; i < exceptTypes.length; i++) {
			if (exceptTypes[i] == getNodeType())
				return null;
		}
		if (!isVisible()) {
			return null;
		}
		for (int i = count - 1; i >= 0; i--) {
			GraphicsNode node = children[i].getNodeExceptThat(p, exceptTypes);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	@Override
	public void getNodesMostlyInArea(RectF rect, ArrayList<GraphicsNode> result) {
		for (int i = 0; i < count; i++) {
			children[i].getNodesMostlyInArea(rect, result);
		}
	}

	/**
	 * Moves a child to the end of the list, so it is painted over the others.
	 */
	public void moveToBack(GraphicsNode node) {
		int index = indexOf(node);
		if (index < 0 || index == count - 1) {
			return;
		}
		// Shifts the later children down one slot and puts node in the freed last slot, so
		// [a,b,c,d] moving b gives [a,c,d,b]. When node is absent or already last, nothing changes
		// and no event fires.
		System.arraycopy(children, index + 1, children, index, count - index - 1);
		children[count - 1] = node;
		fireMutationEvent(MutationEvent.MODIFICATION, 0, node);
	}

	// ------------------------------------------------------------------------
	// List
	// ------------------------------------------------------------------------

	@Override
	public int size() {
		return count;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public Object get(int index) {
		checkRange(index);
		return children[index];
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < count; i++) {
			// Compares by identity, not equals, so only this exact node instance matches.
			if (children[i] == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = count - 1; i >= 0; i--) {
			if (children[i] == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean add(Object o) {
		add(count, o);
		return true;
	}

	/**
	 * Inserts a GraphicsNode at index; a node that has a parent is first removed from it.
	 */
	@Override
	public void add(int index, Object o) {
		// Anything other than a GraphicsNode throws ClassCastException here, and null throws
		// NullPointerException at getParent.
		GraphicsNode node = (GraphicsNode) o;
		// The index is checked before the node is detached, so a bad index leaves the node with
		// its old parent.
		if (index < 0 || index > count) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
		if (node.getParent() != null) {
			// Removing the node from this same list shifts the later slots down, so the target
			// index shifts with them. For example, in [a,b,c], add(3, a) turns index into 2 and
			// yields [b,c,a]; without the shift, index 3 would exceed the new count of 2.
			if (node.getParent() == this && indexOf(node) < index) {
				index--;
			}
			node.getParent().remove(node);
		}
		// Fired after the old parent's removal, which brackets its own REMOVAL separately.
		fireGraphicsNodeChangeStarted(MutationEvent.ADDITION, node);
		ensureCapacity(count + 1);
		System.arraycopy(children, index, children, index + 1, count - index);
		children[index] = node;
		count++;
		// Parent, root and global cache are set before the ADDITION event, so a listener sees the
		// node fully in place.
		node.setParent(this);
		node.setRoot(getRoot());
		node.invalidateGlobleCache();
		invalidateGeometryCache();
		fireMutationEvent(MutationEvent.ADDITION, 0, node);
		fireGraphicsNodeChangeCompleted();
	}

	@Override
	public Object set(int index, Object o) {
		// Replacing is a removal followed by an addition, each with its own events, not a single
		// modification.
		Object old = remove(index);
		add(index, o);
		return old;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	@Override
	public Object remove(int index) {
		checkRange(index);
		GraphicsNode node = children[index];
		fireGraphicsNodeChangeStarted(MutationEvent.REMOVAL, node);
		System.arraycopy(children, index + 1, children, index, count - index - 1);
		// Clears the freed slot so this array no longer holds the removed node.
		children[--count] = null;
		node.setParent(null);
		node.setRoot(null);
		invalidateGeometryCache();
		fireMutationEvent(MutationEvent.REMOVAL, 0, node);
		fireGraphicsNodeChangeCompleted();
		return node;
	}

	@Override
	public void clear() {
		if (count == 0) {
			return;
		}
		fireGraphicsNodeChangeStarted(MutationEvent.CLEAR, null);
		// Children are detached without per-child REMOVAL events; listeners get a single CLEAR
		// instead.
		for (int i = 0; i < count; i++) {
			children[i].setParent(null);
			children[i].setRoot(null);
			children[i] = null;
		}
		count = 0;
		invalidateGeometryCache();
		fireMutationEvent(MutationEvent.CLEAR, 0, null);
		fireGraphicsNodeChangeCompleted();
	}

	@Override
	public boolean addAll(Collection c) {
		return addAll(count, c);
	}

	@Override
	public boolean addAll(int index, Collection c) {
		// Iterates over a snapshot because each add may take the node out of c itself, as when c
		// is another CompositeGraphicsNode. Walking c directly would then skip elements.
		for (Object o : c.toArray()) {
			add(index++, o);
		}
		return !c.isEmpty();
	}

	@Override
	public boolean containsAll(Collection c) {
		for (Object o : c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean removeAll(Collection c) {
		boolean changed = false;
		// Walks backwards so that removing index i does not shift the children still to be
		// checked.
		for (int i = count - 1; i >= 0; i--) {
			if (c.contains(children[i])) {
				remove(i);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection c) {
		boolean changed = false;
		for (int i = count - 1; i >= 0; i--) {
			if (!c.contains(children[i])) {
				remove(i);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public Object[] toArray() {
		Object[] a = new Object[count];
		if (count > 0) {
			System.arraycopy(children, 0, a, 0, count);
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] toArray(Object[] a) {
		if (a.length < count) {
			// An array that is too small is replaced by a new one of the same component type,
			// created by reflection.
			a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), count);
		}
		if (count > 0) {
			System.arraycopy(children, 0, a, 0, count);
		}
		if (a.length > count) {
			a[count] = null;
		}
		return a;
	}

	@Override
	public Iterator iterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator listIterator() {
		return listIterator(0);
	}

	/**
	 * Iterates over the children; remove goes through remove(int), set and add are not supported.
	 */
	@Override
	public ListIterator listIterator(final int start) {
		return new ListIterator() {
			// The iterator reads count and children live and has no concurrent-change check, so
			// changes made outside it show up at once.
			int next = start;
			int last = -1;

			public boolean hasNext() {
				return next < count;
			}

			public Object next() {
				if (next >= count) {
					throw new java.util.NoSuchElementException();
				}
				last = next;
				return children[next++];
			}

			public boolean hasPrevious() {
				return next > 0;
			}

			public Object previous() {
				if (next <= 0) {
					throw new java.util.NoSuchElementException();
				}
				last = --next;
				return children[next];
			}

			public int nextIndex() {
				return next;
			}

			public int previousIndex() {
				return next - 1;
			}

			public void remove() {
				if (last < 0) {
					throw new IllegalStateException();
				}
				CompositeGraphicsNode.this.remove(last);
				// After next(), the removed slot lies before the cursor, so next steps back. After
				// previous(), last equals next and the cursor stays put.
				if (last < next) {
					next--;
				}
				last = -1;
			}

			public void set(Object o) {
				throw new UnsupportedOperationException();
			}

			public void add(Object o) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public List subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException();
	}

	private void ensureCapacity(int minCapacity) {
		if (children == null) {
			// The first allocation holds at least 4 slots. Later growth is by half plus one, for
			// example 4 to 7 to 11, or straight to minCapacity if that is larger.
			children = new GraphicsNode[Math.max(4, minCapacity)];
		} else if (minCapacity > children.length) {
			GraphicsNode[] newChildren = new GraphicsNode[Math.max(children.length * 3 / 2 + 1, minCapacity)];
			System.arraycopy(children, 0, newChildren, 0, count);
			children = newChildren;
		}
	}

	private void checkRange(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
	}
}
