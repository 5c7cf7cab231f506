/*
 * A TextView that takes its typeface from AppUtils.getRobotoMedium in every constructor. A null
 * attribute set is passed on from the one-argument form.
 */
package com.alnozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnozo.MyApplication;
import com.alnozo.util.AppUtils;

/**
 * A TextView in Roboto Medium.
 */
public class TextViewRobotoMedium extends TextView {

    public TextViewRobotoMedium(Context context) {
        this(context, null);
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getRobotoMedium(context));
    }
}
