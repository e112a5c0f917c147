package com.gyf.barlibrary;

/**
 * Stand-in for ImmersionBar 2.x's OnKeyboardListener: the soft keyboard showed or hid.
 */
public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
