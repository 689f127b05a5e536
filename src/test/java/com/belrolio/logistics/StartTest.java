/*
 * A Robolectric smoke test. It starts the backend replacement, checks that the application opened
 * its database, and brings LoginActivity up and visible. It then asserts that the login title and
 * button are present. It prints the visible text found by a recursive walk of the view tree and
 * renders the decor view into a PNG under target.
 */
package com.belrolio.logistics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolio.logistics.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app with its backend replacement on this machine, as Android starts it, to the
 * launcher; prints the screen's text and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void appStartsToTheLoginScreen() throws Exception {
        // The backend must be running and the app pointed at it before any activity is built.
        AppTest.backend();
        assertNotNull(ShaleApplication.getInstance().getDatabase());
        // visible() attaches the window, so the decor view is measured and has a nonzero width and
        // height for the bitmap below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // Runs work posted to the main looper, so the screen is settled before its text is read.
        AppTest.idle();
        View root = login.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen " + login.getClass().getSimpleName() + ":\n" + text);
        assertTrue(text.toString().contains(login.getString(R.string.login_title)));
        assertNotNull(login.findViewById(R.id.login_button));

        // With GraphicsMode NATIVE, draw renders real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * A view that is INVISIBLE or GONE is skipped along with its whole subtree. A TextView with
     * text adds that text; an empty one with hint H adds "[H]", so empty input fields still show
     * up.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (t != null && t.length() > 0) out.append(t).append('\n');
            else if (hint != null) out.append('[').append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
