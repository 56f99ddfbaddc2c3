package com.fenlevan.videomaker.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlevan.videomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a job needs. onPermissionsGranted(true) follows once all of them are
 * held (at once when they already are); a refusal shows getPermissionMessage() with a retry, and
 * giving up reports false.
 */
public class PermissionActivity extends SuperActivity {
    private static final int REQUEST_PERMISSIONS = 3001;

    protected String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    protected String getPermissionMessage() {
        return getString(R.string.dialog_message_storage_permission);
    }

    protected void onPermissionsGranted(boolean granted) {
    }

    public void checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionsGranted(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(true);
        } else {
            new WeakAlertDialog.Builder(this)
                    .setMessage(getPermissionMessage())
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_button_try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermissions();
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPermissionsGranted(false);
                        }
                    })
                    .show();
        }
    }

    public void postOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
