/*
 * Callback pair separating a short press of home from a long press.
 */
package com.rensaro.mymusic;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
