package com.torrevio.mobile.media;

import java.io.File;

/**
 * {@link Media} held in fields. Two medias are equal when their ids are.
 */
public class SimpleMedia implements Media {

    private final String id;
    private final int version;
    private final String title;
    private final String description;
    private final String url;
    private String file;

    public SimpleMedia(String id, int version, String title, String description, String url, String file) {
        this.id = id;
        this.version = version;
        this.title = title;
        this.description = description;
        this.url = url;
        this.file = file;
    }

    public SimpleMedia(Media media) {
        this(media.getId(), media.getVersion(), media.getTitle(), media.getDescription(), media.getUrl(),
                media.getFile());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public boolean isAvailable() {
        return file != null && new File(file).isFile();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Media && String.valueOf(id).equals(((Media) obj).getId());
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
