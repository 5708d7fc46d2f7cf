/*
 * Presents one vocabulary question as a fragment. It shows the picture of the target word and two
 * or four tappable options, each with the pinyin and hanzi of a word, and tells the host activity
 * how the tap went. onAttach keeps the host as FragmentListener, and onCreateView reads the
 * question from the arguments, styles the options for trophy, exam or practice mode and calls
 * showQuestion. showQuestion tags each option with a word number and remembers the right one in
 * layoutCorrect; onTouch passes a tapped option to checkAnswer, which compares its tag with
 * wordNumber. Feedback sounds go through casts of the host to Exam_trophy, Exam or Minigame_2, and
 * delayed steps run on the handler, which onDestroy clears.
 */
package app.minigame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.weltano.learnchineseforbeginners.Exam;
import com.weltano.learnchineseforbeginners.Exam_trophy;
import com.weltano.learnchineseforbeginners.Minigame_2;
import com.weltano.learnchineseforbeginners.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This one object is the OnTouchListener of all four options, so onTouch tells them apart by view
 * id.
 */
public class WordChoiceFragment2 extends Fragment implements View.OnTouchListener {
	private View rootView;

	private ImageView imageView, emptyImage1, emptyImage2;
	private TextView pinyinText1, pinyinText2, pinyinText3, pinyinText4;
    private TextView hanziText1, hanziText2, hanziText3, hanziText4;
	private Animation moveAnimation, vibrationAnimation;

	/**
	 * Set in onAttach from the host activity; checkAnswer reports onCorrectAnswer, or in exams
	 * onWrongAnswer, through it.
	 */
	FragmentListener listener;
	/**
	 * Prefix of every resource name looked up in showQuestion, for the option strings and the word
	 * image alike.
	 */
	private String wordType;
	private int wordNumber; // Number of word for question
    /**
     * Words are numbered 1..wordCount, and showQuestion draws the wrong options from that range.
     */
    private int wordCount;
    /**
     * In exam mode a wrong tap reveals the right option and ends the question; otherwise the user
     * may tap again.
     */
    private boolean isExam;
    /**
     * Read from the "diamond" argument only in exam mode without a trophy colour, and false in
     * every other case; it decides both the button style and whether feedback darkens the text.
     */
    private boolean isDiamond;
    /**
     * Suffix appended to each string resource name in showQuestion.
     */
    private String simpTrad;
    /**
     * Level 1 shows two options; any other value shows four.
     */
    private int level;
    /**
     * Screen diagonal in pixels; each text size is a fixed fraction of it.
     */
    private double screenDiagonal;

