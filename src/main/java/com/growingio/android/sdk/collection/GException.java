/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.growingio.android.sdk.collection;

class GException extends RuntimeException {
	GException(final String msg) {
		super(msg);
	}
}
