/*
 * Sends the user once to accessibility settings when the accessibility service is off. It closes
 * immediately when the service is already on, or when a result comes back.
 */
package com.privira.battery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.privira.battery.service.KgAccessibilityService;

public class PowerBoostPermissionActivity extends ThemedActivity {
    /**
     * Set only in onCreate and cleared on the first onResume. The check therefore runs once per
     * creation, and a later resume, such as coming back from settings, does not reopen the
     * settings screen.
     */
    private boolean pendingPermissionCheck = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingPermissionCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            if (!KgAccessibilityService.isEnabled(getApplicationContext())) {
                KgAccessibilityService.showAccessibilitySettings(this);
            } else {
                finish();
            }
        }
    }
}
