/*
 * Shows a three-button rating dialog tied to the given activity. One button only closes it. One
 * closes it and opens the app's store page. One closes it and starts an email to a fixed feedback
 * address, with the subject taken from resources. Intents start from the held activity; if no
 * handler is found, the email case logs the error and the store case shows a toast.
 */
package garsano.time_calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

class RateApp {
    private final Activity activity;

    public RateApp(Activity act) {
        activity = act;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, while the addresses
     * and subject travel as extras.
     */
    private void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(intent, subject);
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Log.e("UploadActivity=", ex.getMessage());
        }
    }

    public void showRateDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.rate_dialog);

        Button no = dialog.findViewById(R.id.btnothank);
        no.setOnClickListener(v -> dialog.dismiss());

        Button ok = dialog.findViewById(R.id.btok);
        ok.setOnClickListener(v -> {
            // The dialog is dismissed before the store page launches, so it does not stay open
            // behind it.
            dialog.dismiss();
            rateMe();
        });

        Button dislike = dialog.findViewById(R.id.btdislike);
        dislike.setOnClickListener(v -> {
            dialog.dismiss();
            composeEmail(new String[]{"feedback@mail.example"}, activity.getResources().getString(R.string.sugtext));
        });
        dialog.show();
    }


    private void rateMe() {
        String appPackage = "garsano.time_calculator";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

}
