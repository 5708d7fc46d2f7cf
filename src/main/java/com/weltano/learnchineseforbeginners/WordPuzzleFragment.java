/*
 * Runs one word puzzle in which the learner rebuilds a Chinese word by tapping its characters,
 * shown on shuffled buttons, into a row of blanks in reading order. onCreateView reads the
 * arguments and sets up fonts, the magnifier, the sound button and the picture, then calls
 * setupViews and loadNextWord. Each correct tap in attachChoiceListener fills the next blank, and
 * the last one calls onAnswerCorrect. In practice mode, words come from a shuffled deck whose
 * sounds sit in the host's SoundPool, and onAnswerCorrect calls advanceOrFinish after a delay,
 * which loads words until the goal is met. In exam mode, the single word given by the arguments is
 * asked and the result goes straight to the FragmentListener, while the visible flag set by
 * onPause and onResume gates delayed sound playback and the move to the next word.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.minigame.DisplayUtils;
import app.minigame.FragmentListener;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * The host must implement FragmentListener, which onAttach checks. Depending on the arguments, it
 * must also be a Minigames, Exam or Exam_trophy, because getActivity() is cast to those types
 * without a check.
 */
public class WordPuzzleFragment extends Fragment {

    private View rootView;
    /**
     * Receives score changes and right and wrong answer events; it is set in onAttach from the
     * host activity.
     */
    FragmentListener listener;
    private SharedPreferences preferences;
    /**
     * Prefix of resource names. For word n, the strings are type + n + simpTrad and type + n +
     * "_pinyin" + simpTrad, the picture is drawable type + n, and the sound is raw type + n.
     */
    private String type;
    /**
     * Number of words in the practice deck; word numbers run from 1 to count.
     */
    private Integer count;
    /**
     * 1-based position in order of the practice word on screen. loadNextWord raises it before use,
     * so it starts at 0. Exam mode never sets or reads it.
     */
    private Integer index;
    private boolean examMode;
    private boolean diamond;
    private String simpTrad;
    /**
     * Number of words to solve before advanceOrFinish ends the round; exam mode uses 1.
     */
    private int goal;
    private TextView chineseText;
    private TextView wordText;
    private String currentWord;
    private boolean magnifierEnabled;
    /**
     * Value from DisplayUtils.getDiagonalPixels; every text size in this class is a fraction of
     * it.
     */
    double screenSize;
    private Typeface chineseTypeface;
    private Typeface latinTypeface;
    private Animation soundAnimation;
    /**
     * Cleared in onPause and set in onResume; delayed runnables check it before playing sounds or
     * loading the next word.
     */
    private boolean visible;
    private Animation vibrateAnimation;
    private ImageView pictureView;
    private ImageView soundButton;
    private ImageView magnifier;
    /**
     * Words counted so far in practice mode, raised by the onAnswerCorrect runnable after its call
     * to advanceOrFinish.
     */
    private int progress;
    /**
     * Number of the word on screen, used as the key for its strings, picture and sound.
     */
    private int currentNumber;
    /**
     * Question style from 1 to 3. Mode 1 auto-plays the sound and shows the picture. Mode 2 shows
     * the picture with a greyed, disabled sound button, and the sound plays once the word is
     * solved. Mode 3 auto-plays the sound and hides the picture until the word is solved.
     */
    private int mode;
    /**
     * Characters of the word in reading order; position indexes the one that must be tapped next.
     */
    ArrayList<String> answerChars = new ArrayList<>();
    /**
     * The same characters as answerChars, shuffled by showChoices before they go on the buttons. A
     * character that occurs twice in the word appears on two buttons.
     */
    ArrayList<String> choiceChars = new ArrayList<>();
    /**
     * Filled by setupViews in matching order with blankViews, so showChoices can pair button h
     * with blank h.
     */
    ArrayList<Button> choiceButtons = new ArrayList<>();
    ArrayList<TextView> blankViews = new ArrayList<>();
    /**
     * Number of blanks already filled for the current word; loadNextWord resets it to 0.
     */
    int position = 0;
    /**
     * Word numbers 1..count in shuffled order. Slot i of the host's soundIds holds the sound of
     * order.get(i), so a word's sound is found with order.indexOf.
     */
    ArrayList<Integer> order = new ArrayList<>();
    private int examWordNumber;
    /**
     * Mode of the previous practice word, so loadNextWord can draw a different one.
     */
    private int previousMode;

