/*
 * Checks that SoundManager keeps one sound pool across repeated loads, plays effects only while
 * enabled, and restarts its background music from the start after it is stopped.
 */
package memory.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void effectsPlayOnlyWhenEnabledAndMusicRestartsFromTheBeginning() {
		// Every data source gets a 60-second duration, so the music player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SoundManager sounds = SoundManager.instance();
		sounds.load(RuntimeEnvironment.getApplication());
		Object pool = getField(sounds, "soundPool");
		// A second load keeps the pool made by the first.
		sounds.load(RuntimeEnvironment.getApplication());
		assertSame(pool, getField(sounds, "soundPool"));

		sounds.setEnabled(false);
		// While disabled, playSound returns 0 as its stream id.
		assertEquals(0, sounds.playSound(sounds.soundBeep, 1f));
		sounds.setEnabled(true);
		int stream = sounds.playSound(sounds.soundBeep, 1f);
		assertNotEquals(0, stream);
		sounds.stopSound(stream);

		MediaPlayer music = getField(sounds, "musicPlayer");
		sounds.startBackgroundMusic();
		// 500 ms of looper time let the music advance, so a position above zero after stopping
		// shows that it played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		sounds.stopBackgroundMusic();
		assertFalse(music.isPlaying());
		assertTrue(music.getCurrentPosition() > 0);
		// Starting again after a stop plays from position 0.
		sounds.startBackgroundMusic();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.isPlaying());
		assertEquals(0, music.getCurrentPosition());
	}
}
