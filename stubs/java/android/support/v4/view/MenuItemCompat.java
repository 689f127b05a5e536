// Stand-in for the support MenuItemCompat, handing on to the framework MenuItem.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public final class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
