/*
 * Declares the player operations the proxy implements: loading a track with metadata, transport
 * and seek control, playback state queries, and lock-screen masking and control toggles.
 */
package com.teldenia.android;

/**
 * Playback and lock-screen controls that TeldeNiaPlayerProxy exposes to JavaScript.
 */
public interface ITeldeNiaPlayer {
	void setTrack(String url, int id, String trackTitle, String artistName, String albumKey, String artworkUrl);
	void play();
	void pause();
	void stop();
	double getTime();
	void setTime(float time);
	int getDuration();
	boolean isPlaying();
	void maskLockScreen(int trackID);
	void unmaskLockScreen();
	void enableLockUI(String name, boolean enable);
}
