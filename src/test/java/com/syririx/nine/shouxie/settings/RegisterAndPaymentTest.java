/*
 * Tests the registration screen and the payment flow under Robolectric, through state shared in
 * CallaData's static fields and its settings store. Every test starts from freshly loaded settings
 * with dataStatus 1 and ends with the billing stub set back to an unpaid answer. The registration
 * test expects a typed code to be refused without changing the status. The payment tests go
 * through pay(), which runs Payment, the billing activity and the result's return, then check the
 * status, the trial check and the stored values.
 */
package com.syririx.nine.shouxie.settings;

import static com.syririx.nine.shouxie.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syririx.nine.shouxie.CallaSetting;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

import java.time.Duration;

import billing.BillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** S10 and the payment: registration is refused, the billing service's answer is handled, the trial stays. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPaymentTest {
    @Before
    public void install() throws Exception {
        // Reloads the data files and settings as a new process would, so no test sees settings an
        // earlier test left in memory.
        freshSettings();
        CallaData.dataStatus = 1;
    }

    @After
    public void unpaid() {
        // Two nulls set the stub's answer to unpaid, which is the answer a test that sets none
        // relies on.
        BillingActivity.answerPaid(null, null);
        CallaData.dataStatus = 1;
    }

    @Test
    public void aRegistrationCodeIsRefused() {
        CallaSetting main = Robolectric.buildActivity(CallaSetting.class).setup().get();
        click(main, "register");
        Register register = open(main, Register.class).get();
        ((EditText) register.findViewById(R.id.product_username)).setText("user");
        ((EditText) register.findViewById(R.id.product_code)).setText("ABCDE12345FGHIJ");
        register.findViewById(R.id.reg_button).performClick();
        // Runs what the click posted to the main looper, so the refusal dialog is showing before
        // it is read.
        idle();
        assertEquals(CallaData.getMessagesValues().getAsString("invalid_code"), message(dialog()));
        assertTrue(register.findViewById(R.id.reg_button).isEnabled());

        // Advances the main clock 1300 ms so the refusal dialog has been dismissed by what the
        // screen posted; the screen itself must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(register.dialog.isShowing());
        assertFalse(register.isFinishing());
        assertEquals(1, CallaData.dataStatus);
        assertNotEquals(0, CallaData.checkTrialStatus());
    }

    /** Payment asks the billing service, which answers as it does; the answer goes back to Payment. */
    private static ActivityController<Payment> pay() {
        ActivityController<Payment> payment = Robolectric.buildActivity(Payment.class).setup();
        // Payment must have asked for a result with request code 0 as soon as it was set up.
        IntentForResult request = shadowOf(payment.get()).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        Activity billing = Robolectric.buildActivity(BillingActivity.class, request.intent).setup().get();
        assertTrue(billing.isFinishing());
        // Hands the billing activity's result code and Intent back to Payment, as Android does
        // when that activity finishes.
        shadowOf(payment.get()).receiveResult(request.intent, shadowOf(billing).getResultCode(),
                shadowOf(billing).getResultIntent());
        assertTrue(payment.get().isFinishing());
        return payment;
    }

    @Test
    public void anUnpaidAnswerLeavesTheTrialChecksInForce() {
        CallaData.settings.remove("ime_key");
        pay();
        assertEquals(-1, CallaData.dataStatus);
        assertNotEquals(0, CallaData.checkTrialStatus());
    }

    @Test
    public void aPaidAnswerStoresItsNumberAndOrder() {
        String[] keys = { "ime_key", "ime_id", "ime_code" };
        String[] before = new String[3];
        // stored() fails the test when a key has no row, so all three keys must already be in the
        // store.
        for (int i = 0; i < 3; i++)
            before[i] = stored(keys[i]);
        try {
            BillingActivity.answerPaid("N-2041", "ORDER-7");
            pay();
            assertEquals("N-2041", stored("ime_key"));
            assertEquals("ORDER-7", stored("ime_id"));
            assertEquals(0, CallaData.dataStatus);
            assertNull(Robolectric.buildActivity(CallaSetting.class).setup().get().findPreference("register"));
        } finally {
            // The finally block writes the saved values back even when an assertion fails; a null
            // value is written as "".
            for (int i = 0; i < 3; i++)
                CallaData.settings.put(keys[i], before[i] == null ? "" : before[i]);
            CallaData.saveSettings();
        }
    }
}
