/*
 * Holds one span with its start, end and flag, and converts it to and from a JSONObject. toJson
 * writes the three integers, the span's type id and its string data as an array. fromJson reads
 * the same keys and rebuilds the span through SpanCollection.createSpan, which chooses the span to
 * create from the type id.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpanData {

    // Begin JSONKeys
    private static final String JSON_START      = "start";

    private static final String JSON_END        = "end";

    private static final String JSON_FLAG       = "flag";

    private static final String JSON_SPANTYPEID = "span";

    private static final String JSON_DATA       = "data";

    // End JSONKeys

    private ISpan span;

    private int start;

    private int end;

    private int flag;

    public SpanData() {

    }

    public SpanData(ISpan span, int start, int end, int flag) {
        this.span = span;
        this.start = start;
        this.end = end;
        this.flag = flag;
    }

    public ISpan getSpan() {
        return span;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Compares span, start, end and flag in that order and returns false on the first mismatch. A
     * null argument gives false, and this object's own span must be non-null because its equals is
     * called.
     */
    public boolean equals(SpanData spanData) {
        if (spanData == null) {
            return false;
        }
        if (!getSpan().equals(spanData.getSpan())) {
            return false;
        }
        if (getStart() != spanData.getStart()) {
            return false;
        }
        if (getEnd() != spanData.getEnd()) {
            return false;
        }
        if (getFlag() != spanData.getFlag()) {
            return false;
        }
        return true;
    }

    public JSONObject toJson() {
        JSONObject resultJson = new JSONObject();
        try {
            // put span info
            resultJson.put(JSON_START, start);
            resultJson.put(JSON_END, end);
            resultJson.put(JSON_FLAG, flag);
            // put span's data
            resultJson.put(JSON_SPANTYPEID, span.getTypeId());
            JSONArray spanDataJsonArr = new JSONArray();
            final String[] spanData = span.getData();
            // A null data array is written as an empty JSON array, so a round trip yields a
            // zero-length array, not null.
            if (spanData != null) {
                for (String data : spanData) {
                    spanDataJsonArr.put(data);
                }
            }
            resultJson.put(JSON_DATA, spanDataJsonArr);

            return resultJson;

        } catch (JSONException e) {
            // Callers receive null rather than a partly filled object.
            e.printStackTrace();
            return null;
        }
    }

    public boolean fromJson(JSONObject json) {
        if (json == null) {
            return false;
        }

        try {
            // A missing or non-numeric key throws JSONException and the method returns false, yet
            // fields read before that key keep their new values.
            start = json.getInt(JSON_START);
            end = json.getInt(JSON_END);
            flag = json.getInt(JSON_FLAG);

            // get span's typeid
            final int spanTypeId = json.getInt(JSON_SPANTYPEID);
            // get span's data
            JSONArray spanData = json.getJSONArray(JSON_DATA);
            final int spanDataLength = spanData.length();
            String[] spanDataList = new String[spanDataLength];
            for (int i = 0; i < spanDataLength; i++) {
                spanDataList[i] = spanData.getString(i);
            }

            span = SpanCollection.createSpan(spanTypeId, spanDataList);
            // A null from createSpan also gives false, with start, end and flag already
            // overwritten.
            if (span == null) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
