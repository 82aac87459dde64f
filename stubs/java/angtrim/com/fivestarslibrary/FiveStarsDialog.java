/*
 * Each call to showAfter stores the raised count before the check, so once the threshold is
 * reached the dialog comes back on every later start until "Never" is pressed. "Later" only closes
 * it. With a step of one the rating is always whole stars, and below the bound, with no negative
 * listener, a SENDTO mail to the support address opens.
 */
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * REPLACEMENT for the five-stars rating dialog library, which no registry here serves. showAfter(n)
 * counts the app's starts in its own preferences and from the n-th start on shows a dialog with the
 * title, the text and a RatingBar. Rating at or above the upper bound goes to the ReviewListener (in
 * force mode the store page opens too), below it to the NegativeReviewListener; "Never" stops the
 * counting for good.
 */
public class FiveStarsDialog {
    private static final String PREFS = "fivestars";
    private final Context context;
    private final String supportEmail;
    private String rateText = "";
    private String title = "";
    private boolean forceMode;
    private int upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    public void showAfter(int numberOfAccess) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("disabled", false)) return;
        int starts = prefs.getInt("starts", 0) + 1;
        prefs.edit().putInt("starts", starts).apply();
        if (starts >= numberOfAccess) show(prefs);
    }

    private void show(SharedPreferences prefs) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(rateText);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        content.addView(text);
        content.addView(ratingBar);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("Rate", (dialog, which) -> rated((int) ratingBar.getRating()))
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", (dialog, which) -> prefs.edit().putBoolean("disabled", true).apply())
                .show();
    }

    private void rated(int stars) {
        if (stars >= upperBound) {
            if (reviewListener != null) reviewListener.onReview(stars);
            if (forceMode) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
            }
        } else if (negativeReviewListener != null) {
            negativeReviewListener.onNegativeReview(stars);
        } else {
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", supportEmail, null));
            context.startActivity(mail);
        }
    }
}
