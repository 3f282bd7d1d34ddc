/*
 * Checks the permission first and skips the system request when it is already granted. Either way,
 * a grant leads to saveRecoveryCode, which needs the loginInfo extra.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.util.SaveRecoveryCodeUtil;

/**
 * Asks for the permission of its extras (requestPermission, requestCode); granted, it shows and
 * saves the recovery code of the guest in loginInfo, and the dialog's end finishes it. Refused,
 * it finishes.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra("requestPermission");
        // A missing requestPermission extra gives a null permission here.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            saveRecoveryCode();
        } else {
            // When the extra is absent the request code is 0.
            ActivityCompat.requestPermissions(this, new String[]{permission}, getIntent().getIntExtra("requestCode", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant array can be empty if the request is interrupted, and that is treated as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveRecoveryCode();
        } else {
            finish();
        }
    }

    private void saveRecoveryCode() {
        // Expects a serialized LoginInfo under "loginInfo". Without it, the cast yields null and
        // getUser throws.
        LoginInfo loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        SaveRecoveryCodeUtil.alertRecoveryCode(this, loginInfo.getUser());
    }
}
