/*
 * Serves media files to callers, downloading them when they are not stored locally and turning
 * image files into drawables, optionally scaled to a requested height. Each Media being downloaded
 * has an entry in callbacks holding everyone waiting for it, and later requests for the same Media
 * join that entry instead of starting another download. A DownloadTask reports each result through
 * its progress callback, which removes the entry and notifies each waiting callback. Scaled images
 * are written to the cache directory on a background executor and reused on later requests.
 * Subclasses supply media lookup, persistence and the availability check.
 */
package com.torrevio.mobile.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.strict.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base implementation of {@link MediaManager}.
 */
public abstract class BaseMediaManager implements MediaManager {

    /**
     * Single-thread executor for writing scaled images; created on demand and replaced once shut
     * down.
     */
    private ScheduledExecutorService threadExecutor;

    /**
     * Where downloads are stored, as chosen by getMediaStorageDir.
     */
    private File mediaPath;

    /**
     * The application's internal cache directory, where scaled images are kept.
     */
    private File cachePath;

    // callbacks for Media. If present in this Map then corresponding Media is being downloaded now,
    // so we should (1) add current callback to Collection of callbacks associated to this Media and (2) don't download
    // it.
    // If there is no corresponding entry in this callbacks, we should create one and proceed to downloading
    private Map<Media, Set<MediaCallback>> callbacks;

    public BaseMediaManager(CoreApplication<? extends CoreField> context) {
        this.mediaPath = getMediaStorageDir(context);
        this.cachePath = context.getCacheDir();
        this.callbacks = new ConcurrentHashMap<>();
    }

    protected File getMediaPath() {
        return mediaPath;
    }

    @Override
    public void fetchMedias(List<String> mediaIds) {
        List<Media> medias = new ArrayList<>();
        for (String mediaId : mediaIds) {
            // Ids that getMediaInfo cannot resolve give null, and fetch skips null entries.
            Media media = getMediaInfo(mediaId);
            medias.add(media);
        }
        fetch(medias);
    }

