/*
 * Plays each minigame through the UI. start() opens a topic's menu and touches one corner of its
 * minigames picture. It also records the topic and its word count, which word() and heard() use to
 * tell which word number a picture, text or sound stands for. The helpers pick right and wrong
 * options by comparing those numbers, check the red feedback, the sounds and the done/goal
 * progress after each answer, and endsAtTopics waits for the finish. topic and count are instance
 * fields set by start(), so start must come before any call to word() or heard().
 */
package com.weltano.learnchineseforbeginners;

import static com.weltano.learnchineseforbeginners.Screens.id;
import static com.weltano.learnchineseforbeginners.Screens.prefs;
import static com.weltano.learnchineseforbeginners.Screens.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.minigame.TopicData;

/** The minigames, each started from its quadrant of the topic menu and played to its end. */
@RunWith(RobolectricTestRunner.class)
public class MinigamesTest {

    /**
     * Option view ids shared by the choice games; options that are not shown are skipped.
     */
    private static final int[] OPTIONS = {R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4};
    private String topic;
    private int count;

    @Test
    public void listenAndChooseEndsAfterTenRightAnswers() throws Exception {
        // Top-left (0.1, 0.1) opens Minigames, top-right Minigame_2, bottom-left the matching game
        // and bottom-right the puzzle; for letter_, top-left opens Minigame_special.
        Activity game = start(Screens.startTopics(), "color", 0.1, 0.1);
        assertTrue(game instanceof Minigames);
        playChoices(game);
        endsAtTopics(game, true);
    }

    @Test
    public void wordChoiceAlternatesFragmentsToTen() throws Exception {
        Activity game = start(Screens.startTopics(), "food", 0.9, 0.1);
        assertTrue(game instanceof Minigame_2);
        playChoices(game);
        endsAtTopics(game, true);
    }

    @Test
    public void specialTopicPracticeEndsAfterTenRightAnswers() throws Exception {
        Activity game = start(Screens.startTopics(), "letter_", 0.1, 0.1);
        assertTrue(game instanceof Minigame_special);
        playChoices(game);
        endsAtTopics(game, true);
    }

