/*
 * Main screen of a VPN client, which builds a server list, turns the chosen server into a saved
 * profile and starts or stops the tunnel. On creation it binds views and reads a colon-separated
 * host list from the session, then fetches the server list with Volley by trying each host in
 * turn. If every host fails it falls back to the cached JSON in the session, and if that is
 * missing or empty, to two servers built from string resources. A selected server's Base64 config
 * is decoded, extended, parsed into a VpnProfile saved under the name "myvpnnow", and launched
 * through LaunchVPN. While resumed, the activity is bound to OpenVPNService and registered with
 * VpnStatus, whose state and byte-count callbacks drive the connect button, traffic labels and
 * interstitial ads.
 */
package vpn.gift.free.myjson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;
import angtrim.com.fivestarslibrary.ReviewListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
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
import vpn.gift.free.myjson.help.Foundgood;
import vpn.gift.free.myjson.help.funfun;
import vpn.gift.free.myjson.model.DebugInfo;
import vpn.gift.free.myjson.model.Vpn;
import vpn.gift.free.myjson.model.VpnModel;

/**
 * VpnStatus calls the state and byte-count methods only between onResume and onPause, the adapter
 * calls onVpnClick, and the rating dialog calls the two review callbacks.
 */
public class MainVpnActivity extends AppCompatActivity implements VpnStatus.ByteCountListener, VpnStatus.StateListener,
        VpnsAdapter.OnVpnClickListener, NegativeReviewListener, ReviewListener {

    /**
     * Set on every onCreate and sent as the app parameter of the server-list request; it is null
     * until the first onCreate runs.
     */
    public static String PACKAGE_NAME;

    /**
     * Package id that updateUs appends to the store links.
     */
    String APP_PNAME = "vpn.gift.free";
    /**
     * Interface callback with an empty body; selecting a server is handled by onVpnClick instead.
     */
    @Override
    public void setConnectedVPN(String uuid) {
    }
    Button supportbutton, startvpn, vpnmode, testspeedbutton, down_data, up_data;
    Vpn selectvpn;
    DebugInfo debugInfo;

    /**
     * Session timer state: startTime is an uptime stamp taken by StartVipTimer, timeSwapBuff is
     * added to the elapsed time and reset to zero on stop, and updatedTime is their sum in
     * milliseconds.
     */
    private long startTime = 0L;
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    TextView time_data, status;
    ImageView card_flag;
    /**
     * Minimum gap in seconds between interstitials, compared with a session timestamp in
     * showfullad; the remote-config callback overwrites it.
     */
    int time_between_Ad = 900;
    /**
     * Host currently being tried; askurl_V2 overwrites it before each request.
     */
    String mainurl = "api.service.example";
    VpnProfile profile;
    private InterstitialAd mInterstitialAd;
    boolean enablefullads = true;
    private VpnProfile mResult;
    public String mEmbeddedPwFile;
    private SessionManager2 session;
    private int numberOfRequestsToMake = 0;
    private boolean hasRequestFailed = false;
    Foundgood foundgood = new Foundgood();
    /**
     * Static, so the list outlives this activity instance within the process; it is replaced by a
     * network response, by restor or by backupserver.
     */
    static private VpnModel data = new VpnModel();
    HashMap<String, String> appinfo;
    SpeedTestTask speedTestTask;
    SharedPreferences prefs;
    /**
     * Becomes true only when fetchAndActivate succeeds; session values are written in either case.
     */
    boolean remoteConfigOne = false;
    Context context;
    SharedPreferences.Editor editor;
    ArrayList<String> fetchUrls = new ArrayList<>();
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Decides whether the update dialog offers an exit button or a skip button.
     */
    boolean force_update = false;
    private Gson gson = new Gson();
    /**
     * Index into urls of the host being tried. askurl_V2 increments it before use, so -1 means the
     * next call tries the first host; a success and reloaddata both reset it to -1.
     */
    int try_index = -1;
    /**
     * Deduplicated host list built by extract_urls from the session.
     */
    ArrayList<String> urls = new ArrayList<>();
    public RecyclerView mRecyclerView;
    private VpnsAdapter adapter;
    private ProgressDialog mProgressDialog;
    RequestQueue requestQueue;
    LinearLayout mainlayout;
    LinearLayoutCompat vpnconnectcard;
    private static final String TAG = "MainVpnxx";
    /**
     * Binder to OpenVPNService, set by onServiceConnected after the bind in onResume and cleared
     * on disconnect; desconn can stop the tunnel only while it is non-null.
     */
    private IOpenVPNServiceInternal mService;
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);

        }

        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

    };


    /**
     * Order matters here: the session must exist before extract_urls reads it, and startupApp must
     * bind the views before update_v3button, Applisener and restor touch them. restor fills the
     * list from the cache first, so it shows while askurl_V2 works through the hosts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_vpn);
        context = this;

        session = new SessionManager2(MainVpnActivity.this);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        // A stored id equal to "---" is replaced by a fresh random UUID. The id is sent as the
        // uuid query parameter and placed into each generated config by StartVpnNow.
        if (session.getuuid().equals("---")) {
            session.setuuid(UUID.randomUUID().toString());
        }
        // The hosts come from the session, where the remote-config callback of an earlier run
        // stored them.
        urls = extract_urls(session.get_configurls());
        Log.v(TAG,urls.toString());
        appinfo = new HashMap<>();
        prefs = Preferences.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        startupApp();
        // Constructing the task starts it, because its constructor calls execute.
        new InternetCheck();
        update_v3button();


        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial is loaded once per onCreate; mInterstitialAd stays null until this load
        // succeeds, and showfullad does nothing while it is null.
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });

        // The fetch listener runs later on the main thread, after onCreate returns. So
        // force_update inside Applisener reads the version code an earlier run stored in the
        // session, while the force_update field still holds its initial false.
        RemoteConfig();
        Applisener();
        restor();
        askurl_V2();

        SetUserCountry();
    }


    /**
     * Flips the "ovpn3" preference, whose default is true. The alert names the mode being switched
     * to: while the preference is still true it shows vpn2Enable, and after the flip the button
     * label is refreshed.
     */
    public void changevpn3Mode(View v) {

        if (prefs.getBoolean("ovpn3", true)) {
            show_text_to_user_alert(getString(R.string.vpn2Enable));
        } else {
            show_text_to_user_alert(getString(R.string.vpn3Enable));
        }

        editor.putBoolean("ovpn3", !prefs.getBoolean("ovpn3", true));
        editor.apply();
        update_v3button();
    }

    /**
     * Shared helper for single-button alerts.
     */
    public void show_text_to_user_alert(String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text);
        builder.setIcon(R.drawable.check_circle);
        builder.setNegativeButton("ok", null);
        AlertDialog dialog = builder.create();
        // Showing a dialog on a finishing activity can fail with a bad window token, so it is
        // skipped then.
        if (!isFinishing()) dialog.show();

    }
    /**
     * Both buttons used here are bound in startupApp, so this method must run after it.
     */
    public void Applisener() {
        supportbutton.setOnClickListener(v -> GoToHelp());
        // The tag is set by updateState. Only the "connect" state needs a selected server; with
        // any other tag, including none before the first state callback, buttonfun decides between
        // connecting and disconnecting from VpnStatus.
        startvpn.setOnClickListener(v -> {
            if (startvpn.getTag() == "connect") {
                if (selectvpn != null) {
                    buttonfun();
                } else {
                    Toast.makeText(context, "no vpn selected", Toast.LENGTH_LONG).show();
                }
            } else {
                buttonfun();
            }
        });
        force_update();
        try {
            // Negative ratings go to onNegativeReview, which opens the report screen; any
            // exception while building the dialog is only logged.
            new FiveStarsDialog(this, "support@app.example")
                    .setRateText(getString(R.string.you_like_app))
                    .setTitle(getString(R.string.feedback))
                    .setForceMode(false)
                    .setUpperBound(5)
                    .setNegativeReviewListener(this)
                    .setReviewListener(this)
                    .showAfter(30);
        } catch (Exception e) {
            Log.v(TAG, e.getMessage());
        }
    }

    /**
     * Passes the appinfo HashMap, which is Serializable, to ReportActivity with one fixed entry.
     */
    public void GoToHelp() {
        appinfo.put("key", "data");
        Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
        intent.putExtra("appinfo", appinfo);
        startActivity(intent);


    }

    //////////////////////////////////////remote config

    private void RemoteConfig() {
        // The minimum fetch interval comes from StaticTxt.cacheExpiration, and defaults come from
        // an XML resource. If the fetch fails, the getters in the listener return those defaults,
        // and the session is still overwritten with them.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(StaticTxt.cacheExpiration.intValue()).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.defaults_remote_config);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(MainVpnActivity.this, task -> {
                    if (task.isSuccessful()) {
                        remoteConfigOne = true;

                    } else {
                        Log.v(TAG, "Config params faild: ");

                    }
                    // The new host list goes only to the session, not to the urls field, and is read
                    // by extract_urls in the next onCreate, not in this run.
                    session.set_configurls(mFirebaseRemoteConfig.getString("v2_urls"));
                    session.set_msg(mFirebaseRemoteConfig.getString("v2_msg"));
                    session.set_msg_show(mFirebaseRemoteConfig.getBoolean("v2_msg_show"));
                    session.set_configTime(mFirebaseRemoteConfig.getLong("mytime"));
                    enablefullads = mFirebaseRemoteConfig.getBoolean("v2_fulladmob");
                    force_update = mFirebaseRemoteConfig.getBoolean("force_update");
                    // The remote value must be a decimal integer string, since it is parsed here
                    // on the main thread.
                    time_between_Ad = Integer.parseInt(mFirebaseRemoteConfig.getString("time_between_Ad"));
                    // Latest published version code, read as a long and narrowed to int;
                    // force_update compares it with the installed version.
                    session.set_versioncode((int) mFirebaseRemoteConfig.getLong("lastapknumber"));
                });
    }

    /**
     * Each call returns a one-element list whose path ends in a new random UUID.
     */
    public static ArrayList<String> urlPrefixs() {
        ArrayList<String> list = new ArrayList<>();
        list.add("vpngift/data/" + UUID.randomUUID().toString());
        return list;
    }

    /**
     * With "ovpn3" true (also the default) the button reads stable on a green border, otherwise
     * beta on an orange one.
     */
    public void update_v3button() {
        if (prefs.getBoolean("ovpn3", true)) {

            vpnmode.setText(R.string.stable);
            vpnmode.setBackgroundResource(R.drawable.bordergreen);
        } else {

            vpnmode.setText(R.string.beta);
            vpnmode.setBackgroundResource(R.drawable.borderorang);
        }

    }

    /**
     * Binds every view field used elsewhere and creates the Volley queue that askurl_V2 and
     * SetUserCountry add requests to, so it must run before both.
     */
    public void startupApp() {
        vpnconnectcard = findViewById(R.id.vpnconnectcard);
        status = findViewById(R.id.status);
        mainlayout =  findViewById(R.id.mainlayout);
        status.setText(VpnStatus.getLastCleanLogMessage(context));
        up_data = findViewById(R.id.up_data);
        down_data = findViewById(R.id.down_data);
        time_data = findViewById(R.id.time_data);
        startvpn = findViewById(R.id.startvpn);
        card_flag = findViewById(R.id.card_flag);



        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        requestQueue = Volley.newRequestQueue(context);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        vpnmode = findViewById(R.id.vpnmode);
        testspeedbutton = findViewById(R.id.testspeedbutton);
        supportbutton = findViewById(R.id.supportbutton);
        loadBanner();

        debugInfo = new DebugInfo();

    }

    /**
     * Shows the running totals, not the per-interval diffs: incoming bytes go to down_data and
     * outgoing bytes to up_data.
     */
    @Override
    public void updateByteCount(final long in, final long out, final long diffIn, final long diffOut) {
        final Resources res = getResources();
        final String txtin = OpenVPNService.humanReadableByteCount(in, false, res);
        final String txtout = OpenVPNService.humanReadableByteCount(out, false, res);
        // The callback may arrive before views are bound and off the main thread, so the labels
        // are checked for null and updated on the UI thread.
        if (up_data != null && down_data != null) {
            runOnUiThread(() -> {
                up_data.setText(txtout);
                down_data.setText(txtin);
            });
        }

    }

    /**
     * Chooses one of four button states from the ConnectionStatus. The tag set in each branch is
     * what the start button's click handler reads.
     */
    @Override
    public void updateState(String state, String msg, int level, ConnectionStatus status, Intent intent) {
        this.runOnUiThread(() -> {
            Log.v("xxxxx", String.format("%s || %s || %s  || %s || %s ", state, msg, level, status, time_between_Ad));
            if (this.status != null) {
                this.status.setText(level);
            }
            if (state.contains("AUTH_FAILED")) {
                Toast.makeText(context, "bad -_-", Toast.LENGTH_LONG).show();
            }


            // Not connected: the button returns to connect, so the next click needs a selected
            // server.
            if (status == ConnectionStatus.LEVEL_NOTCONNECTED) {
                startvpn.setText(R.string.connect_now);
                startvpn.setTag("connect");
                this.status.setVisibility(View.VISIBLE);
                startvpn.setBackgroundResource(R.drawable.border);


            } else if (status == ConnectionStatus.LEVEL_CONNECTED && !msg.contains(",")) {
                //first connected
                startvpn.setText(R.string.disconnect);
                startvpn.setTag("disconnect");
                this.status.setVisibility(View.GONE);
                startvpn.setBackgroundResource(R.drawable.bordergreen);
            } else if (status == ConnectionStatus.LEVEL_CONNECTED) {
                showfullad();
                //connected
                startvpn.setText(R.string.disconnect);
                startvpn.setTag("disconnect");
                this.status.setVisibility(View.GONE);
                startvpn.setBackgroundResource(R.drawable.bordergreen);
            } else {
                startvpn.setTag("trying");
                this.status.setVisibility(View.VISIBLE);
                startvpn.setBackgroundResource(R.drawable.borderorang);
                startvpn.setText(R.string.trying);
            }
        });
    }

    /**
     * Records the tapped server, which StartVpnNow will use, and shows its flag and country name.
     * For example, code "fr" gives Locale("", "FR"), whose display name is "France" in an English
     * locale.
     */
    @Override
    public void onVpnClick(Vpn vpn) {
        this.selectvpn = vpn;
        this.card_flag.setImageResource(getFlagResource(vpn.getCountryShort()));
        status.setText(
                new Locale("", vpn.getCountryShort().toUpperCase(Locale.ROOT))
                        .getDisplayCountry());
    }

    /**
     * Maps a country code to a drawable by name in package "vpn.gift.free"; a lookup result of 0
     * means no such drawable, and the us flag is used.
     */
    private int getFlagResource(String flagPath) {
        int default_res = R.drawable.us;
        // Slashes are removed and the text is lowercased because resource names are lowercase, so
        // "FR" becomes "fr".
        String picturePath = flagPath.replace("/", "").toLowerCase(Locale.ROOT);
        int resourceId = context.getResources().getIdentifier(
                picturePath,
                "drawable",
                "vpn.gift.free");
        if (resourceId != 0) {
            return resourceId;
        } else {
            return default_res;
        }
    }

    /**
     * Mirrors onResume: it unbinds the service and removes both listeners, so VpnStatus doesn't
     * call a paused activity and registrations don't pile up across resumes.
     */
    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();

        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        // BIND_AUTO_CREATE starts the service if it isn't running; mService is only usable once
        // onServiceConnected has run.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }

    /**
     * Clears the tracked profile and any stored "myvpnnow" profile first, so StartVpnNow saves the
     * only profile with that name. It then stops or starts depending on whether VpnStatus reports
     * an active VPN.
     */
    public void buttonfun() {
        ProfileManager pm = ProfileManager.getInstance(context);
        if (profile != null) {
            ProfileManager.getInstance(context).removeProfile(context, profile);
        }
        profile = pm.getProfileByName("myvpnnow");
        if (profile != null) ProfileManager.getInstance(context).removeProfile(context, profile);

        if (VpnStatus.isVPNActive()) {
            StopVipTimer();
            desconn();
        } else {
            StartVipTimer();
            StartVpnNow();
        }

    }

    /**
     * Marks the connected profile as disconnected, then asks the service to stop. The country
     * lookup is refreshed only when the stop call was made.
     */
    void desconn() {
        ProfileManager.setConntectedVpnProfileDisconnected(context);
        if (mService != null) {
            try {
                mService.stopVPN(false);
                Log.e(TAG, "mserver");
                SetUserCountry();

            } catch (RemoteException e) {
                VpnStatus.logException(e);
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Builds a profile from the selected server's first config entry. Only a null entry is
     * handled, with a toast and no timer change.
     */
    void StartVpnNow() {
        ConfigParser cp = new ConfigParser();
        String config = selectvpn.getVpn().get(0);
        if (config == null) {
            Toast.makeText(context, "you do not have any vpn buy one to connect :)", Toast.LENGTH_LONG).show();
            return;
        }
        // The stored config is Base64 text and is decoded with the default flags into an OpenVPN
        // config.
        byte[] data = Base64.decode(config, Base64.DEFAULT);
        config = new String(data);
        String proto = "push-peer-info";
        // Appends push-peer-info and a setenv line carrying the session UUID, so the peer info
        // sent to the server includes this install's id.
        config = config + "\n" + proto + "\n";
        config += String.format("\nsetenv UV_test2 %s\n", session.getuuid());
        ByteArrayInputStream fileData = new ByteArrayInputStream(config.getBytes());
        try {
            cp.parseConfig(new InputStreamReader(fileData));

            mResult = cp.convertProfile();
            // Level-0 servers get compatibility mode 20400; other levels keep the value the parser
            // produced.
            if (selectvpn.getLevel() == 0) {
                mResult.mCompatMode = 20400;
            }
            saveProfile();
            ProfileManager pm = ProfileManager.getInstance(context);
            // The profile is read back by the name saveProfile gave it, and its UUID is what
            // LaunchVPN receives.
            profile = pm.getProfileByName("myvpnnow");
            ProfileManager.saveProfile(context, profile);
            Intent start = new Intent(context, LaunchVPN.class);
            start.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString() );
            start.setAction(Intent.ACTION_MAIN);
            startActivity(start);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            Toast.makeText(context, "ConfigParser Error", Toast.LENGTH_LONG).show();
            StopVipTimer();
        }
        // mResult is cleared whether or not parsing worked. On a parse error nothing is launched,
        // a message appears and the timer stops.
        mResult = null;
    }

    /**
     * Gives the parsed profile the fixed name that buttonfun and StartVpnNow look up, applies any
     * embedded password file, then registers and saves both the profile and the profile list.
     */
    private void saveProfile() {
        mResult.mName = "myvpnnow";
        Intent returnIntent = new Intent();

        ProfileManager pm = ProfileManager.getInstance(context);

        if (!TextUtils.isEmpty(mEmbeddedPwFile))
            ConfigParser.useEmbbedUserAuth(mResult, mEmbeddedPwFile);


        pm.addProfile(mResult);

        ProfileManager.saveProfile(context, mResult);
        pm.saveProfileList(context);

        // The result intent carries the profile UUID; it only reaches a caller if this activity
        // was started for a result.
        returnIntent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, mResult.getUUID().toString());
        setResult(Activity.RESULT_OK, returnIntent);
    }

    /**
     * Tries one host per call. A failed request, an empty response or a thrown exception calls
     * this method again with the next index. With urls [a, b], a and b both failing leave
     * try_index at 2, and that third call finds the hosts used up, falls back to restor if no list
     * is loaded, and stays there until reloaddata resets the index.
     */
    public void askurl_V2() {


        String code = session.get_tester_code();
        int versionCode = 0;
        try {

            // The installed version code is sent to the server; it stays 0 if the package lookup
            // throws.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try_index++;
        if (try_index >= urls.size()) {
            Log.v(TAG, "tryindex is max ! ");
            if (data == null || data.size() < 1) {
                restor();//check  session storage!
            }
            return;
        }
        mainurl = urls.get(try_index);
        String final_url_str = String.format("https://%s/v3list?code=%s&currentversion=%s&cc=%s&uuid=%s&app=%s", mainurl, code, versionCode, session.get_user_cc2(), session.getuuid(), PACKAGE_NAME);
        Log.v(TAG, "try url " + mainurl);
        try {

            JsonObjectRequest request = new JsonObjectRequest(final_url_str, null, responses -> {
                hideProgressDialog();
                data = new Gson().fromJson(responses.toString(), VpnModel.class);
                if (data != null && data.size() > 0) {
                    //set default selected vpn
                    for (Vpn vpn : data.getVpns()) {
                        if (vpn.getLevel() == 1) {
                            selectvpn = vpn;
                            break;
                        }
                    }
                    // The loop above replaces any earlier pick with the first level-1 server.
                    // Without one, a selection left by restor or a click survives, and a random
                    // server is chosen only when nothing was selected.
                    if (selectvpn == null) {//no level 1 vpn, pick a random one
                        selectvpn = data.getVpns().get(new Random().nextInt(data.getVpns().size()));
                    }
                    ///init default vpn
                    this.card_flag.setImageResource(getFlagResource(selectvpn.getCountryShort()));
                    status.setText(
                            new Locale("", selectvpn.getCountryShort().toUpperCase(Locale.ROOT))
                                    .getDisplayCountry());

                    // The raw response is cached in the session, where restor reads it on later
                    // starts or when every host fails.
                    session.setvpns(responses.toString());
                    data.sortByType();
                    adapter = new VpnsAdapter(data);
                    adapter.setListener(this);
                    mRecyclerView.setAdapter(adapter);
                    // Cancels any other list requests still queued under the same tag.
                    this.requestQueue.cancelAll("testing");
                    hideProgressDialog();
                    // Resetting the index makes the next reloaddata or chain start again from the
                    // first host.
                    try_index = -1;
                } else {
                    askurl_V2();
                }
            }, error -> {
                // A network error moves straight on to the next host; the log line reports the
                // failed URL and any response body.
                askurl_V2();
                Log.v(TAG, final_url_str + " erro: " + volleyError(error));
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return makemyheader();
                }


            };


            // Caching is off so each attempt reaches the host instead of reusing an earlier
            // response.
            request.setShouldCache(false);
            // A 4 s timeout with Volley's defaults of one retry and a multiplier of 1. The
            // retry timeout grows by timeout × multiplier, to 8 s, so a dead host can hold the
            // chain for about 12 s before the next one is tried.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setTag("testing");

            requestQueue.add(request);

        } catch (Exception m) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_LONG).show();
            Log.v(TAG, m.getMessage());
            askurl_V2();
        }
    }


    /**
     * Every call builds new random UUID values, so no two requests send the same User-Agent,
     * Accept, Accept-Language, Cache-Control or Cookie header.
     */
    public static Map<String, String> makemyheader() {
        Map<String, String> mHeaders = new HashMap<String, String>();
        mHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:59.0) " + UUID.randomUUID().toString() + " Gecko/20100101 Firefox/59.0 " + UUID.randomUUID().toString());
        mHeaders.put("Accept-Language", UUID.randomUUID().toString());
        mHeaders.put("Accept", UUID.randomUUID().toString());
        mHeaders.put("Cache-Control", UUID.randomUUID().toString());
        mHeaders.put("Upgrade-Insecure-Requests", "1");
        mHeaders.put("Cookie", UUID.randomUUID().toString());
        return mHeaders;
    }

    /**
     * Restarts the host chain from the first entry; nothing is sent when the activity is
     * finishing.
     */
    public void reloaddata(View v) {
        try_index = -1;
        if (!isFinishing()) {
            askurl_V2();
        }
    }


    ////////////////////////////////////////progressbar
    public void showProgressDialog() {
        // The dialog is created once, lazily, and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Loading , This may take some time. Please wait");
        }

        mProgressDialog.show();
    }

    /**
     * Dismissal errors, such as a detached window, are printed and ignored.
     */
    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits on ":" and keeps items that are non-empty and contain a dot. For example,
     * "a.com:b.net::a.com:local" gives a.com and b.net, and an empty input gives an empty list, so
     * askurl_V2 falls back to restor at once.
     */
    public ArrayList<String> extract_urls(String input) {
        ArrayList<String> result = new ArrayList<>();
        String[] items = input.split(":");
        if (items.length >= 1) {
            for (String i : items) {
                if (i == null || i.length() <= 0 || !i.contains(".")) continue;
                result.add(i);
            }
        }

        // Duplicates are removed through a HashSet, which doesn't keep the input order, so hosts
        // are tried in the set's iteration order.
        Set<String> unique = new HashSet<>(result);
        result.clear();
        result.addAll(unique);
        return result;
    }

    /**
     * Last fallback: two level-1 UDP servers on port 443 whose configs come from string resources.
     * It replaces the list and adapter but doesn't set selectvpn.
     */
    public void backupserver(View v) {
        String b64general = getString(R.string.backupserverstring);
        String b64general1 = getString(R.string.backupserverstring1);
        VpnModel n = new VpnModel();
        List<Vpn> tmp = new ArrayList<>();
        Vpn m = new Vpn();
        m.addvpn(b64general);
        m.setCountryLong("France X");
        m.setCountryShort("fr");
        m.setIp("203.0.113.10");
        m.setLevel(1);
        m.setPort("443");
        m.setScore(9000229);
        m.setVpntype("udp");

        Vpn m1 = new Vpn();
        m1.addvpn(b64general1);
        m1.setCountryLong("Amsterdam X");
        m1.setCountryShort("fr");
        m1.setIp("203.0.113.11");
        m1.setLevel(1);
        m1.setPort("443");
        m1.setScore(9000228);
        m1.setVpntype("udp");

        tmp.add(m);
        tmp.add(m1);

        n.setVpns(tmp);
        if (n.size() > 0) {
            data = n;
            data.sortByType();
            adapter = new VpnsAdapter(data);
            adapter.setListener(this);
            mRecyclerView.setAdapter(adapter);
        }

    }

    /**
     * Rebuilds the list from the JSON cached by askurl_V2. A missing cache or an empty parsed list
     * leads to backupserver, while malformed JSON is only printed and leaves the list as it was.
     */
    public void restor() {
        Log.v(TAG, "restor");
        String stored = session.getvpn();
        if (stored != null) {
            Log.v(TAG, "restor not null");
            try {
                // Parsing with JSONObject first rejects malformed text through JSONException
                // before Gson maps it to the model.
                JSONObject obj = new JSONObject(stored);

                data = gson.fromJson(obj.toString(), VpnModel.class);
                this.runOnUiThread(() -> {
                    // The selection rules match askurl_V2: the first level-1 server wins,
                    // otherwise an existing pick stays, otherwise a random one is taken.
                    if (data != null && data.size() > 0) {
                        //set default selected vpn
                        for (Vpn vpn : data.getVpns()) {
                            if (vpn.getLevel() == 1) {
                                selectvpn = vpn;
                                break;
                            }
                        }
                        if (selectvpn == null) {//no level 1 vpn, pick a random one
                            selectvpn = data.getVpns().get(new Random().nextInt(data.getVpns().size()));
                        }
                        ///init default vpn
                        this.card_flag.setImageResource(getFlagResource(selectvpn.getCountryShort()));
                        status.setText(
                                new Locale("", selectvpn.getCountryShort().toUpperCase(Locale.ROOT))
                                        .getDisplayCountry());

                        data.sortByType();
                        adapter = new VpnsAdapter(data);
                        adapter.setListener(this);
                        mRecyclerView.setAdapter(adapter);
                        Log.v(TAG, "restor done ");
                    } else {

                        Log.v(TAG, "fail restor start backup");
                        backupserver(null);
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            backupserver(null);
        }
    }

    //////////end server part////////////////////////////////////////////////////////////
    public String volleyError(VolleyError error) {
        // Returns a fixed marker when there is no error or no network response; otherwise it
        // returns the response body decoded as UTF-8, or the exception message if decoding fails.
        if (error == null) return "erro_networkResponse";
        if (error.networkResponse == null) return "erro_networkResponse1";
        String responseBody = "";
        try {
            responseBody = new String(error.networkResponse.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            responseBody = e.getMessage() != null ? e.getMessage() : "null  UnsupportedEncodingException";
        } catch (Exception ex) {
            responseBody = ex.getMessage() != null ? ex.getMessage() : "null  Exception";
        }

        return responseBody;
    }

    /**
     * Records the start in uptime milliseconds and posts the runnable at once.
     */
    void StartVipTimer() {
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Removing the callbacks freezes the label at its last value; the next StartVipTimer takes a
     * new startTime.
     */
    void StopVipTimer() {
        timeSwapBuff = 0L;
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Reposts itself with zero delay, so the label is recomputed on every main-thread loop pass
     * while the timer runs.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // Elapsed milliseconds become whole seconds; for example, 3,725,000 ms gives 3725 s,
            // shown as "01:02:05".
            int secs = (int) (updatedTime / 1000);
            time_data.setText(calculateTime(secs));
            customHandler.postDelayed(this, 0);
        }

    };

    /**
     * The dialog field is built when the task is constructed, so start_test_speed must create the
     * task on the UI thread. Both cancelling the dialog and its Stop button call cancel(true).
     */
    public class SpeedTestTask extends AsyncTask<Void, Void, String> {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context)
                .setOnCancelListener(d -> cancel(true))
                .setCancelable(true)
                .setMessage("Test internet Speed")
                .setPositiveButton("Stop", (dialog, which) -> cancel(true))
                .create();

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog.show();
        }


        @SuppressLint("DefaultLocale")
        @Override
        protected String doInBackground(Void... voids) {

            SpeedTestSocket speedTestSocket = new SpeedTestSocket();

            String vpntest = "Done [No vpn]";
            try {
                // The result label says whether the last clean log message contains "SUCCESS"; any
                // exception leaves the no-VPN label.
                if (VpnStatus.getLastCleanLogMessage(context).contains("SUCCESS")) {
                    vpntest = "Done  [vpn]";
                }
            } catch (Exception e) {

            }


            String finalVpntest = vpntest;
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                // The bit rate is divided by 8 for bytes and by 1024 for kilobytes; for example,
                // 8,388,608 bit/s becomes 1024 KB/s.
                @Override
                public void onCompletion(SpeedTestReport report) {
                    // called when download/upload is complete
                    String rate = String.valueOf(report.getTransferRateBit().toBigInteger().longValue() / 8 / 1024);
                    Log.v("speedtest", "[COMPLETED] rate in kb/s   : " + rate);

                    runOnUiThread(() -> {
                        alertDialog.setMessage(String.format(

                                "Speed %s KB/s   %s", rate, finalVpntest
                        ));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.close);


                    });


                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    // called to notify download/upload progress
                    Log.d("speedtest", "[PROGRESS] progress : " + percent + "%");
                    // Progress uses the same conversion as the completion message.
                    String msg = "Testing .. " + report.getTransferRateBit().toBigInteger().longValue() / 8 / 1024 + " " + "kb/sec" + "  ";

                    runOnUiThread(() -> alertDialog.setMessage(msg));

                    // Cancellation is only noticed here, on the next progress report, which then
                    // stops and closes the socket.
                    if (isCancelled()) {
                        speedTestSocket.forceStopTask();
                        speedTestSocket.closeSocket();
                    }


                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // called when a download/upload error occur
                }
            });

            // A fixed download capped at 7000 ms; results reach the dialog through the listener
            // callbacks above, not through onPostExecute.
            speedTestSocket.startFixedDownload("https://cachefly.cachefly.net/10mb.test", 7000);


            return null;
        }
    }

    /**
     * Cancels any running test before starting a new one, so only the latest task updates its
     * dialog.
     */
    public void start_test_speed(View v) {
        if (speedTestTask != null) {
            speedTestTask.cancel(true);
        }
        speedTestTask = new SpeedTestTask();
        speedTestTask.execute();
    }


    /**
     * A negative rating opens the report screen with the current list and debug state.
     */
    @Override
    public void onNegativeReview(int stars) {
        sendMessages(data, debugInfo, foundgood);
    }

    /**
     * Fills debugInfo with the list size and the long country name of the first list entry, which
     * the selectedvpn field receives, plus the session's vip minutes and the foundgood flag. A
     * null list records "null".
     */
    public void sendMessages(VpnModel data, DebugInfo debugInfo, Foundgood foundgood) {
        if (data != null) {
            debugInfo.setVpncount(data.size());
            debugInfo.setSelectedvpn(data.size() > 0 ? data.get(0).getCountryLong() : "null");
        } else {
            debugInfo.setSelectedvpn("null");
        }
        debugInfo.addline("vip " + session.get_vipmin());
        debugInfo.setFoundgood(foundgood.isBoo());
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("appinfo", debugInfo);
        startActivity(intent);

    }

    @Override
    public void onReview(int stars) {
        Log.v(TAG, "onreview " + stars);
    }

    /**
     * After showing, the Snackbar's own text view is looked up by id so its text can be centered.
     */
    public static void setSnackBar(View component, String text) {
        Snackbar snackBar = Snackbar.make(component, text, Snackbar.LENGTH_LONG);
        snackBar.setAction("Close", v -> snackBar.dismiss()).show();
        snackBar.show();
        View snackBarView = snackBar.getView();
        TextView snackTextView = snackBarView.findViewById(R.id.snackbar_text);
        snackTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Formats seconds as hours, minutes and seconds within one day; for example, 90061 s gives
     * "01:01:01", because whole days are dropped by the modulo 86400.
     */
    public static String calculateTime(long seconds) {
        long sec = seconds % 60;
        long min = seconds % 3600 / 60;
        long hour = seconds % 86400 / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onstop");
        super.onStop();

    }


    /**
     * Reports a connection problem with a Snackbar. The check passes if ConnectivityManager sees
     * an active, connected or connecting network; otherwise it tries a TCP connect to the
     * session's probe host on port 53 with a 1500 ms timeout.
     */
    private class InternetCheck extends AsyncTask<Void, Void, Boolean> {
        /**
         * The constructor starts the task, so each new instance runs exactly once.
         */
        InternetCheck() {
            execute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    if (isConnected) {
                        return true;
                    }
                }

                // Reached when there is no ConnectivityManager or no usable active network; any
                // IOException here, including an unresolvable host, yields false.
                int timeoutMs = 1500;
                Socket socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(session.get_probehost(), 53);

                socket.connect(socketAddress, timeoutMs);
                socket.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == false) {
                runOnUiThread(() -> setSnackBar(findViewById(android.R.id.content), getString(R.string.no_connect)));
            }
        }
    }

    /**
     * Shows a non-cancelable dialog when the installed version is below the one stored in the
     * session. The update button opens the store and exits the process, and the support button
     * opens the report screen and finishes the activity.
     */
    private void force_update() {
        Log.v(TAG, String.format("%d - %d", funfun.getVersionInfo(context), session.get_versioncode()));
        if (funfun.getVersionInfo(context) < session.get_versioncode()) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage(R.string.need_update);
            builder.setIcon(R.drawable.close_circle);
            builder.setTitle("Update");
            // In forced mode the neutral button exits the process; otherwise it only dismisses the
            // dialog.
            if (force_update) {
                builder.setNeutralButton(R.string.exitapp, (dialog, whichButton) -> {
                    finish();
                    System.exit(0);
                });
            } else {
                builder.setNeutralButton(R.string.skip, (dialog, whichButton) -> {

                });
            }

            builder.setPositiveButton(R.string.update, (dialog, whichButton) -> {
                updateUs();
                finish();
                System.exit(0);
            });
            builder.setNegativeButton(R.string.support, (dialog, whichButton) -> {
                GoToHelp();
                finish();
            });
            builder.setCancelable(false);
            final android.app.AlertDialog dialog = builder.create();
            if (!isFinishing()) dialog.show();

        }
    }

    /**
     * Tries the market scheme first and falls back to the web store page when no app handles it.
     */
    public void updateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
        }
    }

    /**
     * Stores the caller's country code from a geo-IP service in the session as user_cc1. A missing
     * key is ignored, and errors are only logged.
     */
    public void SetUserCountry() {
        try {

            String final_url_str = "https://api.ip.sb/geoip";
            JsonObjectRequest request = new JsonObjectRequest(final_url_str, null, responses -> {

                try {
                    session.set_user_cc1(responses.getString("country_code"));

                } catch (JSONException e) {
                }
            }, error -> {
                Log.v(TAG, error != null ? error.toString() : "error is null");
            });

            // An 8 s timeout with Volley's default retry count and multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception m) {
            Log.v(TAG, m.getMessage());
        }

    }



    /**
     * Adds an AdView to the container and loads it with an adaptive anchored size.
     */
    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        AdView adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainerView.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);


    }
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // The screen width in pixels is divided by density to get dp; for example, 1080 px at
        // density 2.625 gives 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Shows the interstitial only if one is loaded, full-screen ads are enabled and more than
     * time_between_Ad seconds have passed since the last show. With a gap of 900 and a last show
     * at 1000 s, the earliest show is at 1901 s.
     */
    void  showfullad(){
        long now_time = (System.currentTimeMillis() / 1000L);
        long last = session.getlastTimeShowFullAdd();
        boolean showlogic = (now_time-last)> time_between_Ad;
        if (mInterstitialAd != null && enablefullads && showlogic) {
            mInterstitialAd.show(MainVpnActivity.this);
            // The shown callback nulls the reference so each loaded ad shows once. The only load
            // is in onCreate, so later connections in this activity instance find no ad.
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
            // The show time is stored in epoch seconds when the ad is requested to show, not when
            // it is dismissed.
            session.setlastTimeShowFullAdd(System.currentTimeMillis() / 1000L);

        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");

        }

    }
}
