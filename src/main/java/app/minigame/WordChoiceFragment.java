/*
 * Shows one picture-choice question: a word in pinyin and Chinese above two or four image options,
 * of which one matches. onCreateView reads the question from the fragment arguments, binds views
 * and animations, and calls loadQuestion. loadQuestion draws random distractors, shuffles them
 * together with the correct number, tags each option with its number and records which option is
 * right. A touch-down on an option goes to checkAnswer, which plays a sound through the host
 * activity and reports the result to the FragmentListener set in onAttach. Options are disabled
 * while the word animates in and after each answer, and are enabled again after a short delay.
 */
package app.minigame;

import android.app.Activity;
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
 * One instance serves as the touch listener for all four option layouts; onTouch tells them apart
 * by view id.
 */
public class WordChoiceFragment extends Fragment implements View.OnTouchListener {

	private LinearLayout option1, option2, option3, option4, levelLayout;
	private ImageView optionImage1, optionImage2, optionImage3, optionImage4,
			emptyImage1, emptyImage2;
	private TextView wordText, chineseText;

	private Animation bounceAnimation, wrongAnimation;
	private String type, script;
	/**
	 * correctNumber is the 1-based number of the word being asked, wordCount is how many numbered
	 * words the topic has (valid numbers run 1..wordCount), and a level of 1 means two options
	 * while any other value means four.
	 */
	private int correctNumber, wordCount, level;
	private boolean examMode;
	/**
	 * Set in loadQuestion to the option whose tag equals correctNumber; exam mode reads it to turn
	 * the right answer green after a wrong tap.
	 */
	private LinearLayout correctOption;
	/**
	 * Diagonal in pixels, used as the base for both text sizes so that text scales with the
	 * screen.
	 */
	private double screenDiagonal;
	private View rootView;

