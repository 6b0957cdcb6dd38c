package com.dialog.timeView.wheelview;

/**
 * Implemented by code that reacts to the wheel's current item changing; both values are item
 * indices passed as plain ints.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel
     *            the wheel view whose state has changed
     * @param oldValue
     *            the old value of current item
     * @param newValue
     *            the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
