/*
 * Drives the app's main VPN screen. It reads server-list hosts from Firebase Remote Config, asks
 * every host for a JSON server list through Volley, and shows the servers in a spinner, highest
 * score first. Picking a server, or pressing the main button, turns that entry's Base64 OpenVPN
 * config into one stored profile named "vpngift"; LaunchVPN starts it and the bound OpenVPNService
 * stops it. Two flag objects coordinate startup: Appready is raised when remote config completes,
 * with a 20 second fallback, and foundgood is raised when a usable list arrives. VIP-level servers
 * spend minutes kept in the session, which are earned daily or from rewarded videos and counted
 * down while connected.
 */
package vpn.gift.free.myjson;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;
import angtrim.com.fivestarslibrary.ReviewListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import vpn.gift.free.LaunchVPN;
import vpn.gift.free.R;
import vpn.gift.free.VpnProfile;
import vpn.gift.free.core.ConfigParser;
import vpn.gift.free.core.ConnectionStatus;
import vpn.gift.free.core.IOpenVPNServiceInternal;
import vpn.gift.free.core.OpenVPNService;
import vpn.gift.free.core.Preferences;
import vpn.gift.free.core.ProfileManager;
import vpn.gift.free.core.VpnStatus;
import vpn.gift.free.myjson.appconfig.StaticTxt;
import vpn.gift.free.myjson.help.BooVariable;
import vpn.gift.free.myjson.help.Foundgood;
import vpn.gift.free.myjson.model.DebugInfo;
import vpn.gift.free.myjson.model.Vpn;
import vpn.gift.free.myjson.model.VpnModel;

import static java.lang.String.format;

/**
 * Registers as a VpnStatus state listener only while resumed: it is added in onResume and removed
 * in onPause and onStop. It also receives the five-star dialog's review callbacks. The session
 * field is assigned in onCreate but is declared outside this class.
 */
public class Main7 extends BaseActivity implements VpnStatus.StateListener , NegativeReviewListener, ReviewListener {

