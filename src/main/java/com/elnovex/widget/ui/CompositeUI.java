/*
 * Passes each UI callback to a list of child UIs in list order. Touch, hover and key events stop
 * at the first child that reports them handled, while sizing, layout, load, unload and change
 * notices reach every child. A touch taken by a ShapeUI ends editing in each SpanTextUI, and a
 * touch taken by a SpanTextUI ends editing in each ShapeUI.
 */
package com.elnovex.widget.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

import java.util.ArrayList;
import java.util.List;

public class CompositeUI extends UI.AbstractUI{
	List<UI> mUIs = new ArrayList<UI>( );
	
	public void addUI(UI ui){
		mUIs.add(ui);
	}
	
	/**
	 * Inserts ui just before the first child that is an instance of clazz, so it gets events
	 * before that child; with no such child, ui goes to the end.
	 */
	public void statckUI(Class< ? > clazz,UI ui){
		int i = 0;
		for(i = 0; i < mUIs.size(); i++){
			if(clazz.isInstance(mUIs.get(i))){
				break;
			}
		}
		mUIs.add( i, ui );
	}
	
	/**
	 * Returns the first child that is an instance of clazz, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getUI(Class<T> clazz){
		for(UI ui : mUIs){
			if(clazz.isInstance(ui)){
				return (T)ui;
			}
		}
		return null;
	}
	
	/**
	 * Removes only the first matching child; the loop stops right after the removal.
	 */
	public void removeUI(Class<?> clazz){
		for(UI ui : mUIs){
			if(clazz.isInstance(ui)){
				mUIs.remove(ui);
				break;
			}
		}
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void onMeasure(int width, int height) {
		for(UI ui : mUIs){
			ui.onMeasure( width, height );
		}
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
	        int bottom) {
		for(UI ui : mUIs){
			ui.onLayout( changed, left, top, right, bottom );
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		for(UI ui : mUIs){
			boolean handle = ui.onTouch( v, event );
			if(handle){
				if(ui instanceof ShapeUI || ui instanceof SpanTextUI ){
					cancleEditStatu( ui );
				}
				return true;
			}
		}
		return false;
	}
	
	private void cancleEditStatu(UI ui){
		if( ui instanceof ShapeUI ){
			for( UI u : mUIs ){
				if( ui != u && u instanceof SpanTextUI ){
					u.endEdit( );
				} 
			}
		} else if( ui instanceof SpanTextUI ){
			for( UI u : mUIs ){
				if( ui != u && u instanceof ShapeUI ){
					u.endEdit( );
				} 
			}
		}
	}
	
	@Override
	public boolean onHover(View v, MotionEvent event) {
		for(UI ui : mUIs){
			boolean handle = ui.onHover( v, event );
			if(handle){
				return true;
			}
		}
		return false;
	}

	@Override
	public void endEdit() {
		for(UI ui : mUIs){
			ui.endEdit( );
		}
	}
	
	/**
	 * The base class is loaded before the children and unloaded after them.
	 */
	@Override
	public void onLoad(InkView view) {
		super.onLoad(view);
		for(UI ui : mUIs){
			ui.onLoad( view );
		}
	}
	
	@Override
	public void onUnload() {
		for(UI ui : mUIs){
			ui.onUnload( );
		}
		super.onUnload();
	}

	@Override
	public void onViewSizeChanged(int w, int h) {
		for(UI ui : mUIs){
			ui.onViewSizeChanged( w, h );
		}
	}

	@Override
	public void onViewPortChanged(Rect oldPort, Rect newPort) {
		for(UI ui : mUIs){
			ui.onViewPortChanged( oldPort, newPort );
		}
	}

	@Override
	public void onAttributeValueChanged(String name, Object oldVal,
	        Object newVal) {
		for(UI ui : mUIs){
			ui.onAttributeValueChanged( name, oldVal, newVal );
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		for(UI ui : mUIs){
			boolean handle = ui.onKey( v, keyCode, event );
			if(handle){
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		// Each child is disposed and then the list is emptied, so this composite holds no children
		// afterwards.
		for(UI ui : mUIs){
			ui.dispose( );
		}
		mUIs.clear();
	}

}
