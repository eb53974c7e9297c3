/*
 * Robolectric tests of the permission flow on the main screen. They cover the storage request and
 * what it unlocks, then the chain of dialogs for changing system settings and drawing over other
 * apps, with their continue, cancel and never-again buttons. Setup accepts the policy and sets the
 * write-settings app op to ignored, so by default that dialog comes first. The helpers read the
 * newest dialog, so a check after a dismissal sees the closed dialog when no new one opened.
 */
package com.gl.music.settings;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.MediaExtensions;
import com.gl.music.misc.utils.PermissionUtils;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String WRITE_TEXT = "Please allow this app to change system settings.";

    @Before
    public void setUp() {
        Host.install();
        Host.startService();
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        shadowOf((AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void grantedStorageLoadsTheTabsThenAsksToWriteSettings() {
        // With storage denied, the main screen asks for both storage permissions under request
        // code 10 and leaves the tab pager without an adapter.
        shadowOf(Host.app()).denyPermissions(MediaExtensions.PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(tabs.getAdapter());
        // The test delivers the permission result itself. Once both permissions are granted, six
        // tabs load and the write-settings dialog follows.
        shadowOf(Host.app()).grantPermissions(MediaExtensions.PERMISSIONS);
        main.onRequestPermissionsResult(10, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(6, tabs.getAdapter().getCount());
        assertEquals(WRITE_TEXT, text(dialog()));
    }

    @Test
    public void specialDialogsContinueCancelAndNeverShowAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A resolver for the manage-write-settings screen gives the continue button a screen to
        // start. That screen is started for result with request code 2, and the dialog closes.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.fromParts("package", main.getPackageName(), null)), new ResolveInfo());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, screen.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
        assertFalse(dialog().isShowing());

        // Cancel on the write-settings dialog shows a toast and moves on to the overlay dialog.
        // The overlay dialog's neutral button sets the widget flag in SettingsStore and closes it.
        PermissionUtils.requestSpecialPermissions(main, 1);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        MaterialDialog overlay = dialog();
        assertTrue(text(overlay).contains("draw over other apps"));
        overlay.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(SettingsStore.peekInstance().isWidgetTrack());
        assertFalse(dialog().isShowing());

        // With the overlay flag set, only the write-settings dialog comes back. Its neutral button
        // sets the settings flag, after which a further request opens nothing new.
        PermissionUtils.requestSpecialPermissions(main, 1);
        assertEquals(WRITE_TEXT, text(dialog()));
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(SettingsStore.peekInstance().isSettingsTrack());
        PermissionUtils.requestSpecialPermissions(main, 1);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void writeSettingsAlreadyAllowedGoesOnToTheOverlayDialog() {
        // Allowing the app op skips the write-settings dialog, so the overlay dialog is the first
        // one shown.
        shadowOf((AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(text(dialog()).contains("draw over other apps"));
    }
}
