// Stand-in for the support FragmentActivity, over the framework Activity and its fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, unlike the library's single manager.
        return new FragmentManager(getFragmentManager());
    }
}
