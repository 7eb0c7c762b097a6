/*
 * An Android service that owns a MusicPlayer and a NotificationTray and exposes itself through a
 * static instance. That instance is set in the constructor and cleared in onDestroy. onCreate
 * creates notification channel "24" on API 26 and up, then initializes the tray and the player,
 * and only then marks the service initialized; setTrack calls before that are logged and dropped.
 * Playback calls go to the player, fireEvent broadcasts locally and refreshes the tray, and start
 * intents may carry a serialized Track or a media button.
 */
package com.teldenia.android.player;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import org.appcelerator.titanium.TiApplication;
import org.json.JSONObject;

public final class PlayerService extends Service {

  /**
   * Set in the constructor, before onCreate, so NotificationTray.initialize and its session can
   * already reach the service.
   */
  private static PlayerService m_instance;
  private MusicPlayer m_player = new MusicPlayer();
  private boolean m_initialized;
  private Context m_appContext;
  private NotificationTray m_notificationTray = new NotificationTray();

  public PlayerService() {
    Log.e("MyMy ////", ">>>>------------- PlayerService CTOR ------------>>>>>>");
    m_instance = this;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Log.e("MyMy ////", "----------------- PlayerService onCreate ----------------");

    // API 26 and up need a channel before notifying; its id "24" matches the one NotificationTray
    // sets on its builder.
    if (Build.VERSION.SDK_INT >= 26) {
      String CHANNEL_ID = "24";
      NotificationChannel channel = new NotificationChannel(
              CHANNEL_ID,
              "MyMyNotification",
              NotificationManager.IMPORTANCE_DEFAULT);

      NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(channel);
      }
    }


    m_appContext = getApplicationContext();

    TiApplication tiApp = TiApplication.getInstance();
    Activity activity = null;

    if (tiApp != null) {
      activity = tiApp.getRootOrCurrentActivity();
    }

    // The tray is initialized before the player, and m_initialized is set last, so setTrack only
    // acts once both are ready.
    m_notificationTray.initialize(m_appContext, activity);
    m_player.initialize(m_appContext);
    m_initialized = true;
  }

  public static PlayerService getInstance() {
    return m_instance;
  }

  public void setTrack(Track track) {
    if (track == null) return;
    try {
      if (m_initialized) {
        Log.w("MyMy ////", "Player service setTrack: " + track);
        m_player.setTrack(track);
        m_notificationTray.setTrack(track);
      }
      else {
        Log.e("MyMy ////", "PlayerService.setTrack called before initalization complete: " + track);
      }
    }
    catch (Exception e) {
      Log.e("MyMy ////", "Unable to set track", e);
    }
  }

  public NotificationTray getNotificationTray() {
    return m_notificationTray;
  }

  public MusicPlayer getPlayer() {
    return m_player;
  }

  public void play() {
    if (m_player != null) {
      m_player.play();
    }
  }

  public void pause() {
    if (m_player != null) {
      m_player.pause();
    }
  }

  public void stop() {
    if (m_player != null) {
      m_player.stop();
    }
  }

  public void setTime(int time) {
    if (m_player != null) {
      m_player.setTime(time);
    }
  }

  public int getTime() {
    return m_player == null ? 0 : m_player.getTime();
  }

  public int getDuration() {
    return m_player == null ? 0 : m_player.getDuration();
  }

  public boolean isPlaying() {
    return m_player == null ? false : m_player.isPlaying();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    Log.e("MyMy ////", "Native onTaskRemoved");
    stopSelf();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.w("MyMy ////", ">>>>>>>>>>>>>>>>  Native service start command");
    // The intent can be null when the system restarts the service, so it is checked before its
    // extras are read.
    if (intent != null && intent.hasExtra("track")) {
      Track track = (Track)intent.getSerializableExtra("track");
      setTrack(track);
    }
    // Media button intents are passed to the session's callback; handleIntent ignores other
    // intents.
    MediaButtonReceiver.handleIntent(m_notificationTray.getMediaSession(), intent);
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e("MyMy ////", "Native service destroy");
    m_player.destroy();
    m_notificationTray.destroy();
    // Cleared last, so later getInstance calls return null.
    m_instance = null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.e("MyMy ////", " ---------> Native on bind");
    // Returns a binder with no methods; binding only creates the service and keeps it alive.
    return new Binder() {};
  }

  /**
   * Listeners of the local "PlayServiceIntent" broadcast read "type" and, when present, "data" as
   * a JSON string; the tray is refreshed afterwards.
   */
  public void fireEvent(String event, JSONObject data) {
    Intent intent = new Intent("PlayServiceIntent");
    intent.putExtra("type", event);

    if (data != null) {
      intent.putExtra("data", data.toString());
    }

    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(m_appContext).sendBroadcast(intent);

    m_notificationTray.updateUI();
  }

  public void fireEvent(String event) {
    fireEvent(event, null);
  }

}
