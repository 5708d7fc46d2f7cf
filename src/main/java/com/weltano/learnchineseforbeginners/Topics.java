/*
 * Shows the topic selection screen: a three-column grid of topics and trophy cells, a header with
 * star and diamond totals and trophy images, a banner ad and a premium purchase button. onCreate
 * reads the Statistics and Trophy tables through refreshTrophies and refreshTopicStars, which fill
 * the has* flags and the per-topic star levels in topics_estrellas; TopicAdapter reads that shared
 * state to draw each cell. Tapping a topic opens showSelectPopup, which builds the intents for the
 * learn, minigame and exam screens and starts one, then finishes this activity. The pause and
 * exitApp flags are set by the lifecycle callbacks and by every navigation path, and delayed
 * Handler tasks check pause before showing a popup or launching billing. Tapping the premium
 * button connects billing, waits 2.5 s for the item details, and then starts the purchase flow
 * that onPurchasesUpdated completes.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.BillingConnectionListener;
import billing.PurchaseListener;
import billing.SkuDetailsListener;

import app.minigame.DisplayUtils;
import app.minigame.StatisticsDbHelper;
import app.minigame.TopicData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Activity for the topic grid; it is also the PurchaseListener that billing reports purchase
 * updates to, through onPurchasesUpdated.
 */
public class Topics extends Activity implements OnClickListener, PurchaseListener {

    /**
     * Only one spinner is tracked at a time; showProgress replaces the reference and
     * dismissProgress clears it, so a second showProgress without a dismiss leaves the earlier
     * dialog unreferenced.
     */
    private ProgressDialog mProgressDialog;

    private GridView gv;
    private Typeface tf;
    private Typeface tfChine;

    /**
     * Trophy flags, recomputed from the Trophy table on every refreshTrophies call; the grid cells
     * and the silver and gold unlock checks in onItemClick both read them.
     */
    private boolean hasBronze;
    private boolean hasSilver;
    private boolean hasGold;
    /**
     * The diamond flags come from Trophy rows with complete=2, and setting one also sets the
     * matching plain flag, so hasBronze is true whenever hasBronzeDiamond is.
     */
    private boolean hasBronzeDiamond;
    private boolean hasSilverDiamond;
    private boolean hasGoldDiamond;

    private double pulgadasDiag;
    private double pixelesDiag;
    private LinearLayout background_head;
    private SharedPreferences prefs;
    SoundPool pool;
    int fail;
    /**
     * Topic names copied from TopicData.specialTopics in onCreate; membership in this list sends
     * the select popup to Minigame_special instead of the Minigames, Minigame_2 and Exam screens.
     */
    ArrayList<String> topics;

    /**
     * Set in onPause and cleared in onResume; the delayed runnables check it so that they do not
     * show a popup or start the billing flow while the activity is not in the foreground.
     */
    private boolean pause;
    /**
     * onResume sets this to true and every in-app navigation sets it to false before leaving, so
     * onPause can record in the exit_app preference whether the user left the app or moved to
     * another of its screens.
     */
    private boolean exitApp;
    private ImageView home;

    private AdView adView;
    private FrameLayout adContainer;

    private BillingClient billingClient;
    /**
     * Filled asynchronously by loadPremiumDetails; it stays null until the details query answers,
     * and the purchase button's delayed task skips the billing flow while it is null.
     */
    private SkuDetails premiumItemDetails;

    private ImageView comprar;

    /**
     * Suffix added to string resource names: empty for simplified characters and "_trad" for
     * traditional, chosen in onCreate from the is_china_simplificado preference.
     */
    private String lenguaje="";
    private FirebaseAnalytics mFirebaseAnalytics;

    String[] topics_nombres = TopicData.topicNames;
    String[] topics_nums = TopicData.topicNums;
    /**
     * One level per entry of topics_nombres, at the same index: 0 none, 1 to 3 stars, 4 diamond;
     * refreshTopicStars fills it and TopicAdapter reads it.
     */
    int[] topics_estrellas = new int[topics_nombres.length];

    String defaultNumber = "24";

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.625 gives an ad width of 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates toward zero, so a width of 411.4 dp becomes 411 and the banner is
        // never wider than the screen.
        int adWidth = (int) (widthPixels / density);

        // Depending on your View's setup, you could replace the returned value
        // with the exact width in dp your View needs.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reads which topics have each star flag and gives every topic in topics_nombres exactly one
     * level in topics_estrellas; topics with no Statistics row, and the trophy and placeholder
     * cells, get 0.
     */
    private void refreshTopicStars() {
        ArrayList<String> list_star2 = new ArrayList<>();
        ArrayList<String> list_star3 = new ArrayList<>();
        ArrayList<String> list_star1 = new ArrayList<>();
        ArrayList<String> list_diamond = new ArrayList<>();

        StatisticsDbHelper admin = new StatisticsDbHelper(this, "db_LearnChinese", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        //Cargamos los topics que tienen una estrella
        Cursor fila = bd
                .rawQuery(
                        "SELECT topic FROM Statistics WHERE star1=1 ", null);
        //Cargamos los topics que tienen 2 estrellas
        Cursor fila2 = bd
                .rawQuery(
                        "SELECT topic FROM Statistics WHERE star2=1 ", null);
        Cursor fila3 = bd
                .rawQuery(
                        "SELECT topic FROM Statistics WHERE star3=1 ", null);
        // star3=2 marks the diamond level, which is why the later steps treat a star3 value of 2
        // as above the three-star level.
        Cursor fila4 = bd
                .rawQuery(
                        "SELECT topic FROM Statistics WHERE star3=2 ", null);

        // The first row is added before the loop because moveToFirst has already placed the cursor
        // on it; moveToNext then adds the remaining rows.
        if (fila4.moveToFirst()) {
            //recorremos todos los topics para guardar sus nombres en array_list que emplearemos despues.
            list_diamond.add(fila4.getString(0));
            while (fila4.moveToNext()) {
                list_diamond.add(fila4.getString(0));
            }
        }

        // The three-star list is built before the two-star and one-star lists because those
        // filters check it; the effect is that each topic lands in only its highest list.
        if (fila3.moveToFirst()) {
            //recorremos todos los topics para guardar sus nombres en array_list que emplearemos despues.
            list_star3.add(fila3.getString(0));
            while (fila3.moveToNext()) {
                list_star3.add(fila3.getString(0));
            }
        }

        //TOPICS CON 2 ESTRELLAS Y NO CON 3 ESTRELLAS
        if (fila2.moveToFirst()) {
            //recorremos todos los topics para guardar sus nombres en array_list que emplearemos despues.
            if (!list_star3.contains(fila2.getString(0)))
                list_star2.add(fila2.getString(0));
            while (fila2.moveToNext()) {
                if (!list_star3.contains(fila2.getString(0)))
                    list_star2.add(fila2.getString(0));
            }
        }

        //TOPICS CON UNA ESTRELLA, NI 2 NI 3
        if (fila.moveToFirst()) {
            //recorremos todos los topics para guardar sus nombres en array_list que emplearemos despues.
            if (!list_star2.contains(fila.getString(0)) && !list_star3.contains(fila.getString(0)))
                list_star1.add(fila.getString(0));
            while (fila.moveToNext()) {
                if (!list_star2.contains(fila.getString(0)) && !list_star3.contains(fila.getString(0)))
                    list_star1.add(fila.getString(0));
            }
        }

        //Cerramos cursor
        fila.close();
        // Every cursor, the database and the helper are closed before the arrays are filled; the
        // lists keep the topic names, so nothing below needs the cursors.
        fila2.close();
        fila3.close();
        fila4.close();
        bd.close();
        admin.close();

        //para cada topic miramos su nombre y con el nombre miramos las listas anteriores
        for (int i = 0; i < topics_nombres.length; i++) {
            // The star lists never share a name, so this chain picks one level. The diamond check
            // below overrides it: a topic with star1=1, star2=1 and star3=2 misses list_star3, is
            // put in list_star2, gets 2 here, then 4.
            if (list_star1.contains(topics_nombres[i])) {
                topics_estrellas[i] = 1;
            } else if (list_star2.contains(topics_nombres[i])) {
                topics_estrellas[i] = 2;
            } else if (list_star3.contains(topics_nombres[i])) {
                topics_estrellas[i] = 3;
            } else {
                topics_estrellas[i] = 0;
            }

            // Diamond is checked after the star chain so it always wins over any star count.
            if (list_diamond.contains(topics_nombres[i])) {
                topics_estrellas[i] = 4;
            }
        }
    }

    /**
     * Builds a full-screen rating dialog with five stars. Choosing 1 to 3 stars shows a feedback
     * box and send button, choosing 4 or 5 shows an emoji and a store-rating link; the no, rate
     * and send buttons all store rate_googlePlay, which stops onCreate from offering the dialog
     * again.
     */
    private void showRatePopup() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_rate_new, null);

