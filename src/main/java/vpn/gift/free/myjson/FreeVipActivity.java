/*
 * Screen where the user earns free VIP minutes, kept in SessionManager2 as vipmin, in three ways:
 * a rewarded video, a prize button that pays once per day, and a share action that pays once.
 * ask_for_video refuses while the VPN log reports running. Otherwise load_ad fetches a rewarded
 * ad, and its load callback calls show_full_, which shows the ad and adds the reward amount to the
 * stored minutes. The daily prize uses a boolean in the my_sp preferences keyed by today's date.
 * rewardedDay reads that key in onCreate and onResume to set the gift button, and addfreevip
 * writes it.
 */
package vpn.gift.free.myjson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vpn.gift.free.R;
import vpn.gift.free.core.VpnStatus;

public class FreeVipActivity extends AppCompatActivity {

    /**
     * Bound in onCreate. videoview also serves as the status label, showing loading, failure and
     * ready text.
     */
    Button videoview,giftbutton;
    Context context;
    Toolbar toolbar;
    Activity activity = this;
    private final String TAG = "FreeVipActivity";
    /**
     * Holds the loaded ad from onAdLoaded until show_full_ displays it. It is reset to null when
     * loading fails or the ad appears, so show_full_ only logs when nothing is ready.
     */
    private RewardedAd mRewardedAd;
    private SessionManager2 session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_vip);
        toolbar = findViewById(R.id.toolbar);
        videoview = findViewById(R.id.videoview);
        giftbutton = findViewById(R.id.giftbutton);
        context = this;
        session = new SessionManager2(activity);


        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Sets the gift button from today's key on first display. onResume repeats it, so a new
        // date after the screen returns to the foreground re-enables the button.
        rewardedDay();
    }
    void load_ad(){
            // Each call requests a fresh ad, and the success callback shows it right away, so one
            // tap on the video button both loads and shows.
            RewardedAd.load(this, "#",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        videoview.setText(R.string.loading_video_fail);
                        Log.d(TAG, loadAdError.getMessage());
                        // Cleared so a later show_full_ call logs instead of showing an old ad.
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        videoview.setText(R.string.get_free_vip_vpn);
                        // Called from inside the load callback, so mRewardedAd is already set when
                        // show_full_ checks it.
                        show_full_();
                    }
                });
    }

    public void show_full_() {
        if (mRewardedAd != null) {
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                    // A positive balance gets the reward added, and a zero or negative balance is
                    // replaced by it. Example: 15 stored with a reward of 10 gives 25; -5 stored
                    // with a reward of 10 gives 10.
                    if (session.get_vipmin() > 0) {
                        session.set_vipmin(session.get_vipmin() + rewardItem.getAmount());
                    } else {
                        session.set_vipmin(rewardItem.getAmount());
                    }
                    FreeVipActivity.this.show_text_to_user_alert(String.format(getString(R.string.vip_enabled), rewardItem.getAmount()));
                    // Stays hidden after a reward, because onResume does not restore visibility;
                    // only recreating the activity does.
                    videoview.setVisibility(View.INVISIBLE);
                }
            });
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad was shown.");
                    // An ad is shown once, so the reference is dropped as soon as it appears and
                    // the next tap loads a new one.
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "Ad failed to show.");
                    videoview.setText(R.string.loading_video_fail);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.");
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        rewardedDay();
    }
    public void ask_for_video(View view){
        // The VPN state is read from the text of the last log message, lowercased, so any message
        // containing running blocks the video.
        if (VpnStatus.getLastCleanLogMessage(context).toLowerCase().contains("running")){
            Toast.makeText(getApplicationContext(), R.string.can_not_watch_while_vpn, Toast.LENGTH_LONG).show();
        }else{
            videoview.setText(R.string.video_loading);
            load_ad();
        }
    }

    public void show_text_to_user_alert(String msg)
    {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setIcon(R.drawable.gift);
        alertDialogBuilder.setNegativeButton("ok",null);
        androidx.appcompat.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * The key is today's local date formatted year_month_day with zero-padded month and day. The
     * US locale keeps the digits ASCII, so this key matches the one addfreevip writes.
     */
    private void rewardedDay(){
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        String dateString = simpleDateFormat.format(date);

        SharedPreferences sp = getSharedPreferences("my_sp", Context.MODE_PRIVATE);
        if (giftbutton!=null){
            if (sp.getBoolean(dateString,false)){
                giftbutton.setText(R.string.done);
                giftbutton.setEnabled(false);
            }else {
                giftbutton.setText(R.string.claim_prize);
                giftbutton.setEnabled(true);
            }
        }
    }



    /**
     * Only the first tap on a given date grants minutes. Later taps on the same date just set the
     * button to done again.
     */
    public void addfreevip(View view){
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        String dateString = simpleDateFormat.format(date);

        SharedPreferences sp = getSharedPreferences("my_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.getBoolean(dateString,false)) {
            int min = 0;
            // days counts the claims that earned the growing amount. It is only incremented while
            // below 10, so it stops at 10.
            int totaltimes = sp.getInt("days",0);
            if (totaltimes < 10) {
                 // The first ten claims grant 30, 32, and so on up to 48 minutes (30 plus 2 for
                 // each earlier claim), and each later claim grants a flat 40. Example: with days
                 // = 3, min is 36 and days becomes 4.
                 min = 30 + (totaltimes * 2);
                editor.putInt("days",totaltimes+1);
            } else {
                 min = 40;
            }
            session.set_vipmin(session.get_vipmin() + min);
            show_text_to_user_alert(String.format(getString(R.string.vip_enabled_newuser),min));
            // The date key and the days counter go out in the same apply, so they are saved
            // together.
            editor.putBoolean(dateString, true);
            editor.apply();
        }

        // Also runs when the prize was already claimed, leaving the button in the same state
        // rewardedDay would set.
        giftbutton.setText(R.string.done);
        giftbutton.setEnabled(false);
    }

    /**
     * Shares a fixed page through the Facebook app when one is installed, or through the web
     * sharer in a browser otherwise. It grants its bonus only on the first call ever.
     */
    public void likefacebook(View view){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final String LINK_TO_SHARE = "https://www.facebook.com/vpnapp.example";
        shareIntent.putExtra(Intent.EXTRA_TEXT, LINK_TO_SHARE);

        // Look for the Facebook app
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            // Matches by package-name prefix. The first match wins and the intent is pinned to
            // that package.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;  break;
            }
        }

        // As a fallback, launch sharer.php in a browser
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + LINK_TO_SHARE;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        startActivity(shareIntent);

        if (!session.facebooklike()){
            show_text_to_user_alert(getString(R.string.facebook_gift_dup));
            // Doubles the current balance once, guarded by the facebooklike flag: 20 minutes
            // becomes 40, and a zero balance stays zero.
            session.set_vipmin(session.get_vipmin() * 2);
            session.setfacebooklike(true);
        }
    }
    /**
     * Opens a chooser so the user picks which app sends the install text.
     */
    private void sentinvite() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareText = "Simple one-click VPN  install now https://play.google.com/store/apps/details?id=vpn.gift.free";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share vpnapp With .."));
    }
}
