/*
 * A TextView whose constructors always apply the typeface from AppUtils.getRobotoMedium. The
 * one-argument form delegates with null attributes.
 */
package com.alnozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnozo.MyApplication;
import com.alnozo.util.AppUtils;

/**
 * A TextView in Roboto Medium, for app names.
 */
public class TextViewAppName extends TextView {

    public TextViewAppName(Context context) {
        this(context, null);
    }

    public TextViewAppName(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getRobotoMedium(context));
    }
}
