/*
 * Fetches a track's artwork off the main thread, then builds and posts the player notification
 * with compact and expanded custom layouts. Callers chain setPlayIntent, setPrevIntent and
 * setNextIntent before execute, because onPostExecute wires those PendingIntents to the buttons.
 * execute takes five strings in order: title, artist, artwork URL, playing flag and next-available
 * flag. Metadata is saved into fields in doInBackground and read back in onPostExecute, which runs
 * on the main thread after the download finishes.
 */
package com.teldenia.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.util.TiRHelper;

/**
 *
 * Simple AsyncTask to get small image and set it in Notification view
 */
public class NotificationImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private static final String LCAT = "MyMy // ";

    /**
     * Set from the execute arguments in doInBackground and read in onPostExecute to fill both
     * layouts and choose icons and flags.
     */
    private String trackTitle;
    private String artistName;
    private boolean isPlaying;
    private boolean nextTrackAvailable;

    /**
     * Wired to the play, previous and next buttons of both layouts; the next intent is attached
     * only when the next-track flag is "1".
     */
    private PendingIntent playIntent = null;
    private PendingIntent prevIntent = null;
    private PendingIntent nextIntent = null;

    /**
     * Returns this so the three setters and execute can be chained in one expression.
     */
    public NotificationImageAsyncTask setPlayIntent(PendingIntent playIntent) {
        this.playIntent = playIntent;
        return this;
    }

    public NotificationImageAsyncTask setPrevIntent(PendingIntent prevIntent) {
        this.prevIntent = prevIntent;
        return this;
    }

    public NotificationImageAsyncTask setNextIntent(PendingIntent nextIntent) {
        this.nextIntent = nextIntent;
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // These reads sit outside the try block, so fewer than five arguments throw
        // ArrayIndexOutOfBoundsException and no notification is posted.
        trackTitle = params[0];
        artistName = params[1];
        String imgLink = params[2];
        // Only the exact string "1" counts as true; "true" or "yes" read as false.
        isPlaying = params[3].equals("1");
        nextTrackAvailable = params[4].equals("1");

        Bitmap bitmap = null;
        // If the connection or read fails, or the answer is no image, null is returned.
        // onPostExecute still posts the notification, just without album art.
        try {

            Log.w(LCAT, "Set image: " + imgLink);
            URL url = new URL(imgLink);
            URLConnection connection = url.openConnection();
            connection.connect();

            InputStream is = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // decodeStream returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();
            // The decoded bitmap goes through the shared helper with a 300 limit before being
            // placed in both views and as the large icon.
            bitmap = Utils.scaleDownBitmap(bitmap, 300f, true);
        } catch (Exception e) {
            Log.e(LCAT, "Error getting bitmap", e);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Context context = TiApplication.getAppRootOrCurrentActivity().getApplicationContext();

        try {
            // The play button shows the pause drawable while playing and the play drawable while
            // paused; the small status-bar icon takes the opposite drawable of the two.
            int res = isPlaying ? TiRHelper.getResource("drawable.apollo_holo_dark_pause") : TiRHelper.getResource("drawable.apollo_holo_dark_play");
            int smallIcon = !isPlaying ? TiRHelper.getResource("drawable.apollo_holo_dark_pause") : TiRHelper.getResource("drawable.apollo_holo_dark_play");

            // Both layouts get the same bitmap, text and play/previous wiring; they differ only in
            // view ids, where the s_ prefix marks the compact layout.
            RemoteViews smallView = new RemoteViews(context.getPackageName(), TiRHelper.getResource("layout.player_bar"));
            smallView.setImageViewBitmap(TiRHelper.getResource("id.status_bar_s_album_art"), bitmap);
            smallView.setTextViewText(TiRHelper.getResource("id.status_bar_s_track_name"), trackTitle);
            smallView.setTextViewText(TiRHelper.getResource("id.status_bar_s_artist_name"), artistName);
            smallView.setImageViewResource(TiRHelper.getResource("id.status_bar_s_play"), res);
            smallView.setOnClickPendingIntent(TiRHelper.getResource("id.status_bar_s_play"), playIntent);
            smallView.setOnClickPendingIntent(TiRHelper.getResource("id.status_bar_s_prev"), prevIntent);

            //expanded view
            RemoteViews bigView = new RemoteViews(context.getPackageName(), TiRHelper.getResource("layout.player_bar_expanded"));
            bigView.setImageViewBitmap(TiRHelper.getResource("id.status_bar_album_art"), bitmap);
            bigView.setTextViewText(TiRHelper.getResource("id.status_bar_track_name"), trackTitle);
            bigView.setTextViewText(TiRHelper.getResource("id.status_bar_artist_name"), artistName);
            bigView.setImageViewResource(TiRHelper.getResource("id.status_bar_play"), res);
            bigView.setOnClickPendingIntent(TiRHelper.getResource("id.status_bar_play"), playIntent);
            bigView.setOnClickPendingIntent(TiRHelper.getResource("id.status_bar_prev"), prevIntent);

            // Without a next track, nothing is set on the next buttons of either layout.
            if (nextTrackAvailable) {
                smallView.setOnClickPendingIntent(TiRHelper.getResource("id.status_bar_s_next"), nextIntent);
                smallView.setImageViewResource(TiRHelper.getResource("id.status_bar_s_next"), TiRHelper.getResource("drawable.apollo_holo_dark_next"));

                bigView.setOnClickPendingIntent(TiRHelper.getResource("id.status_bar_next"), nextIntent);
                bigView.setImageViewResource(TiRHelper.getResource("id.status_bar_next"), TiRHelper.getResource("drawable.apollo_holo_dark_next"));
            }

            Log.w(LCAT, "Set s intent " + playIntent.toString());

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On the player's channel, which PlayerService creates.
            Notification notification = new NotificationCompat.Builder(context, "24")
                    .setContentTitle(trackTitle)
                    .setContentText(artistName)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(bitmap)
                    .setCustomContentView(smallView)
                    .setCustomBigContentView(bigView)
                    .setVibrate(new long[]{0L})
                    .build();

            // Assigned rather than OR-ed: while playing, FLAG_NO_CLEAR keeps a clear-all from
            // removing it; when paused, FLAG_AUTO_CANCEL lets a tap dismiss it.
            notification.flags = isPlaying ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL;
            // Reusing id 24 makes each post replace the previous player notification instead of
            // adding another.
            notificationManager.notify(24, notification);
        } catch (TiRHelper.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }
}
