// Stand-in for the Fabric Kit: a tool started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
