/*
 * A TextView that uses MyApplication.titleTypeface when it is non-null, else
 * AppUtils.getGoodTimesFont for the context. The choice is made once per view, inside the
 * constructor.
 */
package com.alnozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnozo.MyApplication;
import com.alnozo.util.AppUtils;

/**
 * A TextView in Good Times font the app shows sizes and counts in.
 */
public class TextViewSize extends TextView {

    public TextViewSize(Context context) {
        this(context, null);
    }

    public TextViewSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.titleTypeface != null ? MyApplication.titleTypeface : AppUtils.getGoodTimesFont(context));
    }
}
