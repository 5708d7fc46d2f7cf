/*
 * Shows one topic as a scrolling grid of cards. The topic name and item count arrive as intent
 * extras. Each card's image, pinyin and Chinese text are looked up by building resource names from
 * the topic name and a 1-based index. A SoundPool holds one clip per index, with the topic's intro
 * clip at index 0, which plays on start. Tapping a card runs a shared animation that blocks
 * further taps and plays that card's clip. Pause and resume write an exit_app flag to preferences,
 * depending on whether the activity was left through home or back.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.minigame.DisplayUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class Learn_Daysweek extends Activity {

	private TextView headText;
	private String topicType, langSuffix;
	private FirebaseAnalytics analytics;
	private LinearLayout headBackground;
	private	double diagonalInches, diagonalPixels;
	private ImageView homeButton;
	private GridView gridView;
	/**
	 * Holds the two candidate animation resources; after shuffling, the first one becomes the
	 * single animation shared by every card tap.
	 */
	private ArrayList<Integer> animIds = new ArrayList<Integer>();
	private Animation animation;
	/**
	 * Set to false only by the home and back paths; onPause reads it to choose the exit_app value,
	 * and onResume sets it back to true.
	 */
	private Boolean isActive;
	private int itemCount;
	private FrameLayout adContainer;
	private AdView adView;
	private SharedPreferences prefs;
	SoundPool soundPool;
	int silenceSoundId;
	/**
	 * soundIds[0] is the intro clip and soundIds[n] belongs to the card tagged n, so the array has
	 * one more slot than there are cards.
	 */
	int[] soundIds;

	/**
	 * Called when the animation starts, so taps are ignored until the animation listener
	 * re-enables the grid.
	 */
	private void disableGrid(){
		gridView.setEnabled(false);
		gridView.setClickable(false);
	}

	private void enableGrid(){
		gridView.setEnabled(true);
		gridView.setClickable(true);
	}

	/**
	 * The adaptive banner API takes a width in dp, so the pixel width is divided by density; for
	 * example, 1080 px at density 2.75 gives 392 dp.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Raw resource names are the topic plus an index, so topic t with itemCount 7 loads clips t0
	 * through t7; the silent clip is loaded separately. The pool plays at most 5 streams at once.
	 */
	private void loadSounds(String topic, Integer itemCount){

		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[itemCount+1];

		for (int i=0; i < itemCount+1; i++){
			soundIds[i] = soundPool.load(this, getResources().getIdentifier("@raw/" + topic + i, "raw", getApplicationContext().getPackageName()), 0);	
		}

		silenceSoundId = soundPool.load(this, R.raw.vacio, 0);
	}

	/**
	 * Starts the shared animation on the tapped card and plays the silent clip at once, then plays
	 * the clip indexed by the card's tag 200 ms later.
	 */
	private void playItemFeedback(final LinearLayout item){

		item.startAnimation(animation);
		soundPool.play(silenceSoundId, 1, 1, 1, 0, 1f);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				soundPool.play(soundIds[(int) item.getTag()], 1, 1, 1, 0, 1f);
			}
		}, 200);		
	}

	/**
	 * Same silent-then-delayed pattern as a tap, but it waits 500 ms, plays the intro clip at
	 * index 0 and runs no animation.
	 */
	private void playIntro(){
		soundPool.play(silenceSoundId, 1, 1, 1, 0, 1f);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
			}
		}, 500);
	}

	/**
	 * Releases the pool and clears isActive before finish(), so the following onPause stores
	 * exit_app as false; the home button repeats these steps.
	 */
	public void onBackPressed() {

		soundPool.release();
		isActive = false;

		Intent intent = new Intent().setClass(this, Topics.class);
		intent.putExtra("envio", "learn");
		startActivity(intent);

		finish();
		overridePendingTransition (R.anim.entrada, R.anim.salida);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_daysweek);

		overridePendingTransition (R.anim.entrada, R.anim.salida);
		analytics = FirebaseAnalytics.getInstance(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		// An empty suffix selects the base string names, otherwise _trad is appended; the header
		// and every card use the same suffix.
		if (prefs.getBoolean("is_china_simplificado", true))
			langSuffix="";
		else
			langSuffix = "_trad";

		topicType = getIntent().getStringExtra("type");
		// The count arrives as a string extra, and parseInt throws if it is missing or not
		// numeric. It fixes both the number of cards and the number of clips.
		itemCount = Integer.parseInt(getIntent().getStringExtra("num"));
		Typeface quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
		Typeface msmhei = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
		double width = DisplayUtils.getScreenWidth(Learn_Daysweek.this);
		diagonalPixels = DisplayUtils.getDiagonalPixels(Learn_Daysweek.this);
		diagonalInches =  DisplayUtils.getDiagonalInches(Learn_Daysweek.this);

		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				soundPool.release();
				isActive = false;

				Intent intent = new Intent().setClass(Learn_Daysweek.this, Topics.class);
				intent.putExtra("envio", "learn");
				startActivity(intent);

				finish();
				overridePendingTransition (R.anim.entrada, R.anim.salida);
			}
		});

		headText = (TextView) findViewById(R.id.tv_head);
		// The header uses the string named topic + 0 + suffix, matching the intro clip at index 0.
		headText.setText(getResources().getIdentifier("@string/" + topicType + "0" + langSuffix, "string", getApplicationContext().getPackageName()));
		// Sized from the screen diagonal in pixels; for example, a 2000 px diagonal gives 60 px
		// text.
		headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.03*diagonalPixels));
		headText.setTypeface(msmhei);

		headBackground = (LinearLayout) findViewById(R.id.background_head);
		headBackground.setBackgroundResource(R.drawable.shape_head_blue);

		gridView = (GridView) findViewById(R.id.gridview);
		// Each card is 95% of the screen width, and the full width is passed separately as the
		// base for text sizes.
		gridView.setAdapter(new ImageAdapter(Learn_Daysweek.this, (int)(0.95*width/1), Double.valueOf(width), quicksand,itemCount, topicType));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				playItemFeedback((LinearLayout) v);
			}
		});

		animIds.add(R.anim.vibrate2);
		animIds.add(R.anim.in_out2);
		// Shuffling two entries and taking the first picks one of the two animations at random on
		// each launch.
		Collections.shuffle(animIds);

		animation = AnimationUtils.loadAnimation(getApplicationContext(), animIds.get(0));
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				disableGrid();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						enableGrid();
					}
				}, 100);
			}
		});	

		// Premium users get no banner. Otherwise the banner is built in code, given the adaptive
		// height for the current width, and loaded.
		if (!prefs.getBoolean("isPremium", false)){

			adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.banner_id));		
			adContainer.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			AdSize adSize = getAdSize();
			adView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					adSize.getHeightInPixels(this)));

			adView.setAdSize(adSize);
			adView.loadAd(adRequest);
		}
		// Sounds load after all views are set up, and the intro is queued right away.
		loadSounds(topicType, itemCount);
		playIntro();
	}

	/**
	 * Stores exit_app as true only when isActive is still true, meaning the activity was paused
	 * without going through home or back.
	 */
	protected void onPause() {

		super.onPause();

		if (isActive == false){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("exit_app", false);
			editor.commit(); 
		}
		else{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("exit_app", true);
			editor.commit(); 
		}
	}

	/**
	 * Each return to the foreground resets isActive and clears exit_app.
	 */
	public void onResume() {

		super.onResume();
		isActive = true;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("exit_app", false);
		editor.commit(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
	
	/**
	 * Binds grid positions to resources: position p shows drawable topic(p+1) and the strings
	 * topic(p+1)_pinyin and topic(p+1), each with the language suffix.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private Integer itemCount;
		private int cellWidth;
		private Double baseTextSize;
		private Typeface typeface;
		private LinearLayout.LayoutParams cellParams;
		private String topicName;

		public ImageAdapter(Context context, int cellWidth, Double overallWidth, Typeface typeface, Integer itemCount, String topicName) {
			this.context = context;
			this.baseTextSize = overallWidth;
			this.cellWidth = cellWidth;
			this.typeface = typeface;
			this.itemCount = itemCount;
			this.topicName = topicName;
			// All cards share one params object whose height is 40% of the width; for example, a
			// 1026 px width gives a 410 px height.
			this.cellParams = new LinearLayout.LayoutParams(this.cellWidth, (int)(this.cellWidth*0.4));
		}

		/**
		 * The position count equals itemCount; getItem and getItemId just return the position.
		 */
		public int getCount() {
			return this.itemCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The card layout is inflated only when no recycled view is given; a recycled view is
			// fully rebound below, so no card keeps another position's content.
			if (convertView == null) {  
				View v = new View(this.context);
				convertView = getLayoutInflater().inflate(R.layout.mygrid, parent, false);
			}

			LinearLayout llHijo; 
			LinearLayout llNieto; 
			ImageView ivView;
			TextView tvPinyin;
			TextView tvHanzi;

			llHijo = (LinearLayout)convertView.findViewById(R.id.llhijo);
			llNieto = (LinearLayout)convertView.findViewById(R.id.llnieto);
			ivView = (ImageView)convertView.findViewById(R.id.iv);
			tvPinyin = (TextView)convertView.findViewById(R.id.tv);
			tvHanzi = (TextView)convertView.findViewById(R.id.tv_chinese);

			llNieto.setLayoutParams(this.cellParams);
			ivView.setImageResource(getResources().getIdentifier("@drawable/" + topicName + (position+1), "drawable", Learn_Daysweek.this.getApplicationContext().getPackageName()));
			tvPinyin.setText(getResources().getIdentifier("@string/" + topicName + (position+1) + "_pinyin" + langSuffix, "string", Learn_Daysweek.this.getApplicationContext().getPackageName()));
			tvHanzi.setText(getResources().getIdentifier("@string/" + topicName + (position+1) + langSuffix, "string", Learn_Daysweek.this.getApplicationContext().getPackageName()));
			// The tag is position+1 so it indexes soundIds past the intro at 0; for example, the
			// first card plays soundIds[1].
			llHijo.setTag(position+1);
			tvPinyin.setTypeface(typeface);
			// Text sizes are fractions of the screen width in pixels: at 1080 px, pinyin is about
			// 41 px and the Chinese text about 65 px.
			tvPinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.038*this.baseTextSize));
			tvHanzi.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.06*this.baseTextSize));

			return convertView;
		}
	} 
}
