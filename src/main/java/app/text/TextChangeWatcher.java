/*
 * Marker interface that adds no methods to Android's TextWatcher.
 */
package app.text;

import android.text.TextWatcher;

public interface TextChangeWatcher extends TextWatcher {
}
