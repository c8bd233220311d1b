/*
 * Shows the registration screen, filling labels and button text from CallaData.registerValues and
 * messagesValues when they hold the keys. Two fields show the values of computeDeviceHash and
 * getSecondId, and an input field takes the registration code. onCreate sets the layout and
 * attaches RegisterClickListener to the button. onResume refills every view from CallaData each
 * time the screen returns.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaLibrary;

public class Register extends Activity
{
  /**
   * Keys into CallaData.messagesValues. This class reads indices 2 and 5, and the array has
   * package access.
   */
  static final String[] messageKeys = { "messages", "wrong_lib", "lost_lib", "invalid_code", "valid_code", "valid_version", "file_error" };
  /**
   * The first five keys label tvList in order, and the sixth, "register", titles the button.
   */
  private static final String[] labelKeys = { "id1", "id2", "id3", 
    "prompt", "web", "register" };

  AlertDialog dialog = null;
  Handler handler = new RegisterHandler(this);

  @Override
  protected void onResume()
  {
    String title = CallaData.getApplicationName();
    if (title != null) {
      setTitle(title);
    }

    if (CallaData.getRegisterValues() == null) {
      Log.e("Register", "Not find any register title information.");
    }
    if (CallaData.getMessagesValues() == null) {
      Log.e("Register", "Not find any message title information.");
    }

    TextView[] tvList = new TextView[5];
    tvList[0] = ((TextView)findViewById(2131492907));
    tvList[1] = ((TextView)findViewById(2131492910));
    tvList[2] = ((TextView)findViewById(2131492913));
    tvList[3] = ((TextView)findViewById(2131492915));
    tvList[4] = ((TextView)findViewById(2131492870));
    // A label keeps its layout text when registerValues is null or lacks its key.
    for (int i = 0; i < tvList.length; i++) {
      if ((CallaData.registerValues != null) && (CallaData.registerValues.containsKey(labelKeys[i])))
        tvList[i].setText(CallaData.registerValues.getAsString(labelKeys[i]));
    }
    EditText uuid1 = (EditText)findViewById(2131492908);
    // Input type 0 is InputType.TYPE_NULL, so the two ID fields open no text keyboard.
    uuid1.setInputType(0);
    EditText uuid2 = (EditText)findViewById(2131492911);
    uuid2.setInputType(0);
    EditText names = (EditText)findViewById(2131492914);

    names.setText(CallaData.getUserName());
    EditText input = (EditText)findViewById(2131492916);
    if (!input.hasFocus()) {
      input.requestFocus();
    }
    Button enter = (Button)findViewById(2131492917);
    if ((CallaData.registerValues != null) && (CallaData.registerValues.containsKey(labelKeys[5])))
      enter.setText(CallaData.registerValues.getAsString(labelKeys[5]));
    // With a stored code for which checkRegistration returns 0, the code is shown. The button is
    // then either disabled with the messageKeys[5] text or, when that text is missing, made
    // invisible (4 is View.INVISIBLE).
    if ((CallaData.registrationCode != null) && (CallaData.checkRegistration() == 0)) {
      input.setText(CallaData.registrationCode);
      if ((CallaData.messagesValues != null) && (CallaData.messagesValues.containsKey(messageKeys[5]))) {
        enter.setText(CallaData.messagesValues.getAsString(messageKeys[5]));
        enter.setEnabled(false);
      } else {
        enter.setVisibility(4);
      }
    }
    String errMsg;
    // Without the library both ID fields show the lost-files message instead, falling back to a
    // fixed English string.
    if (!CallaLibrary.learnEnabled) {
      if ((CallaData.messagesValues != null) && (CallaData.messagesValues.containsKey(messageKeys[2])))
        errMsg = CallaData.messagesValues.getAsString(messageKeys[2]);
      else {
        errMsg = "Lost some files.";
      }
      uuid1.setText(errMsg);
      uuid2.setText(errMsg);
    } else {
      uuid1.setText(CallaData.computeDeviceHash());
      uuid2.setText(CallaData.getSecondId());
    }
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set before the button lookup. The listener receives both the activity and
    // the button.
    setContentView(2130903057);
    Button enter = (Button)findViewById(2131492917);
    enter.setOnClickListener(new RegisterClickListener(this, enter));
  }
}
