package com.belrolio.logistics.ui.util;

import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

/**
 * Gate for calls that need an authorized device.
 */
public class AuthorizationHelper {

    /**
     * True when the device holds its id, token and account code from the device authorization.
     */
    public static boolean ensureAuthorized() {
        // Only reports the state; callers must handle false themselves.
        return ApiPersistenceManager.isAuthorized();
    }
}
