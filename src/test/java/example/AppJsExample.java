package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teldenia.android.TeldeNiaPlayerProxy;
import com.teldenia.android.TeldeniaAndroidModule;
import com.teldenia.android.player.PlayerService;

import java.time.Duration;

import org.appcelerator.titanium.TiRootActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The README's example. Robolectric has created TeldeniaApplication from the manifest; the
 * launcher activity starts, then this plays app.js's part and prints what JavaScript would get.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJsExample {

	@Test
	public void run() {
		Robolectric.buildActivity(TiRootActivity.class).setup();
		String url = "http://127.0.0.1/first-track.mp3";
		// The track's media, as Robolectric's MediaPlayer will play it: 3 minutes, prepared in 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 100));

		// app.js: var teldenia = require('com.teldenia.android'); var player = teldenia.createAudioPlayer(); ...
		TeldeniaAndroidModule teldenia = new TeldeniaAndroidModule();
		TeldeNiaPlayerProxy player = teldenia.createAudioPlayer();
		player.setTrack(url, 7, "First track", "An artist", "album-7", "");

		// Android's part: the player service starts with the intent that setTrack sent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);

		player.play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		System.out.println("isPlaying()   = " + player.isPlaying());
		System.out.println("getTime()     = " + player.getTime());
		System.out.println("getDuration() = " + player.getDuration());
		System.out.println("Events that reached JavaScript:");
		ShadowLog.getLogsForTag("KrollProxy").stream().filter(l -> l.msg.startsWith("fireEvent"))
				.forEach(l -> System.out.println("  " + l.msg.substring("fireEvent ".length())));
	}
}
