/*
 * Shows a topic as a grid of image-only tiles, each playing its recorded clip when it is tapped,
 * using the same name-based lookup as the picture grid: prefix plus index, with index 0 for the
 * title. onCreate shows a spinner and posts a fixed 1500 ms timer that closes it and plays the
 * title clip. It then builds the header, grid, tap animation and optional banner, and calls
 * loadSounds last. Tile height depends on the screen diagonal in inches, and home, back and the
 * lifecycle methods behave as in the picture grid.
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

public class Learn_Abc extends Activity{

	private ImageView homeButton;
	private GridView gridView;
	private String topicType;
	private int count;
	private Animation animation;
	private Boolean resumed;
	private ArrayList<Integer> animationIds = new ArrayList<Integer>();
	/**
	 * Diagonal in inches, read by the adapter to choose tile height; onCreate hides it with a
	 * local diagonal in pixels for the header text.
	 */
	private double screenSize;
	private LinearLayout headerLayout;
	private TextView headTitle;
	private SharedPreferences prefs;
	/**
	 * Empty for simplified Chinese, the default, and "_trad" otherwise.
	 */
	private String langSuffix;

	
	SoundPool soundPool;
	/**
	 * Index 0 is the title clip; index i is the clip for the tile tagged i.
	 */
	int[] soundIds;
	int silenceSoundId;

	private ProgressDialog loadingDialog = null;

    private FrameLayout adContainer;

    private AdView adView;
	
	
	/**
	 * Called when the tap animation starts; enableGrid runs 100 ms after it ends.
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
	 * Width in dp for the adaptive banner, e.g. 1080 px at density 2.75 gives 392 dp.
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
	 * Loads topicType0 through topicTypeN and then the silent clip; no completion listener is set,
	 * and the title clip is started by the timer in onCreate.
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
		}else {
			 soundPool = new SoundPool(5,  AudioManager.STREAM_MUSIC, 0);
		}
		
		 // For count = 26 this makes 27 slots, loading topicType0 through topicType26.
		 soundIds = new int[count + 1];
		 for(int i = 0; i < count + 1; i++)
		 {
			 soundIds[i] = soundPool.load(this, getResources().getIdentifier("@raw/"+topicType+i, "raw", getApplicationContext().getPackageName()), 0);
		 }
		 
		 silenceSoundId = soundPool.load(this, R.raw.vacio, 0);
		 
	}
	
	/**
	 * Animates the tile, plays the silent clip, then plays the clip indexed by the tile's tag 200
	 * ms later.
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
	 * Silent clip, then the title clip 500 ms later; called once, from the 1500 ms timer.
	 */
	private void playDefaultSound() {
		 soundPool.play(silenceSoundId, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
		 new Handler().postDelayed(new Runnable() {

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
     * The spinner cannot be cancelled; only the timer in onCreate closes it.
     */
    public void showLoading(Context context) {
    	loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true); 
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Releases the pool, marks the exit as deliberate, and opens Topics with envio=learn; the home
     * button does the same.
     */
    @Override
	public void onBackPressed() {
		 soundPool.release();
		 resumed=false;
		 Intent intent = new Intent(Learn_Abc.this, Topics.class);
		 intent.putExtra("envio", "learn");
		 startActivity(intent);
		 finish();
		 overridePendingTransition(R.anim.entrada, R.anim.salida);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_abc);
		overridePendingTransition(R.anim.entrada, R.anim.salida);
		
		showLoading(Learn_Abc.this);
		
		// Closes the spinner and plays the title clip after a fixed 1500 ms, whether or not the
		// clips have finished loading.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissLoading();
				playDefaultSound();
				
			}
			
		}, 1500);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		
		if(prefs.getBoolean("is_china_simplificado", true)) {
			langSuffix = "";
		}else {
			langSuffix = "_trad";
		}
		
		topicType = getIntent().getStringExtra("type");
		// Throws NumberFormatException if "num" is missing or not an integer.
		count = Integer.parseInt(getIntent().getStringExtra("num"));
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/quicksand.otf");
		Typeface typeChinese = Typeface.createFromAsset(getAssets(),"fonts/MSMHei.ttf");
		
		// The DisplayUtils width becomes the adapter's scale, while the tile width uses the
		// DisplayMetrics width read below.
		double scalePixels = DisplayUtils.getScreenWidth(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double infoPixels = metrics.widthPixels;

		screenSize = DisplayUtils.getDiagonalInches(this);
		
		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundPool.release();
				resumed=false;
				Intent intent = new Intent(Learn_Abc.this, Topics.class);
				intent.putExtra("envio", "learn");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.entrada, R.anim.salida);
				
			}
		});

		// Diagonal in pixels for the header text size, e.g. 2200 px gives 66 px.
		double screenSize = DisplayUtils.getDiagonalPixels(this);
		
		headTitle = ((TextView)findViewById(R.id.tv_head));
		headTitle.setText(getResources().getIdentifier("@string/"+topicType+"0"+langSuffix,"string", getApplicationContext().getPackageName()));
		headTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenSize*0.03));
		headTitle.setTypeface(typeChinese);
		headerLayout = (LinearLayout)findViewById(R.id.background_head);
		headerLayout.setBackgroundResource(R.drawable.shape_head_blue);
		
		gridView = (GridView) findViewById(R.id.gridview);
		// Four tiles across 90% of the width, e.g. 1080 px gives 243 px.
		gridView.setAdapter(new GridAdapter(this, (int)(infoPixels*0.90/4), scalePixels,type,count, topicType));
		
		gridView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag on the clicked row selects which clip plays.
				playTapSound((LinearLayout)view);
			}
			
		});
		
		animationIds.add(R.anim.vibrate2);
		animationIds.add(R.anim.in_out2);
		// Picks one of the two animations at random, used for every tap in this activity.
		Collections.shuffle(animationIds);
		animation = AnimationUtils.loadAnimation(getApplicationContext(), animationIds.get(0));
		
		// Taps stay blocked from the animation's start until 100 ms after its end.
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
		
		// Banner only for non-premium users, with its height taken from the adaptive size.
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
		
		// Called last, after count and topicType are set.
		loadSounds();
	}
	
	
	/**
	 * Image-only tiles: each shows the drawable topicType + (position + 1) and is tagged with that
	 * index for the clip lookup.
	 */
	public class GridAdapter extends BaseAdapter 
	{
		private Context context;
		private int tileWidth;
		private Integer itemCount;
		private LinearLayout.LayoutParams tileParams;
		private String topicType;
		private Double scale;
		private Typeface type;

		public GridAdapter(Context context, int tileWidth, Double scale, Typeface typeface, Integer itemCount, String topicType) {
			this.context = context;
			this.scale = scale;
			this.tileWidth = tileWidth;
			this.type = typeface;
			this.itemCount = itemCount;
			this.topicType = topicType;
			// square tiles on large screens (diagonal above 7 inches)
			if(screenSize > 7.0) {
				this.tileParams = new LinearLayout.LayoutParams(this.tileWidth, this.tileWidth*1);
			}else {
				// On smaller screens tiles are 1.2 times as tall, e.g. 243 x 291 px.
				this.tileParams = new LinearLayout.LayoutParams(this.tileWidth, (int) (this.tileWidth*1.2));
			}
			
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
				row = getLayoutInflater().inflate(R.layout.mygrid_abc, parent, false);
			}

			noParent = (LinearLayout) row.findViewById(R.id.llhijo);
			LinearLayout llNieto = (LinearLayout) row.findViewById(R.id.llnieto);
			llNieto.setLayoutParams(this.tileParams);

			ImageView iv = (ImageView) row.findViewById(R.id.iv);
			
			// Position 0 shows topicType1, so tile images line up with soundIds entries 1 to
			// count.
			iv.setImageResource(getResources().getIdentifier("@drawable/"+topicType+(position+1),"drawable", getApplicationContext().getPackageName()));

			// the tag is the index into soundIds for this tile
			noParent.setTag((position+1));
			return row;
		}
	}
	
	
	/**
	 * Writes exit_app false after a home or back exit and true for any other pause.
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
	 * Clears exit_app whenever the activity returns to the foreground.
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
	 * Releases the pool on exits other than home and back, which release it themselves.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
}
