/*
 * A minimal FragmentActivity that hosts one fragment and hands out a session to it. Robolectric
 * constructs the activity itself, so show passes the session and fragment through static fields
 * before building it, and onCreate and getSessionData read them back. The statics hold only the
 * last call's values, so one host is in use at a time.
 */
package com.torrevio.mobile.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.session.SessionDataProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The smallest caller of the library's fragments: an activity holding the session and one fragment. */
public class ScreenHost extends FragmentActivity implements SessionDataProvider {

    static SessionData session;
    static Fragment fragment;

    public static ScreenHost show(SessionData data, Fragment shown) {
        session = data;
        fragment = shown;
        // setup runs create, start and resume. The looper is then idled so the committed fragment
        // transaction and any posted work finish before the caller inspects the fragment.
        ScreenHost host = Robolectric.buildActivity(ScreenHost.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The transaction's add call finds its container by this id.
        frame.setId(1);
        setContentView(frame);
        getSupportFragmentManager().beginTransaction().add(1, fragment).commit();
    }

    @Override
    public SessionData getSessionData() {
        return session;
    }
}
