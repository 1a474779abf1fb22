/*
 * Hosts a SettingsFragment in the fl_setting container and offers a static start helper to launch
 * the screen from any activity. Each time it resumes, it turns unlocking off in the shared
 * ColorAppManager.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.fragment.SettingsFragment;

public class SettingActivity extends AppCompatActivity {


    SettingsFragment settingFragment;

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingFragment = new SettingsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever the container holds, so the fragment added here is the only one shown.
        transaction.replace(R.id.fl_setting,settingFragment);
        transaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        ColorAppManager.getInstance().setUnlockEnabled(false);
    }

}
