/*
 * A TextView that uses MyApplication.iconTypeface when it is non-null, else the typeface from
 * AppUtils.getRobotoRegular. The check runs only at construction, so views built earlier keep the
 * typeface they got.
 */
package com.alnozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnozo.MyApplication;
import com.alnozo.util.AppUtils;

/**
 * A TextView in Roboto Regular.
 */
public class TextViewRobotoRegular extends TextView {

    public TextViewRobotoRegular(Context context) {
        this(context, null);
    }

    public TextViewRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.iconTypeface != null ? MyApplication.iconTypeface : AppUtils.getRobotoRegular(context));
    }
}
