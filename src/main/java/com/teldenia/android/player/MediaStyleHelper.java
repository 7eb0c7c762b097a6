package com.teldenia.android.player;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

/**
 * Starts a media notification from the session: the title, artist, album and art of its
 * metadata, its session activity on a tap, stop when the notification is swiped away, and shown in
 * full on the lock screen.
 */
public class MediaStyleHelper {

  public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
    MediaControllerCompat controller = mediaSession.getController();
    MediaMetadataCompat metadata = controller.getMetadata();

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    // The metadata is null until the session has been given some.
    if (metadata != null) {
      MediaDescriptionCompat description = metadata.getDescription();
      builder.setContentTitle(description.getTitle())
              .setContentText(description.getSubtitle())
              .setSubText(description.getDescription())
              .setLargeIcon(description.getIconBitmap());
    }

    return builder
            .setContentIntent(controller.getSessionActivity())
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
  }
}
