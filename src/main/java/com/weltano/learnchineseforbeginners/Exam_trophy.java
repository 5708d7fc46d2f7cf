/*
 * Runs a trophy exam, timed or untimed. onCreate builds a shuffled list of word entries and a
 * repeating order of nine question types, then adds the first question fragment and preloads the
 * sounds and ads. The fragments report back through onCorrectAnswer and onWrongAnswer, which move
 * the shared indexes groupIndex and typeIndex forward and schedule the next fragment. On the last
 * answer or a mistake they end the exam: they save the result to the Trophy table when it counts,
 * play feedback sounds, and leave through an interstitial ad or straight to Topics. In diamond
 * mode a countdown ring adds a time limit that pauses with the activity and resumes from
 * elapsedTime. Delayed steps check isResumed, and steps that fall during a pause are replayed by
 * onResume through pendingExit or fragmentShown.
 */
package com.weltano.learnchineseforbeginners;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import app.minigame.StatisticsDbHelper;
import app.minigame.TopicData;
import app.minigame.WordChoiceFragment;
import app.minigame.WordChoiceFragment2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Implements FragmentListener so the embedded question fragments can call onCorrectAnswer,
 * onWrongAnswer and onScoreChanged; the public play methods can also be called from outside the
 * class.
 */
public class Exam_trophy extends FragmentActivity implements FragmentListener {
    //variables for timer
    private FrameLayout timerContainer;
    /**
     * Ring whose max is timeLimit; while the countdown ticks, its progress is the milliseconds
     * remaining.
     */
    private ProgressBar timerBar;
    private TextView timerText;
    /**
     * Built again by startTimer on every start, since a cancelled CountDownTimer cannot be
     * resumed; null until the first delayed start runs, hence the null checks before cancel.
     */
    private CountDownTimer countDownTimer;
    // Holds the delayed timer start, so that onPause can drop it before it runs.
    private final Handler timerHandler = new Handler();
    // A delayed exit that fell while paused, run again by onResume.
    private Runnable pendingExit;
    /**
     * Milliseconds allowed in diamond mode: 100000 for bronze, 200000 for silver, 400000 for gold.
     */
    private int timeLimit;
    /**
     * Milliseconds already used, updated on each tick and kept across pauses, so a restarted timer
     * only runs for the remainder.
     */
    private int elapsedTime;
    /**
     * Set once the red style is applied under 10 s, so onTick does not reapply the drawable and
     * text size every 10 ms.
     */
    private boolean timerWarning;
    /**
     * Set by a timeout, a failure or a success; onCorrectAnswer then ignores further answers and
     * onResume does not restart the timer.
     */
    private boolean examFinished; //indicates if exam is finished or not

    //shared preferences
    private SharedPreferences prefs;

    //variable for language
    private String langSuffix;
    //indicates if activity is in foreground
    public boolean inForeground;

    //variable for trophy type
    private String trophyType;

    //banner
    private FrameLayout adContainer;
    private AdView bannerAd;

    //Individual trophy
    private TextView headText;
    /**
     * Questions answered, right or wrong; drives the progress bar and the end check against
     * totalWords.
     */
    private int answeredCount;
    /**
     * Wrong answers so far; the exam fails when this reaches maxMistakes.
     */
    private int wrongCount;
    private int maxMistakes;
    /**
     * Milliseconds between the blank sound and a word's own sound in playWordSound.
     */
    private int feedbackDelay;
    private ProgressBar expProgressBar;
    private TextView expText;

    //interstitial ads
    private InterstitialAd interstitialAd;

    //sounds
    SoundPool soundPool;
    /**
     * Ids returned by soundPool.load in initSounds, used by every feedback play call.
     */
    int blankSoundId, wellDoneSoundId, noSoundId, wrongSoundId;
    /**
     * One sound id for each of the first totalWords entries of questionGroups, in list order, so
     * playWordSound(n) reads index n - 1.
     */
    ArrayList<Integer> wordSoundIds = new ArrayList<>();

