/*
 * A landscape input panel stacked vertically: a words row on top, hidden until recognition results
 * exist, and a container with the nine-key keyboard pinned to its bottom and a words column over
 * its left edge. The constructor builds everything from CallaViewInfo metrics and publishes the
 * keyboard view through ImeDataInfo.view. The recognition show and hide methods toggle the words
 * views using Recognition's static candidate lists, and release tears the parts down and drops
 * them.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.Recognition;

public class LandNineKeyboardPanel extends LinearLayout {
    private WordsView wordsView;
    private CallaKeyboard keyboard;
    private CallaKeyboardView keyboardView;
    private WordsContainer wordsContainer;
    private PanelContainer panelContainer;
	 private final int mode=1;

    /**
     * Holds the keyboard and, over its left fifth, the words column aligned to it.
     */
    static final class PanelContainer extends RelativeLayout {
        PanelContainer(Context context) {
            super(context);
        }
    }

    public LandNineKeyboardPanel(Context context) {
        super(context);
        // Must run before the CallaViewInfo width and key height reads below.
        CallaViewInfo.updateMetrics(context);//获得屏幕相关信息
        this.setOrientation(VERTICAL);
        this.removeAllViews();
        this.wordsView = new WordsView(context);
        //先加入显示候选词的控件
        LayoutParams layoutParams = new LayoutParams(CallaViewInfo.screenWidth,
                LayoutParams.WRAP_CONTENT);
        // Only the second row is used here, and the whole row stays GONE until showRecognition.
        wordsView.setFirstRowVisible(false);
        addView(wordsView, layoutParams);
        wordsView.setVisibility(GONE);
        panelContainer = new PanelContainer(context);
        keyboardView = (CallaKeyboardView) LayoutInflater.from(context)
            .inflate(R.layout.land_ken, null);
        // The words column aligns its top to this id.
        keyboardView.setId(1);
        keyboardView.setPadding(0, 0, 0, 0);
        keyboard = new CallaKeyboard(context, R.xml.qwertynine);
        keyboardView.setKeyboard(keyboard);
        // Four key rows, for example a key height of 80 gives 320.
        int keyboardHeight = CallaViewInfo.keyHeight * 4;
        RelativeLayout.LayoutParams keyboardParams=new RelativeLayout.LayoutParams(CallaViewInfo.screenWidth,keyboardHeight);
        keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        panelContainer.addView(keyboardView,keyboardParams);
        
        View view=LayoutInflater.from(context).inflate(R.layout.words_container, null);
        wordsContainer=(WordsContainer)view.findViewById(R.id.wordsContainer);
        // A fifth of the width, for example 256 of 1280. The height is two less and the top margin
        // is 2, so the column ends at the keyboard's bottom; added second, it draws over the
        // keyboard.
        int wordsWidth=CallaViewInfo.screenWidth/5;
        RelativeLayout.LayoutParams wordsContainerParams=new RelativeLayout.LayoutParams(wordsWidth,keyboardHeight-2);
        wordsContainerParams.addRule(RelativeLayout.ALIGN_TOP,1);
        wordsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        wordsContainerParams.setMargins(0, 2, 0, 0);
        panelContainer.addView(view, wordsContainerParams);
        addView(panelContainer, new LayoutParams(CallaViewInfo.screenWidth,keyboardHeight));
       
        ImeDataInfo.view = keyboardView;

    }
 
    
    /**
     * Each part is released before its field is cleared.
     */
    public final void release(){
    	keyboardView.release();
    	keyboardView = null;
    	wordsContainer.release();
    	wordsContainer = null;
    	wordsView.destroy();
    	wordsView = null;
    	panelContainer.removeAllViews();
    	this.removeAllViews();
    }
    
    public final void hideWords() {
        keyboardView.closeKeyboard();
        wordsView.setVisibility(View.GONE);
    }
    
    public final CallaKeyboardView getKeyboardView() {
        return keyboardView;
    }
    
    
    public final View getKeyboardAsView() {
        ImeDataInfo.view = keyboardView;
        return keyboardView;
    }
   
    /**
     * The column is made visible only if it is not already, then the row shows
     * Recognition.candidates.
     */
    public final void showRecognition(){
    	wordsContainer.refresh(-1,true);
    	if (wordsContainer.getVisibility()!=View.VISIBLE)wordsContainer.setVisibility(View.VISIBLE);
    	wordsView.setSecondRowWords(Recognition.candidates);
    	wordsView.setVisibility(View.VISIBLE);
    }

    public final void hideRecognition(){
    	// INVISIBLE keeps the column's layout slot, while the words row only hides its rows.
    	wordsContainer.setVisibility(View.INVISIBLE);
    	wordsView.hideRows();
    }
    
    /**
     * Shows the words while the engine has any, and hides them once it has cleared its lists.
     */
    public final void refreshCandidates() {
        if (Recognition.candidates.isEmpty() && Recognition.pinyinCandidates.isEmpty())
            hideRecognition();
        else
            showRecognition();
    }

    /**
     * Reports whether the second row has a selection, not whether the row is visible.
     */
    public final boolean isWordsShowing() {
        return wordsView.hasSecondRowSelection();
    }
    

}
