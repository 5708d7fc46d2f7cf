/*
 * Runs one listening quiz question screen. A word's audio plays and the player taps the matching
 * card among two or, at level 2, four cards, each built from a drawable, a pinyin string and a
 * Chinese string looked up by name from the "type" argument and a word number. onCreateView reads
 * the arguments, loads practice sounds into the hosting Minigames activity, binds the views and
 * calls loadNextQuestion; onTouch routes taps to checkAnswer, which marks the cards, reports
 * through FragmentListener and schedules what comes next. Exam mode asks about the single word
 * given in "num_word", while practice mode cycles through a shuffled word order until the goal
 * count is reached. Cards are enabled when the sound-button animation ends or 400 ms after a
 * practice mistake, and stay disabled while feedback shows.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.minigame.DisplayUtils;
import app.minigame.FragmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Implements OnTouchListener itself so the four option layouts share one onTouch handler that
 * tells them apart by view id.
 */
public class WordQuizFragment extends Fragment implements View.OnTouchListener {

    /**
     * Set in onAttach from the host activity; every correct, wrong and score event goes through
     * it.
     */
    FragmentListener listener;
    private View rootView;
    private ImageView emptyView1;
    private ImageView emptyView2;
    private LinearLayout level2Layout;
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private LinearLayout option3Layout;
    private LinearLayout option4Layout;
    private ImageView soundButton;
    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;
    private TextView optionPinyin1;
    private TextView optionPinyin2;
    private TextView optionPinyin3;
    private TextView optionPinyin4;
    private TextView optionChinese1;
    private TextView optionChinese2;
    private TextView chineseText3;
    private TextView chineseText4;
    /**
     * Read only in exam mode, where it picks the diamond or the yellow sound-button styling.
     */
    private Boolean diamond;
    private Animation soundAnimation;
    private Animation wrongAnimation;
    /**
     * Milliseconds between the tap sound and the well-done sound in finishRound; set to 200 in
     * onCreateView.
     */
    private int delay;
    /**
     * Screen diagonal in pixels from DisplayUtils; text sizes are fixed fractions of it, e.g. a
     * 2000 px diagonal gives 46 px pinyin and 92 px Chinese text.
     */
    private double screenScale;

    /**
     * Prefix of every resource name: word n uses drawable and raw resources named type+n, and
     * strings type+n+simpTrad and type+n+"_pinyin"+simpTrad.
     */
    private String type;
    /**
     * Suffix appended to the string resource names, taken from the "simp_trad" argument, so one
     * word number can resolve to different strings.
     */
    private String simpTrad;
    /**
     * Word number, from 1 to numWords, of the current right answer; checkAnswer compares it with
     * the tag of the tapped layout.
     */
    private int correctIndex;
    private int numWords;
    /**
     * Word numbers 1..numWords, reshuffled for each question; the wrong options are taken from its
     * front.
     */
    private ArrayList<Integer> pool;
    /**
     * Word numbers shown this question in card order: options.get(k) belongs to option layout k+1.
     */
    private ArrayList<Integer> options;
    /**
     * Correct answers so far; reaching 5 moves play to level 2, and comparing it with goal ends a
     * practice round.
     */
    private int correctCount;
    private int goal;
    /**
     * 1 means two cards and 2 means four; taken from the arguments in exam mode, otherwise
     * starting at 1.
     */
    private int level;
    /**
     * 1 shows everything, 2 masks the pinyin and Chinese text, and 3 replaces the pictures with a
     * question-mark drawable.
     */
    private int difficulty;
    /**
     * Difficulty of the previous practice question, kept so the random draw never gives the same
     * value twice in a row.
     */
    private int lastDifficulty;
    private Boolean exam;
    /**
     * Exam-mode word number, used directly as the answer.
     */
    private int numWord;
    /**
     * Practice order: word numbers 1..numWords shuffled once; sounds are loaded into soundIds in
     * this same order.
     */
    private ArrayList<Integer> orderList;
    /**
     * Next position in orderList; it wraps to 0, so the words repeat in the same order.
     */
    private int queueIndex;
    /**
     * Option layout holding the right answer of the current question; the exam mistake path paints
     * it green.
     */
    private LinearLayout correctLayout;

