/*
 * Helpers that tests share to drive the app under Robolectric: start the launcher, turn each
 * started intent into a live activity, tap grid cells and views, move the main looper's clock, and
 * read preferences, resources and private fields. next() keeps the controller of the activity it
 * builds in the static shown, and away() pauses and resumes that controller, so away() acts on the
 * screen next() built last and needs next() to have run first. Clicks and touches often only post
 * work, and idle() runs it, which is why openTopic() and tap() call it before they return.
 */
package com.weltano.learnchineseforbeginners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import app.minigame.TopicData;

/** Drives the app as a user does: from the launcher, through the topics grid and its menu. */
final class Screens {

    /** The lifecycle of the screen that next() showed last. */
    static ActivityController<? extends Activity> shown;

    private Screens() {
    }

    /** Starts Main, taps start and returns the Topics screen it opens. */
    static Topics startTopics() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.start).performClick();
        return (Topics) next(main);
    }

    /** Creates and shows the activity that the given one started last. */
    static Activity next(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is built once; if nothing was started the intent is null and the next line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, so only explicit intents work;
            // asSubclass throws ClassCastException if the target is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, and the intent is
            // handed over so the screen reads its extras as it would on a device.
            shown = Robolectric.buildActivity(type, intent).setup();
            return shown.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a topic (or trophy) cell of the grid; returns the topic menu if one opened. */
    static View openTopic(Topics topics, String name) {
        GridView grid = topics.findViewById(R.id.gridview);
        // The grid position is the name's index in TopicData.topicNames, so the adapter must
        // follow that order; a name not in the list gives -1.
        int position = Arrays.asList(TopicData.topicNames).indexOf(name);
        // A new cell from the adapter serves as the clicked view, and performItemClick receives
        // the position as both position and id.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
        idle(0);
        // The shadow application keeps the popup shown last, so if the tap showed none this
        // returns an earlier popup, or throws NullPointerException when there has never been one.
        return shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
    }

    /** Touches a view at a point given as fractions of its width and height. */
    static void touch(View view, double x, double y) {
        // Fractions scale by the laid-out size, e.g. x = 0.1 on a 400-pixel-wide view gives 40; a
        // view that has not been measured has size 0, so every touch lands at 0,0.
        float px = (float) (view.getWidth() * x);
        float py = (float) (view.getHeight() * y);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0);
        // Both events share one down time, and the up comes 50 ms later, so the pair reads as a
        // short tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0);
        // The events go straight to this view, so parents above it receive neither of them.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /** Lets the main looper's clock run on by the given time, running what falls due. */
    static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every message due by then,
        // including messages posted along the way; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pauses the screen shown last for a while, as the home button does, then resumes it. */
    static void away(long millis) {
        // shown is null until next() has run; after startTopics() it holds the Topics screen.
        shown.pause();
        // The clock keeps running while the screen is paused, so timers that fall due in that time
        // fire before onResume.
        idle(millis);
        shown.resume();
    }

    /** Touches the middle of a view and runs what that posts at once. */
    static void tap(View view) {
        touch(view, 0.5, 0.5);
        idle(0);
    }

    /**
     * The app keeps its flags in this store, such as isPremium and rate_googlePlay, so changes
     * made on one screen are seen by screens created later in the same test.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    /** A resource id by name, as the app looks it up. */
    static int id(String name, String type) {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The resource a drawable was made from. */
    static int res(Drawable drawable) {
        // The shadow records the id a drawable was loaded from, so tests compare resource ids
        // instead of pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A private field's value, for state that the screen does not show. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not at its superclasses, so an
            // inherited field is not found.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Lookup failures become AssertionError, so callers fail the test without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }
}
