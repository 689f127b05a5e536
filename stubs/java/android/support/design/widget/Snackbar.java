// Stand-in for the design Snackbar: a bar with one line of text at the bottom of a FrameLayout for a while.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final FrameLayout bar;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        final Context context = parent.getContext();
        final int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        final TextView textView = new TextView(context);
        // The text carries the app's snackbar_text id, so the app can find it.
        textView.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        bar = new FrameLayout(context);
        bar.setBackgroundColor(0xFF323232);
        bar.addView(textView);
    }

    // The bar goes into the nearest FrameLayout (a CoordinatorLayout or the content view) at or above the view.
    public static Snackbar make(View view, CharSequence text, int duration) {
        View parent = view;
        while (!(parent instanceof FrameLayout)) {
            parent = (View) parent.getParent();
        }
        return new Snackbar((ViewGroup) parent, text);
    }

    public View getView() {
        return bar;
    }

    // LENGTH_LONG is the only duration used: the bar stays 2.75 s.
    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Unlike the library, there is no queue: each shown bar is added at once, so several can
        // overlap.
        parent.postDelayed(() -> parent.removeView(bar), 2750);
    }
}