    private Button choiceButton1, choiceButton2, choiceButton3, choiceButton4, choiceButton5, choiceButton6, choiceButton7, choiceButton8;
    private TextView blank1, blank2, blank3, blank4, blank5, blank6, blank7, blank8;

    DisplayMetrics metrics;
    // The move to the next word when it fell while paused, run again by onResume.
    private Runnable pendingAdvance;

    /**
     * Starts visible so that delayed callbacks posted before the first onResume still run.
     */
    public WordPuzzleFragment() {
        visible = true;
    }


    /**
     * Order matters here. Arguments, the deck and the sounds must be ready before loadNextWord,
     * which reads type, order, mode and simpTrad. setupViews must run before loadNextWord because
     * loadNextWord styles and fills the buttons and blanks that setupViews finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.minigame_5_fragment_chinese, container, false);

        // The magnifier state is kept in this preferences file under lupa_activada, so it survives
        // between words and between fragment instances.
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        type = getArguments().getString("type");
        count = getArguments().getInt("num");

        examMode = getArguments().getBoolean("exam");
        simpTrad = getArguments().getString("simp_trad");

        // Exam mode asks only the word given by num_word, with the mode taken from the difficult
        // argument. Because goal is 1, advanceOrFinish takes its finishing branch on the first
        // call: 0 > 1 - 2.
        if (examMode) {
            goal = 1;

            mode = getArguments().getInt("difficult");
            progress = 0;
            examWordNumber = getArguments().getInt("num_word");
            diamond = getArguments().getBoolean("diamond");

        } else {
            goal = getArguments().getInt("goal");

            // Initially set mode to 1.
            mode = 1;
            // Starting previousMode at 1 means the first practice word is never in mode 1, since
            // loadNextWord redraws until the mode differs.
            previousMode = 1;

            progress = 0;

            // Prepare a list with the numbers in due order.
            for (int i = 1; i < count + 1; i++) {
                order.add(i);
            }

            // Shuffle numbers for a random order
            Collections.shuffle(order);

            // Create sound pool and load sounds for this deck
            ((Minigames) getActivity()).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

            // Sounds load in shuffled order, so slot i holds the sound for word order.get(i), not
            // for word i + 1.
            for (int i = 0; i < count; i++) {
                // Each lookup builds a raw resource name from type and the shuffled word number;
                // with order [3, 1, 4, 2], the first load is type + 3.
                int id = getResources().getIdentifier("@raw/" + type + order.get(i), "raw", getActivity().getApplicationContext().getPackageName());
                ((Minigames) getActivity()).soundIds.add(((Minigames) getActivity()).soundPool.load(getActivity(), id, 0));
            }

            ((Minigames) getActivity()).tapSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.vacio, 0);
            ((Minigames) getActivity()).wellDoneSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.well_done, 0);
            ((Minigames) getActivity()).noSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.no_no, 0);

            index = 0; // index is used to control the progress through the shuffled order.
        }

        // Import the Chinese font.
        chineseTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MSMHei.ttf");

        latinTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");

        // Find out what size the screen is (needed for some size setting operations)
        screenSize = DisplayUtils.getDiagonalPixels(getActivity());

        // Get references to various views
        chineseText = rootView.findViewById(R.id.tv_word_chinese);
        chineseText.setTypeface(chineseTypeface);

        wordText = rootView.findViewById(R.id.tv_word);
        wordText.setTypeface(latinTypeface);
        // Pinyin text is 2.6% of screenSize, for example 52 px for a screenSize of 2000.
        wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.026));

        // Magnifier
        magnifier = rootView.findViewById(R.id.lupa);

        // Check if magnifier is currently activated.
        magnifierEnabled = preferences.getBoolean("lupa_activada", false);

        // In exam mode the Chinese characters and the magnifier are hidden, so the learner works
        // from the pinyin, the picture and the sound. A wrong answer reveals the characters later.
        if (examMode) {
            magnifier.setVisibility(View.INVISIBLE);
            chineseText.setVisibility(View.INVISIBLE);
        }

        if (!magnifierEnabled) {
            magnifier.setImageResource(R.drawable.lupa_desactivada); // Magnifier is off

            // With the magnifier off, the characters are shrunk to 0.003 of screenSize. For a
            // screenSize of 2000 that is 6 px, against 60 px with the magnifier on.
            chineseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.003));

        } else {
            magnifier.setImageResource(R.drawable.lupa_activada); // Magnifier is on

            chineseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.030));
        }

        // Activate && deactivate magnifier when magnifier is clicked
        magnifier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Re-reads the stored flag rather than the field, so the toggle follows the saved
                // state. commit writes the new value synchronously before the handler returns.
                magnifierEnabled = preferences.getBoolean("lupa_activada", false);

                if (!magnifierEnabled) {
                    // Turn magnifier on
                    magnifier.setImageResource(R.drawable.lupa_activada);

                    // Increase the size of the Chinese
                    chineseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.030));

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("lupa_activada", true);
                    editor.commit();

                } else {
                    // Turn magnifier off
                    magnifier.setImageResource(R.drawable.lupa_desactivada);

                    chineseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.003));

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("lupa_activada", false);
                    editor.commit();
                }

            }
        });

        // Load the animations
        soundAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation_sound);
        vibrateAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vibrate3);

        soundButton = rootView.findViewById(R.id.sound);

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation listener below disables this button and the picture until the
                // animation ends, which stops rapid taps from stacking sounds.
                soundButton.startAnimation(soundAnimation);
                // Each host plays the sound by its own key: Exam_trophy by the posicion_array
                // argument, Exam by the word number. Practice mode finds the pool slot with
                // order.indexOf; with order [3, 1, 2], word 1's sound is in slot 1.
                if (examMode) {

                    if (getArguments().getBoolean("trofeo")){
                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                    } else {
                        ((Exam) getActivity()).playWordSound(currentNumber);
                    }

                } else {
                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(order.indexOf(currentNumber)), 1.0f, 1.0f, 1, 0, 1.0f);
                }
            }
        });

        // While the sound animation runs, both the sound button and the picture are disabled and
        // then re-enabled at the end. Since animations also start from delayed playback, taps are
        // blocked during auto-play too.
        soundAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override public void onAnimationEnd(Animation animation) {
                soundButton.setEnabled(true);
                pictureView.setEnabled(true);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {
                soundButton.setEnabled(false);
                pictureView.setEnabled(false);
            }
        });

        // Same locking for the shake, so a tap on the picture in mode 3 cannot restart it while it
        // runs.
        vibrateAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override public void onAnimationEnd(Animation animation) {
                soundButton.setEnabled(true);
                pictureView.setEnabled(true);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {
                soundButton.setEnabled(false);
                pictureView.setEnabled(false);
            }
        });

        // In mode 3, pressing the picture makes the sound button vibrate
        pictureView = rootView.findViewById(R.id.viewFotoRecibida);

        // Only mode 3 reacts to a tap on the picture, since there the picture is hidden and the
        // sound button is the hint.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 3) {
                    soundButton.startAnimation(vibrateAnimation);
                }
                // onClick and vibration are disabled while vibration is in progress
            }
        });

        // Set sizes of the various views
        setupViews();

        // Populate views with the word to make the question
        loadNextWord();

        return rootView;
    }

    /**
     * With visible cleared, delayed runnables skip their sound, and the next-word step parks
     * itself in pendingAdvance instead of running.
     */
    @Override public void onPause() {
        super.onPause();
        visible = false;
    }

