/*
 * Turns on tag editing when a broadcast arrives, then relaunches the host app's launcher activity
 * so the mode chooser appears once an activity resumes. Only the first broadcast, while editing is
 * still off, registers the CircleManager singleton for activity lifecycle callbacks, flips the
 * config flag and shows a toast about shaking to pick a mode; later broadcasts skip straight to
 * the relaunch.
 */
package com.growingio.android.sdk.circle;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ControlBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CircleManager manager = CircleManager.getInstance();

        // The config flag guards registration, so the manager is added as lifecycle callbacks once
        // however many broadcasts arrive.
        if (!manager.getConfig().isEnableTagEdit()) {
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(manager);
            manager.getConfig().setEnableTagEditor(true);

            Toast.makeText(context, "已启用了圈选功能，使用摇一摇选择圈选模式", Toast.LENGTH_SHORT).show();
        }

        // Set on every broadcast, including ones after editing was already enabled, so each
        // relaunch shows the chooser again.
        manager.setShowCircleModeChooserAfterResume(true);

        try {
            startMainActivity(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startMainActivity(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is required here because a receiver's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
