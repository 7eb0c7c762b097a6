/*
 * Runs the player notification task with three broadcast intents and five string arguments, then
 * inflates the posted notification's RemoteViews to inspect them. post waits on the main looper
 * for notification 24, because the art is fetched in the background before anything is posted. Ids
 * and drawables are looked up by resource name, so a renamed layout id or drawable shows up as a
 * failed lookup at run time.
 */
package com.teldenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.appcelerator.titanium.TiRootActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom player notification, run as a caller runs it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationImageAsyncTaskTest {

	private Context context;

	@Before
	public void launch() {
		context = Robolectric.buildActivity(TiRootActivity.class).setup().get();
	}

	private Notification post(String artUrl, String playing, String nextAvailable) throws Exception {
		// The arguments are title, artist, art URL, then the playing and next-available flags,
		// given here as the strings "1" or "0".
		new NotificationImageAsyncTask()
				.setPlayIntent(PendingIntent.getBroadcast(context, 1, new Intent("play"), 0))
				.setPrevIntent(PendingIntent.getBroadcast(context, 2, new Intent("prev"), 0))
				.setNextIntent(PendingIntent.getBroadcast(context, 3, new Intent("next"), 0))
				.execute("A title", "An artist", artUrl, playing, nextAvailable);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		return MainLooper.await(() -> shadowOf(manager).getNotification(24));
	}

	/**
	 * Resolves the id by name in the app package; the compact and expanded layouts use the same
	 * names apart from their prefix.
	 */
	private <T extends View> T view(View root, String id) {
		return root.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
	}

	private int drawable(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private View show(RemoteViews views) {
		return views.apply(context, null);
	}

	@Test
	public void postsThePlayerNotificationWithArtTextsAndButtons() throws Exception {
		try (ArtServer art = new ArtServer()) {
			Notification notification = post(art.url(), "1", "1");
			// status_bar_s_ prefixes the ids of the compact layout and status_bar_ those of the
			// expanded one; both must show the same texts, art and buttons.
			for (String s : new String[] {"status_bar_s_", "status_bar_"}) {
				View v = show(s.equals("status_bar_") ? notification.bigContentView : notification.contentView);
				assertEquals("A title", ((TextView) view(v, s + "track_name")).getText().toString());
				assertEquals("An artist", ((TextView) view(v, s + "artist_name")).getText().toString());
				BitmapDrawable cover = (BitmapDrawable) ((ImageView) view(v, s + "album_art")).getDrawable();
				// The server's 600 x 400 image comes back as 300 x 200, halved on each side so its
				// shape is kept.
				assertEquals(300, cover.getBitmap().getWidth());
				assertEquals(200, cover.getBitmap().getHeight());
				// With playing "1" the button shows pause, and with next available the next button
				// takes clicks.
				assertEquals(drawable("apollo_holo_dark_pause"), shadowOf(((ImageView) view(v, s + "play")).getDrawable()).getCreatedFromResId());
				assertEquals(drawable("apollo_holo_dark_next"), shadowOf(((ImageView) view(v, s + "next")).getDrawable()).getCreatedFromResId());
				assertTrue(view(v, s + "next").hasOnClickListeners());
				assertTrue(view(v, s + "prev").hasOnClickListeners());
			}
			assertEquals(Notification.FLAG_NO_CLEAR, notification.flags & Notification.FLAG_NO_CLEAR);
			assertEquals("24", notification.getChannelId());
		}
	}

	@Test
	public void anUnreadableArtUrlStillPostsTheNotificationWithoutArt() throws Exception {
		// Nothing answers at this URL, so the fetch fails; the notification must still be posted,
		// with no bitmap, the play icon because playing is "0", and no click handler on next.
		Notification notification = post("http://127.0.0.1:9/none.png", "0", "0");
		View v = show(notification.contentView);
		assertEquals("A title", ((TextView) view(v, "status_bar_s_track_name")).getText().toString());
		assertNull(((BitmapDrawable) ((ImageView) view(v, "status_bar_s_album_art")).getDrawable()).getBitmap());
		assertEquals(drawable("apollo_holo_dark_play"), shadowOf(((ImageView) view(v, "status_bar_s_play")).getDrawable()).getCreatedFromResId());
		assertFalse(view(v, "status_bar_s_next").hasOnClickListeners());
	}
}
