/*
 * Checks the Main launcher and the Topics grid it opens. Every position in TopicData.topicNames
 * gets a cell: topics show their title strings, row cells are invisible, and the three trophy
 * cells show only a picture. A second test checks that the traditional choice carries over to the
 * grid. str() is shared with LearnTest and MinigamesTest to read a string resource by its name.
 */
package com.weltano.learnchineseforbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.minigame.TopicData;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startOpensTopicsWithEveryTopicAndTrophy() {
        Topics topics = Screens.startTopics();
        assertEquals("main", topics.getIntent().getStringExtra("envio"));

        GridView grid = topics.findViewById(R.id.gridview);
        // 45 cells: 36 topics plus three rows of three.
        assertEquals(45, grid.getAdapter().getCount());
        int shown = 0;
        for (int i = 0; i < TopicData.topicNames.length; i++) {
            String name = TopicData.topicNames[i];
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView chinese = cell.findViewById(R.id.tv_chinese);
            TextView pinyin = cell.findViewById(R.id.tv);
            if (name.startsWith("vacio")) {
                assertEquals(View.INVISIBLE, cell.getVisibility());
            } else if (!name.equals("bronze") && !name.equals("silver") && !name.equals("gold")) {
                assertEquals(str(topics, name + "0"), chinese.getText().toString());
                assertEquals(str(topics, name + "0_pinyin"), pinyin.getText().toString());
                shown++;
            } else {
                assertEquals(View.GONE, chinese.getVisibility());
                assertTrue(((ImageView) cell.findViewById(R.id.iv)).getDrawable() != null);
            }
        }
        // 36 is goldWords' length, so every topic in topicNames must have its T0 and T0_pinyin
        // strings.
        assertEquals(36, shown);
        for (int id : new int[]{R.id.trophy_bronze, R.id.trophy_silver, R.id.trophy_gold}) {
            assertTrue(((ImageView) topics.findViewById(id)).getDrawable() != null);
        }
    }

    @Test
    public void traditionalChoiceShowsTradTitles() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.traditional).performClick();
        assertFalse(main.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .getBoolean("is_china_simplificado", true));

        main.findViewById(R.id.start).performClick();
        Topics topics = (Topics) Screens.next(main);
        GridView grid = topics.findViewById(R.id.gridview);
        // Position 1 is numero, the first topic in the grid that has text; traditional turns its
        // title into numero0_trad.
        TextView chinese = grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_chinese);
        assertEquals(str(topics, "numero0_trad"), chinese.getText().toString());
    }

    static String str(Context context, String name) {
        // The name is resolved at runtime; a name with no string gives id 0, and getString then
        // throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
