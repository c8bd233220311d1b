/*
 * Runs an input method service that picks one keyboard or handwriting panel for the current
 * ImeDataInfo.mode, shows it as the input view, and shows candidates in a WordsView strip above
 * it. onStartInput reads the editor's input type and the saved settings to choose the mode.
 * finishComposing() and reloadKeyboard() then build the matching view, release the panels of other
 * modes and post message 120 with the new view to the handler. Static state in Recognition
 * (candidates, selectIndex, recognizedText) and CallaData (spannable, settings, keepComposition)
 * is shared by the panels, the handler and the hardware-key path. A cover view holding a
 * WordsContainer can replace the input view until finishComposing() restores the normal one. Sound
 * and vibration feedback run on worker threads that are woken with notify().
 */
package com.syririx.nine.shouxie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.CallaLibrary;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.DictionaryDB;
import com.syririx.nine.shouxie.data.Recognition;
import com.syririx.nine.shouxie.view.CallaKeyboard;
import com.syririx.nine.shouxie.view.CallaKeyboard.ShiftState;
import com.syririx.nine.shouxie.view.CallaKeyboardView;
import com.syririx.nine.shouxie.view.CallaViewInfo;
import com.syririx.nine.shouxie.view.FullScreenPanel;
import com.syririx.nine.shouxie.view.LandNineKeyboardPanel;
import com.syririx.nine.shouxie.view.MagicGridPanel;
import com.syririx.nine.shouxie.view.WordsContainer;
import com.syririx.nine.shouxie.view.WordsView;

/**
 * Each helper built with this service (handler, receiver, click listeners, feedback threads) gets
 * a reference to it. Every view field is created lazily and set back to null when its panel is
 * released, so code that touches a view first checks it for null.
 */
public class CallaIME extends InputMethodService {
    /**
     * In Vibrator's pattern format this is a 1 ms delay followed by 80 ms of vibration, if it is
     * passed to vibrate(long[], int).
     */
    protected long[] vibratePattern = {1L, 80L};
    /**
     * Set by shift+space in onKeyDown and cleared at the start of each key handled there. onKeyUp
     * reads it so that releasing shift after shift+space does not also toggle the on-screen shift
     * key.
     */
    private boolean shiftKeyConsumed;
    /**
     * Starts as SHIFT_OFF. Editor flags in onStartInput or caps lock in reloadKeyboard change it,
     * and it is applied only to the QWERTY_ENGLISH, NINE_ENGLISH and NINE_MULTI_CHAR keyboards.
     */
    private ShiftState shiftState = ShiftState.SHIFT_OFF;
    /**
     * Ensures message 555 is sent at most once per service instance, and only from the onCreate
     * path taken when asset copying fails.
     */
    private boolean firstLaunchPending = true;
    /**
     * Registered in onCreate only after data init succeeds. onDestroy therefore unregisters it
     * inside a try, because it may never have been registered.
     */
    private final BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    Handler handler = new ImeMessageHandler(this);
    MagicGridPanel magicGridPanel;
    FullScreenPanel fullScreenPanel;
    LandNineKeyboardPanel landNinePanel;
    CallaKeyboardView keyboardView;
    /**
     * Inflated once by prepareWordsContainer. showWordsContainer puts it in place of the input
     * view, and finishComposing hides it again.
     */
    View coverView;
    WordsView wordsView;
    /**
     * True unless the configuration reports HARDKEYBOARDHIDDEN_YES, so an undefined hidden state
     * also counts as exposed.
     */
    boolean hardKeyboardExposed;
    AlertDialog dictionaryDialog;
    AlertDialog promptDialog;
    AlertDialog exitDialog;
    private Toast toast;
    /**
     * While true, reloadKeyboard hides the window first and delays message 120 by 500 ms, and
     * showInputView calls showWindow(true) once and then clears the flag.
     */
    boolean showPending;
    AudioManager audioManager;
    /**
     * True only while the cover view is the input view. It makes onEvaluateInputViewShown return
     * true even with a hardware keyboard exposed, and it keeps refreshCandidates and
     * onComputeInsets from touching the strip.
     */
    boolean customInputActive;
    boolean soundEnabled;
    /**
     * True for any ringer mode other than RINGER_MODE_NORMAL, so vibrate-only mode also silences
     * key sounds.
     */
    boolean ringerSilent;
    /**
     * Set when a sound thread is started and cleared by resetSoundThread(); updateSoundThread
     * starts a new thread whenever it is false.
     */
    boolean soundThreadStarted;
    private SoundEffectThread soundThread;
    Vibrator vibrator;
    boolean vibrateEnabled;
    boolean vibrateThreadStarted;
    private VibrateThread vibrateThread;
    /**
     * -1 until first read from ImeDataInfo.getLanguageIndex(). The value 4 selects QWERTY_ENGLISH
     * in resetLanguage, the English hints in updateHints and the FULL_SCREEN panel in
     * onStartInput.
     */
    int imeLanguage = -1;
    /**
     * Holds the last non-punctuation mode that reloadKeyboard built. onStartInput restores it when
     * the mode has drifted, and NONE means no restore.
     */
    ViewMode previousViewMode = ViewMode.NONE;
    /**
     * Set to the editor's inputType on each onStartInput. prepareWordsContainer copies
     * previousInputType into it so that the equality test in finishComposing triggers a reload.
     */
    int inputType;
    int previousInputType = -1;
    /**
     * Set true by reloadKeyboard and false by prepareWordsContainer. onEvaluateFullscreenMode
     * never allows fullscreen while it is false.
     */
    boolean fullscreenRequested;
    /**
     * True only inside finishComposing's restore. It stops resetComposition and updateHints from
     * clearing recognizedText and broadcasting while reloadKeyboard runs inside it.
     */
    private boolean updatingInput;
    /**
     * Points to the keyboard view of the panel built last. It is null when reloadKeyboard finds no
     * layout for the mode, and onKeyDown then passes keys to the default handling.
     */
    private OnHardKeyboardActionListener hardKeyboardListener;

    /**
     * Receives on-screen key codes that onKeyDown derives from hardware keys: letters from 97 up,
     * digits, the space, delete and enter codes, and Keyboard.KEYCODE_SHIFT from onKeyUp.
     */
    public interface OnHardKeyboardActionListener {
        void onHardKey(int code);
    }

    /**
     * Closes the input when the screen goes off or a call starts, as key -3 does (message 50).
     */
    static final class ScreenReceiver extends BroadcastReceiver {
        private final CallaIME ime;

