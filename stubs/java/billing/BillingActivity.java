/*
 * Stand-in for the outside billing service that settings.Payment asks to take a payment
 * (startActivityForResult, request code 0). The real service is not available, so this one takes
 * no payment: it answers unpaid (RESULT_CANCELED). Only a test's own call to answerPaid makes it
 * answer paid, with the "number" and "orderId" extras that Payment reads.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingActivity extends Activity {
    private static String paidNumber;
    private static String paidOrderId;

    /** For tests only: the next requests are answered as paid with these values (null: unpaid). */
    public static void answerPaid(String number, String orderId) {
        paidNumber = number;
        paidOrderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidNumber == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("number", paidNumber)
                    .putExtra("orderId", paidOrderId));
        }
        finish();
    }
}
