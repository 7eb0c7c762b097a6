package com.teldenia.android.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teldenia.android.TeldeNiaPlayerProxy;
import com.teldenia.android.TeldeniaAndroidModule;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.appcelerator.titanium.TiRootActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private static final String URL = "http://127.0.0.1:1/track-7.mp3";
	private TiRootActivity activity;
	private TeldeniaAndroidModule module;
	private TeldeNiaPlayerProxy player;
	private ServiceController<PlayerService> service;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(TiRootActivity.class).setup().get();
		module = new TeldeniaAndroidModule();
		player = module.createAudioPlayer();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 100));
	}

	/** Android's part: the service takes the intent that setTrack sent. */
	private PlayerService setTrack(int id, String url) {
		player.setTrack(url, id, "Title " + id, "Artist", "Album", "");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = service == null ? Robolectric.buildService(PlayerService.class, intent).create() : service.withIntent(intent);
		service.startCommand(0, 1);
		return service.get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static List<String> events() {
		return ShadowLog.getLogsForTag("KrollProxy").stream().map(l -> l.msg).filter(m -> m.startsWith("fireEvent")).collect(Collectors.toList());
	}

	@Test
	public void setTrackPlaysThroughPlayerService() {
		setTrack(7, URL);
		idle(100);
		assertEquals(180000, player.getDuration());
		player.play();
		idle(5000);
		assertTrue(player.isPlaying());
		assertEquals(5000, player.getTime(), 50);
		System.out.println(events());
	}
}