    @SuppressLint("NewApi")
    @Override
    public void fetch(List<Media> medias) {
        List<Media> mediasToFetch = null;
        for (Media media : medias) {
            // A Media is queued only if it is neither local nor already downloading. Its empty
            // callback set is registered at once, so later getMedia calls for it join this
            // download.
            if (media != null && !isMediaAvailable(media.getId()) && !callbacks.containsKey(media)) {
                callbacks.put(media, new HashSet<MediaCallback>());
                if (mediasToFetch == null) {
                    mediasToFetch = new ArrayList<>();
                }
                mediasToFetch.add(media);
            }
        }
        if (mediasToFetch != null) {
            // On newer platforms execute runs tasks one after another, so the thread pool executor
            // lets this batch download alongside other tasks.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mediasToFetch.toArray(new Media[mediasToFetch.size()]));
            } else {
                new DownloadTask().execute(mediasToFetch.toArray(new Media[mediasToFetch.size()]));
            }
        }
    }

    protected void mediaArrived(Media media) {
        // The lookup relies on the downloaded copy, which carries the local file path, being equal
        // to the requested Media; callbacks receive that copy with immediate set to false.
        if (callbacks.containsKey(media)) {
            Set<MediaCallback> cs = callbacks.remove(media);
            for (MediaCallback callback : cs) {
                callback.onMediaAvailable(media, false);
            }
        }
    }

    protected void mediaFailure(MediaDownloadResult result) {
        Media media = result.getMedia();
        if (callbacks.containsKey(media)) {
            Set<MediaCallback> cs = callbacks.remove(media);
            Exception exception = result.getException();
            for (MediaCallback mediaCallback : cs) {
                mediaCallback.onMediaFailure(media, exception);
            }
        }
    }

    @Override
    public void getDrawable(String mediaId, DrawableCallback drawableCallback) {
        getMedia(mediaId, getMediaCallback(drawableCallback));
    }

    private MediaCallback getMediaCallback(final DrawableCallback drawableCallback) {
        return new MediaCallback() {
            @Override
            public void onMediaAvailable(Media media, boolean immediate) {
                Drawable drawable;
                int preferredHeight = drawableCallback.getPreferredHeight();
                boolean loadThumb;
                // A height of zero or more asks for a scaled image; -1 or below means the file is
                // loaded at full size.
                if (preferredHeight > -1) {
                    loadThumb = true;
                } else {
                    loadThumb = false;
                }
                if (loadThumb) {
                    // The name includes id, height and version, so a new version or another height
                    // gets its own file; md5 turns it into the file name.
                    String thumbFileName = media.getId() + "_" + preferredHeight + "_" + media.getVersion();
                    File thumbFile = new File(cachePath, Utils.md5(thumbFileName));
                    if (thumbFile.exists()) {
                        drawable = Drawable.createFromPath(thumbFile.getAbsolutePath());
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode only reads the image size, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(media.getFile(), options);
                        double measuredHeight = options.outHeight;
                        double measuredWidth = options.outWidth;
                        // Worked example: a 1000-pixel-high image with preferred height 100 gives
                        // ratio 10. The bit steps below turn 9 into 15, add one to get 16 and
                        // halve it to 8, so the file is decoded at one eighth size. A ratio of 1
                        // becomes 0, a ratio of 0 skips the block, and both end as 1 below.
                        int calculated = (int) (measuredHeight / preferredHeight);

                        // half of the smallest power of two not less than the ratio
                        if (calculated > 0) {
                            calculated--;
                            calculated |= calculated >> 1;
                            calculated |= calculated >> 2;
                            calculated |= calculated >> 4;
                            calculated |= calculated >> 8;
                            calculated |= calculated >> 16;
                            calculated++;
                            calculated /= 2;
                        }
                        if (calculated <= 0) {
                            calculated = 1;
                        }
                        // Sampling only shrinks by powers of two, so the exact height comes from
                        // the scaling below.
                        options.inSampleSize = calculated;
                        options.inJustDecodeBounds = false;
                        Bitmap decoded = BitmapFactory.decodeFile(media.getFile(), options);
                        // Width keeps the aspect ratio: an image 800 wide and 1000 high, scaled to
                        // height 100, becomes 80 wide.
                        int dstWidth = (int) (preferredHeight * measuredWidth / measuredHeight);
                        decoded = Bitmap.createScaledBitmap(decoded, dstWidth, preferredHeight, false);
                        // The bitmap is saved in the background while this call hands the drawable
                        // over at once.
                        cacheScaled(thumbFile, decoded);
                        drawable = new BitmapDrawable(decoded);
                    }
                } else {
                    drawable = Drawable.createFromPath(media.getFile());
                }

                drawableCallback.onDrawableAvailable(drawable, immediate);
            }

            @Override
            public void onMediaFailure(Media media, Exception exception) {
                drawableCallback.onDrawableFailure(media, exception);
            }
        };
    }

    @Override
    public void getMedia(String mediaId, MediaCallback mediaCallback) {
        Media media = getMediaInfo(mediaId);
        if (media != null) {
            fetchOrLoadMedia(mediaCallback, false, media);
        } else {
            // An unknown id still reports failure through the callback, with a SimpleMedia
            // carrying the requested id.
            mediaCallback.onMediaFailure(new SimpleMedia(mediaId, 1, "", "", "", ""),
                    new IllegalStateException("Media not found for id: " + mediaId));
        }
    }

    private void fetchOrLoadMedia(MediaCallback mediaCallback, boolean forceFetch, Media media) {
        // A local file is reported at once with immediate set to true. forceFetch skips that
        // check, but a download already running for the Media is still joined rather than
        // restarted.
        if (!forceFetch && isMediaAvailable(media.getId())) {
            mediaCallback.onMediaAvailable(media, true);
        } else {
            if (!callbacks.containsKey(media)) {
                Set<MediaCallback> cs = new HashSet<>();
                callbacks.put(media, cs);
                cs.add(mediaCallback);
                new DownloadTask().execute(media);
            } else {
                callbacks.get(media).add(mediaCallback);
            }
        }
    }

    @Override
    public void getMedia(Media media, MediaCallback mediaCallback) {
        fetchOrLoadMedia(mediaCallback, false, media);
    }

    @Override
    public void getMedia(Media media, boolean forceFetch, MediaCallback mediaCallback) {
        fetchOrLoadMedia(mediaCallback, forceFetch, media);
    }

    @Override
    public void getDrawable(Media media, DrawableCallback drawableCallback) {
        getMedia(media, getMediaCallback(drawableCallback));
    }

    /**
     * Cache scaled in the context of current instance.
     * 
     * @param scaled Scaled image memory representation.
     * @param thumbFile File is going to store scaled image.
     */
    protected void cacheScaled(final File thumbFile, final Bitmap scaled) {
        final ScheduledExecutorService executor = getThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect.
                scaled.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                try (FileOutputStream out = new FileOutputStream(thumbFile)) {
                    out.write(bytes.toByteArray());
                } catch (IOException e) {
                    Log.e(BaseMediaManager.class.getSimpleName(), "Failed to save scaled image: " + e.getMessage());
                    // A partly written file is removed so that a later exists check does not load
                    // it as a cached image.
                    if (thumbFile.exists()) {
                        thumbFile.delete();
                    }
                }
            }
        });
        // Each call schedules a shutdown 60 seconds later. Shutdown still lets queued writes
        // finish, and getThreadExecutor builds a new executor for calls after it.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                executor.shutdown();
            }
        }, 60, TimeUnit.SECONDS);
    }


    /**
     * Represents download of media callback that is going to notify {@link #callbacks} observers.
     */
    class DownloadTask extends DownloadMediaAsyncTask {

        @Override
        protected void onProgressUpdate(MediaDownloadResult... values) {
            // Runs on the main thread for each result published by doInBackground, so the
            // callbacks are invoked there.
            for (MediaDownloadResult result : values) {
                if (result.isSuccessful()) {
                    Media media = result.getMedia();
                    mediaArrived(media);
                } else {
                    mediaFailure(result);
                }
            }
        }

        @Override
        protected File getMediaPath() {
            return BaseMediaManager.this.mediaPath;
        }
    }
    private ScheduledExecutorService getThreadExecutor() {
        // A shut-down executor cannot accept new tasks, so it is replaced.
        if (threadExecutor == null || threadExecutor.isShutdown() || threadExecutor.isTerminated()) {
            threadExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return threadExecutor;
    }

    protected File getMediaStorageDir(CoreApplication<? extends CoreField> context) {
        File mediaStorageDir;
        // The external cache is used only while external storage is mounted; otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mediaStorageDir = context.getExternalCacheDir();
        } else {
            mediaStorageDir = context.getCacheDir();
        }
        return mediaStorageDir;
    }


    /**
     * When getMediaInfo returns null, getMedia reports failure and fetchMedias skips that id.
     */
    public abstract void addOrUpdateMedia(Media media);

    public abstract void addOrUpdateMedias(Media... medias);

    @Override
    public abstract Media getMediaInfo(String mediaId);
}