        final PopupWindow popupNotas = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The ARGB value has alpha 0x9F, so the screen behind the popup shows through darkened
        // rather than hidden.
        popupNotas.setBackgroundDrawable(new ColorDrawable(0x9F000000));//resaltado color de fondo de un popupwindow
        popupNotas.setFocusable(true);
        popupNotas.setOutsideTouchable(true);

        popupNotas.setAnimationStyle(R.style.Animation_Popup);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
        //Esta linea llama al dato que necesito y añade una fuente al XML
        TextView p1 = (TextView) popupView.findViewById(R.id.rate_googleplay_tv);
        p1.setTypeface(tf);
        // Text size is a fraction of the screen diagonal in pixels, so it scales with the device:
        // with a 2203 px diagonal, 0.023 gives about 50.7 px.
        p1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pixelesDiag * 0.023));
        final ImageView emoji = (ImageView) popupView.findViewById(R.id.emoji_happy);
        TextView p3 = (TextView) popupView.findViewById(R.id.text_after_stars);
        p3.setTypeface(tf);
        p3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pixelesDiag * 0.023));
        final TextView p3No = (TextView) popupView.findViewById(R.id.button_no);
        p3No.setTypeface(tf);
        p3No.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pixelesDiag * 0.023));
        TextView rate = (TextView) popupView.findViewById(R.id.rate);
        rate.setTypeface(tf);
        rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pixelesDiag * 0.023));
        final TextView send_feedback = (TextView) popupView.findViewById(R.id.send_feedback);
        send_feedback.setTypeface(tf);
        send_feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pixelesDiag * 0.023));
        final EditText et = (EditText) popupView.findViewById(R.id.edittext);
        et.setTypeface(tf);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (pixelesDiag * 0.016));
        // The feedback box and the emoji row start hidden and only appear once a star is tapped.
        et.setVisibility(View.INVISIBLE);
        final LinearLayout ll = (LinearLayout) popupView.findViewById(R.id.llemoji_text);
        ll.setVisibility(View.INVISIBLE);

        // The star area is forced to a square as wide as the screen.
        int anchoCuad = (int) DisplayUtils.getScreenWidth(this);
        LinearLayout linView2 = (LinearLayout) popupView
                .findViewById(R.id.view_layoutparams);
        linView2.setLayoutParams(new LinearLayout.LayoutParams(anchoCuad, anchoCuad));

        final ImageView estrella1 = (ImageView) popupView.findViewById(R.id.star1);
        final ImageView estrella2 = (ImageView) popupView.findViewById(R.id.star2);
        final ImageView estrella3 = (ImageView) popupView.findViewById(R.id.star3);
        final ImageView estrella4 = (ImageView) popupView.findViewById(R.id.star4);
        final ImageView estrella5 = (ImageView) popupView.findViewById(R.id.star5);

        // Each star listener colours every star up to itself and empties the ones after; stars 1
        // to 3 switch the dialog into feedback mode and hide the rating link.
        estrella1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                estrella1.setImageResource(R.drawable.star_verde);
                estrella2.setImageResource(R.drawable.star_vacio);
                estrella3.setImageResource(R.drawable.star_vacio);
                estrella4.setImageResource(R.drawable.star_vacio);
                estrella5.setImageResource(R.drawable.star_vacio);

                et.setVisibility(View.VISIBLE);
                send_feedback.setVisibility(View.VISIBLE);
                p3No.setVisibility(View.VISIBLE);
                ll.setVisibility(View.INVISIBLE);
                rate.setVisibility(View.INVISIBLE);
            }
        });
        estrella2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                estrella1.setImageResource(R.drawable.star_verde);
                estrella2.setImageResource(R.drawable.star_verde);
                estrella3.setImageResource(R.drawable.star_vacio);
                estrella4.setImageResource(R.drawable.star_vacio);
                estrella5.setImageResource(R.drawable.star_vacio);

                et.setVisibility(View.VISIBLE);
                send_feedback.setVisibility(View.VISIBLE);
                p3No.setVisibility(View.VISIBLE);
                ll.setVisibility(View.INVISIBLE);
                rate.setVisibility(View.INVISIBLE);
            }
        });
        estrella3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                estrella1.setImageResource(R.drawable.star_verde);
                estrella2.setImageResource(R.drawable.star_verde);
                estrella3.setImageResource(R.drawable.star_verde);
                estrella4.setImageResource(R.drawable.star_vacio);
                estrella5.setImageResource(R.drawable.star_vacio);

                et.setVisibility(View.VISIBLE);
                send_feedback.setVisibility(View.VISIBLE);
                p3No.setVisibility(View.VISIBLE);
                ll.setVisibility(View.INVISIBLE);
                rate.setVisibility(View.INVISIBLE);
            }
        });
        // Stars 4 and 5 switch into rating mode instead, hiding the feedback box and showing the
        // emoji and the rating link; p3No is hidden and then made visible again, so the no button
        // stays on screen.
        estrella4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                estrella1.setImageResource(R.drawable.star_verde);
                estrella2.setImageResource(R.drawable.star_verde);
                estrella3.setImageResource(R.drawable.star_verde);
                estrella4.setImageResource(R.drawable.star_verde);
                estrella5.setImageResource(R.drawable.star_vacio);

                et.setVisibility(View.INVISIBLE);
                send_feedback.setVisibility(View.INVISIBLE);
                p3No.setVisibility(View.INVISIBLE);
                ll.setVisibility(View.VISIBLE);
                emoji.setImageResource(R.drawable.emoji_happy);
                rate.setVisibility(View.VISIBLE);
                p3No.setVisibility(View.VISIBLE);
            }
        });
        estrella5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                estrella1.setImageResource(R.drawable.star_verde);
                estrella2.setImageResource(R.drawable.star_verde);
                estrella3.setImageResource(R.drawable.star_verde);
                estrella4.setImageResource(R.drawable.star_verde);
                estrella5.setImageResource(R.drawable.star_verde);

                et.setVisibility(View.INVISIBLE);
                send_feedback.setVisibility(View.INVISIBLE);
                p3No.setVisibility(View.INVISIBLE);
                ll.setVisibility(View.VISIBLE);
                emoji.setImageResource(R.drawable.emoji_happy2);
                rate.setVisibility(View.VISIBLE);
                p3No.setVisibility(View.VISIBLE);
            }
        });

        // Declining also stores rate_googlePlay, so the dialog counts as answered; only the close
        // button dismisses it without that.
        p3No.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                popupNotas.dismiss();
            }
        });

        // The preference is stored before opening the store so that the dialog is not offered
        // again even if the store cannot be opened.
        rate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW);
                    // The store page is opened for this app's own package name, and setPackage
                    // limits the intent to the Play Store app; if no activity can handle it, the
                    // exception is caught and the toast below is shown.
                    market.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    market.setPackage("com.android.vending");
                    startActivity(market);
                } catch (Exception e) {//Aqui capturamos la excepción si no tiene el GooglePlay instalado
                    showToast("Please install GooglePlay");
                }
                popupNotas.dismiss();
            }
        });

        // Sending disables every control, including the stars, so the dialog cannot be changed
        // during the 1.5 s before it closes itself.
        send_feedback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();

                showToast("Message sent!");
                p3No.setAlpha((float) 0.6);
                p3No.setEnabled(false);
                et.setAlpha((float) 0.8);
                et.setEnabled(false);
                send_feedback.setAlpha((float) 0.6);
                send_feedback.setEnabled(false);
                estrella1.setEnabled(false);
                estrella2.setEnabled(false);
                estrella3.setEnabled(false);
                estrella4.setEnabled(false);
                estrella5.setEnabled(false);
                // The delayed dismiss checks pause and isShowing, so a dialog that is already
                // closed, or an activity that has been paused, is left alone.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!pause) {
                            if (popupNotas != null && popupNotas.isShowing()) {
                                popupNotas.dismiss();
                            }
                        }
                    }
                }, 1500);
            }
        });

        ImageView closeButton = (ImageView) popupView.findViewById(R.id.close);

        // Set a click listener for the popup window close button
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Dismiss the popup window
                popupNotas.dismiss();
            }
        });

        // The popup is anchored to its own inflated view; only the window token taken from it
        // matters here, and the popup is centred on the screen.
        popupNotas.showAtLocation(popupView, Gravity.CENTER, 0, 0);

    }

    /**
     * Opens the popup for one topic. It prepares every target intent up front, reads the topic's
     * star1, star2 and star3 values to choose the picture and whether the three-star button shows,
     * then routes taps on that picture by area. max is passed through as the num extra to every
     * target.
     */
    private void showSelectPopup(final String topic, String max) {
        final Intent intent_minigames = new Intent(this, Minigames.class);
        final Intent intent_minigame2 = new Intent(this, Minigame_2.class);
        final Intent intent_exam = new Intent(this, Exam.class);
        final Intent intent_minigame_diamond = new Intent(this, Minigame_special.class);

        Intent intent_learn;
        // Five topics have their own learn screens; any other topic name uses the generic Learn
        // screen.
        if (topic.equals("letter_")) {
            intent_learn = new Intent(this, Learn_Abc.class);
        } else if (topic.equals("daysweek")) {
            intent_learn = new Intent(this, Learn_Daysweek.class);
        } else if (topic.equals("month")) {
            intent_learn = new Intent(this, Learn_Months.class);
        } else if (topic.equals("season")) {
            intent_learn = new Intent(this, Learn_Seasons.class);
        } else if (topic.equals("family")) {
            intent_learn = new Intent(this, Learn_Family.class);
        } else {
            intent_learn = new Intent(this, Learn.class);
        }

        // Copied into a final local because the anonymous click listener below can only capture
        // final or effectively final variables.
        final Intent intent_learn_final = intent_learn;

        // Every target screen receives the same type and num extras; the diamond, exam, minigame
        // and 3stars extras then select the mode inside the target.
        intent_learn_final.putExtra("type", topic);
        intent_learn_final.putExtra("num", max);

        intent_minigames.putExtra("type", topic);
        intent_minigame2.putExtra("type", topic);
        intent_exam.putExtra("type", topic);

        intent_minigames.putExtra("num", max);
        intent_minigame2.putExtra("num", max);
        intent_exam.putExtra("num", max);

        intent_minigame_diamond.putExtra("type", topic);
        intent_minigame_diamond.putExtra("num", max);
        // Diamond defaults to false and is only raised below, for a topic with star3 of 1 or 2.
        intent_exam.putExtra("diamond", false);
        intent_minigame_diamond.putExtra("diamond", false);

        LayoutInflater inflate_popup
                = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View select_popupView = inflate_popup.inflate(R.layout.popup_select, null);

        final PopupWindow select_popupNotas = new PopupWindow(
                select_popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        select_popupNotas.setBackgroundDrawable(new ColorDrawable(0xDF000000));//resaltado color de fondo de un popupwindow
        select_popupNotas.setFocusable(true);
        select_popupNotas.setOutsideTouchable(true);

        StatisticsDbHelper admin = new StatisticsDbHelper(this, "db_LearnChinese", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Parameter binding passes the topic name as an argument rather than splicing it into the
        // SQL text.
        Cursor fila = bd
                .rawQuery(
                        "SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
        Cursor fila2 = bd
                .rawQuery(
                        "SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
        Cursor fila3 = bd
                .rawQuery(
                        "SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});
        final ImageView minigames = (ImageView) select_popupView.findViewById(R.id.minigames);
        //el id del ImageView que tenemos en el select_popup minigames
        final ImageView stars = (ImageView) select_popupView.findViewById(R.id.stars);

        // Despite its name, unlocked is true for the special topics; the two branches differ only
        // in the picture set and in which intent gets the diamond extra.
        boolean unlocked = topics.contains(topic);
        if (unlocked) {
            // Each cursor is moved to its first row only if the earlier one had a row; the getInt
            // calls below read all three, so the topic needs a Statistics row.
            if (fila3.moveToFirst()) {
                if (fila2.moveToFirst()) {
                    fila.moveToFirst();
                }
            }

            // Checked from the highest level down, so a topic with star3=2 shows picture 4 even if
            // star1 and star2 are also set. The three-star button shows for star3 values of 1 or 2
            // only.
            if (fila3.getInt(0) == 2) {
                intent_minigame_diamond.putExtra("diamond", true);
                minigames.setImageResource(R.drawable.popup_minigames4_2);
                stars.setVisibility(View.VISIBLE);
            } else if (fila3.getInt(0) == 1) {
                intent_minigame_diamond.putExtra("diamond", true);
                minigames.setImageResource(R.drawable.popup_minigames3_2);
                stars.setVisibility(View.VISIBLE);
            } else if (fila2.getInt(0) == 1) {
                minigames.setImageResource(R.drawable.popup_minigames2_2);
            } else if (fila.getInt(0) == 1) {
                minigames.setImageResource(R.drawable.popup_minigames1_2);
            } else {
                minigames.setImageResource(R.drawable.popup_minigames0_2);
            }
        } else {
            // Same level order as the branch above, but with the ordinary picture set, and the
            // diamond flag goes on the Exam intent.
            if (fila3.moveToFirst()) {
                if (fila2.moveToFirst()) {
                    fila.moveToFirst();
                }
            }

            if (fila3.getInt(0) == 2) {
                intent_exam.putExtra("diamond", true);
                minigames.setImageResource(R.drawable.popup_minigames4);
                stars.setVisibility(View.VISIBLE);
            } else if (fila3.getInt(0) == 1) {
                intent_exam.putExtra("diamond", true);
                minigames.setImageResource(R.drawable.popup_minigames3);
                stars.setVisibility(View.VISIBLE);
            } else if (fila2.getInt(0) == 1) {
                minigames.setImageResource(R.drawable.popup_minigames2);
            } else if (fila.getInt(0) == 1) {
                minigames.setImageResource(R.drawable.popup_minigames1);
            } else {
                minigames.setImageResource(R.drawable.popup_minigames0);
            }
        }

        // The star values have already been turned into pictures and extras, so the cursors can be
        // closed before any tap happens.
        fila.close();
        fila2.close();
        fila3.close();
        bd.close();
        admin.close();

        TextView tv_topic_select = (TextView) select_popupView.findViewById(R.id.tv_topic_select);
        // The title resource is the topic name plus "0" plus the script suffix, for example
        // "family0" or "family0_trad".
        tv_topic_select
                .setText(getResources()
                        .getIdentifier("@string/" + topic + "0" + lenguaje, "string",
                                getApplicationContext().getPackageName()));
        tv_topic_select.setTypeface(tfChine);
        tv_topic_select.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (pixelesDiag * 0.066));

        final ImageView learn = (ImageView) select_popupView.findViewById(R.id.learn);
        // Each launch shows a spinner, clears exitApp so onPause records an in-app move, starts
        // the target and finishes this activity; onDestroy then dismisses the spinner.
        learn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress(Topics.this);
                exitApp = false;
                logSelection("learn", topic);
                startActivity(intent_learn_final);
                select_popupNotas.dismiss();
                finish();
            }
        });

        // Separate intents for the three-star button, so that its 3stars and exam extras never mix
        // with those set on the picture's intents.
        Intent intent_exam_stars = new Intent(this, Exam.class);
        Intent intent_minigame_diamond_stars = new Intent(this, Minigame_special.class);

        intent_exam_stars.putExtra("type", topic);
        intent_exam_stars.putExtra("num", max);
        intent_minigame_diamond_stars.putExtra("type", topic);
        intent_minigame_diamond_stars.putExtra("num", max);
        intent_minigame_diamond_stars.putExtra("exam", true);
        intent_exam_stars.putExtra("diamond", false);
        intent_minigame_diamond_stars.putExtra("diamond", false);
        intent_exam_stars.putExtra("3stars", true);
        intent_minigame_diamond_stars.putExtra("3stars", true);

        // Only reachable when the button was made visible, which needs star3 of 1 or 2.
        stars.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress(Topics.this);
                exitApp = false;
                logSelection("exam", topic);
                if (topics.contains(topic)) {
                    startActivity(intent_minigame_diamond_stars);
                } else {
                    startActivity(intent_exam_stars);
                }
                select_popupNotas.dismiss();
                finish();
            }
        });

        // Decides the target on release using integer fractions of the view size. With a 300 × 300
        // view, a release at (120, 120) lies in the top-left quarter and inside the 100 to 150
        // centre band, so it opens the exam; a release at (50, 50) opens minigame 1.
        minigames.setOnTouchListener(new View.OnTouchListener() {

            // Each quadrant of the image opens a minigame; the area around the centre opens the exam
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Width and height are read at touch time, so the regions follow the laid-out size
                // of the picture rather than its drawable.
                int width = minigames.getWidth();
                int height = minigames.getHeight();
                int x = (int) event.getX();
                int y = (int) event.getY();

                //VALIDACION DE ACCIONES DADAS POR EL EN LA PANTALLA
                int action = event.getAction();
                // Only ACTION_UP acts; down and move events fall through to the return value
                // without launching anything.
                if (action == MotionEvent.ACTION_UP) {
                    // Top-left quarter; the halves use <= here, so a release exactly at the centre
                    // point belongs to this quarter.
                    if (x <= width / 2 && y <= height / 2) {
                        // The part of the quarter nearest the centre, between one third and one
                        // half on both axes, is the exam area; the outer part is the first
                        // minigame.
                        if (x >= width / 3 && y >= height / 3) {
                            showProgress(Topics.this);
                            exitApp = false;
                            logSelection("exam", topic);
                            if (topics.contains(topic)) {
                                intent_minigame_diamond.putExtra("exam", true);
                                startActivity(intent_minigame_diamond);
                            } else {
                                startActivity(intent_exam);
                            }
                            select_popupNotas.dismiss();
                            finish();
                        } else {
                            // This launch is logged after startActivity, while the other branches
                            // log before it.
                            showProgress(Topics.this);
                            exitApp = false;
                            if (topics.contains(topic)) {
                                // Resetting diamond and exam here means Minigame_special runs in
                                // plain mode even when the popup had set diamond to true for a
                                // three-star topic.
                                intent_minigame_diamond.putExtra("diamond", false);
                                intent_minigame_diamond.putExtra("exam", false);
                                startActivity(intent_minigame_diamond);
                            } else {
                                intent_minigames.putExtra("minigame", "1");
                                startActivity(intent_minigames);
                            }
                            logSelection("minigame_1", topic);
                            select_popupNotas.dismiss();
                            finish();
                        }
                    } else if (x > width / 2 && y < height / 2) {
                        // Top-right quarter; the exam area here is x from one half to two thirds
                        // and y from one third to one half.
                        if (x <= width * 2 / 3 && y >= height / 3) {
                            showProgress(Topics.this);
                            exitApp = false;
                            logSelection("exam", topic);
                            if (topics.contains(topic)) {
                                intent_minigame_diamond.putExtra("exam", true);
                                startActivity(intent_minigame_diamond);
                            } else {
                                startActivity(intent_exam);
                            }
                            select_popupNotas.dismiss();
                            finish();
                        } else {
                            // Special topics have no second, third or fourth minigame, so for them
                            // the outer parts of these quarters do nothing.
                            if (!topics.contains(topic)) {
                                showProgress(Topics.this);
                                exitApp = false;
                                logSelection("minigame_2", topic);
                                startActivity(intent_minigame2);
                                select_popupNotas.dismiss();
                                finish();
                            }
                        }
                    } else if (x < width / 2 && y > height / 2) {
                        // Bottom-left quarter, whose exam area runs x from one third to one half
                        // and y from one half to two thirds. Releases exactly on the midlines are
                        // matched only by the top-left test, so for example a release at y equal
                        // to half the height and x beyond the midline launches nothing.
                        if (x >= width / 3 && y <= height * 2 / 3) {
                            showProgress(Topics.this);
                            exitApp = false;
                            logSelection("exam", topic);
                            if (topics.contains(topic)) {
                                intent_minigame_diamond.putExtra("exam", true);
                                startActivity(intent_minigame_diamond);
                            } else {
                                startActivity(intent_exam);
                            }
                            select_popupNotas.dismiss();
                            finish();
                        } else {
                            if (!topics.contains(topic)) {
                                showProgress(Topics.this);
                                exitApp = false;
                                intent_minigames.putExtra("minigame", "4");
                                logSelection("minigame_3", topic);
                                startActivity(intent_minigames);
                                select_popupNotas.dismiss();
                                finish();
                            }
                        }
                    } else if (x > width / 2 && y > height / 2) {
                        // Bottom-right quarter, whose exam area is the square from one half to two
                        // thirds on both axes; the outer part opens minigame 5.
                        if (x <= width * 2 / 3 && y <= height * 2 / 3) {
                            showProgress(Topics.this);
                            exitApp = false;
                            logSelection("exam", topic);
                            if (topics.contains(topic)) {
                                intent_minigame_diamond.putExtra("exam", true);
                                startActivity(intent_minigame_diamond);
                            } else {
                                startActivity(intent_exam);
                            }
                            select_popupNotas.dismiss();
                            finish();
                        } else {
                            if (!topics.contains(topic)) {
                                showProgress(Topics.this);
                                exitApp = false;
                                intent_minigames.putExtra("minigame", "5");
                                logSelection("minigame_4", topic);
                                startActivity(intent_minigames);
                                select_popupNotas.dismiss();
                                finish();
                            }
                        }
                    }
                    // performClick runs on every release, even when no area matched; the view has
                    // no click listener of its own here.
                    v.performClick();//cuando se deja el click dentro de la accion
                }
                // Returning true claims the whole gesture so the view keeps receiving the events
                // up to ACTION_UP.
                return true;
            }
        });

        ImageView closeButton = (ImageView) select_popupView.findViewById(R.id.close);

        // Set a click listener for the popup window close button
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Dismiss the popup window
                select_popupNotas.dismiss();//funcion cierra el popup

            }
        });

        // The popup is anchored to its own inflated view, the same way as the rating popup, and
        // centred.
        select_popupNotas.showAtLocation(select_popupView, Gravity.CENTER, 0, 0);

    }

    /**
     * Up to five sounds at once on the music stream; fail holds the load ID that the locked trophy
     * cells play.
     */
    private void initSound() {
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        fail = pool.load(this, R.raw.no_no, 0);
    }

    /**
     * Adapter that draws one cell per entry of topics_nombres, reading the shared star levels,
     * trophy flags and script suffix from the enclosing activity.
     */
    public class TopicAdapter extends BaseAdapter {
        private Context context;
        private int cellSizePx;
        private LinearLayout.LayoutParams paramsCelda;
        private Double pixelesDiag;
        private Typeface tf;
        private Typeface tfHanzi;

        /**
         * The cell height is fixed at 1.6 times the width; with a 342 px width that gives 547 px
         * after truncation.
         */
        public TopicAdapter(Context c, int mcellSizePx, Double mpixelesDiag,
                            Typeface temptf, Typeface temptfHanzi) {
            context = c;
            pixelesDiag = mpixelesDiag;
            cellSizePx = mcellSizePx;//parametro de entrada para cada celda
            tf = temptf;
            tfHanzi = temptfHanzi;
            //Parametros de la celda: ancho cellSizePx y alto 1.6 veces el ancho
            paramsCelda = new LinearLayout.LayoutParams(cellSizePx,
                    (int) (cellSizePx * 1.6));
        }

        @Override
        public int getCount() {
            return topics_nombres.length;//retorna el tamaño del gridview
        }

        @Override
        public Object getItem(int position) {
            return topics_nombres[position];//selecciona el nombre del topic en index
            //con su posicion en la interfaz
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int posicion, View convertView, ViewGroup parent) {

            View vista;
            LayoutInflater li;

            // Recycled cells keep their previous contents, so every branch below resets
            // visibility, images and background on each call.
            if (convertView == null) {
                new View(context);
                li = getLayoutInflater();
                vista = li.inflate(R.layout.mygrid_topics, parent, false);//inflada con su respectivo view
            } else {//de lo contrario se reutiliza la vista de la celda
                vista = convertView;
            }

            LinearLayout llhijo = (LinearLayout) vista.findViewById(R.id.llhijo);
            LinearLayout llnieto = (LinearLayout) vista.findViewById(R.id.llnieto);
            LinearLayout ll_background = (LinearLayout) vista.findViewById(R.id.ll_background_shape);

            // The size goes on the inner layout, so every cell, including the placeholders, keeps
            // the same grid footprint.
            llnieto.setLayoutParams(paramsCelda);

            //Coge el contenido que se le pasa a la celda.
            ImageView img = (ImageView) vista.findViewById(R.id.iv);
            TextView tv = (TextView) vista.findViewById(R.id.tv);//texto pinyin
            TextView tv_chinese = (TextView) vista.findViewById(R.id.tv_chinese);

            // The {topic name, count} pair stored as the tag is what onItemClick reads to decide
            // what to open.
            String[] datos = new String[2];
            datos[0] = topics_nombres[posicion];//inicializando datos
            datos[1] = topics_nums[posicion];

            llhijo.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv_chinese.setVisibility(View.VISIBLE);

            // Level 4 gives the diamond frame and level 3 the yellow one; lower levels stay grey.
            // The trophy branches below may replace this background.
            int cont = topics_estrellas[posicion];
            if (cont == 4) {
                ll_background.setBackgroundResource(R.drawable.shape_square_diamond_topics);
            } else if (cont == 3) {
                ll_background.setBackgroundResource(R.drawable.shape_square_yellow_topics);
            } else {
                ll_background.setBackgroundResource(R.drawable.shape_square_grey_topics);
            }

            // The placeholder names keep their grid slots but hide the content; they get no tag.
            if (topics_nombres[posicion].equals("vacio1") ||
                    topics_nombres[posicion].equals("vacio2") ||
                    topics_nombres[posicion].equals("vacio3") ||
                    topics_nombres[posicion].equals("vacio4") ||
                    topics_nombres[posicion].equals("vacio5") ||
                    topics_nombres[posicion].equals("vacio6")) {
                llhijo.setVisibility(View.INVISIBLE);
                //Celda vacia
            } else if (topics_nombres[posicion].equals("bronze")) {//comprobando medalla bronce
                // Bronze has no lock state: without the trophy it shows the plain shadow image,
                // since onItemClick always opens the bronze exam.
                if (hasBronzeDiamond) {
                    img.setImageResource(getResources()
                            .getIdentifier("@drawable/trophy_bronze_diamond", "drawable",
                                    getApplicationContext().getPackageName()));
                    ll_background.setBackgroundResource(R.drawable.shape_square_bronze_topics);
                } else {
                    if (hasBronze) {
                        img.setImageResource(getResources()
                                .getIdentifier("@drawable/trophy_bronze", "drawable",
                                        getApplicationContext().getPackageName()));
                        ll_background.setBackgroundResource(R.drawable.shape_square_bronze_topics);
                    } else {
                        img.setImageResource(getResources()
                                .getIdentifier("@drawable/trophy_shadow_topics", "drawable",
                                        getApplicationContext().getPackageName()));
                    }
                }
                tv.setVisibility(View.GONE);
                tv_chinese.setVisibility(View.GONE);

                llhijo.setTag(datos);

            } else if (topics_nombres[posicion].equals("silver")) {//comprobando medalla plateada
                // Silver shows a shadow once bronze, plain or diamond, is earned, and a lock
                // before that; this matches the unlock check in onItemClick.
                if (hasSilverDiamond) {
                    img.setImageResource(getResources()
                            .getIdentifier("@drawable/trophy_silver_diamond", "drawable",
                                    getApplicationContext().getPackageName()));
                    ll_background.setBackgroundResource(R.drawable.shape_square_silver_topics);
                } else {
                    if (hasSilver) {
                        img.setImageResource(getResources()
                                .getIdentifier("@drawable/trophy_silver", "drawable",
                                        getApplicationContext().getPackageName()));
                        ll_background.setBackgroundResource(R.drawable.shape_square_silver_topics);
                    } else {
                        // A silver diamond without plain silver cannot occur here, because
                        // refreshTrophies sets hasSilver along with hasSilverDiamond.
                        if (hasBronze || hasBronzeDiamond) {
                            img.setImageResource(getResources()
                                    .getIdentifier("@drawable/trophy_shadow", "drawable",
                                            getApplicationContext().getPackageName()));
                        } else {
                            img.setImageResource(getResources()
                                    .getIdentifier("@drawable/trophy_lock", "drawable",
                                            getApplicationContext().getPackageName()));
                        }
                    }
                }

                tv.setVisibility(View.GONE);
                tv_chinese.setVisibility(View.GONE);

                llhijo.setTag(datos);
            } else if (topics_nombres[posicion].equals("gold")) {// nombre medalla dorada
                if (hasGoldDiamond) {
                    img.setImageResource(getResources()
                            .getIdentifier("@drawable/trophy_gold_diamond", "drawable",
                                    getApplicationContext().getPackageName()));
                    ll_background.setBackgroundResource(R.drawable.shape_square_gold_topics);
                } else {
                    if (hasGold) {
                        img.setImageResource(getResources()
                                .getIdentifier("@drawable/trophy_gold", "drawable",
                                        getApplicationContext().getPackageName()));
                        ll_background.setBackgroundResource(R.drawable.shape_square_gold_topics);
                    } else {
                        // Gold shows a shadow once silver is earned, but onItemClick also needs
                        // hasBronze before it opens the gold exam.
                        if (hasSilver || hasSilverDiamond) {
                            img.setImageResource(getResources()
                                    .getIdentifier("@drawable/trophy_shadow", "drawable",
                                            getApplicationContext().getPackageName()));
                        } else {
                            img.setImageResource(getResources()
                                    .getIdentifier("@drawable/trophy_lock", "drawable",
                                            getApplicationContext().getPackageName()));
                        }
                    }
                }

                tv.setVisibility(View.GONE);
                tv_chinese.setVisibility(View.GONE);

                llhijo.setTag(datos);
            } else {
                //quiere decir que es un topic
                String name = topics_nombres[posicion] + "0";
                // The drawable name is the topic plus "0" plus a level suffix; level 0 adds no
                // suffix, so a topic with two stars uses, for example, "family0_2star".
                int estrellas = topics_estrellas[posicion];
                if (estrellas == 1) { //posee una estrella
                    name = name + "_1star";
                } else if (estrellas == 2) { //posee 2 estrellas
                    name = name + "_2star";
                } else if (estrellas == 3) {//posee 3 estrellas
                    name = name + "_3star";
                } else if (estrellas == 4) { //posee 3 estrellas diamante

                    name = name + "_4star";
                }

                // getIdentifier returns 0 when no resource has the built name; for the image this
                // leaves the cell without a picture.
                img.setImageResource(getResources()
                        .getIdentifier("@drawable/" + name, "drawable",
                                getApplicationContext().getPackageName()));
                // The pinyin string resource is the topic, "0_pinyin" and the script suffix, for
                // example "family0_pinyin_trad".
                tv.setText(getResources()
                        .getIdentifier("@string/" + topics_nombres[posicion] + "0_pinyin" + lenguaje, "string",
                                getApplicationContext().getPackageName()));//asigna el texto pinyin
                // Unlike the image, a missing Chinese string makes getString throw, so every topic
                // name needs a matching "<topic>0" string for both scripts.
                String chineseString = getResources().getString(
                        getResources()
                                .getIdentifier("@string/" + topics_nombres[posicion] + "0" + lenguaje, "string",
                                        getApplicationContext().getPackageName()));
                tv_chinese.setText(chineseString);//asigna el texto chines
                llhijo.setTag(datos);//la informacion del topic la pasamos por tag

                tv.setTypeface(tf);
                tv_chinese.setTypeface(tfHanzi);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) (pixelesDiag * 0.038));
                // Longer labels get smaller text: over four characters 0.06 of the base size,
                // exactly four 0.07, fewer 0.08.
                if (chineseString.length() > 4) {
                    tv_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (float) (pixelesDiag * 0.06));
                } else if (chineseString.length() == 4) {
                    tv_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (float) (pixelesDiag * 0.07));
                } else {
                    tv_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (float) (pixelesDiag * 0.08));
                }
            }

            return vista;//retorna la vista ya inflada
        }
    }

    /**
     * Asks billing for the details of the single in-app item "premium_ads" and keeps the first
     * result; the answer comes back on a callback at some later time.
     */
    private void loadPremiumDetails() {
        String itemId = "premium_ads";
        List<String> skuList = new ArrayList<> ();
        skuList.add(itemId);
        SkuDetailsParams.Builder params =
                SkuDetailsParams.c();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.a(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // premiumItemDetails is only set when b() is 0 and a list came back; otherwise it
                // stays as it was.
                if (billingResult.b() == 0
                        && skuDetailsList != null) {
                    premiumItemDetails = skuDetailsList.get(0);
                }
            }
        });
    }

    /**
     * Only raises the stored total: with 10 stored, a new total of 8 leaves it at 10, and a total
     * of 12 replaces it.
     */
    private void saveStars(int estrellas) {
        if (estrellas > prefs.getInt("num_estrellas", 0)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("num_estrellas", estrellas);
            editor.commit();
        }
    }

    /**
     * A new client is built and connected on each tap of the purchase button, with this activity
     * as its purchase listener.
     */
    private void initBilling() {
        billingClient = BillingClient.newBuilder(this)
                .b()
                .setListener(this)
                .a();

        billingClient.startConnection(new BillingConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                // The details are loaded only once setup reports b() equal to 0; any other code
                // shows a short error toast.
                if (billingResult.b() == 0) {
                    loadPremiumDetails();
                }
                else {
                    Toast.makeText(Topics.this,"ERROR", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onDisconnected() {
            }
        });
    }

    /**
     * Uses the application context, so the toast does not depend on this activity staying alive.
     */
    private void showToast(String message){
        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts the earned stars and diamonds and reads the trophies from the database, then updates
     * the header text and trophy images and stores the star count through saveStars.
     */
    private void refreshTrophies(double anchoCuad) {
        StatisticsDbHelper admin = new StatisticsDbHelper(this, "db_LearnChinese", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila = bd.rawQuery(
                "SELECT * FROM Statistics", null);
        Cursor fila2 = bd
                .rawQuery(
                        "SELECT * FROM Statistics WHERE star1=1 ", null);
        Cursor fila3 = bd
                .rawQuery(
                        "SELECT * FROM Statistics WHERE star2=1 ", null);
        Cursor fila4 = bd
                .rawQuery(
                        "SELECT * FROM Statistics WHERE star3=1 ", null);
        Cursor fila5 = bd
                .rawQuery(
                        "SELECT * FROM Statistics WHERE star3=2 ", null);
        Cursor fila6 = bd
                .rawQuery(
                        "SELECT trophy FROM Trophy WHERE complete=1 ", null);
        Cursor fila7 = bd
                .rawQuery(
                        "SELECT trophy FROM Trophy WHERE complete=2 ", null);

        // Both totals stay 0 when the star tables have no matching rows.
        int starsTotals = 0;
        int stardiamond = 0;

        // getCount does not depend on cursor position, so this condition only guards against the
        // all-empty case. Each flag counts separately: a topic with star1=1, star2=1 and star3=2
        // adds 3 to the total and 1 to the diamond count.
        if (fila2.moveToFirst() || fila3.moveToFirst() || fila4.moveToFirst() || fila5.moveToFirst()) {
            starsTotals = fila2.getCount() + fila3.getCount() + fila4.getCount() + fila5.getCount();
            stardiamond = fila5.getCount();
        }

        // The flags are cleared before reading so that the values from an earlier call never carry
        // over.
        hasBronze = false;
        hasSilver = false;
        hasGold = false;

        // Rows with complete=1 give plain trophies; any name other than bronze, silver or gold is
        // ignored.
        if (fila6.moveToFirst()) {
            if (fila6.getString(0).equals("bronze")) {
                hasBronze = true;
            } else if (fila6.getString(0).equals("silver")) {
                hasSilver = true;
            } else if (fila6.getString(0).equals("gold")) {
                hasGold = true;
            }
            while (fila6.moveToNext()) {
                if (fila6.getString(0).equals("bronze")) {
                    hasBronze = true;
                } else if (fila6.getString(0).equals("silver")) {
                    hasSilver = true;
                } else if (fila6.getString(0).equals("gold")) {
                    hasGold = true;
                }
            }
        }

        // Diamond flags are cleared and read after the plain ones so that a complete=2 row can
        // also set the plain flag.
        hasBronzeDiamond = false;
        hasSilverDiamond = false;
        hasGoldDiamond = false;

        // Rows with complete=2 set both the diamond flag and the plain one, so the unlock checks
        // treat a diamond trophy as earned.
        if (fila7.moveToFirst()) {
            if (fila7.getString(0).equals("bronze")) {
                hasBronzeDiamond = true;
                hasBronze = true;
            } else if (fila7.getString(0).equals("silver")) {
                hasSilverDiamond = true;
                hasSilver = true;
            } else if (fila7.getString(0).equals("gold")) {
                hasGoldDiamond = true;
                hasGold = true;
            }
            while (fila7.moveToNext()) {
                if (fila7.getString(0).equals("bronze")) {
                    hasBronzeDiamond = true;
                    hasBronze = true;
                } else if (fila7.getString(0).equals("silver")) {
                    hasSilverDiamond = true;
                    hasSilver = true;
                } else if (fila7.getString(0).equals("gold")) {
                    hasGoldDiamond = true;
                    hasGold = true;
                }
            }
        }

        fila.close();
        fila2.close();
        fila3.close();
        fila4.close();
        fila5.close();
        fila6.close();
        fila7.close();
        bd.close();
        admin.close();

        // The header views are looked up after the database work; they exist once onCreate has
        // called setContentView.
        TextView exp = (TextView) findViewById(R.id.tvExp);
        exp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (pixelesDiag * 0.023));
        exp.setTypeface(tf);
        exp.setText(String.valueOf(starsTotals));

        TextView exp_diamond = (TextView) findViewById(R.id.tvExp_diamond);
        exp_diamond.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (pixelesDiag * 0.023));
        exp_diamond.setTypeface(tf);
        exp_diamond.setText(String.valueOf(stardiamond));

        ImageView bronze = (ImageView) findViewById(R.id.trophy_bronze);
        ImageView silver = (ImageView) findViewById(R.id.trophy_silver);
        ImageView gold = (ImageView) findViewById(R.id.trophy_gold);

        // Default look: bronze is open and shown as a shadow, silver and gold are locked. Each
        // earned trophy below opens the next one by turning its lock into a shadow.
        bronze.setImageResource(R.drawable.trophy_shadow_topics);
        silver.setImageResource(R.drawable.trophy_lock_topics);
        gold.setImageResource(R.drawable.trophy_lock_topics);

        // The plain image is set first and replaced by the diamond image when that flag is also
        // set.
        if (hasBronze) {
            bronze.setImageResource(R.drawable.trophy_bronze_topics);
            if (hasBronzeDiamond) {
                bronze.setImageResource(R.drawable.trophy_bronze_topics_diamond);
            }
            silver.setImageResource(R.drawable.trophy_shadow_topics);
        }
        if (hasSilver) {
            silver.setImageResource(R.drawable.trophy_silver_topics);
            if (hasSilverDiamond) {
                silver.setImageResource(R.drawable.trophy_silver_topics_diamond);
            }
            gold.setImageResource(R.drawable.trophy_shadow_topics);
        }
        if (hasGold) {
            gold.setImageResource(R.drawable.trophy_gold_topics);
            if (hasGoldDiamond) {
                gold.setImageResource(R.drawable.trophy_gold_topics_diamond);
            }
        }

        // The stored total only ever grows; see saveStars.
        saveStars(starsTotals);
    }

    /**
     * Disables the button and hides the banner at once, without waiting for the next onCreate.
     */
    private void disableAds() {
        comprar.setEnabled(false);
        comprar.setImageResource(R.drawable.premium_ads_2);
        adContainer.setVisibility(View.GONE);
    }
    /**
     * A listener that does nothing is passed to acknowledgePurchase, so the result of the
     * acknowledgement is not acted on.
     */
    void handlePurchase(Purchase purchase) {
        AcknowledgeListener acknowledgePurchaseResponseListener = new AcknowledgeListener() {
            @Override
            public void onAcknowledged(BillingResult billingResult) {
            }
        };

        // 1: compra realizada
        if (purchase.b() == 1) {
            // The premium flag is written before the acknowledgement, so ads are removed even if
            // the acknowledgement never completes.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isPremium", true);
            editor.commit();

            disableAds();
            // Acknowledgement is requested with the purchase's c() token only when e() is false.
            if (!purchase.e()) {
                // Acknowledge the purchase if it has not been acknowledged yet.
                AcknowledgeParams acknowledgePurchaseParams =
                        AcknowledgeParams.newBuilder()
                                .setPurchaseToken(purchase.c())
                                .build();
                // Uses the same client whose listener delivered the purchase.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
    /**
     * Safe to call when nothing is showing, so onDestroy can always call it.
     */
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Non-cancelable, so the spinner stays until dismissProgress runs or the activity is
     * destroyed.
     */
    public void showProgress(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Callback from billing after a purchase attempt; when b() is 0 each purchase in the list goes
     * through handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            // A code of 0 with a null list does nothing.
            if (billingResult.b() == 0 && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
            // 7: el producto ya estaba comprado
            else if (billingResult.b() == 7) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isPremium", true);
                editor.commit();

                disableAds();
            } else if (billingResult.b() == 1) {
                // compra cancelada por el usuario: no se hace nada
            }

    }

    /**
     * Back and the home icon both go to Main with envio "topics" and finish this screen, using the
     * same transition animation.
     */
    @Override
    public void onBackPressed() {
        // The sound pool is released here because the activity is about to finish; onDestroy
        // releases it as well.
        pool.release();
        exitApp = false;

        Intent intent = new Intent(this, Main.class);
        intent.putExtra("envio", "topics");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Sets up the layout and fonts, computes sizes from the display, loads stars and trophies,
     * builds the grid, maybe offers the rating popup, sets up the banner and the purchase button,
     * and loads the sound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topics);
        overridePendingTransition(R.anim.entrada, R.anim.salida);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // The default is true, so simplified characters are used until the preference says
        // otherwise.
        if (prefs.getBoolean("is_china_simplificado", true)) {
            lenguaje = "";
        } else {
            lenguaje = "_trad";
        }

        tf = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        tfChine = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");

        // Three columns share 95% of the screen width; with a 1080 px screen each cell is 342 px
        // wide.
        int nColumnas = 3;
        double anchoCuad = DisplayUtils.getScreenWidth(this);
        int anchoCelda = (int) ((anchoCuad * 0.95) / nColumnas);

        // The diagonal sizes must be set before refreshTrophies, which sizes the header text from
        // pixelesDiag.
        pixelesDiag = DisplayUtils.getDiagonalPixels(this);
        pulgadasDiag = DisplayUtils.getDiagonalInches(this);

        background_head = (LinearLayout) findViewById(R.id.background_head);
        background_head.setBackgroundResource(R.drawable.shape_head_blue);

        home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pool.release();
                exitApp = false;
                Intent intent = new Intent(Topics.this, Main.class);
                intent.putExtra("envio", "topics");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.entrada, R.anim.salida);
            }
        });

        // Must be filled before any tap, since the select popup and its touch areas check this
        // list.
        topics = new ArrayList<>();
        for (int i = 0; i < TopicData.specialTopics.length; i++) {
            topics.add(TopicData.specialTopics[i]);
        }

        // Both loads run before the adapter is set, because getView reads the trophy flags and
        // topics_estrellas right away.
        refreshTrophies(anchoCuad);
        refreshTopicStars();

        gv = (GridView) findViewById(R.id.gridview);
        gv.setAdapter(new TopicAdapter(this, anchoCelda, anchoCuad, tf, tfChine));

        // Restores the scroll position that onPause saved; before any save it falls back to the
        // first visible position.
        gv.setSelection(prefs.getInt("gv_position", gv.getFirstVisiblePosition()));

        // Trophy cells start the trophy exam directly or play the failure sound when locked; topic
        // cells open the select popup.
        gv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                // The tag is the {name, count} pair set by getView; the trophy checks below use
                // only the name.
                String[] datos = (String[]) ((LinearLayout) v).getTag();
                // Bronze is always open. The diamond extra is true once bronze in either form has
                // been earned, so a repeat attempt runs in diamond mode.
                if (datos[0].equals("bronze")) {
                    Intent intent_exam_trophy = new Intent(Topics.this, Exam_trophy.class);
                    intent_exam_trophy.putExtra("type", "bronze");
                    if (hasBronze || hasBronzeDiamond) {
                        intent_exam_trophy.putExtra("diamond", true);
                    } else {
                        intent_exam_trophy.putExtra("diamond", false);
                    }
                    showProgress(Topics.this);
                    exitApp = false;
                    startActivity(intent_exam_trophy);
                    finish();
                } else if (datos[0].equals("silver")) {
                    // Silver needs bronze first; hasBronze is also true after a bronze diamond,
                    // because refreshTrophies sets both.
                    if (hasBronze) {
                        Intent intent_exam_trophy = new Intent(Topics.this, Exam_trophy.class);
                        intent_exam_trophy.putExtra("type", "silver");
                        if (hasSilver || hasSilverDiamond) {
                            intent_exam_trophy.putExtra("diamond", true);
                        } else {
                            intent_exam_trophy.putExtra("diamond", false);
                        }
                        showProgress(Topics.this);
                        exitApp = false;
                        startActivity(intent_exam_trophy);
                        finish();
                    } else {
                        pool.play(fail, 1, 1, 1, 0, 1);
                    }
                } else if (datos[0].equals("gold")) {
                    // Gold needs both bronze and silver; otherwise only the failure sound plays.
                    if (hasBronze && hasSilver) {
                        Intent intent_exam_trophy = new Intent(Topics.this, Exam_trophy.class);
                        intent_exam_trophy.putExtra("type", "gold");
                        if (hasGold || hasGoldDiamond) {
                            intent_exam_trophy.putExtra("diamond", true);
                        } else {
                            intent_exam_trophy.putExtra("diamond", false);
                        }
                        showProgress(Topics.this);
                        exitApp = false;
                        startActivity(intent_exam_trophy);
                        finish();
                    } else {
                        pool.play(fail, 1, 1, 1, 0, 1);
                    }
                } else {
                    // Any other name is a topic, and its count goes to the popup as the num extra.
                    showSelectPopup(datos[0], datos[1]);
                }
            }
        });

        // Runs only when the screen was opened with an envio extra other than "main". show_ad
        // alternates between calls: when it is false, a roll of 1 out of 3 sets it; when it is
        // true, it is cleared.
        if (getIntent().getStringExtra("envio") != null && !getIntent().getStringExtra("envio").equals("main")) {
            if (!prefs.getBoolean("show_ad", false)) {
                Random rand = new Random();

                // The other two rolls out of three, if the app has not been rated yet, have a 1 in
                // 6 chance of the rating popup, so an eligible visit shows it with chance 2/3 ×
                // 1/6 = 1/9.
                int r = rand.nextInt(3) + 1;
                if (r == 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("show_ad", true);
                    editor.commit();
                    if (!prefs.getBoolean("isPremium", false)) {
                    }
                } else {
                    if (!prefs.getBoolean("rate_googlePlay", false)) {
                        // The popup waits 2.5 s and is skipped if the activity has been paused by
                        // then.
                        int r2 = rand.nextInt(6) + 1;
                        if (r2 == 1) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!pause) {
                                        showRatePopup();
                                    }
                                }
                            }, 2500);
                        }
                    }
                }
            } else {
                // Clearing show_ad here means the next qualifying visit rolls the dice again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("show_ad", false);
                editor.commit();
            }
        }

        // Premium users get no ad view at all; adContainer is only looked up in this branch.
        if (!prefs.getBoolean("isPremium", false)) {
            adContainer = (FrameLayout)findViewById(R.id.ad_view_container);
            // Initialize a AdView.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner height in pixels comes from the adaptive size, so the container reserves
            // exactly the banner's height across the full width.
            AdSize adSize = getAdSize();
            adView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

        // The button image reflects the stored premium flag, and a premium user cannot tap it.
        comprar = (ImageView) findViewById(R.id.in_app_billing);
        if (!prefs.getBoolean("isPremium", false)) {
            comprar.setImageResource(R.drawable.premium_ads);
        } else {
            comprar.setEnabled(false);
            comprar.setImageResource(R.drawable.premium_ads_2);
        }
        // Connects billing and waits a fixed 2.5 s for the details query. If the details have not
        // arrived by then, or the client check fails, the spinner closes without a purchase flow
        // and the user must tap again.
        comprar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(Topics.this);
                initBilling();

                // The spinner is dismissed before the pause check, so it closes even when the flow
                // is skipped.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissProgress();
                        if (!pause) {
                            // The flow starts only if billingClient.b() is true and
                            // premiumItemDetails has been filled by loadPremiumDetails.
                            if (billingClient.b() && premiumItemDetails != null) {
                                BillingFlowParams billingFlowParams =
                                        BillingFlowParams
                                                .a()
                                                .setSkuDetails(premiumItemDetails)
                                                .a();
                                billingClient.launchBillingFlow(Topics.this, billingFlowParams);
                            }
                        }
                    }
                }, 2500);
            }
        });

        // The sound is loaded last; a trophy tap before loading finishes may play nothing.
        initSound();
    }

    /**
     * Dismissing the spinner here keeps the dialog from outliving the activity after a navigation
     * that called showProgress and then finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
        pool.release();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Saves the grid's first visible position for the next onCreate, and sets pause so the delayed
     * tasks do nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gv_position", gv.getFirstVisiblePosition());
        editor.commit();

        pause = true;

        // exit_app is true only when the screen was paused without an in-app navigation first
        // clearing exitApp, such as when the user leaves the app.
        if (!exitApp) {
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putBoolean("exit_app", false);
            editor3.commit();
        } else {
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putBoolean("exit_app", true);
            editor3.commit();
        }
    }

    /**
     * exitApp is set to true on every resume, so any pause not preceded by a navigation counts as
     * leaving the app; exit_app is cleared because the screen is visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        exitApp = true;
        pause = false;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
    }

    private void logSelection(String mode, String topic) {
    }

}
