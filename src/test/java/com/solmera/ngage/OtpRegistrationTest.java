/*
 * Exercises RegisterActivity's OTP flow. RegisterFragment is placed directly in the fragment
 * container with an org name and mobile number, and the activity's onSendOtp and onShowVerifyOtp
 * callbacks move between fragments. shown() settles and returns whichever fragment is in the
 * container, so each fragment check follows an action that replaces it. The prefs a send writes
 * (mobile, otp, clientName) are checked and then overwritten with known values, so the verify step
 * can be tried with a wrong code and then the right one.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.RegisterActivity;
import com.solmera.ngage.ui.fragments.RegisterFragment;
import com.solmera.ngage.ui.fragments.RegisterUsingCodeFragment;
import com.solmera.ngage.ui.fragments.VerifyFragment;
import com.solmera.ngage.util.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the OTP screens RegisterFragment and VerifyFragment in RegisterActivity. */
public class OtpRegistrationTest extends AppTestBase {

    private RegisterActivity a;

    private Fragment showRegisterFragment() {
        a = (RegisterActivity) host.open(new Intent(host.app, RegisterActivity.class));
        // commitNow adds the fragment at once, so its fields are filled before shown reads them.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, RegisterFragment.newInstance("DemoCorp", "9876543210"))
                .commitNow();
        return shown();
    }

    /**
     * Settles first so pending transactions and any activity switch finish before the container is
     * read.
     */
    private Fragment shown() {
        host.settle();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void verify(String otp) {
        ((EditText) a.findViewById(R.id.verifyOtp_Input)).setText(otp);
        a.findViewById(R.id.verifyOtp_Btn).performClick();
    }

    @Test
    public void registerFragmentPrefillsAndSwitchesToCode() {
        showRegisterFragment();
        assertEquals("DemoCorp", text(R.id.org_Input));
        assertEquals("9876543210", text(R.id.mobile_Input));
        a.findViewById(R.id.useCode_Btn).performClick();
        assertTrue(shown() instanceof RegisterUsingCodeFragment);
    }

    @Test
    public void wrongOtpIsRefusedRightOneRegistersAndOpensBoard() {
        showRegisterFragment();
        // A blank number is refused with a toast; the next call shows that a five-digit number
        // gets the 10-digit message.
        a.onSendOtp("DemoCorp", " ");
        assertEquals("Please enter both org name and mobile number to get a new OTP", ShadowToast.getTextOfLatestToast());
        a.onSendOtp("DemoCorp", "98765");
        assertEquals("Please enter a valid 10-digit mobile number (without country prefix) to get a new OTP",
                ShadowToast.getTextOfLatestToast());
        a.onSendOtp("DemoCorp", "9876543210");
        assertTrue(shown() instanceof VerifyFragment);
        // A valid send stores the number and a five-character OTP in prefs.
        assertEquals("9876543210", Helper.pref(host.app).getString("mobile", null));
        assertEquals(5, Helper.pref(host.app).getString("otp", "").length());
        // Cancel on the verify screen returns to RegisterFragment.
        a.findViewById(R.id.cancel_Btn).performClick();
        assertTrue(shown() instanceof RegisterFragment);

        // the prefs an earlier generateOtp left
        Helper.edit(host.app).putString("clientName", "DemoCorp").putString("mobile", "EMP001")
                .putString("otp", "kqmzt").commit();
        // Opens the verify screen with the known otp now in prefs.
        a.onShowVerifyOtp();
        assertTrue(shown() instanceof VerifyFragment);
        // The entered code differs from the stored one, so the error text appears and the server
        // user stays unregistered.
        verify("kqmzx");
        assertEquals("Incorrect OTP. Please enter the correct OTP or Cancel to go back.", text(R.id.errorMsg_TextView));
        a.findViewById(R.id.cancel_Btn).performClick();
        assertTrue(shown() instanceof RegisterFragment);
        assertFalse(server.org("DemoCorp").users.get(0).registered);

        a.onShowVerifyOtp();
        shown();
        verify("kqmzt");
        // host.settle returns the activity now in front; the correct code opens BoardActivity,
        // registers the server user and sets userVerified.
        assertTrue(host.settle() instanceof BoardActivity);
        assertTrue(server.org("DemoCorp").users.get(0).registered);
        assertTrue(Helper.pref(host.app).getBoolean("userVerified", false));
    }
}
