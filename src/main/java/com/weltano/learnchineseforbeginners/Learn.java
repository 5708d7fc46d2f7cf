/*
 * Shows one topic as a grid of picture tiles, each with pinyin and a Chinese word, and plays the
 * tile's recorded clip when it is tapped. The "type" and "num" intent extras give a resource-name
 * prefix and a tile count, and every image, string and clip is found by name from that prefix plus
 * an index, with index 0 kept for the topic title. onCreate shows a blocking spinner, builds the
 * header, grid, tap animation and optional banner, and calls loadSounds last. The spinner closes
 * and the title clip plays only when the pool reports the silent clip loaded. Home and back both
 * release the pool and return to Topics, and the lifecycle methods store an exit_app flag in
 * shared preferences.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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

import app.minigame.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Learn extends Activity{

	private ImageView homeButton;
	private GridView gridView;
	private TextView headTitle;
	/**
	 * Resource-name prefix from the "type" extra, joined with an index to find drawables, strings
	 * and raw clips.
	 */
	private String topicType;
	/**
	 * Tile count from the "num" extra; soundIds has count + 1 entries because index 0 is the title
	 * clip.
	 */
	private int count;
	private Animation animation;
	/**
	 * Set true in onResume and false just before leaving through home or back; onPause reads it to
	 * choose the exit_app value.
	 */
	private Boolean resumed;
	private ArrayList<Integer> animationIds = new ArrayList<Integer>();
	private double screenMetric;
	/**
	 * Screen diagonal in pixels; the header text is 3% of it, e.g. 2200 px gives 66 px.
	 */
	private double screenSize;
	private LinearLayout headerLayout;
	private SharedPreferences prefs;
	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * Empty for simplified Chinese, which is also the default when no preference is stored, and
	 * "_trad" otherwise; appended to string names.
	 */
	private String langSuffix;
	
	SoundPool soundPool;
	/**
	 * Pool sample ids: index 0 is the title clip and index i is the clip for the tile tagged i.
	 */
	int[] soundIds;
	/**
	 * Sample id of the silent clip, played ahead of every spoken clip and used to detect that
	 * loading has finished.
	 */
	int silenceSoundId;

	private ProgressDialog loadingDialog = null;
	
	
	/**
	 * Runs when the tap animation starts, so further taps are ignored until enableGrid runs.
	 */
	private void disableGrid() {
		gridView.setEnabled(false);
		gridView.setClickable(false);
	}

	private void enableGrid() {
		gridView.setEnabled(true);
		gridView.setClickable(true);
	}
	/**
	 * Converts the screen width to dp for an anchored adaptive banner, e.g. 1080 px at density
	 * 2.75 gives 392 dp after truncation.
	 */
	private AdSize buildAdSize() {

		Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);

	    float widthPixels = metrics.widthPixels;
	    float density = metrics.density;
	    int adWidth = (int) (widthPixels / density);
		
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	/**
	 * Loads clips named topicType0 through topicTypeN from res/raw, then the silent clip; count
	 * and topicType must already be set.
	 */
	@SuppressWarnings("deprecation")
	private void loadSounds()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttrib = new AudioAttributes.Builder()
			  .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
			  .setUsage(AudioAttributes.USAGE_GAME)
			  .build();
			
			 soundPool = new SoundPool.Builder()
			  .setMaxStreams(5)
			  .setAudioAttributes(audioAttrib)
			  .build();
		}else{
			soundPool = new SoundPool(5,  AudioManager.STREAM_MUSIC, 0);
		}
		 soundPool.release();
		 soundPool = new SoundPool(5,  AudioManager.STREAM_MUSIC, 0);
		 
		 // For count = 12 this makes 13 slots and loads topicType0 through topicType12.
		 soundIds = new int[count + 1];
		 for(int i = 0; i < count + 1; i++)
		 {
			 soundIds[i] = soundPool.load(this, getResources().getIdentifier("@raw/"+topicType+i, "raw", getApplicationContext().getPackageName()), 0);
		 }
		 
		 // The listener reads silenceSoundId when it fires, not when it is registered, so it sees
		 // the id that the last load call below stores.
		 soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The loading dialog closes, and the title sound plays, once the silent clip,
				// loaded last, has completed.
				if(sampleId == silenceSoundId)
				{
					dismissLoading();
					playDefaultSound();
				}
			}
		});
		 
		 silenceSoundId = soundPool.load(this, R.raw.vacio, 0);
		 
	}
	
	/**
	 * Starts the shared animation on the tapped tile, plays the silent clip at once and the tile's
	 * own clip 200 ms later; the tag set in getView indexes soundIds.
	 */
	private void playTapSound(final LinearLayout tile)
	{
		 tile.startAnimation(animation);
		 soundPool.play(silenceSoundId, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
		 new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run() {
					soundPool.play(soundIds[(Integer) tile.getTag()], (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
				}
			}, 200);
	} 
	
	/**
	 * Same silent-then-spoken sequence for the title clip at index 0, with a 500 ms gap; called
	 * from the load-complete callback.
	 */
	private void playDefaultSound()
	{
		 soundPool.play(silenceSoundId, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
		 new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() {
				soundPool.play(soundIds[0], (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
			}
		}, 500);
	} 
	
	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public void dismissLoading() {
	    if (loadingDialog != null) {
	    	loadingDialog.dismiss();
	    	loadingDialog = null;
	    }
    }

    /**
     * The spinner cannot be cancelled, so the screen stays blocked until dismissLoading runs.
     */
    public void showLoading(Context context) {
    	loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true); 
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
    
    /**
     * Releases the pool, marks the exit as deliberate for onPause, and opens Topics with
     * envio=learn in place of the default back behaviour; the home button does the same.
     */
    @Override
	public void onBackPressed() {
    	 soundPool.release();
		 resumed=false;
		 Intent intent = new Intent(Learn.this, Topics.class);
		 intent.putExtra("envio", "learn");
		 startActivity(intent);
		 finish();
		 overridePendingTransition(R.anim.entrada, R.anim.salida);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn);
		overridePendingTransition(R.anim.entrada, R.anim.salida);
		
		showLoading(Learn.this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		
		// The preference defaults to true, so with no stored choice the strings without a suffix
		// are used.
		if(prefs.getBoolean("is_china_simplificado", true)) {
			langSuffix = "";
		}else{
			langSuffix = "_trad";
		}
		
		topicType = getIntent().getStringExtra("type");
		// Integer.parseInt throws NumberFormatException if "num" is missing or not an integer.
		count = Integer.parseInt(getIntent().getStringExtra("num"));
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/quicksand.otf");
		Typeface typeChinese = Typeface.createFromAsset(getAssets(),"fonts/MSMHei.ttf");
		double infoPixels = DisplayUtils.getScreenWidth(this);
		
		screenSize = DisplayUtils.getDiagonalPixels(this);
		screenMetric = DisplayUtils.getDiagonalInches(this);
		
		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 soundPool.release();
				 resumed=false;
				 Intent intent = new Intent(Learn.this, Topics.class);
				 intent.putExtra("envio", "learn");
				 startActivity(intent);
				 finish();
				 overridePendingTransition(R.anim.entrada, R.anim.salida);
				 
				 
			}
		});

		
		headTitle = ((TextView)findViewById(R.id.tv_head));
		// The title string is topicType + "0" + suffix, e.g. numero0_trad for the traditional
		// number topic.
		headTitle.setText(getResources().getIdentifier("@string/"+topicType+"0"+langSuffix,"string", getApplicationContext().getPackageName()));
		headTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenSize*0.03));
		headTitle.setTypeface(typeChinese);
		headerLayout = (LinearLayout)findViewById(R.id.background_head);
		headerLayout.setBackgroundResource(R.drawable.shape_head_blue);
		
		gridView = (GridView) findViewById(R.id.gridview);
		// Tile width is 95% of the screen width divided by three, e.g. 1080 px gives 342 px; the
		// screen width is also passed as the text scale.
		gridView.setAdapter(new GridAdapter(this, (int)(infoPixels*0.95/3), infoPixels,type, typeChinese, count, topicType));
		
		gridView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
					// The clicked view is the inflated tile row; the cast and the tag lookup
					// depend on the tagged llhijo layout being that row.
					playTapSound((LinearLayout)view);
			}
			
		});
		
		animationIds.add(R.anim.vibrate2);
		animationIds.add(R.anim.in_out2);
		// Shuffling two ids picks one animation at random per activity, and that single Animation
		// object is reused for every tap.
		Collections.shuffle(animationIds);
		animation = AnimationUtils.loadAnimation(getApplicationContext(), animationIds.get(0));

		
		// With disableGrid and enableGrid, this blocks taps from the start of an animation until
		// 100 ms after it ends.
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() {
						enableGrid();
					}
				}, 100);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {	
				 disableGrid();                               
			}
		});
		
		// The banner is added only for non-premium users; the container takes its height from the
		// adaptive size so it matches the ad.
		if(!prefs.getBoolean("isPremium", false)) {
			adContainer=(FrameLayout)findViewById(R.id.ad_view_container);
			adView=new AdView(this);
			adView.setAdUnitId(getString(R.string.banner_id));
			adContainer.addView(adView);
			
			AdRequest request=new AdRequest.Builder().build();
			
			AdSize adSize=buildAdSize(); 

		    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    		FrameLayout.LayoutParams.MATCH_PARENT,
		    		adSize.getHeightInPixels(this));
		    adView.setLayoutParams(params);

		    adView.setAdSize(adSize);
			adView.loadAd(request);
		}

		// Runs last so count and topicType are already set; its completion callback closes the
		// spinner shown above.
		loadSounds();
	}
	
	/**
	 * Fills each tile with an image, pinyin and Chinese word looked up by position + 1, because
	 * index 0 is the title.
	 */
	public class GridAdapter extends BaseAdapter 
	{
		private Context context;
		private int tileWidth;
		private Integer itemCount;
		private LinearLayout.LayoutParams tileParams;
		private String topicType;
		/**
		 * Screen width in pixels; all text sizes are fractions of it.
		 */
		private Double scale;
		private Typeface typefacePinyin;
		private Typeface typefaceChinese;

		public GridAdapter(Context context, int tileWidth, Double scale, Typeface typefacePinyin, Typeface typefaceChinese, Integer itemCount, String topicType) {
			this.context = context;
			this.scale = scale;
			this.tileWidth = tileWidth;
			this.typefacePinyin = typefacePinyin;
			this.typefaceChinese = typefaceChinese;
			this.itemCount = itemCount;
			this.topicType = topicType;
			// Tiles are 1.6 times as tall as they are wide, e.g. 342 x 547 px.
			this.tileParams = new LinearLayout.LayoutParams(this.tileWidth, (int) (this.tileWidth*1.6));
		}

		@Override
		public int getCount() {
			return this.itemCount;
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;
			LinearLayout noParent = null;
			if (row == null) {
				row = new View(context);
				row = getLayoutInflater().inflate(R.layout.mygrid, parent, false);
			}

			noParent = (LinearLayout) row.findViewById(R.id.llhijo);
			LinearLayout llNieto = (LinearLayout) row.findViewById(R.id.llnieto);
			llNieto.setLayoutParams(this.tileParams);

			ImageView iv = (ImageView) row.findViewById(R.id.iv);
			TextView text = (TextView) row.findViewById(R.id.tv);
			TextView text_chinese = (TextView) row.findViewById(R.id.tv_chinese);
			
			// Images in the number topic get the same extra padding on all four sides.
			if(topicType.equals("numero"))
			{
				iv.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_minigame4_tv), 
						getResources().getDimensionPixelSize(R.dimen.padding_minigame4_tv), 
						getResources().getDimensionPixelSize(R.dimen.padding_minigame4_tv), 
						getResources().getDimensionPixelSize(R.dimen.padding_minigame4_tv));
			}
			
			// Position 0 shows resources named topicType1, position 1 shows topicType2, and so on.
			iv.setImageResource(getResources().getIdentifier("@drawable/"+topicType+(position+1),"drawable", getApplicationContext().getPackageName()));
			text.setText(getResources().getIdentifier("@string/"+topicType+(position+1)+"_pinyin"+langSuffix,"string", getApplicationContext().getPackageName()));
		    String chineseWord = getResources().getString(getResources().getIdentifier("@string/"+topicType+(position+1)+langSuffix,"string", getApplicationContext().getPackageName()));
		    text_chinese.setText(chineseWord);

			// the tag is the index into soundIds for this tile
			noParent.setTag((position+1));
			text.setTypeface(this.typefacePinyin);
			text_chinese.setTypeface(typefaceChinese);
			// Pinyin is 3.8% of the screen width, e.g. 41 px on a 1080 px screen.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(this.scale*0.038));
			// Longer words get smaller text: at 1080 px, more than four chars gives 64.8 px,
			// exactly four gives 75.6 px and fewer gives 86.4 px.
			if(chineseWord.length() > 4)
			{
				text_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(this.scale*0.060));
			}else if(chineseWord.length() == 4) {
				text_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(this.scale*0.070));
			}else {
				text_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(this.scale*0.080));
			}
			
			return row;
		}
	}

	/**
	 * Writes exit_app false when leaving through home or back (resumed cleared) and true for any
	 * other pause; commit writes synchronously.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(!resumed)
		{
			Editor editor = prefs.edit();
			editor.putBoolean("exit_app",false);
			editor.commit();	
		}else {
			Editor editor = prefs.edit();
			editor.putBoolean("exit_app",true);
			editor.commit();
		}
	}
	

	/**
	 * Clears exit_app each time the activity returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumed=true;	
		Editor editor = prefs.edit();
		editor.putBoolean("exit_app",false);
		editor.commit();
		
	}

	/**
	 * Covers exits other than home and back, which release the pool themselves.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
}
