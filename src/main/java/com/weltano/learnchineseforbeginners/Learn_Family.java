/*
 * Shows a topic's items in a fixed layout, finding each cell by an id built from the topic name
 * rather than through an adapter. onCreate fills each cell's image, pinyin and Chinese text from
 * resources named with the topic and a 1-based index, tags the cell with that index and keeps it
 * in a list. The activity handles every click itself. A SoundPool holds the intro clip at index 0,
 * which plays on start, and tapping cell n plays clip n after a shared animation. Pause and resume
 * write an exit_app flag to preferences, depending on whether home or back was used.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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

public class Learn_Family extends Activity implements OnClickListener {

	private TextView headText;
	private int itemCount;
	private String topicType, langSuffix;
	private FirebaseAnalytics analytics;
	private LinearLayout headBackground;
	private ImageView homeButton;
	/**
	 * Filled in order in onCreate, so cells.get(i) is the cell tagged i+1; onClick also uses it to
	 * tell cell taps apart from the home button.
	 */
	private ArrayList<LinearLayout> cells = new ArrayList<LinearLayout>();
	private ArrayList<Integer> animIds = new ArrayList<Integer>();
	private Animation animation;
	private Boolean isActive;
	private FrameLayout adContainer;
	private AdView adView;
	private SharedPreferences prefs;
	SoundPool soundPool;
	int silenceSoundId;
	int[] soundIds;

	/**
	 * Iterates itemCount entries, so it relies on onCreate having added exactly that many cells.
	 */
	private void disableCells(){

		for (int i=0; i < itemCount; i++){
			cells.get(i).setEnabled(false);
		}
	}

	private void enableCells(){

		for (int i=0; i < itemCount; i++){
			cells.get(i).setEnabled(true);
		}
	}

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
	 * Loads clips topic0 through topic<itemCount> plus the silent clip; the pool plays at most 5
	 * streams at once.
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
	 * Index 0 plays the intro clip with no animation, because cell n sits at cells.get(n-1). Any
	 * other index animates its cell, plays the silent clip at once and plays the matching clip 200
	 * ms later.
	 */
	private void playCellSound(final int i){

		if (i != 0)
			cells.get(i-1).startAnimation(animation);

		soundPool.play(silenceSoundId, 1, 1, 1, 0, 1f);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				soundPool.play(soundIds[i], 1, 1, 1, 0, 1f);
			}
		}, 200);
	}

	public void onBackPressed() {

		soundPool.release();
		isActive = false;

		Intent intent = new Intent().setClass(this, Topics.class);
		intent.putExtra("envio", "learn");
		startActivity(intent);

		finish();
		overridePendingTransition (R.anim.entrada, R.anim.salida);
	}

	/**
	 * Cells and the home button share this handler; a cell's tag is its 1-based index and is
	 * passed straight to playCellSound.
	 */
	public void onClick(View v) {

		if (cells.contains(v)) {
			playCellSound((int) v.getTag());
		}

		else if (v.getId() == R.id.home) {

			// Same exit steps as onBackPressed: clearing isActive before finish() makes onPause
			// store exit_app as false.
			soundPool.release();
			isActive = false;

			Intent intent = new Intent().setClass(this, Topics.class);
			intent.putExtra("envio", "learn");
			startActivity(intent);

			finish();
			overridePendingTransition (R.anim.entrada, R.anim.salida);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_family);
		overridePendingTransition (R.anim.entrada, R.anim.salida);
		analytics = FirebaseAnalytics.getInstance(this);

		topicType = getIntent().getStringExtra("type");
		// The count arrives as a string extra, and parseInt throws if it is missing or not
		// numeric.
		itemCount = Integer.parseInt(getIntent().getStringExtra("num"));
		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		// An empty suffix selects the base string names, otherwise _trad is appended to every
		// looked-up string.
		if (prefs.getBoolean("is_china_simplificado", true))
			langSuffix="";
		else
			langSuffix = "_trad";

		Typeface quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
		Typeface msmhei = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
		double diagonalPixels = DisplayUtils.getDiagonalPixels(Learn_Family.this);
		double width = DisplayUtils.getScreenWidth(Learn_Family.this);
		
		headText = (TextView) findViewById(R.id.tv_head);
		headText.setText(getResources().getIdentifier("@string/" + topicType + "0" + langSuffix, "string", getApplicationContext().getPackageName()));
		// Sized from the screen diagonal in pixels; for example, a 2000 px diagonal gives 60 px
		// text.
		headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.03*diagonalPixels));
		headText.setTypeface(msmhei);

		headBackground = (LinearLayout) findViewById(R.id.background_head);
		headBackground.setBackgroundResource(R.drawable.shape_head_blue);

		LinearLayout cell;
		ImageView img;
		TextView tvPinyin;
		TextView tvChinese;

		// For each n from 1 to itemCount, finds the views with ids topic_n, topic_n_iv, topic_n_tv
		// and topic_n_tv_chinese. The layout must declare them all, because an unknown name
		// resolves to no view and the calls below then throw.
		for (int i=0; i < itemCount ; i++)
		{
			cell = (LinearLayout) findViewById(getResources().getIdentifier(topicType + "_" + (i+1), "id", getPackageName()));
			img = (ImageView) findViewById(getResources().getIdentifier(topicType + "_" + (i+1) + "_iv", "id", getPackageName()));
			tvPinyin = (TextView) findViewById(getResources().getIdentifier(topicType + "_" + (i+1) + "_tv", "id", getPackageName()));
			tvChinese = (TextView) findViewById(getResources().getIdentifier(topicType + "_" + (i+1) + "_tv_chinese", "id", getPackageName()));

			img.setImageResource(getResources().getIdentifier("@drawable/" + topicType + (i+1), "drawable", getApplicationContext().getPackageName()));
			tvPinyin.setText(getResources().getIdentifier("@string/" + topicType + (i+1) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
			tvChinese.setText(getResources().getIdentifier("@string/" + topicType + (i+1) + langSuffix, "string", getApplicationContext().getPackageName()));
			tvPinyin.setTypeface(quicksand);
			tvChinese.setTypeface(msmhei);
			// Text sizes scale with the screen width in pixels: at 1080 px, pinyin is about 41 px
			// and the Chinese text about 86 px.
			tvPinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.038*width));
			tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.08*width));

			cells.add(cell);
			cells.get(i).setOnClickListener(this);
			cells.get(i).setTag(i+1);
		}

		animIds.add(R.anim.vibrate2);
		animIds.add(R.anim.in_out2);
		Collections.shuffle(animIds);

		// One animation object is shared by every cell; while it runs all cells are disabled, and
		// they are re-enabled 100 ms after it ends.
		animation = AnimationUtils.loadAnimation(getApplicationContext(), animIds.get(0));
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				disableCells();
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
						enableCells();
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
		loadSounds(topicType, itemCount);	
		// Plays the intro clip at index 0 right after loading starts; no cell animates for index
		// 0.
		playCellSound(0);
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
}
