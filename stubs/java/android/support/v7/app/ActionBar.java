// Stand-in for the support ActionBar, over the framework ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Unlike the library's abstract ActionBar, this is a concrete class wrapping a framework
 * ActionBar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        bar.setBackgroundDrawable(drawable);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public int getHeight() {
        return bar.getHeight();
    }
}
