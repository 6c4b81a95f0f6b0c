/*
 * Drives the app's screens end to end under Robolectric and checks what each one shows by reading
 * private fields through reflection. round() goes from MainActivity through the tutorial to a
 * GameActivity. guess() presses OK and waits out the countdown until the panel is visible and the
 * timer has ticked once. drag() replays a down, move and up touch from a panel item to a point
 * scaled by MainActivity.SW and SH. idle() only advances the main looper's clock, while the
 * round's timer also follows real time, so some steps sleep or poll System.currentTimeMillis.
 */
package memory.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The screens as the app joins them: each one is reached through the intent the one before it
 * starts, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Reference units of the car area and of a spot outside it. */
	private static final float[] ON_CAR = {200, 150};
	private static final float[] OFF_CAR = {20, 20};

	/** Tabs in panel order: head, face, color, trailer, side; as indexes of GameActivity.CarParts. */
	private static final int[] TAB_PART = {4, 5, 2, 0, 3};

	/**
	 * Runs before each test: the provider answers every data source with a MediaInfo of 60000 ms
	 * duration and no preparation delay, so the app's MediaPlayers can prepare and play.
	 */
	@Before
	public void hostHasMedia() {
		// Robolectric decodes no audio: the host is told that every sound exists.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void titleScreenShowsItsPartsAndPlaysMusic() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The falling sound is already playing once setup() returns.
		assertTrue(((MediaPlayer) getField(main.get(), "fallSoundPlayer")).isPlaying());
		// drag() scales its targets by these two statics, so they must be set by the time a round
		// is played.
		assertTrue(MainActivity.SW > 0 && MainActivity.SH > 0);
		ViewGroup root = root(main.get());
		// background, shadow, six parts and the play button
		assertEquals(9, root.getChildCount());
		assertTrue(root.getChildAt(8).isShown());
		assertTrue(music().isPlaying());

		// Pausing the title screen turns sound effects off and stops the music; round() checks
		// they are on again once the tutorial is reached.
		main.pause();
		assertFalse(SoundManager.instance().isEnabled());
		assertFalse(music().isPlaying());
	}

	@Test
	public void playOpensTutorialAndStartOpensRoundWithTheCar() {
		GameActivity game = round().get();
		ImageView[] parts = getField(game, "carParts");
		int[] indexes = getField(game, "carPartsIndexes");
		String[] names = {"trailer", "wheels", "color", "side", "head", "face"};
		for (int i = 0; i < parts.length; i++) {
			// Each part's drawable is named after its slot plus its chosen index, e.g. carParts[4]
			// with index 3 must show "head3".
			assertEquals(names[i] + indexes[i], name(game, resourceOf(parts[i])));
		}
		assertTrue(((View) getField(game, "note")).isShown());
		assertTrue(((View) getField(game, "okButton")).isShown());
	}

	@Test
	public void okCountsDownHidesFivePartsAndStartsTimer() {
		GameActivity game = round().get();
		assertEquals(45, shownTime(game));
		// Played beeps are cleared so that only those after OK are counted.
		ShadowSoundPool effects = shadowOf((SoundPool) getField(SoundManager.instance(), "soundPool"));
		effects.clearPlayed();
		guess(game);
		assertEquals(3, effects.getResourcePlaybacks(R.raw.beep).size());
		assertEquals(R.drawable.start_second3, resourceOf(getField(game, "counterCircle")));
		ImageView[] parts = getField(game, "carParts");
		// Only carParts[1], the wheels, stays visible; the five parts to be guessed are GONE.
		for (int i = 0; i < parts.length; i++) {
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, parts[i].getVisibility());
		}
		// guess() returns right after the first tick, so 45 has become 44.
		assertEquals(44, shownTime(game));
		assertTrue(game.scrollLayout.isShown());
	}

	@Test
	public void tabMarksItselfActiveAndFillsTheList() {
		GameActivity game = round().get();
		ImageView[] tabs = getField(game, "tabs");
		tabs[1].performClick();
		// The click fills the list through the looper, so the looper is run before the list is
		// read.
		idle(100);
		assertEquals(R.drawable.tab_face_active, resourceOf(tabs[1]));
		assertEquals(R.drawable.tab_head_inactive, resourceOf(tabs[0]));
		// The list is the second child of scrollLayout; position i shows item i + 1, which is why
		// drag() uses index - 1 for the right part.
		ViewGroup list = (ViewGroup) game.scrollLayout.getChildAt(1);
		assertEquals(8, list.getChildCount());
		for (int i = 0; i < 8; i++) {
			assertEquals("face" + (i + 1) + "_alt", name(game, resourceOf((ImageView) list.getChildAt(i))));
		}
	}

	@Test
	public void dropsPlaceRightPartsAndPunishWrongOnes() {
		GameActivity game = round().get();
		guess(game);
		int[] indexes = getField(game, "carPartsIndexes");
		ImageView[] parts = getField(game, "carParts");
		View errorMarker = getField(game, "errorCircle");

		// head is tab 0
		drag(game, 0, indexes[4] % 4, OFF_CAR);
		assertEquals(View.GONE, parts[4].getVisibility());
		assertEquals(View.INVISIBLE, errorMarker.getVisibility());

		// The right item dropped on the car shows the part and moves the progress circle to 1 of
		// 5.
		drag(game, 0, indexes[4] - 1, ON_CAR);
		assertEquals(View.VISIBLE, parts[4].getVisibility());
		assertEquals(R.drawable.completed_1_of_5, resourceOf(getField(game, "correctCircle")));

		// Both a wrong item and the already placed right item count as errors when dropped on the
		// car again.
		for (int position : new int[] {indexes[4] % 4, indexes[4] - 1}) {
			// 700 ms of looper time pass before each drop, so that each drop is checked on its
			// own.
			idle(700);
			int before = getField(game, "timerValue");
			drag(game, 0, position, ON_CAR);
			assertEquals(View.VISIBLE, errorMarker.getVisibility());
			assertTrue(((View) getField(game, "timerError")).isShown());
			// Each error takes 5 seconds off timerValue.
			int lost = before - (int) getField(game, "timerValue");
			// a tick of the real timer may fall between the two readings
			assertTrue(lost == 5 || lost == 6);
		}
	}

	@Test
	public void roundPausedMidwayGoesOnAndIsWon() throws Exception {
		ActivityController<GameActivity> controller = round();
		GameActivity game = controller.get();
		guess(game);
		int[] indexes = getField(game, "carPartsIndexes");
		for (int tab = 0; tab < 2; tab++) {
			// TAB_PART turns the tab into the carParts slot, and the right item sits at that
			// slot's index minus 1.
			drag(game, tab, indexes[TAB_PART[tab]] - 1, ON_CAR);
			idle(700);
		}
		// 1.2 s of real time pass while paused; after resuming and 100 ms more, the display must
		// show exactly one second less than timerValue read at the pause.
		controller.pause();
		int second = getField(game, "timerValue");
		Thread.sleep(1200);
		controller.resume();
		Thread.sleep(100);
		idle(0);
		assertEquals(second - 1, shownTime(game));

		for (int tab = 2; tab < 5; tab++) {
			// No screen may start before the fifth part is placed.
			assertNull(shadowOf(game).getNextStartedActivity());
			drag(game, tab, indexes[TAB_PART[tab]] - 1, ON_CAR);
			idle(700);
		}
		// Placing the fifth right part ends the round and starts RoundCompletedActivity.
		assertTrue(game.isFinishing());
		RoundCompletedActivity won = next(game, RoundCompletedActivity.class).get();
		((View) getField(won, "nextRoundButton")).performClick();
		next(won, GameActivity.class);
		assertTrue(won.isFinishing());
	}

	@Test
	public void timeRunningOutLosesAndAgainStartsRound() throws Exception {
		ActivityController<GameActivity> controller = round();
		GameActivity game = controller.get();
		guess(game);
		int ads = 0;
		// Exactly one AdView must be a direct child of the round's root layout.
		for (int i = 0; i < root(game).getChildCount(); i++) {
			ads += root(game).getChildAt(i) instanceof AdView ? 1 : 0;
		}
		assertEquals(1, ads);
		int[] indexes = getField(game, "carPartsIndexes");
		// nine wrong parts cost the 45 seconds
		for (int i = 0; i < 9; i++) {
			drag(game, 0, indexes[4] % 4, ON_CAR);
		}
		// A real second lets the next timer tick see no time left and end the round.
		Thread.sleep(1100);
		idle(0);
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();

		GameOverActivity lost = next(game, GameOverActivity.class).get();
		((View) getField(lost, "playAgainButton")).performClick();
		next(lost, GameActivity.class);
		assertTrue(lost.isFinishing());

		// after the process is killed the system recreates this screen alone, without MainActivity
		MainActivity.SW = 0;
		MainActivity.SH = 0;
		lost = Robolectric.buildActivity(GameOverActivity.class).setup().get();
		View again = getField(lost, "playAgainButton");
		assertTrue(again.getLayoutParams().width > 0 && again.getLayoutParams().height > 0);
	}

	/** From the launcher through the tutorial to a round whose car has fallen in. */
	private static ActivityController<GameActivity> round() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) root(main)).getChildAt(8).performClick();
		TutorialActivity tutorial = next(main, TutorialActivity.class).get();
		assertTrue(SoundManager.instance().isEnabled());
		((View) getField(tutorial, "startButton")).performClick();
		return next(tutorial, GameActivity.class);
	}

	/** OK, then the count and the hiding, up to the first tick of the timer. */
	private static void guess(GameActivity game) {
		((View) getField(game, "okButton")).performClick();
		// 6 s of looper time cover the count and the hiding; then up to 2 s of real time are
		// polled, failing if the panel never shows or the timer still reads 45.
		idle(6000);
		long end = System.currentTimeMillis() + 2000;
		while (game.scrollLayout.getVisibility() != View.VISIBLE || shownTime(game) == 45) {
			assertTrue(System.currentTimeMillis() < end);
			idle(10);
		}
	}

	/** Picks item position of a tab from the panel and lets go of it at a spot in reference units. */
	private static void drag(GameActivity game, int tab, int position, float[] at) {
		((ImageView[]) getField(game, "tabs"))[tab].performClick();
		// Switching tabs refills the list, which needs the looper to run before the item is looked
		// up.
		idle(20);
		View item = ((ViewGroup) game.scrollLayout.getChildAt(1)).getChildAt(position);
		ViewGroup root = root(game);
		int[] from = new int[2];
		int[] origin = new int[2];
		item.getLocationInWindow(from);
		root.getLocationInWindow(origin);
		// Starts at the item's centre in root coordinates, e.g. an item at window x 130 with the
		// root at 10 and width 50 gives 145.
		float x = from[0] - origin[0] + item.getWidth() / 2f;
		float y = from[1] - origin[1] + item.getHeight() / 2f;
		float toX = at[0] * MainActivity.SW;
		float toY = at[1] * MainActivity.SH;
		long time = SystemClock.uptimeMillis();
		// All three events share one timestamp, and the move jumps straight to the target.
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, toY, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// The shadow hands over the next started intent, so each intent is read only once; its
		// class is checked before the screen is built from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ViewGroup root(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static int shownTime(GameActivity game) {
		// The digits come from drawable ids counted from R.drawable.digit0, e.g. digit4 and digit4
		// read as 44; this needs digit0 to digit9 to have consecutive ids.
		return 10 * (resourceOf(getField(game, "timerFirstDigit")) - R.drawable.digit0)
				+ resourceOf(getField(game, "timerSecondDigit")) - R.drawable.digit0;
	}

	private static int resourceOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String name(Activity activity, int resId) {
		return activity.getResources().getResourceEntryName(resId);
	}

	private static MediaPlayer music() {
		return getField(SoundManager.instance(), "musicPlayer");
	}

	private static void idle(long ms) {
		// Runs the looper tasks that fall due within ms of its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
