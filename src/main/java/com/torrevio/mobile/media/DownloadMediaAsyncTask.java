/*
 * Downloads each given Media on a background thread to a file in getMediaPath named by the md5 of
 * its id, and publishes one result per Media as each finishes. A success result carries a copy of
 * the Media with its file path set. An IOException gives a failure result with the original Media
 * and the exception, and the loop moves on to the next Media. Subclasses choose the directory and
 * handle the results on the main thread.
 */
package com.torrevio.mobile.media;

import android.os.AsyncTask;

import com.torrevio.mobile.strict.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asynchronous task which downloads {@link Media}.
 */
public abstract class DownloadMediaAsyncTask extends AsyncTask<Media, MediaDownloadResult, Void> {

    private final static String TMP_POSTFIX = ".tmp";

    @Override
    protected Void doInBackground(Media... params) {

        for (Media media : params) {
            try {
                // On failure the assignment never happens, so the failure result holds the Media
                // as it was passed in.
                media = download(media);
                publishProgress(new MediaDownloadResult(media));
            } catch (IOException e) {
                publishProgress(new MediaDownloadResult(media, e));
            }
        }
        return null;
    }

    /**
     * Download Media to the local file.
     * 
     * @param media
     * @return {@link Media} with initialized file field
     * @throws IOException
     */
    private Media download(Media media) throws IOException {
        String url = media.getUrl();
        File destination = new File(getMediaPath(), Utils.md5(media.getId()));
        download(url, destination);
        SimpleMedia simpleMedia = new SimpleMedia(media);
        simpleMedia.setFile(destination.getAbsolutePath());
        return simpleMedia;
    }

    private void download(String url, File destination) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(new HttpGet(url));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                // Content goes to a .tmp file first and replaces the destination only once fully
                // written, so a partial download never sits under the final name.
                File tmpFile = new File(destination.getAbsolutePath() + TMP_POSTFIX);
                try (FileOutputStream out = new FileOutputStream(tmpFile)) {
                    response.getEntity().writeTo(out);
                }
                if (destination.exists()) {
                    destination.delete();
                }
                tmpFile.renameTo(destination);
            } else {
                // The response body is closed before throwing, and the reason phrase becomes the
                // exception message.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } finally {
            // The client is this download's own, so its connections end with it.
            httpclient.getConnectionManager().shutdown();
        }
    }

    protected abstract File getMediaPath();

    @Override
    protected abstract void onProgressUpdate(MediaDownloadResult... values);
}
