/*
 * Exercises three media managers: the app's default manager for versioning and downloads,
 * RawMediaManager through an app whose media are resources, and RemoteMediaCacheManager for its
 * id-to-file mapping. Thumb is the shared callback. It records either the drawable or the
 * exception, and it asks for 24-pixel-high images so that the scaling of a download can be
 * checked. The download test serves files from a local HTTP server and polls until every callback
 * has a result.
 */
package com.torrevio.mobile.media;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sun.net.httpserver.HttpServer;
import com.torrevio.mobile.SearchTest;
import com.torrevio.mobile.TestApp;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MediaTest {
    private TestApp app;

    /** An app over JSONDataSource whose media are resources. */
    public static class RawApp extends TestApp.Json {
        /**
         * Built with the app itself as context, and returned for every getMediaManager call.
         */
        final RawMediaManager raw = new RawMediaManager(this);

        @Override
        public MediaManager getMediaManager() {
            return raw;
        }
    }

    static class Thumb extends DrawableCallback {
        Object result;
        boolean failed;

        @Override
        public int getPreferredHeight() {
            // The downloaded images are expected back at this height, as asserted below.
            return 24;
        }

        @Override
        public void onDrawableAvailable(Drawable drawable, boolean immediate) {
            result = drawable;
        }

        @Override
        public void onDrawableFailure(Media media, Exception exception) {
            failed = true;
            // The exception is kept as the result, so the polling loop also sees a failed callback
            // as finished.
            result = exception;
        }
    }

    @Before
    public void setUp() {
        TestApp.resetSingletons();
        app = (TestApp) RuntimeEnvironment.getApplication();
    }

    /** L6: SQLiteMediaManager keeps the newest version only. */
    @Test
    public void keepsTheNewestVersion() {
        MediaManager media = app.getMediaManager();
        media.addOrUpdateMedia(new SimpleMedia("7", 2, "", "", "two", null));
        // A lower version sent through the batch call is ignored, and an equal version ("again")
        // does not replace the stored one.
        media.addOrUpdateMedias(new SimpleMedia("7", 1, "", "", "one", null));
        media.addOrUpdateMedia(new SimpleMedia("7", 2, "", "", "again", null));
        assertEquals("two", media.getMediaInfo("7").getUrl());
        // Version 3 is newer, so it replaces entry 7.
        media.addOrUpdateMedias(new SimpleMedia("7", 3, "", "", "three", null));
        assertEquals(3, media.getMediaInfo("7").getVersion());
    }

    /** L6: a missing media downloads once for every waiting callback, as a thumbnail; errors reach them. */
    @Test
    public void downloadsForEveryWaitingCallback() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 lets the system pick a free port, and the URL is built from the real port
        // afterwards.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /icon.png exists; any other path gets a 404 with a short body.
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            byte[] body = found ? png : "none".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            MediaManager media = app.getMediaManager();
            media.addOrUpdateMedias(new SimpleMedia("8", 1, "", "", url + "icon.png", null),
                    new SimpleMedia("9", 1, "", "", url + "gone.png", null));
            Thumb a = new Thumb(), b = new Thumb(), c = new Thumb();
            // Two callbacks wait on the same id, so both must receive the downloaded image.
            media.getDrawable("8", a);
            media.getDrawable("8", b);
            media.getDrawable("9", c);
            // The downloads finish off the test thread, so the test polls until all three
            // callbacks have a result.
            SearchTest.await(() -> a.result != null && b.result != null && c.result != null);
            assertEquals(24, ((BitmapDrawable) a.result).getBitmap().getHeight());
            assertEquals(24, ((BitmapDrawable) b.result).getBitmap().getHeight());
            assertTrue(media.isMediaAvailable("8"));
            // The 404 for gone.png reaches the callback as an IOException and leaves media 9
            // unavailable.
            assertTrue(c.result instanceof IOException);
            assertFalse(media.isMediaAvailable("9"));
        } finally {
            // A zero delay stops the server at once, including when an assertion failed.
            server.stop(0);
        }
    }

    /** L6: RawMediaManager serves the dataset's media by resource name. */
    @Test
    @Config(application = RawApp.class)
    public void rawMediaByResourceName() {
        app.getDataSource();
        Thumb icon = new Thumb(), missing = new Thumb(), raw = new Thumb();
        // Id "1" is expected to yield a drawable and id "2" to fail.
        app.getMediaManager().getDrawable("1", icon);
        app.getMediaManager().getDrawable("2", missing);
        app.getMediaManager().getDrawable(new SimpleMedia("3", 1, "", "", "videos", null), raw);
        assertTrue(icon.result instanceof Drawable);
        assertTrue(missing.failed);
        assertTrue(raw.failed); // a raw resource is no drawable
    }

    /** L6: RemoteMediaCacheManager maps an id to the md5-named file under its media path. */
    @Test
    public void remoteCacheMapsIdToFile() throws IOException {
        RemoteMediaCacheManager cache = new RemoteMediaCacheManager(app);
        // The expected name is the fixed hash string for id "abc", placed under the cache's media
        // path.
        File file = new File(cache.getMediaPath(), "900150983cd24fb0d6963f7d28e17f72");
        assertEquals(file.getAbsolutePath(), cache.getMediaInfo("abc").getFile());
        assertFalse(cache.isMediaAvailable("abc"));
        // createNewFile returning true shows the file was absent before, so availability follows
        // the file's existence.
        assertTrue(file.createNewFile());
        assertTrue(cache.isMediaAvailable("abc"));
    }
}
