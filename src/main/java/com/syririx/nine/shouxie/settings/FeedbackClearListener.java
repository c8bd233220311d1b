/*
 * Dialog button handler that calls UserFeedback.cancelSubmission and, when built with action 2,
 * also empties the contact field; any other action value only cancels.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syririx.nine.shouxie.R;

final class FeedbackClearListener implements DialogInterface.OnClickListener {
    private UserFeedback feedback;
    private final int action;
    
    FeedbackClearListener(UserFeedback feedbackIn, int actionIn) {
        feedback = feedbackIn;
        action = actionIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserFeedback.cancelSubmission(feedback);
        if (action == 2) {
            ((EditText) feedback.findViewById(R.id.contact)).setText("");
        }
    }
}
