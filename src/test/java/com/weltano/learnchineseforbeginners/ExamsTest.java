/*
 * Drives the exam and trophy flows end to end under Robolectric and checks both the screens and
 * the star and trophy rows in the db_LearnChinese SQLite database. The helpers open a topic menu,
 * touch its centre to start an exam, and answer each question by matching tagged views to the
 * asked word. back() then waits for the game to finish and takes the Topics screen it returns to.
 * State left by earlier steps, such as stored stars or the usuario_fallo_examen flag, decides
 * which exam mode the next centre touch opens, so the steps inside each test must run in this
 * order.
 */
package com.weltano.learnchineseforbeginners;

import static com.weltano.learnchineseforbeginners.Screens.field;
import static com.weltano.learnchineseforbeginners.Screens.prefs;
import static com.weltano.learnchineseforbeginners.Screens.res;
import static com.weltano.learnchineseforbeginners.Screens.tap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.minigame.StatisticsDbHelper;
import app.minigame.TopicData;

@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    @Test
    public void examPassStoresThreeStarsAndTopicsShowsThem() {
        // color's stars are not touched first, so the centre opens the exam with lives (vidas
        // visible).
        Topics topics = Screens.startTopics();
        Exam exam = (Exam) centre(topics, "color");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.vidas).getVisibility());
        // Collects the class of each question's fragment to count how many question types ten
        // answers cover.
        Set<Class<?>> kinds = new HashSet<>();
        for (int q = 0; q < 10; q++) {
            kinds.add(answer(exam, true).getClass());
        }
        // Ten right answers are expected to show five different question classes.
        assertEquals(5, kinds.size());
        topics = back(exam);
        // A clean pass with lives stores all three stars at once.
        assertArrayEquals(new int[]{1, 1, 1}, stars("color"));
        assertCell(topics, "color", "color0_3star", R.drawable.shape_square_yellow_topics);
        // tvExp reads "3" after this one exam and the diamond counter stays at "0"; the
        // failed-then-passed test below reads "2" for stars 1,1,0.
        assertEquals("3", text(topics, R.id.tvExp));
        assertEquals("0", text(topics, R.id.tvExp_diamond));
        View menu = Screens.openTopic(topics, "color");
        // After three stars, the topic menu uses its third picture and shows the stars button.
        assertEquals(R.drawable.popup_minigames3, res(((ImageView) menu.findViewById(R.id.minigames)).getDrawable()));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.stars).getVisibility());
    }

    @Test
    public void failedExamOffersTheExtraStarNextTime() {
        Topics topics = Screens.startTopics();
        Exam exam = (Exam) centre(topics, "food");
        // Three wrong answers use up the lives, which the greyed vida3 confirms, and they end the
        // exam.
        for (int q = 0; q < 3; q++) {
            answer(exam, false);
        }
        // The third life turning grey marks the last wrong answer.
        assertEquals(R.drawable.star_gris, res(((ImageView) exam.findViewById(R.id.vida3)).getDrawable()));
        topics = back(exam);
        assertTrue(prefs().getBoolean("usuario_fallo_examen", false));
        // A failed exam stores no stars but leaves usuario_fallo_examen set for the next attempt.
        assertArrayEquals(new int[]{0, 0, 0}, stars("food"));

        // The retry after a failure offers star_extra; after two wrong answers, tapping it fills
        // vida2 again and hides the extra star.
        exam = (Exam) centre(topics, "food");
        answer(exam, false);
        answer(exam, false);
        ImageView extra = exam.findViewById(R.id.star_extra);
        assertEquals(R.drawable.star_color, res(extra.getDrawable()));
        tap(extra);
        assertEquals(R.drawable.star_color, res(((ImageView) exam.findViewById(R.id.vida2)).getDrawable()));
        assertEquals(View.INVISIBLE, extra.getVisibility());
        // q starts at 2 because the two wrong answers already took two of the ten questions, so
        // eight more right answers finish the exam.
        for (int q = 2; q < 10; q++) {
            answer(exam, true);
        }
        topics = back(exam);
        // Two mistakes with the extra star still pass but cost the third star: stars become 1,1,0,
        // the flag is cleared, the cell shows two stars on grey, and tvExp reads "2".
        assertArrayEquals(new int[]{1, 1, 0}, stars("food"));
        assertFalse(prefs().getBoolean("usuario_fallo_examen", true));
        assertCell(topics, "food", "food0_2star", R.drawable.shape_square_grey_topics);
        assertEquals("2", text(topics, R.id.tvExp));
    }

    @Test
    public void leavingRightAfterAWrongAnswerIsSafe() {
        // Setting star3 to 1 makes the centre open the timed diamond exam, as the diamond test
        // below checks through the visible timer.
        setStars("color", 1);
        Exam exam = (Exam) centre(Screens.startTopics(), "color");
        // Waits for the first question to be on screen before the loop inspects it.
        Screens.idle(5000);
        while (!(current(exam) instanceof app.minigame.WordChoiceFragment2)) {
            answer(exam, true);
            Screens.idle(5000);
        }
        // The wrong answer on a WordChoiceFragment2 is followed at once by home and a full pause,
        // stop and destroy, before its feedback delay runs out. The 1 s idle then runs anything
        // still pending, which must not fail on the destroyed exam.
        answer(exam, false);
        tap(exam.findViewById(R.id.home));
        Screens.shown.pause().stop().destroy();
        Screens.idle(1000);
        assertTrue(exam.isDestroyed());
    }

    @Test
    public void diamondExamPassMistakeTimeoutAndStarsReplay() {
        // With star1, star2 and star3 all at 1, fruit and drink start in diamond mode, which shows
        // a timer instead of lives.
        setStars("fruit", 1);
        setStars("drink", 1);
        Topics topics = Screens.startTopics();
        Exam exam = (Exam) centre(topics, "fruit");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.timer).getVisibility());
        for (int q = 0; q < 10; q++) {
            answer(exam, true);
        }
        topics = back(exam);
        // A perfect diamond run sets star3 to 2, which shows as the four-star picture on the
        // diamond background and makes tvExp_diamond read "1".
        assertArrayEquals(new int[]{1, 1, 2}, stars("fruit"));
        assertCell(topics, "fruit", "fruit0_4star", R.drawable.shape_square_diamond_topics);
        assertEquals("1", text(topics, R.id.tvExp_diamond));

        // In a diamond run, one wrong answer ends the exam at once; the next start is timed again.
        exam = (Exam) centre(topics, "drink");
        answer(exam, false);
        topics = back(exam);
        exam = (Exam) centre(topics, "drink");
        // After 90 s away the clock still reads 80. Idling 72 s more leaves 8 s, when the text and
        // the ring turn red. Another 10 s runs the clock to 0, which ends the exam and leaves
        // star3 at 1.
        timedAndPaused(exam, 90000, "80");
        Screens.idle(72000);
        TextView timer = exam.findViewById(R.id.tv_timer);
        assertEquals(Color.RED, timer.getCurrentTextColor());
        assertEquals(R.drawable.shape_ring_timer_red,
                res(((android.widget.ProgressBar) exam.findViewById(R.id.progressbar_timer)).getProgressDrawable()));
        Screens.idle(10000);
        assertEquals("0", timer.getText().toString());
        topics = back(exam);
        assertArrayEquals(new int[]{1, 1, 1}, stars("drink"));

        // Once the diamond is earned, the menu's stars button replays the exam with no timer, and
        // a pass keeps star3 at 2.
        tap(Screens.openTopic(topics, "fruit").findViewById(R.id.stars));
        exam = (Exam) Screens.next(topics);
        assertEquals(View.GONE, exam.findViewById(R.id.timer).getVisibility());
        for (int q = 0; q < 10; q++) {
            answer(exam, true);
        }
        back(exam);
        assertArrayEquals(new int[]{1, 1, 2}, stars("fruit"));
    }

    @Test
    public void specialTopicExamThenDiamond() {
        // letter_ is a special topic. Its exam is handled as a plain Activity, and when no
        // fragment is shown, answer() reads the activity's correctId field.
        Topics topics = Screens.startTopics();
        Activity game = centre(topics, "letter_");
        // Like the regular exams, the first attempt shows lives.
        assertEquals(View.VISIBLE, game.findViewById(R.id.vidas).getVisibility());
        for (int q = 0; q < 10; q++) {
            answer(game, true);
        }
        topics = back(game);
        // The first pass of the special topic gives three stars and the three-star cell on yellow.
        assertArrayEquals(new int[]{1, 1, 1}, stars("letter_"));
        assertCell(topics, "letter_", "letter_0_3star", R.drawable.shape_square_yellow_topics);

        // With three stars stored, the next centre touch opens the timed run instead.
        game = centre(topics, "letter_");
        assertEquals(View.VISIBLE, game.findViewById(R.id.timer).getVisibility());
        timedAndPaused(game, 90000, "80");
        for (int q = 0; q < 10; q++) {
            answer(game, true);
        }
        topics = back(game);
        assertArrayEquals(new int[]{1, 1, 2}, stars("letter_"));
        assertCell(topics, "letter_", "letter_0_4star", R.drawable.shape_square_diamond_topics);
    }

    @Test
    public void bronzeTrophyPassThenDiamondRun() {
        Topics topics = Screens.startTopics();
        Activity exam = trophy(topics, "bronze");
        for (int q = 0; q < 15; q++) {
            // Each question's fragment carries its topic in the "type" argument. The topic must
            // come from bronzeWords and never be letter_, the topic knownWords leaves out.
            String topic = ((Fragment) answer(exam, true)).getArguments().getString("type");
            assertTrue(topic, Arrays.asList(TopicData.bronzeWords).contains(topic) && !topic.equals("letter_"));
        }
        // A bronze trophy exam has 15 questions, and a clean pass reads "15/15".
        assertEquals("15/15", text(exam, R.id.tvExp));
        topics = back(exam);
        // A first pass sets complete to 1, and both the grid cell and the trophy_bronze view show
        // the bronze trophy.
        assertEquals(1, complete("bronze"));
        assertCell(topics, "bronze", "trophy_bronze", R.drawable.shape_square_bronze_topics);
        assertEquals(R.drawable.trophy_bronze_topics, res(((ImageView) topics.findViewById(R.id.trophy_bronze)).getDrawable()));
        // Silver's cell still shows the shadow picture on grey after bronze is complete.
        assertCell(topics, "silver", "trophy_shadow", R.drawable.shape_square_grey_topics);

        // The second bronze run is timed: after 110 s away the clock still reads 100. A pass
        // raises complete to 2, which shows the diamond bronze picture.
        exam = trophy(topics, "bronze");
        timedAndPaused(exam, 110000, "100");
        for (int q = 0; q < 15; q++) {
            answer(exam, true);
        }
        topics = back(exam);
        assertEquals(2, complete("bronze"));
        assertCell(topics, "bronze", "trophy_bronze_diamond", R.drawable.shape_square_bronze_topics);
    }

    @Test
    public void lockedTrophiesPlayNoAndOneMistakeFails() {
        Topics topics = Screens.startTopics();
        // Tapping a locked trophy plays no_no and starts nothing, so trophy() returns null.
        assertNull(trophy(topics, "silver"));
        assertTrue(shadowOf(topics.pool).wasResourcePlayed(R.raw.no_no));
        assertNull(trophy(topics, "gold"));

        SQLiteDatabase db = db();
        // Marks bronze complete directly in the database instead of playing its exam.
        db.execSQL("UPDATE Trophy SET complete=1 where trophy='bronze'");
        db.close();
        // Topics is started again so that the new screen is built after the Trophy row changed.
        topics = Screens.startTopics();
        assertNull(trophy(topics, "gold"));
        assertTrue(shadowOf(topics.pool).wasResourcePlayed(R.raw.no_no));
        // With bronze complete, silver opens with 25 questions, while gold stays locked.
        Activity exam = trophy(topics, "silver");
        assertEquals("0/25", text(exam, R.id.tvExp));
        // Answers right while a WordPuzzleFragment is showing, so the single wrong answer lands on
        // another question type.
        while (current(exam) instanceof WordPuzzleFragment) {
            answer(exam, true);
            Screens.idle(5000);
        }
        // One mistake fails a trophy exam and leaves silver's complete at 0.
        answer(exam, false);
        back(exam);
        assertEquals(0, complete("silver"));
    }

    /**
     * Pauses a timed exam before its timer starts, then, once it runs, for longer than its time:
     * one timer runs, and it stands still while the exam is away.
     */
    private static void timedAndPaused(Activity exam, long away, String seconds) {
        // seconds is the timer text expected after the long absence. Callers pass 90 s away for
        // "80" and 110 s for "100", which is more than the time left, so a clock that kept running
        // would have reached 0.
        Screens.idle(100);
        Screens.away(100);
        Screens.idle(1500);
        Screens.away(away);
        assertEquals(seconds, text(exam, R.id.tv_timer));
    }

    /** Answers the question on screen right or wrong, as a user who knows the asked word. */
    private static Object answer(Activity a, boolean right) {
        // The wait lets the feedback from the previous answer pass, so the next question is on
        // screen.
        Screens.idle(5000);
        Object f = current(a);
        // A fragment-based game is searched from the fragment's view; a game without a fragment is
        // searched from the activity's content view.
        View root = f instanceof Fragment ? ((Fragment) f).getView() : a.findViewById(android.R.id.content);
        // Only shown views with a tag are candidates, because the tag carries what each option
        // stands for.
        List<View> tagged = new ArrayList<>();
        collect(root, tagged);
        // Puzzle tags are single characters. A right answer taps every character of the word in
        // order; a wrong answer makes one tap on a button whose tag differs from the first
        // character.
        if (f instanceof WordPuzzleFragment) {
            String word = text(root, R.id.tv_word_chinese);
            for (String c : (right ? word : word.substring(0, 1)).split("")) {
                tap(tagged.stream().filter(b -> b.getTag().equals(c) == right).findFirst().get());
            }
        } else if (f instanceof MatchingGameFragment) {
            for (View iv : tagged) {
                if (iv instanceof ImageView) {
                    tap(iv);
                    tap(tagged.stream().filter(ll -> ll instanceof LinearLayout
                            && ll.getTag().equals(iv.getTag()) == right).findFirst().get());
                    Screens.idle(600);
                    if (!right) {
                        break;
                    }
                }
            }
        } else {
            // Other games tag options with the word number: the fragment's num_word argument, or
            // the activity's correctId field. equals only matches when the tag has the same boxed
            // type and value.
            Object asked = f instanceof Fragment ? ((Fragment) f).getArguments().getInt("num_word") : field(a, "correctId");
            tap(tagged.stream().filter(o -> o.getTag().equals(asked) == right).findFirst().get());
        }
        // The fragment or activity is returned so callers can check which question type was asked.
        return f;
    }

    /**
     * In a FragmentActivity, the question is the fragment in fl_fragment_dinamico, which can be
     * null between questions; any other game is its own question.
     */
    private static Object current(Activity a) {
        return a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_dinamico) : a;
    }

    /**
     * Walks the tree depth-first. isShown also rules out views under a hidden parent, so options
     * of hidden layouts are never tapped.
     */
    private static void collect(View v, List<View> out) {
        if (v.isShown() && v.getTag() != null) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Opens the topic's menu and touches the exam in its centre. */
    private static Activity centre(Topics topics, String topic) {
        // 0.5, 0.5 is the middle of the minigames picture; MinigamesTest touches its corners to
        // start the four minigames.
        Screens.touch(Screens.openTopic(topics, topic).findViewById(R.id.minigames), 0.5, 0.5);
        return Screens.next(topics);
    }

    /** Taps a trophy cell; returns the exam it started, or null. */
    private static Activity trophy(Topics topics, String name) {
        // A trophy sits in the grid at its index in topicNames, e.g. bronze at 13 (twelve topics,
        // then vacio1), and the click goes through the adapter's view for that position.
        GridView grid = topics.findViewById(R.id.gridview);
        int p = Arrays.asList(TopicData.topicNames).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        // peek does not remove the started intent; null means the tap started nothing, as with a
        // locked trophy.
        return shadowOf(topics).peekNextStartedActivity() == null ? null : Screens.next(topics);
    }

    /** Waits for the end of a game and shows the Topics screen it returns to. */
    private static Topics back(Activity game) {
        // 4 s covers the end-of-game feedback, after which the game must already be finishing.
        Screens.idle(4000);
        assertTrue(game.isFinishing());
        return (Topics) Screens.next(game);
    }

    private static void assertCell(Topics topics, String name, String picture, int background) {
        GridView grid = topics.findViewById(R.id.gridview);
        // getView with a null convertView builds a new cell from the adapter's current data, not
        // from the cell on screen.
        View cell = grid.getAdapter().getView(Arrays.asList(TopicData.topicNames).indexOf(name), null, grid);
        // picture is a drawable name resolved to its id in the app package, e.g. "color0_3star".
        assertEquals(topics.getResources().getIdentifier(picture, "drawable", topics.getPackageName()),
                res(((ImageView) cell.findViewById(R.id.iv)).getDrawable()));
        assertEquals(background, res(cell.findViewById(R.id.ll_background_shape).getBackground()));
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static SQLiteDatabase db() {
        // Opens the database by name at version 1; every helper call opens a new connection.
        return new StatisticsDbHelper(RuntimeEnvironment.getApplication(), "db_LearnChinese", null, 1).getWritableDatabase();
    }

    /**
     * star1 and star2 are always set to 1; these tests pass 1 for star3 to reach diamond mode.
     */
    private static void setStars(String topic, int star3) {
        SQLiteDatabase db = db();
        db.execSQL("UPDATE Statistics SET star1=1, star2=1, star3=? where topic=?", new Object[]{star3, topic});
        db.close();
    }

    private static int[] stars(String topic) {
        // The topic's row must exist: on an empty cursor moveToFirst returns false and getInt
        // throws.
        Cursor c = db().rawQuery("SELECT star1, star2, star3 FROM Statistics WHERE topic=?", new String[]{topic});
        c.moveToFirst();
        return new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
    }

    private static int complete(String trophy) {
        Cursor c = db().rawQuery("SELECT complete FROM Trophy WHERE trophy=?", new String[]{trophy});
        c.moveToFirst();
        return c.getInt(0);
    }

}