    /**
     * Setting visible again lets delayed callbacks act once the fragment resumes. A move to the
     * next word that fell in the pause runs now.
     */
    @Override public void onResume() {
        super.onResume();
        visible = true;
        // The parked runnable sees visible as true when it runs now, so it advances and then
        // counts the word. Clearing the field keeps it from being queued a second time.
        if (pendingAdvance != null) {
            new Handler().post(pendingAdvance);
            pendingAdvance = null;
        }
    }

    /**
     * Uses clickability rather than the enabled state, so the buttons keep their look while taps
     * are ignored.
     */
    public void disableChoices () {
        choiceButton1.setClickable(false);
        choiceButton2.setClickable(false);
        choiceButton3.setClickable(false);
        choiceButton4.setClickable(false);
        choiceButton5.setClickable(false);
        choiceButton6.setClickable(false);
        choiceButton7.setClickable(false);
        choiceButton8.setClickable(false);
    }

    /**
     * Runs after styleChoiceButtons and clearBlanks have hidden all eight buttons and blanks, so
     * only the first choiceChars.size() of each reappear; a 3-character word shows buttons and
     * blanks 0 to 2. The tag carries the character for the click handler to compare.
     * loadNextWord's length check keeps the size within the eight buttons.
     */
    public void showChoices() {
        Collections.shuffle(choiceChars);
        for (int h = 0; h < choiceChars.size(); h++) {
            choiceButtons.get(h).setVisibility(View.VISIBLE);
            choiceButtons.get(h).setText(choiceChars.get(h));
            choiceButtons.get(h).setTag(choiceChars.get(h));
            blankViews.get(h).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes all eight buttons clickable again. Hidden ones stay out of reach because they are
     * GONE, and used ones are ignored through their empty tag.
     */
    public void enableChoices () {
        choiceButton1.setClickable(true);
        choiceButton2.setClickable(true);
        choiceButton3.setClickable(true);
        choiceButton4.setClickable(true);
        choiceButton5.setClickable(true);
        choiceButton6.setClickable(true);
        choiceButton7.setClickable(true);
        choiceButton8.setClickable(true);
    }

    /**
     * Called by the click handler once position reaches answerChars.size(). Choices stay disabled
     * until advanceOrFinish loads the next word and calls enableChoices.
     */
    public void onAnswerCorrect() {

        disableChoices();

        for (int h = 0; h < blankViews.size(); h++) {
            blankViews.get(h).setBackgroundResource(R.drawable.shape_green_correct);
        }

        // In mode 2, play the word's sound.
        if (mode == 2) {
            // Mode 2 held the sound back until the word was solved, so it is played here.
            if (examMode) {
                if (getArguments().getBoolean("trofeo")){
                    ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                } else {
                    ((Exam) getActivity()).playWordSound(currentNumber);
                }

            } else {
                ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(order.indexOf(currentNumber)), 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }

        // In mode 3, reveal the picture.
        if (mode == 3) {
            // Mode 3 hid the picture behind a question mark; the real drawable type +
            // currentNumber replaces it now.
            int id = getResources().getIdentifier("@drawable/" + type + currentNumber, "drawable", getActivity().getApplicationContext().getPackageName());
            pictureView.setImageResource(id);
            pictureView.setBackgroundResource(R.drawable.shape_square_white_greyborder);
        }

        // Exam mode reports at once and goes no further. Practice mode waits 1500 ms so the green
        // blanks and any revealed picture stay on screen before the next word.
        if (examMode) {
            listener.onCorrectAnswer(true);
        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The next word loads only while the fragment is visible. Otherwise this
                    // waits for onResume, and the word is counted then.
                    if (visible) {
                        // advanceOrFinish runs before progress++, so it sees the count without
                        // this word. With goal 5, solving the fifth word calls it with progress 4,
                        // and 4 > 3 ends the round.
                        advanceOrFinish();
                    } else {
                        // Parking this runnable also postpones the count below until onResume
                        // posts it again.
                        pendingAdvance = this;
                        return;
                    }

                    // Count this word and report the progress
                    progress++;
                    // Also fires after the finishing branch, so the last report carries progress
                    // equal to goal.
                    listener.onScoreChanged(true, progress);
                }
            }, 1500);
        }
    }