	/**
	 * Assigned in onAttach; checkAnswer calls it on every answer, so the fragment must be attached
	 * before any tap.
	 */
	FragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.minigame_2_fragment, container,
				false);

		// GET ARGUMENTS
		type = this.getArguments().getString("type");
		// Distractors are drawn from 1..num, so num must cover correctNumber and at least three
		// other words when four options are shown.
		wordCount = this.getArguments().getInt("num");
		examMode = this.getArguments().getBoolean("exam");

		// Store correct option number of tag in each option
		correctNumber = this.getArguments().getInt("num_word");
		level = this.getArguments().getInt("level");
		// Appended to both string resource names built in onAnimationStart, selecting the script
		// variant of the text.
		script = this.getArguments().getString("simp_trad");

		// SET FONTS
		Typeface myQuicksand = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/quicksand.otf");
		Typeface myChinese = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/MSMHei.ttf");

		// GET SCREEN DIAGONAL IN PIXELS
		screenDiagonal = DisplayUtils.getDiagonalPixels(getActivity());

		// GET ALL VIEWS

		option1 = (LinearLayout) rootView.findViewById(R.id.opcion1);
		// All four options share this listener; for the two-option level, option3 and option4
		// still get the listener even though their row is hidden.
		option1.setOnTouchListener(this);
		option2 = (LinearLayout) rootView.findViewById(R.id.opcion2);
		option2.setOnTouchListener(this);
		option3 = (LinearLayout) rootView.findViewById(R.id.opcion3);
		option3.setOnTouchListener(this);
		option4 = (LinearLayout) rootView.findViewById(R.id.opcion4);
		option4.setOnTouchListener(this);

		optionImage1 = (ImageView) rootView.findViewById(R.id.opcion1_iv);
		optionImage2 = (ImageView) rootView.findViewById(R.id.opcion2_iv);
		optionImage3 = (ImageView) rootView.findViewById(R.id.opcion3_iv);
		optionImage4 = (ImageView) rootView.findViewById(R.id.opcion4_iv);

		// For level 1, loadQuestion hides this second row; for other levels it hides the two
		// placeholder images instead.
		levelLayout = (LinearLayout) rootView.findViewById(R.id.level2);
		emptyImage1 = (ImageView) rootView.findViewById(R.id.vacio1);
		emptyImage2 = (ImageView) rootView.findViewById(R.id.vacio2);

		wordText = (TextView) rootView.findViewById(R.id.tv_word);
		wordText.setTypeface(myQuicksand);
		chineseText = (TextView) rootView.findViewById(R.id.tv_word_chinese);
		chineseText.setTypeface(myChinese);

		// Change option background color depending on exam or not
		if (this.getArguments().containsKey("type_trophy")) {
			String type_trophy = this.getArguments().getString("type_trophy");
			option1
					.setBackgroundResource(R.drawable.shape_square_grey_action);
			option2
					.setBackgroundResource(R.drawable.shape_square_grey_action);
			option3
					.setBackgroundResource(R.drawable.shape_square_grey_action);
			option4
					.setBackgroundResource(R.drawable.shape_square_grey_action);
		} else {
			// Outside trophy and exam modes the options keep their layout backgrounds for now;
			// enableOptions later sets grey in every case.
			if (examMode) {
				option1
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option2
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option3
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option4
						.setBackgroundResource(R.drawable.shape_square_grey_action);
			}
		}
		// LOAD UP AND DOWN ANIMATION
		bounceAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.up_down);
		// Text is filled in and options are disabled when the bounce starts, and options come back
		// shortly after it ends, so taps cannot land while the word is moving.
		bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {

				// The resource name is type, then the word number, then "_pinyin", then script,
				// e.g. type "color" and number 3 give "color3_pinyin" plus the script suffix;
				// getIdentifier turns that name into a string id.
				wordText.setText(getResources().getIdentifier("@string/" + type
						+ correctNumber + "_pinyin" + script, "string",
						getActivity().getApplicationContext().getPackageName()));
				chineseText.setText(getResources().getIdentifier("@string/"
						+ type + correctNumber + script, "string",
						getActivity().getApplicationContext().getPackageName()));

				// Sizes are raw pixels taken as fractions of the diagonal: a 2203-pixel diagonal
				// gives about 116.8 px for the Chinese text and 101.3 px for the pinyin.
				chineseText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (screenDiagonal * 0.053));
				wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (screenDiagonal * 0.046));
				
				// Disable options when starting new word
				disableOptions();
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				// Enable options 100ms after animation end, so user cannot tap
				// options
				// while they are really moving
				new Handler().postDelayed(new Runnable() {

					public void run() {
						// enableOptions also resets every option background to grey.
						enableOptions();
					}
				}, 100);
			}

		});

		// LOAD VIBRATE ANIMATION
		wrongAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.vibrate_wrong);

		// LOAD QUESTION
		loadQuestion();

		return rootView;
	}

	/**
	 * Collects every number 1..wordCount except correctNumber and shuffles the list, so its first
	 * one or three entries are random, distinct wrong answers. Level 1 needs wordCount of at least
	 * 2 and other levels at least 4; with fewer, get() throws IndexOutOfBoundsException.
	 */
	private void loadQuestion() {
		// Copy and shuffle dictionary numbers
		ArrayList<Integer> dictionaryCopy = new ArrayList<Integer>();

		for (int i = 1; i < (wordCount + 1); i++) {

			// Leaving out the correct number keeps a distractor from repeating the answer, e.g.
			// wordCount 5 and correctNumber 2 leave [1, 3, 4, 5] before the shuffle.
			if (i != correctNumber)
				dictionaryCopy.add(i);
		}

		Collections.shuffle(dictionaryCopy);

		// If level 1 show 2 choice
		if (level == 1) {
			levelLayout.setVisibility(View.GONE);

			// Shuffle options order
			ArrayList<Integer> shuffledOptions = new ArrayList<Integer>();

			shuffledOptions.add(correctNumber);
			shuffledOptions.add(dictionaryCopy.get(0));

			// Shuffling the pair puts the correct picture first or second at random.
			Collections.shuffle(shuffledOptions);

			wordText.startAnimation(bounceAnimation);
			chineseText.startAnimation(bounceAnimation);

			// The Integer is unboxed for this comparison with the int, so values are compared;
			// exactly one position matches, and that option becomes correctOption.
			if (shuffledOptions.get(0) == correctNumber)
				correctOption = option1;

			// The tag holds the word number that this option shows, and checkAnswer compares it
			// with correctNumber.
			option1.setTag(shuffledOptions.get(0));
			// The drawable name is type followed by the number, e.g. "color" and 3 give "color3".
			optionImage1.setImageResource(getResources().getIdentifier(
					"@drawable/" + type + shuffledOptions.get(0), "drawable",
					getActivity().getApplicationContext().getPackageName()));

			if (shuffledOptions.get(1) == correctNumber)
				correctOption = option2;

			option2.setTag(shuffledOptions.get(1));
			optionImage2.setImageResource(getResources().getIdentifier(
					"@drawable/" + type + shuffledOptions.get(1), "drawable",
					getActivity().getApplicationContext().getPackageName()));
		} else {
			emptyImage1.setVisibility(View.GONE);
			emptyImage2.setVisibility(View.GONE);

			// Shuffle options order
			ArrayList<Integer> shuffledOptions = new ArrayList<Integer>();

			shuffledOptions.add(correctNumber);
			shuffledOptions.add(dictionaryCopy.get(0));
			shuffledOptions.add(dictionaryCopy.get(1));
			shuffledOptions.add(dictionaryCopy.get(2));

			// After this shuffle the correct number may be at any of the four positions; the four
			// checks below locate it.
			Collections.shuffle(shuffledOptions);

			wordText.startAnimation(bounceAnimation);
			chineseText.startAnimation(bounceAnimation);

			if (shuffledOptions.get(0) == correctNumber)
				correctOption = option1;

			option1.setTag(shuffledOptions.get(0));
			optionImage1.setImageResource(getResources().getIdentifier(
					"@drawable/" + type + shuffledOptions.get(0), "drawable",
					getActivity().getApplicationContext().getPackageName()));

			if (shuffledOptions.get(1) == correctNumber)
				correctOption = option2;

			option2.setTag(shuffledOptions.get(1));
			optionImage2.setImageResource(getResources().getIdentifier(
					"@drawable/" + type + shuffledOptions.get(1), "drawable",
					getActivity().getApplicationContext().getPackageName()));

			if (shuffledOptions.get(2) == correctNumber)
				correctOption = option3;

			option3.setTag(shuffledOptions.get(2));
			optionImage3.setImageResource(getResources().getIdentifier(
					"@drawable/" + type + shuffledOptions.get(2), "drawable",
					getActivity().getApplicationContext().getPackageName()));

			if (shuffledOptions.get(3) == correctNumber)
				correctOption = option4;

			option4.setTag(shuffledOptions.get(3));
			optionImage4.setImageResource(getResources().getIdentifier(
					"@drawable/" + type + shuffledOptions.get(3), "drawable",
					getActivity().getApplicationContext().getPackageName()));
		}

	}

	/**
	 * The option's tag decides the result. A correct answer plays the word's sound, turns the
	 * option green, keeps every option disabled and reports success. A wrong answer disables the
	 * options, plays an error sound, shakes the option and turns it red. In exam mode the question
	 * then ends; in practice the learner can try again.
	 */
	private void checkAnswer(LinearLayout option) {

		if (correctNumber == ((Integer) (option.getTag()))) { // CORRECT ANSWER

			if (examMode) {
				
				// Trophy exams pick the sound by the "posicion_array" argument rather than by
				// correctNumber; each cast must match the actual host activity or it throws
				// ClassCastException.
				if (this.getArguments().getBoolean("trofeo"))
					((Exam_trophy) getActivity())
					.playWordSound(this.getArguments().getInt("posicion_array"));
				else
					((Exam) getActivity()).playWordSound(correctNumber);
				
			} else
				((Minigame_2) getActivity()).playWordSound(correctNumber);

			// Nothing in this fragment enables the options again after a correct answer, so the
			// question stays locked.
			option.setBackgroundResource(R.drawable.shape_green_correct);
			// disable touch and load next question
			disableOptions();

			// Sets correct answered to true
			listener.onCorrectAnswer(true);

		} else { // WRONG ANSWER
			disableOptions();

			if (examMode) {
				
				if (this.getArguments().getBoolean("trofeo"))
					((Exam_trophy) getActivity()).playNoNoSound();
				else
					((Exam) getActivity()).playNoNoSound();
				

				
			} else
				((Minigame_2) getActivity()).playNoSound();

			option.startAnimation(wrongAnimation);
			option.setBackgroundResource(R.drawable.shape_red_incorrect);

			// The 500 ms delay lets the shake and red mark show before the right option turns
			// green and the wrong answer is reported.
			if (examMode) {
				new Handler().postDelayed(new Runnable() {

					public void run() {

						correctOption
								.setBackgroundResource(R.drawable.shape_green_correct);
						// Sets wrong answered to true
						listener.onWrongAnswer(true);

					}
				}, 500);
			} else {
				// After 400 ms enableOptions unlocks the same question again and its grey reset
				// clears the red mark.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						enableOptions();
					}
				}, 400);
			}
		}

	}

	/**
	 * A disabled view does not pass touches to its OnTouchListener, so this keeps onTouch from
	 * reaching checkAnswer; all four are disabled even when only two are shown.
	 */
	private void disableOptions() {
		option1.setEnabled(false);
		option2.setEnabled(false);
		option3.setEnabled(false);
		option4.setEnabled(false);
	}

	/**
	 * Every branch below sets the same grey background, so enabling the options also clears any
	 * green or red mark.
	 */
	private void enableOptions() {
		option1.setEnabled(true);
		option2.setEnabled(true);
		option3.setEnabled(true);
		option4.setEnabled(true);
		
		if (this.getArguments().containsKey("type_trophy")) {
			String type_trophy = this.getArguments().getString("type_trophy");
			option1
					.setBackgroundResource(R.drawable.shape_square_grey_action);
			option2
					.setBackgroundResource(R.drawable.shape_square_grey_action);
			option3
					.setBackgroundResource(R.drawable.shape_square_grey_action);
			option4
					.setBackgroundResource(R.drawable.shape_square_grey_action);
		} else {
			if (examMode) {
				option1
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option2
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option3
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option4
						.setBackgroundResource(R.drawable.shape_square_grey_action);
			} else {
				option1
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option2
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option3
						.setBackgroundResource(R.drawable.shape_square_grey_action);
				option4
						.setBackgroundResource(R.drawable.shape_square_grey_action);
			}
		}
	}

	/**
	 * Only ACTION_DOWN triggers a check, so a touch is judged once, at first contact; returning
	 * true consumes every event the listener receives.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.opcion1:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				checkAnswer(option1);
			}
			break;
		case R.id.opcion2:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				checkAnswer(option2);
			}
			break;
		case R.id.opcion3:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				checkAnswer(option3);
			}
			break;
		case R.id.opcion4:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				checkAnswer(option4);
			}
			break;
		}
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement FragmentListener; otherwise this rethrows with the
			// activity named in the message.
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentListener");
		}
	}

}
