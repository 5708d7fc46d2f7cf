/*
 * Runs a picture-to-word matching game on twelve card slots. Each slot has an image card and a
 * text card (Chinese label over pinyin), and setupRound shows only one of the two, so six pictures
 * and six labels are in play per round. onCreateView reads the fragment arguments, collects the
 * slots and calls initGame. initGame shuffles the pair indices, splits them into round A and round
 * B lists and, outside exam mode, loads one sound per pair into the host activity's SoundPool.
 * onClick holds at most one picked image and one picked label; once both are set it compares their
 * tags and hands off to onMatchCorrect or onMatchWrong, which lock the board, restyle the cards,
 * play sounds and after 500 ms unlock or advance.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.minigame.DisplayUtils;
import app.minigame.FragmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Registered as the click listener of every shown card by setupRound; the host is cast to
 * FragmentListener in onAttach and to Minigames, Exam or Exam_trophy depending on the exam and
 * trofeo arguments.
 */
public class MatchingGameFragment extends Fragment implements View.OnClickListener {

    /**
     * Number of slots, fixed at 12 in onCreateView; half of it (6) is the match count at which
     * practice mode lays out round two.
     */
    private int totalCards;
    /**
     * Distinct pairs from the "num" argument. initGame reads shuffledIds at i - pairCount for i up
     * to 11, so that index stays in range only when pairCount is at least 6.
     */
    private int pairCount;
    /**
     * Matches needed to finish: 6 in exam mode, which ends after one round, and 12 in practice
     * mode, which plays both rounds.
     */
    private int targetCount;
    /**
     * Matches so far across both rounds; it is not reset when round two starts.
     */
    private int correctCount = 0;
    /**
     * Picks the host activity type, the sounds and the card colors. diamondMode is only read
     * inside examMode == true branches, which matters because it stays null in practice mode and
     * unboxing null would throw.
     */
    private Boolean examMode;
    private Boolean diamondMode;
    /**
     * True while a label (layoutSelected) or an image (imageSelected) is picked; each goes with
     * selectedLayout or selectedImage.
     */
    private Boolean layoutSelected;
    private Boolean imageSelected;
    /**
     * Screen width in pixels, used to size the label text in loadLabels.
     */
    private double screenWidth;
    /**
     * Paddings are set again after every setBackgroundResource, because a new background drawable
     * can replace a view's padding with its own.
     */
    private int ivPadding;
    private int tvPadding;

    /**
     * Value of the "type" argument, used as the name prefix of the drawable, string and raw
     * resources, followed by the 1-based pair number.
     */
    private String imagePrefix;

    private Animation wrongAnimation;

    /**
     * Cards picked so far in the current attempt; both are set to null after a match or a
     * practice-mode miss.
     */
    private ImageView selectedImage;
    private LinearLayout selectedLayout;
    /**
     * Index i of imageViews and index i of layouts are the two faces of the same slot.
     */
    private ArrayList<ImageView> imageViews;
    private ArrayList<LinearLayout> layouts;

    FragmentListener callback;
    private View rootView;

    /**
     * Random order of the pair indices 0..pairCount-1. initGame loads the practice sounds in this
     * order, so a pair's position here is its position in soundIds.
     */
    ArrayList<Integer> shuffledIds;

    /**
     * Round pair indices, 0-based. setupRound removes entries from the front as it fills the
     * slots, so each list is empty once its round is laid out.
     */
    ArrayList<Integer> imageIdsA;
    ArrayList<Integer> textIdsA;
    ArrayList<Integer> imageIdsB;
    ArrayList<Integer> textIdsB;

    /**
     * When true, cards show placeholders and only the currently picked card shows its picture or
     * label.
     */
    private boolean revealed;
    /**
     * Value of the "simp_trad" argument, appended to string resource names to choose the script.
     */
    private String scriptSuffix;

