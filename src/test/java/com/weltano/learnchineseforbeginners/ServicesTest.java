/*
 * Tests the ad banners, interstitials, remove-ads purchase and rate popup by driving real screens
 * through Screens against the stub billing and ads classes. Premium status lives in the isPremium
 * preference, and each test sets it before startTopics() so that new screens read it when they are
 * created. Billing answers are posted to the main looper, so buy() moves the clock past the app's
 * 2.5 s delay before anything is checked. Private state such as interstitialAd and correctIndex is
 * read by reflection through field().
 */
package com.weltano.learnchineseforbeginners;

import static com.weltano.learnchineseforbeginners.Screens.field;
import static com.weltano.learnchineseforbeginners.Screens.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Ads, the remove-ads purchase and the rate popup, through the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void bannerOnEveryScreenUnlessPremiumAndGamesLoadInterstitial() throws Exception {
        // Both passes run in one test, so the premium pass starts a new Topics after the
        // preference is flipped.
        for (boolean premium : new boolean[]{false, true}) {
            prefs().edit().putBoolean("isPremium", premium).commit();
            Topics t = Screens.startTopics();
            List<Activity> screens = new ArrayList<>();
            screens.add(t);
            // Each learn tap starts a screen that next(t) builds, so these six screens take
            // indexes 1 to 6, after Topics at 0.
            for (String s : new String[]{"numero", "letter_", "daysweek", "month", "season", "family"}) {
                Screens.openTopic(t, s).findViewById(R.id.learn).performClick();
                screens.add(Screens.next(t));
            }
            // minigame 1, minigame 2, exam; a special topic's game; the bronze trophy exam
            for (double[] p : new double[][]{{.1, .1}, {.9, .1}, {.45, .45}}) {
                // The three points are top-left, top-right and centre of the minigames view, given
                // as fractions of its size.
                Screens.touch(Screens.openTopic(t, "numero").findViewById(R.id.minigames), p[0], p[1]);
                screens.add(Screens.next(t));
            }
            Screens.touch(Screens.openTopic(t, "letter_").findViewById(R.id.minigames), .1, .1);
            screens.add(Screens.next(t));
            // The trophy cell starts a screen rather than a menu, so its popup result is ignored.
            Screens.openTopic(t, "bronze");
            screens.add(Screens.next(t));
            // Runs whatever the new screens posted before their state is checked.
            Screens.idle(0);
            for (Activity a : screens) {
                // Indexes 7 to 11 are the three numero games and exam, the letter game and the
                // trophy screen; these must hold an interstitial even in the premium pass.
                if (screens.indexOf(a) > 6) {
                    assertNotNull(a + " interstitial", field(a, "interstitialAd"));
                }
                ViewGroup box = a.findViewById(R.id.ad_view_container);
                // A premium screen holds no banner, and any other screen holds exactly one AdView.
                assertEquals(a.toString(), premium ? 0 : 1, box.getChildCount());
                if (!premium) {
                    ViewGroup.LayoutParams lp = ((AdView) box.getChildAt(0)).getLayoutParams();
                    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
                    // The height must match an anchored adaptive banner 400 dp wide in the
                    // screen's current orientation, converted to pixels.
                    assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, 400)
                            .getHeightInPixels(a), lp.height);
                }
            }
        }
    }

    @Test
    public void quizEndShowsInterstitialThenTopics() throws Exception {
        for (boolean premium : new boolean[]{false, true}) {
            prefs().edit().putBoolean("isPremium", premium).commit();
            Topics t = Screens.startTopics();
            Screens.touch(Screens.openTopic(t, "numero").findViewById(R.id.minigames), .1, .1);
            Minigames m = (Minigames) Screens.next(t);
            // The interstitial must be loaded within one second of the first minigame starting,
            // whether or not the user is premium.
            Screens.idle(1000);
            assertNotNull(field(m, "interstitialAd"));
            Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
            // f is looked up once, so all ten rounds read correctIndex from the same fragment
            // instance and touch the option whose tag matches it.
            for (int i = 0; i < 10; i++) {
                Object right = field(f, "correctIndex");
                for (int id : new int[]{R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4}) {
                    View o = f.getView().findViewById(id);
                    // equals compares the boxed values, so the tag must have the same type as
                    // correctIndex, e.g. two Integers; if no option matches, that round touches
                    // nothing.
                    if (right.equals(o.getTag())) {
                        Screens.touch(o, .5, .5);
                        break;
                    }
                }
                // Four seconds covers what the app posts after an answer; after the tenth round
                // the quiz must have ended.
                Screens.idle(4000);
            }
            // the stand-in's onAdShowedFullScreenContent drops the shown ad; premium never shows it
            assertEquals(premium, field(m, "interstitialAd") != null);
            // In both passes the end of the quiz must start Topics next.
            Intent next = shadowOf(m).getNextStartedActivity();
            assertEquals(Topics.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void removeAdsPurchaseUnpaidReportedAndOwned() {
        Topics t = Screens.startTopics();
        buy(t);
        // With no answer armed, the stub answers the flow with code 1 and no purchase, so the user
        // stays free.
        assertFalse(prefs().getBoolean("isPremium", false));
        assertTrue(t.findViewById(R.id.in_app_billing).isEnabled());
        assertEquals(View.VISIBLE, t.findViewById(R.id.ad_view_container).getVisibility());

        // Code 0 makes the next flow report one purchase in state 1 that is not yet acknowledged,
        // and the app must grant premium from it.
        BillingClient.answerNextFlowForTest(0);
        buy(t);
        assertPremium(t);

        // Clearing the flag and building a new Topics makes the already-owned check start from a
        // free screen.
        prefs().edit().putBoolean("isPremium", false).commit();
        t = Screens.startTopics();
        // Code 7 comes with no purchase list, yet it must also grant premium.
        BillingClient.answerNextFlowForTest(7);
        buy(t);
        assertPremium(t);
    }

    @Test
    public void ratePopupFeedbackAndStorePaths() throws Exception {
        Topics t = Screens.startTopics();
        View v = rate(t);
        int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        // Stars one to three (s = 0 to 2) show the feedback box and the send button and hide rate,
        // e.g. s = 2 is the third star; stars four and five do the reverse.
        for (int s = 0; s < 5; s++) {
            v.findViewById(stars[s]).performClick();
            assertEquals(s < 3 ? View.VISIBLE : View.INVISIBLE, v.findViewById(R.id.edittext).getVisibility());
            assertEquals(s < 3 ? View.VISIBLE : View.INVISIBLE, v.findViewById(R.id.send_feedback).getVisibility());
            assertEquals(s < 3 ? View.INVISIBLE : View.VISIBLE, v.findViewById(R.id.rate).getVisibility());
        }
        // Closing hides the popup without setting rate_googlePlay.
        v.findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());
        assertFalse(prefs().getBoolean("rate_googlePlay", false));

        v = rate(t);
        v.findViewById(R.id.button_no).performClick();
        assertFalse(popup().isShowing());
        assertTrue(prefs().getBoolean("rate_googlePlay", false));

        v = rate(t);
        v.findViewById(R.id.star2).performClick();
        v.findViewById(R.id.send_feedback).performClick();
        // The toast and the flag come at once, but the popup only has to be gone 1.5 s later.
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        Screens.idle(1500);
        assertFalse(popup().isShowing());

        v = rate(t);
        v.findViewById(R.id.star5).performClick();
        v.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        // The store link must end with this app's own package name as its id.
        assertTrue(store.getDataString().endsWith("id=" + t.getPackageName()));
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        assertFalse(popup().isShowing());
    }

    private static View rate(Topics t) throws Exception {
        // Resetting the flag first makes every path start unanswered, so the asserts see only that
        // path's effect on it.
        prefs().edit().putBoolean("rate_googlePlay", false).commit();
        // showRatePopup is private and is called by reflection, so renaming it in Topics makes
        // this throw NoSuchMethodException.
        Method show = Topics.class.getDeclaredMethod("showRatePopup");
        show.setAccessible(true);
        show.invoke(t);
        return popup().getContentView();
    }

    /** Taps remove-ads; the flow launches 2.5 s later and its answer follows. */
    private static void buy(Topics t) {
        t.findViewById(R.id.in_app_billing).performClick();
        // 2499 ms is one short of the launch delay, so premium must still be false; the last
        // millisecond launches the flow, and idleFor also runs the stub's answer, which that
        // launch posts.
        Screens.idle(2499);
        assertFalse(prefs().getBoolean("isPremium", false));
        Screens.idle(1);
    }

    private static void assertPremium(Topics t) {
        assertTrue(prefs().getBoolean("isPremium", false));
        ImageView button = t.findViewById(R.id.in_app_billing);
        assertFalse(button.isEnabled());
        // The drawable is identified by the resource it was loaded from.
        assertEquals(R.drawable.premium_ads_2, shadowOf(button.getDrawable()).getCreatedFromResId());
        // GONE rather than empty: for premium users the banner box takes no space.
        assertEquals(View.GONE, t.findViewById(R.id.ad_view_container).getVisibility());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

}