    @Test
    public void matchingPairsEndsAfterTwoRoundsOfSix() throws Exception {
        // With isPremium set, the test passes false to endsAtTopics, which then expects
        // interstitialAd to still hold a value.
        prefs().edit().putBoolean("isPremium", true).commit();
        Activity game = start(Screens.startTopics(), "fruit", 0.1, 0.9);
        // Twelve pairs in two rounds of six. Within a round the open count drops 6, 5, …, 1, hence
        // 6 - pair % 6, e.g. pair 7 leaves 5.
        for (int pair = 0; pair < 12; pair++) {
            List<View> images = new ArrayList<>();
            List<View> labels = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                View image = game.findViewById(id("iv" + i, "id"));
                View label = game.findViewById(id("ll" + i, "id"));
                // Only fully opaque views that are shown count as still open.
                if (image.isShown() && image.getAlpha() == 1f) {
                    images.add(image);
                }
                if (label.isShown() && label.getAlpha() == 1f) {
                    labels.add(label);
                }
            }
            assertEquals(6 - pair % 6, images.size());
            assertEquals(images.size(), labels.size());
            View image = images.get(0);
            View right = null;
            View wrong = null;
            for (View label : labels) {
                if (word(label) == word(image)) {
                    right = label;
                } else {
                    wrong = label;
                }
            }
            // Only the first pair is also tried wrong once: the image turns red too, and 500 ms
            // pass before the right pair is tapped.
            if (pair == 0) {
                tap(image);
                wrongAnswer(game, wrong);
                assertEquals(R.drawable.shape_red_incorrect, background(image));
                Screens.idle(500);
            }
            tap(image);
            tap(right);
            // Each matched pair raises the progress by one, out of 12.
            progress(game, pair + 1, 12);
            Screens.idle(600);
        }
        endsAtTopics(game, false);
    }

    @Test
    public void wordPuzzleEndsAfterTenWordsAndRemembersMagnifier() throws Exception {
        Activity game = start(Screens.startTopics(), "pet", 0.9, 0.9);
        TextView chinese = game.findViewById(R.id.tv_word_chinese);
        // Text size before the magnifier; the second run expects the size to return to this value.
        float small = chinese.getTextSize();
        tap(game.findViewById(R.id.lupa));
        assertTrue(chinese.getTextSize() > 5 * small);
        assertTrue(prefs().getBoolean("lupa_activada", false));
        boolean wrongTried = false;
        for (int w = 0; w < 10; w++) {
            Screens.idle(1000);
            String word = chinese.getText().toString();
            View sound = game.findViewById(R.id.sound);
            // The sound button can be disabled. When it is enabled, the word heard must be the
            // word shown.
            if (sound.isEnabled()) {
                shadowOf(pool(game)).clearPlayed();
                tap(sound);
                assertEquals(MainTest.str(game, topic + heard(game)), word);
            }
            List<View> buttons = new ArrayList<>();
            for (int i = 1; i <= 8; i++) {
                View b = game.findViewById(id("button_elegido_" + i, "id"));
                if (b.isShown()) {
                    buttons.add(b);
                }
            }
            // One button per character, e.g. a three-character word shows three of the eight
            // buttons.
            assertEquals(word.length(), buttons.size());
            for (int c = 0; c < word.length(); c++) {
                String next = word.substring(c, c + 1);
                for (View b : buttons) {
                    // At most one wrong tap in the whole game: on the first character of the first
                    // word that has a button not matching it.
                    if (!wrongTried && c == 0 && !((TextView) b).getText().toString().equals(next)) {
                        wrongTried = true;
                        wrongAnswer(game, b);
                        Screens.idle(500);
                    }
                }
                // Taps the first button that shows the next character; when a character repeats,
                // the first match is used.
                for (View b : buttons) {
                    if (((TextView) b).getText().toString().equals(next)) {
                        tap(b);
                        break;
                    }
                }
            }
            if (w == 4) { // paused while the solved word stays on screen: the next one still comes
                Screens.idle(500);
                Screens.away(2000);
            }
            // The solved word stays on screen for a moment; after 1.5 s the progress reads w+1 out
            // of 10.
            Screens.idle(1500);
            progress(game, w + 1, 10);
        }
        assertTrue(wrongTried);
        Topics topics = endsAtTopics(game, true);

        // Second run: the stored lupa_activada makes the puzzle open already enlarged, and tapping
        // lupa returns the text to its first size and clears the flag.
        game = start(topics, "pet", 0.9, 0.9);
        chinese = game.findViewById(R.id.tv_word_chinese);
        float big = chinese.getTextSize();
        assertTrue(big > 5 * small);
        tap(game.findViewById(R.id.lupa));
        assertEquals(small, chinese.getTextSize(), 0.01);
        assertFalse(prefs().getBoolean("lupa_activada", true));
    }

    @Test
    public void homeAndBackLeaveEachGameAtOnce() {
        Topics topics = Screens.startTopics();
        String[] names = {"color", "color", "season"};
        for (int i = 0; i < 6; i++) {
            // i / 2 picks the game: 0 is color top-left (Minigames), 1 is color top-right, 2 is
            // season top-left (Minigame_special). An even i leaves by home, an odd i by back.
            Activity game = start(topics, names[i / 2], i / 2 == 1 ? 0.9 : 0.1, 0.1);
            assertEquals(i / 2 == 2, game instanceof Minigame_special);
            if (i % 2 == 0) {
                tap(game.findViewById(R.id.home));
            } else {
                game.onBackPressed();
            }
            assertTrue(game.isFinishing());
            topics = (Topics) Screens.next(game);
        }
    }

    /** Opens the topic's menu and touches the minigames picture at (x, y); returns the game. */
    private Activity start(Topics topics, String name, double x, double y) {
        topic = name;
        count = Integer.parseInt(TopicData.topicNums[Arrays.asList(TopicData.topicNames).indexOf(name)]);
        Screens.touch(Screens.openTopic(topics, name).findViewById(R.id.minigames), x, y);
        return Screens.next(topics);
    }

    /**
     * Plays a game of options to its goal of 10: each question's word is what is shown (picture or
     * characters) or else what is heard; the first question is answered wrong once, then right.
     */
    private void playChoices(Activity game) {
        // Gives the first question 1.5 s to appear.
        Screens.idle(1500);
        for (int right = 0; right < 10; right++) {
            View word = game.findViewById(R.id.iv_word);
            if (game instanceof Minigame_2) { // WordChoiceFragment2 (picture asked) every second time
                assertEquals(right % 2 == 1, word != null);
            }
            if (word == null) {
                word = game.findViewById(R.id.tv_word_chinese);
            }
            // The shown picture or characters are checked first; a game that only plays the word
            // falls back to the sound heard.
            int asked = word != null ? word(word) : heard(game);
            assertTrue(asked > 0);
            List<View> shown = new ArrayList<>();
            for (int option : OPTIONS) {
                if (game.findViewById(option).isShown()) {
                    shown.add(game.findViewById(option));
                }
            }
            // The first five questions show two options and later ones four, e.g. the 6th right
            // answer sees four.
            assertEquals(right < 5 ? 2 : 4, shown.size());
            View rightOne = null;
            View wrongOne = null;
            for (View option : shown) {
                if (word(option) == asked) {
                    rightOne = option;
                } else {
                    wrongOne = option;
                }
            }
            View sound = game.findViewById(R.id.sound);
            // Only on the first question does the test check that the sound button replays the
            // asked word.
            if (right == 0 && sound != null) {
                shadowOf(pool(game)).clearPlayed();
                tap(sound);
                Screens.idle(600);
                assertEquals(asked, heard(game));
            }
            if (right == 0) {
                wrongAnswer(game, wrongOne);
                Screens.idle(500);
                // After 500 ms, the wrong option must no longer be red.
                assertNotEquals(R.drawable.shape_red_incorrect, background(wrongOne));
            }
            // Clearing here means heard() on the next question only sees sounds played from this
            // tap on, including the next word's sound.
            shadowOf(pool(game)).clearPlayed();
            tap(rightOne);
            progress(game, right + 1, 10);
            // 3.5 s covers the feedback and brings the next question.
            Screens.idle(3500);
        }
    }

    /** Touches a wrong answer: it turns red and (but for the puzzle's buttons) shakes; "no" sounds. */
    private void wrongAnswer(Activity game, View wrong) {
        shadowOf(pool(game)).clearPlayed();
        // Puzzle Buttons turn red but do not shake, so their animation is not checked.
        boolean shakes = !(wrong instanceof Button);
        ShadowChoreographer.setPaused(shakes); // no frames run, so the shake is still on
        tap(wrong);
        assertTrue(!shakes || wrong.getAnimation() != null);
        // Frames are unpaused before returning, so later idles run animations again.
        ShadowChoreographer.setPaused(false);
        assertEquals(R.drawable.shape_red_incorrect, background(wrong));
        assertTrue(shadowOf(pool(game)).wasResourcePlayed(R.raw.no_no));
    }

    /** After the goal: the well-done sound, the interstitial (unless premium), then Topics. */
    private Topics endsAtTopics(Activity game, boolean adShown) throws Exception {
        // 4 s covers the well-done sound and the game finishing.
        Screens.idle(4000);
        assertTrue(shadowOf(pool(game)).wasResourcePlayed(R.raw.well_done));
        // getDeclaredField looks only at the concrete game class, so each game must declare
        // interstitialAd itself.
        Field ad = game.getClass().getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        assertEquals(adShown, ad.get(game) == null);
        assertTrue(game.isFinishing());
        return (Topics) Screens.next(game);
    }

    private void progress(Activity game, int done, int goal) {
        // The text and the bar both track answers done, e.g. "3/10" with a progress of 3.
        assertEquals(done + "/" + goal, ((TextView) game.findViewById(R.id.tvExp)).getText().toString());
        assertEquals(done, ((ProgressBar) game.findViewById(R.id.pBExp)).getProgress());
    }

    /** The word number a view shows by its picture or its characters, or 0. */
    private int word(View view) {
        // A container answers with the first child that maps to a word, searched depth-first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int n = word(((ViewGroup) view).getChildAt(i));
                if (n > 0) {
                    return n;
                }
            }
        }
        // Tries word numbers 1 to count. An image matches by the resource id of its drawable, a
        // text by its string value; the id != 0 check keeps str() from being called on a name with
        // no string.
        for (int n = 1; n <= count; n++) {
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == id(topic + n, "drawable")
                    || view instanceof TextView && id(topic + n, "string") != 0
                    && ((TextView) view).getText().toString().equals(MainTest.str(view.getContext(), topic + n))) {
                return n;
            }
        }
        return 0;
    }

    /** The word whose sound played since the pool's record was last cleared, or 0. */
    private int heard(Activity game) {
        // Returns the lowest word number whose sound played, so the caller must clear the record
        // first, as playChoices and the puzzle test do.
        for (int n = 1; n <= count; n++) {
            if (shadowOf(pool(game)).wasResourcePlayed(id(topic + n, "raw"))) {
                return n;
            }
        }
        return 0;
    }

    private static SoundPool pool(Activity game) {
        if (game instanceof Minigames) {
            return ((Minigames) game).soundPool;
        }
        // Any game other than these three fails here with a ClassCastException.
        return game instanceof Minigame_2 ? ((Minigame_2) game).soundPool : ((Minigame_special) game).soundPool;
    }

    private static int background(View view) {
        // The resource id the background was created from, compared with R.drawable values such as
        // shape_red_incorrect.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

}
