/*
 * Mirrors the current track and play state into a media session and a foreground notification, and
 * sends the session's transport callbacks back to PlayerService. initialize must run first,
 * because it creates the session that updateUI, destroy and the callbacks use, and it needs
 * PlayerService.getInstance() to be set already. setTrack, maskLockScreen, unmaskLockScreen and a
 * changing enableLockUI all end in updateUI. updateUI rebuilds the metadata, sets the playback
 * state and re-posts the foreground notification, picking the builder by API level. Cover art
 * comes later from an AsyncTask, which writes into the metadata builder only if updateUI has not
 * replaced it since.
 */
package com.teldenia.android.player;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.teldenia.android.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationTray {

  private MediaSessionCompat m_mediaSession;
  /**
   * Replaced on every updateUI call; GetCoverBitmap compares its saved reference against this to
   * tell whether its download is still current.
   */
  private MediaMetadataCompat.Builder m_metadataBuilder;
  private Track m_track;
  /**
   * Track IDs whose lock-screen metadata is hidden; maskLockScreen adds one ID and
   * unmaskLockScreen clears them all.
   */
  private Map<Integer, Boolean> m_masks = new HashMap<Integer, Boolean>();
  /**
   * These four flags gate the matching session callbacks; setTrack sets all of them back to true.
   */
  private boolean m_prevEnabled = true;
  private boolean m_nextEnabled = true;
  private boolean m_playEnabled = true;
  private boolean m_pauseEnabled = true;
  private int m_currentState = PlaybackStateCompat.STATE_STOPPED;
  private Context m_context;

  /**
   * The advertised actions never change; updateUI only sets the state on this shared builder
   * before each build.
   */
  private final PlaybackStateCompat.Builder m_stateBuilder = new PlaybackStateCompat.Builder().setActions(
          PlaybackStateCompat.ACTION_PLAY |
          PlaybackStateCompat.ACTION_PAUSE |
          PlaybackStateCompat.ACTION_PLAY_PAUSE |
          PlaybackStateCompat.ACTION_STOP |
          PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
          PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
          );

  public MediaSessionCompat getMediaSession() {
    return m_mediaSession;
  }

  /**
   * PlayerService.onCreate calls this, passing its application context and the current Titanium
   * activity.
   */
  public void initialize(Context appContext, Activity activity) {

    m_context = appContext;

    // The session is created on the running service instance, so the service's constructor must
    // already have run; the string is the session's tag.
    m_mediaSession = new  MediaSessionCompat(PlayerService.getInstance(), "PlayerService");
    m_mediaSession.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
    );

    m_mediaSession.setCallback(mediaSessionCallback);

    // Tapping the session's UI, such as the notification, opens an activity of the given
    // activity's class.
    Intent intent = new Intent(appContext, activity.getClass());
    PendingIntent pendingIntent = PendingIntent.getActivity(
            appContext, 0, intent, 0);

    m_mediaSession.setSessionActivity(pendingIntent);

    // Media button presses are broadcast to MediaButtonReceiver, which forwards them to the
    // service; onStartCommand then hands them to this session through handleIntent.
    Intent mediaButtonIntent = new Intent(
            Intent.ACTION_MEDIA_BUTTON, null, appContext,
            MediaButtonReceiver.class);

    PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
            appContext, 0, mediaButtonIntent, 0);

    m_mediaSession.setMediaButtonReceiver(mediaPendingIntent);

    // The session has to be active before the system routes media buttons to it.
    m_mediaSession.setActive(true);

    Intent i = new Intent(activity, PlayerService.class);
    // BIND_AUTO_CREATE creates the service if it is not running; on connect, a controller is built
    // on this session's token with an empty callback, and any error is only logged.
    activity.bindService(i, new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.e("MyMy ////", "MainActivity onServiceConnected");
        try {
          MediaControllerCompat mediaController = new MediaControllerCompat(
                  appContext, getMediaSession().getSessionToken());

          mediaController.registerCallback(new MediaControllerCompat.Callback() {
          });
        } catch (Exception e) {
          Log.e("MyMy ////", "Bind service error: " + e.getMessage());
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        Log.e("MyMy ////", "MainActivity onServiceDisconnected");
      }
    }, Context.BIND_AUTO_CREATE);
  }

  public void destroy() {
    m_mediaSession.release();
  }

  /**
   * Every new track turns all four controls back on, even ones that enableLockUI turned off for
   * the previous track.
   */
  public void setTrack(Track track) {
    m_track = track;
    m_prevEnabled = true;
    m_nextEnabled = true;
    m_playEnabled = true;
    m_pauseEnabled = true;
    updateUI();
  }

  public String getTrackTitle() {
    return m_track != null ? m_track.getTitle() : "";
  }

  public void unmaskLockScreen() {
    m_masks.clear();
    updateUI();
  }

  public void maskLockScreen(int trackID) {
    m_masks.put(trackID, true);
    updateUI();
  }

  /**
   * Does nothing until a track is set; otherwise it reads isPlaying from PlayerService, hides the
   * details of masked tracks, and publishes metadata, state and notification in that order.
   */
  public void updateUI() {
    if (m_track == null) {
      return;
    }

    PlayerService playerService = PlayerService.getInstance();

    boolean isPlaying = playerService.isPlaying();

    // Track IDs missing from m_masks count as unmasked; the containsKey check avoids unboxing null
    // from get.
    boolean masked = false;
    if (m_masks.containsKey(m_track.getTrackID())) {
      masked = m_masks.get(m_track.getTrackID());
    }

    // A fresh builder on each call lets a cover download started by an earlier call see that it is
    // stale.
    m_metadataBuilder = new MediaMetadataCompat.Builder();
    m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, masked ? "judge track to see" : m_track.getTitle());
    m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, masked ? "" : m_track.getArtist());
    m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, masked ? "" : m_track.getRelease());
    // The art is cleared first, so the previous track's cover is not shown while the new one
    // downloads.
    m_metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, null);

    // A masked track gets neither an artwork URI nor a download, and its title becomes a fixed
    // placeholder.
    if (!masked) {
      m_metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, m_track.getArtwork());
      if (m_track.hasArtwork()) {
        new GetCoverBitmap().execute(m_track.getArtwork());
      }
    }

    m_mediaSession.setMetadata(m_metadataBuilder.build());
    // Any state other than playing, including stopped, is reported as paused, with an unknown
    // position and a speed of 1.0.
    int stateInt = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
    m_mediaSession.setPlaybackState(m_stateBuilder.setState(stateInt, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());

    // startForeground always uses id 24, so each call replaces the same notification instead of
    // adding another.
    playerService.startForeground(24, buildNotification());
  }

  /**
   * name must be "prev", "next", "play" or "pause"; any other name changes nothing. Calling
   * enableLockUI("next", false) twice refreshes the UI only once.
   */
  public void enableLockUI(String name, boolean enable) {

    boolean dirty = false;

    switch (name) {
      case "prev":
        if (m_prevEnabled != enable) {
          Log.d("MyMy //// ", "change state of prev - " + enable);
          m_prevEnabled = enable;
          dirty = true;
        }
        break;

      case "next":
        if (m_nextEnabled != enable) {
          Log.d("MyMy //// ", "change state of next - " + enable);
          m_nextEnabled = enable;
          dirty = true;
        }
        break;

      case "play":
        if (m_playEnabled != enable) {
          Log.d("MyMy //// ", "change state of play - " + enable);
          m_playEnabled = enable;
          dirty = true;
        }
        break;

      case "pause":
        if (m_pauseEnabled != enable) {
          Log.d("MyMy //// ", "change state of pause - " + enable);
          m_pauseEnabled = enable;
          dirty = true;
        }
        break;
    }

    if (dirty) {
      updateUI();
    }
  }

  /**
   * Play, pause, next and previous are ignored while their flag is false; stop and seek are always
   * passed to PlayerService.
   */
  private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {


    @Override
    public void onPlay() {
      if (m_playEnabled) {
        PlayerService.getInstance().play();
      }
    }

    @Override
    public void onPause() {
      if (m_pauseEnabled) {
        PlayerService.getInstance().pause();
      }
    }

    @Override
    public void onStop() {
      PlayerService.getInstance().stop();
    }

    @Override
    public void onSkipToNext() {
      if (m_nextEnabled) {
        PlayerService.getInstance().fireEvent(PlayerEvent.NEXT);
      }
    }

    @Override
    public void onSkipToPrevious() {
      // The PREV event carries the time before the rewind to 0, so listeners see where playback
      // was.
      if (m_prevEnabled) {
        JSONObject json = new JSONObject();
        try {
          json.put("playerTime", PlayerService.getInstance().getTime());
        } catch (Exception e) {}
        PlayerService.getInstance().fireEvent(PlayerEvent.PREV, json);
        PlayerService.getInstance().setTime(0);
      }
    }

    @Override
    public void onSeekTo(long position) {
      // The position is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
      PlayerService.getInstance().setTime((int)position);
    }

    @Override
    public void onCommand(String command, Bundle extras, ResultReceiver cb) {
      Log.e("MyMy ////", "NotificationTray onCmmand " + command);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
      Log.e("MyMy ////", "NotificationTray onCustomAction " + action);
    }
  };

  private android.app.Notification buildNotification() {
    // API 19 and below get a plain text notification; newer versions get a media-style
    // notification tied to the session.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      return buildLegacyNotification();
    }
    else {
      return buildNewNotification();
    }
  }

  private android.app.Notification buildLegacyNotification() {
    PlayerService playerService = PlayerService.getInstance();

    boolean isPlaying = playerService.isPlaying();
    int icon = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;

    // The builder has no channel id; m_track is read without a null check, which holds because
    // updateUI only runs with a track set.
    NotificationCompat.Builder builder =
            new NotificationCompat.Builder(playerService)
            .setSmallIcon(icon)
            .setContentTitle("Now playing")
            .setContentText(m_track.getArtist() + " - " + m_track.getTitle());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
    }

    return builder.build();
  }

  /**
   * Downloads the cover in the background and publishes it on the main thread; m_builder captures
   * the builder that updateUI had just created when this task was constructed.
   */
  private class GetCoverBitmap extends AsyncTask<String, Void, Bitmap> {

    /** The metadata that updateUI built when the download started. */
    private final MediaMetadataCompat.Builder m_builder = m_metadataBuilder;

    @Override
    protected Bitmap doInBackground(String... params) {
      String uri = params[0];
      Bitmap bitmap = null;

      try {
        URLConnection conn = new URL(uri).openConnection();
        conn.connect();
        InputStream inputStream = conn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        Bitmap origCover = BitmapFactory.decodeStream(bis);
        bis.close();
        inputStream.close();
        bitmap = Utils.scaleDownBitmap(origCover, 300.0f, true);
      }
      catch(Exception e) {
        Log.e("MyMy ////", "Error getting bitmap", e);
      }

      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // Runs on the main thread. A cover that arrives after updateUI ran again, for a new track or a
      // mask, is dropped. Otherwise it reuses the latest builder, so the other fields keep the
      // values updateUI set.
      if (m_builder != m_metadataBuilder) {
        return;
      }
      m_metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, result);
      m_mediaSession.setMetadata(m_metadataBuilder.build());
    }
  }

  /**
   * Adds actions in the order prev, play/pause, next, which gives the indices 0, 1 and 2 that the
   * compact view shows.
   */
  private android.app.Notification buildNewNotification() {

    PlayerService playerService = PlayerService.getInstance();

    int notificationColor = ContextCompat.getColor(
            playerService, android.R.color.background_dark);

    boolean isPlaying = playerService.isPlaying();

    NotificationCompat.Builder builder =
            MediaStyleHelper.from(playerService, m_mediaSession);

    builder.addAction(new NotificationCompat.Action(
            android.R.drawable.ic_media_previous, "Prev",
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    playerService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

    int icon = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;

    builder.setSmallIcon(icon);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
    }

    // Play and Pause both send ACTION_PLAY_PAUSE; only the icon and label follow the current
    // state.
    if (isPlaying) {
      builder.addAction(new NotificationCompat.Action(
              android.R.drawable.ic_media_pause, "Pause",
              MediaButtonReceiver.buildMediaButtonPendingIntent(
                      playerService,
                      PlaybackStateCompat.ACTION_PLAY_PAUSE)));

    } else {
      builder.addAction(new NotificationCompat.Action(
              android.R.drawable.ic_media_play, "Play",
              MediaButtonReceiver.buildMediaButtonPendingIntent(
                      playerService,
                      PlaybackStateCompat.ACTION_PLAY_PAUSE)));
    }

    builder.addAction(new NotificationCompat.Action(
            android.R.drawable.ic_media_next, "Next",
            MediaButtonReceiver.
                    buildMediaButtonPendingIntent(playerService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

    // The hidden cancel button still carries a stop intent, used where the style shows it.
    builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
            .setShowActionsInCompactView(0, 1, 2)
            .setShowCancelButton(false)
            .setCancelButtonIntent(
                    MediaButtonReceiver.buildMediaButtonPendingIntent(playerService, PlaybackStateCompat.ACTION_STOP))
            .setMediaSession(m_mediaSession.getSessionToken()));

    builder.setColor(notificationColor);
    builder.setShowWhen(false);
    // This later setPriority call wins, so the priority ends up HIGH on every API level.
    builder.setPriority(android.app.Notification.PRIORITY_HIGH);
    builder.setOnlyAlertOnce(true);
    // Must match the channel that PlayerService.onCreate creates on API 26 and up.
    builder.setChannelId("24");

    return builder.build();
  }


}
