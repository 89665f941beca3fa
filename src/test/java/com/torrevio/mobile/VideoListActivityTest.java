package com.torrevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torrevio.mobile.strict.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VideoListActivityTest {

    /** The first playlist's feed URL, as VideoListActivity builds it. */
    private static final String FIRST_FEED = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet"
            + "&maxResults=50&playlistId=PL-first&fields=items%2Fsnippet%2CnextPageToken%2CpageInfo"
            + "&key=YOUR_YOUTUBE_API_KEY";

    /**
     * A port that was free and then released, so nothing listens on it after setUp.
     */
    private int closedPort;

    /** Sends each https request to http on this machine, at the port that feed.port names. */
    private static class LocalFeed extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Keeps only the path and query and replaces scheme, host and port; the property is
            // read on each connection, so a test can switch ports at any time.
            return new URL("http", "127.0.0.1", Integer.getInteger("feed.port"), url.getFile()).openConnection();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Binding port 0 gets a free port from the system; the socket is closed again at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("feed.port", String.valueOf(closedPort));
        try {
            // The JVM allows one factory, and a second call throws an Error; since the handler
            // reads feed.port per connection, the first factory serves every later test. Returning
            // null leaves other protocols on their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new LocalFeed() : null);
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("feed.port");
    }

    private File cacheFirstFeed(String feed) throws Exception {
        // The same file the screen uses as its cache: the MD5 of FIRST_FEED plus ".json".
        File file = RuntimeEnvironment.getApplication().getFileStreamPath(Utils.md5(FIRST_FEED) + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(feed.getBytes("UTF-8"));
        }
        return file;
    }

    private File cacheFirstFeed() throws Exception {
        // Thumbnail URLs point at the closed port.
        String thumb = "http://127.0.0.1:" + closedPort + "/t.jpg";
        // B is stored before A, yet the list shows "A video;B video;", so the screen orders the
        // videos by name.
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
        // Joins each item's text with ';', e.g. "A video;B video;"; an empty list gives "".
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
        // The playlists appear in their configured order, not sorted: "Channel uploads" comes
        // last.
        assertEquals(3, playlists.getCount());
        assertEquals("First steps", playlists.getItem(0).toString());
        assertEquals("Second steps", playlists.getItem(1).toString());
        assertEquals("Channel uploads", playlists.getItem(2).toString());
        assertEquals("A video;B video;", items(videos.getListView()));
        assertFalse(videos.findViewById(R.id.progress_indicator).isShown());

        // Position 0 is "A video", whose id "a" ends the watch URL.
        videos.getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=a", started.getDataString());
    }

    @Test
    public void showsTheFetchErrorAndRetries() throws Exception {
        // With no cache and a closed port, the fetch fails and the list stays empty.
        VideoListActivity videos = open();
        assertEquals("Failed to fetch the playlist contents.",
                ((TextView) videos.findViewById(R.id.message)).getText().toString());
        assertTrue(videos.findViewById(R.id.retry).isShown());
        assertEquals("", items(videos.getListView()));

        cacheFirstFeed();
        // The retry finds the cache written after the first failure.
        videos.findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A video;B video;", items(videos.getListView()));
        assertFalse(videos.findViewById(R.id.retry).isShown());
    }

    @Test
    public void dropsACorruptCacheAndKeepsAStaleOneWhenTheFetchFails() throws Exception {
        // An entry without id or thumbnail makes the file corrupt, so the screen deletes it and
        // shows retry.
        File corrupt = cacheFirstFeed("[{\"name\":\"A video\"}]");
        VideoListActivity videos = open();
        assertFalse(corrupt.exists());
        assertTrue(videos.findViewById(R.id.retry).isShown());

        // Ages the cache by 2 × 60 × 60 × 1000 = 7,200,000 ms; the fetch still fails, so the stale
        // entries are shown together with the error.
        cacheFirstFeed().setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        videos.findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A video;B video;", items(videos.getListView()));
        assertEquals("Failed to fetch the playlist contents.",
                ((TextView) videos.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void keepsTheShownPagesWhenALaterPageFails() throws Exception {
        String page = "{\"items\":[{\"snippet\":{\"title\":\"A video\",\"resourceId\":{\"videoId\":\"a\"},"
                + "\"thumbnails\":{\"medium\":{\"url\":\"http://127.0.0.1:" + closedPort + "/t.jpg\"}}}}],"
                + "\"nextPageToken\":\"p2\"}";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first page request carries no pageToken and gets the page; any later request
            // gets a 503.
            boolean first = !exchange.getRequestURI().getQuery().contains("pageToken");
            byte[] body = (first ? page : "busy").getBytes("UTF-8");
            exchange.sendResponseHeaders(first ? 200 : 503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Sends LocalFeed's connections to this server.
            System.setProperty("feed.port", String.valueOf(server.getAddress().getPort()));
            VideoListActivity videos = open();
            // The first page's video stays listed even though the next page failed and the error
            // shows.
            assertEquals("A video;", items(videos.getListView()));
            assertEquals("Failed to fetch the playlist contents.",
                    ((TextView) videos.findViewById(R.id.message)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void resumingRestartsTheLoadsThatAPauseStopped() throws Exception {
        cacheFirstFeed();
        List<Runnable> held = new ArrayList<>();
        // Queues each task instead of running it, so loads can be caught mid-way.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        // Pausing while the playlists load and resuming queues a new load; only the last queued
        // task is run.
        controller.pause().resume(); // the playlists were loading
        held.get(held.size() - 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Pauses while the feed loads, then restores inline execution so that the reload started
        // by resume completes.
        controller.pause(); // the feed was loading
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The cached feed shows, so the resume restarted the feed load that the pause stopped.
        assertEquals("A video;B video;", items(controller.get().getListView()));
    }
}
