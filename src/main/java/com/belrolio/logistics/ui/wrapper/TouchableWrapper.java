package com.belrolio.logistics.ui.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map and records when the user drags it, so a camera move can be told apart from one
 * made by the code.
 */
public class TouchableWrapper extends FrameLayout {

    private boolean touched;

    public TouchableWrapper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Only moves set the flag; a tap without a drag leaves it false.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touched = true;
        }
        // The event always goes on, so the map still gets every touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns whether the map was dragged since the last call, and clears the flag.
     */
    public boolean consumeTouched() {
        final boolean wasTouched = touched;
        touched = false;
        return wasTouched;
    }
}
