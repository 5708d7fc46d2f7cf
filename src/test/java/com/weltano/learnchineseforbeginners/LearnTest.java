/*
 * Tests the Learn screens opened from the learn button in a topic's menu. Each screen shows one
 * tile per word with its picture and, except for letter_, its pinyin and characters, and it plays
 * word sounds through its soundPool. Resource ids are looked up by name, e.g. food3, drink1_trad
 * or family_2_iv, so these tests follow TopicData's naming scheme. played() reads soundPool by
 * reflection so that one helper serves every Learn class.
 */
package com.weltano.learnchineseforbeginners;

import static com.weltano.learnchineseforbeginners.MainTest.str;
import static com.weltano.learnchineseforbeginners.Screens.id;
import static com.weltano.learnchineseforbeginners.Screens.res;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.minigame.StatisticsDbHelper;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    @Test
    public void learnShowsTilesAndPlaysWords() {
        Topics topics = Screens.startTopics();
        // star1 is set after Topics has started but before the menu opens, so the menu already
        // reflects one star and uses its first picture.
        new StatisticsDbHelper(topics, "db_LearnChinese", null, 1).getWritableDatabase()
                .execSQL("UPDATE Statistics SET star1=1 WHERE topic='food'");
        View menu = Screens.openTopic(topics, "food");
        assertEquals(str(topics, "food0"), text(menu, R.id.tv_topic_select));
        assertEquals(R.drawable.popup_minigames1, res(((ImageView) menu.findViewById(R.id.minigames)).getDrawable()));

        Learn learn = (Learn) learn(topics, menu);
        GridView grid = words(learn, "food", 10, "");
        // Robolectric's SoundPool never reports a load by itself. Marking food0 through food10 and
        // vacio as loaded lets the screen play them; n runs to 10 because food has the title sound
        // food0 plus words 1 to 10.
        for (int n = 0; n <= 10; n++) {
            shadowOf(learn.soundPool).notifyResourceLoaded(id("food" + n, "raw"), true);
        }
        shadowOf(learn.soundPool).notifyResourceLoaded(R.raw.vacio, true);
        Screens.idle(500);
        // food0 is expected to play without any tap once the sounds are loaded.
        assertTrue(played(learn, "food0"));
        View tile = grid.getChildAt(2);
        // Grid position 2 holds word 3, because tile n-1 shows word n; the tap also starts an
        // animation on the tile.
        grid.performItemClick(tile, 2, 2);
        assertNotNull(tile.getAnimation());
        Screens.idle(200);
        assertTrue(played(learn, "food3"));

        learn.onBackPressed();
        assertEquals(Topics.class, Screens.next(learn).getClass());
    }

    @Test
    public void variantsOpenFromTheirTopicsWithTheirWords() {
        // Parallel arrays: each special topic, the Learn class it opens, and its word count. The
        // first four use a grid; Learn_Family (i = 4) uses fixed views whose ids start with
        // family_.
        String[] topic = {"letter_", "daysweek", "month", "season", "family"};
        Class<?>[] screen = {Learn_Abc.class, Learn_Daysweek.class, Learn_Months.class,
                Learn_Seasons.class, Learn_Family.class};
        int[] count = {6, 7, 12, 4, 8};
        for (int i = 0; i < topic.length; i++) {
            String t = topic[i];
            Topics topics = Screens.startTopics();
            Activity a = learn(topics, Screens.openTopic(topics, t));
            assertEquals(screen[i], a.getClass());
            assertEquals(str(a, t + "0"), text(a.getWindow().getDecorView(), R.id.tv_head));
            if (i < 4) {
                GridView grid = words(a, t, count[i], "");
                grid.performItemClick(grid.getChildAt(0), 0, 0);
            } else {
                // Family words have their own views: family_3 holds family_3_iv, family_3_tv and
                // family_3_tv_chinese.
                for (int n = 1; n <= count[i]; n++) {
                    word(a, a.findViewById(id(t + "_" + n, "id")), t + n, "", t + "_" + n + "_");
                }
                a.findViewById(id(t + "_1", "id")).performClick();
            }
            Screens.idle(2000);
            // Both the title sound t0 and the first word t1, from the tap above, must have played.
            assertTrue(t, played(a, t + "0") && played(a, t + "1"));
            a.findViewById(R.id.home).performClick();
            assertEquals(Topics.class, Screens.next(a).getClass());
        }
    }

    @Test
    public void traditionalChoiceShowsTradWords() {
        // Tapping traditional in Main stores the choice before Topics is started.
        Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.traditional).performClick();
        Topics topics = Screens.startTopics();
        View menu = Screens.openTopic(topics, "drink");
        assertEquals(str(topics, "drink0_trad"), text(menu, R.id.tv_topic_select));
        // With traditional chosen, every tile shows the _trad strings, e.g. drink1_pinyin_trad and
        // drink1_trad.
        words(learn(topics, menu), "drink", 8, "_trad");
    }

    /** Taps learn in the topic menu and returns the screen it opens. */
    private static Activity learn(Topics topics, View menu) {
        menu.findViewById(R.id.learn).performClick();
        return Screens.next(topics);
    }

    /** Checks the grid holds one tile per word with its picture and texts. */
    private static GridView words(Activity a, String t, int count, String script) {
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(count, grid.getAdapter().getCount());
        for (int n = 1; n <= count; n++) {
            // Tile n-1 shows word n. An empty script checks the simplified strings and "_trad" the
            // traditional ones; an empty prefix selects the grid's ids.
            word(a, grid.getAdapter().getView(n - 1, null, grid), t + n, script, "");
        }
        return grid;
    }

    /** Checks one tile; ids are the grid's or, with a prefix, Learn_Family's. */
    private static void word(Activity a, View tile, String w, String script, String prefix) {
        boolean grid = prefix.isEmpty();
        // A non-empty prefix turns the grid ids into Learn_Family's, e.g. prefix "family_2_" gives
        // family_2_iv.
        ImageView iv = tile.findViewById(grid ? R.id.iv : id(prefix + "iv", "id"));
        assertEquals(id(w, "drawable"), res(iv.getDrawable()));
        // letter_ tiles have only a picture, so only their drawable is checked.
        if (!w.startsWith("letter_")) {
            assertEquals(str(a, w + "_pinyin" + script),
                    text(tile, grid ? R.id.tv : id(prefix + "tv", "id")));
            assertEquals(str(a, w + script),
                    text(tile, grid ? R.id.tv_chinese : id(prefix + "tv_chinese", "id")));
        }
    }

    private static boolean played(Activity a, String raw) {
        try {
            // getDeclaredField looks only at the screen's own class and reads the field without
            // setAccessible, so soundPool must be declared there and must not be private.
            SoundPool pool = (SoundPool) a.getClass().getDeclaredField("soundPool").get(a);
            return shadowOf(pool).wasResourcePlayed(id(raw, "raw"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
