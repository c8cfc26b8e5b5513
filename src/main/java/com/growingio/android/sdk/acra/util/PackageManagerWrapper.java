/*
 * Answers permission and package-info queries for the app behind the held Context, asking its
 * PackageManager and always passing the Context's own package name. Each method returns a default,
 * false or null, when the manager is null or the lookup inside the try throws.
 */
package com.growingio.android.sdk.acra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.growingio.android.sdk.acra.ACRA;

public final class PackageManagerWrapper {
    private final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permName) {
        // Stays false unless the check returns PERMISSION_GRANTED, so a denied check and a
        // RuntimeException both yield false.
        boolean hasPermission = false;
        PackageManager pm = this.context.getPackageManager();
        if (pm != null) {
            try {
                if (pm.checkPermission(permName, this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                }
            } catch (RuntimeException e) {
            }
        }
        return hasPermission;
    }

    public PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        PackageManager pm = this.context.getPackageManager();
        if (pm != null) {
            try {
                // Flags of 0 ask for only the basic PackageInfo fields.
                packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is logged at verbose level and null is returned, while any
                // RuntimeException also returns null but without logging.
                ACRA.log.v(ACRA.LOG_TAG, "Failed to find PackageInfo for current App : " + this.context.getPackageName());
            } catch (RuntimeException e2) {
            }
        }
        return packageInfo;
    }
}
