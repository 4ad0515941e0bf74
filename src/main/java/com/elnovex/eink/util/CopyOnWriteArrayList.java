package com.elnovex.eink.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Simplified and limited implementation of {@link java.util.concurrent.CopyOnWriteArrayList}
 * with {@link ListIterator} support. 
 *
 * @param <E> the element type
 */
public class CopyOnWriteArrayList<E> implements List<E>, Cloneable {

    /**
     * Writers never modify this array; they build a new one and assign it, so a reader that reads
     * the field once sees a stable snapshot.
     */
    protected volatile Object[] mElements;

    public CopyOnWriteArrayList() {
        mElements = EmptyArray.OBJECT;
    }

    /**
     * Keeps the caller's array without copying; null becomes the shared empty array.
     */
    public CopyOnWriteArrayList(Object[] elements) {
        if (elements == null)
            elements = EmptyArray.OBJECT;
        mElements = elements;
    }

    @Override
    public CopyOnWriteArrayList<E> clone() {
        try {
            CopyOnWriteArrayList<E> result = (CopyOnWriteArrayList<E>) super.clone();
            // Copies the array so the clone holds its own.
            result.mElements = result.mElements.clone();
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
    
    @Override
    public int size() {
        return mElements.length;
    }

    @Override
    public E get(int index) {
        return (E) mElements[index];
    }

    @Override
    public boolean contains(Object o) {
        if (indexOf(o) != -1)
        	return true;
        else
        	return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        // One snapshot serves every lookup, so all are checked against the same contents.
        Object[] snapshot = mElements;
        for (Object o : collection) {
            if (indexOf(o, snapshot, 0, snapshot.length) == -1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int indexOf(Object object) {
    	Object o = object;
    	Object[] snapshot = mElements;
        return indexOf(o, snapshot, 0, snapshot.length);
    }

    @Override
    public int lastIndexOf(Object object) {
    	Object o = object;
    	Object[] snapshot = mElements;
        return lastIndexOf(o, snapshot, 0, snapshot.length);
    }

    @Override
    public boolean isEmpty() {
        if (mElements.length == 0)
        	return true;
        else
        	return false;
    }

    @Override
    public Iterator<E> iterator() {
    	Object[] snapshot = mElements;
        return new CowIterator<E>(snapshot, 0, snapshot.length);
    }

    @Override
    public ListIterator<E> listIterator() {
    	Object[] snapshot = mElements;
        return new CowIterator<E>(snapshot, 0, snapshot.length);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
    	Object[] snapshot = mElements;
        // index may equal size, which places the cursor after the last element, where only
        // previous returns anything.
        if (index < 0 || index > snapshot.length) {
            throw new IndexOutOfBoundsException("index=" + index + ", length="
                    + snapshot.length);
        }
        CowIterator<E> ret = new CowIterator<E>(snapshot, 0, snapshot.length);
        ret.mIndex = index;
        return ret;
    }

    @Override
    public boolean add(E node) {
    	Object[] newElements = new Object[mElements.length + 1];
        System.arraycopy(mElements, 0, newElements, 0, mElements.length);
        newElements[mElements.length] = node;
        mElements = newElements;
        return true;
    }

    @Override
    public void add(int index, E e) {
    	// index must be in 0..size or arraycopy throws. Example: [a, b, c] with add(1, x) gives
    	// [a, x, b, c].
    	Object[] newElements = new Object[mElements.length + 1];
        System.arraycopy(mElements, 0, newElements, 0, index);
        newElements[index] = e;
        System.arraycopy(mElements, index, newElements, index + 1, mElements.length - index);
        mElements = newElements;
        return;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        return addAll(mElements.length, collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        // Taken once so the length and contents used below agree. Returns true only for a
        // non-empty collection, but the array is replaced either way.
        Object[] toAdd = collection.toArray();

        Object[] newElements = new Object[mElements.length + toAdd.length];
        System.arraycopy(mElements, 0, newElements, 0, index);
        System.arraycopy(toAdd, 0, newElements, index, toAdd.length);
        System.arraycopy(mElements, index, newElements, index + toAdd.length, mElements.length
                - index);

        mElements = newElements;
        if (toAdd.length > 0)
        	return true;
        else
        	return false;
    }

    @Override
    public void clear() {
        mElements = EmptyArray.OBJECT;
    }

    @Override
    public E remove(int index) {
    	// Read first, so an out-of-range index throws before the list changes.
    	E removed = (E) mElements[index];
        removeRange(index, index + 1);
        return removed;
    }

    @Override
    public boolean remove(Object o) {
        // Only the first equal element is removed.
        int index = indexOf(o);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        if (removeOrRetain(collection, false, 0, mElements.length) != 0)
        	return true;
        else
        	return false;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        if (removeOrRetain(collection, true, 0, mElements.length) != 0)
        	return true;
        else
        	return false;
    }

    @Override
    public E set(int index, E e) {
        // Cloned rather than written in place, so iterators over the old array don't see the
        // change.
        Object[] newElements = mElements.clone();
        E result = (E) newElements[index];
        newElements[index] = e;
        mElements = newElements;
        
        return result;
    }

    @Override
    public List<E> subList(int start, int end) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        return mElements.clone();
    }

    @Override
    public <T> T[] toArray(T[] contents) {
    	Object[] snapshot = mElements;
        // A larger target gets null right after the last element. Example: 2 elements into an
        // array of 5 fill [0] and [1], set [2] to null and leave [3] and [4] as they were.
        if (snapshot.length > contents.length) {
            return java.util.Arrays.copyOf(snapshot, snapshot.length, (Class<? extends T[]>) contents.getClass());
        }else {
	        System.arraycopy(snapshot, 0, contents, 0, snapshot.length);
        if (snapshot.length < contents.length) {
            contents[snapshot.length] = null;
        }
        return contents;
        }
    }
    
    /**
     * 
     * @param oldNode -- the old nodes replaced by newNode.
     * @param newNode -- newNode
     */
    public void replace(E[] oldNode, E[] newNode){
        // The final size comes from the argument lengths: size + newNode.length - oldNode.length.
        Object[] newElements = new Object[mElements.length + newNode.length - oldNode.length];
        int destOffset = 0;
        // An element equal to a newNode entry is swapped for that entry in place; one equal to an
        // oldNode entry is dropped; others are kept in order.
        for(int i = 0; i < mElements.length; i++){
        	E e = (E) mElements[i];
        	int index = indexOf(e, newNode, 0, newNode.length);
        	if(index != -1){
        		//New object may replace old object
        		newElements[destOffset++] = newNode[index];
        	}else{
        		//the old objects will be removed, otherwise, just copy to the end.
        		index = indexOf(e, oldNode, 0, oldNode.length);
        		if(index != -1) continue; //Skip deleted elements
        		newElements[destOffset++] = e;
        	}
        }
        
        // Searches only the filled part, so a node already placed above, or a repeat within
        // newNode, is not appended again. Example: [a, b, c] with oldNode [b] and newNode [d]
        // gives [a, c, d].
        for(int i = 0; i < newNode.length; i++){
        	int index = indexOf(newNode[i], newElements, 0, destOffset);
        	if(index == -1){
        		//The new Object is not any instance of mElements
        		newElements[destOffset++] = newNode[i];
        	}
        }
        
        // If the counts don't balance, this or an earlier index exception fires, and mElements
        // stays unchanged since it is assigned only below.
        if(destOffset != newElements.length){
        	//Shouldn't happen: the result size doesn't match the expected length.
        	throw new IllegalArgumentException();
        }

        mElements = newElements;
    } 

    /**
     * Removes or retains all of the elements in the specified collection. Returns the number of
     * removed elements.
     */
    private int removeOrRetain(Collection<?> collection, boolean retain, int from, int to) {
        // Fast forward to the first difference; one of the two stretches alters.
        int i = from;
        // retain is true for retainAll; an element is dropped when its membership in collection
        // differs from retain.
        while (i < to) {
            if (collection.contains(mElements[i]) != retain) {
                break;
            }
            i++;
        }

        // Short circuit if we reached the end without finding any differences.
        if (i == to) {
            return 0;
        }

        // This is the new structure. It's big enough to contain everything that is to be removed.
        // If it it too big that's ok we'll trim it back later. In the worst case we allocate a
        // structure too big by one element.
        Object[] newElements = new Object[mElements.length - 1];

        // Copy all elements up to the first difference.
        
        System.arraycopy(mElements, 0, newElements, 0, i);
        // Element i is the first one dropped, so the increment skips it.
        int newSize = i;
        i++;

        // Example: [a, b, c, d] with removeAll of {b, d} stops at 1, copies [a], keeps c, trims to
        // [a, c] and returns 2.
        while (i < to) {
            if (collection.contains(mElements[i]) == retain) {
                newElements[newSize++] = mElements[i];
            }
            i++;
        }

        // Copy the elements between "to" (exclusive) and the end of the array.
        System.arraycopy(mElements, to, newElements, newSize, mElements.length - to);
        // removeAll and retainAll pass to as the full length, so this tail is empty for them.
        newSize += mElements.length - to;

        // Trim back the new array to exactly fit the remaining number of elements.
        if (newSize < newElements.length) {
            newElements = Arrays.copyOfRange(newElements, 0, newSize);
        }
        int removed = mElements.length - newElements.length;
        mElements = newElements;
        return removed;
    }

    /**
     * Removes the elements from the specified range.
     */
    private void removeRange(int from, int to) {
        // This is the new structure.
        Object[] newElements = new Object[mElements.length - (to - from)];
        
        //Copy the element at [0, from) to the new array.
        System.arraycopy(mElements, 0, newElements, 0, from );
        
        //Copy the element at [to, mElements.length) to the new array, begin from the index of start form.
        System.arraycopy(mElements, to, newElements, from, mElements.length - to);
        this.mElements = newElements;
    }
    
    /**
     * The {@code ListIterator} for {@code CopyOnWriteArrayList}.
     * Iterator for the {@link CopyOnWriteArrayList}.
     *
     * @param <E> Type
     */
    static class CowIterator<E> implements ListIterator<E> {
    	/**
         * Snapshot of the array.
         */
        private final Object[] mSnapshot;

        /**
         * Start offset of iteration (inclusive).
         */
        private final int mFrom;

        /**
         * End offset of iteration (exclusive).
         */
        private final int mTo;

        /**
         * Current iteration index.
         */
        private int mIndex = 0;

        /**
         * Iterates a fixed snapshot; later list changes are not seen, and add, remove and set
         * throw UnsupportedOperationException.
         */
        CowIterator(Object[] snapshot, int from, int to) {
            mSnapshot = snapshot;
            mFrom = from;
            mTo = to;
            mIndex = from;
        }

        @Override
        public void add(E object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasNext() {
            if(mIndex < mTo)
            	return true;
            else
            	return false;
        }

        @Override
        public boolean hasPrevious() {
            if(mIndex > mFrom)
            	return true;
            else
            	return false;
        }

        @Override
        public E next() {
            if (mIndex < mTo) {
            	// mIndex sits between elements: next returns the one after it and advances,
            	// previous steps back first. Example: after two next calls mIndex is 2 and
            	// previous returns element 1.
            	E ret = (E) mSnapshot[mIndex++];
                return ret;
            }
            throw new NoSuchElementException();
        }

        @Override
        public int nextIndex() {
            return mIndex;
        }

        @Override
        public E previous() {
            if (mIndex > mFrom) {
            	E ret = (E) mSnapshot[--mIndex];
                return ret;
            }
            throw new NoSuchElementException();
        }

        @Override
        public int previousIndex() {
            return mIndex - 1;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(Object object) {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Iterates backwards over {@code array} and returns the index of the last
     * occurrence of {@code value} or -1. If {@code value} is null, the search is for
     * an element which is null.
     *
     * @param value the object to search.
     * @param array the array to be iterated over.
     * @param start the start index of the iteration.
     * @param end the end index of the iteration.
     * @return the index of the detected object or -1.
     */
    static int lastIndexOf(Object value, Object[] array, int start, int end) {
        // end is exclusive; a null value matches only null entries, others are compared with
        // value.equals.
        if (value == null) {
            for (int i = end - 1; i >= start; i--) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = end - 1; i >= start; i--) {
                if (value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Iterates over {@code array} and returns the index of the first occurrence
     * of {@code value} or -1. If {@code value} is null, the search is for an
     * element which is null.
     *
     * @param value the object to search.
     * @param array the array to be iterated over.
     * @param start the start index of the iteration.
     * @param end the end index of the iteration.
     * @return the index of the detected object or -1.
     */
    static int indexOf(Object value, Object[] array, int start, int end) {
        if (value == null) {
            for (int i = start; i < end; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = start; i < end; i++) {
                if (value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

}
