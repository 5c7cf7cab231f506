/*
 * A TextView that uses MyApplication.bodyTypeface when it is non-null and otherwise
 * AppUtils.getRobotoLight. The choice is made once in the constructor, so a later change to
 * bodyTypeface misses existing views.
 */
package com.alnozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnozo.MyApplication;
import com.alnozo.util.AppUtils;

/**
 * A TextView in Roboto Light.
 */
public class TextViewRobotoLight extends TextView {

    public TextViewRobotoLight(Context context) {
        this(context, null);
    }

    public TextViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.bodyTypeface != null ? MyApplication.bodyTypeface : AppUtils.getRobotoLight(context));
    }
}
