package com.weltano.learnchineseforbeginners;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.minigame.DisplayUtils;
import app.minigame.StatisticsDbHelper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;

import java.util.ArrayList;
import java.util.Collections;

public class Minigame_special extends Activity implements View.OnTouchListener {

    /**
     * Set by loadInterstitial's callback once an ad has loaded, and cleared when loading fails or
     * the ad has been shown; while it is null, showInterstitialOrExit goes straight to
     * exitToTopics.
     */
    private InterstitialAd interstitialAd;
    private LinearLayout backgroundLayout;
    /**
     * Placeholders shown only while stage is 1; they are hidden and level2Layout is shown once
     * stage 2 begins.
     */
    private ImageView emptySlot1;
    private ImageView emptySlot2;
    private ImageView soundButton;
    /**
     * The four tappable answer slots; nextQuestion stores each slot's item id as its tag, which
     * checkAnswer compares with correctId.
     */
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private LinearLayout option3Layout;
    private LinearLayout option4Layout;

    /**
     * Pinyin and character texts of each slot; they are left unset for the letter_ topic, whose
     * text rows onCreate hides.
     */
    private TextView option1Chinese;
    private TextView option1Pinyin;
    private TextView option2Pinyin;
    private TextView option2Chinese;
    private TextView option3Chinese;
    private TextView option3Pinyin;
    private TextView option4Pinyin;
    private TextView option4Chinese;

    private ImageView option1Image;
    private ImageView option2Image;
    private ImageView option3Image;
    private ImageView option4Image;

    /**
     * Bound only in diamond mode, where it turns grey on the mistake that ends the round or when
     * the countdown runs out.
     */
    private ImageView trophyImage;

    private TextView headText;
    private LinearLayout headerLayout;
    private ImageView homeButton;
    private LinearLayout livesLayout;
    /**
     * Bound only in the non-diamond exam mode, where each mistake greys one of these three stars.
     */
    private ImageView life1Image;
    private ImageView life2Image;
    private ImageView life3Image;

    private LinearLayout expBarLayout;
    private ProgressBar expProgress;
    private TextView expText;
    private FrameLayout adContainer;
    private AdView adView;

    private LinearLayout row1Layout;
    private LinearLayout row2Layout;
    private LinearLayout row3Layout;
    private LinearLayout row4Layout;

    /**
     * Screen diagonal in pixels; text sizes are fractions of it, e.g. 0.03 of a 2000-pixel
     * diagonal gives 60-pixel text.
     */
    private double diagonalPixels;

    private Animation soundAnimation;
    private Animation wrongAnimation;
    /**
     * Created in loadSounds and released in exitToTopics and onDestroy.
     */
    SoundPool soundPool;
    /**
     * Sample ids kept in the same order as questionOrder, so soundIds.get(i) is the recording of
     * questionOrder.get(i).
     */
    ArrayList<Integer> soundIds = new ArrayList<>();
    /**
     * Empty for simplified characters and _trad for traditional ones; appended to every string
     * resource name that is looked up.
     */
    private String langSuffix;
    private SharedPreferences prefs;

    private LinearLayout level2Layout;
    /**
     * Item id whose recording is played for the current question.
     */
    private int correctId;
    /**
     * The slot holding correctId in the current question; after a wrong exam answer it is turned
     * green to show the answer.
     */
    private LinearLayout correctLayout;

    /**
     * Countdown length and milliseconds used so far; onTick keeps elapsedTime current, so a timer
     * created after a pause continues where the old one stopped.
     */
    private int totalTime;
    private int elapsedTime;
    /**
     * Set once the round or the countdown has ended, so onResume does not start the timer again.
     */
    private boolean timerStopped;
    /**
     * Makes the red low-time styling apply only once per timer instance.
     */
    private boolean timerWarned;
    private FrameLayout timerLayout;
    private ProgressBar timerProgress;
    private TextView timerText;
    private CountDownTimer countDownTimer;

    /**
     * correctCount drives practice progress and the stage switch; answeredCount and mistakeCount
     * are only changed in exam mode.
     */
    private int correctCount;
    private int questionCount;
    private int mistakeCount;
    /**
     * 1 in diamond mode and 3 in the other exam mode; practice mode leaves it at 0 and only reads
     * it under examMode.
     */
    private int maxLives;
    /**
     * 1 shows two options and 2 shows four; exam mode starts at 2, and practice mode switches
     * after the fifth correct answer.
     */
    private int stage;
    private Boolean diamondMode;
    private Boolean examMode;

    private int answeredCount;
    /**
     * Prefix of every resource name for this topic's items, e.g. letter_.
     */
    private String topicType;
    /**
     * Number of items in the topic, whose ids run from 1 to optionCount.
     */
    private int optionCount;
    /**
     * Position in questionOrder of the next question; it wraps to 0 after reaching optionCount.
     */
    private int questionIndex;
    /**
     * True between onResume and exitToTopics; onPause uses it to choose the exit_app preference
     * value.
     */
    private boolean resumed;
    private double diagonalInches;
    /**
     * Milliseconds between the emptySound cue and the clip that follows it; onCreate sets it to
     * 200.
     */
    private int soundDelay;
    /**
     * Ensures Topics is started only once, even if exitToTopics runs more than once.
     */
    private boolean exitStarted = false;

