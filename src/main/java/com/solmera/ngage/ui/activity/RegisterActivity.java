/*
 * Runs the registration flow by swapping fragments in R.id.fragment_container, starting with
 * RegisterUsingCodeFragment, and serves as the callback listener for all four registration
 * fragments. Fragments call back to ask for the OTP, verify, code or language screen, and each
 * switch goes through replaceFragment so that Back and onCancel can walk the back stack. The org
 * name, mobile number, language and OTP are kept in shared preferences by generateOtp and read
 * back by onShowVerifyOtp. Both finishing paths, onVerifyOtp and onRegisterCode, set the verified
 * flag, ask MainService to fetch client config and the daily schedule and to set the repeating
 * alarm, then open BoardActivity.
 */
package com.solmera.ngage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.ui.fragments.RegisterFragment;
import com.solmera.ngage.ui.fragments.RegisterLanguageFragment;
import com.solmera.ngage.ui.fragments.RegisterUsingCodeFragment;
import com.solmera.ngage.ui.fragments.VerifyFragment;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity
        implements Constants, RegisterFragment.OnFragmentInteractionListener, VerifyFragment.OnFragmentInteractionListener, RegisterUsingCodeFragment.OnFragmentInteractionListener, RegisterLanguageFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The container check skips adding the first fragment if the layout lacks that view; it is
        // added without a back-stack entry, so it stays at the base of the stack.
        if (findViewById(R.id.fragment_container) != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, RegisterUsingCodeFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel() {
        // Returns to the screen under the last replaceFragment call that gave a tag; with an empty
        // back stack nothing changes.
        getSupportFragmentManager().popBackStackImmediate();
    }

    protected void replaceFragment(Fragment fragment, String backstackTag) {
        if (findViewById(R.id.fragment_container) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
            // A null backstackTag replaces without a back-stack entry, so Back and onCancel skip
            // past the replaced screen.
            if (backstackTag != null) transaction.addToBackStack(backstackTag);
            transaction.commit();
        }
    }

    /**
     * Writes all four values in one commit and returns the value from Helper.randomString(5);
     * onShowVerifyOtp needs these keys set first.
     */
    protected String generateOtp(String clientName, String mobile, String languageId) {
        String otp = Helper.randomString(5);
        SharedPreferences.Editor editor = Helper.edit(this.getBaseContext());
        editor.putString("clientName", clientName);
        editor.putString("mobile", mobile);
        editor.putString("languageId", languageId);
        editor.putString("otp", otp);
        editor.commit();
        return otp;
    }

    @Override
    public void onSendOtp(String clientName, String mobile) {
        // Both fields must be non-blank after trimming, then the trimmed mobile must be exactly 10
        // characters: " 9876543210 " passes, "+919876543210" (13) gets the second toast.
        if (clientName == null || clientName.trim().length() <= 0 || mobile == null || mobile.trim().length() <= 0) {
            Toast.makeText(this.getBaseContext(), "Please enter both org name and mobile number to get a new OTP", Toast.LENGTH_LONG).show();
            return;
        } else if (mobile == null || mobile.trim().length() != 10) {
            Toast.makeText(this.getBaseContext(), "Please enter a valid 10-digit mobile number (without country prefix) to get a new OTP", Toast.LENGTH_LONG).show();
            return;
        }

        // The language is the one already stored, which may be null; the new OTP replaces any
        // earlier one before the verify screen reads it.
        generateOtp(clientName, mobile, Helper.pref(this.getBaseContext()).getString("languageId", null));
        onShowVerifyOtp();
    }

    @Override
    public void onShowVerifyOtp() {
        String clientName = Helper.pref(this.getBaseContext()).getString("clientName", null);
        String mobile = Helper.pref(this.getBaseContext()).getString("mobile", null);
        String otp = Helper.pref(this.getBaseContext()).getString("otp", null);
        // If any value was never stored, a toast is shown instead of the verify screen.
        if (clientName == null || mobile == null || otp == null) {
            Toast.makeText(this.getBaseContext(), "Please enter Org Name, Mobile number and get new OTP", Toast.LENGTH_LONG).show();
            return;
        }
        replaceFragment(VerifyFragment.newInstance(clientName, mobile, otp), "verify");
    }

    @Override
    public void onShowUseCode() {
        replaceFragment(RegisterUsingCodeFragment.newInstance(), "register");
    }

    @Override
    public void onNext() {
        // The org name and code come from the Intent that started this activity, not from the
        // fragments.
        Intent intent = getIntent();
        String clientName = intent.getStringExtra("clientName");
        String code = intent.getStringExtra("code");
        // Moving on to language selection fragment here
        Bundle bundle = new Bundle();
        bundle.putString("clientName",clientName);
        bundle.putString("code",code);

        Fragment registerLanguageFragment = RegisterLanguageFragment.newInstance();
        registerLanguageFragment.setArguments(bundle);
        replaceFragment(registerLanguageFragment, "registerLanguage");
    }

    @Override
    public void onVerifyOtp() {
        Helper.edit(this.getBaseContext()).putBoolean("userVerified", true).commit();


        // Fetch client configuration and daily schedule
        MainService.invoke_fetchClientConfig(this.getBaseContext());
        MainService.invoke_fetchDailySchedule(this.getBaseContext());
        MainService.invoke_setAlarmToFetchSchedule(
                this.getBaseContext(),
                Helper.hourtime(0, 5).getTime(), 86400000L);
        // This is a 24 hr interval

        Helper.start(this, BoardActivity.class, true, false);
    }

    // Callback for registering using a code
    @Override
    public void onRegisterCode(JSONObject userProfile,String clientName, String mobile, String languageId) {
        Log.i("INFO", "Calling Update Category");
        // Stores the org name, mobile and language under the same keys as the OTP path; the
        // remaining steps match onVerifyOtp.
        generateOtp(clientName, mobile, languageId);
        Helper.edit(this.getBaseContext()).putBoolean("userVerified", true).commit();


        // Fetch client configuration and daily schedule
        MainService.invoke_fetchClientConfig(this.getBaseContext());
        MainService.invoke_fetchDailySchedule(this.getBaseContext());
        MainService.invoke_setAlarmToFetchSchedule(
                this.getBaseContext(),
                Helper.hourtime(0, 5).getTime(), 86400000L);
        // This is a 24 hr interval

        Helper.start(this, BoardActivity.class, true, false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump makes inflation in this activity go through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