    /**
     * Sizes come from the screen width. For a width of 1080 px, each blank is (1080 × 0.9) / 8 =
     * 121 px square. Each choice is (1080 × 0.8) / 4 = 216 px wide and 216 × 0.8 = 172 px high
     * after truncation.
     */
    public void setupViews() {

        // Import the Pinyin font.
        Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/quicksand.otf");

        // Local value computed the same way as the field, used for the text sizes below.
        double screenSize = DisplayUtils.getDiagonalPixels(getActivity());

        // Check screen width
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int blankWidth = (int) ((screenWidth * 0.9) / 8);

        // Blank characters
        LinearLayout.LayoutParams blanksLayout = new LinearLayout.LayoutParams(blankWidth , blankWidth );
        // All blanks share one LayoutParams, so a change to it affects all eight at once; the same
        // holds for choiceLayout.
        blanksLayout.setMargins(2, 0, 0, 0);

        // Check screen width and divide it in four to get the width of each each button
        int choiceWidth = (int) ((screenWidth * 0.8) / 4);
        int choiceHeight = (int) (choiceWidth * 0.8);

        LinearLayout.LayoutParams choiceLayout = new LinearLayout.LayoutParams(choiceWidth , choiceHeight );
        choiceLayout.setMargins(5, 0, 0, 0);

        choiceButton1 = rootView.findViewById(R.id.button_elegido_1);
        choiceButton1.setTypeface(chineseTypeface);
        choiceButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton1.setText("");
        choiceButton1.setEnabled(true);
        choiceButton1.setLayoutParams(choiceLayout);
        // Every button gets the same kind of handler. Which character a button stands for lives
        // only in its tag, which showChoices sets.
        attachChoiceListener(choiceButton1);

        choiceButton2 = rootView.findViewById(R.id.button_elegido_2);
        choiceButton2.setTypeface(chineseTypeface);
        choiceButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton2.setText("");
        choiceButton2.setEnabled(true);
        choiceButton2.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton2);

