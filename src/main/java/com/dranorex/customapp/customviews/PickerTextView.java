/*
 * Exposes only the attribute constructor, so it is created from layout XML, and it keeps
 * CmTextView's styling.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The value shown between the previous and next buttons of a CmObjectPicker.
 */
public class PickerTextView extends CmTextView {
    public PickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
