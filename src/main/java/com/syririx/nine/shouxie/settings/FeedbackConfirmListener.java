/*
 * Dialog button handler that calls UserFeedback.cancelSubmission, whichever button was pressed.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class FeedbackConfirmListener implements DialogInterface.OnClickListener {
    private UserFeedback feedback;
    
    FeedbackConfirmListener(UserFeedback feedbackIn) {
        feedback = feedbackIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserFeedback.cancelSubmission(feedback);
    }
}
