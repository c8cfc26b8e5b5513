/*
 * Four interaction modes: silent, notification, toast and dialog.
 */
package com.growingio.android.sdk.acra;

public enum ReportingInteractionMode {
    SILENT,
    NOTIFICATION,
    TOAST,
    DIALOG
}