        ScreenReceiver(CallaIME ime) {
            this.ime = ime;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // SCREEN_ON is also in the receiver's filter, but it matches neither test and does
            // nothing here.
            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_CALL.equals(action)) {
                ime.handler.sendEmptyMessage(50);
            }
        }
    }

    /**
     * Closes the outgoing mode's keyboard popups and candidate rows so that reloadKeyboard()
     * builds them anew for the next mode. The Recognition lists are left to the callers.
     */
    static void closePanels(CallaIME ime) {
        // refreshCandidates runs first, which resets the stroke offset and hides the candidate
        // rows. refreshPanel then closes the popups of whichever panel the current mode uses.
        ime.refreshCandidates();
        ime.refreshPanel();
    }

    /**
     * Stops the outgoing panel's popups before the cover view replaces it; the candidates stay for
     * the cover to show.
     */
    static void prepareModeChange(CallaIME ime) {
        if (ime.fullScreenPanel != null) {
            ime.fullScreenPanel.dismissPopup();
        }
        if (ime.keyboardView != null) {
            ime.keyboardView.closeKeyboard();
        }
    }

    /**
     * Called after the chooser set a new mode, before reloadKeyboard().
     */
    void changeIme() {
        closePanels(this);
        Recognition.candidates.clear();
        // Read again because the chooser may have picked a mode of another language, and
        // updateHints and resetLanguage depend on this index.
        imeLanguage = ImeDataInfo.getLanguageIndex();
    }

    /**
     * Called by the sound thread as it ends, so updateSoundThread() starts a new one.
     */
    void resetSoundThread() {
        soundThreadStarted = false;
    }

    /**
     * Clears the started flag so the next updateVibrateThread builds a fresh thread, and cancels
     * any vibration already running.
     */
    static void stopVibrating(CallaIME ime) {
        ime.vibrateThreadStarted = false;
        if (ime.vibrator != null) {
            ime.vibrator.cancel();
        }
    }

    /**
     * Removes every child of the parent, not only this view. A view must have no parent before
     * setInputView or setCandidatesView can add it elsewhere.
     */
    private static void detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    /**
     * Swaps the input for the cover view without going through this class's hideWindow. It clears
     * the handwriting strokes and the composing text, hides the candidate rows, then shows the
     * WordsContainer at the given index and detaches the cover ready for showWordsContainer. The
     * bar is keyHeight/5*6 pixels high using integer division: a keyHeight of 53 gives 10*6 = 60.
     */
    void prepareWordsContainer(int index) {
        fullscreenRequested = false;
        // makes finishComposing() reload the keyboard
        inputType = previousInputType;
        if (ImeDataInfo.mode == ViewMode.FULL_SCREEN && fullScreenPanel != null) {
            fullScreenPanel.clearStrokes();
        } else if (ImeDataInfo.mode == ViewMode.MAGIC_GRID && magicGridPanel != null) {
            magicGridPanel.clearStrokes();
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText("", 1);
        }
        refreshCandidates();
        // With a hardware keyboard exposed the strip is left as it is, because there it is the
        // only visible part of the window.
        if (!hardKeyboardExposed) {
            setCandidatesViewShown(false);
        }
        // Calls the platform's hideWindow directly, so the override's finishComposing, dialog
        // dismissal and refreshPanel do not run here.
        super.hideWindow();
        if (wordsView != null) {
            wordsView.hideRows();
            wordsView.setVisibility(View.GONE);
        }
        if (coverView == null) {
            coverView = LayoutInflater.from(this).inflate(R.layout.words_container_view, null);
            RelativeLayout bar = (RelativeLayout) coverView.findViewById(R.id.words_container_bar);
            ImageView closeButton = (ImageView) coverView.findViewById(R.id.words_container_close);
            int barHeight = CallaViewInfo.keyHeight / 5 * 6;
            ((LinearLayout.LayoutParams) bar.getLayoutParams()).height = barHeight;
            Drawable background = closeButton.getBackground();
            int intrinsicWidth = background.getIntrinsicWidth();
            int intrinsicHeight = background.getIntrinsicHeight();
            // getIntrinsicWidth/Height return -1 for a drawable without an intrinsic size.
            // Example: a bar height of 120 and a 48x32 drawable give a width of 120*48/32 = 180.
            if (intrinsicWidth != -1 && intrinsicHeight != -1) {
                // keep the button's aspect ratio at the bar height
                ((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).width = barHeight * intrinsicWidth
                        / intrinsicHeight;
            }
            closeButton.setOnClickListener(new ImeClickListener(this));
        }
        // The cover may still be GONE from an earlier finishComposing, so it is made visible again
        // before it is reused.
        if (coverView.getVisibility() != View.VISIBLE) {
            coverView.setVisibility(View.VISIBLE);
        }
        ((WordsContainer) coverView.findViewById(R.id.popup_layout)).show(index, false);
        detachFromParent(coverView);
    }

    /**
     * Makes the given panel the input view. A null view does nothing.
     */
    void showInputView(View view) {
        if (view != null) {
            detachFromParent(view);
            setInputView(view);
            if (showPending) {
                showWindow(true);
                showPending = false;
            }
            // Message 30 is sent only when candidates exist outside the cover in a handwriting or
            // alphabetic mode; every other case sends 33.
            if (!customInputActive && (ImeDataInfo.mode == ViewMode.FULL_SCREEN
                    || ImeDataInfo.mode == ViewMode.MAGIC_GRID || ImeDataInfo.isAlphabetic())
                    && Recognition.candidates.size() > 0) {
                handler.sendEmptyMessage(30);
            } else {
                handler.sendEmptyMessage(33);
            }
            // Asks the platform to evaluate onEvaluateInputViewShown and onEvaluateFullscreenMode
            // again for the new view.
            updateInputViewShown();
            updateFullscreenMode();
        }
    }

    void showPromptDialog(boolean enable) {
        View view = getActiveView();
        // The dialog needs the active view's window token, because it is attached to that window
        // as TYPE_APPLICATION_ATTACHED_DIALOG. When no view is shown and attached, nothing
        // appears.
        if (view != null && view.isShown() && view.getWindowToken() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true)
                    .setIcon(R.drawable.icon_ime_small).setTitle(getString(R.string.com_syririx_app))
                    .setNegativeButton(R.string.dialog_button_cancel, null)
                    .setPositiveButton(R.string.dialog_button_ok, new ModeSwitchClickListener(this, enable))
                    .setMessage(enable ? R.string.prompt_enable_message : R.string.prompt_disable_message);
            // Dismisses an earlier prompt so that at most one prompt dialog is held in the field.
            if (promptDialog != null) {
                promptDialog.dismiss();
            }
            promptDialog = builder.create();
            Window w = promptDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.token = view.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            w.setAttributes(lp);
            w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            promptDialog.show();
        }
    }

    /**
     * Null or empty candidates, or a missing input connection, commit nothing.
     */
    void commitCandidate(String candidate) {
        if (candidate != null && candidate.length() > 0) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                String privateFlag = getCurrentInputEditorInfo().privateImeOptions;
                String converted;
                // The plain convert() path is taken when the editor's privateImeOptions equals the
                // MARS_WORD string or when setting 33 is false. Otherwise convertToMarsWord() is
                // used.
                if ((privateFlag != null && privateFlag.equals(getString(R.string.MARS_WORD)))
                        || !CallaData.settings.getAsBoolean(CallaData.settingKeys[33])) {
                    converted = Recognition.convert(candidate);
                } else {
                    converted = Recognition.convertToMarsWord(candidate);
                }
                // Editors of type TYPE_NULL get one commitText call per
                // UTF-16 char instead of one call for the whole string.
                if (Recognition.englishMode && getCurrentInputEditorInfo().inputType == InputType.TYPE_NULL) {
                    for (int pos = 0; pos < converted.length(); pos++) {
                        ic.commitText(converted.substring(pos, pos + 1), 1);
                    }
                } else {
                    ic.commitText(converted, 1);
                }
            }
        }
    }

    /**
     * Null-tolerant helper so that callers can dismiss dialogs that were never created.
     */
    static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void resetComposition() {
        // Skipped during finishComposing's restore so that rebuilding the keyboard keeps the
        // recognized text.
        if (!updatingInput) {
            Recognition.recognizedText = null;
            CallaMsgHandler.broadcastEmptyMessage(20);
        }
    }

    /**
     * Returns null when the input view is not shown, and callers use that to skip dialogs and
     * insets. Landscape (orientation other than 0) NINE_PINYIN maps to landNinePanel, and every
     * other keyboard mode maps to keyboardView.
     */
    final View getActiveView() {
        View view = null;
        if (isInputViewShown()) {
            if (ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
                view = magicGridPanel;
            } else if (ImeDataInfo.mode == ViewMode.FULL_SCREEN) {
                view = fullScreenPanel;
            } else {
                if (CallaViewInfo.orientation == 0 || ImeDataInfo.mode != ViewMode.NINE_PINYIN) {
                    view = keyboardView;
                } else {
                    view = landNinePanel;
                }
            }
        }
        return view;
    }

    /**
     * Uses the same mode-to-panel choice as getActiveView, but without the isInputViewShown check,
     * so it also closes popups of a hidden panel.
     */
    final void refreshPanel() {
        if (ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
            if (magicGridPanel != null) {
                magicGridPanel.refreshKeyboard();
            }
        } else if (ImeDataInfo.mode == ViewMode.FULL_SCREEN) {
            if (fullScreenPanel != null) {
                fullScreenPanel.refreshKeyboard();
            }
        } else if (CallaViewInfo.orientation == 0 || ImeDataInfo.mode != ViewMode.NINE_PINYIN) {
            if (keyboardView != null) {
                keyboardView.closeKeyboard();
            }
        } else if (landNinePanel != null) {
            landNinePanel.hideWords();
        }
        if (wordsView != null) {
            wordsView.hideRows();
        }
    }

    /**
     * Used when a hardware keyboard is exposed. Unless the mode is already QWERTY_ENGLISH,
     * QWERTY_PINYIN, CANGJIE or ZHUYIN, it forces a QWERTY mode: English when the language index
     * is 4, pinyin for any other index.
     */
    private void resetLanguage() {
        imeLanguage = ImeDataInfo.getLanguageIndex();
        ImeDataInfo.nineEnglish = true;
        ImeDataInfo.resolveMode();
        if (ImeDataInfo.mode != ViewMode.QWERTY_ENGLISH && ImeDataInfo.mode != ViewMode.QWERTY_PINYIN
                && ImeDataInfo.mode != ViewMode.CANGJIE && ImeDataInfo.mode != ViewMode.ZHUYIN) {
            if (imeLanguage == 4) {
                ImeDataInfo.mode = ViewMode.QWERTY_ENGLISH;
            } else {
                ImeDataInfo.mode = ViewMode.QWERTY_PINYIN;
            }
            // Setting 28 is reset to "0" and saved only when the mode was forced.
            CallaData.settings.put(CallaData.settingKeys[28], "0");
            CallaData.saveSettings();
        }
    }

    final void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Used after this class has handled shift itself (shift+space, or a shift release), so that
     * the editor does not keep shift, alt or sym latched.
     */
    private void clearMetaState() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SYM_ON
                    | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON | KeyEvent.META_SHIFT_LEFT_ON
                    | KeyEvent.META_SHIFT_RIGHT_ON);
        }
    }

    /**
     * Outside a restore, it clears recognizedText and broadcasts messages 20 and 33. It then
     * relabels keys 16776966 and 16776968 of the current handwriting panel.
     */
    final void updateHints() {
        if (!updatingInput) {
            Recognition.recognizedText = null;
            CallaMsgHandler.broadcastEmptyMessage(20);
            CallaMsgHandler.broadcastEmptyMessage(33);
        }
        imeLanguage = ImeDataInfo.getLanguageIndex();
        String chineseHint = getResources().getString(R.string.sym_list_chinese);
        String englishHint = getResources().getString(R.string.sym_list_english);
        // For any language index other than 4, the magic grid or full-screen panel gets the
        // Chinese hint and a fixed two-mark label, and the method ends there.
        if (imeLanguage != 4) {
            if (ImeDataInfo.mode == ViewMode.MAGIC_GRID && magicGridPanel != null) {
                magicGridPanel.getKeyboardView().setKeyLabel(16776966, chineseHint);
                magicGridPanel.getKeyboardView().setKeyLabel(16776968, "\uff0c \u3002");
            }
            if (ImeDataInfo.mode == ViewMode.FULL_SCREEN && fullScreenPanel != null) {
                fullScreenPanel.getKeyboardView().setKeyLabel(16776966, chineseHint);
                fullScreenPanel.getKeyboardView().setKeyLabel(16776968, "\uff0c \u3002");
                return;
            }
            return;
        }
        // Language 4 relabels only the full-screen panel. A magic grid keeps its current labels.
        if (ImeDataInfo.mode == ViewMode.FULL_SCREEN && fullScreenPanel != null) {
            fullScreenPanel.getKeyboardView().setKeyLabel(16776966, englishHint);
            fullScreenPanel.getKeyboardView().setKeyLabel(16776968, ", .");
        }
    }

    /**
     * Rebuilds the input view for ImeDataInfo.mode. Panels belonging to other modes are
     * released, so at most one handwriting panel exists at a time.
     */
    final void reloadKeyboard() {
        // Hides the window first so that the delayed message 120 can show the rebuilt view again.
        if (showPending) {
            hideWindow();
        }
        if (wordsView != null) {
            wordsView.hideRows();
            // The first candidate row appears only for portrait nine-key pinyin, matching
            // showCandidates and onCreateCandidatesView.
            if (ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation == 0) {
                wordsView.setFirstRowVisible(true);
            } else {
                wordsView.setFirstRowVisible(false);
            }
        }
        setCandidatesViewShown(false);
        // With a hardware keyboard, the status icon shows the English keyboard icon for
        // QWERTY_PINYIN and the Chinese one for every other mode.
        if (hardKeyboardExposed) {
            if (ImeDataInfo.mode == ViewMode.QWERTY_PINYIN) {
                showStatusIcon(R.drawable.icon_en_keyboard);
            } else {
                showStatusIcon(R.drawable.icon_cn_keyboard);
            }
        } else {
            hideStatusIcon();
        }
        // Cleared here and set again only when a keyboard is built, so a mode without a layout
        // leaves hardware keys to the default handling.
        hardKeyboardListener = null;
        fullscreenRequested = true;
        if (ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
            // The two handwriting branches release the other handwriting panel, so at most one
            // exists at a time.
            handler.sendEmptyMessage(15);
            if (fullScreenPanel != null) {
                fullScreenPanel.release();
                fullScreenPanel = null;
            }
            if (magicGridPanel == null) {
                magicGridPanel = new MagicGridPanel(this);
            }
            magicGridPanel.layoutPanel();
            resetComposition();
            // The panel travels as the message object, immediately or after 500 ms when a show is
            // pending.
            handler.sendMessageDelayed(handler.obtainMessage(120, magicGridPanel), showPending ? 500 : 0);
            updateHints();
            previousViewMode = ImeDataInfo.mode;
            hardKeyboardListener = magicGridPanel.getKeyboardView();
        } else if (ImeDataInfo.mode == ViewMode.FULL_SCREEN) {
            handler.sendEmptyMessage(15);
            if (magicGridPanel != null) {
                magicGridPanel.release();
                magicGridPanel = null;
            }
            if (fullScreenPanel == null) {
                fullScreenPanel = new FullScreenPanel(this);
            }
            fullScreenPanel.layoutPanel();
            fullScreenPanel.resetStrokeOffset();
            resetComposition();
            handler.sendMessageDelayed(handler.obtainMessage(120, fullScreenPanel), showPending ? 500 : 0);
            updateHints();
            previousViewMode = ImeDataInfo.mode;
            hardKeyboardListener = fullScreenPanel.getKeyboardView();
        } else {
            if (fullScreenPanel != null) {
                fullScreenPanel.release();
                fullScreenPanel = null;
            }
            if (magicGridPanel != null) {
                magicGridPanel.release();
                magicGridPanel = null;
            }
            // Read before any library loads, because each branch below loads the pinyin library or
            // sets the language from this code.
            short languageCode = ImeDataInfo.getLanguageCode();
            if (CallaViewInfo.orientation == 0 || ImeDataInfo.mode != ViewMode.NINE_PINYIN) {
                int layoutRes = -1;
                if (landNinePanel != null) {
                    landNinePanel.release();
                    landNinePanel = null;
                }
                if (keyboardView == null) {
                    keyboardView = (CallaKeyboardView) LayoutInflater.from(this).inflate(R.layout.calla_keyboard_view, null);
                } else {
                    Keyboard keyboard = keyboardView.getKeyboard();
                    // Keeps a shift state from an existing CallaKeyboard that has a shift key at
                    // an index above 0, but only while the stored state is SHIFT_OFF.
                    if (shiftState == ShiftState.SHIFT_OFF && keyboard != null && keyboard.getShiftKeyIndex() > 0
                            && (keyboard instanceof CallaKeyboard)) {
                        shiftState = ((CallaKeyboard) keyboard).getShiftState();
                    }
                }
                if (ImeDataInfo.mode == ViewMode.NINE_PINYIN) {
                    layoutRes = R.xml.nine_pinyin;
                } else if (ImeDataInfo.mode == ViewMode.NINE_ENGLISH) {
                    layoutRes = R.xml.nine_english;
                } else if (ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR) {
                    layoutRes = R.xml.nine_multi_char;
                } else if (ImeDataInfo.mode == ViewMode.NINE_NUMBER) {
                    layoutRes = R.xml.nine_number;
                } else if (ImeDataInfo.mode == ViewMode.QWERTY_PINYIN) {
                    layoutRes = R.xml.qwerty_pinyin;
                } else if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH) {
                    layoutRes = R.xml.qwerty_english;
                } else if (ImeDataInfo.mode == ViewMode.BIHUA) {
                    layoutRes = R.xml.bihua;
                } else if (ImeDataInfo.mode == ViewMode.CANGJIE) {
                    layoutRes = R.xml.cangjie;
                } else if (ImeDataInfo.mode == ViewMode.ZHUYIN) {
                    layoutRes = R.xml.zhuyin;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_CHS) {
                    layoutRes = R.xml.qwerty_punct_chs;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_CHS_EXT) {
                    layoutRes = R.xml.qwerty_punct_chs_ext;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_ENG) {
                    layoutRes = R.xml.qwerty_punct_eng;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_ENG_EXT) {
                    layoutRes = R.xml.qwerty_punct_eng_ext;
                } else if (ImeDataInfo.mode == ViewMode.PHONE_PUNC) {
                    layoutRes = R.xml.nine_phone_punct;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_WEB) {
                    layoutRes = R.xml.qwerty_punct_web;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_WEB_EXT) {
                    layoutRes = R.xml.qwerty_punct_web_ext;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_FACE) {
                    layoutRes = R.xml.qwerty_punct_face;
                } else if (ImeDataInfo.mode == ViewMode.PUNCT_FACE_EXT) {
                    layoutRes = R.xml.qwerty_punct_face_ext;
                } else if (ImeDataInfo.mode == ViewMode.CUSTOM_SYMBOL) {
                    layoutRes = R.xml.custom_symbol_list;
                }
                // Any mode not listed above, such as NONE, posts message 110, and the old keyboard
                // stays in keyboardView.
                if (layoutRes == -1) {
                    handler.sendMessage(handler.obtainMessage(110));
                } else {
                    CallaKeyboard keyboard = new CallaKeyboard(this, layoutRes);
                    if (ImeDataInfo.mode == ViewMode.CUSTOM_SYMBOL) {
                        // label the first twelve keys with the user's saved symbols
                        DictionaryDB dictionary = new DictionaryDB(this);
                        Cursor cursor = dictionary.getAllWords();
                        int count = cursor.getCount();
                        for (Keyboard.Key key : keyboard.getKeys()) {
                            int code = key.codes[0];
                            // Only keys coded 1 to 12 that have a saved row are relabelled, using
                            // row code-1. With 5 saved words, keys 1–5 take rows 0–4 and keys 6–12
                            // keep their XML labels.
                            if (code > 0 && code <= 12 && code <= count) {
                                cursor.moveToPosition(code - 1);
                                key.label = cursor.getString(cursor.getColumnIndexOrThrow("word"));
                            }
                        }
                        cursor.close();
                        dictionary.close();
                    }
                    keyboardView.setKeyboard(keyboard);
                    ImeDataInfo.view = keyboardView;
                    hardKeyboardListener = keyboardView;
                    // Alphabetic modes load the pinyin library for the language code, and every
                    // other mode only records the language.
                    if (ImeDataInfo.isAlphabetic()) {
                        Recognition.loadPinyinLibrary(languageCode, false);
                    } else {
                        ImeDataInfo.setLanguageByCode(languageCode);
                    }
                    // previousViewMode is not updated while a punctuation keyboard is shown, so
                    // onStartInput() restores the earlier mode.
                    if (!ImeDataInfo.isPunctuation()) {
                        previousViewMode = ImeDataInfo.mode;
                    }
                    // The label of key 16776969 follows nineEnglish, the same way
                    // toggleEnglishMode labels it.
                    if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH) {
                        if (ImeDataInfo.nineEnglish) {
                            keyboardView.setKeyLabel(16776969, getResources().getString(R.string.en_cn_switch_chinese));
                        } else {
                            keyboardView.setKeyLabel(16776969, getResources().getString(R.string.en_cn_switch_english));
                        }
                    }
                    // Caps lock always decides the state applied to the new keyboard.
                    if (Recognition.capsLock) {
                        shiftState = ShiftState.SHIFT_LOCKED;
                    } else {
                        shiftState = ShiftState.SHIFT_OFF;
                    }
                    // Only the three English-letter modes receive the shift state; every other
                    // keyboard keeps its default.
                    if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH || ImeDataInfo.mode == ViewMode.NINE_ENGLISH
                            || ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR) {
                        keyboard.applyShiftState(shiftState);
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(120, keyboardView), showPending ? 500 : 0);
                }
            } else {
                // Landscape NINE_PINYIN uses its own panel instead of keyboardView, so it reuses
                // or builds that panel and hides its recognition area before the pinyin library
                // loads.
                if (landNinePanel == null) {
                    landNinePanel = new LandNineKeyboardPanel(this);
                }
                landNinePanel.getKeyboardAsView();
                landNinePanel.hideRecognition();
                Recognition.loadPinyinLibrary(languageCode, false);
                handler.sendMessageDelayed(handler.obtainMessage(120, landNinePanel), showPending ? 500 : 0);
                previousViewMode = ImeDataInfo.mode;
                hardKeyboardListener = landNinePanel.getKeyboardView();
            }
        }
    }

    /**
     * Tells hideWindow and onFinishInput whether a composition needs finishComposing. For
     * landscape nine-key pinyin it asks the panel, and otherwise it checks for a second-row
     * selection.
     */
    final boolean hasCandidates() {
        if (ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation != 0
                && landNinePanel != null) {
            return landNinePanel.isWordsShowing();
        }
        if (wordsView != null) {
            return wordsView.hasSecondRowSelection();
        }
        return false;
    }

    /**
     * Resets the full-screen stroke offset and hides the landscape recognition area and the word
     * rows.
     */
    final void refreshCandidates() {
        if (fullScreenPanel != null) {
            fullScreenPanel.resetStrokeOffset();
        }
        if (landNinePanel != null) {
            landNinePanel.hideRecognition();
        }
        if (wordsView != null) {
            // The strip itself is hidden only on the hardware-keyboard path, outside the cover and
            // while its container is visible. In every other case only the rows are emptied.
            if (hardKeyboardExposed && !customInputActive) {
                ViewGroup container = (ViewGroup) wordsView.getParent();
                if (container != null && container.getVisibility() == View.VISIBLE) {
                    setCandidatesViewShown(false);
                }
            }
            wordsView.hideRows();
        }
    }

    /**
     * When the cover was never built, it falls back to finishComposing. Otherwise the cover
     * becomes the input view, and the flag set here keeps it shown even with a hardware keyboard.
     */
    void showWordsContainer() {
        if (coverView == null) {
            finishComposing();
        } else {
            setInputView(coverView);
            customInputActive = true;
            setCandidatesViewShown(false);
            showWindow(true);
            ImeDataInfo.view = coverView;
        }
    }

    /**
     * Alphabetic modes always continue. Non-alphabetic modes continue only when association is
     * enabled and the mode is MAGIC_GRID or FULL_SCREEN. Example: BIHUA returns at once, and
     * FULL_SCREEN with association off returns too.
     */
    final void showCandidates() {
        if ((!Recognition.associateEnabled && !ImeDataInfo.isAlphabetic())
                || (!ImeDataInfo.isAlphabetic()
                && ImeDataInfo.mode != ViewMode.MAGIC_GRID
                && ImeDataInfo.mode != ViewMode.FULL_SCREEN)) {
            return;
        }
        if (ImeDataInfo.mode != ViewMode.NINE_PINYIN || CallaViewInfo.orientation == 0) {
            // Normally onCreateCandidatesView has already built the strip. This covers the case
            // where it has not, sizing the first row the same way.
            if (wordsView == null) {
                wordsView = new WordsView(this);
                if (ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation == 0) {
                    wordsView.setFirstRowVisible(true);
                } else {
                    wordsView.setFirstRowVisible(false);
                }
                detachFromParent(wordsView);
                setCandidatesView(wordsView);
            }
            if (wordsView.getVisibility() != View.VISIBLE) {
                wordsView.setVisibility(View.VISIBLE);
            }
            // When the hardware keyboard is exposed, the window may not be visible yet, so it is
            // shown here to make the candidates appear.
            if (hardKeyboardExposed) {
                ImeDataInfo.view = wordsView;
                showWindow(false);
            }
            // Only nine-key pinyin fills the first row, with the pinyin choices; every mode fills
            // the second row with Recognition.candidates.
            if (ImeDataInfo.mode == ViewMode.NINE_PINYIN) {
                wordsView.setFirstRowWords(Recognition.pinyinCandidates);
            }
            wordsView.setSecondRowWords(Recognition.candidates);
            setCandidatesViewShown(true);
            if (ImeDataInfo.mode == ViewMode.FULL_SCREEN && fullScreenPanel != null) {
                fullScreenPanel.refreshCandidates();
                // the strip above the panel takes touches while it shows, not strokes
                fullScreenPanel.setStrokeOffset();
            }
            // Requests a new layout of the active view so that it is measured again with the strip
            // shown. Landscape nine-key pinyin skips all of this and uses the panel's own
            // recognition area.
            View activeView = getActiveView();
            if (activeView != null) {
                activeView.requestLayout();
                return;
            }
            return;
        }
        landNinePanel.showRecognition();
    }

    /**
     * Offers six punctuation candidates chosen by imeLanguage. Indexes 0 and 1 share one set, 2
     * has another, and every other index, including 4 and -1, gets a third set. The
     * newline-separated string is split into at most 6 lines.
     */
    void showDefaultPunctuation() {
        String punctuation;
        switch (imeLanguage) {
            case 0:
            case 1:
                punctuation = "\u2014\n\uff01\n\uff1f\n\u3001\n\uff0c\n\u3002";
                break;
            case 2:
                punctuation = "\u30fc\n\uff5e\n\uff01\n\uff1f\n\u3001\n\u3002";
                break;
            default:
                punctuation = "\u201c\n\u201d\n!\n?\n,\n.";
                break;
        }
        // predictInput is cleared so the punctuation list is not treated as a prediction for
        // earlier input.
        Recognition.predictInput = "";
        Recognition.candidates.clear();
        Recognition.addLines(Recognition.candidates, punctuation, 6);
        showCandidates();
    }

    /**
     * Always hides the candidate rows. The restore below runs only while the cover is active, so
     * repeated calls are harmless.
     */
    final void finishComposing() {
        refreshCandidates();
        if (customInputActive) {
            customInputActive = false;
            updatingInput = true;
            if (wordsView != null) {
                wordsView.setVisibility(View.VISIBLE);
            }
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
            // prepareWordsContainer sets inputType to previousInputType, so coming back from the
            // cover reloads the keyboard unless onStartInput has since stored another type.
            if (previousInputType == inputType) {
                reloadKeyboard();
            }
            // keepComposition is set by the back key while the cover is shown. An alphabetic mode
            // with composing text then re-feeds it with key 0x00FF. Without the flag, the
            // candidates are dropped.
            if (CallaData.keepComposition) {
                CallaData.keepComposition = false;
                if (ImeDataInfo.isAlphabetic() && CallaData.spannable.length() > 0) {
                    Recognition.onKeyInput(getCurrentInputConnection(), (short) 0x00FF);
                }
            } else {
                Recognition.candidates.clear();
            }
            updatingInput = false;
        }
    }

    /**
     * Any exception, such as missing editor info, counts as another package's editor.
     */
    final boolean isOwnPackageEditor() {
        boolean isOwn = false;
        try {
            isOwn = getPackageName().equals(getCurrentInputEditorInfo().packageName);
        } catch (Exception e) {
        }
        return isOwn;
    }

    final void showExitDialog() {
        View view = getActiveView();
        // When no view is ready, it retries through message 500 after 100 ms instead of showing an
        // unattached dialog.
        if (view == null || !view.isShown() || view.getWindowToken() == null) {
            handler.sendEmptyMessageDelayed(500, 100);
            return;
        }
        // The full-screen panel's popup is dismissed first so that it does not sit over the
        // dialog.
        if (ImeDataInfo.mode == ViewMode.FULL_SCREEN) {
            fullScreenPanel.dismissPopup();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true)
                .setIcon(R.drawable.icon_ime_small).setTitle(getString(R.string.com_syririx_app))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_ok, new PaymentClickListener(this))
                .setMessage(R.string.license_expired_message);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        exitDialog = builder.create();
        Window w = exitDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.token = view.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        w.setAttributes(lp);
        w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The dismiss listener is set only on this dialog; the prompt and dictionary dialogs have
        // none.
        exitDialog.setOnDismissListener(new ImeDismissListener(this));
        exitDialog.show();
    }

    /**
     * When sound is off or the ringer is not normal, the thread is woken once and the reference
     * dropped. Otherwise a thread is ensured, and a new one is started after resetSoundThread,
     * then woken once. notify() must run inside synchronized on the thread object, or it throws
     * IllegalMonitorStateException.
     */
    final void updateSoundThread() {
        if (!soundEnabled || ringerSilent) {
            if (soundThread != null) {
                synchronized (soundThread) {
                    soundThread.notify();
                }
                soundThread = null;
            }
        } else {
            if (audioManager == null) {
                // Fills audioManager and refreshes ringerSilent, so the first enabled call after
                // onCreate has a current ringer mode.
                checkRingerMode();
            }
            if (soundThread == null || !soundThreadStarted) {
                soundThreadStarted = true;
                soundThread = new SoundEffectThread(this);
                soundThread.start();
            }
            synchronized (soundThread) {
                soundThread.notify();
            }
        }
    }

    /**
     * Follows the same wake-and-drop or ensure-and-wake pattern as updateSoundThread. Only
     * vibrateEnabled controls it; the ringer mode is not checked.
     */
    final void updateVibrateThread() {
        if (!vibrateEnabled) {
            if (vibrateThread != null) {
                synchronized (vibrateThread) {
                    vibrateThread.notify();
                }
                vibrateThread = null;
            }
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrateThread == null || !vibrateThreadStarted) {
            vibrateThreadStarted = true;
            vibrateThread = new VibrateThread(this);
            vibrateThread.start();
        }
        synchronized (vibrateThread) {
            vibrateThread.notify();
        }
    }

    private void checkRingerMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        ringerSilent = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Does nothing while keyboardView is null. In QWERTY_ENGLISH it only relabels key 16776969.
     * With nineEnglish it also reapplies the caps-lock shift state and sends message 16 with
     * languageCodes[1] as arg1. Any other mode switches to NINE_ENGLISH or NINE_MULTI_CHAR
     * according to nineEnglish and rebuilds.
     */
    public final void toggleEnglishMode() {
        if (keyboardView != null) {
            if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH) {
                if (ImeDataInfo.nineEnglish) {
                    keyboardView.setKeyLabel(16776969, getResources().getString(R.string.en_cn_switch_chinese));
                    if (Recognition.capsLock) {
                        shiftState = ShiftState.SHIFT_LOCKED;
                    } else {
                        shiftState = ShiftState.SHIFT_OFF;
                    }
                    ((CallaKeyboard) keyboardView.getKeyboard()).applyShiftState(shiftState);
                    handler.sendMessage(handler.obtainMessage(16, ImeDataInfo.languageCodes[1], 0));
                } else {
                    keyboardView.setKeyLabel(16776969, getResources().getString(R.string.en_cn_switch_english));
                }
            } else {
                if (ImeDataInfo.nineEnglish) {
                    ImeDataInfo.mode = ViewMode.NINE_ENGLISH;
                } else {
                    ImeDataInfo.mode = ViewMode.NINE_MULTI_CHAR;
                }
                reloadKeyboard();
            }
        }
    }

    public final void showDictionaryDialog() {
        AlertDialog.Builder builder;
        View view = getActiveView();
        // Clears the candidates and sends message 23 before building the chooser, but only when
        // the active view can host an attached dialog.
        if (view != null && view.isShown() && view.getWindowToken() != null) {
            Recognition.candidates.clear();
            handler.sendEmptyMessage(23);
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setIcon(R.drawable.icon_ime_small);
            builder.setNegativeButton(R.string.dialog_button_cancel, null);
            builder.setPositiveButton(R.string.dialog_button_default, new ResetClickListener(this));
            int position = ImeDataInfo.getModeIndex();
            DictionaryDB dictionary = new DictionaryDB(this);
            Cursor cursor = dictionary.getAllWords();
            // The checked item is the current mode index. The item array depends on whether the
            // dictionary holds any saved words, so the cursor is needed only for its count and is
            // closed right after.
            builder.setSingleChoiceItems(cursor.getCount() <= 0 ? R.array.strings_predefined_path
                    : R.array.strings_custom_path, position, new ImeChoiceClickListener(this, position));
            builder.setTitle(getString(R.string.com_syririx_app));
            cursor.close();
            dictionary.close();
            if (dictionaryDialog != null) {
                dictionaryDialog.dismiss();
            }
            dictionaryDialog = builder.create();
            Window w = dictionaryDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.token = view.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            w.setAttributes(lp);
            w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dictionaryDialog.show();
        }
    }

    /**
     * The candidates' frame lies in the service's fullscreen area, which the platform (since API
     * 28) shows or hides with the candidates, outside fullscreen mode, only when the extract view
     * changes; going through that change lets the area follow the candidates. (Fullscreen mode
     * sets the extract view up anew each time it starts.)
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        if (!isFullscreenMode()) {
            setExtractViewShown(false);
            setExtractViewShown(true);
        }
    }

    @Override
    public void hideWindow() {
        // Finishes a composition or a shown cover before hiding, then dismisses the dialogs
        // attached to this window and closes the panel popups and the toast.
        if (hasCandidates() || customInputActive) {
            finishComposing();
        }
        dismissDialog(dictionaryDialog);
        dismissDialog(promptDialog);
        dismissDialog(exitDialog);
        refreshPanel();
        cancelToast();
        super.hideWindow();
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Only on the soft-keyboard path with the strip visible and no cover. The insets start at
        // the top of the strip, so the app content ends above it. Example: visible bottom 1920,
        // view height 600 and strip height 120 give 1920-600-120 = 1200.
        if (wordsView != null && !hardKeyboardExposed && !customInputActive) {
            ViewGroup container = (ViewGroup) wordsView.getParent();
            if (container != null && container.getVisibility() == View.VISIBLE) {
                View view = getActiveView();
                if (view != null) {
                    Rect r = new Rect();
                    view.getGlobalVisibleRect(r);
                    outInsets.visibleTopInsets = (r.bottom - view.getMeasuredHeight())
                            - wordsView.getMeasuredHeight();
                    outInsets.contentTopInsets = outInsets.visibleTopInsets;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The dialogs are dismissed on every configuration change, and the keyboard is rebuilt
        // only when a hardware keyboard is exposed.
        hardKeyboardExposed = newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
        if (wordsView != null) {
            wordsView.hideRows();
        }
        // When hardKeyboardExposed is true, the layout language is reset and the keyboard rebuilt.
        if (hardKeyboardExposed) {
            resetLanguage();
            reloadKeyboard();
        }
        dismissDialog(dictionaryDialog);
        dismissDialog(promptDialog);
        dismissDialog(exitDialog);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared on every creation. While it is false, onKeyDown lets the menu key reach the
        // default handling.
        CallaData.startupChecked = false;
        // Data is loaded at most once per process. copyAssets runs only while initialized is
        // false, and its result is stored.
        if (CallaData.initialized || (CallaData.initialized = CallaData.copyAssets(getApplication()))) {
            // Clears the handler list first so that broadcasts reach only this instance's handler.
            CallaMsgHandler.clearHandlers();
            CallaMsgHandler.register(handler);
            Recognition.registerHandler();
            customInputActive = false;
            checkRingerMode();
            // If init throws, the method returns before the receiver is registered and before
            // hardKeyboardExposed is read.
            try {
                CallaData.init(this);
            } catch (Exception e) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CALL);
            registerReceiver(screenReceiver, filter);
            hardKeyboardExposed = getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
            return;
        }
        // Reached only when copyAssets has failed. It sends message 555 at most once per instance.
        if (firstLaunchPending) {
            firstLaunchPending = false;
            handler.sendEmptyMessage(555);
        }
    }

    @Override
    public View onCreateCandidatesView() {
        // Reuses the strip across calls. It is detached because the platform adds the returned
        // view to its own frame, and it starts hidden until showCandidates.
        if (wordsView == null) {
            wordsView = new WordsView(this);
        }
        if (ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation == 0) {
            wordsView.setFirstRowVisible(true);
        } else {
            wordsView.setFirstRowVisible(false);
        }
        detachFromParent(wordsView);
        setCandidatesViewShown(false);
        return wordsView;
    }

    @Override
    public View onCreateInputView() {
        // No view is offered until data is initialized.
        if (!CallaData.initialized) {
            return null;
        }
        if (ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
            if (magicGridPanel == null) {
                magicGridPanel = new MagicGridPanel(this);
            }
            magicGridPanel.layoutPanel();
            resetComposition();
            updateHints();
            return magicGridPanel;
        } else if (ImeDataInfo.mode == ViewMode.FULL_SCREEN) {
            if (fullScreenPanel == null) {
                fullScreenPanel = new FullScreenPanel(this);
            }
            fullScreenPanel.layoutPanel();
            resetComposition();
            updateHints();
            return fullScreenPanel;
        } else {
            if (keyboardView == null) {
                keyboardView = (CallaKeyboardView) LayoutInflater.from(this).inflate(R.layout.calla_keyboard_view, null);
            }
            return keyboardView;
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        // Turning both flags off before calling the update methods makes them wake their threads
        // once and drop the references.
        vibrateEnabled = false;
        updateVibrateThread();
        soundEnabled = false;
        updateSoundThread();
        Recognition.reset();
        CallaLibrary.clearLoadedLibraries();
        if (magicGridPanel != null) {
            magicGridPanel.release();
            magicGridPanel = null;
        }
        if (fullScreenPanel != null) {
            fullScreenPanel.release();
            fullScreenPanel = null;
        }
        if (landNinePanel != null) {
            landNinePanel.release();
            landNinePanel = null;
        }
        if (keyboardView != null) {
            keyboardView.release();
            keyboardView = null;
        }
        if (coverView != null) {
            WordsContainer cover = (WordsContainer) coverView.findViewById(R.id.popup_layout);
            cover.release();
            coverView = null;
        }
        CallaMsgHandler.clearHandlers();
        super.onDestroy();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen is used only when it was requested, orientation is not 0, and
        // hardKeyboardExposed is false.
        if (!fullscreenRequested || CallaViewInfo.orientation == 0 || hardKeyboardExposed) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // A device with no hardware keys, or a hidden hardware keyboard, always shows the input
        // view. An exposed hardware keyboard shows it only while the cover is active.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
            return true;
        }
        if (!hardKeyboardExposed) {
            return true;
        }
        if (hardKeyboardExposed && customInputActive) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Finishes a composition or a shown cover when the editor goes away, and closes the toast.
        if (hasCandidates() || customInputActive) {
            finishComposing();
        }
        cancelToast();
    }

    @Override
    public void onInitializeInterface() {
        // Tears down the cover first, then releases every panel and view so that the next
        // onCreateInputView and reloadKeyboard rebuild them with the metrics updated here.
        finishComposing();
        CallaViewInfo.updateMetrics(this);
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText("", 1);
            // The pinyin reload flag is raised only when an editor is connected, alongside
            // clearing its composing text.
            Recognition.pinyinReloadNeeded = true;
        }
        if (magicGridPanel != null) {
            magicGridPanel.release();
            magicGridPanel = null;
        }
        if (fullScreenPanel != null) {
            fullScreenPanel.release();
            fullScreenPanel = null;
        }
        if (landNinePanel != null) {
            landNinePanel.release();
            landNinePanel = null;
        }
        if (keyboardView != null) {
            keyboardView.release();
            keyboardView = null;
        }
        if (coverView != null) {
            WordsContainer cover = (WordsContainer) coverView.findViewById(R.id.popup_layout);
            cover.release();
            coverView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the menu key the candidates strip is hidden, and once the startup check has
        // passed the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            setCandidatesViewShown(false);
            if (CallaData.startupChecked) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else if (!isInputViewShown() && !hardKeyboardExposed) {
            return super.onKeyDown(keyCode, event);
        } else {
            InputConnection ic;
            shiftKeyConsumed = false;
            // Shift+space sends message 200, clears the editor's meta state and marks shift as
            // used so that onKeyUp ignores the shift release.
            if (keyCode == KeyEvent.KEYCODE_SPACE && event.isShiftPressed()) {
                handler.sendMessage(handler.obtainMessage(200));
                clearMetaState();
                shiftKeyConsumed = true;
                return true;
            }
            // Reset for every handled key. Only back with the cover shown sets it again, just
            // before finishComposing reads it.
            CallaData.keepComposition = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelToast();
                if (customInputActive) {
                    CallaData.keepComposition = true;
                    finishComposing();
                    return true;
                }
                // Back drops the composing text, lets the default handling act on the key, and
                // then hides the strip.
                if (ImeDataInfo.isAlphabetic() && CallaData.spannable.length() > 0) {
                    CallaData.spannable.clear();
                }
                boolean handled = super.onKeyDown(keyCode, event);
                setCandidatesViewShown(false);
                return handled;
            } else if (ImeDataInfo.isAlphabetic()) {
                // Arrow keys are swallowed while composing, so the cursor cannot move away from
                // the composition.
                if (CallaData.spannable.length() > 0
                        && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    return true;
                }
                // D-pad center clears the candidates, sends message 23 and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    handler.sendEmptyMessage(23);
                    Recognition.candidates.clear();
                    return true;
                } else if (hardKeyboardListener == null) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    // map the hardware key to the code of the matching on-screen key, -888 if none
                    int key = -888;
                    // Alt disables every mapping. Letters map only in QWERTY_ENGLISH with
                    // nineEnglish, QWERTY_PINYIN, CANGJIE and ZHUYIN: KEYCODE_C (31) gives
                    // 31-29+97 = 99. In NINE_ENGLISH and NINE_PINYIN, KEYCODE_2 to KEYCODE_9 map
                    // to 50–57: KEYCODE_5 (12) gives 12-8+49 = 53. KEYCODE_1 is not mapped.
                    if (!event.isAltPressed()) {
                        if (keyCode == KeyEvent.KEYCODE_SPACE) {
                            key = 16711742;
                        } else if (keyCode == KeyEvent.KEYCODE_DEL && CallaData.spannable.length() > 0) {
                            key = 16711747;
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            key = 16711746;
                        } else if (keyCode < KeyEvent.KEYCODE_A || keyCode > KeyEvent.KEYCODE_Z
                                || ((ImeDataInfo.mode != ViewMode.QWERTY_ENGLISH || !ImeDataInfo.nineEnglish)
                                && ImeDataInfo.mode != ViewMode.QWERTY_PINYIN
                                && ImeDataInfo.mode != ViewMode.CANGJIE
                                && ImeDataInfo.mode != ViewMode.ZHUYIN)) {
                            if ((ImeDataInfo.mode == ViewMode.NINE_ENGLISH
                                    || ImeDataInfo.mode == ViewMode.NINE_PINYIN)
                                    && keyCode > KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                                key = (keyCode - KeyEvent.KEYCODE_1) + 49;
                            }
                        } else {
                            key = (keyCode - KeyEvent.KEYCODE_A) + 97;
                        }
                    }
                    if (key != -888) {
                        hardKeyboardListener.onHardKey(key);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                        return super.onKeyDown(keyCode, event);
                    } else {
                        // Any other unmapped key with a valid selected candidate commits that
                        // candidate (only while composing), forwards the key to the editor, and
                        // clears the composition and the strip.
                        ic = getCurrentInputConnection();
                        if (ic == null || Recognition.selectIndex < 0
                                || Recognition.selectIndex >= Recognition.candidates.size()) {
                            return super.onKeyDown(keyCode, event);
                        }
                        if (CallaData.spannable.length() > 0) {
                            commitCandidate((String) Recognition.candidates.get(Recognition.selectIndex));
                        }
                        ic.sendKeyEvent(event);
                        CallaData.spannable.clear();
                        Recognition.candidates.clear();
                        refreshCandidates();
                        return true;
                    }
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing shift in QWERTY English toggles the on-screen shift key, unless
        // that shift was part of shift+space.
        if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH && hardKeyboardListener != null
                && !shiftKeyConsumed && (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
            hardKeyboardListener.onHardKey(Keyboard.KEYCODE_SHIFT);
            clearMetaState();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Stored before the init check, so finishComposing compares against the current editor
        // even when setup fails.
        inputType = attribute.inputType;
        if (CallaData.initialized || (CallaData.initialized = CallaData.copyAssets(getApplication()))) {
            CallaData.spannable.clear();
            Recognition.candidates.clear();
            imeLanguage = ImeDataInfo.getLanguageIndex();
            // Brings back the last non-punctuation mode, so a punctuation keyboard does not carry
            // over into a new editor.
            if (previousViewMode != ViewMode.NONE && ImeDataInfo.mode != previousViewMode) {
                ImeDataInfo.mode = previousViewMode;
            }
            // With a hardware keyboard the strip must exist before it is used, and resetLanguage
            // forces a QWERTY mode.
            if (hardKeyboardExposed) {
                if (wordsView == null) {
                    wordsView = new WordsView(this);
                }
                resetLanguage();
            }
            // A handwriting mode becomes MAGIC_GRID only when isMagicGrid() is true and the
            // language is not 4. Language 4 with the magic-grid flag becomes FULL_SCREEN and
            // updates the stored choice through setFullScreen(). Any other case becomes
            // FULL_SCREEN.
            if (ImeDataInfo.mode == ViewMode.MAGIC_GRID || ImeDataInfo.mode == ViewMode.FULL_SCREEN) {
                if (ImeDataInfo.isMagicGrid()) {
                    if (imeLanguage != 4) {
                        ImeDataInfo.mode = ViewMode.MAGIC_GRID;
                    } else {
                        ImeDataInfo.mode = ViewMode.FULL_SCREEN;
                        ImeDataInfo.setFullScreen();
                    }
                } else {
                    ImeDataInfo.mode = ViewMode.FULL_SCREEN;
                }
            } else {
                ImeDataInfo.resolveMode();
            }
            // Each setting that cannot be read falls back to false, which turns that feature off.
            try {
                Recognition.associateEnabled = CallaData.settings.getAsBoolean(CallaData.settingKeys[10]);
            } catch (Exception e) {
                Recognition.associateEnabled = false;
            }
            try {
                soundEnabled = CallaData.settings.getAsBoolean(CallaData.settingKeys[9]);
            } catch (Exception e2) {
                soundEnabled = false;
            }
            try {
                vibrateEnabled = CallaData.settings.getAsBoolean(CallaData.settingKeys[30]);
            } catch (Exception e3) {
                vibrateEnabled = false;
            }
            switch(attribute.inputType&InputType.TYPE_MASK_CLASS){
				case InputType.TYPE_CLASS_TEXT:
					 int textVariation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
	                    // Email, password, visible-password and URI fields, and fields that
	                    // capitalize every character, switch to an English-letter mode. Pinyin
	                    // class 0 gives QWERTY_ENGLISH. Portrait with any other class gives
	                    // NINE_MULTI_CHAR. Landscape gives NINE_MULTI_CHAR only for class 1 and
	                    // QWERTY_ENGLISH otherwise.
	                    if (textVariation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
		                    || textVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD
		                    || textVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
		                    || textVariation == InputType.TYPE_TEXT_VARIATION_URI
		                    || (attribute.inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
		                if (ImeDataInfo.mode != ViewMode.QWERTY_ENGLISH
			                    && ImeDataInfo.mode != ViewMode.NINE_MULTI_CHAR) {
		                    int defaultMode = ImeDataInfo.getPinyinClass();
		                    if (defaultMode == 0 || (CallaViewInfo.orientation != 0 && defaultMode != 1)) {
			                    ImeDataInfo.mode = ViewMode.QWERTY_ENGLISH;
		                    } else {
			                    ImeDataInfo.mode = ViewMode.NINE_MULTI_CHAR;
		                    }
		                }
		                ImeDataInfo.nineEnglish = false;
		                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
			                shiftState = ShiftState.SHIFT_LOCKED;
		                } else {
			                shiftState = ShiftState.SHIFT_OFF;
		                }
					}
					break;
					
				// Date/time, number and phone fields all use the nine-key number layout; every
				// other class keeps the mode chosen above.
				case InputType.TYPE_CLASS_DATETIME:
	                ImeDataInfo.mode = ViewMode.NINE_NUMBER;
					break;
					
				case InputType.TYPE_CLASS_NUMBER:
	                ImeDataInfo.mode = ViewMode.NINE_NUMBER;
					break;
					
				case InputType.TYPE_CLASS_PHONE:
	                ImeDataInfo.mode = ViewMode.NINE_NUMBER;
					break;
				
				default:
					break;
				}
            // The cover is torn down before the keyboard is rebuilt for the mode chosen above.
            finishComposing();
            reloadKeyboard();
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        // A positive dataStatus is re-evaluated on every input view start.
        if (CallaData.dataStatus > 0) {
            CallaData.dataStatus = CallaData.checkTrialStatus();
        }
        // A negative status shows the expiry dialog in every editor except those of this service's
        // own package.
        if (CallaData.dataStatus < 0 && !isOwnPackageEditor()) {
            showExitDialog();
        }
    }
}