    /**
     * Item ids in the shuffled order in which they are asked.
     */
    private ArrayList<Integer> questionOrder;
    /**
     * Ids shown in the current question; slot n holds get(n - 1).
     */
    private ArrayList<Integer> currentOptions;
    /**
     * All item ids, reshuffled for each question to draw the distractors.
     */
    private ArrayList<Integer> optionPool;

    //Sound
    int emptySound;
    int wellDoneSound;
    int wrongSound;
    int timeoutSound;

    /**
     * False between onPause and onResume; delayed runnables check it so they do not change the
     * screen or leave while the activity is in the background.
     */
    public boolean isActive = true;
    /**
     * Set once the round has ended, so onResume does not load another question.
     */
    public boolean finished = false;
    // Holds the delayed timer start, so that onPause can drop it before it runs.
    private final Handler timerHandler = new Handler();
    // A delayed exit that fell while paused, run again by onResume.
    private Runnable pendingExit;

    // Resets backgrounds of all options
    private void resetOptionBackgrounds() {
        // Returns every slot to the grey background after a mark; called after each delayed
        // nextQuestion and after a practice retry.
        if (examMode) {
            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
        } else {
            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_action);
        }
    }

    // Marks correct option in green
    private void markCorrect(Integer correctId, LinearLayout layout) {
        // Colours the given layout green, and also the slot whose current option equals correctId,
        // searched in slot order with the fourth slot as the fallback; in stage 1 the id is always
        // in one of the first two slots.
        layout.setBackgroundResource(R.drawable.shape_green_correct);
        if (correctId == currentOptions.get(0)) {
            option1Layout.setBackgroundResource(R.drawable.shape_green_correct);
        } else if (correctId == currentOptions.get(1)) {
            option2Layout.setBackgroundResource(R.drawable.shape_green_correct);
        } else if (correctId == currentOptions.get(2)) {
            option3Layout.setBackgroundResource(R.drawable.shape_green_correct);
        } else {
            option4Layout.setBackgroundResource(R.drawable.shape_green_correct);
        }
    }

    // Marks wrong option in red and vibrates
    private void markWrong(LinearLayout layout) {
        // Shakes the tapped slot with the vibrate_wrong animation and turns it red; it stays red
        // until resetOptionBackgrounds runs.
        layout.startAnimation(wrongAnimation);
        layout.setBackgroundResource(R.drawable.shape_red_incorrect);
    }

    // Ends activity
    private void exitToTopics() {
        // Reached from the home button, a back press, the timer's end and the ad callbacks. The
        // Topics screen gets envio=exam1 and is started at most once because of exitStarted, while
        // finish and the transition run on every call.
        soundPool.release();
        // Marks the exit as intended, so the onPause that follows stores exit_app as false.
        resumed = false;
        Intent intent = new Intent(this, Topics.class);
        intent.putExtra("envio", "exam1");
        if (!exitStarted) {
            startActivity(intent);
            exitStarted = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada,R.anim.salida);
    }

    // Checks if selected answer is correct
    private void checkAnswer(LinearLayout optionLayout) {
        // Called on ACTION_DOWN of a slot. The tag set by nextQuestion is compared with correctId,
        // and every path disables the slots first so that a second tap cannot be scored while the
        // outcome plays out.
        int selectedId = (Integer) optionLayout.getTag();
        if (correctId == selectedId) {
            markCorrect(correctId, optionLayout);
            disableOptions();
            correctCount++;
            answeredCount++;
            // Reaching five correct answers switches to four options from the next question on; in
            // exam mode stage is already 2.
            if (correctCount == 5) {
                stage = 2;
            }
            updateProgress();
            // In exam mode answeredCount counts every answer, so the round ends on the tenth one:
            // with questionCount 10, answeredCount 10 gives 11 > 10 and the win path runs at once,
            // without the two-second delay.
            if (examMode) {
                if (mistakeCount == maxLives) {
                    finished = true;
                    finishLost();
                } else if (answeredCount + 1 > questionCount) {
                    finished = true;
                    saveStatistics();
                    finishWon();
                } else {
                    // The next question comes two seconds later so the green mark stays visible;
                    // if the activity is paused by then, the step is skipped and onResume loads a
                    // question instead.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isActive) {
                                nextQuestion();
                                resetOptionBackgrounds();
                            }
                        }
                    }, 2000);
                }
            } else {
                // Practice mode counts only correct answers, and the end check runs inside the
                // delay: correctCount 10 gives 11 > 10, so finishWon runs; no statistics are saved
                // in this mode.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if ((correctCount + 1) > questionCount) {
                            finished = true;
                            finishWon();
                        } else if (isActive) {
                            nextQuestion();
                            resetOptionBackgrounds();
                        }
                    }
                }, 2000);
            }
        } else {
            disableOptions();
            soundPool.play(wrongSound, 1, 1, 1, 0, 1f);
            markWrong(optionLayout);
            // In exam mode a wrong answer is spent: it counts both as answered and as a mistake,
            // and the correct slot is revealed half a second later.
            if (examMode) {
                mistakeCount++;
                answeredCount++;
                updateProgress();
                updateLifeIcons();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        markCorrect(correctId, correctLayout);
                    }
                }, 500);
                // mistakeCount reaching maxLives ends the round, which is the first mistake in
                // diamond mode and the third otherwise; a round that reaches its tenth answer with
                // fewer mistakes still counts as won.
                if (mistakeCount == maxLives) {
                    finishLost();
                    finished = true;
                } else if (answeredCount + 1 > questionCount) {
                    finished = true;
                    saveStatistics();
                    finishWon();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isActive) {
                                nextQuestion();
                                resetOptionBackgrounds();
                            }
                        }
                    }, 2000);
                }
            } else {
                // Practice mode lets the player retry the same question: after 400 ms the slots
                // are enabled again and the red mark is cleared, with nothing counted.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        enableOptions();
                        resetOptionBackgrounds();
                    }
                }, 400);
            }
        }
    }

    // Creates timer
    private void createTimer() {
        // Builds a countdown for the time still left, totalTime minus elapsedTime, ticking every
        // 10 ms; startTimer starts it. E.g. a pause with 30,000 ms remaining leaves elapsedTime at
        // 50,000, so the new timer runs for 30,000 ms.
        timerWarned = false;
        timerProgress.setProgress(elapsedTime);
        countDownTimer = new CountDownTimer(totalTime - elapsedTime, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The bar shows the remaining milliseconds against a maximum of totalTime, so it
                // drains as time passes.
                timerProgress.setProgress((int) millisUntilFinished);
                // The whole seconds shown are rounded up: 79,990 ms shows 80, 9,999 ms shows 10
                // and 500 ms shows 1.
                timerText.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                elapsedTime = totalTime - (int) millisUntilFinished;
                // With under ten seconds left, the text turns red and larger and the ring switches
                // to its red drawable; this happens once per timer because createTimer resets
                // timerWarned.
                if (millisUntilFinished < 10000 && !timerWarned) {
                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.026));
                    timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));
                    timerWarned = true;
                }
            }

            @Override
            public void onFinish() {
                // Running out of time ends the round with no statistics written and no
                // interstitial; timerStopped keeps onResume from starting a new timer.
                timerProgress.setProgress(0);
                // No answer may be given after the time is up.
                disableOptions();
                timerStopped = true;
                trophyImage.setImageResource(R.drawable.diamond_grey);
                timerText.setText(String.valueOf(0));
                soundPool.play(timeoutSound, 1, 1, 1, 0, 1f);
                // The exit follows two seconds later; if the activity is paused then, this same
                // runnable is kept in pendingExit and posted again by onResume, where it checks
                // isActive once more.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isActive) {
                            exitToTopics();
                        } else {
                            pendingExit = this;
                        }
                    }
                }, 2000);
            }
        };
    }

    // Disables interaction with options
    private void disableOptions() {
        // Also disables the sound button. A disabled view does not pass touches to its
        // OnTouchListener, so onTouch and checkAnswer stay idle until enableOptions runs.
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        soundButton.setEnabled(false);
    }

    // Enables interaction with options
    private void enableOptions() {
        // Called when the sound animation ends and after a practice retry; it enables all four
        // slots, even in stage 1.
        option1Layout.setEnabled(true);
        option2Layout.setEnabled(true);
        option3Layout.setEnabled(true);
        option4Layout.setEnabled(true);
        soundButton.setEnabled(true);
    }

    // Called when finishing the level and showing the interstitial ad
    private void finishWon() {
        // Stops input and, in diamond mode, the countdown. It then plays the emptySound cue, plays
        // the well-done clip soundDelay ms later, and after 2.5 seconds leaves through the ad or
        // straight to Topics.
        disableOptions();
        timerStopped = true;
        if (diamondMode) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        soundPool.play(emptySound, 1, 1, 1, 0, 1f);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                soundPool.play(wellDoneSound, 1, 1, 1, 0, 1f);
            }
        }, soundDelay);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // showInterstitialOrExit is called first and the callback is attached in the same
                // step. When an ad is shown, its dismissal or a failure to show leads to
                // exitToTopics, and showing it clears interstitialAd. If the activity is paused at
                // the 2.5-second mark, the runnable waits in pendingExit for onResume.
                if (isActive) {
                    showInterstitialOrExit();
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                exitToTopics();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                exitToTopics();
                            }
                        });
                    }
                } else {
                    pendingExit = this;
                }
            }
        }, 2500);
    }

    // Called when finishing the level and showing the interstitial ad
    private void finishLost() {
        // Follows the same sequence as finishWon, with the timeout clip in place of well done; no
        // statistics are saved, and each caller sets finished itself.
        disableOptions();
        timerStopped = true;
        if (diamondMode) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        soundPool.play(emptySound, 1, 1, 1, 0, 1f);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                soundPool.play(timeoutSound, 1, 1, 1, 0, 1f);
            }
        }, soundDelay);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isActive) {
                    showInterstitialOrExit();
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                exitToTopics();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                exitToTopics();
                            }
                        });

                    }
                } else {
                    pendingExit = this;
                }
            }
        }, 2500);
    }

    // Gets banner ad size
    private AdSize getAdSize() {
        // Converts the screen width to density-independent pixels for the adaptive banner: 1080
        // pixels at density 3.0 give a banner 360 dp wide.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Resets timer progress
    private void resetTimerProgress() {
        // Called once in onCreate before startTimer; the bar's maximum is the full duration in
        // milliseconds.
        elapsedTime = 0;
        timerProgress.setMax(totalTime);
        timerProgress.setProgress(elapsedTime);
    }

    // Loads next question
    private void nextQuestion() {
        // Called from onCreate, after each scored answer and from onResume after a pause. The
        // first question after practice mode's fifth correct answer swaps the placeholders for
        // level2Layout, which exam mode already did in onCreate.
        if (stage == 2 && correctCount == 5) {
            emptySlot1.setVisibility(View.GONE);
            emptySlot2.setVisibility(View.GONE);
            level2Layout.setVisibility(View.VISIBLE);
        }
        // Takes the next id in shuffled order. questionIndex wraps at optionCount, so a topic with
        // fewer than ten items repeats them: with optionCount 6, questions 7 to 10 reuse the first
        // four ids in the same order.
        correctId = questionOrder.get(questionIndex);
        questionIndex++;
        if (questionIndex == optionCount) {
            questionIndex = 0;
        }
        // optionPool is reshuffled for every question so the distractors change.
        Collections.shuffle(optionPool);
        // Stage 1 takes the first of the two leading pool entries that differs from correctId;
        // because the pool ids are distinct, one of those two always qualifies when optionCount is
        // at least 2.
        if (stage == 1) {
            currentOptions.clear();
            currentOptions.add(correctId);
            int i = 0;
            while (i < 2) {
                if (!(optionPool.get(i) == correctId)) {
                    currentOptions.add(optionPool.get(i));
                    break;
                }
                i++;
            }
            // Shuffling decides which slot holds the answer, and correctLayout follows the slot
            // whose id equals correctId.
            Collections.shuffle(currentOptions);
            if (currentOptions.get(0) == correctId) {
                correctLayout = option1Layout;
            }
            option1Layout.setTag(currentOptions.get(0));
            // Resources are looked up by name. For topic prefix t and id 3, the image is drawable
            // t3, the pinyin is string t3_pinyin plus langSuffix and the characters are string t3
            // plus langSuffix, e.g. t3_pinyin_trad in traditional mode.
            option1Image.setImageResource(getResources().getIdentifier("@drawable/" + topicType + String.valueOf(currentOptions.get(0)), "drawable", getApplicationContext().getPackageName()));
            // The letter_ topic shows images only, because onCreate hides its text rows.
            if (!topicType.equals("letter_")) {
                option1Pinyin.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(0)) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
                option1Chinese.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(0)) + langSuffix, "string", getApplicationContext().getPackageName()));
                // Pinyin is sized at 2.3% and characters at 3% of the screen diagonal in pixels.
                option1Pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.023));
                option1Chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
            }
            if (currentOptions.get(1) == correctId) {
                correctLayout = option2Layout;
            }
            option2Layout.setTag(currentOptions.get(1));
            option2Image.setImageResource(getResources().getIdentifier("@drawable/" + topicType + String.valueOf(currentOptions.get(1)), "drawable", getApplicationContext().getPackageName()));
            if (!topicType.equals("letter_")) {
                option2Pinyin.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(1)) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
                option2Chinese.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(1)) + langSuffix, "string", getApplicationContext().getPackageName()));
                option2Pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.023));
                option2Chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
            }
        } else {
            // Stage 2 walks the shuffled pool and adds every id except correctId until four
            // options are held, which requires optionCount to be at least 4.
            currentOptions.clear();
            currentOptions.add(correctId);
            int i = 0;
            while (currentOptions.size() < 4) {
                if (!(optionPool.get(i) == correctId)) {
                    currentOptions.add(optionPool.get(i));
                }
                i++;
            }
            System.out.println("El tama\ufffdo de opciones es " + currentOptions.size());
            Collections.shuffle(currentOptions);
            if (currentOptions.get(0) == correctId) {
                correctLayout = option1Layout;
            }
            option1Layout.setTag(currentOptions.get(0));
            option1Image.setImageResource(getResources().getIdentifier("@drawable/" + topicType + String.valueOf(currentOptions.get(0)), "drawable", getApplicationContext().getPackageName()));
            if (!topicType.equals("letter_")) {
                option1Pinyin.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(0)) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
                option1Chinese.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(0)) + langSuffix, "string", getApplicationContext().getPackageName()));
                option1Pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.023));
                option1Chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
            }
            if (currentOptions.get(1) == correctId) {
                correctLayout = option2Layout;
            }
            option2Layout.setTag(currentOptions.get(1));
            option2Image.setImageResource(getResources().getIdentifier("@drawable/" + topicType + String.valueOf(currentOptions.get(1)), "drawable", getApplicationContext().getPackageName()));
            if (!topicType.equals("letter_")) {
                option2Pinyin.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(1)) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
                option2Chinese.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(1)) + langSuffix, "string", getApplicationContext().getPackageName()));
                option2Pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.023));
                option2Chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
            }
            if (currentOptions.get(2) == correctId) {
                correctLayout = option3Layout;
            }
            option3Layout.setTag(currentOptions.get(2));
            option3Image.setImageResource(getResources().getIdentifier("@drawable/" + topicType + String.valueOf(currentOptions.get(2)), "drawable", getApplicationContext().getPackageName()));
            if (!topicType.equals("letter_")) {
                option3Pinyin.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(2)) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
                option3Chinese.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(2)) + langSuffix, "string", getApplicationContext().getPackageName()));
                option3Pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.023));
                option3Chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
            }
            if (currentOptions.get(3) == correctId) {
                correctLayout = option4Layout;
            }
            option4Layout.setTag(currentOptions.get(3));
            option4Image.setImageResource(getResources().getIdentifier("@drawable/" + topicType + String.valueOf(currentOptions.get(3)), "drawable", getApplicationContext().getPackageName()));
            if (!topicType.equals("letter_")) {
                option4Pinyin.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(3)) + "_pinyin" + langSuffix, "string", getApplicationContext().getPackageName()));
                option4Chinese.setText(getResources().getIdentifier("@string/" + topicType + String.valueOf(currentOptions.get(3)) + langSuffix, "string", getApplicationContext().getPackageName()));
                option4Pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.023));
                option4Chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
            }
        }

        // Half a second after the slots are filled, the sound button animation starts, and its
        // listener keeps the slots disabled until it ends, while the question's clip plays.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                soundButton.startAnimation(soundAnimation);
                playQuestionSound(correctId);
            }
        }, 500);

    }

    // Loads all sounds to pool
    private void loadSounds(String type, Integer soundCount) {
        // Builds a pool of at most five concurrent streams; Lollipop and newer get speech and game
        // audio attributes, older releases the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        int i = 0;
        // Loads one clip per id, the raw resource named type plus id, in questionOrder order so
        // the indexes line up: with questionOrder [3, 1, 2], soundIds holds the clips for 3, 1 and
        // 2 in that order. soundCount is optionCount, so every id gets a clip.
        while (i < soundCount) {
            soundIds.add(soundPool.load(this, getResources().getIdentifier("@raw/" + type + String.valueOf(questionOrder.get(i)), "raw", getApplicationContext().getPackageName()), 0));
            i++;
        }
        // The four fixed effect clips are loaded after the item clips.
        emptySound = soundPool.load(this, R.raw.vacio, 0);
        wellDoneSound = soundPool.load(this, R.raw.well_done, 0);
        wrongSound = soundPool.load(this, R.raw.no_no, 0);
        timeoutSound = soundPool.load(this, R.raw.bam_wrong, 0);
    }

    // Updates player's progress
    private void updateProgress() {
        // Exam mode counts all answers and practice mode only correct ones, both against
        // questionCount, which is also the bar's maximum: 4 answered shows 4/10.
        if (examMode) {
            expProgress.setProgress(answeredCount);
            expText.setText(answeredCount + "/" + questionCount);
        } else {
            expProgress.setProgress(correctCount);
            expText.setText(correctCount + "/" + questionCount);
        }
    }

    // Delays sound
    private void playQuestionSound(final int answerId) {
        // Plays the emptySound cue, then after soundDelay ms the clip for answerId, found through
        // answerId's position in questionOrder, which is the order loadSounds stored the clips in.
        soundPool.play(emptySound, 1, 1, 1, 0, 1f);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                soundPool.play(soundIds.get(questionOrder.indexOf(answerId)), 1, 1, 1, 0, 1f);
            }
        }, soundDelay);
    }

    // Delays timer
    private void startTimer() {
        // The timer is created and started one second later. Posting on timerHandler lets onPause
        // drop the start if a pause comes within that second, and because createTimer runs each
        // time, it picks up the current elapsedTime.
        timerHandler.postDelayed(new Runnable() {
            public void run() {
                createTimer();
                countDownTimer.start();
            }
        }, 1000);
    }

    // Saves star statistics
    private void saveStatistics() {
        // Called only when an exam round is won, just before finishWon. Opens the database and
        // sets star flags on the Statistics row whose topic equals topicType.
        StatisticsDbHelper admin = new StatisticsDbHelper(this, "db_LearnChinese", null, 1);
        SQLiteDatabase BaseDeDatos = admin.getWritableDatabase();

        // A 3stars extra of true from the launching intent skips the star updates outside diamond
        // mode.
        Boolean is3StarsObtained = getIntent().getBooleanExtra("3stars", false);

        //EXAMEN: toma en cuenta los intentos
        if (diamondMode) {
            // A diamond win sets star3 to 2.
            BaseDeDatos.execSQL("UPDATE Statistics SET star3=2 where topic=?", new Object[]{topicType});
        } else if (!is3StarsObtained) {
            // Stars follow the mistakes made: 0 sets all three to 1, 1 sets star1 and star2, and 2
            // sets star1 only. A third mistake ends the round as lost, so no higher count reaches
            // this point.
            if (mistakeCount == 0) {
                BaseDeDatos.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topicType});
                BaseDeDatos.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topicType});
                BaseDeDatos.execSQL("UPDATE Statistics SET star3=1 where topic=?", new Object[]{topicType});
            } else if (mistakeCount == 1) {
                BaseDeDatos.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topicType});
                BaseDeDatos.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topicType});
            } else if (mistakeCount == 2) {
                BaseDeDatos.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topicType});
            }
        }

        BaseDeDatos.close();
        admin.close();
    }

    // Updates life icons based on mistakes
    private void updateLifeIcons() {
        // Called after each exam mistake, once mistakeCount has been incremented. In diamond mode
        // the trophy turns grey; otherwise mistake n greys star n, e.g. the second mistake greys
        // life2Image.
        if (diamondMode) {
            trophyImage.setImageResource(R.drawable.diamond_grey);
        } else {
            if (mistakeCount == 1) {
                life1Image.setImageResource(R.drawable.star_gris);
            } else if (mistakeCount == 2) {
                life2Image.setImageResource(R.drawable.star_gris);
            } else if (mistakeCount == 3) {
                life3Image.setImageResource(R.drawable.star_gris);
            }
        }
    }

    // Loads interstitial ad
    public void loadInterstitial() {
        // Requests the interstitial asynchronously and gets the result only through this callback,
        // so interstitialAd can still be null when a short round ends, and the player then goes
        // straight to Topics.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", (new AdRequest.Builder().build()), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }
                }
        );
    }

    // Shows interstitial ad
    public void showInterstitialOrExit() {
        // Shows the ad only to non-premium users when one has loaded, and otherwise leaves at
        // once. When the ad is shown, leaving happens through the callback that finishWon or
        // finishLost attaches.
        boolean isPremium = prefs.getBoolean("isPremium", false);
        if (interstitialAd != null && !isPremium) {
            interstitialAd.show(this);
        } else {
            exitToTopics();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the round at once, whatever its state, with no ad and no statistics.
        exitToTopics();
    }

    @SuppressLint({"ClickableViewAccessibility", "ResourceType"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the round in a fixed order: language and intent data, id lists, views,
        // mode-specific styling, animations, ads, sounds and finally the first question.
        super.onCreate(savedInstanceState);
        diagonalInches = DisplayUtils.getDiagonalInches(this);

        setContentView(R.layout.minigame_special);
        overridePendingTransition(R.anim.entrada,R.anim.salida);

        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The script preference defaults to simplified, which leaves langSuffix empty.
        boolean isChina_Simplificado = prefs.getBoolean("is_china_simplificado", true);
        if (isChina_Simplificado) {
            langSuffix = "";
        } else {
            langSuffix = "_trad";
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Desfase del sonido
        soundDelay = 200;

        //Tipo de tópico e identificador
        topicType = (getIntent().getStringExtra("type"));
        // type is the resource prefix and num is the item count as a decimal string, which
        // Integer.parseInt rejects with an exception if it is anything else; exam and diamond
        // choose the mode.
        optionCount = (Integer.parseInt(getIntent().getStringExtra("num")));
        examMode = getIntent().getExtras().getBoolean("exam");

        //Establece la cantidad de preguntas en función si es letra o palabra
        if (topicType.equals("letter_")) {
            questionCount = 10;
        } else {
            questionCount = 10;
        }

        //Datos para el juego
        correctCount = 0;
        stage = 1;
        questionIndex = 0;

        //GENERADORES
        //Genera el orden que tendrán las preguntas
        questionOrder = new ArrayList<>();
        // Ids run from 1 to optionCount inclusive; questionOrder is shuffled once per round, while
        // optionPool is reshuffled in nextQuestion.
        for (int j = 1; j < optionCount + 1; j++) {
            questionOrder.add(j);
        }
        Collections.shuffle(questionOrder);

        //Lista con las opciones de la pregunta actual
        currentOptions = new ArrayList<>();

        //Lista con todas las identificadores de las opciones
        optionPool = new ArrayList<>();
        for (int j = 1; j < optionCount + 1; j++) {
            optionPool.add(j);
        }

        //INICIALIZACIÓN
        //Link a objetos XML
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        headerLayout = (LinearLayout) findViewById(R.id.background_head);
        expBarLayout = (LinearLayout) findViewById(R.id.background_pbexperience);
        Typeface quicksand = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        Typeface msmhei = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
        diagonalPixels = DisplayUtils.getDiagonalPixels(this);

        option1Layout = (LinearLayout) findViewById(R.id.opcion1);
        option1Layout.setOnTouchListener(this);
        option2Layout = (LinearLayout) findViewById(R.id.opcion2);
        option2Layout.setOnTouchListener(this);
        option3Layout = (LinearLayout) findViewById(R.id.opcion3);
        option3Layout.setOnTouchListener(this);
        option4Layout = (LinearLayout) findViewById(R.id.opcion4);
        option4Layout.setOnTouchListener(this);

        level2Layout = (LinearLayout) findViewById(R.id.level2);
        emptySlot1 = (ImageView) findViewById(R.id.vacio1);
        emptySlot2 = (ImageView) findViewById(R.id.vacio2);
        option1Image = (ImageView) findViewById(R.id.iv_opcion1);
        option2Image = (ImageView) findViewById(R.id.iv_opcion2);
        option3Image = (ImageView) findViewById(R.id.iv_opcion3);
        option4Image = (ImageView) findViewById(R.id.iv_opcion4);

        option1Pinyin = (TextView) findViewById(R.id.tv_opcion1);
        option2Pinyin = (TextView) findViewById(R.id.tv_opcion2);
        option3Pinyin = (TextView) findViewById(R.id.tv_opcion3);
        option4Pinyin = (TextView) findViewById(R.id.tv_opcion4);
        option1Chinese = (TextView) findViewById(R.id.tv_opcion1_chinese);
        option2Chinese = (TextView) findViewById(R.id.tv_opcion2_chinese);
        option3Chinese = (TextView) findViewById(R.id.tv_opcion3_chinese);
        option4Chinese = (TextView) findViewById(R.id.tv_opcion4_chinese);

        row1Layout = (LinearLayout) findViewById(R.id.tv1_ll);
        row2Layout = (LinearLayout) findViewById(R.id.tv2_ll);
        row3Layout = (LinearLayout) findViewById(R.id.tv3_ll);
        row4Layout = (LinearLayout) findViewById(R.id.tv4_ll);

        option1Pinyin.setTypeface(quicksand);
        option2Pinyin.setTypeface(quicksand);
        option3Pinyin.setTypeface(quicksand);
        option4Pinyin.setTypeface(quicksand);
        option1Chinese.setTypeface(msmhei);
        option2Chinese.setTypeface(msmhei);
        option3Chinese.setTypeface(msmhei);
        option4Chinese.setTypeface(msmhei);

        // The letter_ topic hides the four text rows, so its options are images only.
        if (topicType.equals("letter_")) {
            row1Layout.setVisibility(View.GONE);
            row2Layout.setVisibility(View.GONE);
            row3Layout.setVisibility(View.GONE);
            row4Layout.setVisibility(View.GONE);
        }

        soundButton = (ImageView) findViewById(R.id.sound);
        soundButton.setOnTouchListener(this);
        // The slots start disabled, and the end of the first question's sound animation enables
        // them.
        disableOptions();

        expProgress = (ProgressBar) findViewById(R.id.pBExp);
        expText = (TextView) findViewById(R.id.tvExp);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.03));
        expText.setTypeface(quicksand);
        headText = (TextView) findViewById(R.id.tv_head);
        homeButton = (ImageView) findViewById(R.id.home);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.030));
        headText.setTypeface(msmhei);
        // The header text is the string t0 plus langSuffix for topic prefix t.
        headText.setText(getResources().getIdentifier("@string/" + topicType + "0" + langSuffix, "string", getApplicationContext().getPackageName()));

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToTopics();
            }
        });

        // Green styling is the practice mode look; the exam branches below override it.
        headerLayout.setBackgroundResource(R.drawable.shape_head_green);
        expText.setTextColor(0xFF3CC151);
        expProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbgreen));
        backgroundLayout.setBackgroundResource(R.drawable.shape_background_green);

        //INICIALIZACIÓN EN FUNCIÓN DEL MODO DE JUEGO
        diamondMode = (getIntent().getBooleanExtra("diamond", false));
        // The diamond exam gets one life, the trophy icon and an 80-second countdown (1 × 80 ×
        // 1000 ms) that starts one second later.
        if (examMode) {
            if (diamondMode) {
                headerLayout.setBackgroundResource(R.drawable.shape_head_diamond);
                headText.setTextColor(Color.WHITE);
                homeButton.setImageResource(R.drawable.back);
                expProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
                trophyImage = (ImageView) findViewById(R.id.trophy);
                trophyImage.setVisibility(View.VISIBLE);
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/diamond", "drawable", getApplicationContext().getPackageName()));
                expText.setTextColor(0xFF3916FF);
                backgroundLayout.setBackgroundResource(R.drawable.shape_background_diamond);
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                soundButton.setImageResource(R.drawable.sound_icon_white);

                maxLives = 1;
                timerLayout = (FrameLayout) findViewById(R.id.timer);
                timerLayout.setVisibility(View.VISIBLE);
                timerProgress = (ProgressBar) findViewById(R.id.progressbar_timer);
                timerText = (TextView) findViewById(R.id.tv_timer);
                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (diagonalPixels * 0.016));
                timerText.setTypeface(quicksand);
                timerText.setTextColor(0xFF3916FF);
                totalTime = 1 * 80 * 1000;

                timerStopped = false;
                resetTimerProgress();
                startTimer();

            } else {
                // The other exam variant gets yellow styling, three stars as lives and no timer.
                headerLayout.setBackgroundResource(R.drawable.shape_head_yellow);
                headText.setTextColor(getResources().getColor(R.color.black_grey));
                homeButton.setImageResource(R.drawable.back_black);
                expProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
                livesLayout = (LinearLayout) findViewById(R.id.vidas);
                livesLayout.setVisibility(View.VISIBLE);
                life1Image = (ImageView) findViewById(R.id.vida1);
                life2Image = (ImageView) findViewById(R.id.vida2);
                life3Image = (ImageView) findViewById(R.id.vida3);
                expText.setTextColor(0xFFFFDC00);
                expText.setShadowLayer(1, 1, 1, Color.parseColor("#000000"));
                backgroundLayout.setBackgroundResource(R.drawable.shape_background_yellow);
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                soundButton.setImageResource(R.drawable.sound_icon_black);
                maxLives = 3;
            }
            // Both exam variants start at stage 2, with four options.
            mistakeCount = 0;
            answeredCount = 0;
            stage = 2;
        }

        //COREGRAFÍA
        //Oculta los huecos de la primera etapa conforme se vaya mostrando
        if (stage == 1) {
            // Stage 1 shows the two placeholders instead of level2Layout, and stage 2 shows the
            // reverse.
            level2Layout.setVisibility(View.GONE);
        } else {
            emptySlot1.setVisibility(View.GONE);
            emptySlot2.setVisibility(View.GONE);
        }
        //Coreografía sonido
        soundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sound);
        // The slots are disabled while the sound button animates, so an answer can be given only
        // after the clip's cue; the animation's end enables them again.
        soundAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                disableOptions();
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                enableOptions();
            }
        });
        //Coreografía texto incorrecto
        wrongAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate_wrong);

        //INICIALIZACIÓN
        expProgress.setMax(questionCount);
        //Actualiza la barra de experiencia
        updateProgress();

        // Premium users get no banner; the interstitial is still loaded below, but
        // showInterstitialOrExit will not show it. After the ads, the sounds are loaded before the
        // first nextQuestion, whose delayed playQuestionSound needs soundPool and soundIds.
        boolean isPremium = prefs.getBoolean("isPremium", false);
        if (!isPremium) {
            //Publicidad banner
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();

            // The banner fills the container's width, and its height is the adaptive size in
            // pixels.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }

        //Inicializa publicidad
        loadInterstitial();
        //Carga audios del pool
        loadSounds(topicType, optionCount);
        //Ejecuta la siguiente pregunta
        nextQuestion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // exit_app is stored as true when a pause comes in the middle of play, and as false when
        // the pause follows exitToTopics, which clears resumed; onResume sets it back to false.
        if (!resumed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        // In diamond mode the running countdown is cancelled and any pending delayed start is
        // dropped; elapsedTime keeps the time used, so onResume can continue from it.
        if (diamondMode) {
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
            timerHandler.removeCallbacksAndMessages(null);
        }
        // The delayed question and exit runnables check this flag, so they hold back while the
        // activity is paused.
        isActive = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the activity as in play for onPause's exit_app choice.
        resumed = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        // The countdown restarts only after a real pause, since isActive starts true and so the
        // first onResume skips this, and only while the round is still running.
        if (diamondMode && !isActive && !timerStopped) {
            startTimer();
        }
        // After a pause in an unfinished round a fresh question is loaded, which covers a delayed
        // nextQuestion that was skipped while paused; it also replaces a question that was still
        // open.
        if (!isActive && !finished) {
            nextQuestion();
            resetOptionBackgrounds();
        }
        isActive = true;
        // An exit from a finish or a timeout that came during the pause is posted to the main
        // thread now, rather than run inline.
        if (pendingExit != null) {
            new Handler().post(pendingExit);
            pendingExit = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pool's native resources when the activity is destroyed.
        soundPool.release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacts only to ACTION_DOWN, so a tap is scored as soon as the finger lands, and
        // returning true consumes every event on these views. The sound button replays the current
        // clip with its animation, which keeps the slots disabled while it runs.
        switch (v.getId()) {
            case R.id.opcion1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkAnswer(option1Layout);
                }
                break;
            case R.id.opcion2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkAnswer(option2Layout);
                }
                break;
            case R.id.opcion3:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkAnswer(option3Layout);
                }
                break;
            case R.id.opcion4:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkAnswer(option4Layout);
                }
                break;
            case R.id.sound:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    soundButton.startAnimation(soundAnimation);
                    playQuestionSound(correctId);
                }
                break;
        }
        return true;
    }
}
