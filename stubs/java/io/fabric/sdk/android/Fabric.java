// Stand-in for Fabric: starts its kits; here they have nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
