// Stand-in for the design BottomSheetBehavior: slides its sheet view up (expanded) or down (collapsed).
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private final V sheet;
    private int state = STATE_COLLAPSED;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
        sheet.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> apply());
    }

    // The behaviour is kept in the sheet's tag, one per view.
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        // Unlike the library, which reads the behaviour from CoordinatorLayout params and throws
        // without one, this overwrites the view's tag.
        if (!(view.getTag() instanceof BottomSheetBehavior)) {
            view.setTag(new BottomSheetBehavior<>(view));
        }
        return (BottomSheetBehavior<V>) view.getTag();
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
        apply();
    }

    // Collapsed, only the top minHeight of the sheet (its peek height) stays in view.
    private void apply() {
        sheet.setTranslationY(state == STATE_EXPANDED ? 0 : Math.max(0, sheet.getHeight() - sheet.getMinimumHeight()));
    }
}
