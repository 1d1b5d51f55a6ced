package com.galteren.android.core.util;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

/**
 * Key codes of the learn keyboard (res/xml/qwerty.xml): letters carry the platform's key codes
 * KEYCODE_A to KEYCODE_Z, and the function keys are delete, space and return.
 */
public class EcKeyboardUtils {

    /** Code of the return key, the one that submits an answer. */
    public static final int KEYCODE_RETURN = 10;

    /** Returned for a code that is no letter key. */
    public static final char NO_LETTER = '\0';

    private EcKeyboardUtils() {
    }

    /** The upper-case letter of a letter key, or NO_LETTER. */
    public static char getKeyLetter(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return (char) ('A' + (keyCode - KeyEvent.KEYCODE_A));
        }
        return NO_LETTER;
    }

    public static boolean isFunctionKey(int keyCode) {
        return keyCode == Keyboard.KEYCODE_DELETE || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KEYCODE_RETURN;
    }
}
