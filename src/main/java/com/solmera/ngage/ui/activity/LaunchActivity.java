/*
 * Routes app start to BoardActivity when the "userVerified" preference is true and to
 * RegisterActivity otherwise. For verified users it also schedules the repeating schedule fetch,
 * unless the launching intent sets NOFETCH.
 */
package com.solmera.ngage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

public class LaunchActivity extends AppCompatActivity implements Constants {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean isVerified= Helper.pref(getBaseContext())
                .getBoolean("userVerified", false);
        if (isVerified) {
            Helper.start(this, BoardActivity.class, true, false);
        } else {
            Helper.start(this, RegisterActivity.class, true, false);
        }


        // The alarm is set only for verified users, and an intent with NOFETCH set to true skips
        // it.
        if (isVerified) {
            Intent i = getIntent();
            if (null != i && !i.getBooleanExtra("NOFETCH", false)) {
                long firstTime = Helper.hourtime(0, 5).getTime();
                // 86400000 ms is 24 × 60 × 60 × 1000, one day between repeats; the first run time
                // comes from Helper.hourtime(0, 5).
                MainService.invoke_setAlarmToFetchSchedule(
                        getBaseContext(), firstTime, 86400000L);
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause removes this screen once the next activity covers it, so Back
        // does not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
