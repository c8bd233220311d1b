/*
 * Starts BillingActivity for a result as soon as it is created, then handles the result and closes
 * itself. A result of OK stores the returned "number" and "orderId" extras through
 * CallaData.saveImeKey, with fixed placeholder text for any missing extra. Any other result sets
 * CallaData.dataStatus to -1.
 */
package com.syririx.nine.shouxie.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syririx.nine.shouxie.data.CallaData;

import billing.BillingActivity;

/**
 * This class handles the result of the payment activity.
 */
public class Payment extends Activity
{
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 0, the code used in onCreate, is handled. Any other code goes straight
        // to finish.
        switch (requestCode)
        {
        case 0:
            if (RESULT_OK == resultCode)
            {
                String key = intent.getStringExtra("number");
                String order = intent.getStringExtra("orderId");
                CallaData.saveImeKey(key == null ? "EMPTY_KEY" : key, order == null ? "EMPTY_ORDER"
                        : order);
            } else
                CallaData.dataStatus = -1;
            break;
        }
        // The activity has no view of its own and closes after every result, whatever the outcome.
        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The billing service answers in onActivityResult with request code 0.
        startActivityForResult(new Intent(this, BillingActivity.class), 0);
    }
}
