/*
 * Shows the videos of a playlist picked from a spinner and opens a video when its row is tapped.
 * onCreate starts a background task that reads the bundled playlist JSON, sorts the entries and
 * fills the spinner, then loads the first playlist's feed. Each feed load first shows a cache file
 * named from the feed URL, then fetches every page from the YouTube Data API if that file is
 * missing or older than an hour. Each page updates the list, and the full result is saved back to
 * the cache on a separate thread. onPause cancels unfinished tasks and onResume restarts whichever
 * of them was cancelled.
 */
package com.torrevio.mobile;

import android.app.ListActivity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.media.DrawableCallback;
import com.torrevio.mobile.media.Media;
import com.torrevio.mobile.media.MediaManager;
import com.torrevio.mobile.media.RemoteMediaCacheManager;
import com.torrevio.mobile.strict.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity for watching videos grouped into playlists.
 */
public class VideoListActivity extends ListActivity {

    /**
     * Suffix for the cache file name, which is the md5 hash of the feed URL followed by this
     * suffix.
     */
    private static final String CACHE_FILE_NAME_POSTFIX = ".json";
    /**
     * 3,600,000 ms, the age past which a cache file no longer stops a network fetch.
     */
    private static final int HOUR_IN_MILLIS = 60 * 60 * 1000;

    /**
     * One list row; the name gives its natural order and its text in the list. toJsonObject and
     * the JSON constructor use the same three keys, so an entry survives a trip through the cache
     * file.
     */
    private static class VideoInfo implements Comparable<VideoInfo> {
        final String name;
        final String id;
        final String thumbnailUri;

        public VideoInfo(String name, String id, String thumbnailUri) {
            this.name = name;
            this.id = id;
            this.thumbnailUri = thumbnailUri;
        }

        private static final String NAME = "name";
        private static final String ID = "id";
        private static final String THUMBNAIL_URI = "thumbnailUri";
        
        /**
         * Reads an object written by toJsonObject; a missing key throws JSONException, and
         * doInBackground then deletes the cache file.
         */
        public VideoInfo(JSONObject jsonObject) throws JSONException {
            this.name = jsonObject.getString(NAME);
            this.id = jsonObject.getString(ID);
            this.thumbnailUri = jsonObject.getString(THUMBNAIL_URI);
        }
        
        public JSONObject toJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(NAME, this.name);
                jsonObject.put(ID, this.id);
                jsonObject.put(THUMBNAIL_URI, this.thumbnailUri);
            } catch (JSONException e) {
                throw new IllegalStateException("Failed to create json object.");
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Uses case-sensitive String order, so "Zebra" comes before "apple".
         */
        public int compareTo(VideoInfo another) {
            return name.compareTo(another.name);
        }
    }

    /**
     * A playlist entry from the bundled JSON. A non-null id makes the feed a playlistItems query;
     * otherwise channelId drives a search query.
     */
    private static class PlaylistInfo
    {
        final String name;
        final String id;
        final String channelId;
        final String locale;
        final Integer order;
        final Boolean sortByDate;
        final Boolean reversed;

        public PlaylistInfo(String name, String id, String channelId, String locale, int order, boolean sortByDate, boolean reversed) {
            this.name = name;
            this.id = id;
            this.channelId = channelId;
            this.locale = locale;
            this.order = order;
            this.sortByDate = sortByDate;
            this.reversed = reversed;
        }
        
        @Override
        public String toString() {
            return name;
        }
        
        /**
         * Uses id, locale and name only, the same fields as equals; order, channelId and the two
         * flags do not take part.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((locale == null) ? 0 : locale.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PlaylistInfo other = (PlaylistInfo) obj;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            if (locale == null) {
                if (other.locale != null)
                    return false;
            } else if (!locale.equals(other.locale))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }
    }

    private TextView message;

    private Spinner playlist;
    private Button retry;

    /**
     * The feed load in progress. Each new selection cancels it and replaces it with a new task.
     */
    private AsyncTask<PlaylistInfo, List<VideoInfo>, List<VideoInfo>> loadFeedTask;

