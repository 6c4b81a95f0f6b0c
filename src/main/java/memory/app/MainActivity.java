/*
 * Title screen: builds a stretched background, a stack of same-sized images that fall into place
 * one after another, and a bottom-right button that opens TutorialActivity. It owns the SW and SH
 * scale factors every screen reads, computing them from the display, and starts SoundManager
 * loading. onResume starts the animations, enables sound, starts the looping music and plays a
 * fall sound through its own MediaPlayer; onPause stops that player and disables sound and music.
 */
package memory.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class MainActivity extends Activity {
	
	private Button playButton;
	
	/**
	 * Scale from the 480x320 layout every screen uses. They stay 0 until initScale runs.
	 */
	public static float SW;
	public static float SH;
	
	/**
	 * Sets SW and SH from the activity's display. Every screen calls it first, as the system may
	 * recreate a later screen alone after killing the process.
	 */
	static void initScale(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		// scale factors relative to a 480x320 reference screen
		SW = display.getWidth() / 480.0f;
		// On an 800x480 display SW is 800/480, about 1.67, and SH is 480/320 = 1.5.
		SH = display.getHeight() / 320.0f;
	}
	
	private View[] animatedViews;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScale(this);
        
        RelativeLayout parentLayout = new RelativeLayout(this);
        
        LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        parentLayout.setLayoutParams(rlParams);
        
        ImageView background = new ImageView(this);
        rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        background.setLayoutParams(rlParams);
        background.setImageResource(R.drawable.main_background);
        background.setScaleType(ScaleType.FIT_XY);
        parentLayout.addView(background);
        
        // All the layered images share this one params object with no position rules, so they
        // stack at the top-left at the same size.
        rlParams = new RelativeLayout.LayoutParams((int)(340 * SW), (int)(302 * SH));
        
        // Order matters: index 0 is the shadow, which onResume animates differently, and the later
        // images are added later and so draw on top.
        int[] drawablesIDs = new int[] {
        		R.drawable.shadow,
        		R.drawable.trailer4,
        		R.drawable.wheels1,
        		R.drawable.color3,
        		R.drawable.side3,
        		R.drawable.face4,
        		R.drawable.head3
        };
        
        animatedViews = new View[drawablesIDs.length];
        for (int i = 0, length = animatedViews.length; i < length; i++) {     
	        ImageView imageView = new ImageView(this);
	        imageView.setLayoutParams(rlParams);
	        imageView.setImageResource(drawablesIDs[i]);
	        parentLayout.addView(imageView);
	        
	        animatedViews[i] = imageView;
        }
        
        playButton = new Button(this);
        rlParams = new RelativeLayout.LayoutParams((int)(111 * SW), (int)(45 * SH));
        rlParams.setMargins(0, 0, (int)(20 * SW), (int)(20 * SH));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playButton.setLayoutParams(rlParams);
        playButton.setBackgroundResource(R.drawable.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.instance().playButtonClick(1.0f);
				Context context = v.getContext();
				Intent myIntent = new Intent(context, TutorialActivity.class);
				// This screen is not finished, so going back from the tutorial returns here.
				startActivityForResult(myIntent, 0);
			}
		});
        parentLayout.addView(playButton);
        
        setContentView(parentLayout);
        
        // load only acts the first time, so recreating this screen reuses the already loaded pool
        // and player.
        SoundManager.instance().load(this);   
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	Animation shadowAnimation = AnimationUtils.loadAnimation(this, R.anim.shadow);
        // The shadow starts at once, while the other parts only get their animations attached.
        animatedViews[0].startAnimation(shadowAnimation);
        
        for (int i = 1, length = animatedViews.length; i < length; i++) {
	        Animation fallAnimation = AnimationUtils.loadAnimation(this, R.anim.fall);
	        // Each part starts 200 ms after the previous one: index 1 at 200 ms, index 6 at 1200
	        // ms.
	        fallAnimation.setStartOffset(i * 200);
	        animatedViews[i].setAnimation(fallAnimation);
        }
        
        Animation startButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in_from_right);
        startButtonAnimation.setStartOffset(500);
        playButton.setAnimation(startButtonAnimation);
        
        // Enables effects before starting the music, so the button click is heard on this screen.
        SoundManager.instance().setEnabled(true);
        SoundManager.instance().startBackgroundMusic();
        
        // A fresh player is created on each resume and released by the next onPause, so one is
        // never used after release.
        fallSoundPlayer = MediaPlayer.create(this, R.raw.round_start_long);
        fallSoundPlayer.start();
	}
    
	/**
	 * Holds the player from the latest onResume; onPause stops and releases it.
	 */
	MediaPlayer fallSoundPlayer;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		fallSoundPlayer.stop();
		fallSoundPlayer.release();
		
		// While disabled, playSound and playButtonClick do nothing on every screen until a later
		// resume enables them again.
		SoundManager.instance().setEnabled(false);
		SoundManager.instance().stopBackgroundMusic();
	}
}
