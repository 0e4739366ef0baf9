/*
 * Stand-in for AVLoadingIndicatorView: a plain view standing where the loading animation goes; the
 * app shows and hides it with setVisibility. It draws nothing. Not the real library.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
