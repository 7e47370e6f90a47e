/*
 * Callback a step fragment uses to ask its host to go on to the next step.
 */
package com.galbeto.threefan.ui.sign.listener;

public interface OnStepListener {
    void OnContinueClick();
}
