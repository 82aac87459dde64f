/*
 * Base activity that gathers the dialogs and intents its subclasses share: an update prompt, a
 * diagnostic report launcher, store, share and web-page dialogs, a progress dialog, a Wi-Fi check
 * and flag lookup by country code. session must be assigned before force_update_f or sendMessages
 * runs, since both read it without a null check. force_update decides whether the update prompt
 * offers exiting or postponing. mProgressDialog is created on first show, reused afterwards, and
 * dismissed in onStop.
 */
package vpn.gift.free.myjson;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import vpn.gift.free.R;
import vpn.gift.free.myjson.help.Foundgood;
import vpn.gift.free.myjson.help.funfun;
import vpn.gift.free.myjson.model.DebugInfo;
import vpn.gift.free.myjson.model.VpnModel;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "DDDE";
    public ProgressDialog mProgressDialog;
    boolean isWiFi = true;

    public SessionManager2 session;
    boolean force_update = false;

    public void force_update_f(VpnModel vpnModel, DebugInfo info, Foundgood foundgood) {
        // Prompts only when the session's stored version code is above the installed one:
        // installed 12 and stored 15 shows the dialog, while 15 and 15 returns at once.
        if(funfun.getVersionInfo(BaseActivity.this)>=session.get_versioncode())return;
        Log.v(TAG, String.format("%d %d %s", funfun.getVersionInfo(BaseActivity.this),session.get_versioncode(),force_update));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
        alertDialog.setMessage(R.string.need_update);
        alertDialog.setIcon(R.drawable.ic_baseline_error);
        alertDialog.setTitle("Update");

        // With force_update set, the neutral button exits the process instead of simply closing
        // the dialog.
        if(force_update){
            alertDialog.setNeutralButton(R.string.exitapp,
                    (dialog, which) -> {
                        finish();
                        System.exit(0);
                    });
        }else
            alertDialog.setNeutralButton(R.string.later,
                    (dialog, which) -> {
                    });
        alertDialog.setPositiveButton(R.string.update,
                (dialog, which) -> {
                    updateUs();
                    finish();
                    System.exit(0);

                });

        // Contact-us opens the report screen through sendMessages and finishes this activity, but
        // unlike the other exit paths it does not end the process.
        alertDialog.setNegativeButton(R.string.contact_us,
                (dialog, which) -> {
                    sendMessages(vpnModel, info, foundgood);
                    finish();
                });

        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to press one
        // of the buttons.
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    /**
     * info and foundgood are used without a null check, so both must be non-null. A null or empty
     * vpnModel records "null" as the selected server; a null one leaves the count unset.
     */
    public void sendMessages(VpnModel vpnModel, DebugInfo info, Foundgood foundgood) {
        if (vpnModel != null) {
            info.setVpncount(vpnModel.size());
            info.setSelectedvpn(vpnModel.size() > 0 ? vpnModel.get(0).getCountryLong() : "null");
        } else {
            info.setSelectedvpn("null");
        }
        info.addline("vip "+session.get_vipmin());
        info.setFoundgood(foundgood.isBoo());
        Intent intent = new Intent(BaseActivity.this, ReportActivity.class);
        // This putExtra overload only accepts info because DebugInfo is Serializable or
        // Parcelable.
        intent.putExtra("appinfo", info);
        startActivity(intent);
    }

    /**
     * Unlike updateUs there is no fallback here, so ActivityNotFoundException propagates when
     * nothing handles the market scheme.
     */
    public void rateUs(View view) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=vpn.gift.free"));
        startActivity(viewIntent);

    }

    public void updateUs() {

        // Tries the market scheme first; if no app can handle it, the catch opens the same listing
        // as an https web page.
        try {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=vpn.gift.free"));
            startActivity(viewIntent);
        } catch (ActivityNotFoundException anfe) {


            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=vpn.gift.free"));
            startActivity(viewIntent);


        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the progress dialog here keeps it from staying attached to a window that is no
        // longer visible.
        hideProgressDialog();
    }

    public void sentinvite() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Simple one-click VPN  install now https://play.google.com/store/apps/details?id=vpn.gift.free");
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "Share vpngift With .."));
    }

    public void showProgressDialog() {
        // Any exception while creating or showing the dialog is dropped, so a failed show leaves
        // the screen without a dialog and reports nothing.
        try {
            // Built only once, then the same instance is shown again on later calls.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(BaseActivity.this);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
            }

            mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }


    public void get_connect_type() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // isWiFi changes only when an active network is found; with no manager or no active
        // network it keeps its last value, which starts as true, so no alert appears.
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                isWiFi = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        if (!isWiFi) {
            show_text_to_user_alert(getString(R.string.notwifi));
        }
    }


    public void show_text_to_user_alert(String s) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(s);
        alertDialogBuilder.setIcon(R.drawable.gift);
        alertDialogBuilder.setNegativeButton("ok", null);
        alertDialogBuilder.create().show();


    }

    public void display_web_url(String url) {
        LayoutInflater layoutInflater = LayoutInflater.from(BaseActivity.this);
        // the layout's root view is the WebView itself
        WebView wv = (WebView) layoutInflater.inflate(R.layout.dialog_licenses, null);
        wv.loadUrl(url);

        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(BaseActivity.this, R.style.AppTheme_dialog);
        alertdialogbuilder.setTitle("").setView(wv).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * countryCode must be non-null. It is lowercased with Locale.ROOT, so "US" looks up the
     * drawable "us"; getIdentifier returns 0 when no such drawable exists, and the launcher icon
     * is used instead.
     */
    public int getFlagResource(String countryCode) {

        String mDrawableName = countryCode.toLowerCase(Locale.ROOT);
        int resourceId = getResources().getIdentifier(mDrawableName, "drawable", "vpn.gift.free");
        if (resourceId == 0) {
            return R.mipmap.ic_launcher;
        }
        return resourceId;
    }

}
