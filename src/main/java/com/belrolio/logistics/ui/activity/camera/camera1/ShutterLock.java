/*
 * Exposes the shutter state as an Espresso IdlingResource. CameraActivity disables it while a
 * capture or camera open is pending and enables it afterwards, and isIdleNow reports idle exactly
 * while it is enabled.
 */
package com.belrolio.logistics.ui.activity.camera.camera1;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds whether the shutter is enabled and notifies the registered
 * callback when it becomes enabled again.
 */
public class ShutterLock implements android.support.test.espresso.IdlingResource
{
    private static final String TAG = ShutterLock.class.getSimpleName();

    private android.support.test.espresso.IdlingResource.ResourceCallback listener;

    private AtomicBoolean enabled = new AtomicBoolean(true);

    public void setEnabled(boolean enabled)
    {
        this.enabled.set(enabled);

        // Only a switch to enabled notifies the callback; while it stays disabled, the test waits
        // on isIdleNow.
        if (enabled && listener != null)
        {
            listener.onTransitionToIdle();
        }
    }

    @Override
    public String getName()
    {
        return TAG;
    }

    @Override
    public boolean isIdleNow()
    {
        return enabled.get();
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback)
    {
        listener = callback;
    }
}
