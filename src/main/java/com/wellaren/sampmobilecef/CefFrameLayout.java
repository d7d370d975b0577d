package com.wellaren.sampmobilecef;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CefFrameLayout extends FrameLayout {
    private boolean mInterceptTouches;

    public CefFrameLayout(Context context) {
        super(context);
    }

    // While intercepting (browser unfocused), touches skip the page and pass through to the game below
    public void setInterceptTouches(boolean interceptTouches) {
        mInterceptTouches = interceptTouches;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !mInterceptTouches && super.dispatchTouchEvent(event);
    }
}
