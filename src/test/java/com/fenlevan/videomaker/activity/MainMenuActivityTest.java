/*
 * Checks MainMenuActivity's permission gate: tapping an entry that needs storage access asks for
 * permissions first, and only a granted result starts the next screen. Robolectric records the
 * permission request as an activity started for a result. consumePermissionRequest takes that
 * entry off the queue, so later assertions on started activities see only what follows the
 * request.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenlevan.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks that the next activity started for a result is the permission request, then also
     * takes the next plain started intent off the queue.
     */
    private static void consumePermissionRequest(MainMenuActivity menu) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
        shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void videoMakerAsksForStorageThenOpensThePickerOnGrant() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ll_video_maker).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertNotNull(request);
        consumePermissionRequest(menu);
        // Until the permissions are granted, nothing else has been started.
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported granted.
        int[] granted = new int[request.requestedPermissions.length];
        // The result is delivered by calling the callback directly with the recorded request code.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started for a result with request code 1001.
        assertEquals(1001, picker.requestCode);

        // Held permissions: "my video" goes on at once.
        menu.findViewById(R.id.ll_my_video).performClick();
        assertEquals(MyVideoActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsExplainAndStartNothing() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ll_my_video).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        consumePermissionRequest(menu);
        int[] denied = new int[request.requestedPermissions.length];
        // Every entry is set to PERMISSION_DENIED, so the menu shows its explanation dialog.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button, with the looper idled afterwards, starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