	/**
	 * Each option's tag holds the word number it shows, and checkAnswer treats its children 0 and
	 * 1 as TextViews when recolouring them.
	 */
	private LinearLayout option1ChooseWord, option2ChooseWord, option3ChooseWord, option4ChooseWord;
	/**
	 * Hidden by showQuestion when level is 1.
	 */
	private LinearLayout level2ChooseWord;
	private LinearLayout layoutCorrect;  // Layout of correct option
	// Handler() binds to the calling thread's looper, here the main thread, so its runnables may
	// touch views. onDestroy drops those still pending.
	private final Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.minigame_3_fragment, container, false);
        // The arguments bundle must be present. A missing int key reads as 0 and a missing boolean
        // as false, so a missing "num_word" gives 0, which matches no option, because words start
        // at 1.
        wordType = getArguments().getString("type");
        wordCount = getArguments().getInt("num");
		wordNumber = getArguments().getInt("num_word");
		isExam = getArguments().getBoolean("exam");
		level = getArguments().getInt("level");
        simpTrad = getArguments().getString("simp_trad");

        // The pinyin texts use the first font and the hanzi texts the second; both are loaded on
        // each onCreateView.
        Typeface digitalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
		Typeface chineseFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MSMHei.ttf");

        // Every text size below scales with the screen diagonal in pixels.
        double realDiagonal = DisplayUtils.getDiagonalPixels(getActivity());
        screenDiagonal = realDiagonal;

		// Initialization of layout elements
		imageView = (ImageView) rootView.findViewById(R.id.iv_word);
		// Initializing empty image views
		emptyImage1 = (ImageView) rootView.findViewById(R.id.vacio1);
		emptyImage2 = (ImageView) rootView.findViewById(R.id.vacio2);


		// For elements of option (text views)
		pinyinText1 = (TextView) rootView.findViewById(R.id.tv_opcion1);
		pinyinText2 = (TextView) rootView.findViewById(R.id.tv_opcion2);
		pinyinText3 = (TextView) rootView.findViewById(R.id.tv_opcion3);
		pinyinText4 = (TextView) rootView.findViewById(R.id.tv_opcion4);
        hanziText1 = (TextView) rootView.findViewById(R.id.tv_opcion1_chinese);
		hanziText2 = (TextView) rootView.findViewById(R.id.tv_opcion2_chinese);
		hanziText3 = (TextView) rootView.findViewById(R.id.tv_opcion3_chinese);
		hanziText4 = (TextView) rootView.findViewById(R.id.tv_opcion4_chinese);

		// For the second level (using four options)
		level2ChooseWord = (LinearLayout) rootView.findViewById(R.id.level2);

		// Set listeners to every option
		option1ChooseWord = (LinearLayout) rootView.findViewById(R.id.opcion1);
		option1ChooseWord.setOnTouchListener(this);
		option2ChooseWord = (LinearLayout) rootView.findViewById(R.id.opcion2);
		option2ChooseWord.setOnTouchListener(this);
		option3ChooseWord = (LinearLayout) rootView.findViewById(R.id.opcion3);
		option3ChooseWord.setOnTouchListener(this);
		option4ChooseWord = (LinearLayout) rootView.findViewById(R.id.opcion4);
		option4ChooseWord.setOnTouchListener(this);

		// Sizes are in raw pixels: a 2000-pixel diagonal gives 2000 × 0.026 = 52 px for pinyin and
		// 2000 × 0.046 = 92 px for hanzi.
		pinyinText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.026));
		pinyinText1.setTypeface(digitalFont);
		pinyinText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.026));
		pinyinText2.setTypeface(digitalFont);
		pinyinText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.026));
		pinyinText3.setTypeface(digitalFont);
		pinyinText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.026));
		pinyinText4.setTypeface(digitalFont);

		hanziText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.046));
		hanziText1.setTypeface(chineseFont);
		hanziText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.046));
		hanziText2.setTypeface(chineseFont);
		hanziText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.046));
		hanziText3.setTypeface(chineseFont);
		hanziText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenDiagonal) * 0.046));
		hanziText4.setTypeface(chineseFont);

        // For elements in the trophy (set different colors)
        if (getArguments().containsKey("type_trophy")) {
            String trophyColor = getArguments().getString("type_trophy");

            // The drawable is found by a name built from the colour argument: a colour value c
            // resolves shape_square_c_action. getIdentifier returns 0 when no drawable has that
            // name.
            int shapeID = getResources().getIdentifier("@drawable/shape_square_"+trophyColor+"_action", "drawable", getActivity().getApplicationContext().getPackageName());
            option1ChooseWord.setBackgroundResource(shapeID);
            option2ChooseWord.setBackgroundResource(shapeID);
            option3ChooseWord.setBackgroundResource(shapeID);
            option4ChooseWord.setBackgroundResource(shapeID);

            pinyinText1.setTextColor(Color.WHITE);
            pinyinText2.setTextColor(Color.WHITE);
            pinyinText3.setTextColor(Color.WHITE);
            pinyinText4.setTextColor(Color.WHITE);
            hanziText1.setTextColor(Color.WHITE);
            hanziText2.setTextColor(Color.WHITE);
            hanziText3.setTextColor(Color.WHITE);
            hanziText4.setTextColor(Color.WHITE);

        } else if(isExam) {
            isDiamond = getArguments().getBoolean("diamond");
            if(isDiamond) {
                option1ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);
                option2ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);
                option3ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);
                option4ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);

                pinyinText1.setTextColor(Color.WHITE);
                pinyinText2.setTextColor(Color.WHITE);
                pinyinText3.setTextColor(Color.WHITE);
                pinyinText4.setTextColor(Color.WHITE);
                hanziText1.setTextColor(Color.WHITE);
                hanziText2.setTextColor(Color.WHITE);
                hanziText3.setTextColor(Color.WHITE);
                hanziText4.setTextColor(Color.WHITE);

            } else {
                option1ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);
                option2ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);
                option3ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);
                option4ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);

                pinyinText1.setTextColor(getResources().getColor(R.color.black_grey));
                pinyinText2.setTextColor(getResources().getColor(R.color.black_grey));
                pinyinText3.setTextColor(getResources().getColor(R.color.black_grey));
                pinyinText4.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText1.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText2.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText3.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText4.setTextColor(getResources().getColor(R.color.black_grey));
            }
        } else {
            option1ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);
            option2ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);
            option3ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);
            option4ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);

            pinyinText1.setTextColor(Color.WHITE);
            pinyinText2.setTextColor(Color.WHITE);
            pinyinText3.setTextColor(Color.WHITE);
            pinyinText4.setTextColor(Color.WHITE);
            hanziText1.setTextColor(Color.WHITE);
            hanziText2.setTextColor(Color.WHITE);
            hanziText3.setTextColor(Color.WHITE);
            hanziText4.setTextColor(Color.WHITE);
        }
		
		// Animation played when the word image is shown
		moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.minigame7);
		// Ties option availability to the image animation, so no option can be chosen while the
		// picture is still moving in.
		moveAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Options can be chosen once the animation ends
				enableOptions();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				disableOptions();
			}

		});

		// Shake played on a wrongly chosen option.
		vibrationAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vibrate_wrong);
	
		// Must run after all views and both animations are set, since it writes texts and tags and
		// starts moveAnimation.
		showQuestion();
		return rootView;
	}

	/**
	 * Judges a tapped option by its tag, the word number stored by showQuestion, then gives sound
	 * and colour feedback and informs the listener. For example, with wordNumber 3 an option
	 * tagged 3 is right and one tagged 5 is wrong.
	 */
	private void checkAnswer(LinearLayout layoutTouched) {
		// Check if selected option is the same as the expected
		if (wordNumber == (Integer) layoutTouched.getTag()) {
			// Notify the activity of the correct answer
			if(isExam) {
				// With "trofeo" set the host must be Exam_trophy, and the sound is chosen by
				// "posicion_array" instead of wordNumber. A host of another class makes the cast
				// throw ClassCastException.
				if(getArguments().getBoolean("trofeo")) {
					((Exam_trophy)getActivity()).playWordSound(getArguments().getInt("posicion_array"));
				} else {
					((Exam)getActivity()).playWordSound(wordNumber);
				}
			} else {
				((Minigame_2)getActivity()).playWordSound(wordNumber);
			}
			// Sets green color to correct button
            layoutTouched.setBackgroundResource(R.drawable.shape_green_correct);

            // Modify text color
            if(getArguments().containsKey("type_trophy")) {
                ((TextView) layoutTouched.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                ((TextView) layoutTouched.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
            } else {
                // Text turns dark only in the styles that use white text (trophy, diamond exam,
                // practice), so it stays readable on the green shape; the plain exam style already
                // has dark text.
                if(isExam) {
                    if(isDiamond) {
                        ((TextView) layoutTouched.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                        ((TextView) layoutTouched.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                    }
                } else {
                    ((TextView) layoutTouched.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                    ((TextView) layoutTouched.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                }
            }

			// After a right answer the options stay disabled, and the activity moves on through
			// onCorrectAnswer.
			disableOptions();
			// Nothing here re-enables the options; what follows a right answer is up to the
			// listener.
			listener.onCorrectAnswer(true);

		} else {
			// Disabling first makes further taps be ignored while feedback plays; a disabled view
			// does not pass touches to its OnTouchListener.
			disableOptions();
			// Mirrors the sound choice of the right-answer branch: playNoNoSound for both exam
			// hosts, playNoSound for practice.
			if(isExam) {
				if(getArguments().getBoolean("trofeo")) {
					((Exam_trophy)getActivity()).playNoNoSound();
				} else {
					((Exam)getActivity()).playNoNoSound();
				}
			} else {
				((Minigame_2)getActivity()).playNoSound();
			}
			// Apply vibration animation just for visual response
			layoutTouched.startAnimation(vibrationAnimation);
			// Sets red color to incorrect button
            layoutTouched.setBackgroundResource(R.drawable.shape_red_incorrect);

            // Modify text color
            if(getArguments().containsKey("type_trophy")) {
                ((TextView) layoutTouched.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                ((TextView) layoutTouched.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
            } else {
                // Same darkening rule as for a right answer, applied on the red shape.
                if(isExam) {
                    if(isDiamond) {
                        ((TextView) layoutTouched.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                        ((TextView) layoutTouched.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                    }
                } else {
                    ((TextView) layoutTouched.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                    ((TextView) layoutTouched.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                }
            }

			// In exams, highlight the correct option after a delay; otherwise let the user try again
			if(isExam) {
				// After 500 ms the right option, remembered in layoutCorrect by showQuestion,
				// turns green. Only then does the listener hear of the wrong answer, and the
				// options stay disabled.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						layoutCorrect.setBackgroundResource(R.drawable.shape_green_correct);

                        // Modify text color
                        if(getArguments().containsKey("type_trophy")) {
                            ((TextView) layoutCorrect.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                            ((TextView) layoutCorrect.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                        } else {
                            // Same text rule as for the tapped option, applied to the revealed
                            // right option.
                            if(isExam) {
                                if(isDiamond) {
                                    ((TextView) layoutCorrect.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                                    ((TextView) layoutCorrect.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                                }
                            } else {
                                ((TextView) layoutCorrect.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                                ((TextView) layoutCorrect.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                            }
                        }
						// Reported after the highlight, so the right answer is on screen before
						// the host moves on.
						listener.onWrongAnswer(true);
					}
				};handler.postDelayed(runnable, 500);
			} else {
				// In practice the options come back after 400 ms. Because enableOptions also
				// restores the default background, the red mark is cleared for the next try.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						enableOptions();
					}
				};handler.postDelayed(runnable, 400);
			}
		}
	}

	/**
	 * Only the enabled state changes; backgrounds and text colours stay, so green or red feedback
	 * remains visible.
	 */
	private void disableOptions() {
		option1ChooseWord.setEnabled(false);
		option2ChooseWord.setEnabled(false);
		option3ChooseWord.setEnabled(false);
		option4ChooseWord.setEnabled(false);
	}

	// Re-enables the options and restores their default look
	private void enableOptions() {
		option1ChooseWord.setEnabled(true);
		option2ChooseWord.setEnabled(true);
		option3ChooseWord.setEnabled(true);
		option4ChooseWord.setEnabled(true);

		// Same style choice as in onCreateView, so every option, including one marked red or
		// green, returns to its mode's default look. This runs both when moveAnimation ends and
		// after a wrong practice tap.
		if(getArguments().containsKey("type_trophy")) {
			String trophyColor = getArguments().getString("type_trophy");

			int shapeID = getResources().getIdentifier("@drawable/shape_square_"+trophyColor+"_action", "drawable", getActivity().getApplicationContext().getPackageName());
			option1ChooseWord.setBackgroundResource(shapeID);
			option2ChooseWord.setBackgroundResource(shapeID);
			option3ChooseWord.setBackgroundResource(shapeID);
			option4ChooseWord.setBackgroundResource(shapeID);

			pinyinText1.setTextColor(Color.WHITE);
			pinyinText2.setTextColor(Color.WHITE);
			pinyinText3.setTextColor(Color.WHITE);
			pinyinText4.setTextColor(Color.WHITE);
			hanziText1.setTextColor(Color.WHITE);
			hanziText2.setTextColor(Color.WHITE);
			hanziText3.setTextColor(Color.WHITE);
			hanziText4.setTextColor(Color.WHITE);

		} else if(isExam) {
            if(isDiamond) {
                option1ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);
                option2ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);
                option3ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);
                option4ChooseWord.setBackgroundResource(R.drawable.shape_square_diamond_action);

                pinyinText1.setTextColor(Color.WHITE);
                pinyinText2.setTextColor(Color.WHITE);
                pinyinText3.setTextColor(Color.WHITE);
                pinyinText4.setTextColor(Color.WHITE);
                hanziText1.setTextColor(Color.WHITE);
                hanziText2.setTextColor(Color.WHITE);
                hanziText3.setTextColor(Color.WHITE);
                hanziText4.setTextColor(Color.WHITE);

            } else {
                option1ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);
                option2ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);
                option3ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);
                option4ChooseWord.setBackgroundResource(R.drawable.shape_square_yellow_action);

                pinyinText1.setTextColor(getResources().getColor(R.color.black_grey));
                pinyinText2.setTextColor(getResources().getColor(R.color.black_grey));
                pinyinText3.setTextColor(getResources().getColor(R.color.black_grey));
                pinyinText4.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText1.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText2.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText3.setTextColor(getResources().getColor(R.color.black_grey));
                hanziText4.setTextColor(getResources().getColor(R.color.black_grey));
            }
		} else {
            option1ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);
            option2ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);
            option3ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);
            option4ChooseWord.setBackgroundResource(R.drawable.shape_square_purple_action);

            pinyinText1.setTextColor(Color.WHITE);
            pinyinText2.setTextColor(Color.WHITE);
            pinyinText3.setTextColor(Color.WHITE);
            pinyinText4.setTextColor(Color.WHITE);
            hanziText1.setTextColor(Color.WHITE);
            hanziText2.setTextColor(Color.WHITE);
            hanziText3.setTextColor(Color.WHITE);
            hanziText4.setTextColor(Color.WHITE);
        }
	}
	
	/**
	 * Builds the distractor pool from 1..wordCount without wordNumber. For example, wordCount 5
	 * and wordNumber 3 give {1,2,4,5} in random order. Level 1 needs wordCount of at least 2 and
	 * four options need at least 4, or distractors.get throws IndexOutOfBoundsException.
	 */
	private void showQuestion() {

        // Initialize array with all words
        ArrayList distractors = new ArrayList();
        // Load all words except the right one
        for(int i=1; i<wordCount+1; i++) {
            // Leaving out wordNumber keeps the right word from also appearing as a wrong option.
            if(i!=wordNumber)
                distractors.add(i);
        }
        // Shuffle array list of words
        Collections.shuffle(distractors);

		// Show only two options
		if (level == 1) {

			// At level 1 only options 1 and 2 get tags and text.
			level2ChooseWord.setVisibility(View.GONE);

			// Adding the right word and one distractor and then shuffling puts the right answer in
			// either position with equal chance.
			ArrayList shuffledOptions = new ArrayList();
			shuffledOptions.add(wordNumber);
            shuffledOptions.add(distractors.get(0));
			Collections.shuffle(shuffledOptions);

			// The Integer is unboxed, so values are compared. Exactly one entry equals wordNumber
			// because the distractors exclude it, so layoutCorrect is set once.
			if ((Integer)(shuffledOptions.get(0)) == wordNumber) {
				layoutCorrect = option1ChooseWord;
			}
			// The tag is the Integer word number that checkAnswer compares with wordNumber.
			option1ChooseWord.setTag(shuffledOptions.get(0));
			// Look up the pinyin and hanzi strings by name
            int nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(0)+"_pinyin"+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            // The id comes from a name built as type + number + "_pinyin" + suffix. For example
            // type "color", option 3 and suffix "T" give color3_pinyinT here and color3T for the
            // hanzi below.
            pinyinText1.setText(nameResourceID);
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(0)+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            hanziText1.setText(nameResourceID);


			if ((Integer)(shuffledOptions.get(1)) == wordNumber) {
				layoutCorrect = option2ChooseWord;
			}
			option2ChooseWord.setTag(shuffledOptions.get(1));
			// Look up the pinyin and hanzi strings by name
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(1)+"_pinyin"+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            pinyinText2.setText(nameResourceID);
            nameResourceID = getResources().getIdentifier("@string/" + wordType + shuffledOptions.get(1)+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            hanziText2.setText(nameResourceID);

			// Its start listener disables the options until the animation ends.
			imageView.startAnimation(moveAnimation);
			// Look up the word image by name
            int imageResourceID = getResources().getIdentifier("@drawable/" + wordType + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName());
            // The picture is always that of the right word, named type + wordNumber, for example
            // color3.
            imageView.setImageResource(imageResourceID);

		} else { // Four options
			// The two empty image views are hidden only when four options show; level 1 keeps
			// them.
			emptyImage1.setVisibility(View.GONE);
			emptyImage2.setVisibility(View.GONE);

            // The right word plus the first three shuffled distractors, shuffled again so the
            // right one may land on any of the four options.
            ArrayList shuffledOptions = new ArrayList();
            shuffledOptions.add(wordNumber);
            shuffledOptions.add(distractors.get(0));
            shuffledOptions.add(distractors.get(1));
            shuffledOptions.add(distractors.get(2));
            Collections.shuffle(shuffledOptions);

			// Same rule as at level 1: only the option holding wordNumber becomes layoutCorrect.
			if ((Integer)(shuffledOptions.get(0)) == wordNumber) {
				layoutCorrect = option1ChooseWord;
			}
			option1ChooseWord.setTag(shuffledOptions.get(0));
			// Look up the pinyin and hanzi strings by name
            int nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(0)+"_pinyin"+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            pinyinText1.setText(nameResourceID);
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(0)+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            hanziText1.setText(nameResourceID);


			if ((Integer)(shuffledOptions.get(1)) == wordNumber) {
				layoutCorrect = option2ChooseWord;
			}
			option2ChooseWord.setTag(shuffledOptions.get(1));
			// Look up the pinyin and hanzi strings by name
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(1)+"_pinyin"+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            pinyinText2.setText(nameResourceID);
            nameResourceID = getResources().getIdentifier("@string/" + wordType + shuffledOptions.get(1)+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            hanziText2.setText(nameResourceID);

			if ((Integer)(shuffledOptions.get(2)) == wordNumber) {
				layoutCorrect = option3ChooseWord;
			}
			option3ChooseWord.setTag(shuffledOptions.get(2));
			// Look up the pinyin and hanzi strings by name
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(2)+"_pinyin"+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            pinyinText3.setText(nameResourceID);
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(2)+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            hanziText3.setText(nameResourceID);

			if ((Integer)(shuffledOptions.get(3)) == wordNumber) {
				layoutCorrect = option4ChooseWord;
			}
			option4ChooseWord.setTag(shuffledOptions.get(3));
			// Look up the pinyin and hanzi strings by name
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(3)+"_pinyin"+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            pinyinText4.setText(nameResourceID);
            nameResourceID = getResources().getIdentifier("@string/"+wordType+shuffledOptions.get(3)+simpTrad, "string", getActivity().getApplicationContext().getPackageName());
            hanziText4.setText(nameResourceID);

			// As at level 1, the options stay disabled until this animation ends.
			imageView.startAnimation(moveAnimation);
			// Look up the word image by name
            int imageResourceID = getResources().getIdentifier("@drawable/" + wordType + wordNumber, "drawable", getActivity().getApplicationContext().getPackageName());
            imageView.setImageResource(imageResourceID);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view id identifies which of the four options was touched.
		switch (v.getId()) {
		case R.id.opcion1:
			// Only ACTION_DOWN triggers a check, so the later move and up events of the same tap
			// do not judge it again.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				checkAnswer(option1ChooseWord);
			break;
		case R.id.opcion2:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				checkAnswer(option2ChooseWord);
			break;
		case R.id.opcion3:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				checkAnswer(option3ChooseWord);
			break;
		case R.id.opcion4:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				checkAnswer(option4ChooseWord);
			break;
		}	
		// Returning true consumes every event on the options, so the options' own touch handling
		// never runs.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending runnable and message, so neither the exam reveal nor
		// the practice re-enable runs once the fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement FragmentListener. checkAnswer also casts it to Exam,
			// Exam_trophy or Minigame_2, depending on the arguments.
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity that lacks the interface.
			throw new ClassCastException(activity.toString() + " must implement FragmentListener");
		}

	}
	
}
