package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torrevio.mobile.strict.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VideoListActivityTest {

    /** The first playlist's feed URL, as VideoListActivity builds it. */
    private static final String FIRST_FEED = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet"
            + "&maxResults=50&playlistId=PL-first&fields=items%2Fsnippet%2CnextPageToken%2CpageInfo"
            + "&key=YOUR_YOUTUBE_API_KEY";

    private int closedPort;

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
    }

    @After
    public void tearDown() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private File cacheFirstFeed(String feed) throws Exception {
        File file = RuntimeEnvironment.getApplication().getFileStreamPath(Utils.md5(FIRST_FEED) + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(feed.getBytes("UTF-8"));
        }
        return file;
    }

    private File cacheFirstFeed() throws Exception {
        String thumb = "http://127.0.0.1:" + closedPort + "/t.jpg";
        return cacheFirstFeed("[{\"name\":\"B video\",\"id\":\"b\",\"thumbnailUri\":\"" + thumb + "\"},"
                + "{\"name\":\"A video\",\"id\":\"a\",\"thumbnailUri\":\"" + thumb + "\"}]");
    }

    private static VideoListActivity open() {
        VideoListActivity videos = Robolectric.setupActivity(VideoListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return videos;
    }

    private static String items(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(list.getAdapter().getItem(i)).append(';');
        }
        return names.toString();
    }

    @Test
    public void showsPlaylistsInOrderAndACachedFeedAndStartsAVideo() throws Exception {
        cacheFirstFeed();
        VideoListActivity videos = open();
        SpinnerAdapter playlists = ((android.widget.Spinner) videos.findViewById(R.id.playlist)).getAdapter();
        assertEquals(3, playlists.getCount());
        assertEquals("First steps", playlists.getItem(0).toString());
        assertEquals("Second steps", playlists.getItem(1).toString());
        assertEquals("Channel uploads", playlists.getItem(2).toString());
        assertEquals("A video;B video;", items(videos.getListView()));
        assertFalse(videos.findViewById(R.id.progress_indicator).isShown());

        videos.getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=a", started.getDataString());
    }

    @Test
    public void showsTheFetchErrorAndRetries() throws Exception {
        VideoListActivity videos = open();
        assertEquals("Failed to fetch the playlist contents.",
                ((TextView) videos.findViewById(R.id.message)).getText().toString());
        assertTrue(videos.findViewById(R.id.retry).isShown());
        assertEquals("", items(videos.getListView()));

        cacheFirstFeed();
        videos.findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A video;B video;", items(videos.getListView()));
        assertFalse(videos.findViewById(R.id.retry).isShown());
    }

    @Test
    public void dropsACorruptCacheAndKeepsAStaleOneWhenTheFetchFails() throws Exception {
        File corrupt = cacheFirstFeed("[{\"name\":\"A video\"}]");
        VideoListActivity videos = open();
        assertFalse(corrupt.exists());
        assertTrue(videos.findViewById(R.id.retry).isShown());

        cacheFirstFeed().setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        videos.findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A video;B video;", items(videos.getListView()));
        assertEquals("Failed to fetch the playlist contents.",
                ((TextView) videos.findViewById(R.id.message)).getText().toString());
    }
}
