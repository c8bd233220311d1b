/*
 * Feedback screen that posts the user's text to a configured server as a multipart form and
 * reports progress through numbered dialogs. showFeedbackDialog keeps one dialog on screen by
 * dismissing the last shown id first, and does nothing once cancelSubmission has set cancelled.
 * submitFeedback clears that flag and shows dialog 0. It then ends with dialog 1 on any failure,
 * or dialog 2 when the server replies 0. onPause forgets the tracked id and cancels the toast.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * 用户反馈<br>
 */
public class UserFeedback extends Activity {
  /**
   * 系统提示Toast对象。
   */
  Toast toast;
  /**
   * 意外终止标志。为true时不再显示对话框。
   */
  boolean cancelled;
  /**
   * 当前正在显示的对话框的id。-1表示没有对话框显示。
   */
  private int dialogId = -1;
  
  /**
   * 显示id指定的对话框。
   * 
   * @param id
   *          待显示的对话框的id
   */
  final void showFeedbackDialog(int id) {
    // After cancellation no dialog is shown and the tracked id is left unchanged.
    if (!cancelled) {
      if (dialogId != -1) {
        try {
          // Dismissing an id that is no longer showing may throw. That is ignored so the new
          // dialog still appears.
          this.dismissDialog(dialogId);
        } catch (Exception e) {
          // Do nothing.
        }
      }
      dialogId = id;
      this.showDialog(id);
    }
  }

  /**
   * 以multipart表单的形式提交反馈内容，并根据结果显示对应的对话框。
   * 
   * @param feedback
   *          反馈窗口
   * @param content
   *          反馈内容
   * @param contact
   *          联系方式，为空时不提交
   */
  static void submitFeedback(UserFeedback feedback, String content, String contact) {
    feedback.cancelled = false;
    feedback.showFeedbackDialog(0);
    // The address is the concatenation of two string resources: server, then path.
    String address = feedback.getString(R.string.feedback_server) + feedback.getString(R.string.feedback_path);
    HttpURLConnection connection;
    try {
      // A malformed address makes the URL constructor throw, which lands in the catch and shows
      // dialog 1.
      URL url = new URL(address);
      // Only http or https with a non-empty host is used; anything else shows dialog 1 without
      // connecting.
      if (url.getHost() == null || !(url.getProtocol().equals("http") || url.getProtocol().equals("https"))
          || url.getHost().length() <= 0) {
        feedback.showFeedbackDialog(1);
        return;
      }
      connection = (HttpURLConnection)url.openConnection();
    } catch (Exception e) {
      feedback.showFeedbackDialog(1);
      return;
    }
    if (connection == null) {
      feedback.showFeedbackDialog(1);
      return;
    }

    // A random boundary makes a clash with the feedback text unlikely.
    String boundary = "----" + UUID.randomUUID().toString();
    StringBuffer buffer = new StringBuffer();
    try {
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("keep-alive", "300");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Charset", "UTF-8");
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
      // getOutputStream opens the connection, so connection failures surface here and reach the
      // catch below.
      DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
      buffer.append("--");
      buffer.append(boundary);
      buffer.append("\r\n");
      // Fields are formatted in the device's default time zone with fixed separator characters.
      // The same stamp names the uploaded file and ends the body.
      String time = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206ss\u79d2")
          .format(Calendar.getInstance().getTime());
      buffer.append("Content-Disposition: form-data; name=\"feedback\"; filename=\"");
      // The part is sent as a text file named from the timestamp and CallaData.readDeviceId().
      buffer.append(time + "_" + CallaData.readDeviceId() + ".txt");
      buffer.append("\"");
      buffer.append("\r\n");
      buffer.append("Content-Type: text/plain; charset=UTF-8");
      buffer.append("\r\n");
      buffer.append("\r\n");
      buffer.append("\u53cd\u9988\uff1a");
      buffer.append(content);
      buffer.append("\r\n");
      // The contact line is added only for a non-empty string.
      if (contact.length() > 0) {
        buffer.append("\u8054\u7cfb\u65b9\u5f0f\uff1a");
        buffer.append(contact);
        buffer.append("\r\n");
      }
      // The whole body is encoded as UTF-8 in a single write and is closed by the final boundary
      // with trailing dashes.
      stream.write(buffer.append("\u65e5\u671f\uff1a").append(time).append("\r\n").append("--").append(boundary)
          .append("--").append("\r\n").toString().getBytes("UTF-8"));
      stream.flush();
      // Any status other than 200 counts as failure.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        feedback.showFeedbackDialog(1);
        return;
      }

      InputStream inputStream = connection.getInputStream();
      StringBuilder builder = new StringBuilder();
      int read;
      // Bytes are read one at a time and cast to char, which suits a short ASCII reply.
      while ((read = inputStream.read()) != -1) {
        builder.append((char)read);
      }
      inputStream.close();
      // 服务器返回0表示提交成功。
      if (Integer.parseInt(builder.toString().trim()) != 0) {
        // Example: a reply of "0\n" trims to 0 and falls through to dialog 2, while "1" comes
        // here. Text that is not a number throws and is handled by the catch.
        feedback.showFeedbackDialog(1);
        return;
      }
    } catch (Exception e) {
      Log.e("\u6d4b\u8bd5\u7528\u6237\u53cd\u9988", "------------ failed ");
      feedback.showFeedbackDialog(1);
      return;
    } finally {
      if (connection != null) {
        // This runs on every exit from the try, including the early returns, so the connection is
        // released each time.
        connection.disconnect();
      }
    }
    // Reached only after a 200 reply whose body parses to 0.
    feedback.showFeedbackDialog(2);
  }

  /**
   * 标记为意外终止，之后不再显示对话框。
   * 
   * @param feedback
   *          反馈窗口
   */
  static void cancelSubmission(UserFeedback feedback) {
    feedback.cancelled = true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_feedback);

    // 提交按钮监听。
    Button submit = (Button)findViewById(R.id.feedback_submit);
    // FeedbackSubmitListener drives the submission from the submit button.
    submit.setOnClickListener(new FeedbackSubmitListener(this));
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Both a spinner progress dialog and an error alert are built on every call, and the id picks
    // which one is returned.
    ProgressDialog dialog = new ProgressDialog(UserFeedback.this);
    AlertDialog result = dialog;
    dialog.setIcon(R.drawable.calla_icon);
    dialog.setTitle(R.string.setting_feedback_submit);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // The progress dialog's only button is a cancel, handled by FeedbackClearListener, which
    // receives the dialog id.
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.setting_cancel),
        new FeedbackClearListener(this, id));
    
    AlertDialog.Builder error = new AlertDialog.Builder(UserFeedback.this);
    error.setCancelable(true);
    error.setTitle(R.string.setting_feedback_submit);
    error.setIcon(R.drawable.calla_icon);
    error.setNegativeButton(R.string.setting_cancel, new FeedbackConfirmListener(this));
    AlertDialog errorDialog = error.create();
    
    switch (id) {
      case 0:
        dialog.setMessage(getString(R.string.setting_submit_feedback));
        break;
      case 1:
        errorDialog.setMessage(getString(R.string.setting_submit_empty));
        result = errorDialog;
        break;
      // Dialog 2, the success case, and any other id get the setting_submit_error message.
      default:
        errorDialog.setMessage(getString(R.string.setting_submit_error));
        result = errorDialog;
        break;
    }
    return result;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // 防止对话框遗留显示造成异常。
    dialogId = -1;
    if (toast != null) {
      toast.cancel();
    }
  }
}
