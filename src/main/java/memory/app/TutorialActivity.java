/*
 * Shows the tutorial screen: a stretched background and a bottom-left start button that plays a
 * click and opens GameActivity, leaving this screen below it. onCreate builds the layout from the
 * scale factors MainActivity.initScale sets and asks SoundManager to load. onResume slides the
 * button in and enables sound; onPause pauses the background music.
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

public class TutorialActivity extends Activity {

	private Button startButton;
	
	/** Called when the activity is first created. */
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
        background.setImageResource(R.drawable.tutorial_background);
        background.setScaleType(ScaleType.FIT_XY);
        parentLayout.addView(background);
        
        startButton = new Button(this);
        rlParams = new RelativeLayout.LayoutParams((int)(165 * MainActivity.SW), (int)(45 * MainActivity.SH));
        // The left margin of 165 reference pixels with a 165-wide button puts it in the middle of
        // the 480-wide reference layout; on an 800x480 display both become 275 pixels.
        rlParams.setMargins((int)(165 * MainActivity.SW), 0, 0, (int)(10 * MainActivity.SH));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        startButton.setLayoutParams(rlParams);
        startButton.setBackgroundResource(R.drawable.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.instance().playButtonClick(1.0f);
				Context context = v.getContext();
				Intent myIntent = new Intent(context, GameActivity.class);
				// This screen is not finished, so going back from the game returns here.
				startActivityForResult(myIntent, 0);
			}
		});
        parentLayout.addView(startButton);
        
        setContentView(parentLayout);
        
        // Safe to call again after MainActivity did, since load only acts the first time; it also
        // covers this screen being recreated alone.
        SoundManager.instance().load(this);
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	Animation startButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in_from_right);
        startButtonAnimation.setStartOffset(200);
        startButton.setAnimation(startButtonAnimation);
        
        // Turns effects back on after MainActivity's onPause disabled them, but does not start the
        // music.
        SoundManager.instance().setEnabled(true);
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// Pauses the music that MainActivity started, so the game begins without it.
		SoundManager.instance().stopBackgroundMusic();
	}
}
