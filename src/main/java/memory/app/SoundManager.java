/*
 * Holds one shared sound set for the app: load creates a looping music player and a SoundPool of
 * eight effects, stores their ids in public fields, and only does so once. Screens play effects by
 * passing those ids to playSound or playButtonClick, which do nothing before load or while sound
 * is disabled. Music is started and paused separately and ignores the enabled flag.
 */
package memory.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {

	/**
	 * Created eagerly, so instance always returns this same object.
	 */
	private static SoundManager instance = new SoundManager();
	private static Object lock = new Object();
		
	private SoundPool soundPool;
	
	private MediaPlayer musicPlayer;
	
	public int soundRoundStartLong;
	public int soundBeep;
	public int soundButton;
	public int soundLost;
	public int soundWrongItem;
	public int soundPartPlaced;
	public int soundAllPartsCollected;
	public int soundWin;
	
	/**
	 * Starts true, so effects play before any screen calls setEnabled.
	 */
	private boolean isEnabled = true;
	
	/**
	 * Set after loading so later load calls from other screens do nothing.
	 */
	private boolean isLoaded = false;
	
	private SoundManager() {}
	
	public static SoundManager instance() {
		synchronized(lock) {
			return instance;
		}
	}
	
	public void setEnabled(boolean value) {
		isEnabled = value;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public void load(Context context) {
		
		if (!isLoaded) {
			musicPlayer = MediaPlayer.create(context, R.raw.music);
			musicPlayer.setLooping(true);
			
			// Allows one stream at a time, so a new effect may cut off one already playing.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			
			// Each load returns the id that playSound later takes.
			soundRoundStartLong = soundPool.load(context, R.raw.round_start_long, 1);
			soundBeep = soundPool.load(context, R.raw.beep, 1);
			soundButton = soundPool.load(context, R.raw.button_click, 1);
			soundLost = soundPool.load(context, R.raw.lost, 1);
			soundWrongItem = soundPool.load(context, R.raw.wrong_item, 1);
			soundPartPlaced = soundPool.load(context, R.raw.place_item, 1);
			soundAllPartsCollected = soundPool.load(context, R.raw.all_items_collected, 1);
			soundWin = soundPool.load(context, R.raw.win, 1);
			
			isLoaded = true;
		}
	}
	
	public int playSound(int soundId, float volume) {
		if (soundPool != null && isEnabled) {
			// Returns the stream id from the pool, or 0 when nothing was played.
			return soundPool.play(soundId, volume, volume, 1, 0, 1f);
		}
		return 0;
	}
	
	public void playButtonClick(float volume) {
		if (soundPool != null && isEnabled) {
			soundPool.play(soundButton, volume, volume, 1, 0, 1f);
		}
	}
	
	public void startBackgroundMusic() {
		if (musicPlayer != null) {
			if (!musicPlayer.isPlaying()) {
				// Rewinds because stopBackgroundMusic only pauses, so each start plays the track
				// from the beginning.
				musicPlayer.seekTo(0);
				musicPlayer.start();
			}
		}
	}
	
	public void stopBackgroundMusic() {
		if (musicPlayer != null) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.pause();				
			}
		}
	}
	
	public void stopSound(int streamId) {
		soundPool.stop(streamId);
	}
}
