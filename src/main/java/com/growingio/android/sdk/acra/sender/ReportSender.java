/*
 * Contract for delivering a CrashReportData using a Context, signalling failure through
 * ReportSenderException.
 */
package com.growingio.android.sdk.acra.sender;

import android.content.Context;

import com.growingio.android.sdk.acra.collector.CrashReportData;

public interface ReportSender {
    void send(Context context, CrashReportData crashReportData) throws ReportSenderException;
}
