/*
 * Sign-up button listener. It opens Browse on the account creation path, with the device id as a
 * query parameter and the keyboard extra set to true.
 */
package com.talmelio.android.arcade;

import android.content.Intent;
import android.view.View;

import com.talmelio.android.util.DeviceInfo;

final class SignupClickListener implements View.OnClickListener {
    private LoginActivity activity;

    SignupClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, Browse.class);
        String path = "/accounts/new?mobile_device_id=" + DeviceInfo.getMobileDeviceId();
        intent.putExtra("path", path);
        intent.putExtra("keyboard", true);
        this.activity.startActivity(intent);
    }
}
