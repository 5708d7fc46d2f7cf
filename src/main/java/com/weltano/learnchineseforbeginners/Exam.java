/*
 * Runs one ten-question exam on a single topic. It loads each question as a fragment into the
 * dynamic container and moves on when the fragment reports through onCorrectAnswer or
 * onWrongAnswer. Question types follow a fixed order and word numbers a shuffled one, and
 * chooseNextNumber and createFragment turn them into fragment arguments. Diamond mode allows one
 * mistake under an 80-second countdown; the other mode allows three mistakes, shown as stars, with
 * a possible extra star. At the end it records stars in the Statistics table, waits for the end
 * sounds, then shows an interstitial or returns to Topics, while the active flag set by onPause
 * and onResume gates the delayed fragment switches and exits.
 */
package com.weltano.learnchineseforbeginners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.minigame.DisplayUtils;
import app.minigame.FragmentListener;
import app.minigame.StatisticsDbHelper;
import app.minigame.WordChoiceFragment;
import app.minigame.WordChoiceFragment2;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Implements FragmentListener so the question fragments can call back into this activity;
 * onScoreChanged is left empty here.
 */
public class Exam extends androidx.fragment.app.FragmentActivity implements FragmentListener {
    private SharedPreferences prefs;
    private String topic;
    /**
     * Number of words in the topic, parsed from the "num" intent extra. Word numbers run from 1 to
     * wordCount, and it sizes numberOrder and soundIds.
     */
    private Integer wordCount;
    /**
     * numberIndex and questionTypeIndex are cursors into numberOrder and questionTypeOrder.
     * answeredCount counts both right and wrong answers, and the exam ends when it reaches
     * totalQuestions or when wrongCount reaches maxMistakes.
     */
    private int currentQuestionType, currentNumber, numberIndex, questionTypeIndex, totalQuestions, answeredCount, wrongCount;
    /**
     * maxMistakes is 1 in diamond mode and 3 otherwise. soundDelay is the gap in milliseconds
     * between the blank sound and a word sound.
     */
    private int maxMistakes, soundDelay;
    private ProgressBar progressBar;
    private TextView progressText, headerText;
    private LinearLayout background,headBackground;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Screen diagonal in pixels from DisplayUtils. Text sizes are fractions of it, for example
     * 0.03 of a 2000-pixel diagonal gives 60 px.
     */
    private double scale;
    private Boolean diamondMode;
    /**
     * numberOrder holds 1..wordCount, shuffled once in onCreate. A word's index in it also locates
     * that word's sound in soundIds.
     */
    private ArrayList<Integer> numberOrder,questionTypeOrder;
    private InterstitialAd interstitialAd;
    /**
     * fragmentShown is false while a delayed fragment switch is waiting, so onResume can repost
     * one that was skipped during a pause. inForeground is what onPause writes to the exit_app
     * preference.
     */
    public boolean fragmentShown,inForeground;
    // diamond
    private int timerDuration, timerProgress;
    private TextView timerText;
    private FrameLayout timerLayout;
    private ProgressBar timerBar;
    /**
     * Rebuilt by startTimer each time it starts. CountDownTimer has no pause, so onPause cancels
     * it and a new one is made for the remaining time.
     */
    private CountDownTimer countDownTimer;
    // Holds the delayed timer start, so that onPause can drop it before it runs.
    private final Handler timerHandler = new Handler();
    // A delayed exit that fell while paused, run again by onResume.
    private Runnable pendingExit;
    private ImageView trophy,homeButton;
    /**
     * timerLow stops the red styling from being applied on every tick. examFinished stops further
     * correct answers from counting and stops onResume from restarting the timer.
     */
    private boolean timerLow,examFinished;
    // star
    private ImageView extraStar,life1,life2,life3;
    private LinearLayout livesLayout;
    /**
     * Limits the extra-star offer to once per exam.
     */
    private Boolean starShown = false;
    // sonidos
    private String langSuffix;
    /**
     * Starts true so the first onResume after onCreate does not schedule a second timer start.
     * onPause clears it, and delayed runnables check it before acting.
     */
    public boolean active = true;
    /**
     * exitExam can be reached from the home button, back, the timer and the ad callbacks, so this
     * keeps Topics from being launched more than once.
     */
    private boolean navigated = false;
    SoundPool soundPool;
    int soundBlank, soundWellDone, soundNoNo,soundBamWrong,soundStar;
    /**
     * Filled in numberOrder order, so soundIds.get(i) belongs to word numberOrder.get(i).
     */
    ArrayList<Integer> soundIds = new ArrayList<>();
    /**
     * Releases the sound pool and opens Topics with "envio" set to "exam1", at most once. Then it
     * finishes this activity with the custom transition.
     */
    private void exitExam() {
        // Liberar recursos de audio y salir
        soundPool.release();
        // Cleared so the onPause that follows finishing stores false in exit_app.
        inForeground = false;
        Intent intent = new Intent(Exam.this, Topics.class);
        intent.putExtra("envio", "exam1");
        if (!navigated) {
            startActivity(intent);
            navigated = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }
    /**
     * Builds, but does not start, a countdown for the time left (timerDuration - timerProgress)
     * with 10 ms ticks; scheduleTimer starts it. Example: paused with 30000 ms left, timerProgress
     * is 50000, so the new timer runs 30000 ms.
     */
    private void startTimer() {
        timerLow = false;
        timerBar.setProgress(timerProgress);
        countDownTimer = new CountDownTimer(timerDuration - timerProgress, 10) {
            // Time ran out, so the exam ends as failed with a grey diamond and the wrong sound,
            // and the exit follows 2 seconds later. No statistics are saved on this path.
            public void onFinish() {
                timerBar.setProgress(0);
                examFinished = true;
                trophy.setImageResource(R.drawable.diamond_grey);
                timerText.setText(String.valueOf(0));
                soundPool.play(soundBamWrong, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A delayed exit that falls in a pause waits for onResume.
                        if (active)
                            exitExam();
                        else
                            pendingExit = this;
                    }
                }, 2000);
            }
            public void onTick(long millisUntilFinished) {
                // The ring's max is timerDuration, so setting progress to the time left makes it
                // shrink toward zero.
                timerBar.setProgress((int) millisUntilFinished);
                // Whole seconds rounded up: 9500 ms shows 10 and 400 ms shows 1, so 0 appears only
                // from onFinish.
                timerText.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                // Stored so a cancelled timer can resume from this point.
                timerProgress = timerDuration - (int) millisUntilFinished;
                // pintamos el timer en rojo cuando queden menos de 10 segundos
                if (millisUntilFinished < 10000 && !timerLow) {
                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.026));
                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));
                    timerLow = true;
                }
            }
        };
    }
    /**
     * Converts the display width from pixels to density-independent units for the anchored
     * adaptive banner. For example, 1080 px at density 3.0 gives 360.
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
     * Sets the ring to full scale with no time used; onCreate calls it once, before the first
     * scheduleTimer.
     */
    private void resetTimer() {
        timerProgress = 0;
        timerBar.setMax(timerDuration);
        timerBar.setProgress(timerProgress);
    }
    /**
     * Needs numberOrder, topic and wordCount set first, so onCreate calls it last. Each word sound
     * is looked up by the raw resource name topic plus number, and the five effect sounds are
     * loaded after the word sounds.
     */
    private void loadSounds() {
        // SoundPool.Builder exists from Lollipop on; older devices use the constructor on the
        // music stream. Both are capped at 5 streams.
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
        // One sound is loaded per word number, up to wordCount.
        for (int i = 0; i < wordCount; i++) {
            soundIds.add(soundPool.load(this, getResources().getIdentifier("@raw/" + topic + String.valueOf(numberOrder.get(i)), "raw", getApplicationContext().getPackageName()), 0));
        }
        soundBlank = soundPool.load(this, R.raw.vacio, 0);
        soundWellDone = soundPool.load(this, R.raw.well_done, 0);
        soundBamWrong = soundPool.load(this, R.raw.bam_wrong, 0);
        soundNoNo = soundPool.load(this, R.raw.no_no, 0);
        soundStar = soundPool.load(this, R.raw.star_sound, 0);
    }
    private void nextQuestionType() {
        // questionTypeOrder is 1..10 and never shuffled, so question types come in fixed order.
        // With totalQuestions 10, each type is used once.
        int nextType = questionTypeOrder.get(questionTypeIndex);
        questionTypeIndex += 1;
        // Wraps after the last type, so the next call starts again at type 1.
        if (questionTypeIndex == questionTypeOrder.size())
            questionTypeIndex = 0;
        currentQuestionType = nextType;
    }
    /**
     * Takes the next word from the shuffled order and keeps it only if its pinyin, in the script
     * variant chosen by langSuffix, passes the length and space limits. The accepted number goes
     * to currentNumber.
     */
    private void chooseNextNumber() {
        int nextCandidate = numberOrder.get(numberIndex);
        numberIndex += 1;
        // numberIndex wraps at wordCount, so with fewer than 10 usable words the same word can
        // come up twice in one exam.
        if (numberIndex == wordCount) {
            numberIndex = 0;
        }
        // para evitar palabras largas o con mas de un espacio
        String pinyinText = getResources().getString(getResources().getIdentifier("@string/" + topic + nextCandidate + "_pinyin"+ langSuffix, "string", getApplicationContext().getPackageName()));
        // True with no space (both indexes are -1) or with exactly one space: "ni hao" gives 2 and
        // 2, while "a b c" gives 1 and 3.
        boolean atMostOneSpace = !(pinyinText.lastIndexOf(" ") != pinyinText.indexOf(" "));
        // A candidate longer than 8 characters or with two or more spaces is skipped by recursing
        // to the next number. At least one of the wordCount words must pass, or the recursion
        // never stops.
        if (pinyinText.length() <= 8 && atMostOneSpace) {
            currentNumber = nextCandidate;
        } else {
            chooseNextNumber();
        }
    }
    /**
     * The bar's max is totalQuestions, set in onCreate, so the text reads like 3/10.
     */
    private void updateProgress() {
        progressBar.setProgress(answeredCount);
        progressText.setText(answeredCount + "/" + totalQuestions);
    }
    /**
     * Fills args for the given question type and returns the fragment; the caller commits it.
     * Types 1 to 3 differ in level and difficult, 8 to 10 differ in difficult, and 7 gets no word
     * number. questionTypeOrder holds only 1 to 10, so the default case is not reached from it.
     */
    private Fragment createFragment(Bundle args, int typeQuestion, int num) {
        Fragment newFragment;
        switch (typeQuestion) {
            case 1:
                newFragment = new WordQuizFragment();
                args.putInt("num_word", num);
                args.putInt("level", 1);
                args.putInt("difficult", 1);
                break;
            case 2:
                newFragment = new WordQuizFragment();
                args.putInt("num_word", num);
                args.putInt("level", 2);
                args.putInt("difficult", 2);
                break;
            case 3:
                newFragment = new WordQuizFragment();
                args.putInt("num_word", num);
                args.putInt("level", 2);
                args.putInt("difficult", 3);
                break;
            case 5:
                newFragment = new WordChoiceFragment2();
                args.putInt("num_word", num);
                args.putInt("level", 1);
                break;
            case 6:
                newFragment = new WordChoiceFragment2();
                args.putInt("num_word", num);
                args.putInt("level", 2);
                break;
            case 7:
                newFragment = new MatchingGameFragment();
                break;
            case 8:
                newFragment = new WordPuzzleFragment();
                args.putInt("num_word", num);
                args.putInt("difficult", 1);
                break;
            case 9:
                newFragment = new WordPuzzleFragment();
                args.putInt("num_word", num);
                args.putInt("difficult", 2);
                break;
            case 10:
                newFragment = new WordPuzzleFragment();
                args.putInt("num_word", num);
                args.putInt("difficult", 3);
                break;
            case 4:
                newFragment = new WordChoiceFragment();
                args.putInt("num_word", num);
                args.putInt("level", 1);
                break;
            default:
                newFragment = new WordChoiceFragment2();
                args.putInt("num_word", num);
                args.putInt("level", 1);
                break;
        }
        // The two branches below differ only in the diamond flag; exam is true in both.
        args.putString("type", topic);
        args.putInt("num", wordCount);
        if (diamondMode) {
            args.putBoolean("exam", true);
            args.putBoolean("diamond", true);
        } else {
            args.putBoolean("exam", true);
            args.putBoolean("diamond", false);
        }
        args.putString("simp_trad", langSuffix);
        newFragment.setArguments(args);
        return newFragment;
    }
    /**
     * Marks a switch as pending, then after the delay replaces the question fragment if the
     * activity is active. A switch that falls in a pause is dropped with fragmentShown still
     * false, and onResume reposts it with currentQuestionType and currentNumber.
     */
    private void showFragmentDelayed(int typeQuestion, Integer num, int delay) {
        fragmentShown = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    fragmentShown = true;
                    inForeground = false;
                    Bundle args = new Bundle();
                    Fragment fragment = createFragment(args, typeQuestion, num);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Uses replace because the container already holds the previous question's
                    // fragment.
                    fragmentTransaction.replace(R.id.fl_fragment_dinamico, fragment);
                    fragmentTransaction.commit();
                }
            }
        }, delay);
    }
    /**
     * Starts the countdown 1 second from now through timerHandler, so onPause can drop the start
     * with removeCallbacksAndMessages before it runs.
     */
    private void scheduleTimer() {
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTimer();
                countDownTimer.start();
            }
        }, 1000);
    }
    /**
     * Writes the result to this topic's Statistics row. Diamond mode sets star3 to 2. Otherwise,
     * unless the intent extra "3stars" is true, mistakes decide the stars: 0 sets star1 to star3,
     * 1 sets star1 and star2, and 2 sets star1 only. wrongCount already includes a star given back
     * by the extra star, so two mistakes plus the extra star count as 1 and earn two stars.
     */
    private void saveStatistics() {
        StatisticsDbHelper statisticsDbHelper = new StatisticsDbHelper(this, "db_LearnChinese", null, 1);
        SQLiteDatabase db = statisticsDbHelper.getWritableDatabase();
        boolean is_exam_3stars = getIntent().getBooleanExtra("3stars", false);
        // In diamond mode the first mistake already fails the exam in onWrongAnswer, so this
        // branch is reached only from onCorrectAnswer after all questions were answered right.
        if (diamondMode)
            db.execSQL("UPDATE Statistics SET star3=2 where topic=?", new Object[]{topic});
        else {
            if (is_exam_3stars) {}
                // do nothing
            else {
                if (wrongCount == 0) {
                    db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topic});
                    db.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topic});
                    db.execSQL("UPDATE Statistics SET star3=1 where topic=?", new Object[]{topic});
                } else if (wrongCount == 1) {
                    db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topic});
                    db.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topic});
                } else if (wrongCount == 2)
                    db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topic});
            }
        }
        db.close();
        statisticsDbHelper.close();
    }
    /**
     * Greys one life per mistake in star mode; diamond mode greys the trophy. At the second
     * mistake, if the previous exam was failed (usuario_fallo_examen), a blinking extra star is
     * offered once, and tapping it lowers wrongCount to 1 and restores life2. Example: mistakes 1
     * and 2, a tap, then mistakes at 2 and 3 again, so the exam ends at the fourth wrong answer
     * instead of the third.
     */
    private void updateStars() {
        if (diamondMode) {
            trophy.setImageResource(R.drawable.diamond_grey);
        }else{
            if (wrongCount == 1)
                life1.setImageResource(R.drawable.star_gris);
            else if (wrongCount == 2) {
                life2.setImageResource(R.drawable.star_gris);
                boolean star_flag = prefs.getBoolean("usuario_fallo_examen", false);
                if (star_flag && !starShown) {
                    starShown = true;
                    extraStar.setImageResource(R.drawable.star_color);
                    Animation star_blink = AnimationUtils.loadAnimation(this, R.anim.star_infinite);
                    extraStar.startAnimation(star_blink);
                    extraStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wrongCount -= 1;
                            life2.setImageResource(R.drawable.star_color);
                            soundPool.play(soundStar, 1, 1, 1, 0, 1);
                            extraStar.setVisibility(View.INVISIBLE);
                            extraStar.setEnabled(false);
                            extraStar.clearAnimation();
                            star_blink.cancel();
                        }
                    });
                }
            } else if (wrongCount == 3)
                life3.setImageResource(R.drawable.star_gris);
        }
    }
    /**
     * Requests one interstitial. interstitialAd holds it once loaded and is set to null on
     * failure, and showInterstitialOrExit exits at once while it is null.
     */
    public void loadInterstitial() {
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest
                        .Builder()
                        .build()
                , new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                });
    }
    /**
     * Counts a correct answer. When answeredCount reaches totalQuestions it ends the exam as
     * passed: it stops the timer or hides the extra star, clears the failed-exam flag, and saves
     * statistics. It plays the blank sound, then well-done 500 ms later, and after 3 s shows the
     * ad or exits. Otherwise the next question appears after 2.5 s.
     */
    @Override
    public void onCorrectAnswer(boolean is_correct) { // right
        // An answer after the diamond timer ran out no longer counts.
        if (is_correct && !examFinished) {
            answeredCount += 1;
            updateProgress();
            if (answeredCount == totalQuestions) {
                examFinished = true;
                if (diamondMode) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                } else {
                    extraStar.setVisibility(View.INVISIBLE);
                    extraStar.setEnabled(false);
                    extraStar.clearAnimation();
                }
                SharedPreferences.Editor editor = prefs.edit();
                // Cleared so the extra star is not offered in the next exam.
                editor.putBoolean("usuario_fallo_examen", false);
                editor.commit();
                saveStatistics();
                soundPool.play(soundBlank, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When paused, the runnable saves itself in pendingExit and onResume posts
                        // it again, so the exit is delayed rather than lost.
                        if (active){
                            showInterstitialOrExit();
                            // The callback passes both dismissal and a failure to show on to
                            // exitExam. The reference is dropped once the ad has shown.
                            if (interstitialAd != null)
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitExam();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitExam();
                                    }

                                });
                        } else
                            pendingExit = this;
                    }
                }, 3000);
            } else { // next question
                nextQuestionType();
                chooseNextNumber();
                showFragmentDelayed(currentQuestionType, currentNumber, 2500);
            }
        }
    }
    /**
     * Shows the loaded ad unless the isPremium preference is set; otherwise it leaves at once.
     * Once an ad is shown, leaving depends on the full-screen callback the caller sets.
     */
    public void showInterstitialOrExit() {
        // Check if we have an interstitial ad and that the user is not premium
        if (interstitialAd != null && !prefs.getBoolean("isPremium", false)) {
            interstitialAd.show(Exam.this);
        }else
            // Exit immediately if conditions are not met
            exitExam();
    }
    /**
     * Counts a mistake and an answered question, then takes one of three outcomes: failure when
     * wrongCount reaches maxMistakes, completion when all questions are answered, or the next
     * question after 3 s. In diamond mode maxMistakes is 1, so the first mistake fails and the
     * completion branch is reached only in star mode.
     */
    @Override
    public void onWrongAnswer(boolean wrongAnswer) { // wrong
        if (wrongAnswer) {
            // A wrong answer also raises answeredCount, so answeredCount counts answered questions
            // and the progress bar moves on either outcome.
            wrongCount += 1;
            answeredCount += 1;
            updateStars();
            updateProgress();
            // exam failed
            if (wrongCount == maxMistakes) {
                examFinished = true;
                if (diamondMode) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                } else {
                    extraStar.setVisibility(View.INVISIBLE);
                    extraStar.setEnabled(false);
                    extraStar.clearAnimation();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("usuario_fallo_examen", true);
                    editor.commit();
                }
                soundPool.play(soundBlank, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.play(soundBamWrong, 1, 1, 1, 0, 1);
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            showInterstitialOrExit();
                            if (interstitialAd != null)
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitExam();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitExam();
                                    }

                                });
                        } else
                            pendingExit = this;
                    }
                }, 3000);
            } else if (answeredCount == totalQuestions) {
                saveStatistics();
                soundPool.play(soundBlank, 1, 1, 1, 0, 1);
                if (!diamondMode) {
                    extraStar.setVisibility(View.INVISIBLE);
                    extraStar.setEnabled(false);
                    extraStar.clearAnimation();
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("usuario_fallo_examen", false);
                editor.commit();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() { // the music correct
                        soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
                    }
                }, 200);
                new Handler().postDelayed(new Runnable() { // loading exit
                    @Override
                    public void run() {
                        if (active) {
                            showInterstitialOrExit();
                            if (interstitialAd != null)
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitExam();
                                    }
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitExam();
                                    }

                                });
                        } else
                            pendingExit = this;
                    }
                }, 3000);
            } else { // next question
                nextQuestionType();
                chooseNextNumber();
                showFragmentDelayed(currentQuestionType, currentNumber, 3000);
            }
        }
    }
    /**
     * Left empty; scores from fragments play no part in an exam.
     */
    @Override
    public void onScoreChanged(boolean isActive, int score) {
    }

    /**
     * Plays the blank sound, then the word's sound after soundDelay. soundIds is ordered like
     * numberOrder, so the word's position there gives the id: with numberOrder [3, 1, 2], word 1
     * uses soundIds.get(1).
     */
    public void playWordSound(int num) {
        soundPool.play(soundBlank, 1, 1, 1, 0, 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds.get(numberOrder.indexOf(num)), 1, 1, 1, 0, 1);
            }
        }, soundDelay);
    }
    /**
     * Back leaves through exitExam like the home button, so Topics is opened and this activity
     * finished.
     */
    @Override
    public void onBackPressed() {
        exitExam();
    }
    /**
     * Order matters here. numberOrder must exist before chooseNextNumber and loadSounds, the mode
     * branch sets maxMistakes and the views that updateStars and the timer use, and the first
     * question is added before totalQuestions is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        boolean isChinaSimplificado = prefs.getBoolean("is_china_simplificado", true);
        // Empty for simplified characters and "_trad" otherwise; it is appended to string resource
        // names to pick the script variant.
        if (isChinaSimplificado)
            langSuffix = "";
        else
            langSuffix = "_trad";
        soundDelay = 200;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Configuracion del juego
        topic = getIntent().getStringExtra("type");
        // The "num" extra arrives as a String and is parsed here. Word numbers run from 1 to
        // wordCount.
        wordCount= Integer.parseInt(getIntent().getStringExtra("num"));
        numberOrder = new ArrayList<>();
        for (int i = 1; i < wordCount + 1; i++)
            numberOrder.add(i);
        // Shuffled once, so word order differs from exam to exam while question types keep their
        // fixed order.
        Collections.shuffle(numberOrder);
        questionTypeOrder = new ArrayList<>();
        for (int i = 1; i < 11; i++)
            questionTypeOrder.add(i);
        numberIndex = 0;
        questionTypeIndex = 0;
        // Inicializar vistas
        headBackground = findViewById(R.id.background_head);
        background = findViewById(R.id.background);
        progressBar = findViewById(R.id.pBExp);
        homeButton = findViewById(R.id.home);
        progressText = findViewById(R.id.tvExp);
        headerText = findViewById(R.id.tv_head);
        // Cargar fuentes
        Typeface quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        Typeface ms = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
        scale = DisplayUtils.getDiagonalPixels(this);
        // Configurar estilos
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.03));
        progressText.setTypeface(quicksand);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.03));
        headerText.setTypeface(ms);
        // Topic title from the string resource named topic plus 0, in the chosen script variant.
        headerText.setText(getResources().getIdentifier("@string/" + topic + "0"+ langSuffix, "string", getApplicationContext().getPackageName()));
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitExam();
            }
        });
        // Configuración del modo "diamond" (modo de examen con mas dificultad )
        diamondMode = getIntent().getBooleanExtra("diamond", false);
        if (diamondMode) {
            headBackground.setBackgroundResource(R.drawable.shape_head_diamond);
            headerText.setTextColor(Color.WHITE);
            homeButton.setImageResource(R.drawable.back);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
            trophy = findViewById(R.id.trophy);
            trophy.setVisibility(View.VISIBLE);
            trophy.setImageResource(getResources().getIdentifier("@drawable/diamond", "drawable", getApplicationContext().getPackageName()));
            progressText.setTextColor(0xFF3916FF);
            background.setBackgroundResource(R.drawable.shape_background_diamond);
            // One mistake ends a diamond exam.
            maxMistakes = 1;
            timerLayout = findViewById(R.id.timer);
            timerLayout.setVisibility(View.VISIBLE);
            timerBar = findViewById(R.id.progressbar_timer);
            timerText = findViewById(R.id.tv_timer);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.016));
            timerText.setTypeface(quicksand);
            timerText.setTextColor(0xFF3916FF);
            // 80 seconds for the whole exam, not per question.
            timerDuration = 80000;
            examFinished = false;
            resetTimer();
            scheduleTimer();
        } else {
            headBackground.setBackgroundResource(R.drawable.shape_head_yellow);
            headerText.setTextColor(getResources().getColor(R.color.black_grey));
            homeButton.setImageResource(R.drawable.back_black);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
            livesLayout = findViewById(R.id.vidas);
            livesLayout.setVisibility(View.VISIBLE);
            life1 = findViewById(R.id.vida1);
            life2 = findViewById(R.id.vida2);
            life3 = findViewById(R.id.vida3);
            progressText.setTextColor(0xFFFFDC00);
            progressText.setShadowLayer(1f, 1f, 1f, Color.parseColor("#000000"));
            background.setBackgroundResource(R.drawable.shape_background_yellow);
            // Three lives, shown by life1 to life3.
            maxMistakes = 3;
            extraStar = findViewById(R.id.star_extra);
        }
        // creacion fragment
        Bundle args = new Bundle();
        nextQuestionType();
        chooseNextNumber();
        // The first question is shown without delay, and fragmentShown set to true keeps onResume
        // from posting a second one.
        Fragment firstFragment = createFragment(args, currentQuestionType, currentNumber);
        fragmentShown = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Uses add because the container is still empty at this point.
        fragmentTransaction.add(R.id.fl_fragment_dinamico, firstFragment);
        fragmentTransaction.commit();
        // Set after the first fragment is created. The first question uses only currentQuestionType
        // and currentNumber, not totalQuestions.
        totalQuestions = 10;
        answeredCount = 0;
        wrongCount = 0;
        progressBar.setMax(totalQuestions);
        updateProgress();
        // Premium users get no banner. loadInterstitial still runs, but showInterstitialOrExit
        // ignores the ad for them.
        if (!prefs.getBoolean("isPremium", false)) {
            // ad
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .build();
            AdSize adSize = getAdSize();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    adSize.getHeightInPixels(this)
            );
            adView.setLayoutParams(params);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
        loadInterstitial();
        loadSounds();
    }
    /**
     * Stores inForeground in exit_app and, in diamond mode, stops the countdown and any pending
     * timer start. It then clears active so the delayed runnables hold off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Manejar el estado de la app
        if (!inForeground) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        if (diamondMode) {
            if (countDownTimer != null)
                countDownTimer.cancel();
            timerHandler.removeCallbacksAndMessages(null);
        }
        active=false;
    }
    /**
     * Reposts a question switch skipped during the pause and restarts the diamond timer only after
     * a real pause with the exam still running. It then sets active and replays a deferred exit.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!fragmentShown)
            showFragmentDelayed(currentQuestionType, currentNumber, 1500);
        inForeground = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        if (diamondMode)
            if (!active)
                if (!examFinished)
                    scheduleTimer();
        active=true;
        if (pendingExit != null) {
            // Posted so it runs after onResume has finished; active is already true by then, so
            // the exit goes ahead.
            new Handler().post(pendingExit);
            pendingExit = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }
    /**
     * Public effect-sound helpers that play from this activity's pool.
     */
    public void playNoNoSound(){
        soundPool.play(soundNoNo, 1, 1, 1, 0, 1);
    }
    public void playBlankSound(){
        soundPool.play(soundBlank, 1, 1, 1, 0, 1);
    }
    public void playWellDoneSound(){
        soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
    }
}
