package com.torrevio.mobile;

import android.view.View;

import com.torrevio.mobile.datasource.Element;

/**
 * Hooks of the application into the life of a {@link CoreDataActivity} and its cards.
 */
public interface DataActivityListener {

    void onCreate(CoreDataActivity coreDataActivity);

    void onCreateCard(CoreDataActivity coreDataActivity, View cardView);

    void onFillCard(View elementCardView, Element elementData);

    void onClick(CoreDataActivity coreDataActivity, View clickedView);

    void onDestroy(CoreDataActivity coreDataActivity);

    void onDoPostFlipStuff(CoreDataActivity coreDataActivity);
}
