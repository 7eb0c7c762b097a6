/*
 * Drives the audio player proxy as app.js does and plays Android's part by hand: the setTrack
 * helper hands the recorded start intent to one PlayerService that is built on first use and then
 * reused. ShadowMediaPlayer supplies each track's media, and idle moves the main looper's clock so
 * that preparation, playback position and posted callbacks advance. Events that reach JavaScript
 * are read back from KrollProxy's fireEvent log lines.
 */
package com.teldenia.android.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teldenia.android.ArtServer;
import com.teldenia.android.MainLooper;
import com.teldenia.android.TeldeNiaPlayerProxy;
import com.teldenia.android.TeldeniaAndroidModule;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.appcelerator.titanium.TiRootActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The player jobs, called as app.js calls them; Android's part done as Robolectric does it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private TiRootActivity activity;
	private TeldeniaAndroidModule module;
	private TeldeNiaPlayerProxy player;
	private ServiceController<PlayerService> service;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(TiRootActivity.class).setup().get();
		module = new TeldeniaAndroidModule();
		player = module.createAudioPlayer();
	}

	/** LocalBroadcastManager outlives a test: the proxy's receivers go with it. */
	@After
	public void destroy() {
		module.onDestroy(activity);
	}

	/** setTrack as app.js calls it; then the service takes the intent that it sent. */
	private PlayerService setTrack(int id, String artworkUrl) {
		String url = "http://127.0.0.1/track-" + id + ".mp3";
		// The media has to be registered for the URL before the service sets it as the data
		// source: 180000 ms long, prepared after 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 100));
		player.setTrack(url, id, "Title " + id, "Artist " + id, "Album " + id, artworkUrl);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Later tracks reach the same instance through onStartCommand, as further start intents
		// reach a running service, so tests can compare state across tracks.
		if (service == null) {
			service = Robolectric.buildService(PlayerService.class, intent).create();
			// The tray binds to the service as it is created: Robolectric records that intent too.
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		}
		service.get().onStartCommand(intent, 0, 1);
		return service.get();
	}

	private PlayerService preparedTrack(int id) {
		PlayerService s = setTrack(id, "");
		idle(100);
		return s;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Drops the ten-character "fireEvent " prefix, leaving the name and data, such as "native_next
	 * {TrackID=7}", in the order logged.
	 */
	private static List<String> events() {
		return ShadowLog.getLogsForTag("KrollProxy").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("fireEvent ")).map(m -> m.substring(10)).collect(Collectors.toList());
	}

	/**
	 * Reads a private field by name, so renaming the field makes this throw NoSuchFieldException
	 * at run time.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The session's callback, which the notification buttons, the headset and the lock screen reach. */
	private static MediaSessionCompat.Callback controls(PlayerService s) throws Exception {
		return (MediaSessionCompat.Callback) field(s.getNotificationTray(), "mediaSessionCallback");
	}

	private static MediaMetadataCompat metadata(PlayerService s) throws Exception {
		return ((MediaMetadataCompat.Builder) field(s.getNotificationTray(), "m_metadataBuilder")).build();
	}

	@Test
	public void createAudioPlayerSharesOneProxyUntilOnDestroyWhichUnregistersOnce() {
		// A second call gives the same proxy; after onDestroy and destroy a fresh proxy is made,
		// and "proxy destroy" must still be logged only once.
		assertSame(player, module.createAudioPlayer());
		module.onDestroy(activity);
		player.destroy();
		TeldeNiaPlayerProxy fresh = module.createAudioPlayer();
		assertNotSame(player, fresh);
		assertEquals(1, ShadowLog.getLogsForTag("MyMy ////").stream().filter(l -> l.msg.contains("proxy destroy")).count());

		// The fresh proxy's receiver is live: a native_next broadcast becomes an event carrying
		// TrackID 0, as no track has been set yet.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PlayServiceIntent").putExtra("type", "native_next"));
		idle(0);
		assertEquals(List.of("native_next {TrackID=0}"), events());
	}

	@Test
	public void setTrackPreparesAndPlaysThroughPlayerService() throws Exception {
		PlayerService s = setTrack(7, "");
		assertEquals(0, player.getDuration());
		idle(100);
		assertEquals(180000, player.getDuration());
		assertEquals("Title 7", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_TITLE));

		player.play();
		idle(5000);
		assertTrue(player.isPlaying());
		// Five seconds of looper time must bring the position to 5000 ms, give or take 10 ms.
		assertEquals(5000, player.getTime(), 10);
		Notification notification = shadowOf(s).getLastForegroundNotification();
		assertEquals(24, shadowOf(s).getLastForegroundNotificationId());
		assertEquals("24", notification.getChannelId());
		// The middle of the three actions is the play/pause toggle, titled after the state: Pause
		// while playing, Play once paused.
		assertEquals("Pause", notification.actions[1].title);
		assertEquals(3, notification.actions.length);
		assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
		assertNotNull(notification.deleteIntent);

		player.pause();
		idle(1000);
		assertFalse(player.isPlaying());
		assertEquals(5000, player.getTime(), 10);
		assertEquals("Play", shadowOf(s).getLastForegroundNotification().actions[1].title);
		player.stop();
		idle(0);
		assertFalse(player.isPlaying());
		// One state event when prepared, then one a command.
		assertEquals(Collections.nCopies(4, "native_audio_state {TrackID=7}"), events());
	}

	@Test
	public void aCommandBeforePreparationWaitsAndOnlyTheLastRuns() {
		PlayerService s = setTrack(7, "");
		// A call in a state that MediaPlayer forbids puts it into its error state, as on a device.
		shadowOf(s.getPlayer().m_mediaPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		// Before preparation, play reports playing at once but the command waits; pause replaces
		// it, so once the track is prepared nothing plays and the time stays 0.
		player.play();
		assertTrue(player.isPlaying());
		player.pause();
		idle(100);
		assertFalse(player.isPlaying());
		idle(1000);
		assertEquals(0, player.getTime(), 0);
		player.play();
		idle(1000);
		assertTrue(player.isPlaying());
	}

	@Test
	public void playAfterStopPlaysTheTrackAgain() {
		PlayerService s = preparedTrack(7);
		shadowOf(s.getPlayer().m_mediaPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		player.play();
		idle(3000);
		// Play straight after stop must start the track again; a position above 0 a second later
		// shows it is playing.
		player.stop();
		player.play();
		idle(1000);
		assertTrue(player.isPlaying());
		assertTrue(player.getTime() > 0);
	}

	@Test
	public void setTimeReportsTheTargetUntilTheSeekCompletesAndIgnoresPastTheDuration() {
		PlayerService s = preparedTrack(7);
		shadowOf(s.getPlayer().m_mediaPlayer).setSeekDelay(500);
		// 180001 lies past the 180000 ms duration and is ignored, so the target stays 60000 both
		// during the 500 ms seek delay and after the seek lands.
		player.setTime(60000);
		player.setTime(180001);
		assertEquals(60000, player.getTime(), 0);
		idle(600);
		assertEquals(60000, player.getTime(), 0);
		player.play();
		idle(1000);
		assertEquals(61000, player.getTime(), 10);
	}

	@Test
	public void aSeekThatLandsAwayFromItsTargetIsIssuedAgainOnlyOnce() throws Exception {
		PlayerService s = preparedTrack(7);
		MediaPlayer media = s.getPlayer().m_mediaPlayer;
		MediaPlayer.OnSeekCompleteListener landed = (MediaPlayer.OnSeekCompleteListener) field(s.getPlayer(), "onSeekCompleteListener");
		// MediaPlayer's part: each seek lands on the sync point at 55 s.
		shadowOf(media).setSeekDelay(-1);
		// With the negative seek delay set above, the shadow never completes a seek by itself, so
		// the test lands the seek by calling the listener.
		player.setTime(60000);
		shadowOf(media).setCurrentPosition(55000);
		// Landing at 55000 misses the 60000 target, so the seek is issued again and the target is
		// still reported; the second landing is accepted, leaving 55000.
		landed.onSeekComplete(media);
		assertEquals(60000, player.getTime(), 0);
		landed.onSeekComplete(media);
		assertEquals(55000, player.getTime(), 0);
	}

	@Test
	public void theEndOfTheTrackIsAnEventAndRewinds() {
		preparedTrack(7);
		player.play();
		// 181000 ms runs past the 180000 ms end: playback stops, the position rewinds to 0 and
		// native_song_ended is sent.
		idle(181000);
		assertFalse(player.isPlaying());
		assertEquals(0, player.getTime(), 0);
		assertTrue(events().contains("native_song_ended {TrackID=7}"));
	}

	@Test
	public void mediaSessionControlsActUnlessDisabledForTheTrack() throws Exception {
		PlayerService s = preparedTrack(7);
		MediaSessionCompat.Callback controls = controls(s);
		controls.onPlay();
		idle(3000);
		assertTrue(player.isPlaying());
		controls.onSeekTo(10000);
		idle(0);
		assertEquals(10000, player.getTime(), 10);
		// Previous rewinds to 0 and puts the time it left from, 10000 ms, into the native_prev
		// event's data.
		controls.onSkipToPrevious();
		idle(0);
		assertEquals(0, player.getTime(), 10);
		controls.onSkipToNext();
		controls.onPause();
		idle(0);
		assertFalse(player.isPlaying());
		List<String> events = events();
		assertTrue(events.contains("native_prev {data={playerTime=10000}, TrackID=7}"));
		assertTrue(events.contains("native_next {TrackID=7}"));

		// With next and play disabled for the track, both callbacks do nothing: once the log is
		// cleared, no playback and no event follow.
		player.enableLockUI("next", false);
		player.enableLockUI("play", false);
		ShadowLog.clear();
		controls.onSkipToNext();
		controls.onPlay();
		idle(0);
		assertFalse(player.isPlaying());
		assertEquals(List.of(), events());

		// Setting track 8 brings the controls back, so disabling lasts for one track.
		setTrack(8, "");
		idle(100);
		controls.onSkipToNext();
		controls.onPlay();
		idle(0);
		assertTrue(player.isPlaying());
		assertTrue(events().contains("native_next {TrackID=8}"));
		controls.onStop();
		assertFalse(player.isPlaying());
	}

	@Test
	public void aMaskLastsAcrossTracksUntilUnmasked() throws Exception {
		PlayerService s = preparedTrack(7);
		// Masking track 7 replaces its title with a fixed text and empties artist and album.
		player.maskLockScreen(7);
		assertEquals("judge track to see", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
		assertEquals("", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
		// The mask follows the track id: track 8 shows its own title, going back to 7 masks it
		// again, and unmaskLockScreen restores the real values.
		setTrack(8, "");
		assertEquals("Title 8", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		setTrack(7, "");
		assertEquals("judge track to see", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		player.unmaskLockScreen();
		assertEquals("Title 7", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("Album 7", metadata(s).getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
	}

	@Test
	public void coverArtIsFetchedScaledAndPutIntoTheMetadata() throws Exception {
		try (ArtServer art = new ArtServer()) {
			PlayerService s = setTrack(7, art.url());
			// The art is fetched in the background, so await polls the metadata until a bitmap
			// appears; the 600 x 400 image arrives as 300 x 200.
			Bitmap cover = MainLooper.await(() -> metadata(s).getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
			assertEquals(300, cover.getWidth());
			assertEquals(200, cover.getHeight());

			// A cover that arrives after its track was masked stays out.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// The executor above runs background work on the calling thread, so track 8's fetch
			// finishes inside this call while its result waits on the main looper; masking before
			// idle(0) delivers that result must keep the art out.
			setTrack(8, art.url());
			player.maskLockScreen(8);
			idle(0);
			assertNull(metadata(s).getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
		}
	}

	@Test
	public void audioFocusDucksRestoresAndPauses() {
		PlayerService s = preparedTrack(7);
		player.play();
		ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		ShadowMediaPlayer media = shadowOf(s.getPlayer().m_mediaPlayer);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking lowers the volume to 0.2, and regaining focus brings it back to 1.0.
		assertEquals(0.2f, media.getLeftVolume(), 0.001);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1.0f, media.getRightVolume(), 0.001);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player.isPlaying());
		assertNotNull(audio.getLastAbandonedAudioFocusRequest());

		player.play();
		assertTrue(player.isPlaying());
		// The noisy-audio broadcast, sent when output is about to fall back to the speaker, pauses
		// playback too.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle(0);
		assertFalse(player.isPlaying());
	}

	@Test
	public void theNetworkBroadcastIsOnlyLogged() {
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("NetworkServiceIntent").putExtra("isNetworkAvailable", false));
		idle(0);
		// This tag has a trailing space; the network broadcast only writes this line and fires no
		// event.
		assertTrue(ShadowLog.getLogsForTag("MyMy //// ").stream().anyMatch(l -> l.msg.equals("Network state - pause")));
		assertEquals(List.of(), events());
	}
}
