package com.torrevio.mobile.datasource;

import android.app.ProgressDialog;

import com.torrevio.mobile.OrderType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Data source of an app without data: it holds no elements, and every call answers empty.
 */
public class EmptyDataSource extends BaseDataSource {

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public Element getElement(int id) {
        return null;
    }

    @Override
    public SessionData createSessionData() {
        return new SessionDataImpl(new int[0]);
    }

    @Override
    public SessionData createSessionData(OrderType orderType) {
        return createSessionData();
    }

    @Override
    public int[] filterElements(CoreField field, String value) {
        return new int[0];
    }

    @Override
    public int[] filterElements(String query, List<CoreField> fields, ProgressDialog progress) {
        return new int[0];
    }

    @Override
    public void storeAnswer(int elementId, CoreField practiceField, boolean correctAnswer) {
    }

    @Override
    public boolean exists(int id) {
        return false;
    }

    @Override
    public void reinitIfNeeded() {
    }

    @Override
    public Iterator<Element> getElements(CoreField sortField) {
        return Collections.<Element>emptyList().iterator();
    }

    @Override
    public boolean isFavorite(int elementId) {
        return false;
    }

    @Override
    public int[] getFavorites() {
        return new int[0];
    }

    @Override
    public void setFavoriteState(int elementId, boolean favorite) {
    }

    @Override
    public String getLocale() {
        return "";
    }

    @Override
    public String getVersion() {
        return "";
    }
}
