/*
 * Runs the IME's numbered commands on the handler's thread: each msg.what picks one action, such
 * as sending keys or context-menu actions through the current InputConnection, committing or
 * composing text, switching ImeDataInfo.mode and reloading the keyboard, or launching the
 * settings, error and exit screens. Most cases read and change shared static state: the composing
 * buffer CallaData.spannable, Recognition.candidates and the view mode. That is why they clear the
 * buffer and candidates before changing the mode and calling ime.reloadKeyboard(). Text-editing
 * cases are skipped while CallaData.dataStatus is negative, unless the editor belongs to this
 * package. Some cases post follow-ups to this handler: 31 posts 32 after 500 ms, and 300 posts 301
 * after 800 ms.
 */
package com.syririx.nine.shouxie;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.Recognition;
import com.syririx.nine.shouxie.settings.AlertFatalError;
import com.syririx.nine.shouxie.view.CallaKeyboard;
import com.syririx.nine.shouxie.view.CallaViewInfo;

/********************************************************************************
 * <p>
 * ImeMessageHandler
 * <p>
 * 定义输入法的消息处理。
 * </p>
 ********************************************************************************
 */
final class ImeMessageHandler extends Handler 
{
	private CallaIME ime;

	ImeMessageHandler(CallaIME ime) 
	{
		this.ime = ime;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Fetched once for the cases that use it; cases 11 and 12 fetch their own connection
		// again.
		InputConnection connection = ime.getCurrentInputConnection();
		
		switch (msg.what) 
		{
		case 11:
		{
			// A negative dataStatus blocks key input to other apps' editors but still lets the
			// IME's own package editors receive it.
			if (CallaData.dataStatus < 0 && !ime.isOwnPackageEditor())
				break;

			// 发送特殊按键
			InputConnection keyConnection = ime.getCurrentInputConnection();
			if (keyConnection != null)
			{
				switch (msg.arg1)
				{
				case 16711741:
					ime.sendKeyChar('\t');
					break;
				case 16711742:
					ime.sendKeyChar(' ');
					break;
				case 16711746:
					ime.sendKeyChar('\n');
					break;
				// 退格
				case 16711747:
					// arg2 is a delete count. A count of 1 sends a real DEL key down/up pair. Any
					// other count removes that many characters before the cursor in one call, so
					// arg2 = 3 deletes three.
					if (msg.arg2 == 1)
					{
						keyConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						keyConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
						break;
					}
					keyConnection.deleteSurroundingText(msg.arg2, 0);
					break;
				// 删除光标后的文字
				case 16776976:
					// Deletes arg2 characters after the cursor, leaving text before it untouched.
					keyConnection.deleteSurroundingText(0, msg.arg2);
					break;
				default:
					// Only the low 16 bits of arg1 form the Android key code, e.g. 0x00AB0042 &
					// 0xFFFF gives 0x42.
					int keyCode = 0xffff & msg.arg1;
					keyConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
					keyConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
					break;
				}
			}
			
			// 清除候选列表
			if (msg.arg1 == 16711747 && ime.hasCandidates())
			{
				// Runs even when no connection was available: after a backspace, candidates are
				// dropped first and then composition is finished.
				Recognition.candidates.clear();
				ime.finishComposing();
			}
			break;
		}
		case 12:
		{
			if (CallaData.dataStatus < 0 && !ime.isOwnPackageEditor())
				break;

			InputConnection menuConnection = ime.getCurrentInputConnection();
			if (menuConnection != null)
				menuConnection.performContextMenuAction(msg.arg1);
			break;
		}
		case 15:
			Recognition.loadRecognizer();
			break;
		case 16:
			Recognition.loadPinyinLibrary((short) msg.arg1, false);
			break;
		case 21:
		{
			// Sets key 16776967 to the fullwidth comma after a commit in qwerty pinyin and stroke
			// modes; case 22 sets it to an apostrophe while typing.
			if (ImeDataInfo.mode == ViewMode.QWERTY_PINYIN ||
				ImeDataInfo.mode == ViewMode.BIHUA)
				ime.keyboardView.setKeyLabel(16776967, "\uff0c");
			
			// 刷新横屏候选显示
			if (CallaViewInfo.orientation != 0 && ImeDataInfo.mode == ViewMode.NINE_PINYIN)
			{
				ime.landNinePanel.refreshCandidates();
			}
			
			// The key relabel and landscape refresh above run before this gate, so they happen
			// even when the commit itself is blocked.
			if (CallaData.dataStatus < 0 && !ime.isOwnPackageEditor())
				break;
			
			String cand = (String)msg.obj;			
			if (ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR)
			{
				// Multi-char mode cancels the pending timed commit (301) and commits the buffer
				// joined with cand, e.g. buffer "ab" and cand "c" give "abc", while a null cand
				// commits just "ab"; the buffer is then emptied.
				removeMessages(301);
				
				// 多字模式小写切换
				if (ime.keyboardView != null &&
					((CallaKeyboard)(ime.keyboardView.getKeyboard())).getShiftState() == CallaKeyboard.ShiftState.SHIFT_ON)
				{
					ime.keyboardView.setShifted(false);
				}
				
				cand = cand == null ? CallaData.spannable.toString() : CallaData.spannable.toString() + cand;
				CallaData.spannable.clear();

			}
			
			synchronized (this) 
			{
				// Nothing is committed for null or empty text, e.g. an empty buffer with a null
				// cand.
				if (cand != null && cand.length() != 0) 
				{ 
					ime.commitCandidate(cand);
				}
			}
			break;
		}
		case 22:
			if (ImeDataInfo.mode == ViewMode.QWERTY_PINYIN ||
				ImeDataInfo.mode == ViewMode.BIHUA)
				ime.keyboardView.setKeyLabel(16776967, "'");
			

			// Key input is dropped when gated, when there is no connection, or when the buffer
			// holds more than 48 characters and the code is not 8. For example, with 49 characters
			// buffered only code 8 still reaches Recognition.onKeyInput.
			if ((CallaData.dataStatus < 0 && !ime.isOwnPackageEditor()) || connection == null ||
				CallaData.spannable.length() > 48 && (short) msg.arg1 != 8)
				break;
			Recognition.onKeyInput(connection, (short) msg.arg1);
			break;
		case 23:
			// Commits the whole composing buffer and clears it with the candidates. Posting 33
			// lets composition finish on a later pass of this handler rather than inline.
			if (connection != null && CallaData.spannable.length() > 0) 
			{
				String text = CallaData.spannable.toString();
				ime.commitCandidate(text);
				CallaData.spannable.clear();
				Recognition.candidates.clear();
				sendEmptyMessage(33);
			} 
			
			// 刷新横屏候选显示
			if (CallaViewInfo.orientation != 0 && ImeDataInfo.mode == ViewMode.NINE_PINYIN)
			{
				ime.landNinePanel.refreshCandidates();
			}
			
			if (ImeDataInfo.mode == ViewMode.QWERTY_PINYIN ||
				ImeDataInfo.mode == ViewMode.BIHUA)
				ime.keyboardView.setKeyLabel(16776967, "\uff0c");
			
			break;
		case 24:
			if (connection != null)
				Recognition.commitCandidate(connection, msg.arg1, (String) msg.obj);
			break;
		case 28:
			ime.updateSoundThread();
			break;
		case 29:
			ime.updateVibrateThread();
			break;
		case 30:
			// In landscape magic-grid mode only the grid panel is refreshed, and the candidate
			// view is not shown.
			if (ImeDataInfo.mode == ViewMode.MAGIC_GRID && CallaViewInfo.orientation != 0)
			{
				// 横屏刷新花式菜单显示
				if (ime.magicGridPanel != null)
					ime.magicGridPanel.refreshDisplay();
				break;
			}
			
			ime.showCandidates();
			
			break;
		case 31:
			// Prepares the words container for arg1, then shows it 500 ms later through case 32.
			CallaIME.prepareModeChange(ime);
			ime.prepareWordsContainer(msg.arg1);
			sendEmptyMessageDelayed(32, 500L);
			break;
		case 32:
			ime.showWordsContainer();
			break;
		case 33:
			ime.finishComposing();
			
			// 收起候选时刷新花式菜单显示
			if (ImeDataInfo.mode == ViewMode.MAGIC_GRID && CallaViewInfo.orientation != 0)
			{
				if (ime.magicGridPanel != null)
					ime.magicGridPanel.refreshDisplay();
			}
			
			break;
		case 34:
			ime.showDefaultPunctuation();
			break;
		case 39:
			Recognition.showCandidates(connection, msg.arg1);
			break;

		case 40:
		{
			// Hides the input window before launching settings. FLAG_ACTIVITY_NEW_TASK is needed
			// because the activity is started from a context that is not an activity.
			ime.hideWindow();
			Intent intent = new Intent();
			intent.setClass(ime, CallaSetting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ime.startActivity(intent);

			break;
		}
		case 50:
			// Commits any composing text, clears buffer and candidates, then hides the IME window,
			// its toast and candidate view before refreshing the panel.
			if (CallaData.spannable.length() > 0 && connection != null) 
			{
				String text = CallaData.spannable.toString();
				ime.commitCandidate(text);
			}
			CallaData.spannable.clear();
			Recognition.candidates.clear();
			ime.requestHideSelf(0);
			ime.cancelToast();
			ime.setCandidatesViewShown(false);
			ime.refreshPanel();
			break;
		case 100: 
			// Panels are checked twice: before resolveMode for the outgoing full-screen or
			// magic-grid mode, and after it for an incoming portrait nine-key pinyin mode.
			if (ImeDataInfo.mode == ViewMode.FULL_SCREEN || 
				ImeDataInfo.mode == ViewMode.MAGIC_GRID)
				CallaIME.closePanels(ime);

			Recognition.candidates.clear();			
			ImeDataInfo.resolveMode();
			if (ImeDataInfo.mode == ViewMode.NINE_PINYIN &&
				CallaViewInfo.orientation == 0)
				CallaIME.closePanels(ime);
			ime.reloadKeyboard();
			break;
		case 101:
			if (ImeDataInfo.mode == ViewMode.FULL_SCREEN ||
				ImeDataInfo.mode == ViewMode.MAGIC_GRID ||
				(ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation == 0))
			{
				CallaIME.closePanels(ime);
			}
			
			Recognition.candidates.clear();
			
			// Picks a punctuation page. A nine-number mode in a phone-class editor gets
			// PHONE_PUNC. The extended Chinese page falls back to its base page. Otherwise it is
			// Chinese when the language code equals languageCodes[0] and the mode is not
			// PUNCT_ENG_EXT, else English. From full screen or magic grid, imeLanguage 4 means
			// English and any other value means Chinese.
			if (ImeDataInfo.mode != ViewMode.FULL_SCREEN &&
				ImeDataInfo.mode != ViewMode.MAGIC_GRID)
			{
				if (ImeDataInfo.mode == ViewMode.NINE_NUMBER &&
					ime.getCurrentInputEditorInfo() != null &&
					ime.getCurrentInputEditorInfo().inputType == InputType.TYPE_CLASS_PHONE)
				{
					ImeDataInfo.mode = ViewMode.PHONE_PUNC;
				}
				else if (ImeDataInfo.mode == ViewMode.PUNCT_CHS_EXT)
				{
					ImeDataInfo.mode = ViewMode.PUNCT_CHS;
				}
				else if (ImeDataInfo.mode != ViewMode.PUNCT_ENG_EXT &&
						 ImeDataInfo.getLanguageCode() == ImeDataInfo.languageCodes[0])
				{
					ImeDataInfo.mode = ViewMode.PUNCT_CHS;
				}
				else
				{
					ImeDataInfo.mode = ViewMode.PUNCT_ENG;
				}
			}
			else if (ime.imeLanguage != 4)
			{
				ImeDataInfo.mode = ViewMode.PUNCT_CHS;
			}
			else
			{
				ImeDataInfo.mode = ViewMode.PUNCT_ENG;
			}
			
			ime.reloadKeyboard();
			break;
		case 102:
			// Every mode other than PUNCT_CHS, including PUNCT_ENG, moves to PUNCT_ENG_EXT.
			if (ImeDataInfo.mode == ViewMode.PUNCT_CHS)
				ImeDataInfo.mode = ViewMode.PUNCT_CHS_EXT;
			else
				ImeDataInfo.mode = ViewMode.PUNCT_ENG_EXT;
			ime.reloadKeyboard();
			break;
		case 103:
			ime.reloadKeyboard();
			break;
		case 104:
			ime.toggleEnglishMode();
			break;
		case 110:
			// Leaves any panel first and drops candidates, then setMode receives 1 when
			// isMagicGrid() holds and 0 otherwise.
			CallaIME.closePanels(ime);
			Recognition.candidates.clear();
			if (ImeDataInfo.isMagicGrid())
				ImeDataInfo.setMode(1);
			else
				ImeDataInfo.setMode(0);
			ime.reloadKeyboard();
			break;
		case 111:			
			// Restores the saved mode; when previousViewMode is NONE nothing changes and the
			// keyboard is not reloaded.
			if (ime.previousViewMode != ViewMode.NONE)
			{
				ImeDataInfo.mode = ime.previousViewMode;
				
				if (ImeDataInfo.mode == ViewMode.FULL_SCREEN ||
					ImeDataInfo.mode == ViewMode.MAGIC_GRID ||
					(ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation == 0))
				{
					CallaIME.closePanels(ime);
				}
				ime.reloadKeyboard();
			}
			break;
		case 112:
			// Commits pending composing text before switching to the web punctuation page, so no
			// composing text is left behind when the page changes.
			if (CallaData.spannable.length() > 0 && connection != null) 
			{
				String text = CallaData.spannable.toString();
				ime.commitCandidate(text);
			}
			CallaData.spannable.clear();
			Recognition.candidates.clear();
			ImeDataInfo.mode = ViewMode.PUNCT_WEB;
			ime.reloadKeyboard();
			break;
		case 113:
			// Same order as case 112, switching to the emoticon page instead.
			if (CallaData.spannable.length() > 0 && connection != null) 
			{
				String text = CallaData.spannable.toString();
				ime.commitCandidate(text);
			}
			CallaData.spannable.clear();
			Recognition.candidates.clear();
			ImeDataInfo.mode = ViewMode.PUNCT_FACE;
			ime.reloadKeyboard();
			break;
		case 120:
			ime.showInputView((View)msg.obj);
			break;
		case 130:
			// Acts only when the dictionary dialog is absent or hidden, so a repeated request
			// while it is open is ignored. Composition is finished, recognizedText cleared and
			// message 20 broadcast before the dialog opens.
			if (ime.dictionaryDialog == null || !ime.dictionaryDialog.isShowing())
			{
				ime.finishComposing();
				
				Recognition.recognizedText = null;
				CallaMsgHandler.broadcastEmptyMessage(20);
				
				ime.showDictionaryDialog();
			}

			break;
		case 200:
			// Any composing text is committed and candidates cleared before the mode toggles, so
			// none is carried into the new layout.
			if (CallaData.spannable.length() > 0 && connection != null) 
			{
				String text = CallaData.spannable.toString();
				ime.commitCandidate(text);
			}
			CallaData.spannable.clear();
			Recognition.candidates.clear();
			
			// Toggles within pairs: Chinese/English punctuation, base/extended pages, and
			// pinyin/English qwerty. Nine-key views cycle number, pinyin, multi-char (English when
			// nineEnglish or hardKeyboardExposed), then back to number. Magic grid and full screen
			// do not reload the keyboard.
			if (ImeDataInfo.mode == ViewMode.MAGIC_GRID)
				ime.showPromptDialog(true);
			else if (ImeDataInfo.mode == ViewMode.FULL_SCREEN)
			{
				// Full screen keeps its mode and instead cycles the language, refreshing hints and
				// reloading the recognizer for it.
				ime.imeLanguage = ImeDataInfo.cycleLanguage();
				ime.updateHints();
				Recognition.loadRecognizer();
			}
			else
			{
				if (ImeDataInfo.mode == ViewMode.PUNCT_CHS)
					ImeDataInfo.mode = ViewMode.PUNCT_ENG;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_ENG)
					ImeDataInfo.mode = ViewMode.PUNCT_CHS;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_CHS_EXT)
					ImeDataInfo.mode = ViewMode.PUNCT_ENG_EXT;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_ENG_EXT)
					ImeDataInfo.mode = ViewMode.PUNCT_CHS_EXT;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_WEB)
					ImeDataInfo.mode = ViewMode.PUNCT_WEB_EXT;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_WEB_EXT)
					ImeDataInfo.mode = ViewMode.PUNCT_WEB;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_FACE)
					ImeDataInfo.mode = ViewMode.PUNCT_FACE_EXT;
				else if (ImeDataInfo.mode == ViewMode.PUNCT_FACE_EXT)
					ImeDataInfo.mode = ViewMode.PUNCT_FACE;
				else if (ImeDataInfo.mode == ViewMode.NINE_NUMBER)
				{
					ImeDataInfo.mode = ViewMode.NINE_PINYIN;
					if (CallaViewInfo.orientation == 0)
					{
						// Portrait nine-key pinyin closes panels on entry, just as cases 100 and
						// 101 do.
						CallaIME.closePanels(ime);
					}
				}
				else if (ImeDataInfo.mode == ViewMode.NINE_PINYIN)
				{
					if (CallaViewInfo.orientation == 0)
					{
						CallaIME.closePanels(ime);
					}
					
					if (ImeDataInfo.nineEnglish || ime.hardKeyboardExposed)
					{
						ImeDataInfo.mode = ViewMode.NINE_ENGLISH;
					}				
					else
					{
						ImeDataInfo.mode = ViewMode.NINE_MULTI_CHAR;
					}
				}
				else if (ImeDataInfo.mode == ViewMode.NINE_ENGLISH ||
						 ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR)
					ImeDataInfo.mode = ViewMode.NINE_NUMBER;
				else if (ImeDataInfo.mode == ViewMode.PHONE_PUNC)
					ImeDataInfo.mode = ViewMode.NINE_NUMBER;
				else if (ImeDataInfo.mode == ViewMode.QWERTY_PINYIN)
					ImeDataInfo.mode = ViewMode.QWERTY_ENGLISH;
				else if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH)			
					ImeDataInfo.mode = ViewMode.QWERTY_PINYIN;
			
				// Reload runs even when the mode matched no branch and stayed the same.
				ime.reloadKeyboard();
			}
			
			break;
		case 300:
		{
			String text = (String)msg.obj;
			
			if (text == null || connection == null)
				break;
			
			// Replaces the buffer with obj and marks the whole text as an underlined, highlighted
			// composing span. The same text is shown as composing text in the editor.
			CallaData.spannable.clear();
			CallaData.spannable.append(text);
			CallaData.spannable.setSpan(CallaData.underlineSpan, 
								0, CallaData.spannable.length(), 
								Spanned.SPAN_COMPOSING);
			CallaData.spannable.setSpan(CallaData.highlightSpan, 
								0, CallaData.spannable.length(), 
								Spanned.SPAN_COMPOSING);
			
			connection.setComposingText(text, 1);			
			// Removing before posting keeps at most one pending 301, so each new 300 restarts the
			// 800 ms delay. For example, two letters 500 ms apart commit 800 ms after the second.
			removeMessages(301);
			sendEmptyMessageDelayed(301, 800L);
			break;
		}
		case 301:
			// Timed commit from case 300: shift is turned off if on, then the buffer is committed
			// and cleared; without a connection the buffer is kept.
			if(CallaData.spannable.length() > 0)
			{
				// 小写上屏
				if (ime.keyboardView != null &&
					((CallaKeyboard)(ime.keyboardView.getKeyboard())).getShiftState() == CallaKeyboard.ShiftState.SHIFT_ON)
				{
					ime.keyboardView.setShifted(false);
				}
				
				if(connection != null)
				{
					ime.commitCandidate(CallaData.spannable.toString());
					CallaData.spannable.clear();
				}
			}
			break;
		case 302:
			// Discards the buffer and any pending 300/301. Committing an empty string replaces the
			// editor's current composing text with nothing.
			CallaData.spannable.clear();
			removeMessages(300);
			removeMessages(301);
			
			if (connection != null)
				connection.commitText("", 1);
			break;
		case 410:
			if (ime.wordsView != null && ime.wordsView.isActive())
			{
				MotionEvent me = (MotionEvent)msg.obj;
				// The event is moved in place to (arg1, arg2) before dispatch, and is only
				// forwarded while wordsView is active.
				me.setLocation(msg.arg1, msg.arg2);
				ime.wordsView.dispatchTouchEvent(me);
			}
			break;		
		case 500:
			// Drops any further 500 messages already queued, so a burst of requests opens the exit
			// dialog once.
			removeMessages(500);
			ime.showExitDialog();
			break;				
		case 555:
		{
			// Hides the input window, then opens the fatal-error screen in a new task.
			ime.hideWindow();
			Intent intent = new Intent();
			intent.setClass(ime, AlertFatalError.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ime.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