    private boolean resumed = true; //useful when pressing home button to ensure the questions reloads correctly
    /**
     * Shows the right option after an exam mistake. onDestroy drops it if the screen is left first.
     */
    private final Handler examHandler = new Handler();
    /**
     * Set once a practice round reaches its goal, so onResume does not load another question.
     */
    public boolean finished = false;

    /**
     * Resets every option card to the grey background after the green or red feedback. The trophy
     * and exam branches also restyle the sound button, matching what onCreateView does. Called
     * before each new question and after a practice mistake.
     */
    private void updateBackgrounds() {

        if (getArguments().containsKey("type_trophy")) {
            String type_trophy = getArguments().getString("type_trophy");

            soundButton.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_" + type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }
        else if (exam != true) {
            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }
        else {
            if (diamond) {
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                soundButton.setImageResource(R.drawable.sound_icon_white);
            }
            else {
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                soundButton.setImageResource(R.drawable.sound_icon_black);
            }

            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }
    }

    /**
     * Paints the given layout green, then searches options in card order for the answer's slot and
     * paints that slot green too; both callers pass the layout that holds the answer. It also
     * undoes the masking on that card: difficulty 2 gets its pinyin back, difficulty 3 gets its
     * picture back, and the text returns to the dark colour.
     */
    private void showCorrectOption(Integer correctIndex, LinearLayout currentLayout) {

        currentLayout.setBackgroundResource(R.drawable.shape_green_correct);

        // Slot order follows options: index 0 is option1Layout, 1 is option2Layout, 2 is the card
        // using chineseText3, and the final branch covers option4Layout.
        if (correctIndex == options.get(0)) {
            option1Layout.setBackgroundResource(R.drawable.shape_green_correct);
            if (difficulty == 2) {
                optionPinyin1.setText(getResources().getIdentifier(
                        "@string/" + type + correctIndex + "_pinyin" + simpTrad, "string",
                        getActivity().getApplicationContext().getPackageName()));
            }

            // The Chinese text is rewritten at every difficulty, which also replaces the
            // underscores set for difficulty 2.
            optionChinese1.setText(getResources().getIdentifier("@string/" + type + correctIndex + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            // Restores the dark colour, since difficulty 2 greyed the text.
            optionPinyin1.setTextColor(getResources().getColor(R.color.black_grey));
            optionChinese1.setTextColor(getResources().getColor(R.color.black_grey));
            if (difficulty == 3) {
                optionImage1.setImageResource(getResources().getIdentifier("@drawable/" + type + correctIndex, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        else if (correctIndex == options.get(1)) {
            option2Layout.setBackgroundResource(R.drawable.shape_green_correct);

            if (difficulty == 2) {
                optionPinyin2.setText(getResources().getIdentifier(
                        "@string/" + type + correctIndex + "_pinyin" + simpTrad, "string",
                        getActivity().getApplicationContext().getPackageName()));
            }

            optionChinese2.setText(getResources().getIdentifier("@string/" + type + correctIndex + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionPinyin2.setTextColor(getResources().getColor(R.color.black_grey));
            optionChinese2.setTextColor(getResources().getColor(R.color.black_grey));

            if (difficulty == 3) {
                optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + type + correctIndex, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        else if (correctIndex == options.get(2)) {
            option3Layout.setBackgroundResource(R.drawable.shape_green_correct);

            if (difficulty == 2) {
                optionPinyin3.setText(getResources().getIdentifier(
                        "@string/" + type + correctIndex + "_pinyin" + simpTrad, "string",
                        getActivity().getApplicationContext().getPackageName()));
            }

            // Cards 3 and 4 show their Chinese text in chineseText3 and chineseText4.
            chineseText3.setText(getResources().getIdentifier("@string/" + type + correctIndex + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionPinyin3.setTextColor(getResources().getColor(R.color.black_grey));
            chineseText3.setTextColor(getResources().getColor(R.color.black_grey));

            if (difficulty == 3) {
                optionImage3.setImageResource(getResources().getIdentifier("@drawable/" + type + correctIndex, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        else {
            option4Layout.setBackgroundResource(R.drawable.shape_green_correct);

            if (difficulty == 2) {
                optionPinyin4.setText(getResources().getIdentifier(
                        "@string/" + type + correctIndex + "_pinyin" + simpTrad, "string",
                        getActivity().getApplicationContext().getPackageName()));
            }

            chineseText4.setText(getResources().getIdentifier("@string/" + type + correctIndex + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionPinyin4.setTextColor(getResources().getColor(R.color.black_grey));
            chineseText4.setTextColor(getResources().getColor(R.color.black_grey));

            if (difficulty == 3) {
                optionImage4.setImageResource(getResources().getIdentifier("@drawable/" + type + correctIndex, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
    }

    /**
     * Shakes the tapped card with the vibrate animation and turns it red; the red stays until
     * updateBackgrounds resets the cards.
     */
    private void showWrongAnswer(LinearLayout currentLayout) {
        currentLayout.startAnimation(wrongAnimation);
        currentLayout.setBackgroundResource(R.drawable.shape_red_incorrect);
    }

    /**
     * Compares the tag of the tapped layout, which loadNextQuestion set to a word number, with
     * correctIndex. Every card is disabled on either outcome, so a second tap cannot score again
     * while the delayed steps below are pending.
     */
    private void checkAnswer(LinearLayout currentLayout) {

        //Show correct/incorrect answers
        if (correctIndex == ((Integer)currentLayout.getTag())){

            showCorrectOption(correctIndex, currentLayout);

            disableOptionButtons();

            // Five correct answers switch to four options; loadNextQuestion reveals the extra
            // cards when the count is exactly 5.
            correctCount ++;

            if (correctCount == 5) {
                level = 2;
            }

            // Exam mode only reports the answer; this fragment schedules no next question.
            if (exam) {
                listener.onCorrectAnswer(true);
            }
            else {
                listener.onScoreChanged(true, correctCount);

                // True once correctCount reaches goal: with goal 10, the tenth correct answer
                // gives 11 > 10 and ends the round instead of loading another question.
                if ((correctCount + 1) > goal) {
                    finishRound();
                    // Set after finishRound has scheduled its callbacks, so a later onResume skips
                    // reloading.
                    finished = true;
                }
                else {
                    // Waits 2.5 s so the green card can be seen; if the fragment is paused when
                    // this fires, resumed is false and the question is left for onResume to load.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                loadNextQuestion();
                                updateBackgrounds();
                            }
                        }
                    }, 2500);
                }
            }
        }
        else {

            // Disabled first so no other card can be tapped while the mistake is shown.
            disableOptionButtons();

            showWrongAnswer(currentLayout);
            if (exam) {
                // In exam mode the host is Exam_trophy or Exam, chosen by the "trofeo" argument,
                // and each plays its own wrong sound.
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playNoNoSound();
                }
                else {
                    ((Exam) getActivity()).playNoNoSound();
                }

                // Nothing in this path re-enables the cards, so an exam question allows only one
                // answer.
                listener.onWrongAnswer(true);

                // After 500 ms the red card stays as it is and the card in correctLayout turns
                // green, showing the answer.
                examHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCorrectOption(correctIndex, correctLayout);
                    }
                }, 500);
            }
            else {
                //Wrong sound
                ((Minigames) getActivity()).playNoSound();
                // After 400 ms the cards return to grey and accept taps again on the same
                // question; correctCount is unchanged, so a practice mistake costs only time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableOptionButtons();
                        updateBackgrounds();
                    }
                }, 400);
            }
        }
    }

    /**
     * Also disables the sound button. With setEnabled(false) the touch listener gets no events,
     * because Android passes touches to an OnTouchListener only for enabled views.
     */
    private void disableOptionButtons() {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        soundButton.setEnabled(false);
    }

    /**
     * Called when the sound animation ends and after a practice mistake; the sound button is
     * enabled along with the four layouts.
     */
    private void enableOptionButtons() {
        option1Layout.setEnabled(true);
        option2Layout.setEnabled(true);
        option3Layout.setEnabled(true);
        option4Layout.setEnabled(true);
        soundButton.setEnabled(true);
    }
    /**
     * Ends a practice round: the tap sound plays at once, the well-done sound after delay ms, and
     * after 2.5 s listener.onCorrectAnswer(true) is called, the same callback exam mode uses for a
     * right answer. It plays the sound IDs loaded into the Minigames host in onCreateView.
     */
    private void finishRound() {
        disableOptionButtons();

        ((Minigames) getActivity()).playTapSound();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Minigames) getActivity()).playWellDoneSound();
            }
        }, delay);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCorrectAnswer(true);
            }
        }, 2500);
    }

    //Functions
    private void loadNextQuestion() {

        // Builds one question: picks the answer word and the difficulty, shuffles pool for wrong
        // options, and fills two or four cards. Then, 500 ms later, it pulses the sound button and
        // plays the word. The animation listener set in onCreateView enables the cards when the
        // pulse ends, so on a new question taps become possible once the word has played.
        if (!exam) {
            // Shows the extra cards the first time level 2 is reached; at higher counts they are
            // already visible.
            if (level == 2 && correctCount == 5) {
                emptyView1.setVisibility(View.GONE);
                emptyView2.setVisibility(View.GONE);
                level2Layout.setVisibility(View.VISIBLE);
            }

            // Cyclic queue over orderList: with numWords 8, the index wraps to 0 after position 7
            // and the same order repeats.
            correctIndex = orderList.get(queueIndex);
            queueIndex++;
            if (queueIndex == numWords) {
                queueIndex = 0;
            }

            // Draws from 1..3 until the value differs from lastDifficulty; since lastDifficulty
            // starts at 1, the first practice question has difficulty 2 or 3.
            Random random = new Random();
            difficulty = random.nextInt(3) + 1;
            while (difficulty == lastDifficulty) {
                //prevent repeat same difficulty
                difficulty = random.nextInt(3) + 1;
            }
            lastDifficulty = difficulty;
        }
        else {
            // Exam mode keeps the level and difficulty from the arguments and asks about the given
            // word.
            correctIndex = numWord;
        }

        // A new order for this question's wrong options.
        Collections.shuffle(pool);

        if (level == 1) { //Multiple choice with 2 options
            options.clear();

            options.add(correctIndex);
            // The answer sits in at most one of the first two pool slots, so two looks always find
            // another word: with pool [4, 2, ...] and answer 4, the 4 is skipped and 2 is added.
            for (int i = 0; i < 2; i++) {
                if (pool.get(i) != correctIndex) {
                    options.add(pool.get(i));
                    break; //one wrong option added
                }
            }

            // Shuffling puts the answer in either card at random; the slot blocks below record
            // which layout got it in correctLayout.
            Collections.shuffle(options);

            //option 1
            if (options.get(0) == correctIndex) {
                correctLayout = option1Layout;
            }
            // The tag carries the word number that checkAnswer compares with correctIndex.
            option1Layout.setTag(options.get(0));
            // Resource names are built from type and the word number: for word 3 the drawable is
            // type+"3", and the strings are type+"3_pinyin"+simpTrad and type+"3"+simpTrad.
            optionImage1.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(options.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));
            optionPinyin1.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(0)) + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionChinese1.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(0)) + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));

            // Sizes are set in pixels as a share of the screen diagonal, 2.3% for pinyin and 4.6%
            // for Chinese, so text scales with the device.
            optionPinyin1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            optionChinese1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.046));

            //option 2
            if (options.get(1) == correctIndex) {
                correctLayout = option2Layout;
            }
            option2Layout.setTag(options.get(1));
            optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(options.get(1)), "drawable", getActivity().getApplicationContext().getPackageName()));
            optionPinyin2.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(1)) + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionChinese2.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(1)) + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));

            optionPinyin2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            optionChinese2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.046));

            //Reset chinese text color
            optionPinyin1.setTextColor(getResources().getColor(R.color.black_grey));
            // Colours are reset on every question because difficulty 2 greys them and
            // showCorrectOption darkens only the right card.
            optionPinyin2.setTextColor(getResources().getColor(R.color.black_grey));
            optionChinese1.setTextColor(getResources().getColor(R.color.black_grey));
            optionChinese2.setTextColor(getResources().getColor(R.color.black_grey));

            // Difficulty 2 replaces all text with light-grey underscores, so the player matches
            // only the pictures with the audio; showCorrectOption restores the pinyin and Chinese
            // text on the right card.
            if (difficulty == 2) {
                optionPinyin1.setText("_ _ _ _ _ _");
                optionPinyin2.setText("_ _ _ _ _ _");
                optionChinese1.setText("_ _ _ _ _ _");
                optionChinese2.setText("_ _ _ _ _ _");

                optionPinyin1.setTextColor(0xffd3d3d3);
                optionPinyin2.setTextColor(0xffd3d3d3);
                optionChinese1.setTextColor(0xffd3d3d3);
                optionChinese2.setTextColor(0xffd3d3d3);
            }
            else if (difficulty == 3) {
                // Difficulty 3 hides the pictures behind the interrogante_grey drawable, so the
                // player matches by pinyin and characters; every branch here sets that same
                // drawable.
                if (getArguments().containsKey("type_trophy")) {
                    String type_trophy = getArguments().getString("type_trophy");

                    optionImage1.setImageResource(R.drawable.interrogante_grey);
                    optionImage2.setImageResource(R.drawable.interrogante_grey);
                }
                else if (exam) {
                    optionImage1.setImageResource(R.drawable.interrogante_grey);
                    optionImage2.setImageResource(R.drawable.interrogante_grey);
                }
                else {
                    optionImage1.setImageResource(R.drawable.interrogante_grey);
                    optionImage2.setImageResource(R.drawable.interrogante_grey);
                }
            }
        }
        else { //level = 2 = Multiple choice with 4 options

            // Level 2 needs three wrong options besides the answer.
            options.clear();

            options.add(correctIndex);

            //create the rest of the options for this round
            for (int i = 0; i < 5; i++) {
                // Scans the first five shuffled words, skipping the answer and stopping at four
                // options: answer 3 with pool [5, 3, 1, 7, 2] gives [3, 5, 1, 7] before the
                // shuffle.
                if (pool.get(i) == correctIndex) {
                    continue; //dont include correct option twice
                }

                if (options.size() == 4) { //array has been filled
                    break;
                }

                options.add(pool.get(i));
            }

            // Random card order; each slot block below also records correctLayout when it gets the
            // answer.
            Collections.shuffle(options);

            //Fill every option in
            //option 1
            if (options.get(0) == correctIndex) {
                correctLayout = option1Layout;
            }
            option1Layout.setTag(options.get(0));
            optionImage1.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(options.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));
            optionPinyin1.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(0)) + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionChinese1.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(0)) + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));

            optionPinyin1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            optionChinese1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.046));

            //option 2
            if (options.get(1) == correctIndex) {
                correctLayout = option2Layout;
            }
            option2Layout.setTag(options.get(1));
            optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(options.get(1)), "drawable", getActivity().getApplicationContext().getPackageName()));
            optionPinyin2.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(1)) + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            optionChinese2.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(1)) + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));

            optionPinyin2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            optionChinese2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.046));

            //option 3
            if (options.get(2) == correctIndex) {
                correctLayout = option3Layout;
            }
            option3Layout.setTag(options.get(2));
            optionImage3.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(options.get(2)), "drawable", getActivity().getApplicationContext().getPackageName()));
            optionPinyin3.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(2)) + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            chineseText3.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(2)) + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));

            optionPinyin3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            chineseText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.046));

            //option 4
            if (options.get(3) == correctIndex) {
                correctLayout = option4Layout;
            }
            option4Layout.setTag(options.get(3));
            optionImage4.setImageResource(getResources().getIdentifier("@drawable/" + type + String.valueOf(options.get(3)), "drawable", getActivity().getApplicationContext().getPackageName()));
            optionPinyin4.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(3)) + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));
            chineseText4.setText(getResources().getIdentifier("@string/" + type + String.valueOf(options.get(3)) + simpTrad, "string", getActivity().getApplicationContext().getPackageName()));

            optionPinyin4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            chineseText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.046));

            //Reset chinese text color
            optionPinyin1.setTextColor(getResources().getColor(R.color.black_grey));
            optionPinyin2.setTextColor(getResources().getColor(R.color.black_grey));
            optionPinyin3.setTextColor(getResources().getColor(R.color.black_grey));
            optionPinyin4.setTextColor(getResources().getColor(R.color.black_grey));
            optionChinese1.setTextColor(getResources().getColor(R.color.black_grey));
            optionChinese2.setTextColor(getResources().getColor(R.color.black_grey));
            chineseText3.setTextColor(getResources().getColor(R.color.black_grey));
            chineseText4.setTextColor(getResources().getColor(R.color.black_grey));

            //anonymize
            if (difficulty == 2) {
                // Same masking as level 1, applied to all four cards.
                optionPinyin1.setText("_ _ _ _ _ _");
                optionPinyin2.setText("_ _ _ _ _ _");
                optionPinyin3.setText("_ _ _ _ _ _");
                optionPinyin4.setText("_ _ _ _ _ _");
                optionChinese1.setText("_ _ _ _ _ _");
                optionChinese2.setText("_ _ _ _ _ _");
                chineseText3.setText("_ _ _ _ _ _");
                chineseText4.setText("_ _ _ _ _ _");
                optionPinyin1.setTextColor(0xffd3d3d3);
                optionPinyin2.setTextColor(0xffd3d3d3);
                optionPinyin3.setTextColor(0xffd3d3d3);
                optionPinyin4.setTextColor(0xffd3d3d3);
                optionChinese1.setTextColor(0xffd3d3d3);
                optionChinese2.setTextColor(0xffd3d3d3);
                chineseText3.setTextColor(0xffd3d3d3);
                chineseText4.setTextColor(0xffd3d3d3);
            }
            else if (difficulty == 3) {
                // Same question-mark pictures as level 1, on all four cards.
                if (getArguments().containsKey("type_trophy")) {
                    String type_trophy = getArguments().getString("type_trophy");

                    optionImage1.setImageResource(R.drawable.interrogante_grey);
                    optionImage2.setImageResource(R.drawable.interrogante_grey);
                    optionImage3.setImageResource(R.drawable.interrogante_grey);
                    optionImage4.setImageResource(R.drawable.interrogante_grey);
                }
                else if (exam) {
                    optionImage1.setImageResource(R.drawable.interrogante_grey);
                    optionImage2.setImageResource(R.drawable.interrogante_grey);
                    optionImage3.setImageResource(R.drawable.interrogante_grey);
                    optionImage4.setImageResource(R.drawable.interrogante_grey);
                }
                else {
                    optionImage1.setImageResource(R.drawable.interrogante_grey);
                    optionImage2.setImageResource(R.drawable.interrogante_grey);
                    optionImage3.setImageResource(R.drawable.interrogante_grey);
                    optionImage4.setImageResource(R.drawable.interrogante_grey);
                }
            }
        }

        // Waits 500 ms after the cards are filled before the word plays; the getActivity() checks
        // skip playback if the fragment has been detached meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundButton.startAnimation(soundAnimation);
                if (exam) {
                    // In trophy exams the sound is chosen by the "posicion_array" argument instead
                    // of the word number.
                    if (getArguments().getBoolean("trofeo")) {
                        if (getActivity() != null) {
                            ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                        }
                    }
                    else {
                        if (getActivity() != null) {
                            ((Exam) getActivity()).playWordSound(correctIndex);
                        }
                    }
                }
                else {
                    // soundIds were loaded in orderList order, so a word's sound sits at its
                    // orderList position: with orderList [3, 1, 2], word 1 is at position 1 and
                    // soundIds.get(1) plays.
                    if (getActivity() != null) {
                        ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(orderList.indexOf(correctIndex)), 1f, 1f, 1, 0, 1f);
                    }
                }
            }
        }, 500);
    }

    /**
     * Reads the arguments, prepares the practice audio, binds and styles the views and loads the
     * first question. Exam mode takes the level, difficulty, word and styling from the arguments;
     * practice mode starts at level 1 with difficulty 1 and builds its own shuffled word order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.minigame_1_fragment,
                container, false);

        delay = 200;

        type = getArguments().getString("type");
        numWords = getArguments().getInt("num");
        exam = getArguments().getBoolean("exam");
        simpTrad = getArguments().getString("simp_trad");
        if (exam) {
            goal = 1;
            level = getArguments().getInt("level");
            difficulty = getArguments().getInt("difficult");
            correctCount = 0;
            numWord = getArguments().getInt("num_word");
            diamond = getArguments().getBoolean("diamond");
        } else {
            goal = getArguments().getInt("goal");
            level = 1;
            difficulty = 1;
            lastDifficulty = 1;
            correctCount = 0;
            queueIndex = 0;
            orderList = new ArrayList<Integer>();
            // Word numbers run from 1 to numWords inclusive, matching resource names type+1
            // through type+numWords.
            for (int i = 1; i < (numWords + 1); i++) {
                orderList.add(i);
            }
            Collections.shuffle(orderList);

            // Practice mode replaces the SoundPool of the Minigames host; word sounds are then
            // added to soundIds in orderList order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

                ((Minigames) getActivity()).soundPool = new SoundPool.Builder()
                        .setMaxStreams(5)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                ((Minigames) getActivity()).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            //Releases and replaces the pool created above
            ((Minigames) getActivity()).soundPool.release();
            ((Minigames) getActivity()).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

            // Adds one sound per word, so soundIds position i holds word orderList.get(i);
            // loadNextQuestion and the sound button find a word's sound through orderList.indexOf.
            for (int i = 0; i < numWords; i++) {
                ((Minigames) getActivity()).soundIds.add(((Minigames) getActivity()).soundPool.load(getActivity(), getResources().getIdentifier("@raw/" + type + String.valueOf(orderList.get(i)), "raw", getActivity().getApplicationContext().getPackageName()), 0));
            }

            ((Minigames) getActivity()).tapSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.vacio, 0);
            ((Minigames) getActivity()).wellDoneSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.well_done, 0);
            ((Minigames) getActivity()).noSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.no_no, 0);
        }
        // Refilled on each question; only its contents change.
        options = new ArrayList<>();
        //A pool of all the words in our lesson that we can use
        //to fill up our questions so that we don't
        // always pick them from the first 5
        pool = new ArrayList<>();
        for (int i = 1; i < (numWords + 1); i++) {
            pool.add(i);
        }

        // Both fonts come from the app's assets: quicksand for pinyin and MSMHei for the Chinese
        // characters.
        Typeface quicksand = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/quicksand.otf");
        Typeface chineseFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/MSMHei.ttf");

        screenScale = DisplayUtils.getDiagonalPixels(getActivity());

        //UIs
        option1Layout = (LinearLayout) rootView.findViewById(R.id.opcion1);
        // All four cards share this fragment's onTouch.
        option1Layout.setOnTouchListener(this);
        option2Layout = (LinearLayout) rootView.findViewById(R.id.opcion2);
        option2Layout.setOnTouchListener(this);
        option3Layout = (LinearLayout) rootView.findViewById(R.id.opcion3);
        option3Layout.setOnTouchListener(this);
        option4Layout = (LinearLayout) rootView.findViewById(R.id.opcion4);
        option4Layout.setOnTouchListener(this);
        level2Layout = (LinearLayout) rootView.findViewById(R.id.level2);
        emptyView1 = (ImageView) rootView.findViewById(R.id.vacio1);
        emptyView2 = (ImageView) rootView.findViewById(R.id.vacio2);
        optionImage1 = (ImageView) rootView.findViewById(R.id.iv_opcion1);
        optionImage2 = (ImageView) rootView.findViewById(R.id.iv_opcion2);
        optionImage3 = (ImageView) rootView.findViewById(R.id.iv_opcion3);
        optionImage4 = (ImageView) rootView.findViewById(R.id.iv_opcion4);
        optionPinyin1 = (TextView) rootView.findViewById(R.id.tv_opcion1);
        optionPinyin2 = (TextView) rootView.findViewById(R.id.tv_opcion2);
        optionPinyin3 = (TextView) rootView.findViewById(R.id.tv_opcion3);
        optionPinyin4 = (TextView) rootView.findViewById(R.id.tv_opcion4);
        optionChinese1 = (TextView) rootView.findViewById(R.id.tv_opcion1_chinese);
        optionChinese2 = (TextView) rootView.findViewById(R.id.tv_opcion2_chinese);
        chineseText3 = (TextView) rootView.findViewById(R.id.tv_opcion3_chinese);
        chineseText4 = (TextView) rootView.findViewById(R.id.tv_opcion4_chinese);
        soundButton = (ImageView) rootView.findViewById(R.id.sound);

        // Cards start disabled; the sound animation of the first question enables them when it
        // ends.
        disableOptionButtons();

        //Set type background
        if (getArguments().containsKey("type_trophy")) {
            // Same styling as updateBackgrounds, done once at creation; in practice mode without a
            // trophy the layout's own backgrounds are kept.
            String type_trophy = getArguments().getString("type_trophy");

            soundButton.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_" + type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }
        else if (exam) {
            if (diamond) {
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                soundButton.setImageResource(R.drawable.sound_icon_white);
            }
            else {
                soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                soundButton.setImageResource(R.drawable.sound_icon_black);
            }

            option1Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option2Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option3Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
            option4Layout.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }

        //Sound button repeats audio for correct word
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replays the answer's sound with the same lookup as loadNextQuestion; restarting
                // the animation disables the cards until it ends.
                soundButton.startAnimation(soundAnimation);
                if (exam) {
                    if (getArguments().getBoolean("trofeo")) {
                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                    }
                    else {
                        ((Exam) getActivity()).playWordSound(correctIndex);
                    }
                }
                else {
                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(orderList.indexOf(correctIndex)), 1f, 1f, 1, 0, 1f);
                }
            }
        });

        //Set typeface
        optionPinyin1.setTypeface(quicksand);
        optionPinyin2.setTypeface(quicksand);
        optionPinyin3.setTypeface(quicksand);
        optionPinyin4.setTypeface(quicksand);
        optionChinese1.setTypeface(chineseFont);
        optionChinese2.setTypeface(chineseFont);
        chineseText3.setTypeface(chineseFont);
        chineseText4.setTypeface(chineseFont);

        //LEVELS
        if (level == 1) {
            // Practice mode always starts at level 1, so level 2 here comes only from exam
            // arguments; it hides emptyView1 and emptyView2, the same swap loadNextQuestion does
            // on reaching level 2.
            level2Layout.setVisibility(View.GONE);
        } else {
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.GONE);
        }

        // Each play of this pulse disables the cards while it runs and enables them at its end. It
        // must exist before loadNextQuestion below, whose delayed callback starts it.
        soundAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation_sound);
        soundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableOptionButtons();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableOptionButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Loaded before the first question so showWrongAnswer always has it.
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vibrate_wrong);

        loadNextQuestion();

        return rootView;
    }

    //Override methods
    @Override
    public void onDestroy() {
        super.onDestroy();
        examHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks the pause, so the pending next-question callback in checkAnswer does nothing and
        // onResume knows to reload.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a pause in practice play, a new question with its sound replaces the one on
        // screen; exam questions and finished rounds are left alone. The first onResume finds
        // resumed still true and keeps the question onCreateView loaded.
        if (!resumed && !exam && !finished) {
            loadNextQuestion();
            updateBackgrounds();
        }

        resumed = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN so a tap answers once; returning true for every event gives the
        // layouts no further touch handling.
        switch(v.getId()) {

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
        }
        return true;
    }
    /**
     * The host activity must implement FragmentListener, because the answer and score events are
     * sent through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentListener");
        }
    }
}
