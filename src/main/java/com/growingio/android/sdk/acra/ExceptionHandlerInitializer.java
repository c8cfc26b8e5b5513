/*
 * Single-method callback that is handed an ErrorReporter instance.
 */
package com.growingio.android.sdk.acra;

public interface ExceptionHandlerInitializer {
    void initializeExceptionHandler(ErrorReporter errorReporter);
}