        choiceButton3 = rootView.findViewById(R.id.button_elegido_3);
        choiceButton3.setTypeface(chineseTypeface);
        choiceButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton3.setText("");
        choiceButton3.setEnabled(true);
        choiceButton3.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton3);

        choiceButton4 = rootView.findViewById(R.id.button_elegido_4);
        choiceButton4.setTypeface(chineseTypeface);
        choiceButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton4.setText("");
        choiceButton4.setEnabled(true);
        choiceButton4.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton4);

        choiceButton5 = rootView.findViewById(R.id.button_elegido_5);
        choiceButton5.setTypeface(chineseTypeface);
        choiceButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton5.setText("");
        choiceButton5.setEnabled(true);
        choiceButton5.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton5);

        choiceButton6 = rootView.findViewById(R.id.button_elegido_6);
        choiceButton6.setTypeface(chineseTypeface);
        choiceButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton6.setText("");
        choiceButton6.setEnabled(true);
        choiceButton6.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton6);

        choiceButton7 = rootView.findViewById(R.id.button_elegido_7);
        choiceButton7.setTypeface(chineseTypeface);
        choiceButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton7.setText("");
        choiceButton7.setEnabled(true);
        choiceButton7.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton7);

        choiceButton8 = rootView.findViewById(R.id.button_elegido_8);
        choiceButton8.setTypeface(chineseTypeface);
        choiceButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.053));
        choiceButton8.setText("");
        choiceButton8.setEnabled(true);
        choiceButton8.setLayoutParams(choiceLayout);
        attachChoiceListener(choiceButton8);

        blank1 = rootView.findViewById(R.id.tv1);
        blank1.setTypeface(chineseTypeface);
        blank1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        // Placeholder only; clearBlanks in loadNextWord empties and hides every blank before a
        // word is shown.
        blank1.setText("_");
        blank1.setEnabled(true);
        blank1.setLayoutParams(blanksLayout);

        blank2 = rootView.findViewById(R.id.tv2);
        blank2.setTypeface(chineseTypeface);
        blank2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank2.setText("_");
        blank2.setEnabled(true);
        blank2.setLayoutParams(blanksLayout);

        blank3 = rootView.findViewById(R.id.tv3);
        blank3.setTypeface(chineseTypeface);
        blank3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank3.setText("_");
        blank3.setEnabled(true);
        blank3.setLayoutParams(blanksLayout);

        blank4 = rootView.findViewById(R.id.tv4);
        blank4.setTypeface(chineseTypeface);
        blank4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank4.setText("_");
        blank4.setEnabled(true);
        blank4.setLayoutParams(blanksLayout);

        blank5 = rootView.findViewById(R.id.tv5);
        blank5.setTypeface(chineseTypeface);
        blank5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank5.setText("_");
        blank5.setEnabled(true);
        blank5.setLayoutParams(blanksLayout);

        blank6 = rootView.findViewById(R.id.tv6);
        blank6.setTypeface(chineseTypeface);
        blank6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank6.setText("_");
        blank6.setEnabled(true);
        blank6.setLayoutParams(blanksLayout);

        blank7 = rootView.findViewById(R.id.tv7);
        blank7.setTypeface(chineseTypeface);
        blank7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank7.setText("_");
        blank7.setEnabled(true);
        blank7.setLayoutParams(blanksLayout);

        blank8 = rootView.findViewById(R.id.tv8);
        blank8.setTypeface(chineseTypeface);
        blank8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));
        blank8.setText("_");
        blank8.setEnabled(true);
        blank8.setLayoutParams(blanksLayout);

        // The add order fixes the pairing: showChoices and clearBlanks index both lists with the
        // same number.
        choiceButtons.add(choiceButton1);
        choiceButtons.add(choiceButton2);
        choiceButtons.add(choiceButton3);
        choiceButtons.add(choiceButton4);
        choiceButtons.add(choiceButton5);
        choiceButtons.add(choiceButton6);
        choiceButtons.add(choiceButton7);
        choiceButtons.add(choiceButton8);

        blankViews.add(blank1);
        blankViews.add(blank2);
        blankViews.add(blank3);
        blankViews.add(blank4);
        blankViews.add(blank5);
        blankViews.add(blank6);
        blankViews.add(blank7);
        blankViews.add(blank8);
    }

    /**
     * Hides every button so that showChoices can reveal only the ones needed, then picks the
     * colours. A type_trophy argument builds the drawable name from its value, exam mode uses the
     * diamond or yellow style, and practice uses red. The trophy check comes first, so it
     * overrides exam styling. This also resets any button left red by a wrong tap.
     */
    public void styleChoiceButtons() {

        for (int i = 0; i < choiceButtons.size(); i++) {
            choiceButtons.get(i).setVisibility(View.GONE);
            if (getArguments().containsKey("type_trophy")) {
                String typeTrophy = getArguments().getString("type_trophy");
                int resourceId = getActivity().getResources().getIdentifier("@drawable/shape_square_" + typeTrophy + "_action", "drawable", getActivity().getApplicationContext().getPackageName());
                choiceButtons.get(i).setBackgroundResource(resourceId);
                choiceButtons.get(i).setTextColor(Color.WHITE);
            } else if (examMode) {
                if (diamond) {
                    choiceButtons.get(i).setBackgroundResource(R.drawable.shape_square_diamond_action);
                    choiceButtons.get(i).setTextColor(Color.WHITE);
                } else {
                    choiceButtons.get(i).setBackgroundResource(R.drawable.shape_square_yellow_action);
                    choiceButtons.get(i).setTextColor(Color.BLACK);
                }
            } else {
                choiceButtons.get(i).setBackgroundResource(R.drawable.shape_square_red_action);
                choiceButtons.get(i).setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * An empty tag marks a button whose character is already placed, so its taps do nothing.
     * Matching compares text, so when a word holds the same character twice, either of its two
     * buttons is accepted first.
     */
    public void attachChoiceListener(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!button.getTag().toString().equals("")) {

                    // For an answer [A, B], tapping B first goes to the wrong branch. Tapping A
                    // fills blank 0, empties that button and moves position to 1.
                    if (answerChars.get(position).equals(button.getTag().toString())) {
                        blankViews.get(position).setText(button.getTag().toString());
                        button.setText("");
                        button.setTag("");
                        position++;
                        if (position == answerChars.size()) {
                            // Word finished
                            onAnswerCorrect();
                        }
                    } else {

                        // Choices stay locked for the 500 ms before the outcome below, so no
                        // second tap can be judged meanwhile.
                        disableChoices();
                        // Wrong choice: disable further clicks and mark the button red.
                        button.setBackgroundResource(R.drawable.shape_red_incorrect);
                        button.setTextColor(Color.BLACK);

                        if (examMode) {
                            if (getArguments().getBoolean("trofeo")){
                                ((Exam_trophy) getActivity()).playNoNoSound();
                            } else {
                                ((Exam) getActivity()).playNoNoSound();
                            }
                        } else {
                            ((Minigames) getActivity()).playNoSound();
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // In exam mode the question ends: the word is shown at full size
                                // whatever the magnifier setting, mode 3 also shows the picture,
                                // and onWrongAnswer reports the miss. In practice mode the learner
                                // retries from the same position, since blanks already filled are
                                // kept.
                                if (examMode) {
                                    // Show the Chinese word
                                    chineseText.setBackgroundResource(R.drawable.shape_green_correct);
                                    chineseText.setVisibility(View.VISIBLE);
                                    chineseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenSize * 0.03));

                                    if (mode == 3) {
                                        // Reveal the picture as well
                                        int id = getResources().getIdentifier("@drawable/" + type + currentNumber, "drawable", getActivity().getApplicationContext().getPackageName());
                                        pictureView.setImageResource(id);
                                    }
                                    listener.onWrongAnswer(true);

                                } else {
                                    // Restore the button and allow new choices
                                    button.setBackgroundResource(R.drawable.shape_square_red_shadow);
                                    button.setTextColor(Color.WHITE);
                                    enableChoices();
                                }
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * Hides and empties all eight blanks and undoes the green of a solved word. The loop bound is
     * the button count, which equals the blank count.
     */
    public void clearBlanks() {
        for (int i = 0; i < choiceButtons.size(); i++) {
            blankViews.get(i).setVisibility(View.GONE);
            blankViews.get(i).setText("");
            blankViews.get(i).setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Picks the word, fills the Chinese and pinyin texts, splits the word into characters and sets
     * up the question for the mode. A word with a space or more than 8 characters cannot be laid
     * out on the eight blanks, so it is logged and passed to advanceOrFinish, which may load
     * another word in turn.
     */
    public void loadNextWord() {

            // Practice mode steps through the deck. With a count of 4, index goes 1, 2, 3, 4 and
            // then back to 1, so a full pass repeats the same shuffled order.
            if (!examMode) {
                // Move forward through the shuffled deck
                index = index+1;
                if (index > count) {
                    index = 1;
                }

                currentNumber = order.get(index - 1);

                // Randomize mode from 1 to 3, as long as it is not the same as previous.
                Random r = new Random();
                // r.nextInt(3) + 1 yields 1, 2 or 3. The loop redraws until the result differs
                // from previousMode, so after mode 2 the next mode is 1 or 3.
                mode = r.nextInt(3) + 1;

                while (mode == previousMode) {
                    mode = r.nextInt(3) + 1;
                }

                previousMode = mode;

            } else {
                // Exam mode keeps the mode read in onCreateView and asks the word passed as
                // num_word.
                currentNumber = examWordNumber;
            }

            // Get the Chinese text

            int id = getResources().getIdentifier("@string/" + type + currentNumber + simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            currentWord = getResources().getString(id);

            // Fetches the same string again for display; currentWord keeps its own copy for the
            // split and the space check.
            id = getResources().getIdentifier("@string/" + type + currentNumber + simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            String word = getResources().getString(id);
            chineseText.setText(word);

            // Get the pinyin
            id = getResources().getIdentifier("@string/" + type + currentNumber + "_pinyin" + simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            word = getResources().getString(id);
            wordText.setText(word);

            // True only when the word has no space; the layout check further down needs this.
            boolean hasNoSpace = false;

            // Words with a space are skipped below.
            if (!currentWord.contains(" ")) {
                hasNoSpace = true;
            }

            // Clear answer arrays
            answerChars.clear();
            choiceChars.clear();

            // Filling starts again at the first blank.
            position = 0;

        // Both calls hide everything, so showChoices can then reveal exactly what this word needs.
        styleChoiceButtons();
        clearBlanks();

        String partialWord = currentWord; // String containing the word

        // Iterate to find all elements separately
        BreakIterator it = BreakIterator.getCharacterInstance(new Locale("hi", "IN"));
        int start, end;

        it.setText(partialWord);

        // Each pass takes the text between two boundaries; a 3-character word has boundaries 0, 1,
        // 2, 3 and yields three substrings.
        for (start = it.first(), end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
            answerChars.add(partialWord.substring(start, end));
            choiceChars.add(partialWord.substring(start, end));
        }

        // The limit of 8 matches the eight blanks and buttons; showChoices would run past the
        // lists with more.
        if (answerChars.size() <= 8 && hasNoSpace) {

            // The picture is set for every mode here; mode 3 below replaces it with a question
            // mark.
            id = getResources().getIdentifier("@drawable/" + type + currentNumber, "drawable", getActivity().getApplicationContext().getPackageName());
            pictureView.setImageResource(id);
            pictureView.setBackgroundResource(R.drawable.shape_square_white_greyborder);

            // Mode 1 auto-plays the sound and gives the sound button the colour of the current
            // game.
            if (mode == 1) {

                // The 500 ms delay lets the new word appear before its sound plays. visible and
                // the getActivity() checks skip playback if the fragment has paused or left its host
                // meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            soundButton.startAnimation(soundAnimation);
                            if (examMode) {
                                if (getArguments().getBoolean("trofeo")){
                                    if (getActivity() != null) {
                                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ((Exam) getActivity()).playWordSound(currentNumber);
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(order.indexOf(currentNumber)), 1.0f, 1.0f, 1, 0, 1.0f);
                                }
                            }
                        }
                    }
                }, 500);

                // A type_trophy argument names the circle drawable, taking precedence over exam
                // and practice colours.
                if (getArguments().containsKey("type_trophy")) {
                    String typeTrophy = getArguments().getString("type_trophy");
                    int resourceId = getResources().getIdentifier("@drawable/shape_circle_withshadow_" + typeTrophy, "drawable", getActivity().getApplicationContext().getPackageName());
                    soundButton.setBackgroundResource(resourceId);
                } else if (examMode) {
                    if (diamond) {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                        soundButton.setImageResource(R.drawable.sound_icon_white);
                    } else {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                        soundButton.setImageResource(R.drawable.sound_icon_black);
                    }
                } else {
                    soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_red);
                }

                // Re-enables the button in case the previous word was in mode 2, which disabled
                // it.
                soundButton.setEnabled(true);
            }

            // In mode 2 the button is grey and disabled; the picture stays shown, and the sound
            // comes only in onAnswerCorrect.
            if (mode == 2) {
                soundButton.setBackgroundResource(R.drawable.shape_circle_grey);
                soundButton.setEnabled(false);
            } else if (mode == 3) {
                // Play the sound and hide the picture behind a question mark

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment is currently visible
                        if (visible) {
                            // Same delayed auto-play as mode 1, gated by visible and the host
                            // check.
                            soundButton.startAnimation(soundAnimation);
                            if (examMode) {
                                if (getArguments().getBoolean("trofeo")){
                                    if (getActivity() != null) {
                                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ((Exam) getActivity()).playWordSound(currentNumber);
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(order.indexOf(currentNumber)), 1.0f, 1.0f, 1, 0, 1.0f);
                                }
                            }
                        }
                    }
                }, 500);

                // Same colour choice as mode 1, plus the picture hidden behind a question mark
                // until onAnswerCorrect reveals it.
                if (getArguments().containsKey("type_trophy")) {
                    String typeTrophy = getArguments().getString("type_trophy");
                    int resourceId = getResources().getIdentifier("@drawable/shape_circle_withshadow_" + typeTrophy, "drawable", getActivity().getApplicationContext().getPackageName());
                    soundButton.setBackgroundResource(resourceId);
                    pictureView.setImageResource(R.drawable.interrogante_grey);
                } else if (examMode) {
                    if (diamond) {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_diamond);
                        soundButton.setImageResource(R.drawable.sound_icon_white);
                    } else {
                        soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_yellow);
                        soundButton.setImageResource(R.drawable.sound_icon_black);
                    }
                    pictureView.setImageResource(R.drawable.interrogante_grey);
                } else {
                    soundButton.setBackgroundResource(R.drawable.shape_circle_withshadow_red);
                    pictureView.setImageResource(R.drawable.interrogante_grey);
                }
                soundButton.setEnabled(true);
            }

            // Reveals one shuffled button and one blank per character.
            showChoices();

        } else {
            // The tag and message are kept as written, since log filters may match them.
            Log.e("Palabra muy larga", "Palabra: " + currentWord);
            // In practice mode this skips to another word without counting it. In exam mode, goal
            // 1 sends it to the finishing branch.
            advanceOrFinish();
        }
    }

    /**
     * progress > goal - 2 means progress >= goal - 1, because onAnswerCorrect raises progress only
     * after this call, so the word just solved is the goal-th. Otherwise the next word loads and
     * the choices become clickable again.
     */
    public void advanceOrFinish() {
        if (progress > goal - 2) {

            if (examMode) {
                // Congratulate the student, play sound, and allow navigation onwards
                if (getArguments().getBoolean("trofeo")){
                    ((Exam_trophy) getActivity()).playBlankSound();

                    // The well-done sound follows the first sound by 200 ms. onCorrectAnswer fires
                    // 2500 ms later so both sounds can finish first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Exam_trophy) getActivity()).playWellDoneSound();
                        }
                    }, 200);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCorrectAnswer(true);
                        }
                    }, 2500);

                } else {
                    ((Exam) getActivity()).playBlankSound();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Exam) getActivity()).playWellDoneSound();
                        }
                    }, 200);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCorrectAnswer(true);
                        }
                    }, 2500);
                }

            } else {
                // Congratulate the student, play sound, and allow navigation onwards
                ((Minigames) getActivity()).playTapSound();

                // Same timing as the exam branches: the well-done sound plays 200 ms after the tap
                // sound, and onCorrectAnswer follows at 2500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Minigames) getActivity()).playWellDoneSound();
                    }
                }, 200);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCorrectAnswer(true);
                    }
                }, 2500);

            }

        } else {
            // Continue to next word

            loadNextWord();
            // Undoes the disableChoices call from onAnswerCorrect now that the new word's buttons
            // are in place.
            enableChoices();
        }
    }

    /**
     * The cast fails here with a clear message if the host does not implement FragmentListener,
     * rather than later when the first event is sent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }


}
