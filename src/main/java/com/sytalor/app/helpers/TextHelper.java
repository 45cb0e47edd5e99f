/*
 * Email check: null or empty text is invalid; otherwise Android's EMAIL_ADDRESS pattern must
 * match.
 */
package com.sytalor.app.helpers;

import android.text.TextUtils;
import android.util.Patterns;

public class TextHelper {

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
