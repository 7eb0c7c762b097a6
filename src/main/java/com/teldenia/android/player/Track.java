/*
 * A serializable track record; PlayerService.onStartCommand reads it from a "track" extra, and
 * NotificationTray builds metadata from it.
 */
package com.teldenia.android.player;

import java.io.Serializable;

public class Track implements Serializable {

    private int TrackID;
    private String artist;
    private String title;
    private String release;
    private long duration;
    private String artwork;
    private String url;

    /**
     * The title comes before the artist in the parameter order; duration is not set here.
     */
    public Track(int trackID, String title, String artist, String release, String artwork, String url) {
        this.TrackID = trackID;
        this.title = title;
        this.artist = artist;
        this.artwork = artwork;
        this.url = url;
        this.release = release;
    }

    String getRelease() {
        return release;
    }

    int getTrackID() {
        return TrackID;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getUrl() {
        return url;
    }

    String getArtwork() {
        return artwork;
    }

    boolean hasArtwork() {
        return artwork != null && artwork.startsWith("http");
    }

    @Override
    public String toString() {
        return title + "  " + url;
    }
}
