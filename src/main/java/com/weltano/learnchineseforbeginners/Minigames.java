/*
 * Hosts one of three minigame fragments for a topic, chosen by the "minigame" extra, and shows its
 * score against a goal. Type 1 uses WordQuizFragment in green, type 4 uses MatchingGameFragment in
 * orange, and any other value uses WordPuzzleFragment in red. The goal is 12 for type 4 and 10
 * otherwise. The fragment reports its score through onScoreChanged and its result through
 * onCorrectAnswer, and a successful result shows an interstitial or returns to Topics. isResumed
 * and finishPending hold back an exit that arrives while paused, and isActive decides the
 * "exit_app" flag written on each pause.
 */
package com.weltano.learnchineseforbeginners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.minigame.DisplayUtils;
import app.minigame.FragmentListener;

import java.util.ArrayList;

public class Minigames extends FragmentActivity implements FragmentListener {
    private String topicType;
    private Integer numWords;
    private Fragment gameFragment;
    private int progress;
    /**
     * Score needed for success, 12 for minigame 4 and 10 otherwise; it is also the progress bar's
     * maximum.
     */
    private int goal;
    private TextView headText;
    private TextView expText;
    private LinearLayout headBackground;
    private LinearLayout background;
    private LinearLayout progressBackground;
    private ProgressBar progressBar;
    /**
     * False until the first onResume and again once exitActivity runs; onPause writes its value to
     * "exit_app".
     */
    public boolean isActive;
    public boolean isResumed;
    private int delayMs;
    SoundPool soundPool;
    int tapSoundId;
    int wellDoneSoundId;
    int noSoundId;
    /**
     * Parsed from the "minigame" extra; it selects the fragment, the colours and the goal.
     */
    int minigameType;
    ArrayList<Integer> soundIds = new ArrayList<>();
    private String langSuffix;
    private FrameLayout adViewContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private boolean hasExited = false;
    // A successful finish that arrived while paused, taken up again by onResume.
    private boolean finishPending;
    /**
     * Clears isActive before finish, so the onPause that follows writes "exit_app" as false.
     * Topics starts only once through hasExited, while finish and the transition run on every
     * call.
     */
    private void exitActivity() {
        soundPool.release();
        isActive = false;
        Intent intent = new Intent(Minigames.this, Topics.class);
        intent.putExtra("envio", "exam1");
        if (!hasExited) {
            startActivity(intent);
            hasExited = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Convert the ad width from pixels to dp.
        int adWidth = (int) (adWidthPixels / density);

        // Pass in the ad width to get the ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onWrongAnswer(boolean wrong) {
    }

    @Override
    public void onScoreChanged(boolean isActive, int score) {
        // Here isActive is the parameter, which hides the field of the same name. Only scores
        // reported with it true move the bar; score 7 with goal 10 shows 7/10.
        if (isActive) {
            progress = score;
            updateProgress();
        }
    }

    private void updateProgress() {
        progressBar.setProgress(progress);
        expText.setText(progress + "/" + goal);
    }

    /**
     * Loading is asynchronous: until onAdLoaded runs, or after a failed load, interstitialAd is
     * null and showAdThenExit exits at once.
     */
    public void loadInterstitial() {
        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }

    public void showAdThenExit() {

        // Premium users, and users with no loaded ad, leave at once. Otherwise the exit waits for
        // the ad callback attached in onCorrectAnswer.
        if (interstitialAd != null && !prefs.getBoolean("isPremium", false)) {

            interstitialAd.show(this);
        } else {
            exitActivity();
        }
    }

    public void playNoSound() {
        soundPool.play(noSoundId, 1, 1, 1, 0, 1);
    }

    public void playTapSound() {
        soundPool.play(tapSoundId, 1, 1, 1, 0, 1);
    }

    public void playWellDoneSound() {
        soundPool.play(wellDoneSoundId, 1, 1, 1, 0, 1);
    }

    @Override
    public void onCorrectAnswer(boolean result) {
        // Only a successful finish leads out. A failed finish does nothing here, and one arriving
        // while paused waits for onResume.
        if (result) {
            if (isResumed) {
                showAdThenExit();
                if (interstitialAd != null) {
                    // The ad is already showing when this callback is attached; dismissing it or
                    // failing to show it both lead to exitActivity.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            exitActivity();
                        }


                        @Override
                        public void onAdDismissedFullScreenContent() {
                            exitActivity();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the reference keeps the same ad from being shown again.
                            interstitialAd = null;
                        }
                    });
                }
            } else {
                finishPending = true;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minigames);
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        // "is_china_simplificado" picks the string suffix, and "isPremium" turns off the banner
        // here and the interstitial in showAdThenExit.
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        boolean isChinaSimplificado = prefs.getBoolean("is_china_simplificado", true);

