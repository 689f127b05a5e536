/*
 * Keeps the signed-in user as the first entry of PersistedList.User and returns a fixed
 * placeholder user when nothing is stored. Login status is only a comparison against that
 * placeholder, so storing a user equal to ANONYMOUS_USER reads as logged out.
 */
package com.belrolio.logistics.operations;

import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.model.User;

import java.util.ArrayList;

public class CurrentUser {
    public static final User ANONYMOUS_USER = new User(0, 0, 0, "No User",
            "nouser@example.com", 0, "", new ArrayList<>());

    public static User getCurrentUser() {
        User user = PersistedList.User.first();
        return user == null ? ANONYMOUS_USER : user;
    }

    /**
     * @return if the user is logged in.
     */
    public static boolean isUserLoggedIn() {
        return !getCurrentUser().equals(ANONYMOUS_USER);
    }

    public static void setCurrentUser(User user) {
        PersistedList.User.set(user);
    }
}
