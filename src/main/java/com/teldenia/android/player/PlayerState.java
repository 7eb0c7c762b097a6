/*
 * States a player can be in: initializing, stopped, buffering, playing and error.
 */
package com.teldenia.android.player;

enum PlayerState {
  INITIALIZING,
  STOPPED,
  BUFFERING,
  PLAYING,
  ERROR
}