        // Simplified script uses no suffix and traditional uses "_trad"; fragments receive it as
        // "simp_trad".
        if (isChinaSimplificado) {
            langSuffix = "";
        } else {
            langSuffix = "_trad";
        }

        delayMs = 200;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Obtener datos de la actividad anterior
        Intent intent = getIntent();
        topicType = intent.getStringExtra("type");
        // Both counts arrive as String extras; a missing or non-numeric value makes parseInt
        // throw.
        numWords = Integer.parseInt(getIntent().getStringExtra("num"));
        minigameType = Integer.parseInt(getIntent().getStringExtra("minigame"));
        progress = 0;

        // For example, "minigame" "4" gives goal 12, and "1" or "2" gives 10.
        if (minigameType == 4) {
            goal = 12;
        } else {
            goal = 10;
        }

        // Configurar el estilo y asignar elementos visuales
        background = findViewById(R.id.background);
        headBackground = findViewById(R.id.background_head);
        progressBackground = findViewById(R.id.background_pbexperience);
        headText = findViewById(R.id.tv_head);

        Typeface font_quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        Typeface font_title = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
        double diagonalPixels = DisplayUtils.getDiagonalPixels(this);

        // Text size is 0.03 of the value from DisplayUtils.getDiagonalPixels, so 2000 gives 60 px.
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
        headText.setTypeface(font_title);

        // The title comes from the string resource named topicType + "0" + langSuffix;
        // getIdentifier returns 0 when none exists.
        headText.setText(getResources().getIdentifier("@string/" + topicType + "0" + langSuffix, "string", getApplicationContext().getPackageName()));

        progressBar = findViewById(R.id.pBExp);
        expText = findViewById(R.id.tvExp);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
        expText.setTypeface(font_quicksand);

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        // Definir GameFragment según el minijuego seleccionado en el tópico
        if (minigameType == 1) {
            // Definir estilo del minijuego 1
            headBackground.setBackgroundResource(R.drawable.shape_head_green);
            expText.setTextColor(0xFF3CC151);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbgreen));
            background.setBackgroundResource(R.drawable.shape_background_green);
            // This branch passes goal itself; the other two pass the literal values 12 and 10,
            // which equal goal for their types.
            gameFragment = new WordQuizFragment();
            Bundle data = new Bundle();
            data.putString("type", topicType); // Tipo de palabras
            data.putInt("num", numWords); // Número de palabras del tipo específico
            data.putInt("goal", goal); // Puntaje requerido para el éxito
            data.putBoolean("exam", false);
            data.putString("simp_trad", langSuffix);
            gameFragment.setArguments(data);
        } else if (minigameType == 4) {
            headBackground.setBackgroundResource(R.drawable.shape_head_orange);
            expText.setTextColor(0xFFE68D00);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pborange));
            background.setBackgroundResource(R.drawable.shape_background_orange);
            gameFragment = new MatchingGameFragment();
            Bundle data = new Bundle();
            data.putString("type", topicType); // Tipo de palabras
            data.putInt("num", numWords); // Número de palabras del tipo específico
            data.putInt("goal", 12); // Puntaje requerido para el éxito
            data.putBoolean("exam", false);
            data.putString("simp_trad", langSuffix);
            gameFragment.setArguments(data);
        } else {
            // Definir estilo para los demás minijuegos
            headBackground.setBackgroundResource(R.drawable.shape_head_red);
            expText.setTextColor(0xFFDC5348);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbred));
            background.setBackgroundResource(R.drawable.shape_background_red);
            gameFragment = new WordPuzzleFragment();
            Bundle data = new Bundle();
            data.putString("type", topicType); // Tipo de palabras
            data.putInt("num", numWords); // Número de palabras del tipo específico
            data.putInt("goal", 10); // Puntaje requerido para el éxito
            data.putBoolean("exam", false);
            data.putString("simp_trad", langSuffix);
            gameFragment.setArguments(data);
        }
        // The bar's maximum follows goal, so the text starts at 0/12 for type 4 and at 0/10
        // otherwise.
        progressBar.setMax(goal);
        updateProgress();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_fragment_dinamico, gameFragment);
        ft.commit();

        // The banner's height comes from the adaptive size, so its layout is set before the ad
        // loads.
        if (!prefs.getBoolean("isPremium", false)) {
            adViewContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(this.getString(R.string.banner_id));
            adViewContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            adView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            adSize.getHeightInPixels(this)
                    )
            );
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }

        // The interstitial loads for every user; the premium check comes only when it would be
        // shown.
        loadInterstitial();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Otra actividad está a punto de tomar el enfoque
        if (isActive == false) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }

        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume marks the activity active and resets "exit_app" to false.
        isActive = true;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();

        isResumed = true;
        // isResumed is set just above, so the replayed onCorrectAnswer goes straight to the ad or
        // the exit instead of queuing again.
        if (finishPending) {
            finishPending = false;
            onCorrectAnswer(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

}
