/*
 * Declares the three callbacks a hosting activity implements; each passes a flag, and a score
 * change also passes the score.
 */
package app.minigame;

/**
 * Callbacks from a game fragment to the activity hosting it: a right answer, a wrong answer, and
 * a change of score.
 */
public interface FragmentListener {

	void onCorrectAnswer(boolean correct);

	void onWrongAnswer(boolean wrong);

	void onScoreChanged(boolean active, int score);
}
