/*
 * Shows a short toast whose view is built in code, with white text on a black layout instead of
 * the platform's default toast look.
 */
package garsano.time_calculator;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

class CustomToast {

    private final Context context;
    private final String message;

    public CustomToast(Context c, String message) {
        context = c;
        this.message = message;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.BLACK);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(5, 5, 5, 1);
        // The text view is exactly two lines tall whatever the message length, so short messages
        // leave a blank line and longer ones are cut off.
        textView.setLines(2);
        layout.addView(textView);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
