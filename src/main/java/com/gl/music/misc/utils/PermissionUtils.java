/*
 * Checks and requests the app's Android permissions. Two runtime sets are checked one permission
 * at a time, and only the missing ones are requested, each set under its own request code so the
 * activity's result callback can tell them apart. Two special permissions, changing system
 * settings and drawing over other apps, need a system settings page. They are offered through a
 * chain of dialogs driven by an attempt counter, with opt-out flags stored in SettingsStore. The
 * has* methods report whether a permission is held, and any version before Android M counts as
 * granted.
 */
package com.gl.music.misc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Returns true only when every entry of MediaExtensions.PERMISSIONS is already granted; false
     * means a request for the missing ones has been started, and its outcome arrives later in the
     * activity's onRequestPermissionsResult with code 10.
     */
    public static boolean requestFirstPermissionSet(Activity activity) {
        final List<String> missingPermissions = new ArrayList<>();

        for (String permission : MediaExtensions.PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            // Request the missing permissions
            ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), 10);
            return false;
        }

        return true;
    }

    /**
     * Same flow as requestFirstPermissionSet for MediaExtensions.EXTRA_PERMISSIONS, reporting
     * under request code 11.
     */
    public static boolean requestSecondPermissionSet(Activity activity) {
        final List<String> missingPermissions = new ArrayList<>();

        for (String permission : MediaExtensions.EXTRA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            // Request the missing permissions
            ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), 11);
            return false;
        }

        return true;
    }

    /**
     * Steps through the special-permission dialogs by attempt number. Attempt 1 shows
     * write-settings unless the user opted out; attempts 1 or 2 otherwise show the overlay dialog;
     * higher attempts show nothing. Cancel and never-show-again both call back with attempt + 1,
     * which chains to the next dialog, but Continue does not. Write-settings already allowed
     * chains at once.
     */
    public static void requestSpecialPermissions(Activity activity, int attempt) {
        // Trace: attempt 1 with neither opt-out set shows the write-settings dialog; Cancel there
        // calls back with 2, which shows the overlay dialog; Cancel there calls back with 3 and
        // the chain stops.
        if (attempt == 1 && !SettingsStore.peekInstance().isSettingsTrack()) {
            showWriteSettingsDialog(activity, attempt);
        } else if (attempt <= 2 && !SettingsStore.peekInstance().isWidgetTrack()) {
            showOverlayPermissionDialog(activity, attempt);
        }
    }

    private static void showOverlayPermissionDialog(@NonNull final Activity activity, final int attempt) {
        // Before M, or when drawing over other apps is already allowed, nothing is shown and the
        // chain ends here; unlike the write-settings dialog there is no call with attempt + 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title(R.string.permissions_title)
                    .content(R.string.draw_over_permissions_message)
                    .positiveText(R.string.btn_continue)
                    .negativeText(R.string.btn_cancel)
                    .cancelable(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Opens this app's own entry on the overlay settings page; the
                                // result comes back to the activity under request code 1.
                                final Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                // Launches only when PaletteColors.isIntentAvailable passes,
                                // otherwise only a toast is shown; neither branch moves on to the
                                // next attempt.
                                if (PaletteColors.isIntentAvailable(activity, myIntent)) {
                                    activity.startActivityForResult(myIntent, 1);
                                } else {
                                    //No app found to  handle intent resolution
                                    Toast.makeText(activity, "No app found to handle floating widget enable permission", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Toast.makeText(activity, R.string.toast_permissions_not_granted, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            requestSpecialPermissions(activity, attempt + 1);
                        }
                    })
                    .neutralText(activity.getString(R.string.newer_show_again))
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Stored opt-out: on later calls the overlay dialog is skipped for
                            // every attempt.
                            SettingsStore.peekInstance().setWidgetTrack(true);
                            dialog.dismiss();
                            requestSpecialPermissions(activity, attempt + 1);
                        }
                    });

            // The dialog is shown unless the activity is finishing and has also lost window focus.
            if (activity.hasWindowFocus() || !activity.isFinishing()) {
                builder.show();
            }
        }
    }

    private static void showWriteSettingsDialog(@NonNull final Activity activity, final int attempt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title(R.string.permissions_title)
                    .content(R.string.writesetting)
                    .positiveText(R.string.btn_continue)
                    .negativeText(R.string.btn_cancel)
                    .cancelable(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Opens this app's entry on the write-settings page, with request
                                // code 2 for the result.
                                final Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                if (PaletteColors.isIntentAvailable(activity, myIntent)) {
                                    activity.startActivityForResult(myIntent, 2);
                                } else {
                                    //No app found to  handle intent resolution
                                    Toast.makeText(activity, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Toast.makeText(activity, R.string.toast_permissions_not_granted, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            requestSpecialPermissions(activity, attempt + 1);
                        }
                    })
                    .neutralText(activity.getString(R.string.newer_show_again))
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // With this flag stored, attempt 1 skips this dialog on later calls
                            // and goes straight to the overlay branch.
                            SettingsStore.peekInstance().setSettingsTrack(true);
                            dialog.dismiss();
                            requestSpecialPermissions(activity, attempt + 1);
                        }
                    });

            if (activity.hasWindowFocus() || !activity.isFinishing()) {
                builder.show();
            }
        } else {
            // Already able to write settings, or below M: moves on at once so the overlay dialog
            // can still be offered.
            requestSpecialPermissions(activity, attempt + 1);
        }
    }

    public static boolean hasOverlayPermission(@NonNull Context context) {
        // The version test comes first, so canDrawOverlays, which exists from M on, is reached
        // only on M and later; either a granted manifest check or canDrawOverlays counts as held.
        @SuppressWarnings("UnnecessaryLocalVariable") final boolean hasPermission =
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || ((checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED) || Settings.canDrawOverlays(context));
        return hasPermission;
    }

    public static boolean hasRecordAudioPermission(@NonNull Context context) {
        // A plain runtime check, with no settings-page fallback as for overlay and write settings.
        @SuppressWarnings("UnnecessaryLocalVariable") final boolean hasPermission =
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || ((checkPermission(context, "android.permission.RECORD_AUDIO")) == PackageManager.PERMISSION_GRANTED);
        return hasPermission;
    }

    public static boolean hasWriteSettingsPermission(@NonNull Context context) {
        // Same shape as hasOverlayPermission, with Settings.System.canWrite as the fallback.
        @SuppressWarnings("UnnecessaryLocalVariable") final boolean hasPermission =
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || ((checkPermission(context, "android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED) || Settings.System.canWrite(context));
        return hasPermission;
    }

    public static boolean hasReadStoragePermission(@NonNull Context context) {
        // True on any version before M, otherwise only when the check reports granted.
        @SuppressWarnings("UnnecessaryLocalVariable") final boolean hasPermission =
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || ((checkPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED));
        return hasPermission;
    }

    public static boolean hasWriteStoragePermission(@NonNull Context context) {
        // Same rule as hasReadStoragePermission, applied to writing.
        @SuppressWarnings("UnnecessaryLocalVariable") final boolean hasPermission =
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || ((checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED));
        return hasPermission;
    }

    /**
     * Any Throwable from PermissionChecker leaves the result at PERMISSION_DENIED, so a failing
     * check reads as not held. Callers compare only against PERMISSION_GRANTED, so every other
     * returned code also counts as not held.
     */
    private static int checkPermission(@NonNull Context context, @NonNull final String permission) {
        int res = PackageManager.PERMISSION_DENIED;
        try {
            res = PermissionChecker.checkCallingOrSelfPermission(context, permission);
        } catch (Throwable e) {
            //ignore
        }
        return res;
    }
}
