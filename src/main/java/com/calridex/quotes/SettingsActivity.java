/*
 * Two toggles on the settings screen, one for screen animations and one for the daily
 * notification. Each reads its stored value on creation and writes the new value back on every
 * tap.
 */
package com.calridex.quotes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckedTextView;

import com.calridex.quotes.util.PreferenceUtil;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final CheckedTextView chkEnableAnimations = (CheckedTextView) findViewById(R.id.chkEnableAnimations);

        if (chkEnableAnimations != null) {
            chkEnableAnimations.setChecked(
                    PreferenceUtil.getEnableAnimations(getApplicationContext())
            );

            chkEnableAnimations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckedTextView does not toggle itself on click, so the state is flipped
                    // here and the new value is then stored.
                    chkEnableAnimations.setChecked(!chkEnableAnimations.isChecked());

                    PreferenceUtil.setEnableAnimations(
                            chkEnableAnimations.isChecked(),
                            getApplicationContext()
                    );
                }
            });
        }

        final CheckedTextView chkDailyNotification = (CheckedTextView) findViewById(R.id.chkEnableDailyNotification);

        if (chkDailyNotification != null) {
            chkDailyNotification.setChecked(
                    PreferenceUtil.isShowDailyNotification(getApplicationContext())
            );

            chkDailyNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chkDailyNotification.setChecked(!chkDailyNotification.isChecked());

                    // Only the preference is stored here; no schedule is created or cancelled on
                    // this screen.
                    PreferenceUtil.setIsShowDailyNotification(
                            chkDailyNotification.isChecked(),
                            getApplicationContext()
                    );
                }
            });
        }
    }
}
