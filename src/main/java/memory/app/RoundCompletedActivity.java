/*
 * Shows the round-won screen: a stretched background and a button near the top-left that plays a
 * click, opens GameActivity for the next round and closes this screen. onCreate builds the layout
 * in code, sizing and placing the button from the scale factors MainActivity.initScale sets.
 * onResume slides the button in and plays the win sound; onPause pauses the background music.
 */
package memory.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class RoundCompletedActivity extends Activity {

	private Button nextRoundButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the scaled sizes below, since SW and SH stay 0 until it does.
        MainActivity.initScale(this);
        RelativeLayout parentLayout = new RelativeLayout(this);
        
        LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        parentLayout.setLayoutParams(rlParams);
        
        ImageView background = new ImageView(this);
        rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        background.setLayoutParams(rlParams);
        background.setImageResource(R.drawable.win_background);
        background.setScaleType(ScaleType.FIT_XY);
        parentLayout.addView(background);
        
        nextRoundButton = new Button(this);
        rlParams = new RelativeLayout.LayoutParams((int)(212 * MainActivity.SW), (int)(45 * MainActivity.SH));
        // Left and top margins of 130 reference pixels place the button; on an 800x480 display
        // they become about 216 and 195 pixels.
        rlParams.setMargins((int)(130 * MainActivity.SW), (int)(130 * MainActivity.SH), 0, 0);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nextRoundButton.setLayoutParams(rlParams);
        nextRoundButton.setBackgroundResource(R.drawable.btn_next);
        nextRoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.instance().playButtonClick(1.0f);
				Context context = v.getContext();
				Intent myIntent = new Intent(context, GameActivity.class);
				startActivityForResult(myIntent, 0);
				// Finishing keeps only one results screen behind the next game, so back does not
				// return here.
				finish();
			}
		});
        parentLayout.addView(nextRoundButton);
        
        setContentView(parentLayout);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Animation startButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in_from_right);
        startButtonAnimation.setStartOffset(200);
        nextRoundButton.setAnimation(startButtonAnimation);
        
        // Played in onResume, unlike the game-over sound, so it sounds again each time this screen
        // returns; SoundManager skips it while disabled.
        int winSoundId = SoundManager.instance().soundWin;
        SoundManager.instance().playSound(winSoundId, 1.0f);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the music so it does not keep playing behind the next screen.
		SoundManager.instance().stopBackgroundMusic();
	}
}