    private AsyncTask<Void, Void, ArrayAdapter<PlaylistInfo>> loadPlaylistsInfoTask;

    /**
     * Static, so it is built once, on the first onCreate, and later instances reuse it for
     * thumbnails.
     */
    private static MediaManager mediaManager;
    
    private ProgressBar progressIndicator;
    /**
     * A language code such as "en", used to list playlists of the device language first.
     */
    private String currentLocale;

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per creation, so the playlist order follows the language in effect when the
        // activity was created.
        currentLocale = Locale.getDefault().getLanguage();

        // Media manager shared by all instances for loading thumbnails.
        if (mediaManager == null) {
            CoreApplication<? extends CoreField>  app = (CoreApplication<? extends CoreField> ) getApplication();
            mediaManager = new RemoteMediaCacheManager(app);
        }

        // Components.
        setContentView(R.layout.video_list);
        this.message = (TextView) findViewById(R.id.message); 
        this.progressIndicator = (ProgressBar) findViewById(R.id.progress_indicator); 
        this.retry = (Button) findViewById(R.id.retry);

        this.playlist = (Spinner) findViewById(R.id.playlist);
        // Stays hidden unless the loaded playlists number more than one.
        this.playlist.setVisibility(View.GONE);
        this.playlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override 
            public void onItemSelected(AdapterView<?> playlistSpinner, View view, int position, long id) {
                loadPlaylistFeed(playlistSpinner, position);
            }

