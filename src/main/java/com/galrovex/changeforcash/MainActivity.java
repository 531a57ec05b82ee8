package com.galrovex.changeforcash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Hosts the three screens in one container and opens on the dashboard. Each button puts a new
 * fragment in the container, so every screen reads the current settings when it is shown.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // On recreation the fragment manager restores the last shown screen itself, so the
        // dashboard is only put in on a fresh start; showing it here too would replace the
        // restored screen.
        if (savedInstanceState == null) {
            show(new DashboardFragment());
        }

        View.OnClickListener open = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.cashBoxButton) {
                    show(new CashBoxFragment());
                } else if (v.getId() == R.id.settingsButton) {
                    show(new SettingsFragment());
                } else {
                    show(new DashboardFragment());
                }
            }
        };
        findViewById(R.id.dashboardButton).setOnClickListener(open);
        findViewById(R.id.cashBoxButton).setOnClickListener(open);
        findViewById(R.id.settingsButton).setOnClickListener(open);
    }

    void show(Fragment fragment) {
        // replace keeps exactly one screen in the container; nothing is added to the back stack,
        // so Back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