    //Fragment
    private String[] currentQuestion;
    /**
     * Wraps to 0 after the last of the 36 entries in shuffledOrder.
     */
    private int typeIndex; //position of chosen type for question
    /**
     * Once advanceQuestion has run, this points at the entry after the current one; it wraps to 0
     * at the end of questionGroups.
     */
    private int groupIndex; //position of current question in group
    private int questionType; //random type for question selected each time
    /**
     * Stays false while a delayed fragment swap is pending; the delayed runnable skips the swap
     * during a pause, and onResume schedules it again when this is still false.
     */
    public boolean fragmentShown; //indicates if fragment is on screen or not

    //Questions
    private int totalWords; //total words to study and used in questions
    ArrayList<String> knownWords; //words left out of questions
    ArrayList<String> candidateWords; //words that will be used in questions
    /**
     * Counts are stored as strings and parsed in onCreate; each one sets the range 1..count from
     * which an entry number is drawn.
     */
    ArrayList<String> candidateCounts; //number of entries for each word in candidateWords
    /**
     * Each entry is [word, count, number]. Every candidate starts with four copies, one per
     * shuffled block, before entries with long pinyin are removed.
     */
    private ArrayList<ArrayList<String>> questionGroups;
    /**
     * Four shuffled runs of 1 to 9, giving 36 entries, so each type comes up once in every run of
     * nine questions.
     */
    private ArrayList<Integer> shuffledOrder; //random order for question types (1-9)

    //background
    private double screenScale;
    private LinearLayout headBackground, examBackground, progressBackground;
    private ImageView trophyImage;

    //diamond mode
    private Boolean diamondMode;

    /**
     * Starts true, so the first onResume after onCreate does not schedule a second timer start;
     * onPause clears it.
     */
    public boolean isResumed = true;
    /**
     * Guards startActivity so Topics is launched at most once, even when exitToTopics runs from
     * several callbacks.
     */
    private boolean navigated = false;

