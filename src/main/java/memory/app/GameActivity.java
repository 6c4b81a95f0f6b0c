/*
 * Runs one round of a memory game: six randomly chosen car part images fall into place, then five
 * slide away and must be rebuilt by dragging thumbnails onto the car before a countdown ends.
 * Animation listeners chain the steps: the falls reveal the note and OK button, OK starts a
 * three-step counter, its end hides the parts, and the fifth hidden part starts the timer and
 * slides in the part panel. A Timer thread decrements timerValue and posts it to timerHandler,
 * which redraws the digits or ends the game. Drops are matched against remainedCarParts by
 * drawable resource name, and five correct ones lead to the victory screen.
 */
package memory.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity {
	
	private final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	LinearLayout tabHostLayout;
	LinearLayout scrollLayout;
	/**
	 * Feeds the horizontal part list. It is created at field initialisation because initLayout
	 * already clicks the first tab, which switches the adapter's active tab.
	 */
	private TabAdapter mAdapter = new TabAdapter();
	private ImageView[] tabs;
	/**
	 * Full-screen overlay that draws the thumbnail being dragged; its partName carries the picked
	 * part's key from the thumbnail listener to the drop check.
	 */
	private DragableImage dragable;

	/**
	 * Ordinals index carParts, carPartsVariants, carPartsNames and carPartsIndexes, so this order
	 * must match those arrays; it is also the stacking order of the part views, TRAILER lowest and
	 * FACE on top.
	 */
	enum CarParts { TRAILER, WHEELS, COLOR, SIDE, HEAD, FACE };
	
	private Animation errorMarkerAnimation; 
	private Animation correctMarkerAnimation; 
	private Animation errorTimerAnimation;
	private Animation showPanelAnimation; 
	
	private ImageView shadow;
	private ImageView colorDefault;
	private ImageView[] carParts;
	private ImageView timerContainer;
	private ImageView timerError;
	private ImageView timerFirstDigit, timerSecondDigit;
	
	private Button okButton;
	private ImageView note;
	
	private ImageView counterCircle;
	private ImageView errorCircle;
	private ImageView correctCircle;
	private AdView adView;
	
	private final Random random = new Random();
	
	private static final int CAR_PARTS_COUNT = 6;
	/**
	 * Number of drawable variants per part, in CarParts order; generateCar picks from 1 to this
	 * count, so 8 for FACE allows face1 to face8.
	 */
	private final int[] carPartsVariants = {4, 5, 4, 6, 4, 8};
	/**
	 * Prefixes of the part drawables; with a variant number appended they form names such as
	 * trailer3.
	 */
	private final String[] carPartsNames = {"trailer", "wheels", "color", "side", "head", "face"};
	private int[] carPartsIndexes = new int[CAR_PARTS_COUNT];
	/**
	 * Keys are full resource names of the chosen part drawables, as getResourceName returns them.
	 * An entry is removed once its part is placed, so dropping the same part again counts as an
	 * error.
	 */
	private Hashtable<String, ImageView> remainedCarParts;
	/**
	 * Counts ended fall animations; the note and OK button appear when it reaches CAR_PARTS_COUNT.
	 */
	private int finishedFallAnimations;
	
	/**
	 * Equals the number of parts animateHideCar hides, all but WHEELS, and is used both to detect
	 * that hiding finished and that every hidden part was restored.
	 */
	private static int PARTS_TO_WIN = 5;
	private static final int TIMER_BASE_VALUE = 45;
	private static final int SECONDS_BEFORE_START = 3;
	private static final int TABS_COUNT = 5;
	/**
	 * Seconds left. The Timer thread and processError change it while holding the activity's
	 * monitor; onPause reads it to save progress.
	 */
	private int timerValue;
	private Timer timer;
	private UpdateTimerTask timerTask;
	private boolean isGameRunning;
	/**
	 * Current start-counter step, from 1 to SECONDS_BEFORE_START; it selects the start_secondN
	 * drawable.
	 */
	private int startSecond;
	private int partsCompleted = 0;
	/**
	 * Built during field initialisation, so it handles messages on the thread that creates the
	 * activity, where views may be touched. Any value of zero or below, including one pushed under
	 * zero by a penalty, cancels the timer and opens the game-over screen.
	 */
	private final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int timerValue = msg.arg1;
			if (timerValue > 0) {
				setTimerValue(timerValue);
			} else {
				timer.cancel();
				goToGameOverScreen();
			}
		}
	};
	
	/**
	 * Saved by onPause and passed by onResume to startTimer, so a paused countdown resumes at the
	 * same second.
	 */
	private int rememberedTimerValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs ahead of initLayout, every size and margin of which multiplies by MainActivity.SW
		// or SH.
		MainActivity.initScale(this);
		rememberedTimerValue = TIMER_BASE_VALUE;
		
		isGameRunning = false;
		
		initInput();
		initLayout();
		initAnimations();
		// Needs the carParts views that initLayout creates.
		generateCar();
		
		// Starts the chain that ends with the note and OK button on screen.
		animateShowCar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops any drag left half-done when the activity was paused.
		isPartDragged = false;
		// isGameRunning becomes true only in startTimer, so during the intro animations a resume
		// does not start the countdown early.
		if (isGameRunning) {
			startTimer(rememberedTimerValue);
		}
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		// Saved before stopTimer so onResume can continue from the same value.
		rememberedTimerValue = timerValue;
		stopTimer();
		SoundManager.instance().stopBackgroundMusic();
	}
	
	@Override
	public void onDestroy() {
	  adView.destroy();
	  super.onDestroy();
	}
			
	private void initInput() {
	}
	
	private void initLayout() {
		// Children are drawn in the order added: background, shadow, car parts, counter and
		// markers, timer, note, button, panel, drag overlay and ad, so later ones sit above
		// earlier ones.
		RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		ImageView background = new ImageView(this);
		background.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		background.setImageResource(R.drawable.level_background);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(background);
		
		// All six part views and colorDefault share these params, so they overlap exactly in one
		// box centred horizontally.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int)(293 * MainActivity.SW), (int)(260 * MainActivity.SH)); 
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		shadow = new ImageView(this);
		shadow.setLayoutParams(layoutParams);
		shadow.setImageResource(R.drawable.shadow);
		root.addView(shadow);
		
		colorDefault = new ImageView(this);
		colorDefault.setLayoutParams(layoutParams);
		colorDefault.setImageResource(R.drawable.color_default);
		colorDefault.setVisibility(View.INVISIBLE);

		ImageView carPart;
		carParts = new ImageView[CAR_PARTS_COUNT];
		for (int i = 0; i < CAR_PARTS_COUNT; i++) {
			carPart = new ImageView(this);
			carPart.setLayoutParams(layoutParams);
			// colorDefault goes in just before the COLOR part, so it sits above TRAILER and WHEELS
			// and below the chosen color and every part after it.
			if (i == CarParts.COLOR.ordinal()) {
				root.addView(colorDefault);
			}
			root.addView(carPart);
			carParts[i] = carPart;
		}
		
		// The counter and both marker circles use the same right-aligned, vertically centred
		// anchor and are shown only while their animations play.
		counterCircle = new ImageView(this);
		RelativeLayout.LayoutParams counterLayoutParams = new RelativeLayout.LayoutParams(
				(int)(97 * MainActivity.SW), (int)(88 * MainActivity.SH));
		counterLayoutParams.setMargins(0, 0, (int)(20 * MainActivity.SW), 0 );
		counterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		counterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		counterCircle.setLayoutParams(counterLayoutParams);
		counterCircle.setVisibility(View.INVISIBLE);
		root.addView(counterCircle);
		
		errorCircle = new ImageView(this);
		RelativeLayout.LayoutParams errorCircleLayoutParams = new RelativeLayout.LayoutParams(
				(int)(117 * MainActivity.SW), (int)(106 * MainActivity.SH));
		errorCircleLayoutParams.setMargins(0, 0, (int)(20 * MainActivity.SW), 0 );
		errorCircleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		errorCircleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		errorCircle.setLayoutParams(errorCircleLayoutParams);
		errorCircle.setImageResource(R.drawable.error_marker);
		errorCircle.setVisibility(View.INVISIBLE);
		root.addView(errorCircle);
		
		correctCircle = new ImageView(this);
		RelativeLayout.LayoutParams correctCircleLayoutParams = new RelativeLayout.LayoutParams(
				(int)(117 * MainActivity.SW), (int)(106 * MainActivity.SH));
		correctCircleLayoutParams.setMargins(0, 0, (int)(20 * MainActivity.SW), 0 );
		correctCircleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		correctCircleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		correctCircle.setLayoutParams(correctCircleLayoutParams);
		correctCircle.setVisibility(View.INVISIBLE);
		root.addView(correctCircle);
		
		// timerError later takes the same box as this frame and is flashed over it by
		// processError.
		timerContainer = new ImageView(this);
		RelativeLayout.LayoutParams timerContainerLayoutParams = new RelativeLayout.LayoutParams(
				(int)(147 * MainActivity.SW), (int)(45 * MainActivity.SH));
		timerContainerLayoutParams.setMargins(0, (int)(10 * MainActivity.SH), (int)(5 * MainActivity.SW), 0 );
		timerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timerContainer.setLayoutParams(timerContainerLayoutParams);
		timerContainer.setImageResource(R.drawable.timer_default);
		root.addView(timerContainer);
				
		timerError = new ImageView(this);
		RelativeLayout.LayoutParams timerErrorLayoutParams = new RelativeLayout.LayoutParams(
				(int)(147 * MainActivity.SW), (int)(45 * MainActivity.SH));
		timerErrorLayoutParams.setMargins(0, (int)(10 * MainActivity.SH), (int)(5 * MainActivity.SW), 0 );
		timerErrorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timerError.setLayoutParams(timerErrorLayoutParams);
		timerError.setImageResource(R.drawable.timer_error);
		timerError.setVisibility(View.INVISIBLE);
		root.addView(timerError);
		
		// The digit images sit inside the timer frame, the tens digit with right margin 39 and the
		// units digit 22, both multiplied by SW.
		timerFirstDigit = new ImageView(this);
		RelativeLayout.LayoutParams timerFirstDigitLayoutParams = new RelativeLayout.LayoutParams(
				(int)(20 * MainActivity.SW), (int)(20 * MainActivity.SH));
		timerFirstDigitLayoutParams.setMargins(0, (int)(22 * MainActivity.SH), (int)(39 * MainActivity.SW), 0 );
		timerFirstDigitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timerFirstDigit.setLayoutParams(timerFirstDigitLayoutParams);
		root.addView(timerFirstDigit);
		
		timerSecondDigit = new ImageView(this);
		RelativeLayout.LayoutParams timerSecondDigitLayoutParams = new RelativeLayout.LayoutParams(
				(int)(20 * MainActivity.SW), (int)(20 * MainActivity.SH));
		timerSecondDigitLayoutParams.setMargins(0, (int)(22 * MainActivity.SH), (int)(22 * MainActivity.SW), 0 );
		timerSecondDigitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timerSecondDigit.setLayoutParams(timerSecondDigitLayoutParams);
		root.addView(timerSecondDigit);
		
		// Shows 45 until the countdown begins.
		setTimerValue(TIMER_BASE_VALUE);

		note = new ImageView(this);
		RelativeLayout.LayoutParams noteParams = new RelativeLayout.LayoutParams(
				(int)(320 * MainActivity.SW), (int)(234 * MainActivity.SH));
		noteParams.setMargins(0, (int)(30 * MainActivity.SH), 0, 0);
		noteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		note.setLayoutParams(noteParams);
		note.setImageResource(R.drawable.remember);
		note.setVisibility(View.INVISIBLE);
		root.addView(note);
		
		okButton = new Button(this);
		RelativeLayout.LayoutParams okButtonParams = new RelativeLayout.LayoutParams(
				(int)(126 * MainActivity.SW), (int)(50 * MainActivity.SH));
		okButtonParams.setMargins(0, (int)(170 * MainActivity.SH), 0, 0);
		okButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		okButton.setLayoutParams(okButtonParams);
		okButton.setBackgroundResource(R.drawable.btn_ok);
		okButton.setVisibility(View.INVISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				note.setVisibility(View.INVISIBLE);
				okButton.setVisibility(View.INVISIBLE);
				// Making the base body visible here means a plain body stays on screen once the
				// COLOR part is hidden.
				colorDefault.setVisibility(View.VISIBLE);
				startRound();
			}
		});
		root.addView(okButton);
					
		tabHostLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams tabHostLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabHostLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabHostLayout.setLayoutParams(tabHostLayoutParams);
		tabHostLayout.setOrientation(LinearLayout.VERTICAL);
			
		LinearLayout tabsLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams tabsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabsLayout.setLayoutParams(tabsLayoutParams);
		tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tabs = new ImageView[TABS_COUNT];
		layoutParams = new RelativeLayout.LayoutParams(
			(int)(74 * MainActivity.SW), (int)(19 * MainActivity.SH)); 
		
		TabOnClickListener tabOnClickListener = new TabOnClickListener();
		for (int i = 0; i < TABS_COUNT; i++) {
			ImageView tabImage = new ImageView(this);
			tabImage.setLayoutParams(layoutParams);
			tabsLayout.addView(tabImage);
			tabImage.setOnClickListener(tabOnClickListener);
			tabs[i] = tabImage;
		}
		
		// A simulated click on the first tab sets every tab image and selects row 0 of the adapter
		// before the list is even attached.
		tabOnClickListener.onClick(tabs[0]);
		
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(3 * MainActivity.SH));
		
		View line = new View(this);
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(Color.parseColor("#f3ad29"));
			
		scrollLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollLayout.setLayoutParams(scrollLayoutParams);
		scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Shows the thumbnails of the active tab; the two arrow buttons scroll it by
		// DISTANCE_SCROLL one way or the other.
		final HorizontialListView horizontalListView = new HorizontialListView(this);
		RelativeLayout.LayoutParams horizontalListViewParams = new RelativeLayout.LayoutParams((int)(384 * MainActivity.SW), (int)(48 * MainActivity.SH));
		horizontalListView.setBackgroundColor(Color.parseColor("#aa000000"));
		horizontalListView.setLayoutParams(horizontalListViewParams);
		horizontalListView.setAdapter(mAdapter);
		
		Button leftArrowButton = new Button(this);	
		RelativeLayout.LayoutParams arrowButtonParams = new RelativeLayout.LayoutParams((int)(48 * MainActivity.SW), (int)(48 * MainActivity.SH));
		leftArrowButton.setLayoutParams(arrowButtonParams);
		leftArrowButton.setBackgroundResource(R.drawable.arrow_left);
		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				horizontalListView.scroll(-DISTANCE_SCROLL);
			}
        });
		
		Button rightArrowButton = new Button(this);	
		rightArrowButton.setLayoutParams(arrowButtonParams);
		rightArrowButton.setBackgroundResource(R.drawable.arrow_right);
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				horizontalListView.scroll(DISTANCE_SCROLL);
			}
        });
		
		// The panel stays hidden until showPanelAnimation starts, whose start callback makes it
		// visible.
		scrollLayout.setVisibility(View.INVISIBLE);
		scrollLayout.addView(leftArrowButton);
		scrollLayout.addView(horizontalListView);
		scrollLayout.addView(rightArrowButton);
			
		tabHostLayout.setVisibility(View.INVISIBLE);
		tabHostLayout.addView(tabsLayout);
		tabHostLayout.addView(line);
		tabHostLayout.addView(scrollLayout);
		root.addView(tabHostLayout);
		
		// Added after the panel so the dragged image draws above it; it starts with the empty
		// drawable.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dragable = new DragableImage(this);
        dragable.setLayoutParams(layoutParams);
        dragable.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.empty));
        root.addView(dragable);
        // The root listener moves the drag image and performs the drop test.
        root.setOnTouchListener(new ScreenOnTouchListener());
        
        adView = new AdView(this, AdSize.BANNER, AD_UNIT_ID);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        root.addView(adView);
        
		setContentView(root);
	}

	private void initAnimations() {
		// Each marker animation is loaded once and reused; its end callback hides the marker
		// again.
		errorMarkerAnimation = AnimationUtils.loadAnimation(this, R.anim.error_marker);
		errorMarkerAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				errorCircle.setVisibility(View.INVISIBLE);
			}
		});
		
		// Victory is triggered from this animation's end, so the final completed marker finishes
		// playing before the screen changes.
		correctMarkerAnimation = AnimationUtils.loadAnimation(this, R.anim.error_marker);
		correctMarkerAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				correctCircle.setVisibility(View.INVISIBLE);
				if (partsCompleted == PARTS_TO_WIN) {
					// Cleared before leaving so a later onResume does not restart the countdown.
					isGameRunning = false;
					goToVictoryScreen();
				}
			}
		});
		
		errorTimerAnimation = AnimationUtils.loadAnimation(this, R.anim.error_timer);
		errorTimerAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				timerError.setVisibility(View.INVISIBLE);
			}
		});
		
		showPanelAnimation = AnimationUtils.loadAnimation(this, R.anim.show_panel);
		showPanelAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Visibility is switched on at animation start because initLayout left both
				// layouts invisible.
				scrollLayout.setVisibility(View.VISIBLE);
				tabHostLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	/**
	 * Picks one variant per part, e.g. nextInt(8) + 1 gives 1 to 8 for FACE, and loads the
	 * drawable by name. The chosen drawable's full resource name becomes its remainedCarParts key,
	 * which the drop check later matches against a thumbnail's name with _alt removed.
	 */
	private void generateCar() {
		remainedCarParts = new Hashtable<String, ImageView>();
		
		Resources res = this.getResources();
		String packageName = this.getPackageName();
		
		for (int i = 0; i < CAR_PARTS_COUNT; i++) {
			carPartsIndexes[i] = random.nextInt(carPartsVariants[i]) + 1;
			int resID = res.getIdentifier(carPartsNames[i] + carPartsIndexes[i], "drawable", packageName);
			carParts[i].setImageResource(resID);
			remainedCarParts.put(getResources().getResourceName(resID), carParts[i]);
		}
	}
	
	private void animateShowCar() {
		Animation shadowAnimation = AnimationUtils.loadAnimation(this, R.anim.shadow);
		shadow.startAnimation(shadowAnimation);
		
		for (int i = 0; i < CAR_PARTS_COUNT; i++) {
			Animation fallAnimation = AnimationUtils.loadAnimation(this, R.anim.fall);
			finishedFallAnimations = 0;
			fallAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					finishedFallAnimations++;
					if (finishedFallAnimations == CAR_PARTS_COUNT) {
						note.bringToFront();
						note.setVisibility(View.VISIBLE);
						okButton.bringToFront();
						okButton.setVisibility(View.VISIBLE);
					}
				}
			});
			// Offsets are 200 ms times the ordinal, so TRAILER starts at 0 and FACE at 1000 ms;
			// only the sixth end shows the note and button, brought to the front above the car.
			fallAnimation.setStartOffset(i * 200);
			carParts[i].setAnimation(fallAnimation);
		}
		
		// Played 250 ms later and retried by queueSound until playSound returns non-zero.
		queueSound(SoundManager.instance().soundRoundStartLong, 250, 1f);
	}
	
	/**
	 * Resets the counter step and the score, then plays the first counter step, which chains the
	 * rest.
	 */
	private void startRound() {
		startSecond = 1;
		partsCompleted = 0;
		counterCircle.setVisibility(View.VISIBLE);
		Animation counterAnimation = createStartTimerAnimation();
		counterCircle.setAnimation(counterAnimation);
	}
	
	private void startTimer() {
		startTimer(TIMER_BASE_VALUE);
	}
	
	/**
	 * Arrow scroll step of 70 multiplied by MainActivity.SW, fixed when the class is initialised.
	 */
	private static final int DISTANCE_SCROLL = (int) (70 * MainActivity.SW);
	
	/**
	 * Schedules a tick every 1000 ms with no initial delay, so the first tick fires at once:
	 * starting from 45, the display shows 44 right away. A new Timer is made on every call, so any
	 * running one has to be stopped first, as onPause does before onResume.
	 */
	private void startTimer(int baseTime) {
		isGameRunning = true;
		timerValue = baseTime;
		timer = new Timer();
		timerTask = new UpdateTimerTask(timerHandler);
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Does nothing when no timer exists; setting timer to null marks that state for the next call.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * Finishing this activity keeps the round from being returned to from the next screen.
	 */
	private void goToGameOverScreen() {
		Intent myIntent = new Intent(this, GameOverActivity.class);
		startActivityForResult(myIntent, 0);
		finish();
	}
	
	/**
	 * Builds one counter step. On start it beeps and shows start_secondN; on end it advances
	 * startSecond and chains a new step or the push-out. Trace: steps 1, 2 and 3 show, then
	 * startSecond becomes 4, which exceeds SECONDS_BEFORE_START, so createEndTimerAnimation is
	 * used.
	 */
	private Animation createStartTimerAnimation() {
		Animation counterAnimation = AnimationUtils.loadAnimation(this, R.anim.start_timer);
		counterAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				queueSound(SoundManager.instance().soundBeep, 100, 1f);
				int resID = getResources().getIdentifier("start_second" + startSecond,
					"drawable", getPackageName());
				counterCircle.setImageResource(resID);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				startSecond++;
				Animation nextAnimation;
				if (startSecond <= SECONDS_BEFORE_START) {
					nextAnimation = createStartTimerAnimation();
				} else {
					nextAnimation = createEndTimerAnimation();
				}
				counterCircle.setAnimation(nextAnimation);
			}
		});
		return counterAnimation;
	}
	
	/**
	 * Slides the counter out, removes it from the layout with GONE, then starts hiding the car.
	 */
	private Animation createEndTimerAnimation() {
		Animation counterAnimation = AnimationUtils.loadAnimation(this, R.anim.push_out_to_right);
		counterAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				counterCircle.setVisibility(View.GONE);
				animateHideCar();
			}
		});
		return counterAnimation;
	}
	
	/**
	 * Hides its part when the slide-out ends. partsHidden is shared by all instances, so the fifth
	 * end, matching PARTS_TO_WIN, starts the countdown and slides in the panel.
	 */
	private class HideCarPartListener implements AnimationListener {
		
		private ImageView carPart;
		
		public HideCarPartListener(ImageView carPart) {
			this.carPart = carPart;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			carPart.setVisibility(View.GONE);
			partsHidden++;
			if (partsHidden == PARTS_TO_WIN) {
				startTimer();
				scrollLayout.setAnimation(showPanelAnimation);
				tabHostLayout.setAnimation(showPanelAnimation);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	
	private volatile int partsHidden = 0;
	
	private void animateHideCar() {
		// Walks from FACE down to TRAILER and skips WHEELS, for which no tab exists. COLOR and
		// FACE leave to the left, the rest to the right. Offsets are 400 ms times the distance
		// from FACE: FACE 0, HEAD 400, SIDE 800, COLOR 1200, TRAILER 2000, with a gap where WHEELS
		// would be.
		for (int i = CAR_PARTS_COUNT - 1; i >= 0; i--) {
			if (i != CarParts.WHEELS.ordinal()) {
				Animation hideAnimation = AnimationUtils.loadAnimation(this,
						(i == CarParts.COLOR.ordinal() || i == CarParts.FACE.ordinal() ?
								R.anim.hide_car_part_left : R.anim.hide_car_part_right));
				hideAnimation.setStartOffset(400 * (CAR_PARTS_COUNT - 1 - i));
				hideAnimation.setAnimationListener(new HideCarPartListener(carParts[i]));
				carParts[i].setAnimation(hideAnimation);
			}
		}
	}
	
	/**
	 * The Handler binds to the calling thread's looper; the callers are onCreate and an animation
	 * callback, so the sound runs on the UI thread. Each retry uses the same delay, so attempts
	 * repeat every delay ms until one plays.
	 */
	private void queueSound(final int soundId, final long delay, final float volume) {
		new Handler()
			.postDelayed(new Runnable() {
				@Override
				public void run() {
					// retry later while the sound could not be played
					if (SoundManager.instance().playSound(soundId, volume) == 0) {
						queueSound(soundId, delay, volume);
					}
				}
			}, delay);
	}
	
	/**
	 * Tab i uses active[i] and inactive[i], and the same index picks the thumbnail row in
	 * TabAdapter.data, so the order head, face, color, trailer, side must match across all three
	 * arrays.
	 */
	private class TabOnClickListener implements OnClickListener {
		
		private int[] active = {
			R.drawable.tab_head_active,
			R.drawable.tab_face_active,
			R.drawable.tab_color_active,
			R.drawable.tab_trailer_active,
			R.drawable.tab_side_active
		};
		
		private int[] inactive = {
			R.drawable.tab_head_inactive,
			R.drawable.tab_face_inactive,
			R.drawable.tab_color_inactive,
			R.drawable.tab_trailer_inactive,
			R.drawable.tab_side_inactive
		};
		
		@Override
		public void onClick(View v) {
			int tabCount = tabs.length;
			int activeTab = 0;
			for (int i = 0; i < tabCount; i++) {
				// Matches the clicked view by reference; if v is not one of the tabs, activeTab
				// stays 0.
				if (tabs[i] != v) {
					tabs[i].setImageResource(inactive[i]);
				} else {
					tabs[i].setImageResource(active[i]);
					activeTab = i;
				}
			}
			mAdapter.setActiveTab(activeTab);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each row holds the _alt thumbnails of one part in tab order, and its length matches that
	 * part's carPartsVariants count, e.g. 8 faces and 6 sides.
	 */
	private class TabAdapter extends BaseAdapter {
		
		private int[][] data = {
				{
					R.drawable.head1_alt,
					R.drawable.head2_alt,
					R.drawable.head3_alt,
					R.drawable.head4_alt
				},
				{
					R.drawable.face1_alt,
					R.drawable.face2_alt,
					R.drawable.face3_alt,
					R.drawable.face4_alt,
					R.drawable.face5_alt,
					R.drawable.face6_alt,
					R.drawable.face7_alt,
					R.drawable.face8_alt
				},
				{
					R.drawable.color1_alt,
					R.drawable.color2_alt,
					R.drawable.color3_alt,
					R.drawable.color4_alt
				},
				{
					R.drawable.trailer1_alt,
					R.drawable.trailer2_alt,
					R.drawable.trailer3_alt,
					R.drawable.trailer4_alt
				},
				{
					R.drawable.side1_alt,
					R.drawable.side2_alt,
					R.drawable.side3_alt,
					R.drawable.side4_alt,
					R.drawable.side5_alt,
					R.drawable.side6_alt
				}
		};
		
		int activeTab;
		
		public void setActiveTab(int value) {
			activeTab = value;
		}
		
		@Override
		public int getCount() {
			// The count depends on the active tab, which is why the tab listener calls
			// notifyDataSetChanged after each switch.
			return data[activeTab].length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a fresh view on every call without using convertView. The drawable id is stored
		 * as the tag, which the touch listener turns back into a resource name to find the part
		 * key.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int)(48 * MainActivity.SW), (int)(48 * MainActivity.SH)); 
			
			ImageView imageView = new ImageView(GameActivity.this);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(data[activeTab][position]);
			imageView.setTag(data[activeTab][position]);
			imageView.setOnTouchListener(carPartOnTouchListener);
			return imageView;
		}
	};
	
	/**
	 * Splits the value into tens and units and loads digitN drawables: 45 gives digit4 and digit5,
	 * 7 gives digit0 and digit7. Shown values stay between 1 and 45, so two digits suffice.
	 */
	private void setTimerValue(int timerValue) {
		int firstDigitValue = timerValue / 10;
		int secondDigitValue = timerValue % 10;
		int firstDigitResID = getResources().getIdentifier("digit" + firstDigitValue,
			"drawable", getPackageName());
		int secondDigitResID = getResources().getIdentifier("digit" + secondDigitValue,
			"drawable", getPackageName());
		timerFirstDigit.setImageResource(firstDigitResID);
		timerSecondDigit.setImageResource(secondDigitResID);
	}
	
	/**
	 * Plays the wrong-item sound, flashes the error marker and the timer frame, and takes 5
	 * seconds off under the same monitor the Timer thread uses. The digits change only on the next
	 * tick: at 12 the penalty leaves 7 and the tick shows 6; at 3 it leaves -2 and the next tick,
	 * -3, ends the game.
	 */
	private void processError() {
		int soundId = SoundManager.instance().soundWrongItem;
		SoundManager.instance().playSound(soundId, 1f);
		errorCircle.setVisibility(View.VISIBLE);
		errorCircle.startAnimation(errorMarkerAnimation);
		timerError.setVisibility(View.VISIBLE);
		timerError.startAnimation(errorTimerAnimation);
		synchronized (this) {
			timerValue -= 5;
		}
	}
	
	/**
	 * The marker drawable is completed_N_of_5, e.g. completed_3_of_5 after the third part. On the
	 * fifth, the all-collected sound plays too, and the end of correctMarkerAnimation then opens
	 * the victory screen.
	 */
	private void processCorrectPart() {
		partsCompleted++;
		int soundId = SoundManager.instance().soundPartPlaced;
		SoundManager.instance().playSound(soundId, 1f);
		if (partsCompleted == PARTS_TO_WIN) {
			soundId = SoundManager.instance().soundAllPartsCollected;
			SoundManager.instance().playSound(soundId, 1f);
		}
		String correctMarkerFileName = "completed_" + partsCompleted + "_of_" + PARTS_TO_WIN;
		int resID = getResources().getIdentifier(correctMarkerFileName, "drawable", getPackageName());
		correctCircle.setImageResource(resID);
		correctCircle.setVisibility(View.VISIBLE);
		correctCircle.startAnimation(correctMarkerAnimation);
	}
	
	private void goToVictoryScreen() {
		Intent myIntent = new Intent(this, RoundCompletedActivity.class);
		startActivityForResult(myIntent, 0);
		finish();
	}
	
	/**
	 * Runs on the Timer's background thread, so it only changes the counter and hands the value to
	 * the handler instead of touching views.
	 */
	private class UpdateTimerTask extends TimerTask {
		
		private Handler handler;
		
		public UpdateTimerTask(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void run() {
			synchronized (GameActivity.this) {
				timerValue--;
			}
			Message msg = handler.obtainMessage();
			msg.arg1 = timerValue;
			handler.sendMessage(msg);
		}
	}
	
	CarPartOnTouchListener carPartOnTouchListener = new CarPartOnTouchListener();
	
	private class CarPartOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent e) {
		    switch (e.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	// The full resource name of the thumbnail, such as one ending in
		        	// drawable/face3_alt, cut before _alt, ends in drawable/face3 and so equals
		        	// the key generateCar stored for face3.
		        	String partName = getResources().getResourceName((Integer) view.getTag());
		        	int index = partName.indexOf("_alt");
					partName = partName.substring(0, index);
					dragable.partName = partName;
					dragable.setImage(BitmapFactory.decodeResource(getResources(), ((Integer)view.getTag())));
					isPartDragged = true;
		            break;
		    }
		    // Returning false leaves the touch unconsumed here; the drag is followed by the root
		    // listener, which responds once isPartDragged is set.
		    return false;
		}
		
	};
	
	/**
	 * Set when a thumbnail is pressed and cleared on release or resume; gates the root listener.
	 */
	private boolean isPartDragged = false;
	private class ScreenOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent e) {
        	// With no thumbnail picked, the event is left to other views.
        	if (!isPartDragged) {
        		return false;
        	}
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int x = (int)e.getX();
        	        int y = (int)e.getY();

                    dragable.setPosition(x, y);
                    dragable.invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                	x = (int)e.getX();
        	        y = (int)e.getY();
        	        dragable.setPosition(x, y);
        	        dragable.bringToFront();
        	        dragable.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                	dragable.setVisibility(View.INVISIBLE);
                	x = (int)e.getX();
        	        y = (int)e.getY();
        	        // Dividing by MainActivity.SW and SH undoes the multiplication used in the
        	        // layout, so the bounds below are in the same numbers as the layout sizes.
        	        float referenceX = x / MainActivity.SW;
        	        float referenceY = y / MainActivity.SH;
        	        // the part counts only when dropped over the car area
        	        if (referenceX > 90 && referenceX < 360 && referenceY > 50 && referenceY < 250) {
        	        	String partName = dragable.partName;
        	        	// A key still present is a hidden part not yet placed: its view is shown
        	        	// and the key removed. Any other drop inside the box, such as a repeat or
        	        	// a variant that was not chosen, costs 5 seconds.
        	        	if (remainedCarParts.containsKey(dragable.partName)) {
        	        		ImageView imageView = remainedCarParts.get(partName);
        	        		if (imageView != null) {
        	        			imageView.setVisibility(View.VISIBLE);
        	        		}
        	        		remainedCarParts.remove(dragable.partName);
        	        		processCorrectPart();
        	        	} else {
        	        		processError();
        	        	}
        	        }
                	// Cleared on every release, inside the box or not, so a drop outside is
                	// discarded without penalty.
                	isPartDragged = false;
                	break;
            }
            // Consumes every event while dragging so this listener keeps receiving the MOVE and UP
            // events.
            return true;
        }
    }
}
