// Stand-in for the percent-support library's PercentLinearLayout (served by no registry here):
// the app only inflates it from XML and measures it, so a plain LinearLayout is enough.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
