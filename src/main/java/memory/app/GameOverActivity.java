/*
 * Shows the game-over screen: a stretched full-screen background and a bottom-centered button that
 * plays a click, opens GameActivity and closes this screen. onCreate builds the layout in code,
 * sizing the button from the scale factors MainActivity.initScale sets, and plays the lost sound
 * once. onResume slides the button in.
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

public class GameOverActivity extends Activity {
    
	private Button playAgainButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any scaled size is computed, since SW and SH stay 0 until it does and
        // every size below would then be 0.
        MainActivity.initScale(this);
        RelativeLayout parentLayout = new RelativeLayout(this);
        
        LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        parentLayout.setLayoutParams(rlParams);
        
        ImageView background = new ImageView(this);
        rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        background.setLayoutParams(rlParams);
        background.setImageResource(R.drawable.gameover_background);
        background.setScaleType(ScaleType.FIT_XY);
        parentLayout.addView(background);
        
        playAgainButton = new Button(this);
        // Sizes are 480x320 reference pixels times MainActivity.SW/SH.
        rlParams = new RelativeLayout.LayoutParams((int)(211 * MainActivity.SW), (int)(45 * MainActivity.SH));
        // The bottom margin lifts the button off the bottom edge; on an 800x480 display SH is 1.5,
        // so 80 reference pixels become 120.
        rlParams.setMargins(0, 0, (int)(20 * MainActivity.SW), (int)(80 * MainActivity.SH));
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playAgainButton.setLayoutParams(rlParams);
        playAgainButton.setBackgroundResource(R.drawable.btn_again);
        playAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.instance().playButtonClick(1.0f);
				Context context = v.getContext();
				Intent myIntent = new Intent(context, GameActivity.class);
				startActivityForResult(myIntent, 0);
				// Finishing means going back from the new game does not return to this screen.
				finish();
			}
		});
        parentLayout.addView(playAgainButton);
        
        setContentView(parentLayout);
        
        // Played in onCreate rather than onResume, so it sounds once per creation; SoundManager
        // skips it while sound is disabled or not loaded.
        int gameOverSoundId = SoundManager.instance().soundLost;
        SoundManager.instance().playSound(gameOverSoundId, 1.0f);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Animation startButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in_from_right);
        // The animation is rebuilt on each resume, so the button slides in again whenever the
        // screen returns, 300 ms late.
        startButtonAnimation.setStartOffset(300);
        playAgainButton.setAnimation(startButtonAnimation);
	}
}