        CustomAdapterSpinner6 customAdapter;
        Spinner spin;
        /**
         * Set once in onCreate and sent as the app parameter of every server-list request.
         */
        public static  String PACKAGE_NAME;
        /**
         * The server list behind the spinner, sorted highest score first, so spinner positions
         * index straight into it. It stays null until a response, restoreVPN or backupserver fills
         * it.
         */
        VpnModel VpnListData;
        /**
         * The "vpngift" profile last built or looked up. While it is null, buttonfun builds one
         * from position 0 before launching.
         */
        VpnProfile profile;
        ProfileManager pm ;
        DebugInfo debugInfo;
        ActionProcessButton MainButton;
        /**
         * Starts false and becomes true when remote config completes, when the 20 second fallback
         * fires, or in onResume. Its listener in SetupListeners acts only when the value is true.
         */
        BooVariable  Appready= new BooVariable();
        /**
         * Reset to false before each fetch round. processvpn sets it true on the first non-empty
         * list, and its listener then hides the progress dialog and cancels the requests still
         * pending.
         */
        Foundgood foundgood=new Foundgood();
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        RelativeLayout statusCard;
        TextView appstate;
        FirebaseRemoteConfig  mFirebaseRemoteConfig;
       CountDownTimer countdowntimeer;
        /**
         * Replaced in processvpn by the host of the request whose list was accepted.
         */
        String mainurl="host.example";
        Context context;
        /**
         * Overwritten from remote config "v2_shouldcache", and applied to each list request in
         * askurl.
         */
        boolean shouldcache=false ;
        boolean enablefullads=true ;
        /**
         * Minimum number of seconds between two interstitials. showfullad compares it with epoch
         * seconds, and remote config overwrites it.
         */
        int time_between_Ad=900 ;
        SpeedTestTask speedTestTask ;
        MenuItem drawer_viptime,drawer_vpn_mode;
        Activity activity=this;
        /**
         * Set on each timer tick and cleared in onFinish. StartVipTimer reads it to decide whether
         * to cancel before starting again.
         */
        boolean CountdownisRunning=false ;
        /**
         * True only when fetchAndActivate succeeded; a failed fetch leaves it false.
         */
        boolean remoteConfigOne=false ;
        /**
         * Number of list requests in the current round that have not answered yet. Each response
         * or error subtracts one, and reaching zero marks the last answer of the round.
         */
        private int numberOfRequestsToMake = 0;
        /**
         * True once any request of the current round has failed; findgoodserver clears it.
         */
        private boolean hasRequestFailed = false;
        AppCompatImageButton openlistbtn;
        Button videoview;
        Button giftbutton;
        /**
         * The server entry behind the current profile, set in Create_profile. While connected it
         * supplies the flag, the country name and the VIP level.
         */
        Vpn vpn_2 ;
        private RewardedAd mRewardedAd;
        AppCompatImageButton vpnflag ;
        private DrawerLayout mDrawerLayout;
        NavigationView navigationView  ;
        Toolbar toolbar;
        FirebaseAnalytics mFirebaseAnalytics;
        CardView spinnerCard ;
        SwitchCompat vpnmod;
        /**
         * Only true between openvpnlist opening the spinner and the next Create_profile.
         */
        public boolean can_make_profile=false ;
        /**
         * Hosts to query. extract_urls appends to this list, and findgoodserver deduplicates it
         * before each round.
         */
        ArrayList<String> ress;
        private InterstitialAd mInterstitialAd;
        TextView dev_msg;
        RequestQueue requestQueue;
        /**
         * When it is non-empty, Create_profile embeds it into the new profile as user
         * authentication.
         */
        public String mEmbeddedPwFile;
        /**
         * Holds the parsed profile only while Create_profile runs; it is set back to null
         * afterwards.
         */
        private VpnProfile mResult;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Forces dark mode before the layout is inflated, so the content view is built
                // with night resources.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                setContentView(R.layout.activity_main6);
                toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                 context=this;
                 PACKAGE_NAME =getApplicationContext().getPackageName();
                 // The session must exist before clearData, the error handlers below and the fetch
                 // use it.
                 session=new SessionManager2(activity);
                prefs = Preferences.getDefaultSharedPreferences(context);
                editor = prefs.edit();
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24px);
                }
                dev_msg=findViewById(R.id.dev_msg);
                 mDrawerLayout = findViewById(R.id.drawer_layout);
                 navigationView = findViewById(R.id.nav_view);
                 spinnerCard =findViewById(R.id.spinnerCard);
                 vpnmod =findViewById(R.id.vpnmod);
                 MainButton=findViewById(R.id.flatbut);
                 statusCard=findViewById(R.id.statusCard);
                 appstate=findViewById(R.id.appstate);
                 spin=findViewById(R.id.simpleSpinner);
                 openlistbtn=findViewById(R.id.openlistbtn);
                 videoview =findViewById(R.id.videoview);
                 giftbutton =findViewById(R.id.giftbutton);
                 vpnflag = findViewById(R.id.vpnflag);
                 // The flag stays hidden until updateState reports a state that shows it.
                 vpnflag.setVisibility(View.INVISIBLE);
                // Android also reports a selection when an adapter is set. can_make_profile limits
                // profile building to selections made after openvpnlist opened the list, and
                // Create_profile clears it again.
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.v("DDDE",format("TTTT%s create  " , VpnListData.get(spin.getSelectedItemPosition()).getIp()));
                        if(can_make_profile){   Create_profile(spin.getSelectedItemPosition());}
                        // Refreshes the list button even when no profile is built, so the icon
                        // follows the selected server's country.
                        update_vpn_flag_btn();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
                });
                 get_connect_type();
                // Stores the "ovpn3" preference on each toggle. The first-run block below and
                // update_vpn_mode_ui read it back.
                vpnmod.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Log.v("DDDE",format("vpnmode change %s",isChecked));
                editor.putBoolean("ovpn3",isChecked);
                editor.apply();
                });
                 // The queue has to exist before any findgoodserver call, because askurl adds
                 // requests to it.
                 requestQueue = Volley.newRequestQueue(context);
                Appready.setBoo(false);
                foundgood.setBoo(false);
                showProgressDialog();
                profile =null;
                VpnListData=null;
                ress =new ArrayList<String>();
                debugInfo =new DebugInfo();
                // clearData may wipe the session when the app version changed, so it runs before
                // the session values below are read.
                clearData();
                try {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // The interstitial is loaded only here. If loading fails, mInterstitialAd
                        // stays null and showfullad skips showing.
                        InterstitialAd.load(context,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        mInterstitialAd = interstitialAd;
                                        Log.i("DDDE", "onAdLoaded");
                                    }
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Handle the error
                                        Log.i("DDDE", loadAdError.getMessage());
                                        mInterstitialAd = null;
                                    }
                                });

                } catch (Exception e) {
                        // Each catch in onCreate logs the exception as an analytics event tagged
                        // with the device id, so one failing setup step does not stop the rest.
                        Log.v("DDDE",e.getMessage());
                        Bundle params = new Bundle();
                        params.putString("device_id",session.getuuid());
                        params.putString("exception","MA9"+e.toString());
                        mFirebaseAnalytics.logEvent("SetupFirebase_error", params);

                }
                // SetupListeners looks up drawer_viptime and drawer_vpn_mode, so it has to run
                // before those items are used further down in onCreate.
                try {SetupListeners();  } catch (Exception e) {
                       Log.v("DDDE",e.getMessage());
                       Bundle params = new Bundle();
                        params.putString("device_id",session.getuuid());
                        params.putString("exception","MA9"+e.toString());
                        mFirebaseAnalytics.logEvent("SetupListeneres_error", params);
                }

                // The fetch is asynchronous; its completion handler writes the session values and
                // raises Appready.
                try { RemoteConfig();       } catch (Exception e) {
                        Log.v("DDDE",e.getMessage());
                        Bundle params = new Bundle();
                        params.putString("device_id",session.getuuid());
                        params.putString("exception","MA9"+e.toString());
                        mFirebaseAnalytics.logEvent("RemoteConfig_error", params);
                }

                // If nothing has raised Appready after 20000 ms, the timeout logs
                // "appreadytimeout" and raises it anyway, so a fetch can run with the hosts
                // already stored in the session.
                new Handler().postDelayed(() -> {
                        if( ! Appready.isBoo()){
                        mFirebaseAnalytics.logEvent("appreadytimeout", null);
                        Appready.setBoo(true);
                        }
                                              }, 20000);

                // The first fetch uses the hosts saved in the session by earlier runs. It is
                // silent because the dialog from showProgressDialog above is already showing.
                findgoodserver(ress,true);
                drawer_viptime.setTitle(String.format(getString(R.string.account_type),session.get_vipmin()));
                // Review results come back through onNegativeReview and onReview; any failure
                // building the dialog is only logged.
                try { new FiveStarsDialog(this,"help@app.example").setRateText( getString(R.string.you_like_app)).setTitle( getString(R.string.feedback)).setForceMode(false).setUpperBound(5).setNegativeReviewListener(this).setReviewListener(this).showAfter(30); } catch (Exception e) { Log.v("DDDE",e.getMessage()); }
                // On the first run the v3 mode is switched on and saved, and later runs restore
                // the saved choice. Setting the switch also triggers its listener, which writes
                // the same value again.
                if(session.firstTime()){
                editor.putBoolean("ovpn3",true);
                editor.apply();
                vpnmod.setChecked(true);
                session.setfirstTime(false);
                }else {
                vpnmod.setChecked(prefs.getBoolean("ovpn3",true));
                }
                update_vpn_mode_ui();
                addfreevip();
                // "---" means no device id yet. A random UUID is then created once and kept; it
                // goes into every list request and into each built profile.
                if(session.getuuid().equals("---")) session.setuuid(UUID.randomUUID().toString());
                loadBanner();
                rewardedDay();
                show_dev_msg();

        }

        /**
         * Shows the developer message only when it exists, is not "-" and its show flag is true.
         * Colons become line breaks, so "a:b" is shown as two lines.
         */
        void show_dev_msg(){
                if( ( session!= null)&&(session.get_msg()!=null) &&(!session.get_msg().equals("-") )&& session.get_msg_show()  ){
                dev_msg.setVisibility(View.VISIBLE);
                dev_msg.setText(session.get_msg().replace(":","\n"));
                }else{
                dev_msg.setText("");
                dev_msg.setVisibility(View.GONE);
                }
        }

        /**
         * Builds the banner in code and sizes it with getAdSize before loading.
         */
        private void loadBanner() {
                FrameLayout adContainerView = findViewById(R.id.ad_view_container);
                // Create an AdView and set the ad unit ID on it.
                AdView adView = new AdView(this);
                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                adContainerView.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adView.loadAd(adRequest);
        }
        /**
         * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080
         * px at density 2.75 gives (int) 392.7 = 392 dp.
         */
        private AdSize getAdSize() {
                // Determine the screen width (less decorations) to use for the ad width.
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float widthPixels = outMetrics.widthPixels;
                float density = outMetrics.density;

                int adWidth = (int) (widthPixels / density);

                // Get adaptive ad size and return for setting on the ad view.
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }

        /**
         * Any test still running is cancelled before a new one starts. v is unused, so the menu
         * and drawer pass null.
         */
        public void start_test_speed(View v) {
                appstate.setText(R.string.start_test_speed);
                try { mFirebaseAnalytics.logEvent("testspeed",null);} catch (Exception ignored) {}
                if( speedTestTask!=null){ speedTestTask.cancel(true);}
                speedTestTask=new SpeedTestTask() ;
                speedTestTask.execute();
        }

        /**
         * Wires the drawer, the main button, both flag listeners and the VIP countdown. It must
         * run after the views are found in onCreate.
         */
        public void SetupListeners() {
                drawer_viptime = navigationView.getMenu().findItem(R.id.drawer_viptime);
                drawer_vpn_mode = navigationView.getMenu().findItem(R.id.drawer_vpn_mode);
                // set item navigationView  click
                navigationView.setNavigationItemSelectedListener(menuItem -> {
                        // close drawer when item is tapped
                        mDrawerLayout.closeDrawers();
                                // Each item closes the drawer first. The dev-test item falls
                                // through to the final return true like the others.
                                int itemId = menuItem.getItemId();
                                if (itemId == R.id.drawer_viptime) {  startActivity(new Intent(context,FreeVipActivity.class));   return true;  }
                                if (itemId == R.id.drawer_credits) {    display_web_url("file:///android_asset/full_licenses.html"); return true; }
                                if (itemId == R.id.drawer_policy) {   display_web_url("https://app.example/privacy-policy.html");    return true; }
                                if (itemId == R.id.drawer_contact_us) {sendMessages(VpnListData,debugInfo,foundgood);   return true;  }
                                if (itemId == R.id.drawer_testspeed) {  start_test_speed(null);   return true;  }
                                if (itemId == R.id.drawer_invite) {    sentinvite();  return true;   }
                                if (itemId == R.id.drawer_rate) {      updateUs();   return true;     }
                                if (itemId == R.id.drawer_fix_no_vpn) { restoreVPN();  return true;  }
                                if (itemId == R.id.drawer_dev_test) {   startActivity(new Intent(context,Testervpn.class));   }
                                return true;
                });

                MainButton.setOnClickListener(v -> buttonfun());
                // Once Appready is true, it runs the force-update check and fetches again, so
                // hosts from freshly activated remote config are queried too.
                Appready.setListener(() -> {
                        if(Appready.isBoo()) {
                          force_update_f(VpnListData,debugInfo,foundgood);
                          findgoodserver(ress,true);
                        }
                });
                // Hides the dialog and cancels every request tagged "testing". Volley delivers no
                // callback for cancelled requests, so the request counter of that round does not
                // reach zero; the next findgoodserver resets it.
                foundgood.setListener(() -> {
                if(foundgood.isBoo()) {
                hideProgressDialog();
                if (requestQueue != null) {requestQueue.cancelAll("testing"); }
                }
                });

                // Runs for MAX_VPN_SESSION_TIME_MINUTES times 60 times ONE_MINUTES_IN_MIllIS in
                // total and ticks every ONE_MINUTES_IN_MIllIS. StartVipTimer starts it when a
                // level 2 server connects.
                countdowntimeer = new CountDownTimer(StaticTxt.MAX_VPN_SESSION_TIME_MINUTES *60* StaticTxt.ONE_MINUTES_IN_MIllIS, StaticTxt.ONE_MINUTES_IN_MIllIS)  {
                        @Override
                        public void onTick(long millisUntilFinished) {
                                CountdownisRunning=true;
                                // Each tick on a level 2 server spends one VIP minute. With 2
                                // minutes left, two ticks bring the balance to 1 and then 0, and
                                // the next tick takes the else branch, which stops the VPN and the
                                // timer.
                                if((vpn_2!=null)&&(vpn_2.getLevel()==2)&&(session.get_vipmin()>0)){
                                        session.set_vipmin(session.get_vipmin()-1);
                                }else{
                                        if((session.get_vipmin()<=0)&&(vpn_2!=null)&&(vpn_2.getLevel()==2)){
                                                session.set_vipmin(0);
                                                StopVPN();
                                                countdowntimeer.cancel();}
                                }

                                runOnUiThread(() -> {
                                        try{
                                                drawer_viptime.setTitle(String.format(getString(R.string.account_type),session.get_vipmin()));
                                        }catch (Exception ignored){}

                                });
                        }
                        @Override
                        public void onFinish() {
                                CountdownisRunning=false;
                                StopVPN();
                                Log.v("DDDE","stop ");
                        }
                };
        }

        /**
         * Starts one request round. The hosts come from the session's config string, each host
         * gets one request, and the counter is sized to the host count. Every exception is
         * swallowed.
         */
        public void findgoodserver(ArrayList<String> ress , boolean silent) {
                try {

                extract_urls(session.get_configurls());
                // extract_urls appends the same hosts again on each call, so passing them through
                // a HashSet keeps one request per host. The order of the hosts is not preserved.
                Set<String> set = new HashSet<>(ress);
                ress.clear();
                ress.addAll(set);
                if(!silent){
                showProgressDialog();
                }
                // The counter is reset together with the failure flag and foundgood, so answers of
                // the new round are counted from the full host count.
                numberOfRequestsToMake =ress.size();
                hasRequestFailed =false;
                foundgood.setBoo(false);
                String testercode=session.get_tester_code();
                int appvercode=0;
                try {
                  // If the version lookup fails, 0 is sent as the current version.
                  appvercode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                }catch (Exception ignored){}
                for (String urldoamin : ress){
                        // Each host gets the same query: tester code, app version, stored country
                        // code, device id and package name.
                        String mkurl= String.format("https://%s/v3list?code=%s&currentversion=%s&cc=%s&uuid=%s&app=%s", urldoamin,testercode,appvercode,session.get_user_cc2(),session.getuuid(),PACKAGE_NAME);
                        Log.v("DDDE",mkurl);
                        askurl(mkurl);
                }
                }catch (Exception ignored){}
        }

        /**
         * The minimum fetch interval is StaticTxt.cacheExpiration seconds. Defaults come from an
         * XML resource, so the getters below still return values when nothing has been fetched.
         */
        public void RemoteConfig() {
                 mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(StaticTxt.cacheExpiration)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.defaults_remote_config);
                mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                                remoteConfigOne=true;
                                                                        } else {
                                Log.v("DDDE", "Config params faild: " );
                        }
                // The host string and the developer message are saved to the session before
                // Appready is raised, so the fetch it triggers sees the new hosts.
                session.set_configurls(mFirebaseRemoteConfig.getString("v2_urls"));
                session.set_msg(mFirebaseRemoteConfig.getString("v2_msg"));
                session.set_msg_show(mFirebaseRemoteConfig.getBoolean("v2_msg_show"));
                session.set_configTime(mFirebaseRemoteConfig.getLong("mytime"));
                shouldcache=mFirebaseRemoteConfig.getBoolean("v2_shouldcache");
                enablefullads= mFirebaseRemoteConfig.getBoolean("v2_fulladmob");
                force_update= mFirebaseRemoteConfig.getBoolean("force_update");
                // The value is kept as a string and parsed here. A non-numeric value throws
                // NumberFormatException, and then the version code and Appready below are not set.
                time_between_Ad= Integer.parseInt(mFirebaseRemoteConfig.getString("time_between_Ad"));
                session.set_versioncode((int)mFirebaseRemoteConfig.getLong("lastapknumber"));
                Appready.setBoo(true);

                                    });
        }

        /**
         * Splits on ":" and keeps only non-empty parts that contain a dot. For a value of three
         * parts where only the first two contain a dot, two hosts are appended. An empty string
         * adds nothing.
         */
        public void extract_urls(String mkurl) {
                        String[] hosts = mkurl.split(":");
                        if(hosts.length>=1){
                                for(String host : hosts){
                                if((host!=null)&&(host.length()>0)&&(host.contains("."))){
                                ress.add(host);
                                }
                                }
                        }
        }

        /**
         * Prefers the list stored by processvpn. Without one, it falls back to the backup servers.
         */
        public void restoreVPN() {
                Gson gson = new Gson();
                Log.v("DDDE","restoreVPN");
                // Reads the list that processvpn saved in the session. A missing or empty value
                // yields a null model, which leads to the backup servers.
                VpnModel model = gson.fromJson(session.getvpn(), VpnModel.class);
                debugInfo.setRestore(true);
                if((model!=null)&&(model.getVpns().size()>0)){
                        List<Vpn> vpns = model.getVpns();
                        // Sorts in place, highest score first: scores 5 and 9 come out as 9 then
                        // 5.
                        Collections.sort(vpns, (o1, o2) -> (Double.compare(o2.getScore(), o1.getScore())));
                        model.setVpns(vpns);
                        VpnListData=model;
                        if (VpnListData.size()>0) {
                                CustomAdapterSpinner6 spinnerAdapter = new CustomAdapterSpinner6(getApplicationContext(),VpnListData );
                                spinnerAdapter.notifyDataSetChanged();
                                spin.setAdapter(spinnerAdapter);
                                update_vpn_flag_btn();                }
                        debugInfo.addError("found so data to restore ");
                }else{
                        backupserver(null);
                        debugInfo.addError("no data to restore");
                }

        try { mFirebaseAnalytics.logEvent("restorevpn",null);} catch (Exception ignored) {}

        }

        /**
         * While connected, the list button shows the connected server's country; otherwise it
         * shows the selected entry's. Any failure, such as a null list or no profile yet, is
         * logged and the icon stays as it was.
         */
        public void update_vpn_flag_btn(){
                try{
                        if(VpnStatus.isVPNActive()){
                        openlistbtn.setImageResource(getFlagResource(vpn_2.getCountryShort()));
                        }else{
                        openlistbtn.setImageResource(getFlagResource(VpnListData.get(spin.getSelectedItemPosition()).getCountryShort()));
                        }}catch (Exception e){
                        Log.v("DDDE",e.toString());}
        }

        /**
         * Replaces the list with two fixed entries built from string resources. Both are level 1,
         * so Create_profile does not ask for VIP minutes, and their scores put the first entry
         * first. Nothing is saved to the session.
         */
        public void backupserver(View v) {
                VpnModel backup =new VpnModel() ;
                List<Vpn> vpns;
                vpns = new ArrayList<>();
                Vpn vpn = new Vpn();
                vpn.addvpn(getString(R.string.backupserverstring));
                vpn.setCountryLong("France X");
                vpn.setCountryShort("fr");
                vpn.setIp("203.0.113.10");
                vpn.setLevel(1);
                vpn.setPort("443");
                vpn.setScore(9000229);
                vpn.setVpntype("udp");
                Vpn vpn2 = new Vpn();
                vpn2.addvpn(getString(R.string.backupserverstring1));
                vpn2.setCountryLong("Amsterdam X");
                vpn2.setCountryShort("fr");
                vpn2.setIp("203.0.113.11");
                vpn2.setLevel(1);
                vpn2.setPort("443");
                vpn2.setScore(9000228);
                vpn2.setVpntype("udp");
                vpns.add(vpn);
                vpns.add(vpn2);
                backup.setVpns(vpns);
                if(backup.size()>0) {
                VpnListData=backup;
                CustomAdapterSpinner6 spinnerAdapter = new CustomAdapterSpinner6(getApplicationContext(),VpnListData );
                spinnerAdapter.notifyDataSetChanged();
                spin.setAdapter(spinnerAdapter);
                update_vpn_flag_btn();
                }
        }

        /**
         * Returns a marker string when there is no error or no network response; otherwise it
         * returns the response body decoded as UTF-8. It is used only for logging.
         */
        public String volleyError(VolleyError error){
                String msg="erro";
                if(error==null)return "erro_networkResponse";
                Log.v("DDDE",String.valueOf(error));
                if(error.networkResponse==null)return "erro_networkResponse1";
                try{           msg=String.valueOf(error.networkResponse.statusCode);          }
                catch (Exception ignored){}
                try{
                return new String(error.networkResponse.data, StandardCharsets.UTF_8);
                }
                catch (Exception e) {
                        if(e.getMessage()!=null){ return e.getMessage(); }
                        return "null  Exception";
                      }
        }

        public void askurl(String mkurl) {
                try {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        mkurl, null,
                        response -> {
                         // The counter is checked before processvpn runs, so on the last answer
                         // the dialog is hidden before the list is shown.
                         numberOfRequestsToMake -= 1 ;
                                if (numberOfRequestsToMake == 0) {
                                // This was the last request to finish
                                if (!hasRequestFailed) {Log.v("DDDE","All requests finished correctly");}
                                else { Log.v("DDDE","At least one request failed"); }
                                hideProgressDialog();
                                }
                         // Every successful response is handed to processvpn, even after another
                         // host's list has already been accepted.
                         processvpn(response,mkurl);
                        },
                        error -> {
                         numberOfRequestsToMake -= 1 ;
                                hasRequestFailed = true;
                                if (numberOfRequestsToMake == 0) {
                                Log.v("DDDE","The last request failed");
                                hideProgressDialog();
                                // Falls back to restoreVPN only when the last answer of the round
                                // is an error and no list has been shown yet.
                                if((VpnListData == null) || (VpnListData.size()<1)){
                                  restoreVPN();
                                }
                                }
                         Log.v("DDDE",mkurl +" erro: "+volleyError(error));

                        }
                ) {   @Override   public Map<String, String> getHeaders() {     return MainVpnActivity.makemyheader(); }  };
                jsonObjectRequest.setShouldCache(shouldcache);
                // 4000 ms initial timeout with Volley's default retry count and backoff
                // multiplier.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(4000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The foundgood listener cancels pending requests by this tag.
                jsonObjectRequest.setTag("testing");
                requestQueue.add(jsonObjectRequest);

                } catch ( Exception e) {
                        Toast.makeText(getApplicationContext(),getString(R.string.no_connect),Toast.LENGTH_LONG).show();
                        Log.v("DDDE",e.getMessage());
                }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.aboutx, menu);
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == android.R.id.home) {   mDrawerLayout.openDrawer(GravityCompat.START); return true; }
                // A manual refresh is not silent, so it shows the progress dialog again.
                if (id == R.id.refresh) { findgoodserver(ress,false); return true;}
                if (id == R.id.menutestspeed) { start_test_speed(null);return true; }
                // The testers item is consumed without doing anything.
                if (id ==R.id.menutesters) {return true;}
                return super.onOptionsItemSelected(item);
        }

        /**
         * VPN state changes are posted to the UI thread because they change views. i is a string
         * resource id shown as the status text.
         */
        @Override
        public void updateState(String s0,String s1, int i, ConnectionStatus status, Intent intent) {
                runOnUiThread(() -> {
                        if(appstate !=null) { appstate.setText(i);  }

                        if(status==ConnectionStatus.LEVEL_AUTH_FAILED ){
                        Toast.makeText(context, getString(R.string.fildconnnect), Toast.LENGTH_LONG).show();
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                                                }
                        else if(status==ConnectionStatus.LEVEL_NONETWORK){
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                                                  }
                        else if(status==ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT){
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                                                                                }
                        else if(status==ConnectionStatus.UNKNOWN_LEVEL){
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                                                                       }
                        else if(status==ConnectionStatus.LEVEL_VPNPAUSED){
                        // The paused, start and connected states show the country flag instead of
                        // the list button; every other state shows the list button.
                        openlistbtn.setVisibility(View.INVISIBLE);
                        vpnflag.setVisibility(View.VISIBLE);
                                                                         }
                        else if(status==ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED){
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                                                                                         }
                        else if(status==ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET){
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                                                                                    }
                        else if (status==ConnectionStatus.LEVEL_START){
                        openlistbtn.setVisibility(View.INVISIBLE);
                        vpnflag.setVisibility(View.VISIBLE);
                                                                      }
                        else if (status==ConnectionStatus.LEVEL_NOTCONNECTED){
                        // On disconnect the button's progress resets to 0 and any running VIP
                        // countdown is cancelled.
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                        MainButton.setProgress(0);
                                try { countdowntimeer.cancel();  } catch (Exception ignored) {    }
                                                                              }
                        else if (status==ConnectionStatus.LEVEL_CONNECTED){
                                try{
                                // If vpn_2 is null, the flag line throws and the exception is
                                // ignored, but the progress below is still set.
                                showfullad();
                                openlistbtn.setVisibility(View.INVISIBLE);
                                vpnflag.setVisibility(View.VISIBLE);
                                vpnflag.setImageResource(getFlagResource(vpn_2.getCountryShort()));
                                }catch (Exception ignored){ }
                                MainButton.setProgress(100);
                                appstate.setText(vpn_2!=null? format("%s", vpn_2.getCountryLong()):"");
                                // Only level 2 (VIP) servers start the minute countdown when they
                                // connect.
                                if((vpn_2!=null)&&(vpn_2.getLevel()==2)){ try { StartVipTimer();} catch (Exception ignored) {}; }
                        }else {
                        openlistbtn.setVisibility(View.VISIBLE);
                        vpnflag.setVisibility(View.INVISIBLE);
                        }

                });
        }

        /**
         * Cancelling first makes start run the full duration again instead of continuing.
         */
        void StartVipTimer() {
                if (CountdownisRunning) {
                countdowntimeer.cancel(); }
                countdowntimeer.start();
        }

        void showfullad() {
                // For example, with time_between_Ad at 900 and the last interstitial shown at
                // second 1000, an ad is shown from second 1901 onwards, since 901 > 900.
                boolean showads=( System.currentTimeMillis()/1000  - session.getlastTimeShowFullAdd())>time_between_Ad ;
                if (mInterstitialAd != null && enablefullads&& showads) {
                mInterstitialAd.show(this);

                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                }
                    });
                // The time is saved when show is called, so the waiting period counts from that
                // call.
                session.setlastTimeShowFullAdd(System.currentTimeMillis()/1000);
                } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
        }

        @Override
        public void onNegativeReview(int rating) {
              sendMessages(VpnListData,debugInfo,foundgood);
        }

        @Override
        public void onReview(int rating) {
              Log.v("DDDE","onreview "+rating);
        }

        /**
         * The list cannot be changed while connected. Setting can_make_profile before opening the
         * spinner lets the next selection build a profile.
         */
        public void openvpnlist(View v) {
                if(VpnStatus.isVPNActive()){
                        Toast.makeText(getApplicationContext(), "can't change vpn while connected", Toast.LENGTH_LONG).show();
                        return;
                }
                can_make_profile=true;
                spin.performClick();
        }

        /**
         * Flips the stored "ovpn3" value and updates the drawer title and toast.
         */
        public void change_mode(MenuItem item) {
                boolean ovpn3= prefs.getBoolean("ovpn3",true) ;
                editor.putBoolean("ovpn3",!ovpn3);
                editor.apply();
                update_vpn_mode_ui();
        }

        /**
         * The drawer title offers the mode that is not active, and a toast names the active mode.
         */
        public void update_vpn_mode_ui() {
                if(prefs.getBoolean("ovpn3",true) ) {
                drawer_vpn_mode.setTitle(R.string.enable_v2_0);
                Toast.makeText(getApplicationContext(), R.string.vpn3Enable, Toast.LENGTH_LONG).show();
                }else {
                drawer_vpn_mode.setTitle(R.string.enable_v3_0);
                Toast.makeText(getApplicationContext(), R.string.vpn2Enable, Toast.LENGTH_LONG).show();
                }
        }

        /**
         * Compares the installed version code with the one stored in "app_name". On the first run
         * the stored value is -1, which never matches a version code such as 57, so the session is
         * cleared; it is also cleared after an update, but not when the version is unchanged.
         */
        public void clearData() {
                try {
                // Read from the /data/data/package_name/shared_prefs/app_name.xml file
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                SharedPreferences settings = getSharedPreferences("app_name", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.apply();
                // Get the saved last_version, default -1 if none exists (because it is the first time this app is called).
                int lastVersion =settings.getInt("last_version", -1);
                if(lastVersion != versionCode)session.clear();
                editor.putInt("last_version", versionCode);
                editor.commit();
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Today's date key in "my_sp" limits the bonus to once per calendar day. The number of
         * days already rewarded sets the amount: 0 days give 30 minutes, 4 give 38, 9 give 48, and
         * 10 or more give 40.
         */
        public void addfreevip(){
                Date date_ = new Date();
                String date = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(date_);
                SharedPreferences mPrefs = getSharedPreferences("my_sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPrefs.edit();
                // Only once per calendar day
                if (!mPrefs.getBoolean(date, false)) {
                int days=mPrefs.getInt("days", 0);
                int vip_minutes=40;
                if (days<10){   vip_minutes=30+(days*2);  }
                mEditor.putInt("days", (days + 1));
                debugInfo.addline(String.format( Locale.US  , "days %d" ,days));
                session.set_vipmin( session.get_vipmin() + vip_minutes  ) ;
                show_text_to_user_alert(String.format( getString(R.string.vip_enabled_newuser), vip_minutes));
                mEditor.putBoolean(date, true);
                mEditor.apply();
                }
        }

        //******************************************* videoview ***************************
        public void ask_for_video(View view) {
                // The button shows a loading text until load_ad reports a result.
                videoview.setText(R.string.video_loading);
                load_ad();

        }

        /**
         * Loads a rewarded ad and shows it as soon as it loads. On failure the button shows the
         * failure text and the ad stays null.
         */
        void load_ad(){
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(this,"#",
                adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        videoview.setText(R.string.loading_video_fail);
                        Log.d("DDDE", loadAdError.getMessage());
                        mRewardedAd = null;
                }
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d("DDDE", "Ad was loaded.");
                        videoview.setText(R.string.get_free_vip_vpn);
                        show_full_();
                }
                });
        }

        public void show_full_() {
                if (mRewardedAd != null) {
                // The reward amount is added to a positive balance; a balance of zero or less is
                // replaced by the amount. The video button is hidden after a reward.
                mRewardedAd.show(this, rewardItem -> {
                        // Handle the reward.
                        if(session.get_vipmin()>0) {
                        session.set_vipmin( session.get_vipmin() + rewardItem.getAmount() ) ;
                        }else{
                        session.set_vipmin(rewardItem.getAmount());

                        }
                        show_text_to_user_alert(String.format(getString(R.string.vip_enabled),rewardItem.getAmount()));
                        videoview.setVisibility(View.INVISIBLE);

                });
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("DDDE", "Ad was shown.");
                        // The ad reference is dropped once shown, so each loaded ad is shown only
                        // once.
                        mRewardedAd = null;

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d("DDDE", "Ad failed to show.");
                        videoview.setText(R.string.loading_video_fail);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d("DDDE", "Ad was dismissed.");

                        }
                });
                } else {
                Log.d("DDDE", "The rewarded ad wasn't ready yet.");
                }
        }
        //******************************************* videoview ***************************

        private void  rewardedDay() {
                // Reads the same "my_sp" date key that addfreevip sets, and disables the gift
                // button once today's bonus has been given.
                Date date_ = new Date();
                String date = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(date_);
                SharedPreferences mPrefs = getSharedPreferences("my_sp", Context.MODE_PRIVATE);
                if(giftbutton!=null){
                if (!mPrefs.getBoolean(date, false)) {
                giftbutton.setText(R.string.claim_prize);
                giftbutton.setEnabled(true);
                }else{
                giftbutton.setText(R.string.done);
                giftbutton.setEnabled(false);
                }
                  }
        }

        @Override
        public void onStop() {
                Log.v("DDDE","onStop");
                super.onStop();
                // Removing the listener here and in onPause means VPN state updates only reach
                // this screen between onResume and onPause.
                VpnStatus.removeStateListener(this);

        }

        @Override
        public void setConnectedVPN(String uuid) {

        }

        @Override
        public void onResume() {
            Log.v("DDDE","onResume");
            super.onResume();
            rewardedDay();
            VpnStatus.addStateListener(this);
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.setAction(OpenVPNService.START_SERVICE);
            // Binding with mConnection gives StopVPN its service handle; onPause unbinds the same
            // connection.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            try{
            if(session!=null &&drawer_viptime!=null){
            drawer_viptime.setTitle(String.format(getString(R.string.account_type),session.get_vipmin()));
            }}catch (Exception ignored){}

            // Raising Appready on each resume lets its listener run the force-update check and
            // another fetch.
            Appready.setBoo(true);
            try {
            if(session.isTesterEnable()){
            toolbar.setTitle(getString(R.string.app_name)+" - Dev Mode");
            }else {
            toolbar.setTitle(R.string.app_name);
            }} catch (Exception ex) { Log.v("DDDE",ex.getMessage());}
        }

        @Override
        public void onPause() {
            Log.v("DDDE","onPause");
            super.onPause();
            VpnStatus.removeStateListener(this);
            unbindService(mConnection);

        }

        /**
         * Holds the service handle only while bound; StopVPN checks it for null before using it.
         */
        private final ServiceConnection mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            mService = null;
            }
        };
        private IOpenVPNServiceInternal mService;

        /**
         * Toggles from a menu item. When active, a one-off binding stops the VPN and then unbinds
         * itself. Otherwise the stored "vpngift" profile is launched if it exists.
         */
        public void clickAction(MenuItem item) {

        if(VpnStatus.isVPNActive()) {
                        Intent intent = new Intent(this, OpenVPNService.class);
                        intent.setAction(OpenVPNService.START_SERVICE);
                        bindService(intent, new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                        IOpenVPNServiceInternal temp = IOpenVPNServiceInternal.Stub.asInterface(service);
                                        if (temp != null) { try {  temp.stopVPN(false); } catch (RemoteException e) { VpnStatus.logException(e); }  }
                                        unbindService(this);
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName name) { }
                        }, Context.BIND_AUTO_CREATE);
                }else {
                        pm  = ProfileManager.getInstance(context);
                        profile=pm.getProfileByName("vpngift");
                        if(profile!=null){
                        launchVPN(profile,this);
                        }else{
                        Log.v("DDDE","Profit is Null");
                        }
                }

        }

        /**
         * LaunchVPN receives the profile's UUID. FLAG_ACTIVITY_NEW_TASK lets the given context
         * start it even when it is not an activity.
         */
        void launchVPN(VpnProfile profile, Context context) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(context, LaunchVPN.class);
                intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUIDString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("vpn.gift.free.showNoLogWindow", true);
                context.startActivity(intent);
        }

        /**
         * Stops an active VPN. Otherwise it needs a non-empty list, builds a profile from the top
         * entry when none exists, and launches it.
         */
        public void buttonfun() {
                Log.v("DDDE","---------------------------------------------"+profile);
                if( VpnStatus.isVPNActive()  ){
                Log.v("DDDE","vpn active");
                StopVPN();
                }else {
                Log.v("DDDE","vpn not active");
                if((VpnListData == null) || (VpnListData.size()<1)){
                show_text_to_user_alert(getString(R.string.no_connect));
                return ;
                }
                // Endless progress runs while connecting; updateState sets 100 on connect and 0 on
                // disconnect.
                MainButton.setMode(ActionProcessButton.Mode.ENDLESS);
                MainButton.setProgress(1);
                if((VpnListData == null) || (VpnListData.size() <1) ){ restoreVPN();  }
                if(profile ==null){Create_profile(0); }
                // Create_profile leaves profile null on any failure, so the button resets and
                // nothing is launched.
                if(profile ==null){ MainButton.setProgress(0); return; }
                launchVPN(profile,this);
                }
        }

        void StopVPN(){
                pm  = ProfileManager.getInstance(this);
                Log.v("DDDE","try stop : "+profile );
                if( profile!=null){
                Log.v("DDDE","try stop : "+profile.getUUIDString() );
                }
                // The stored connected profile is marked disconnected before the service is asked
                // to stop.
                ProfileManager.setConntectedVpnProfileDisconnected(context);
                if(mService!=null) {
                Log.v("DDDE", "mserver is not null");
                try {  mService.stopVPN(false);  } catch (Exception e) { Log.v("DDDE", e.getMessage()); }
                }else {   Log.v("DDDE","mserver is  null") ;
                }
                try { countdowntimeer.cancel(); } catch (Exception ignored) {  }
                // The button keeps spinning until the LEVEL_NOTCONNECTED state resets its progress
                // to 0.
                MainButton.setMode(ActionProcessButton.Mode.ENDLESS);
                MainButton.setProgress(1);
        }

        /**
         * Clears can_make_profile first, so later selections that Android reports do not rebuild
         * the profile. It then removes any old "vpngift" profile, so only one exists, and builds a
         * new one from the chosen entry.
         */
        void Create_profile(int Position){
                Log.v("DDDE","make profile "+Position);
                can_make_profile=false ;
                pm  = ProfileManager.getInstance(this);
                try {
                profile=pm.getProfileByName("vpngift");
                if(profile!=null)  pm.removeProfile(context,profile);
                }catch (Exception e){Log.v("DDDE","Fail #2 removing profile "+ e.getMessage());  }
                // profile stays null until the new one is saved, so every early return below
                // leaves no profile to launch.
                profile=null;
                try {
                ConfigParser cp = new ConfigParser();
                Log.v("DDDE","Fail 90");
                // A position outside the list, or a null list, alerts the user and resets the
                // button.
                try {   vpn_2 = VpnListData.get(Position); } catch (Exception e) {
                show_text_to_user_alert("unknown error try another vpn if you get the same error report it vi contact us page");
                MainButton.setProgress(0);
                return;
                }
                Log.v("DDDE","Fail 91");
                // Level 2 servers need at least one VIP minute left.
                if(vpn_2.getLevel()==2){
                 if (session.get_vipmin()<1){
                 show_text_to_user_alert(getString(R.string.novip_free));
                 MainButton.setProgress(0);
                 return;
                 }
                }
                // Only the first config string of the entry is used. Its Base64 text is decoded
                // and read with the platform default charset.
                byte[] data = Base64.decode(vpn_2.getVpn().get(0), Base64.DEFAULT);
                String config =
                new String(data)+"\n" +
                "push-peer-info\n" ;
                // Appends push-peer-info and a setenv line carrying the device id to the decoded
                // config before parsing.
                config+= String.format("\nsetenv UV_test2 %s\n",session.getuuid());
                ByteArrayInputStream isx = new ByteArrayInputStream(config.getBytes());
                try {
                cp.parseConfig(new InputStreamReader(isx));
                mResult = cp.convertProfile(); // Analyse the config
                mResult.mName ="vpngift";
                pm  = ProfileManager.getInstance(context);
                if (!TextUtils.isEmpty(mEmbeddedPwFile)) {
                ConfigParser.useEmbbedUserAuth(mResult, mEmbeddedPwFile);
                }
                // Level 0 entries get compatibility mode 20400.
                if(vpn_2.getLevel()==0) mResult.mCompatMode=20400 ;
                pm.addProfile(mResult);
                ProfileManager.saveProfile(context, mResult);
                pm.saveProfileList(context);
                // The profile is read back by name after saving, so profile holds the instance the
                // ProfileManager keeps.
                profile=pm.getProfileByName("vpngift");
                } catch (Exception e) {
                Log.v("DDDE","eee "+e.getMessage());
                debugInfo.addError(e.getMessage() != null ? e.getMessage() : "ConfigParser error++ \n");
                Toast.makeText(getApplicationContext(),"ConfigParser Error", Toast.LENGTH_LONG).show();
                }
                mResult = null;
                } catch ( Exception e) {
                        Toast.makeText(getApplicationContext(),getString(R.string.no_connect),Toast.LENGTH_LONG).show();
                }
        }

        /**
         * Stores the user's country code if missing, then accepts a non-empty server list: it
         * raises foundgood, saves the list, sorts it and shows it.
         */
        public void processvpn(JSONObject jsonObj, String byurl) {

                try { if(session != null){
                // The country code from the response is stored only when none is stored yet, it is
                // empty, or it equals "ipv6".
                if(  (session.get_user_cc2()==null)||  (session.get_user_cc2().equals("")) ||  (session.get_user_cc2().equals("ipv6"))    )  {
                JSONObject jsonObj2 = jsonObj.optJSONObject("cc");
                if(jsonObj2 !=null) {
                String cc2=jsonObj2.getString("cc");
                session.set_user_cc2(cc2);
                }}}} catch ( Exception e) {e.printStackTrace();}

                try {
                Gson gson = new Gson();
                VpnModel answer = gson.fromJson(jsonObj.toString(), VpnModel.class);
                // An empty or unparsable list leaves foundgood unset and the shown list in place, so
                // other hosts may still answer.
                if((answer == null) || (answer.size() <= 0) ) return;
                VpnListData = answer;
                // foundgood is raised before sorting, so its listener cancels the other hosts'
                // requests as soon as a usable list arrives.
                foundgood.setBoo(true);
                // The list is saved unsorted; restoreVPN sorts it again when it reads it back.
                if(VpnListData.size()>0) session.setvpns(gson.toJson(VpnListData));

                List<Vpn> vpns = VpnListData.getVpns();
                Collections.sort(vpns, (o1, o2) -> (Double.compare(o2.getScore(), o1.getScore())));
                VpnListData.setVpns(vpns);
                if((VpnListData == null) || (VpnListData.size() <= 0) ) return;
                customAdapter = new CustomAdapterSpinner6(getApplicationContext(),VpnListData );
                customAdapter.notifyDataSetChanged();
                // Setting the adapter can report a selection; can_make_profile keeps that from
                // building a profile.
                spin.setAdapter(customAdapter);
                update_vpn_flag_btn();
                debugInfo.setRestore(false);
                } catch ( Exception e) {
                        Log.v("DDDE",e.getMessage());
                        return;
                }

                try {  mainurl=byurl.split("/")[2]; } catch (Exception e) {                   }
                try { mFirebaseAnalytics.logEvent("prossesvpn",null);} catch (Exception e) {
                        try { debugInfo.addError(e.getMessage() != null ? e.getMessage() : "customAdapter error \n"); }catch (Exception e2){ Log.v("DDDE",e2.getMessage()); }
                }
             }

        public void SetupFirebase() {
       }

        /**
         * Runs a download speed test off the UI thread and writes the rate into the status text.
         */
        public class SpeedTestTask extends AsyncTask<Void, Void, String> {

                @Override
                protected String doInBackground(Void... voids) {

                        final SpeedTestSocket speedTestSocket = new SpeedTestSocket();
                        // add a listener to wait for speedtest completion and progress
                        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                        @Override
                        public void onCompletion(final SpeedTestReport report) {
                        // Converts bits per second to kilobytes per second by dividing by 8 and
                        // then 1024: 8,388,608 bit/s becomes 1024.
                        String ss = String.valueOf(report.getTransferRateBit().toBigInteger().longValue()/ 8/1024);
                        // called when download/upload is finished
                        runOnUiThread(() -> appstate.setText(String.format("Speed :%s kb/s",ss)));
                        }
                        @Override
                        public void onError(SpeedTestError speedTestError, String errorMessage) {
                        // called when a download/upload error occur
                        }
                        @Override
                        public void onProgress(float percent, SpeedTestReport report) {
                        String ss = "Speed :" + String.valueOf(report.getTransferRateBit().toBigInteger().longValue() / 8 / 1024) + " kb/sec ";

                        // called to notify download/upload progress
                        runOnUiThread(() -> appstate.setText(ss));
                        // Cancellation is checked only on progress callbacks; a cancelled test
                        // stops the download and closes the socket.
                        if (isCancelled()) {
                                speedTestSocket.forceStopTask();
                                speedTestSocket.closeSocket();
                           }
                        }
                        });
                        // using socket
                        speedTestSocket.startFixedDownload("https://cachefly.cachefly.net/10mb.test", 7000);
                        return null;
                        }
        }

}