    /**
     * Shared exit path. It releases the sounds and clears inForeground, so onPause writes exit_app
     * as false. It then opens Topics once with the envio extra and finishes with the custom
     * transition.
     */
    private void exitToTopics() {
        soundPool.release();
        inForeground = false;

        Intent intent = new Intent(this, Topics.class);
        intent.putExtra("envio", "exam_trophy");
        if (!navigated) {
            startActivity(intent);
            navigated = true;
        }

        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Builds the countdown without starting it; startTimerAfterDelay calls start. The countdown
     * runs for timeLimit - elapsedTime with 10 ms ticks, so for bronze after a pause at
     * elapsedTime 30000 it runs 70000 ms.
     */
    private void startTimer() {
        timerWarning = false;
        timerBar.setProgress(elapsedTime);
        countDownTimer = new CountDownTimer(timeLimit - elapsedTime, 10) {

            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds fit in an int, since timeLimit is at most 400000.
                int intProgress = (int) millisUntilFinished;
                timerBar.setProgress(intProgress);
                // Rounds up to whole seconds: 9500 ms remaining shows 10, and 400 ms shows 1.
                int segundosRestantes = (int) (millisUntilFinished / 1000) + 1;
                timerText.setText(String.valueOf(segundosRestantes));
                // Saved so that a pause can resume from here instead of from the full limit.
                elapsedTime = timeLimit - intProgress;

                // Applied once when fewer than 10 s remain: red text, a larger size and the red
                // ring drawable.
                if (millisUntilFinished < 10000 && !timerWarning) {
                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.026));
                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));
                    timerWarning = true;
                }
            }

            // Time ran out. The exam is marked finished so onResume will not restart the timer,
            // and the activity leaves after 2 s, or on its return if it is paused by then.
            public void onFinish() {
                timerBar.setProgress(0);
                examFinished = true;
                trophyImage.setImageResource(R.drawable.diamond_grey);
                timerText.setText(String.valueOf(0));

                soundPool.play(wrongSoundId, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isResumed) {
                            exitToTopics();
                        } else {
                            // onResume posts this same runnable again, so it then takes the
                            // isResumed branch and exits.
                            pendingExit = this;
                        }
                    }
                }, 2000);
            }
        };
    }

    /**
     * The width in dp is the pixel width divided by density; 1080 px at density 2.75 gives 392 dp.
     * That width is passed to the anchored adaptive banner size for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get the ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Sets the ring's max to timeLimit and zeroes elapsedTime, so the first start runs for the
     * full limit.
     */
    private void resetTimerBar() {
        elapsedTime = 0;
        timerBar.setMax(timeLimit);
        timerBar.setProgress(elapsedTime);
    }

    /**
     * Creates a pool of five streams: with AudioAttributes on Lollipop and later, with the
     * stream-type constructor before that. Word sounds are found by the resource name word plus
     * number from the first totalWords entries of questionGroups, so that list must hold at least
     * totalWords entries after filtering. The four feedback sounds are loaded after the word
     * sounds.
     */
    private void initSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        String word, num, uri;
        for (int i = 0; i < totalWords; i ++) {
            word = questionGroups.get(i).get(0);
            num = questionGroups.get(i).get(2);
            uri = "@raw/" + word + num;
            // getIdentifier returns 0 when no raw resource has that name.
            int soundId = getResources().getIdentifier(uri, "raw", getApplicationContext().getPackageName());
            wordSoundIds.add(soundPool.load(this, soundId, 0));
        }
        blankSoundId = soundPool.load(this, R.raw.vacio, 0);
        wellDoneSoundId = soundPool.load(this, R.raw.well_done, 0);
        wrongSoundId = soundPool.load(this, R.raw.bam_wrong, 0);
        noSoundId = soundPool.load(this, R.raw.no_no, 0);
    }

    /**
     * Takes the next type from shuffledOrder and wraps typeIndex, so after 36 questions the same
     * order repeats.
     */
    private void advanceQuestionType() {
        questionType = shuffledOrder.get(typeIndex);
        typeIndex++;
        if (typeIndex == shuffledOrder.size()) {
            typeIndex = 0;
        }
    }

    /**
     * Copies the entry at groupIndex into currentQuestion and moves on, wrapping at the end.
     * currentQuestion is a single shared array, so a delayed swap reads whatever it holds when it
     * runs.
     */
    private void advanceQuestion() {
        currentQuestion[0] = questionGroups.get(groupIndex).get(0);
        currentQuestion[1] = questionGroups.get(groupIndex).get(1);
        currentQuestion[2] = questionGroups.get(groupIndex).get(2);
        groupIndex++;
        if (groupIndex == questionGroups.size()) {
            groupIndex = 0;
        }
    }

    /**
     * Picks the fragment class and difficulty from type. Types 1-3 give WordQuizFragment at level
     * 2 with difficult 1-3, 4 gives WordChoiceFragment, 5 and 6 give WordChoiceFragment2 at level
     * 2, and 7-9 give WordPuzzleFragment with difficult 1-3. Any other type gives
     * WordChoiceFragment2 at level 1. num_word is the entry's drawn number, parsed from
     * currentQuestion[2].
     */
    private Fragment createFragment(Bundle args, int type, String[] currentQuestion) {
        Fragment fragmentTry = null;
        switch (type) {
            case 1:
                fragmentTry = new WordQuizFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 2);
                args.putInt("difficult", 1);
                break;
            case 2:
                fragmentTry = new WordQuizFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 2);
                args.putInt("difficult", 2);
                break;
            case 3:
                fragmentTry = new WordQuizFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 2);
                args.putInt("difficult", 3);
                break;
            case 4:
                fragmentTry = new WordChoiceFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 2);
                break;
            case 5:
                fragmentTry = new WordChoiceFragment2();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 2);
                break;
            case 6:
                fragmentTry = new WordChoiceFragment2();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 2);
                break;
            case 7:
                fragmentTry = new WordPuzzleFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("difficult", 1);
                break;
            case 8:
                fragmentTry = new WordPuzzleFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("difficult", 2);
                break;
            case 9:
                fragmentTry = new WordPuzzleFragment();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("difficult", 3);
                break;
            default:
                fragmentTry = new WordChoiceFragment2();
                args.putInt("num_word", Integer.valueOf(currentQuestion[2]));
                args.putInt("level", 1);
                break;

        }
        args.putString("type_trophy", trophyType);
        // type is the word, and num is its count parsed from currentQuestion[1].
        args.putString("type", currentQuestion[0]);
        args.putInt("num", Integer.valueOf(currentQuestion[1]));
        args.putBoolean("exam", true);
        args.putBoolean("trofeo", true);
        // advanceQuestion has already moved groupIndex on, so this is the position after the
        // current entry, or 0 after a wrap.
        args.putInt("posicion_array", groupIndex);
        args.putString("simp_trad", langSuffix);
        fragmentTry.setArguments(args);
        return fragmentTry;
    }

    /**
     * Swaps in the next question after delay ms. If the activity is paused when the runnable
     * fires, nothing happens and fragmentShown stays false, which makes onResume call this again
     * with 1500 ms.
     */
    private void showFragmentDelayed(int type, String[] currentQuestion, int delay) {
        fragmentShown = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isResumed) {
                    fragmentShown = true;
                    // Cleared here; only onResume sets it back to true, and onPause stores its
                    // value as exit_app.
                    inForeground = false;
                    Bundle args = new Bundle();
                    Fragment fragment_try = createFragment(args, type, currentQuestion);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace rather than add, so the previous question's fragment is removed.
                    transaction.replace(R.id.fl_fragment_dinamico, fragment_try);
                    transaction.commit();
                }
            }
        }, delay);
    }

    /**
     * Delays the countdown by 1 s through timerHandler, which onPause clears, so a pause within
     * that second leaves no timer running.
     */
    private void startTimerAfterDelay() {
        timerHandler.postDelayed(new Runnable() {
            public void run() {
                startTimer();
                countDownTimer.start();
            }
        }, 1000);
    }

    /**
     * Shows, for example, 7/15 after the seventh answer of a bronze exam.
     */
    private void updateProgress() {
        expProgressBar.setProgress(answeredCount);
        expText.setText(answeredCount + "/" + totalWords);
    }

    /**
     * Marks the trophy row with complete=2 in diamond mode and 1 otherwise, with trophyType bound
     * as a query parameter. Each call opens and closes its own helper and database.
     */
    private void saveTrophyResult() {
        StatisticsDbHelper bd = new StatisticsDbHelper(this, "db_LearnChinese", null, 1);
        SQLiteDatabase db;
        db = bd.getWritableDatabase();
        if (diamondMode) {
            db.execSQL("UPDATE Trophy SET complete=2 where trophy=?", new Object[]{trophyType});
        } else {
            db.execSQL("UPDATE Trophy SET complete=1 where trophy=?", new Object[]{trophyType});
        }
        db.close();
        bd.close();
    }

    private void clearAnswerState() {
    }

    /**
     * Loads asynchronously; interstitialAd stays null until the ad loads and is set back to null
     * on a failure, and showInterstitialOrExit then exits directly.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                }
        );
    }

    /**
     * Shows the ad only when it has loaded and the isPremium preference is false; otherwise it
     * exits at once. After a show, the exit comes from the full-screen callback that the caller
     * sets.
     */
    public void showInterstitialOrExit() {
        if (interstitialAd != null && !prefs.getBoolean("isPremium", false)) {
            interstitialAd.show(this);
        } else {
            exitToTopics();
        }
    }

    @Override
    public void onScoreChanged(boolean isActive, int score) {

    }

    /**
     * Counts the answer. On the last one it ends the exam: it stops the diamond timer, saves the
     * result, plays blank then well_done, and leaves after 3 s. Otherwise the next type and entry
     * are chosen and shown 2.5 s later.
     */
    @Override
    public void onCorrectAnswer(boolean correctAnswer) {
        // An answer after the diamond timer ran out no longer counts.
        if (correctAnswer && !examFinished) {
            answeredCount++;
            updateProgress();
            if (answeredCount == totalWords) {
                examFinished = true;

                if (diamondMode) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                saveTrophyResult();

                soundPool.play(blankSoundId, 1, 1, 1, 0, 1);
                // well_done follows the first sound after 500 ms. The exit comes 3 s after the
                // answer, or on the return if the activity is paused by then.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(wellDoneSoundId, 1, 1, 1, 0, 1);
                    }
                }, 500);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isResumed) {
                            showInterstitialOrExit();
                            if (interstitialAd != null) {
                                // Dismissing the ad or failing to show it both lead to
                                // exitToTopics; once the ad has shown, the reference is dropped so
                                // it is not shown twice.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }
                                });
                            }
                        } else {
                            // onResume replays this runnable through pendingExit.
                            pendingExit = this;
                        }
                    }
                }, 3000);


            } else {
                advanceQuestionType();
                advanceQuestion();
                showFragmentDelayed(questionType, currentQuestion, 2500);
            }
        }
    }

    /**
     * Plays blankSoundId first, then the word's own sound feedbackDelay milliseconds later (200
     * ms as set in onCreate).
     */
    public void playWordSound(int num) {
        soundPool.play(blankSoundId, 1, 1, 1, 0, 1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // num is 1-based, so entry 1 uses wordSoundIds index 0.
                soundPool.play(wordSoundIds.get(num - 1), 1, 1, 1, 0, 1);

            }
        }, feedbackDelay);
    }

    public void playNoNoSound() {
        soundPool.play(noSoundId, 1, 1, 1, 0, 1);
    }

    /**
     * A wrong answer still counts toward answeredCount. There are three outcomes: wrongCount
     * reaching maxMistakes fails the exam, answeredCount reaching totalWords saves the trophy, and
     * otherwise the next question shows after 3 s.
     */
    @Override
    public void onWrongAnswer(boolean wrongAnswer) {
        if (wrongAnswer) {
            wrongCount++;
            answeredCount++;
            clearAnswerState();
            updateProgress();
            // maxMistakes is 1 (set in onCreate), so the first wrong answer ends the exam with the
            // greyed trophy.
            if (wrongCount == maxMistakes) {
                if (diamondMode) {
                    // Shows the greyed diamond or the shadow trophy depending on the mode, found
                    // by resource name.
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/diamond_grey", "drawable", getApplicationContext().getPackageName()));
                } else {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_shadow_topics", "drawable", getApplicationContext().getPackageName()));
                }

                // Set before the delays, so onCorrectAnswer ignores later answers and onResume
                // does not restart the timer.
                examFinished = true;

                if (diamondMode) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                soundPool.play(blankSoundId, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(wrongSoundId, 1, 1, 1, 0, 1);
                    }
                }, 500);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isResumed) {
                            showInterstitialOrExit();
                            // Same exit handling as after a completed exam.
                            if (interstitialAd != null) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }
                                });
                            }
                        } else {
                            pendingExit = this;
                        }
                    }
                }, 3000);

            } else if (answeredCount == totalWords) {
                // In this branch the exam ends with fewer mistakes than maxMistakes, so the result
                // is saved as on success; well_done follows after 200 ms.
                saveTrophyResult();

                soundPool.play(blankSoundId, 1, 1, 1, 0, 1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(wellDoneSoundId, 1, 1, 1, 0, 1);
                    }
                }, 200);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isResumed) {
                            showInterstitialOrExit();
                            if (interstitialAd != null) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        exitToTopics();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }
                                });
                            }
                        } else {
                            pendingExit = this;
                        }
                    }
                }, 3000);

            } else {
                advanceQuestionType();
                advanceQuestion();
                // After a wrong answer the next question waits 3 s, 500 ms longer than after a
                // correct one.
                showFragmentDelayed(questionType, currentQuestion, 3000);
            }

        }
    }

    public void playBlankSound() {
        soundPool.play(blankSoundId, 1, 1, 1, 0, 1);
    }

    public void playWellDoneSound() {
        soundPool.play(wellDoneSoundId, 1, 1, 1, 0, 1);
    }


    /**
     * Back leaves the exam at once, without saving a result.
     */
    public void onBackPressed() {
        //launch topics activity
        exitToTopics();
    }

    /**
     * Order matters. questionGroups and shuffledOrder must exist before the first fragment is
     * created. diamondMode and timerText must be set before the trophy styling reads them.
     * initSounds runs last because it needs the filtered questionGroups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_trophy);
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        prefs = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Check values of language
        if (prefs.getBoolean("is_china_simplificado", true)) {
            // An empty suffix selects the simplified resources and _trad the traditional ones;
            // simplified is the default.
            langSuffix = "";
        } else {
            langSuffix = "_trad";
        }

        feedbackDelay = 200;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set the amount of words for this trophy, then get words for grade of difficulty
        Intent intent = getIntent();
        trophyType = intent.getStringExtra("type");

        // Any type other than bronze or silver is treated as gold, with 50 words.
        if (trophyType.equals("bronze")) {
            totalWords = 15;
        } else if (trophyType.equals("silver")) {
            totalWords = 25;
        } else {
            totalWords = 50;
        }

        //Get words left out of questions
        knownWords = new ArrayList<>();
        // Copied into a list so that contains can filter the candidates below.
        for (int j = 0; j < TopicData.knownWords.length; j++) {
            knownWords.add(TopicData.knownWords[j]);
        }

        //Get candidate words for questions and their counts
        candidateWords = new ArrayList<>();
        candidateCounts = new ArrayList<>();

        // Keeps only words not in knownWords, adding each count at the same position, so
        // candidateWords and candidateCounts stay index-aligned.
        if (trophyType.equals("bronze")) {
            for (int j = 0; j < TopicData.bronzeWords.length; j++) {
                if (!knownWords.contains(TopicData.bronzeWords[j])) {
                    candidateWords.add(TopicData.bronzeWords[j]);
                    candidateCounts.add(TopicData.bronzeCounts[j]);
                }
            }
        } else if (trophyType.equals("silver")) {
            for (int j = 0; j < TopicData.silverWords.length; j++) {
                if (!knownWords.contains(TopicData.silverWords[j])) {
                    candidateWords.add(TopicData.silverWords[j]);
                    candidateCounts.add(TopicData.silverCounts[j]);
                }
            }
        } else {
            for (int j = 0; j < TopicData.goldWords.length; j++) {
                if (!knownWords.contains(TopicData.goldWords[j])) {
                    candidateWords.add(TopicData.goldWords[j]);
                    candidateCounts.add(TopicData.goldCounts[j]);
                }
            }
        }

        ArrayList<ArrayList<String>> vocabularioArray1 = new ArrayList<>();
        ArrayList<ArrayList<String>> vocabularioArray2 = new ArrayList<>();
        ArrayList<ArrayList<String>> vocabularioArray3 = new ArrayList<>();
        ArrayList<ArrayList<String>> vocabularioArray0 = new ArrayList<>();
        int counter = 0;
        // Builds four copies of each candidate, each holding [word, count, number].
        while (counter < candidateWords.size()) {
            // each entry holds word, count and a random number from 1 to count
            ArrayList<String> wordArray1 = new ArrayList<>();
            ArrayList<String> wordArray2 = new ArrayList<>();
            ArrayList<String> wordArray3 = new ArrayList<>();
            ArrayList<String> wordArray0 = new ArrayList<>();
            wordArray1.add(candidateWords.get(counter));
            wordArray2.add(candidateWords.get(counter));
            wordArray3.add(candidateWords.get(counter));
            wordArray0.add(candidateWords.get(counter));

            int wordCount = Integer.parseInt(candidateCounts.get(counter));
            wordArray1.add(String.valueOf(wordCount));
            wordArray2.add(String.valueOf(wordCount));
            wordArray3.add(String.valueOf(wordCount));
            wordArray0.add(String.valueOf(wordCount));

            ArrayList<Integer> numerosUsados = new ArrayList<>();
            Random rand = new Random();
            // nextInt(count) + 1 gives a number from 1 to count; with count 5 it gives 1 to 5.
            int value = rand.nextInt(wordCount - 1 + 1) + 1;
            wordArray0.add(String.valueOf(value));
            numerosUsados.add(value);
            // Each loop draws again until it finds a number not yet used for this word, so the
            // four copies get four different numbers. The loops need a count of at least 4 to end.
            while (numerosUsados.contains(value)) {
                value = rand.nextInt(wordCount - 1 + 1) + 1;
            }
            wordArray1.add(String.valueOf(value));
            numerosUsados.add(value);
            while (numerosUsados.contains(value)) {
                value = rand.nextInt(wordCount - 1 + 1) + 1;
            }
            wordArray2.add(String.valueOf(value));
            numerosUsados.add(value);
            while (numerosUsados.contains(value)) {
                value = rand.nextInt(wordCount - 1 + 1) + 1;
            }
            wordArray3.add(String.valueOf(value));

            vocabularioArray0.add(wordArray0);
            vocabularioArray1.add(wordArray1);
            vocabularioArray2.add(wordArray2);
            vocabularioArray3.add(wordArray3);

            counter++;
        }

        // Each block is shuffled on its own and then appended, so before filtering each quarter of
        // the list holds every candidate once.
        Collections.shuffle(vocabularioArray0);
        Collections.shuffle(vocabularioArray1);
        Collections.shuffle(vocabularioArray2);
        Collections.shuffle(vocabularioArray3);
        questionGroups = new ArrayList<>();
        questionGroups.addAll(vocabularioArray0);
        questionGroups.addAll(vocabularioArray1);
        questionGroups.addAll(vocabularioArray2);
        questionGroups.addAll(vocabularioArray3);

        // drop words whose pinyin is longer than 8 chars or has more than one space
        counter = 0;
        String uri, pinyinCompuesto, wordName, wordNum;
        boolean posibleRemove;
        while (counter < questionGroups.size()) {
            wordName = questionGroups.get(counter).get(0);
            wordNum = questionGroups.get(counter).get(2);
            uri = "@string/" + wordName + wordNum + "_pinyin" + langSuffix;
            int resId = getResources().getIdentifier(uri, "string", getApplicationContext().getPackageName());
            pinyinCompuesto = getResources().getString(resId);
            // True when the first and last space fall at the same index, meaning zero or one
            // space: ab cd is kept, ab cd ef is removed.
            posibleRemove = (pinyinCompuesto.lastIndexOf(" ") == pinyinCompuesto.indexOf(" "));
            if (pinyinCompuesto.length() > 8 || !posibleRemove) {
                // No counter++ after a removal, because the next entry has shifted into this
                // index.
                questionGroups.remove(counter);
            } else {
                counter++;
            }
        }

        shuffledOrder = new ArrayList<>();
        ArrayList<Integer> orderArray0 = new ArrayList<>();
        ArrayList<Integer> orderArray1 = new ArrayList<>();
        ArrayList<Integer> orderArray2 = new ArrayList<>();
        ArrayList<Integer> orderArray3 = new ArrayList<>();
        // Type numbers 1 to 9 match the cases in createFragment.
        for (int j = 1; j < 10; j++) {
            orderArray0.add(j);
        }
        for (int j = 1; j < 10; j++) {
            orderArray1.add(j);
        }
        for (int j = 1; j < 10; j++) {
            orderArray2.add(j);
        }
        for (int j = 1; j < 10; j++) {
            orderArray3.add(j);
        }
        Collections.shuffle(orderArray0);
        Collections.shuffle(orderArray1);
        Collections.shuffle(orderArray2);
        Collections.shuffle(orderArray3);
        shuffledOrder.addAll(orderArray0);
        shuffledOrder.addAll(orderArray1);
        shuffledOrder.addAll(orderArray2);
        shuffledOrder.addAll(orderArray3);
        groupIndex = 0;
        typeIndex = 0;

        //references to question stage
        expProgressBar = findViewById(R.id.pBExp);
        expText = findViewById(R.id.tvExp);
        headText = findViewById(R.id.tv_head);
        headBackground = findViewById(R.id.background_head);
        examBackground = findViewById(R.id.background_exam_trophy);
        progressBackground = findViewById(R.id.background_pbexperience);

        //typefaces
        Typeface quickTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        Typeface chineseTypeface = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");

        //define font sizes
        screenScale = DisplayUtils.getDiagonalPixels(this);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.03));
        expText.setTypeface(quickTypeface);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.03));
        headText.setTypeface(chineseTypeface);

        //text for headtext and background images
        uri = "@string/" + trophyType + langSuffix;
        int resId = getResources().getIdentifier(uri, "string", getApplicationContext().getPackageName());
        headText.setText(resId);
        uri = "@drawable/shape_head_" + trophyType;
        resId = getResources().getIdentifier(uri, "drawable", getApplicationContext().getPackageName());
        headBackground.setBackgroundResource(resId);
        uri = "@drawable/shape_background_" + trophyType;
        resId = getResources().getIdentifier(uri, "drawable", getApplicationContext().getPackageName());
        examBackground.setBackgroundResource(resId);

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitToTopics();
            }
        });

        //Embed fragments
        currentQuestion = new String[3];
        Fragment fragment_try;
        Bundle args = new Bundle();
        advanceQuestionType();
        advanceQuestion();
        fragment_try = createFragment(args, questionType, currentQuestion);
        fragmentShown = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_dinamico, fragment_try);
        transaction.commit();

        //prepare question stage
        answeredCount = 0;
        wrongCount = 0;
        maxMistakes = 1;
        expProgressBar.setMax(totalWords);
        this.updateProgress();

        // Read after the first fragment is added; the countdown then starts 1 s later through
        // startTimerAfterDelay.
        diamondMode = intent.getBooleanExtra("diamond", false);
        if (diamondMode) {
            timerContainer = findViewById(R.id.timer);
            timerContainer.setVisibility(View.VISIBLE);
            timerBar = findViewById(R.id.progressbar_timer);
            timerText = findViewById(R.id.tv_timer);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
            timerText.setTypeface(quickTypeface);
            if (trophyType.equals("bronze")) {
                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_bronze));
                timeLimit = 100000;
            } else if (trophyType.equals("silver")) {
                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_silver));
                timeLimit = 200000;
            } else if (trophyType.equals("gold")) {
                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_gold));
                timeLimit = 400000;
            }
            examFinished = false;
            resetTimerBar();
            startTimerAfterDelay();
        }
        trophyImage = findViewById(R.id.trophy);
        if (trophyType.equals("bronze")) {
            if (diamondMode) {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/diamond_bronze", "drawable", getApplicationContext().getPackageName()));
                timerText.setTextColor(0xffb95f2d);
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze_topics", "drawable", getApplicationContext().getPackageName()));
            }
            expProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbbronze));
            expText.setTextColor(0xffb95f2d);
        } else if (trophyType.equals("silver")) {
            if (diamondMode) {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/diamond_silver", "drawable", getApplicationContext().getPackageName()));
                timerText.setTextColor(0xff707070);
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_topics", "drawable", getApplicationContext().getPackageName()));
            }
            expProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbsilver));
            expText.setTextColor(0xff707070);
        } else {
            if (diamondMode) {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/diamond_gold", "drawable", getApplicationContext().getPackageName()));
                timerText.setTextColor(0xffff9801);
            } else {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_topics", "drawable", getApplicationContext().getPackageName()));
            }
            expProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbgold));
            expText.setTextColor(0xffff9801);
        }
        trophyImage.setVisibility(View.VISIBLE);

        // The banner appears only for non-premium users, and its height comes from the adaptive
        // size so the container fits it.
        if (!prefs.getBoolean("isPremium", false)) {
            adContainer = findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(bannerAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this));
            bannerAd.setLayoutParams(layoutParams);
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
        }

        // The interstitial loads regardless of premium status; showInterstitialOrExit checks
        // premium before showing it.
        loadInterstitialAd();

        //sounds
        initSounds();
    }

    /**
     * Stores inForeground as exit_app: true when paused while in front, false when exitToTopics or
     * a fragment swap has cleared it. In diamond mode it also cancels the countdown and any
     * pending delayed start, while elapsedTime keeps the time already used.
     */
    protected void onPause() {
        super.onPause();
        if (!inForeground) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        //cancel timer
        if (diamondMode) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            timerHandler.removeCallbacksAndMessages(null);
        }
        // Checked by every delayed runnable, and by onResume to tell that a pause happened.
        isResumed = false;
    }

    /**
     * Schedules again a fragment swap that was skipped and resets exit_app. It restarts the
     * diamond timer only after a real pause while the exam is still running, and replays a
     * deferred exit.
     */
    public void onResume() {
        super.onResume();
        if (!fragmentShown) {
            showFragmentDelayed(questionType, currentQuestion, 1500);
        }
        inForeground = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();

        if (diamondMode && !isResumed) {
            if (!examFinished) {
                //restart timer when coming back after a pause
                startTimerAfterDelay();
            }
        }

        isResumed = true;
        if (pendingExit != null) {
            // Posted rather than run directly, so it runs after onResume returns; cleared so that
            // it runs only once.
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
