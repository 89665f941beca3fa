/*
 * Maps a remote media, whose id is used as its URL, to a cache file under the media path named by
 * the MD5 of that id. Adding medias does nothing, and availability comes from the generated
 * media's own check.
 */
package com.torrevio.mobile.media;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.strict.Utils;

import java.io.File;

public class RemoteMediaCacheManager extends BaseMediaManager {

    public RemoteMediaCacheManager(CoreApplication<? extends CoreField> context) {
        super(context);
    }

    @Override
    public boolean isMediaAvailable(String mediaId) {
        return getMediaInfo(mediaId).isAvailable();
    }

    @Override
    public void addOrUpdateMedias(Media... medias) {

    }

    @Override
    public void addOrUpdateMedia(Media media) {
    }

    @Override
    public Media getMediaInfo(String mediaId) {
        // Hashing the id gives a filename of fixed form, so the same id always maps to the same
        // cache file.
        String localUrl = new File(getMediaPath(), Utils.md5(mediaId)).getAbsolutePath();

        return new SimpleMedia(mediaId, 0, mediaId, mediaId, mediaId, localUrl);
    }

}
