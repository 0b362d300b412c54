/*
 * Declares the single callback through which the action sheet reports a selection.
 */
package com.prisania.dpnativeutility;

/**
 * Hears the index of the action chosen in the action sheet, -1 when none was chosen.
 */
public interface DPNativeActionSheetAndroidCallback
{
    void HandleOnActionSelected(int selectAction);
}
