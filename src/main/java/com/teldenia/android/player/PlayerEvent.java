/*
 * Event names that PlayerService.fireEvent sends as the "type" extra of its broadcast.
 */
package com.teldenia.android.player;

public class PlayerEvent {
  public static final String NEXT           = "native_next";
  public static final String PREV           = "native_prev";
  public static final String SONG_ENDED     = "native_song_ended";
  public static final String STATE          = "native_audio_state";
}