    /**
     * Restores the idle look of a label card. Diamond exam uses the diamond background with white
     * text, and practice uses orange with white text. In plain exam mode the yellow background
     * keeps the black_grey text set in onCreateView, which selectLayout also leaves unchanged in
     * that mode.
     */
    private void resetLayoutStyle(LinearLayout layout){
        if(examMode == true){
            if(diamondMode == true){
                layout.setBackgroundResource(R.drawable.shape_square_diamond_action);
            }
            else{
                layout.setBackgroundResource(R.drawable.shape_square_yellow_action);
            }
        }
        else{
            layout.setBackgroundResource(R.drawable.shape_square_orange_action);
        }
        // Padding again because the background just changed.
        layout.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
        if(examMode == true){
            if(diamondMode == true){
                ((TextView)layout.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView)layout.getChildAt(1)).setTextColor(Color.WHITE);
            }
        }
        else{
            ((TextView)layout.getChildAt(0)).setTextColor(Color.WHITE);
            ((TextView)layout.getChildAt(1)).setTextColor(Color.WHITE);
        }
    }

    /**
     * Expects selectedImage and selectedLayout to be set with equal tags. It scores the match,
     * flashes both cards green, speaks the word, and 500 ms later locks the pair and decides
     * whether the game ends, moves to round two or continues.
     */
    private void onMatchCorrect(){

        //Lock all
        disableAllCards();

        //Score
        correctCount++;

        //Greenify both layout and image
        selectedLayout.setBackgroundResource(R.drawable.shape_green_correct);
        selectedLayout.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
        // Dark text on the green background, except in plain exam mode, where the text is already
        // dark.
        if(examMode == true){
            if(diamondMode == true){
                ((TextView)selectedLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                ((TextView)selectedLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
            }
        }
        else{
            ((TextView)selectedLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
            ((TextView)selectedLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
        }
        selectedImage.setBackgroundResource(R.drawable.shape_green_correct);
        selectedImage.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);

        //Speak
        if(examMode == true){
            // In exam mode the trophy host is passed the "posicion_array" argument and the Exam
            // host is passed the label's tag. In practice mode the tag minus 1 is the pair index,
            // and its position in shuffledIds is its slot in soundIds. For example, tag 4 gives
            // pair 3; with shuffledIds [5, 3, ...], indexOf returns 1, so soundIds.get(1) plays,
            // the sound loaded from raw imagePrefix + "4".
            if(getArguments().getBoolean("trofeo")==true){
                ((Exam_trophy)getActivity()).playWordSound(getArguments().getInt("posicion_array"));
            } else {
                ((Exam)getActivity()).playWordSound((Integer) selectedLayout.getTag());
            }
        }
        else{
            ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).soundIds.get(shuffledIds.indexOf(((Integer) selectedLayout.getTag())-1)) , 1, 1, 1, 0, 1);
        }

        //Update score
        if(examMode == false){
            // Only practice mode reports each match as it happens; exam mode reports only at the
            // end through onRoundComplete.
            callback.onScoreChanged(true, correctCount);
        }

        //Reset and unlock selected cards
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // After the 500 ms green flash, both cards get their idle look back before being
                // locked below.
                if(examMode == true){
                    selectedImage.setBackgroundResource(R.drawable.shape_square_grey_topics);
                }
                else{
                    selectedImage.setBackgroundResource(R.drawable.shape_square_grey_topics);
                }
                selectedImage.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
                // With revealed set, the picture is hidden again behind the placeholder.
                if(revealed){showPlaceholderImage(selectedImage);}
                if(examMode == true){
                    if(diamondMode == true){
                        selectedLayout.setBackgroundResource(R.drawable.shape_square_diamond_action);
                    }
                    else{
                        selectedLayout.setBackgroundResource(R.drawable.shape_square_yellow_action);
                    }
                }
                else{
                    selectedLayout.setBackgroundResource(R.drawable.shape_square_orange_action);
                }
                selectedLayout.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
                if(revealed){showPlaceholderLabels(selectedLayout);}

                //Lock selected cards
                selectedLayout.setEnabled(false);
                // Being unclickable is what keeps a matched card out of play, because
                // enableAllCards at the end turns every card back on; setupRound's
                // setOnClickListener makes the cards clickable again for the next round.
                selectedLayout.setClickable(false);
                selectedLayout.setAlpha(0.4f);
                selectedLayout.setBackgroundResource(R.drawable.shape_square_white_greyborder);
                // The selection is cleared so the next click starts a new attempt; selectedImage
                // is still read until it is nulled below.
                selectedLayout = null;
                selectedImage.setEnabled(false);
                selectedImage.setClickable(false);
                selectedImage.setAlpha(0.4f);
                selectedImage.setBackgroundResource(R.drawable.shape_square_white_greyborder);
                selectedImage = null;
                imageSelected = false;
                layoutSelected = false;

                //Determine round status
                if(correctCount==targetCount){
                    // In exam mode this fires at 6 matches, so round two is never laid out there.
                    onRoundComplete();
                }
                else if(correctCount== totalCards /2){
                    // At 6 matches in practice mode every slot is reset and refilled from the B
                    // lists.
                    setupRound(2);
                }

                // Runs in every case, including after onRoundComplete, so the board accepts clicks
                // again.
                enableAllCards();
            }
        }, 500);
    }

    /**
     * Blocks clicks during the feedback delay. Only the enabled state changes, so clickable flags,
     * including those of locked cards, survive the later enableAllCards.
     */
    private void disableAllCards(){
        for(ImageView iv : imageViews){
            iv.setEnabled(false);
        }
        for(LinearLayout ll : layouts){
            ll.setEnabled(false);
        }
    }

    /**
     * Styles the selectedImage field, not iv, so callers assign selectedImage before calling.
     */
    private void selectImage(ImageView iv){
        selectedImage.setBackgroundResource(R.drawable.shape_orange);
        selectedImage.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
    }

    /**
     * The background goes on the selectedLayout field and the text colors on ll, so both must be
     * the same view; onClick assigns the field first.
     */
    private void selectLayout(LinearLayout ll){
        selectedLayout.setBackgroundResource(R.drawable.shape_orange);
        selectedLayout.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
        if(examMode == true){
            if(diamondMode == true){
                ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                ((TextView) ll.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
            }
        }
        else{
            ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
            ((TextView) ll.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
        }
    }

    /**
     * Also re-enables locked and hidden cards; locked ones stay inert because they are not
     * clickable.
     */
    private void enableAllCards(){
        for(ImageView iv : imageViews){
            iv.setEnabled(true);
        }
        for(LinearLayout ll : layouts){
            ll.setEnabled(true);
        }
    }

    /**
     * fromImagePerspective is true when an image click completed the pair, meaning the label was
     * picked first. Both cards shake and turn red. Exam mode then shows the right answer, reports
     * the miss and leaves the board disabled. Practice mode restores both cards after 500 ms.
     */
    private void onMatchWrong(final boolean fromImagePerspective) {

        //Lock all
        disableAllCards();

        //Shake wrong selection
        selectedLayout.startAnimation(wrongAnimation);
        selectedLayout.setBackgroundResource(R.drawable.shape_red_incorrect);
        selectedLayout.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
        if(examMode == true){
            if(diamondMode == true){
                ((TextView)selectedLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                ((TextView)selectedLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
            }
        }
        else{
            ((TextView)selectedLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
            ((TextView)selectedLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
        }
        selectedImage.startAnimation(wrongAnimation);
        selectedImage.setBackgroundResource(R.drawable.shape_red_incorrect);
        selectedImage.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);

        //Play error sound
        if(examMode == true){
            // The error sound comes from whichever exam host the trofeo argument names.
            if(getArguments().getBoolean("trofeo")==true){
                ((Exam_trophy)getActivity()).playNoNoSound();
            }
            else{
                ((Exam)getActivity()).playNoNoSound();
            }

            //Mark matched pair green
            if(fromImagePerspective){
                // After 500 ms, the image whose tag matches the picked label turns green together
                // with that label. The null check skips slots that were never given a tag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for(ImageView iv : imageViews){
                            if(iv.getTag()!=null && iv.getTag().equals(selectedLayout.getTag())){
                                iv.setBackgroundResource(R.drawable.shape_green_correct);
                                iv.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
                                selectedLayout.setBackgroundResource(R.drawable.shape_green_correct);
                            }
                        }
                    }
                }, 500);
            }
            else{
                // Mirror case: the label matching the picked image turns green together with that
                // image.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for(LinearLayout ll : layouts){
                            if(ll.getTag()!=null && ll.getTag().equals(selectedImage.getTag())){
                                ll.setBackgroundResource(R.drawable.shape_green_correct);
                                ll.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
                                if(examMode == true){
                                    if(diamondMode == true){
                                        ((TextView)ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                                        ((TextView)ll.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                                    }
                                }
                                else{
                                    ((TextView)ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                                    ((TextView)ll.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                                }
                                selectedImage.setBackgroundResource(R.drawable.shape_green_correct);
                            }
                        }
                    }
                }, 500);
            }
            // The miss is reported at once, before the delayed highlight. This branch never
            // re-enables the cards or clears the selection, so the runnables above can still read
            // selectedLayout and selectedImage.
            callback.onWrongAnswer(true);
        }
        else{
            ((Minigames) getActivity()).playNoSound();

            //Reset and unlock selected cards
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // In practice mode, unlike after a match, both cards go back to their idle
                    // look and stay playable.
                    if(examMode == true){
                        selectedImage.setBackgroundResource(R.drawable.shape_square_grey_topics);
                    }
                    else{
                        selectedImage.setBackgroundResource(R.drawable.shape_square_grey_topics);
                    }
                    selectedImage.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
                    if(revealed){showPlaceholderImage(selectedImage);}
                    if(examMode == true){
                        if(diamondMode == true){
                            selectedLayout.setBackgroundResource(R.drawable.shape_square_diamond_action);
                        }
                        else{
                            selectedLayout.setBackgroundResource(R.drawable.shape_square_yellow_action);
                        }
                    }
                    else{
                        selectedLayout.setBackgroundResource(R.drawable.shape_square_orange_action);
                    }
                    selectedLayout.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
                    if(examMode == true){
                        if(diamondMode == true){
                            ((TextView) selectedLayout.getChildAt(0)).setTextColor(Color.WHITE);
                            ((TextView) selectedLayout.getChildAt(1)).setTextColor(Color.WHITE);
                        }
                    }
                    else{
                        ((TextView) selectedLayout.getChildAt(0)).setTextColor(Color.WHITE);
                        ((TextView) selectedLayout.getChildAt(1)).setTextColor(Color.WHITE);
                    }
                    if(revealed){showPlaceholderLabels(selectedLayout);}
                    selectedLayout = null;
                    selectedImage = null;
                    imageSelected = false;
                    layoutSelected = false;

                    // Reopens the board only after the selection has been cleared, so no click can
                    // pair with the stale picks.
                    enableAllCards();
                }
            }, 500);
        }
    }

    /**
     * Exam mode reports success at once. Practice mode plays the tap sound, the well-done sound
     * 500 ms later, and notifies the host at 2500 ms.
     */
    private void onRoundComplete() {
        if(examMode == true){
            callback.onCorrectAnswer(true);
        }
        else{
            ((Minigames) getActivity()).playTapSound();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Minigames) getActivity()).playWellDoneSound();
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onCorrectAnswer(true);
                }
            }, 2500);
        }
    }

    /**
     * Round 1 uses the A lists and any other value uses the B lists. It resets every slot, then
     * gives each slot one visible face filled from the front of the chosen lists.
     */
    private void setupRound(int round) {
        ArrayList<Integer> imageIds = new ArrayList<>();
        ArrayList<Integer> textIds = new ArrayList<>();

        if(round==1){
            // These assignments alias the fields, so the removals below empty imageIdsA and
            // textIdsA (or the B lists) themselves.
            imageIds = imageIdsA;
            textIds = textIdsA;
        }
        else{
            imageIds = imageIdsB;
            textIds = textIdsB;
        }

        //Reset all card states
        for(ImageView iv : imageViews){
            // Resetting visibility, alpha and clickable undoes the hiding and locking from the
            // previous round.
            iv.setVisibility(View.VISIBLE);
            iv.setAlpha(1.0f);
            iv.setClickable(true);
            iv.setEnabled(true);
            if(examMode == true){
                iv.setBackgroundResource(R.drawable.shape_square_grey_topics);
            }
            else{
                iv.setBackgroundResource(R.drawable.shape_square_grey_topics);
            }
        }
        for(LinearLayout ll : layouts){
            //Background
            ll.setVisibility(View.VISIBLE);
            ll.setAlpha(1.0f);
            ll.setClickable(true);
            ll.setEnabled(true);
            if(examMode == true){
                if(diamondMode == true){
                    ll.setBackgroundResource(R.drawable.shape_square_diamond_action);
                }
                else{
                    ll.setBackgroundResource(R.drawable.shape_square_yellow_action);
                }
            }
            else{
                ll.setBackgroundResource(R.drawable.shape_square_orange_action);
            }
            //Text color
            if(examMode == true){
                if(diamondMode == true){
                    ((TextView)ll.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView)ll.getChildAt(1)).setTextColor(Color.WHITE);
                }
                else{
                    ((TextView)ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                    ((TextView)ll.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                }
            }
            else{
                ((TextView)ll.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView)ll.getChildAt(1)).setTextColor(Color.WHITE);
            }
        }

        //Distribute image/text pairs
        //Set parity
        int start = 0;
        int end = 1;
        Random rand = new Random();
        // nextInt(2) + 0 yields 0 or 1. With parity 1, slots 1, 3, ..., 11 show pictures and slots
        // 0, 2, ..., 10 show labels: six of each, matching the six entries in each list.
        int imageParity = rand.nextInt(end - start + 1) + start;

        for (int i = 0; i < totalCards; i++) {
            ImageView iv = imageViews.get(i);
            LinearLayout ll = layouts.get(i);

            // Only one face of the slot is shown; the other is set to GONE.
            if (i % 2 == imageParity) {
                // The +1 turns the 0-based pair index into the tag and the resource number. For
                // example, pair 3 gives tag 4 and drawable imagePrefix + "4". onClick compares
                // these tags.
                int id = imageIds.get(0) + 1;
                // Each removal consumes an entry, so the list runs out exactly when the six slots
                // of this parity are filled.
                imageIds.remove(0);
                iv.setTag(id);
                iv.setOnClickListener(this);
                ll.setVisibility(View.GONE);

                // With revealed set, only a placeholder is shown until the card is picked.
                if (!revealed) {
                    loadImage(iv, id);
                } else {
                    showPlaceholderImage(iv);
                }
            } else {
                int id = textIds.get(0) + 1;
                textIds.remove(0);
                ll.setTag(id);
                ll.setOnClickListener(this);
                iv.setVisibility(View.GONE);

                if (!revealed) {
                    loadLabels(ll, id);
                } else {
                    showPlaceholderLabels(ll);
                }
            }
        }
    }

    /**
     * Must run after onCreateView has set pairCount, totalCards, examMode and the view lists,
     * since everything below reads them.
     */
    private void initGame(){

        //Shuffle the pairs
        shuffledIds = new ArrayList<>();
        for(int i=0; i<pairCount; i++){
            shuffledIds.add(i);
        }
        // This order also decides which pairs go to each round and the order in which the practice
        // sounds are loaded.
        Collections.shuffle(shuffledIds);

        //Assemble pronunciation array
        if(examMode == false){
            // The AudioAttributes builder path needs API 21; older devices use the legacy
            // constructor. Both allow 5 simultaneous streams, and the pool is stored on the
            // Minigames host, which plays from it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();
                ((Minigames) getActivity()).soundPool = new SoundPool.Builder()
                        .setMaxStreams(5)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                ((Minigames) getActivity()).soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }
            // Sound k is loaded for pair shuffledIds.get(k) from raw imagePrefix + (pair + 1).
            // Entries are added to the host's soundIds list, which onMatchCorrect reads back with
            // indexOf.
            for(int i=0; i<pairCount; i++){
                ((Minigames)getActivity()).soundIds.add(((Minigames)getActivity()).soundPool.load(getActivity(), getResources().getIdentifier("@raw/" + imagePrefix + (shuffledIds.get(i)+1), "raw", getActivity().getApplicationContext().getPackageName()), 0));
            }
            ((Minigames)getActivity()).tapSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.vacio, 0);
            ((Minigames)getActivity()).wellDoneSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.well_done, 0);
            ((Minigames)getActivity()).noSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.no_no, 0);
        }

        //Load arrays
        imageIdsA = new ArrayList<>();
        textIdsA = new ArrayList<>();
        imageIdsB = new ArrayList<>();
        textIdsB = new ArrayList<>();

        // The first six slots feed round A and the rest feed round B, wrapping to the start of
        // shuffledIds once past pairCount. With pairCount 8, A gets positions 0-5 and B gets
        // positions 6, 7, 0, 1, 2, 3. With 12 or more there is no wrap.
        for(int i=0; i<totalCards; i++){
            if(i<totalCards/2){
                if(i<pairCount){
                    imageIdsA.add(shuffledIds.get(i));
                    textIdsA.add(shuffledIds.get(i));
                }
                else{
                    imageIdsA.add(shuffledIds.get(i-pairCount));
                    textIdsA.add(shuffledIds.get(i-pairCount));
                }
            }
            else{
                if(i<pairCount){
                    imageIdsB.add(shuffledIds.get(i));
                    textIdsB.add(shuffledIds.get(i));
                }
                else{
                    imageIdsB.add(shuffledIds.get(i-pairCount));
                    textIdsB.add(shuffledIds.get(i-pairCount));
                }
            }
        }
        // Image and text lists are shuffled separately, so a pair's picture and label land in
        // unrelated slots.
        Collections.shuffle(imageIdsA);
        Collections.shuffle(textIdsA);
        Collections.shuffle(imageIdsB);
        Collections.shuffle(textIdsB);

        // Round one is laid out immediately; round two comes from onMatchCorrect at 6 matches.
        setupRound(1);

    }

    private void loadImage(ImageView iv, int id) {
        iv.setImageResource(getResources().getIdentifier("@drawable/" + imagePrefix + String.valueOf(id), "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * Shared placeholder image shown in revealed mode until a card is picked.
     */
    private void showPlaceholderImage(ImageView iv) {
        iv.setImageResource(getResources().getIdentifier("@drawable/interrogante_negro", "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * Child 0 gets the label and child 1 the pinyin, both from string resources named from the
     * prefix, id and scriptSuffix. Sizes are 3% and 7% of the screen width in pixels: at 1080 px
     * that is 32.4 px pinyin and 75.6 px Chinese.
     */
    private void loadLabels(LinearLayout ll, int id) {
        String pinyin = getResources().getString(getResources().getIdentifier("@string/" + imagePrefix + String.valueOf(id) + "_pinyin" + scriptSuffix, "string", getActivity().getApplicationContext().getPackageName()));
        String label = getResources().getString(getResources().getIdentifier("@string/" + imagePrefix + String.valueOf(id) + scriptSuffix, "string", getActivity().getApplicationContext().getPackageName()));
        TextView chineseTextView = (TextView) ll.getChildAt(0);
        TextView pinyinTextView = (TextView) ll.getChildAt(1);
        chineseTextView.setText(label);
        pinyinTextView.setText(pinyin);
        pinyinTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03 * screenWidth));
        chineseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.07 * screenWidth));
    }

    /**
     * Both lines get the same placeholder text, which hides which pair the card holds.
     */
    private void showPlaceholderLabels(LinearLayout ll) {
        TextView chineseTextView = (TextView) ll.getChildAt(0);
        TextView pinyinTextView = (TextView) ll.getChildAt(1);
        chineseTextView.setText("____?____");
        pinyinTextView.setText("____?____");
    }

    /**
     * Acts on the selectedImage field rather than its argument, so the field must point at the
     * card to restore; both modes use the same grey background.
     */
    private void resetSelectedImage(ImageView iv){
        if(examMode == true){
            selectedImage.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }
        else{
            selectedImage.setBackgroundResource(R.drawable.shape_square_grey_topics);
        }
        selectedImage.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
    }

    /**
     * Reads the arguments, looks up the twelve slots, applies the starting colors and fonts, and
     * calls initGame last, because initGame depends on everything set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.minigame_4_fragment, container, false);

        //Load padding from dimens
        ivPadding = getResources().getDimensionPixelSize(R.dimen.padding_minigame4_iv);
        tvPadding = getResources().getDimensionPixelSize(R.dimen.padding_minigame4_tv);

        //Add library and category
        imagePrefix = getArguments().getString("type");

        //Number of pairs
        pairCount = getArguments().getInt("num");

        //Determine cycle number
        examMode = getArguments().getBoolean("exam");
        // Read in every mode; loadLabels appends it to each string resource name.
        scriptSuffix = getArguments().getString("simp_trad");
        // Exam mode also reads "diamond"; practice mode leaves diamondMode null, which is only
        // safe because every read of it is inside an exam-mode branch.
        if(examMode){
            targetCount = 6;
            diamondMode = getArguments().getBoolean("diamond");
        }
        else{
            targetCount = 12;
        }

        //Get typefaces
        Typeface typefacePinyin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        Typeface typefaceChinese = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MSMHei.ttf");

        //Get display size
        screenWidth = DisplayUtils.getScreenWidth(getActivity());

        //Generate card references
        totalCards = 12;
        // Each slot is found by the view ids "iv" + i and "ll" + i, so the layout must define both
        // for 0 through 11.
        imageViews = new ArrayList<>();
        layouts = new ArrayList<>();
        int viewId;
        int llId;
        for(int i=0; i<totalCards; i++){
            // getIdentifier resolves the name to an id, which findViewById then uses to fetch the
            // view.
            viewId = getResources().getIdentifier("iv" + i, "id", getActivity().getPackageName());
            ImageView iv = (ImageView)rootView.findViewById(viewId);
            imageViews.add(iv);
            llId = getResources().getIdentifier("ll" + i, "id", getActivity().getPackageName());
            LinearLayout ll = (LinearLayout)rootView.findViewById(llId);
            // Starting text colors follow the same mode rules as setupRound and resetLayoutStyle.
            if(examMode == true){
                if(diamondMode == true){
                    ((TextView)ll.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView)ll.getChildAt(1)).setTextColor(Color.WHITE);
                }
                else{
                    ((TextView)ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_grey));
                    ((TextView)ll.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_grey));
                }
            }
            else{
                ((TextView)ll.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView)ll.getChildAt(1)).setTextColor(Color.WHITE);
            }
            ((TextView)ll.getChildAt(0)).setTypeface(typefaceChinese);
            ((TextView)ll.getChildAt(1)).setTypeface(typefacePinyin);
            layouts.add(ll);
            // Image cards always start grey; the label background depends on the mode.
            if(examMode == true){
                if(diamondMode == true){
                    iv.setBackgroundResource(R.drawable.shape_square_grey_topics);
                    ll.setBackgroundResource(R.drawable.shape_square_diamond_action);
                }
                else{
                    iv.setBackgroundResource(R.drawable.shape_square_grey_topics);
                    ll.setBackgroundResource(R.drawable.shape_square_yellow_action);
                }
            }
            else{
                iv.setBackgroundResource(R.drawable.shape_square_grey_topics);
                ll.setBackgroundResource(R.drawable.shape_square_orange_action);
            }
        }

        //Load shake animation
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vibrate_wrong);

        //Booleans
        imageSelected = false;
        // The selection flags must be non-null before the first click because onClick unboxes
        // them; revealed starts false, so initGame loads the real pictures and labels.
        layoutSelected = false;
        revealed = false;

        // Builds the sound list and the round lists and lays out round one before the view is
        // returned.
        initGame();

        return rootView;
    }

    /**
     * The clicked view is routed by membership in the image or label list; any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if(imageViews.contains(v)){
            ImageView selected = (ImageView)v;
            // First image pick of this attempt.
            if (!imageSelected){
                imageSelected = true;
                selectedImage = selected;
                selectImage(selected);
                // With revealed set, only the picked card shows its real picture.
                if(revealed){loadImage(selectedImage, (Integer) selected.getTag());}
                // A label is already picked, so both pick highlights are cleared and the Integer
                // tags, compared by value, decide the outcome.
                if(layoutSelected){
                    //Reset previous selection
                    resetSelectedImage(selectedImage);
                    resetLayoutStyle(selectedLayout);
                    if(selectedLayout.getTag().equals(selectedImage.getTag())){
                        onMatchCorrect();
                    }
                    else{
                        onMatchWrong(true);
                    }
                }
            }
            else{
                //Swap
                resetSelectedImage(selectedImage);
                // Picking another image replaces the earlier pick; resetSelectedImage has already
                // restored the old card, and with revealed set it is hidden again before the field
                // moves on.
                if(revealed){showPlaceholderImage(selectedImage);}
                selectedImage = selected;
                selectImage(selected);
                if(revealed){loadImage(selectedImage, (Integer) selected.getTag());}
            }
        }
        else if(layouts.contains(v)){
            LinearLayout selected = (LinearLayout)v;
            // Label path, mirroring the image path.
            if(!layoutSelected){
                layoutSelected = true;
                selectedLayout = selected;
                selectLayout(selected);
                if(revealed){loadLabels(selectedLayout, (Integer) selected.getTag());}
                // An image was picked first, so a miss is reported from the label's side (false).
                if(imageSelected){
                    resetLayoutStyle(selectedLayout);
                    resetSelectedImage(selectedImage);
                    if(selectedLayout.getTag().equals(selectedImage.getTag())){
                        onMatchCorrect();
                    }
                    else{
                        onMatchWrong(false);
                    }
                }
            }
            else{
                //Swap
                resetLayoutStyle(selectedLayout);
                // Same swap rule for labels: the old pick is restored and hidden before the new
                // one is highlighted.
                if(revealed){showPlaceholderLabels(selectedLayout);}
                selectedLayout = selected;
                selectLayout(selected);
                if(revealed){loadLabels(selectedLayout, (Integer) selected.getTag());}
            }
        }
    }

    /**
     * The host must implement FragmentListener. A failed cast is rethrown as a ClassCastException
     * whose message names the activity, before any callback is used.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callback = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

}
