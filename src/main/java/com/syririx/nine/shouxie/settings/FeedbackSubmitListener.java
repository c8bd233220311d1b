/*
 * Checks the feedback form when its button is clicked and passes the trimmed content and contact
 * to UserFeedback.submitFeedback.
 */
package com.syririx.nine.shouxie.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syririx.nine.shouxie.R;

final class FeedbackSubmitListener implements View.OnClickListener {
    private UserFeedback feedback;
    
    FeedbackSubmitListener(UserFeedback feedbackIn) {
        feedback = feedbackIn;
    }
    
    @Override
    public final void onClick(View v) {
        EditText contactEdit = (EditText) feedback.findViewById(R.id.contact);
        EditText inputEdit = (EditText) feedback.findViewById(R.id.input);

        String contact = contactEdit.getText().toString().trim();
        String content = inputEdit.getText().toString().trim();
        // A contact shorter than six characters after trimming blocks submission. The content is
        // not checked and may be empty.
        if (contact.length() < 6) {
            // One toast is created on first use and reused; cancelling it before show restarts it
            // on repeated clicks.
            if (feedback.toast == null) {
                feedback.toast = Toast.makeText(feedback,
                        R.string.invalid_feedback, 500);
            }
            feedback.toast.cancel();
            feedback.toast.show();
            return;
        }

        UserFeedback.submitFeedback(feedback, content, contact);
    }
}
