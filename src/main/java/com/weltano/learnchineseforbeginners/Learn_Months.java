/*
 * Shows one topic as a grid of tappable cards and plays each card's recorded sound when it is
 * tapped. The intent extras "type" and "num" name the topic and the card count, and every
 * drawable, string and raw resource is then looked up by name from them. onCreate sets up the
 * header, the grid, a tap animation picked at random and an optional banner, then loads the sounds
 * and plays the intro. Sound index 0 belongs to the header and intro, and the card at position p
 * carries tag p + 1 and plays sound[p + 1]. Home and back both release the SoundPool and return to
 * Topics.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.minigame.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Learn_Months extends Activity {

	/**
	 * Set true in onResume and false on the home and back paths; onPause reads it to decide what
	 * to write to "exit_app".
	 */
	private Boolean resumed;
	private GridView gridview;

	private LinearLayout background_head;
	private ImageView homeButton;
	private TextView tvhead;
    private AdView adView;

	private FirebaseAnalytics mFirebaseAnalytics;
	private String type;
	private SharedPreferences prefs;
	private String language_suffix;
	/**
	 * Number of cards; it is also the highest sound index, since sounds run from 0 to num.
	 */
	private int num;
	private double screenWidth, screenInches, pixelDiagonal;
	SoundPool soundPool;
	/**
	 * SoundPool ids: index 0 is the intro clip and indexes 1..num match the card tags.
	 */
	int[] sound;
	/**
	 * Id of R.raw.vacio, played just before every intro or card sound.
	 */
	int silentSound;

	/**
	 * Holds the two candidate animation ids; a shuffle picks one per activity instance.
	 */
	private ArrayList<Integer> anim_ids = new ArrayList<>();
	/**
	 * One Animation shared by every card; its listener blocks grid taps while it runs.
	 */
	private Animation animation;
    private FrameLayout mAdViewContainer;

	/**
	 * Called from onAnimationStart, so taps during an animation are ignored.
	 */
	private void disable_grid() {
		gridview.setEnabled(false);
		gridview.setClickable(false);
	}

	private void enable_grid() {
		gridview.setEnabled(true);
		gridview.setClickable(true);
	}


    /**
     * Converts the screen width from pixels to dp for the adaptive banner; e.g. 1080 px at density
     * 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width and return it for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

	/**
	 * Creates a pool of at most 5 streams and loads num + 1 raw resources named type followed by
	 * 0..num; with num 3 that is four clips, ids stored in sound[0..3].
	 */
	private void load_sounds(String type, Integer num) {

		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		sound = new int[num + 1];
		for (int i = 0; i < num + 1; i++) {
			sound[i] = soundPool.load(this, getResources().getIdentifier(
					"@raw/" + type + i, "raw", getApplicationContext().getPackageName()), 0);
		}

		// Loaded after the topic clips, so the topic ids come first in the pool.
		silentSound = soundPool.load(this, R.raw.vacio, 0);
	}

	/**
	 * Starts the shared animation on the tapped card, plays the silent clip at once and then the
	 * card's own clip 200 ms later, using the tag getView stored as position + 1.
	 */
	private void animate_and_play(final LinearLayout ll) {

		ll.startAnimation(animation);

		soundPool.play(silentSound, 1, 1, 1, 0, 1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				soundPool.play(sound[(int) ll.getTag()], 1, 1, 1, 0, 1);
			}
		}, 200);
	}

	/**
	 * Same silent-then-real pattern as a card tap, but with a 500 ms delay and the header clip at
	 * index 0.
	 */
	private void play_sound_intro() {

		soundPool.play(silentSound, 1, 1, 1, 0, 1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				soundPool.play(sound[0], 1, 1, 1, 0, 1);
			}
		}, 500);
	}

	@Override
	public void onBackPressed() {
		
		// Releases the pool and clears resumed before leaving, so the onPause that follows writes
		// "exit_app" as false; Topics is started with "envio" set to "learn".
		soundPool.release();
		resumed = false;

        Intent intent = new Intent(Learn_Months.this, Topics.class);
        intent.putExtra("envio", "learn");
        startActivity(intent);
        finish();

		overridePendingTransition(R.anim.entrada, R.anim.salida);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_months);
		overridePendingTransition(R.anim.entrada, R.anim.salida);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Learn_Months.this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The same preferences file supplies the script choice and "isPremium" and receives
		// "exit_app".
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		
		// A missing key counts as simplified; the suffix "_trad" is appended to every string
		// resource name, e.g. type + "0" + "_trad" for the header.
		if (prefs.getBoolean("is_china_simplificado", true) == true) {
			
			language_suffix = "";
			
		}
		else {
			
			language_suffix = "_trad";
		}
		type = getIntent().getStringExtra("type");
		
		// num must arrive as a decimal string extra; parseInt throws on null or non-numeric text.
		num =  Integer.parseInt(getIntent().getStringExtra("num"));
		 Typeface myCustomFont = Typeface.createFromAsset(getAssets(),
		 "fonts/quicksand.otf");
		
		 Typeface myChineseFont = Typeface.createFromAsset(getAssets(),
		 "fonts/MSMHei.ttf");

		screenWidth = DisplayUtils.getScreenWidth(this);
		pixelDiagonal = DisplayUtils.getDiagonalPixels(this);
		screenInches = DisplayUtils.getDiagonalInches(this);
		
		homeButton = (ImageView) findViewById(R.id.home);
		
	    homeButton.setOnClickListener(new View.OnClickListener() {	        
	        @Override
			public void onClick(View v) {
		    	
	        	soundPool.release();	
	        	resumed = false;



                Intent intent = new Intent(Learn_Months.this, Topics.class);
                intent.putExtra("envio", "learn");
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.entrada, R.anim.salida);
		     
	        }
	    });
	    
		
		tvhead = (TextView) findViewById(R.id.tv_head);
		// The header uses the index-0 string, the same index as the intro sound.
		tvhead.setText(getResources().getIdentifier("@string/" + type + 0 + language_suffix, "string",
				getApplicationContext().getPackageName()));
		// Header size is 3% of the diagonal in pixels; a 2000 px diagonal gives 60 px.
		tvhead.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03 * pixelDiagonal));
		tvhead.setTypeface(myChineseFont);
		
		background_head = (LinearLayout) findViewById(R.id.background_head);
		

		
				
		background_head.setBackgroundResource(R.drawable.shape_head_blue);
				
		gridview = (GridView) findViewById(R.id.gridview);
				

		// Each cell is half of 95% of the screen width; 1080 px gives (int) 513.0 = 513 px.
		gridview.setAdapter(new MonthAdapter(Learn_Months.this, (int) (0.95 * screenWidth / 2), screenWidth,
				myCustomFont, num, type));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The cast and the later getTag assume the item root is the llhijo LinearLayout,
				// because that is the view getView tags.
				LinearLayout ll = (LinearLayout) v;

				animate_and_play(ll);

			}
		});
		
		anim_ids.add(R.anim.vibrate2);
		anim_ids.add(R.anim.in_out2);

		// Pick one of the two animations at random
		Collections.shuffle(anim_ids);

		// Loaded once here, so every tap replays this same Animation object.
		animation = AnimationUtils.loadAnimation(getApplicationContext(), anim_ids.get(0));

		// The grid stays disabled while the animation runs
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				// The grid is re-enabled 100 ms after the animation ends, not at the exact end.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						enable_grid();

					}

				}, 100);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

				disable_grid();
			}
		});




		// Ads are shown when "isPremium" is false or missing.
		if (prefs.getBoolean("isPremium", false) == false){

            mAdViewContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            // Create the banner view inside its container.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            mAdViewContainer.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // The container is given the banner's own pixel height at full width, then the
            // matching size is set on the banner.
            AdSize adSize = getAdSize();
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this));

            // Size the ad view to the ad's height
            adView.setLayoutParams(lParams);
            adView.setAdSize(adSize);

            // Start loading the ad.
            adView.loadAd(adRequest);


        }
		
		// Runs last in onCreate, so the pool and sound array exist before the intro plays and
		// before any tap.
		load_sounds(type, num);
		
		play_sound_intro();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// "exit_app" becomes true only when the pause comes while resumed is still true, i.e. not
		// through the home or back path.
		if (!resumed) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("exit_app", false);
			editor.commit();

		}
		
		else {
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("exit_app", true);
			editor.commit();

		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Each resume resets "exit_app" to false.
		resumed = true;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("exit_app", false);
		editor.commit();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is released again here even when home or back already released it.
		soundPool.release();
	}

	
	/**
	 * Card at position i shows the drawable type + (i + 1), the pinyin string type + (i + 1) +
	 * "_pinyin" + suffix and the character string type + (i + 1) + suffix, so resource names run
	 * from 1 to num.
	 */
	public class MonthAdapter extends BaseAdapter {

		private Context context;
		private int cellWidth;
		private Double screenWidth;
		private Typeface myCustomFont;
		private Integer num;
		private String type;
		private LinearLayout.LayoutParams params;

		public MonthAdapter(Context context, int cellWidth, Double screenWidth, Typeface myCustomFont,
				Integer num, String type) {
			this.context = context;
			this.screenWidth = screenWidth;
			this.cellWidth = cellWidth;
			this.myCustomFont = myCustomFont;
			this.num = num;
			this.type = type;

			// One LayoutParams shared by every cell: the cell width and 0.7 of it as the height,
			// e.g. 513 × 359.
			params = new LinearLayout.LayoutParams(this.cellWidth, (int) (this.cellWidth * 0.7));
		}

		@Override
		public int getCount() {
			// Matches the card indexes 1..num that the resource names and sounds use.
			return num;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View grid;
			LinearLayout llHijo, llNieto;
			ImageView iv;
			TextView tv, tv_chinese;

			// Inflates mygrid only when no recycled view is given; recycled views are refilled
			// below.
			if (convertView == null) {
				new View(context);
				LayoutInflater inflater = getLayoutInflater();

				grid = inflater.inflate(R.layout.mygrid, parent, false);
			} else {
				grid = convertView;
			}

			llHijo = (LinearLayout) grid.findViewById(R.id.llhijo);			
			llNieto = (LinearLayout) grid.findViewById(R.id.llnieto);			
			llNieto.setLayoutParams(params);

			iv = (ImageView) grid.findViewById(R.id.iv);
			tv = (TextView) grid.findViewById(R.id.tv);
			tv_chinese = (TextView) grid.findViewById(R.id.tv_chinese);
			iv.setImageResource(getResources().getIdentifier("@drawable/" + type + (position + 1), "drawable",
					getApplicationContext().getPackageName()));
			tv.setText(getResources().getIdentifier("@string/" + type + (position + 1) + "_pinyin" + language_suffix, "string",
					getApplicationContext().getPackageName()));
			tv_chinese.setText(getResources().getIdentifier("@string/" + type + (position + 1) + language_suffix, "string",
					getApplicationContext().getPackageName()));
			// The tag is the index of the item's sound
			llHijo.setTag(position + 1);

			tv.setTypeface(myCustomFont);
			// Sizes scale with screen width; 1080 px gives 41.04 px pinyin and 64.8 px characters.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.038 * screenWidth));
			tv_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.060 * screenWidth));



			return grid;
		}

	}
	

}
