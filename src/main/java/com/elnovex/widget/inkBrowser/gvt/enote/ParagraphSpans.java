/*
 * Keeps an ordered list of span records (span, start, end, flags), with filtering by span class or
 * type id and a JSON byte form. toBytes writes one object whose array holds each record's JSON and
 * skips records that give null. fromBytes reads that form back and appends the entries it accepts,
 * skipping entries that fail.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphSpans extends ArrayList<SpanData> {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParagraphSpans";

	public ParagraphSpans() {
		super();
	}
	
	public ParagraphSpans(byte[] spansBytes){
		this();
		fromBytes(spansBytes);
	}

	/**
	 * A null span, a negative bound or end < start only prints a stack trace, and nothing is
	 * added, so [4,2] is dropped. start == end is accepted.
	 */
	public void add(ISpan span, int start, int end, int flag){
		if(span==null) {
			new NullPointerException("span is null").printStackTrace();
			return;
		}
		
		if (start <0 || end <0 || end < start) 
		{
			new IllegalStateException(""+"start & end [" + start + "," + end + "] is not legal").printStackTrace();
			return;
		}
		this.add(new SpanData(span, start, end, flag));
	}

	/**
	 * Matches on the runtime class of the object passed in, so an instance serves as the key and
	 * subclasses do not match. Removal goes through the iterator to avoid concurrent modification.
	 */
	public <T extends ISpan> void removeAll(T spanClass) {
		for (Iterator<SpanData> iterator = this.iterator(); iterator.hasNext();) {
			SpanData styleItemInfo = iterator.next();
			if (styleItemInfo.getSpan().getClass().equals(spanClass.getClass())) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Returns a new list of the entries whose span reports the given type id; this list is not
	 * changed.
	 */
	public  ArrayList<SpanData> getSpanDataArr(int spanTypeId) {
		ArrayList<SpanData> returnSpanDataArr = new ArrayList<SpanData>();

		Iterator<SpanData> iterator = this.iterator();
		while (iterator.hasNext()) {
			SpanData spanData = iterator.next();
			if (spanData.getSpan().getTypeId() == spanTypeId) {
				returnSpanDataArr.add(spanData);
			}
		}

		return returnSpanDataArr;

	}

	private static final String JSON_SPAN_ARR = "spanArr";
	/**
	 * Bytes come from String.getBytes() in the platform default charset. A failed put is only
	 * printed and yields an object without the array.
	 */
	public byte[] toBytes(){
		JSONArray styleJsonArr = new JSONArray();
		JSONObject spanJson;

		Iterator<SpanData> spanDataIter = this.iterator();
		while (spanDataIter.hasNext()) {
			SpanData spanData = spanDataIter.next();
			spanJson = spanData.toJson();
			if (spanJson == null) {
				continue;
			}
			styleJsonArr.put(spanJson);
		}

		JSONObject styleJson = new JSONObject();
		try {
			styleJson.put(JSON_SPAN_ARR, styleJsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return styleJson.toString().getBytes();
	}

	/**
	 * Appends to the current contents instead of replacing them. Malformed JSON or a missing array
	 * key leaves the list unchanged. A failing entry is logged and skipped, and an entry whose
	 * fromJson returns false is dropped.
	 */
	public void fromBytes(byte[] spansBytes){
		if (spansBytes == null) {
			Log.w(TAG, "[fromBytes] para spanBytes is null");
			return;
		}

		String spanJsonArrStr = new String(spansBytes);
		JSONArray spanJsonArr = null;
		JSONObject spanJson = null;
		try {
			spanJson = new JSONObject(spanJsonArrStr);
			spanJsonArr = spanJson.getJSONArray(JSON_SPAN_ARR);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		JSONObject spanDataJson=null;
		int spanJsonLength = spanJsonArr.length();

		for (int i = 0; i < spanJsonLength; i++) {
			try {
				spanDataJson = spanJsonArr.getJSONObject(i);
				SpanData spanData = new SpanData();
				if (spanData.fromJson(spanDataJson)) {
					this.add(spanData);
				}
			} catch (JSONException e) {
				Log.w(TAG, e.getMessage());
			}
		}

	}


}
