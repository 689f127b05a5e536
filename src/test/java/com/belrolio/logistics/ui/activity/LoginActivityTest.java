/*
 * Tests LoginActivity against the test backend. Before each test, setUp starts the backend and
 * builds a fresh activity, and message() reads its status text. Valid credentials should open
 * CompanySelectionActivity and log the user in, without the token appearing in the user's
 * toString. A wrong password should show login_failed and start nothing. A two-character password
 * should be refused with login_invalid_length.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.operations.CurrentUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        // The backend is started before the activity is built.
        AppTest.backend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String message() {
        return ((TextView) login.findViewById(R.id.login_message)).getText().toString();
    }

    @Test
    public void logsInAgainstTheBackendAndOpensCompanySelection() {
        AppTest.type(login, R.id.login_email, "driver@example.com");
        AppTest.type(login, R.id.login_password, "secret123");
        login.findViewById(R.id.login_button).performClick();
        Intent next = AppTest.nextActivity(login);
        assertEquals(CompanySelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CurrentUser.isUserLoggedIn());
        // The user's string form must not contain the auth token.
        assertFalse(CurrentUser.getCurrentUser().toString().contains(CurrentUser.getCurrentUser().getToken()));
    }

    @Test
    public void wrongPasswordIsRefused() {
        AppTest.type(login, R.id.login_email, "driver@example.com");
        AppTest.type(login, R.id.login_password, "wrong-password");
        login.findViewById(R.id.login_button).performClick();
        // The refusal comes back asynchronously, so the test polls the message text.
        assertTrue(AppTest.waitUntil(() -> message().equals(login.getString(R.string.login_failed))));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(CurrentUser.isUserLoggedIn());
    }

    @Test
    public void tooShortFieldIsRefusedBeforeAnyRequest() {
        AppTest.type(login, R.id.login_email, "driver@example.com");
        AppTest.type(login, R.id.login_password, "ab");
        login.findViewById(R.id.login_button).performClick();
        // This check does not wait, so the length rule must be applied synchronously when the
        // button is clicked.
        assertEquals(login.getString(R.string.login_invalid_length), message());
    }
}
