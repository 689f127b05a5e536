// Stand-in for the support Fragment, over framework fragments.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
