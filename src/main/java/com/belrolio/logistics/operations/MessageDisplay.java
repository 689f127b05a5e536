package com.belrolio.logistics.operations;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolio.logistics.R;

public class MessageDisplay {

    /**
     * barMessage.getView() returns the snackbar view and show() shows it.
     */
    public static void showSnackbar(CoordinatorLayout coordinatorLayout, String message) {
        // Display a long snackbar.
        Snackbar barMessage = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        // By default, text appears at left; center it.
        TextView messageText = (TextView) barMessage.getView().findViewById(R.id.snackbar_text);
        // This assumes the support library layout contains snackbar_text; otherwise this throws a
        // NullPointerException.
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);

        barMessage.show();
    }

    public static void showNetworkError(Context context) {
        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
