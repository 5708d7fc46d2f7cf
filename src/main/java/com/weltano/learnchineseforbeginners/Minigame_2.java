/*
 * Runs a ten-question word quiz for one topic, swapping two fragment kinds in one container while
 * a progress bar counts correct answers. onCreate shuffles the word numbers 1..numWords and shows
 * the first question. It also sets up the banner and interstitial ads and loads one sound per
 * word. Each correct answer reported by a fragment goes through onCorrectAnswer, which advances
 * progress and wordIndex and has showQuestion post the next question after a delay. After the
 * tenth answer it plays closing sounds and then shows the interstitial or returns to Topics.
 * isResumed, canSwitchFragment and pendingExit keep a question change or an exit from running
 * while the activity is paused.
 */
package com.weltano.learnchineseforbeginners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import app.minigame.WordChoiceFragment;
import app.minigame.WordChoiceFragment2;

import java.util.ArrayList;
import java.util.Collections;

public class Minigame_2 extends FragmentActivity
        implements FragmentListener {
    private String topicType;
    /**
     * Parsed from the "num" extra; it is both the size of wordNumbers and the point at which
     * wordIndex wraps back to 0.
     */
    private Integer numWords;
    /**
     * Gap in milliseconds between the tap sound and the word sound in playWordSound; onCreate sets
     * it to 200.
     */
    private int delayMs;
    public boolean isResumed;
    /**
     * False from the moment a question change is scheduled until its runnable runs while resumed;
     * onResume reads false as a question still owed and posts it again.
     */
    public boolean canSwitchFragment;
    private ProgressBar progressBar;
    private TextView expText;
    /**
     * Count of correct answers, from 0 to totalWords; its parity picks the next fragment kind, and
     * reaching 5 raises level to 2.
     */
    private int progress;
    /**
     * Position in wordNumbers of the word being asked.
     */
    private int wordIndex;
    private int totalWords;
    private int level;
    private LinearLayout headBackground;
    private LinearLayout progressBackground;
    SoundPool soundPool;
    int tapSoundId;
    int wellDoneSoundId;
    int noSoundId;
    /**
     * The numbers 1..numWords in shuffled order; soundIds holds each word's sound at the same
     * index.
     */
    private ArrayList<Integer> wordNumbers;
    ArrayList<Integer> soundIds = new ArrayList<>();
    private WordChoiceFragment gameFragment;
    private TextView headText;
    private String langSuffix;
    private FrameLayout adViewContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    /**
     * Lets Topics start only once even when more than one exit path fires, such as the home button
     * followed by an ad callback.
     */
    private boolean hasExited = false;
    // Holds the delayed question change, so that onPause can drop it before it runs.
    private final Handler questionHandler = new Handler();
    // A delayed exit that fell while paused, run again by onResume.
    private Runnable pendingExit;
    /**
     * Releases the sounds, starts Topics with "envio" set to "exam1", then finishes with the
     * custom transition. finish and the transition run on every call; only startActivity is
     * guarded by hasExited.
     */
    private void exitToTopics() {
        soundPool.release();
        Intent intent = new Intent(Minigame_2.this, Topics.class);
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
        exitToTopics();
    }
    /**
     * Converts the screen width to dp for the adaptive banner: 1080 px at density 2.75 gives
     * 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs numWords and wordNumbers to be set, so onCreate calls it last. Each word's raw
     * resource is looked up by the name topicType followed by the number, so type T and number 3
     * give T3. The returned id goes into soundIds at the same index the number has in wordNumbers.
     */
    private void initSounds() {
        // Lollipop and later build the pool from audio attributes; older versions use the plain
        // constructor on the music stream. Both allow 5 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        for (int i = 0; i < numWords; i++) {
            soundIds.add(soundPool.load(this, getResources().getIdentifier("@raw/" + topicType + String.valueOf(wordNumbers.get(i)), "raw", getApplicationContext().getPackageName()), 0));
        }

        tapSoundId = soundPool.load(this, R.raw.vacio, 0);
        wellDoneSoundId = soundPool.load(this, R.raw.well_done, 0);
        noSoundId = soundPool.load(this, R.raw.no_no, 0);
    }

    // Método para actualizar la barra de progreso
    private void updateProgress() {
        // Shows the count over totalWords, for example 3/10, matching the bar whose maximum
        // onCreate sets to totalWords.
        progressBar.setProgress(progress);
        expText.setText(progress + "/" + totalWords);
    }

    // Método para mostrar la siguiente pregunta
    private void showQuestion(final int kind, final Integer wordNum, final Integer levelNum) {
        // Avoid performing FragmentTransactions after onSaveInstanceState
        canSwitchFragment = false;
        // onPause drops a question change still pending and canSwitchFragment stays false, so
        // onResume posts the same question again.
        questionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2500 ms after scheduling. The isResumed check keeps the transaction from
                // committing while paused, and canSwitchFragment becomes true only here, so a
                // skipped run leaves it false for onResume to post again.
                if (isResumed) {
                    canSwitchFragment = true;
                    Fragment newGameFragment;

                    // Kind 2 gives WordChoiceFragment; any other kind, which is 3 from the
                    // callers, gives WordChoiceFragment2.
                    if (kind == 2) {
                        newGameFragment = new WordChoiceFragment();
                    } else {
                        newGameFragment = new WordChoiceFragment2();
                    }

                    // Same keys as the first question built in onCreate, plus "exam" set to false.
                    Bundle data = new Bundle();
                    data.putString("type", topicType); // Tipo de palabras
                    data.putInt("num", numWords); // Número de palabras del tipo específico
                    data.putBoolean("exam", false);
                    data.putInt("num_word", wordNum); // Número de la palabra, dentro del tipo específico, a adivinar
                    data.putInt("level", levelNum); // Nivel de juego
                    data.putString("simp_trad", langSuffix);
                    newGameFragment.setArguments(data);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // replace removes the current question fragment from the container, so one
                    // question is shown at a time.
                    ft.replace(R.id.fl_fragment_dinamico, newGameFragment);
                    ft.commit();
                }
            }
        }, 2500L);
    }

    /**
     * Loading is asynchronous: interstitialAd stays null until onAdLoaded runs, and a failed load
     * sets it to null. In both cases showAdThenExit exits at once.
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
            exitToTopics();
        }
    }

    @Override
    public void onWrongAnswer(boolean wrong) {
    }

    @Override
    public void onScoreChanged(boolean isActive, int score) {
    }

    public void playWordSound(final int wordNumber) {
        // Volume 1 on both channels, priority 1, no loop, normal rate. wordNumber must be one of
        // the numbers in wordNumbers, or indexOf returns -1 and get throws.
        soundPool.play(tapSoundId, 1, 1, 1, 0, 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds.get(wordNumbers.indexOf(wordNumber)), 1, 1, 1, 0, 1);
            }
        }, delayMs);
    }

    public void playNoSound() {
        soundPool.play(noSoundId, 1, 1, 1, 0, 1);
    }

    @Override
    public void onCorrectAnswer(boolean won) {
        // Nothing happens when won is false; a wrong answer changes no state here.
        if (won) {
            this.progress++;
            // The fifth correct answer moves play to level 2, which every later question receives.
            if (this.progress == 5) {
                level = 2;
            }
            wordIndex++;
            // wordIndex wraps, so with fewer than ten words some are asked again: with numWords 6
            // the indices run 0 to 5, and the seventh question uses 0 again.
            if (wordIndex == numWords) {
                wordIndex = 0;
            }
            updateProgress();
            // Below totalWords another question follows. Odd counts get kind 3 and even counts
            // kind 2, so progress 1 brings WordChoiceFragment2 and progress 2 brings
            // WordChoiceFragment.
            if (this.progress < totalWords) {
                // Ajustar el tipo de pregunta según la cantidad de preguntas acertadas en los niveles 1 y 2
                if (this.progress % 2 == 1) {
                    showQuestion(3, wordNumbers.get(wordIndex), level);
                } else {
                    showQuestion(2, wordNumbers.get(wordIndex), level);
                }
            } else {
                // Closing sequence after the tenth answer: the tap sound now, the well-done sound
                // at 1500 ms, and the ad or exit at 3500 ms. These use new Handlers, so onPause
                // does not remove them; pendingExit covers the last step instead.
                soundPool.play(tapSoundId, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.play(wellDoneSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is not resumed at 3.5 s, the ad and the exit wait for
                        // onResume.
                        if (isResumed) {
                            showAdThenExit();
                            if (interstitialAd != null) {
                                // The ad is already showing when this callback is attached;
                                // dismissing it or failing to show it both lead to exitToTopics.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitToTopics();
                                    }


                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference keeps the same ad from being
                                        // shown a second time.
                                        interstitialAd = null;
                                    }
                                });
                            }
                        } else {
                            // Stores this same runnable, so onResume reruns the whole check,
                            // including isResumed, instead of exiting directly.
                            pendingExit = this;
                        }
                    }
                }, 3500);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minigame_2);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        // "is_china_simplificado" picks the string suffix, and "isPremium" turns off the banner
        // here and the interstitial in showAdThenExit.
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        boolean isChinaSimplificado = prefs.getBoolean("is_china_simplificado", true);

        // Simplified script uses no suffix and traditional uses "_trad"; the suffix is added to
        // string resource names and passed to fragments as "simp_trad".
        if (isChinaSimplificado) {
            langSuffix = "";
        } else {
            langSuffix = "_trad";
        }

        Intent intent = getIntent();
        topicType = intent.getStringExtra("type");
        // The word count arrives as a String extra; a missing or non-numeric value makes parseInt
        // throw.
        numWords = Integer.parseInt(getIntent().getStringExtra("num"));
        delayMs = 200;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // True at start so that the first onResume does not post a second question over the one
        // added below.
        canSwitchFragment = true;

        // Configurar el estilo y asignar elementos visuales
        progressBar = findViewById(R.id.pBExp);
        headBackground = findViewById(R.id.background_head);
        progressBackground = findViewById(R.id.background_pbexperience);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbpurple));
        headBackground.setBackgroundResource(R.drawable.shape_head_purple);
        expText = findViewById(R.id.tvExp);
        headText = findViewById(R.id.tv_head);

        Typeface font_quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        Typeface font_title = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
        double diagonalPixels = DisplayUtils.getDiagonalPixels(this);

        // Text size is 0.03 of the value from DisplayUtils.getDiagonalPixels, so 2000 gives 60 px.
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
        expText.setTypeface(font_quicksand);
        expText.setTextColor(0xFFD265FF);

        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
        headText.setTypeface(font_title);
        // The title comes from the string resource named topicType + "0" + langSuffix;
        // getIdentifier returns 0 when no such resource exists.
        headText.setText(getResources().getIdentifier("@string/" + topicType + "0" + langSuffix, "string", getApplicationContext().getPackageName()));
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToTopics();
            }
        });
        // Inicializar variables del juego
        level = 1;
        // Fixed at ten questions whatever numWords is.
        totalWords = 10;
        progress = 0;
        wordIndex = 0;
        progressBar.setMax(totalWords);

        updateProgress();

        // Inicializar el array de números de palabras y mezclarlo
        wordNumbers = new ArrayList<Integer>();
        // Numbers start at 1, so numWords 4 gives [1, 2, 3, 4] before the shuffle and, for
        // example, [3, 1, 4, 2] after it.
        for (int i = 1; i < numWords + 1; i++) {
            wordNumbers.add(i);
        }
        Collections.shuffle(wordNumbers);

        // Mostrar la primera pantalla del juego
        gameFragment = new WordChoiceFragment();

        Bundle data = new Bundle();
        data.putString("type", topicType); // Tipo de palabras
        data.putInt("num", numWords); // Número de palabras del tipo específico
        data.putInt("num_word", wordNumbers.get(wordIndex)); // Número de la palabra, dentro del tipo específico, a adivinar
        data.putInt("level", level); // Nivel de juego
        data.putString("simp_trad", langSuffix);
        gameFragment.setArguments(data);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Later questions replace this fragment through showQuestion.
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
        // Comes after the shuffle because initSounds reads wordNumbers.
        initSounds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Otra actividad está a punto de tomar el enfoque
        isResumed = false;
        // Drops a pending question change. Only questionHandler is cleared, so the closing-sound
        // and exit runnables stay queued.
        questionHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A question change dropped by onPause, or skipped while paused, is posted again. progress
        // and wordIndex have not changed, so the same kind and word come back after another 2500
        // ms.
        if (!canSwitchFragment) {
            // Ajustar el tipo de pregunta según la cantidad de preguntas acertadas
            if (this.progress % 2 == 1) {
                showQuestion(3, wordNumbers.get(wordIndex), level);
            } else {
                showQuestion(2, wordNumbers.get(wordIndex), level);
            }
        }

        // Set after showQuestion posts; the runnable reads it only when it runs 2500 ms later.
        isResumed = true;
        if (pendingExit != null) {
            // Posted rather than called, so it runs after onResume returns, and the stored
            // runnable checks isResumed again.
            new Handler().post(pendingExit);
            pendingExit = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

}
