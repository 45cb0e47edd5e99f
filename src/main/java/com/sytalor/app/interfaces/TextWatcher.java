/*
 * Declares one callback that reports changed text with three integer positions.
 */
package com.sytalor.app.interfaces;

public interface TextWatcher {

    void onTextChanged(CharSequence charSequence, int start, int before, int count);
}