            @Override 
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // The row's VideoInfo supplies the video id handed to Utils.startVideo.
                VideoInfo item = (VideoInfo) list.getAdapter().getItem(position);
                Utils.startVideo(VideoListActivity.this, item.id);
            }
        });


        // Load the available playlists.
        loadPlaylistsInfo();
    }

    @Override protected void onStart() {
        super.onStart();
        CoreApplication<? extends CoreField> app = (CoreApplication<? extends CoreField> ) getApplication();
        // Reports each start of this activity to the application object.
        app.trackActivityStart(this);
    }

    @Override 
    protected void onResume() {
        super.onResume();
        // Loads that onPause stopped before they finished start again.
        if (loadPlaylistsInfoTask.isCancelled()) {
            // Rebuilds the spinner, which in turn loads the first playlist's feed, so a cancelled
            // feed task is not also retried here.
            loadPlaylistsInfo();
        } else if (loadFeedTask != null && loadFeedTask.isCancelled()) {
            // retry reloads the playlist the spinner currently shows.
            retry(retry);
        }
    }

    /**
     * Builds the spinner adapter off the UI thread and assigns it in onPostExecute; the task is
     * kept so onPause can cancel it.
     */
    private void loadPlaylistsInfo() {
        this.loadPlaylistsInfoTask = new AsyncTask<Void, Void, ArrayAdapter<PlaylistInfo>>() {
            @Override
            protected ArrayAdapter<PlaylistInfo> doInBackground(Void... params) {
                ArrayAdapter<PlaylistInfo> adapter = new ArrayAdapter<PlaylistInfo>(VideoListActivity.this, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The TreeSet keeps only one of any two playlists the comparator finds equal.
                // Example with currentLocale "fr": "en" and "fr" entries with order 1 give "fr"
                // first. Two entries with locales "de" and "es" and the same order fall back to
                // their names, and if the names match too, the second is dropped.
                SortedSet<PlaylistInfo> adapterData = new TreeSet<PlaylistInfo>(new Comparator<PlaylistInfo>() {

                    @Override
                    public int compare(PlaylistInfo lhs, PlaylistInfo rhs) {
                        // A playlist without an "order" gets Integer.MAX_VALUE, so it sorts after
                        // every playlist that has one.
                        int compareOrder = lhs.order.compareTo(rhs.order);
                        if (compareOrder == 0) {
                            // Exact same order, sort by whether playlist is of current locale first, then English
                            if (lhs.locale.equals(currentLocale) && !rhs.locale.equals(currentLocale)) {
                                compareOrder = -1;
                            } else if (rhs.locale.equals(currentLocale) && !lhs.locale.equals(currentLocale)) {
                                compareOrder = 1;
                            } else if (rhs.locale.equals("en") && !lhs.locale.equals("en")) {
                                compareOrder = 1;
                            } else if (lhs.locale.equals("en") && !rhs.locale.equals("en")) {
                                compareOrder = -1;
                            } else {
                                // Exact same order and locale, use alphabetical
                                compareOrder = lhs.name.compareTo(rhs.name);
                            }
                        }
                        return compareOrder;
                    }
                });
                
                try {
                    // Expects an object with a "playlists" array in the raw resource named
                    // "videos". name and locale are required, and any other key may be absent.
                    JSONArray playlists = new JSONObject(Utils.readRawResource(VideoListActivity.this, "videos"))
                            .getJSONArray("playlists");
                    for (int i = 0; i < playlists.length(); i++) {
                        JSONObject playlist = playlists.getJSONObject(i);
                        adapterData.add(new PlaylistInfo(playlist.getString("name"),
                                                         playlist.optString("id", null),
                                                         playlist.optString("channel_id", null),
                                                         playlist.getString("locale"),
                                                         playlist.optInt("order", Integer.MAX_VALUE),
                                                         playlist.optBoolean("sortByDate"),
                                                         playlist.optBoolean("reversed")));
                    }
                    // Copying in iteration order keeps the comparator's order in the spinner.
                    for (PlaylistInfo playlistInfo : adapterData) {
                        adapter.add(playlistInfo);
                    }
                    return adapter;
                } catch (JSONException e) {
                    // Should never happen as long as it's our data.
                    throw new IllegalStateException(e);
                }
            }
            
            @Override
            protected void onPostExecute(ArrayAdapter<PlaylistInfo> adapter) {
                // Runs on the UI thread, so the spinner can be updated directly.
                playlist.setAdapter(adapter);
                // With a single playlist the spinner stays hidden and retry always uses position
                // 0.
                if (adapter.getCount() > 1) {
                    playlist.setVisibility(View.VISIBLE);
                }
                // The second parameter is irrelevant for the GONE view.
                loadPlaylistFeed(playlist, 0);
            }
        };
        loadPlaylistsInfoTask.execute();
    }

    /**
     * Loads the feed of the playlist at this position. Only one feed task is kept; the previous
     * one is cancelled first.
     */
    protected void loadPlaylistFeed(AdapterView<?> playlistSpinner, int position) {
        final PlaylistInfo playlistInfo = (PlaylistInfo) playlistSpinner.getAdapter().getItem(position);
        // YouTube Data API key.
        final String publicKey = "YOUR_YOUTUBE_API_KEY";

        // Cancel the current load (if any) and load the new playlist feed. 
        if (loadFeedTask != null) {
            // cancel(false) does not interrupt the old task's network read, but AsyncTask skips
            // its later progress updates and onPostExecute.
            loadFeedTask.cancel(false);
        }
        loadFeedTask = new AsyncTask<PlaylistInfo, List<VideoInfo>, List<VideoInfo>>() {
            @Override 
            protected void onPreExecute() {
                retry.setVisibility(View.GONE);
                progressIndicator.setVisibility(View.VISIBLE);
                message.setText(R.string.loading_playlist_feed);

                // An empty adapter clears the previous playlist's rows while the new feed loads;
                // with no items its layout id is never inflated.
                getListView().setAdapter(new ArrayAdapter<VideoInfo>(VideoListActivity.this, 0));
            }

            @Override
            protected List<VideoInfo> doInBackground(PlaylistInfo... params) {
                // Stays empty if the cache is absent and the fetch fails, so onPostExecute leaves
                // the list untouched.
                List<VideoInfo> result = Collections.emptyList();
                // execute passes a single playlist, so this loop runs once.
                for (PlaylistInfo playlistInfo : params) {
                    try {
                        boolean hasPlaylistId = playlistInfo.id != null;
                        // Construct the API query. The last two parameters are the field query and the public key.
                        String feedUrl = hasPlaylistId ? "https://www.googleapis.com/youtube/v3/playlistItems" +
                                "?part=snippet" +
                                "&maxResults=50" + 
                                "&playlistId=" + playlistInfo.id + 
                                "&fields=items%2Fsnippet%2CnextPageToken%2CpageInfo" +
                                "&key=" + publicKey
                                :    
                                // Search instead of playlistItems for those without ids;
                                "https://www.googleapis.com/youtube/v3/search" +
                                "?part=snippet" +
                                "&maxResults=50" +
                                "&type=video" +
                                "&channelId=" + playlistInfo.channelId + 
                                "&fields=items(id%2Csnippet)%2CnextPageToken%2CpageInfo" +
                                "&&key=" + publicKey;

                        // Hashing the full URL gives each playlist or channel query its own file
                        // in the app's private files directory.
                        String cacheFileName = Utils.md5(feedUrl) + CACHE_FILE_NAME_POSTFIX;
                        File cacheFile = getFileStreamPath(cacheFileName);
                        if (cacheFile.exists()) {
                            try {
                                result = loadCachedPlaylist(cacheFile);
                                // The cached list is shown at once, before any network request.
                                publishProgress(result);
                            } catch (JSONException e) {
                                // Could be a malformed json due to an app crash during saving cache, delete the file.
                                cacheFile.delete();
                            }
                        }
                        // Cache is missing or expired;
                        if (!cacheFile.exists() || System.currentTimeMillis() - cacheFile.lastModified() > HOUR_IN_MILLIS) {
                            // Runs when the cache file never existed, was deleted as malformed, or
                            // is too old. Example: modified 90 minutes ago gives 5,400,000 >
                            // 3,600,000, so the feed is fetched while the cached rows stay
                            // visible.
                            HttpURLConnection feedConnection = initConnection(feedUrl);
                            result = parsePlaylistFeed(feedConnection, cacheFile);
                        }
                    } catch (MalformedURLException e) {
                        // Load feed should produce proper urls.
                        throw new IllegalStateException(e);
                    } catch (IOException e) {
                        // An error in a cancelled load shows nothing, so a newer load's status is
                        // left alone.
                        if (!isCancelled()) {
                            showError(R.string.failed_to_fetch_playlist_contents);
                        }
                    } catch (JSONException e) {
                        if (!isCancelled()) {
                            // We probably didn't get a JSON response. Can't show the playlist contents.
                            showError(R.string.bad_data_received_from_youtube);
                        }
                    }
                } 
                return result;
            }

            // Opens the connection; with caching allowed, the HTTP layer may answer from its own
            // response cache.
            private HttpURLConnection initConnection(String feedUrl) throws IOException, MalformedURLException {
                HttpURLConnection feedConnection;
                URL url = new URL(feedUrl);
                feedConnection = (HttpURLConnection) url.openConnection();
                // Allow cached responses.
                feedConnection.setUseCaches(true);
                feedConnection.connect();
                return feedConnection;
            }

            private List<VideoInfo> parsePlaylistFeed(HttpURLConnection feedConnection, File cacheFile) throws JSONException, IOException {
                List<VideoInfo> result = new ArrayList<VideoInfo>();
                // Kept so each page URL is the first query plus one pageToken, never an earlier
                // page URL with several tokens.
                URL baseUrl = feedConnection.getURL();
                boolean hasMoreResults = true;
                while (hasMoreResults) {
                    StringBuilder playlistFeed = new StringBuilder();
                    try {
                        // getInputStream throws IOException on an HTTP error status, which
                        // doInBackground reports as a failed fetch.
                        Scanner scanner = new Scanner(feedConnection.getInputStream());
                        while (scanner.hasNextLine()) {
                            // Read the whole response.
                            playlistFeed.append(scanner.nextLine()).append('\n');
                        }
                        scanner.close();
                    } finally {
                        // End the connection, after an HTTP error too, and get ready for new
                        // results json.
                        feedConnection.disconnect();
                    }

                    // Convert the retrieved result to a json object.
                    JSONObject playlistContentsObject = new JSONObject(playlistFeed.toString());
                    // A response without "items" throws JSONException and ends the load with the
                    // bad-data message.
                    JSONArray entries = playlistContentsObject.getJSONArray("items");

                    int entriesCount = entries.length();
                    List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>(entriesCount);
                    for (int i = 0; i < entriesCount; i++) {
                        JSONObject videoInfo = entries.getJSONObject(i);
                        JSONObject snippet = videoInfo.getJSONObject("snippet");
                        String name = snippet.getString("title");
                        // Each item must have a title and a medium thumbnail URL; one item missing
                        // either aborts the whole load.
                        String thumbnailUri = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                        JSONObject resourceId = snippet.optJSONObject("resourceId");
                        // Either the snippet has the resource id (playlist item if so) or the object has an id (search result)
                        if (resourceId == null) {
                            resourceId = videoInfo.getJSONObject("id");
                        }
                        String id = resourceId.getString("videoId");
                        videoInfoList.add(new VideoInfo(name, id, thumbnailUri));
                    }
                    // Accumulates pages and publishes the whole list so far, so each page raises
                    // the count and renderFeed rebuilds the rows.
                    result.addAll(videoInfoList);
                    // Render the results.
                    publishProgress(result);

                    // optString with a null fallback: a response without a token ends the loop.
                    String nextPageToken = playlistContentsObject.optString("nextPageToken", null);
                    // Initialize a connection to the next page results.
                    hasMoreResults = nextPageToken != null;
                    if (hasMoreResults) {
                        feedConnection = initConnection(baseUrl.toString() + "&pageToken=" + nextPageToken);
                    }
                }
                if (cacheFile != null) {
                    // Saving on its own thread lets the result return without waiting for the
                    // write. It only runs once every page has been read, so an error part-way
                    // leaves the old cache file as it was.
                    new Thread(new Runnable() {
                        public void run() {
                            saveCacheFeed(cacheFile, result);                            
                        }
                    }).start();
                }
                return result;
            }

            // Overwrites the file with a JSON array of toJsonObject entries; the new modification
            // time starts a fresh one-hour window.
            private void saveCacheFeed(File cacheFile, List<VideoInfo> result) {
                try {
                    PrintWriter writer = new PrintWriter(cacheFile);
                    JSONArray videoList = new JSONArray();
                    for (VideoInfo videoInfo: result) {
                        videoList.put(videoInfo.toJsonObject());
                    }
                    writer.append(videoList.toString());
                    writer.close();
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }

            // The caller checked that the file exists, so a missing file here is treated as an
            // illegal state rather than a cache miss.
            private List<VideoInfo> loadCachedPlaylist(File cacheFile) throws JSONException {
                try {
                    return parseCachedFeed(new FileInputStream(cacheFile));
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException("Cache file not found: " + cacheFile);
                }
            }

            // Any malformed entry throws JSONException, and the caller then deletes the file.
            private List<VideoInfo> parseCachedFeed(FileInputStream fileInputStream) throws JSONException {
                JSONArray list = new JSONArray(Utils.streamToString(fileInputStream));            
                List<VideoInfo> result = new ArrayList<VideoInfo>();
                for (int i = 0; i < list.length(); i++) {
                    result.add(new VideoInfo(list.getJSONObject(i)));
                }
                return result;
            }

            // Called from doInBackground, so the view changes are posted to the UI thread.
            private void showError(final int message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        retry.setVisibility(View.VISIBLE);
                        progressIndicator.setVisibility(View.GONE);
                        VideoListActivity.this.message.setText(message);
                    }
                });
            }

            // AsyncTask does not call this for a cancelled task, so a replaced load cannot
            // overwrite the current list.
            @Override
            protected void onPostExecute(List<VideoInfo> result) {
                // Every list read was already published; the empty result of a failed fetch must
                // not wipe the pages shown before it.
                if (!result.isEmpty()) {
                    renderFeed(result);
                }
            }

            @Override
            protected void onProgressUpdate(List<VideoInfo>... values) {
                // Renders each published list; only the last one determines the rows left on
                // screen.
                for (List<VideoInfo> list : values) {
                    renderFeed(list);
                }
            }

            // Rebuilds the rows only when the count differs from the current adapter. A first
            // network page of 50 after a cached list of 50 therefore keeps the cached rows until
            // the second page brings the count to 100.
            private void renderFeed(List<VideoInfo> result) {
                ListAdapter listAdapter = getListAdapter();
                if (listAdapter == null || listAdapter.getCount() != result.size()) {
                    // Render List Entries 
                    final PlaylistInfo playlistInfo = (PlaylistInfo) playlist.getSelectedItem();
                    if (!playlistInfo.sortByDate) {
                        // Sorts a copy because the published list is the same object that later
                        // pages are appended to.
                        result = new ArrayList<VideoInfo>(result);
                        Collections.sort(result);
                    }
                    // Runs after the name sort, so reversed with sortByDate false lists names in
                    // descending order, and with sortByDate true it reverses the API order.
                    if (playlistInfo.reversed) {
                        result = new ArrayList<VideoInfo>(result);
                        Collections.reverse(result);
                    }
                    ArrayAdapter<VideoInfo> videosAdapter = new ArrayAdapter<VideoInfo>(VideoListActivity.this, android.R.layout.simple_list_item_1, result) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View itemView = convertView;
                            final ItemViewHolder holder;
                            // Inflates only when no recycled row is supplied; the holder saves the
                            // two view lookups on reuse.
                            if (itemView == null) {
                                itemView = getLayoutInflater().inflate(R.layout.video_list_item, null);
                                holder = new ItemViewHolder();
                                holder.thumbnail = (ImageView) itemView.findViewById(R.id.item_thumbnail);
                                holder.title = (TextView) itemView.findViewById(R.id.item_title);
                                itemView.setTag(holder);
                            } else {
                                holder = (ItemViewHolder) itemView.getTag();
                            }
                            final VideoInfo info = getItem(position);
                            holder.title.setText(info.name);
                            // The row may be reused from another video: its old thumbnail goes,
                            // and the tag tells which video the row shows now.
                            holder.thumbnail.setImageDrawable(null);
                            holder.thumbnail.setTag(info);
                            // The thumbnail arrives through the callback, which may run at once or
                            // after the row has been scrolled away and reused.
                            mediaManager.getDrawable(info.thumbnailUri, new DrawableCallback() {

                                @Override
                                public void onDrawableFailure(Media media, Exception exception) {
                                    // A failed thumbnail is only logged, and the row keeps its
                                    // empty image.
                                    Log.e("media", "Failed to load media: " + media.getUrl());                                        
                                }

                                @Override
                                public void onDrawableAvailable(Drawable drawable, boolean immediate) {
                                    // A late thumbnail is dropped once the row shows another video.
                                    if (holder.thumbnail.getTag() == info) {
                                        holder.thumbnail.setImageDrawable(drawable);
                                    }
                                }
                            });
                            return itemView;
                        }

                        class ItemViewHolder {
                            public TextView title;
                            public ImageView thumbnail;
                        }
                    };
                    getListView().setAdapter(videosAdapter);
                }
            }
        };
        loadFeedTask.execute(playlistInfo);
    }

    /**
     * Handler for the retry button.
     * 
     * @param retryButton button to retry.
     */
    public void retry(View retryButton) {
        // Position 0 is used when the spinner is hidden with a single playlist.
        int feedToLoad = 0;
        if (playlist.getAdapter().getCount() > 1) {
            // Reloads the row the spinner shows, through the same path as a new selection.
            feedToLoad = playlist.getPositionForView(playlist.getSelectedView());
        }
        loadPlaylistFeed(playlist, feedToLoad);
    }

    @Override 
    protected void onPause() {
        // Only unfinished tasks are cancelled; onResume checks isCancelled to decide which load to
        // start again.
        if (loadFeedTask != null && loadFeedTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadFeedTask.cancel(false);
        }
        if (loadPlaylistsInfoTask != null && loadPlaylistsInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadPlaylistsInfoTask.cancel(false);
        }
        super.onPause();
    }
}
