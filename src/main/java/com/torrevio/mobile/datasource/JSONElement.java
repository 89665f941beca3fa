package com.torrevio.mobile.datasource;

import android.content.ContentValues;

import com.torrevio.mobile.strict.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Element} json implementation
 * <p/>
 *
 * 
 */
public class JSONElement implements Element {


    private JSONObject jsonObject;


    public JSONElement(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * @param field
     * @return field value
     */
    @Override
    public String getString(CoreField field) {
        return jsonObject.optString(field.getName());
    }

    /**
     * @param field
     * @return field value
     */
    @Override
    public int getInt(CoreField field) {
        return jsonObject.optInt(field.getName());
    }



    /**
     * @param key
     * @return whether element contains field with not blank content
     */
    @Override
    public boolean has(CoreField key) {
        // A present key holding only blank text counts as absent.
        return jsonObject.has(key.getName()) && !Utils.isBlank(jsonObject.optString(key.getName()));
    }

    /**
     * @param field
     * @return field value, or 0 if it is missing or not a number
     */
    @Override
    public double getDouble(CoreField field) {
        // optDouble yields NaN for a missing or non-numeric value, which is mapped to 0.
        double optDouble = jsonObject.optDouble(field.getName());
        if (Double.isNaN(optDouble)) {
            optDouble = 0;
        }
        return optDouble;
    }

    /**
     * @param field
     * @return field value
     */
    @Override
    public boolean getBoolean(CoreField field) {
        return jsonObject.optBoolean(field.getName());
    }

    /**
     * Puts string value for key. If the key already exists in this JSONObject, it will be replaced.
     * 
     * @param field
     * @param value
     */
    public void put(CoreField field, String value) {
        try {
            jsonObject.put(field.getName(), value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ContentValues toValues(CoreField[] fields) {
        ContentValues result = new ContentValues();
        // The ID column is always written, whether or not it is among fields.
        result.put(CommonFields.ID.getName(), getInt(CommonFields.ID));
        for (CoreField field : fields) {
            switch (field.getType()) {
            case BOOLEAN:
                result.put(field.getName(), getBoolean(field));
                break;
            case INT:
                result.put(field.getName(), getInt(field));
                break;
            case REAL:
                result.put(field.getName(), getDouble(field));
                break;
            case TEXT:
                result.put(field.getName(), getString(field));
                break;
            // Fields of any other type are left out of the row.
            default:
                break;
            }
        }
        return result;
    }

    @Override
    public List<String> getStringList(CoreField field) {
        JSONArray array = null;
        List<String> result = null;
        try {
            // The field is expected to hold a JSON array as text; a missing or malformed value
            // yields an empty list.
            array = new JSONArray(jsonObject.optString(field.getName()));
        } catch (JSONException e) {
        }
        if (array != null) {
            result = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optString(i));
            }
        } else {
            // The empty list is immutable, unlike the list built from a valid array.
            result = Collections.emptyList();
        }
        return result;
    }

}
