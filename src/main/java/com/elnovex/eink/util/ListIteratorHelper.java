package com.elnovex.eink.util;

import java.util.ListIterator;

/**
 * get index th element from a list iterator, you can get every element you want with 
 * increasing order.
 * */
public class ListIteratorHelper<E>{
    /**
     * Advanced by get(), so successive calls continue from where the previous one stopped.
     */
    private ListIterator<E> mListIterator;
    
    public ListIteratorHelper(ListIterator<E> listIterator){
        mListIterator = listIterator;
    }
    
    /**
     * Get the item that lies index positions past the iterator's current position and
     * move the iterator past it. Returns null if the iterator runs out first.
     * @param index an integer from 0 to Integer.Max
     * @return index th element.
     * */
    public E get(int index){
        // Index 0 returns the next element, or null if the iterator is exhausted.
        if(index == 0) return mListIterator.hasNext() ? mListIterator.next() : null;
        int i = 0;
        // Consumes index + 1 elements, e.g. index 2 skips two items and returns the third. A
        // negative index never matches, drains the iterator and returns null.
        while(mListIterator.hasNext()){
            E objcet = mListIterator.next();
            if(index == i){
                return objcet;
            }
            i++;
        }
        return null;
    }
    
    public ListIterator<E> getListIterator(){
        return mListIterator;
    }
    
    public void setListIterator(ListIterator<E> listIterator){
        mListIterator = listIterator;
    }
}
