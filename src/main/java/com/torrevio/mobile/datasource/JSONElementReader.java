package com.torrevio.mobile.datasource;

import android.content.ContentValues;
import android.content.Context;

import com.torrevio.mobile.strict.Utils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the elements of the "data" array of a JSON stream as rows of the given fields.
 */
public class JSONElementReader implements ElementReader {

    private final JSONArray data;
    private final CoreField[] fields;
    private int next;

    public JSONElementReader(Context context, InputStream is, CoreField[] fields) throws JSONException {
        this.data = new JSONObject(Utils.streamToString(is)).getJSONArray(CommonFields.DATA.getName());
        this.fields = fields;
    }

    @Override
    public ContentValues readElement() {
        if (next >= data.length()) {
            return null;
        }
        return new JSONElement(Utils.getJSONObject(data, next++)).toValues(fields);
    }
}
