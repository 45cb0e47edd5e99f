/*
 * Masks password fields: getTransformation wraps the typed text in a CharSequence that reports the
 * same length but returns '*' at every index, so the field shows one asterisk per typed character.
 */
package com.sytalor.app.helpers;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a password as '*'.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskCharSequence(source);
    }

    private static class AsteriskCharSequence implements CharSequence {

        /**
         * Only its length is read; its characters are never returned.
         */
        private final CharSequence source;

        AsteriskCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Slices stay masked: a slice of n characters still reads as n asterisks.
            return new AsteriskCharSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Example: the source "abc" gives "***".
            for (int i = 0; i < length(); i++) {
                builder.append('*');
            }
            return builder.toString();
        }
    }
}
