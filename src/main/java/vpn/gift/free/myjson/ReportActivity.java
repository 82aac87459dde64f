/*
 * Problem-report screen that gathers device and network details into a DebugInfo and lets the user
 * send them by email. One path also posts the ticked problem checkboxes as JSON. onCreate detects
 * Wi-Fi, takes a DebugInfo passed in the launching intent or makes a new one, and calls
 * read_country. read_country starts an asynchronous IP lookup and fills in build and SIM details.
 * The lookup response later adds country and IP lines to the same DebugInfo and sets
 * ip_debug_info, so an email sent before the response arrives carries the initial value of
 * ip_debug_info. onCheckboxClicked keeps four problem flags, which sendetoapi reports.
 */
package vpn.gift.free.myjson;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import vpn.gift.free.R;
import vpn.gift.free.myjson.help.funfun;
import vpn.gift.free.myjson.model.DebugInfo;

public class ReportActivity extends AppCompatActivity {
    String TAG="DDDE";
    DebugInfo debugInfo;
    Toolbar toolbar;
    Context context;
    Gson gson;
    String usertext = "-";
    TextInputEditText feedback_text;
    /**
     * Problem flags written by onCheckboxClicked and read by sendetoapi. isWifi is the exception:
     * iswifi sets it, and read_country copies it.
     */
    Boolean allvpnnotworking=false,vpnareslow=false,vpncalls=false,notcountrylist=false,isWifi=false;

    /**
     * Country and IP from the lookup response. They keep their initial values until the response
     * arrives, and ip_debug_info takes the exception message if parsing fails.
     */
    String ip_debug_info="#",ip_debug_info2="#";
    RequestQueue requestQueue;
    /**
     * Checkbox summary built by sendetoapi for the email body.
     */
    String message;
    private SessionManager2 session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        toolbar = findViewById(R.id.toolbar);
        feedback_text = findViewById(R.id.feedback_text);
        gson = new Gson();

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must run before read_country, which copies isWifi into the report. With no active
        // network the exception is swallowed and the value stays false.
        iswifi();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

               // Created before read_country and before the IP lookup response can arrive, because
               // both write into it.
               debugInfo = getIntent().getSerializableExtra("appinfo") instanceof DebugInfo ? (DebugInfo) getIntent().getSerializableExtra("appinfo") : new DebugInfo();

        // Logs the DebugInfo as JSON as received, before read_country fills any fields.
        Log.v(TAG,gson.toJson(debugInfo));

        session = new SessionManager2(ReportActivity.this);
        // Replaces the queue created above, which is stopped first. The IP lookup uses this one.
        requestQueue.stop();
        requestQueue = Volley.newRequestQueue(this);

        read_country();

    }
    /**
     * Starts the lookup first so the request is in flight while the synchronous fields are filled.
     * The two try blocks are independent, but an exception partway through the first skips its
     * remaining setters.
     */
    public void read_country(){
        get_user_ip_for_debug("https://api.ip.sb/geoip"); // dynamic load
        try {
            debugInfo.setSdknumber("SDK "+Build.VERSION.SDK_INT);
            debugInfo.setBRAND(Build.BRAND);
            debugInfo.setFbcurl(session.get_configurls());
            debugInfo.setModel(android.os.Build.MODEL);
            debugInfo.setWifi(isWifi);
        }catch (Exception e){

        }
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm!=null){
                // Falls back to the network country when the SIM gives none. The session still
                // stores the SIM value, even when the report used the network one.
                if (tm.getSimCountryIso()==null) debugInfo.setUserCountry(tm.getNetworkCountryIso());
                else  debugInfo.setUserCountry(tm.getSimCountryIso());
                session.set_user_cc1(tm.getSimCountryIso());
            }
        }catch (Exception e){

        }
    }


    public void sendeNewEmail(View view){
        // sends the feedback text together with the debug information by email
        // An empty description shows an alert and sends nothing.
        if (feedback_text.getText() == null || feedback_text.getText().toString().equals("")){
            show_text_to_user_alert(getString(R.string.need_feedback));
            return;
        }
        // Serialized at send time, so it includes whatever the IP lookup has added by then.
        String debugJson=gson.toJson(debugInfo);
        Log.v(TAG,debugJson);

        // The user's text comes first, then a separator and the looked-up country; the DebugInfo
        // JSON is appended after this.
        usertext = feedback_text.getText().toString()+ "\n\n\n\n\n\n\n\n\n____________________\nDebug information:-\n" + ip_debug_info + "\n";
        // Create new intent
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:")); // only email apps should handle this
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@vpnapp.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "VPNAPP | problem report build #" + funfun.getVersionInfo(this));
        email.putExtra(Intent.EXTRA_TEXT, usertext +debugJson);

        // Do not send if there is no email app available (prevents crash)
        if (email.resolveActivity(getPackageManager()) != null) {
            startActivity(email);
        }
    }

    /**
     * Builds an email with a fixed prompt in place of the user's text, plus the flag summary and
     * the DebugInfo JSON. It then posts the four flags to the support address stored in the
     * session, whether or not an email app was found.
     */
    public void sendetoapi(View view) throws JSONException {


        // The labels follow the order not working, calls, list, slow, and each value prints as
        // true or false.
        message = String.format("Not Working : %s\nNo Sound : %s\nNo list : %s\nSlow : %s\n ",allvpnnotworking,vpncalls,notcountrylist,
                vpnareslow);
        usertext = "To solve your problem, describe the problem in detail here \n\n\n\n...debug information ...\n" +ip_debug_info+ "\n";

        // Create new intent
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "help@vpnapp.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, "vpnapp | problem report build #" + funfun.getVersionInfo(this));

        String debugJson=gson.toJson(debugInfo);

        email.putExtra(Intent.EXTRA_TEXT, usertext + message + debugJson );
        if (email.resolveActivity(getPackageManager()) != null) {
            startActivity(email);
        }

        // The body carries the app version and name plus the same four flags as the email text.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("ver", funfun.getVersionInfo(this));
        jsonObject.put("app", "vpnapp");
        jsonObject.put("allvpnnotworking", allvpnnotworking);
        jsonObject.put("vpncalls", vpncalls);
        jsonObject.put("notcountrylist", notcountrylist);
        jsonObject.put("vpnareslow", vpnareslow);


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,  session.getsupport(),jsonObject
                ,response -> {

        },error->{

        });
        requestQueue.add(request);

    }

    /**
     * Tags 1, 2, 4 and 5 map to flags, and any other tag is ignored. Every checkbox routed here
     * needs a tag, because toString is called on it.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getTag().toString()) {
            case "1":
                allvpnnotworking =checked;

                break;
            case "2":
                notcountrylist =checked;

                break;
            case "4":
                vpnareslow =checked;

                break;
            case "5":
                vpncalls =checked;

                break;

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.sendnow) {
            // Passing null is fine because sendeNewEmail never reads its view parameter.
            sendeNewEmail(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Volley GET that expects a JSON object with country and ip fields. Volley delivers the
     * response on the main thread, after read_country has returned.
     */
    public void get_user_ip_for_debug(String fullurl) {

        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, fullurl, null, response -> {
                try {
                    // If country is missing, the JSONException skips the remaining lines, so no IP
                    // line is added and ip_debug_info becomes the error text.
                    ip_debug_info = response.getString("country");
                    debugInfo.addline(String.format("user country : %s", ip_debug_info));
                    ip_debug_info2 = response.getString("ip");
                    debugInfo.addline(String.format("user ip : %s", ip_debug_info2));


                } catch (JSONException e) {
                    e.printStackTrace();
                    ip_debug_info = e.getMessage();
                    Log.v(TAG,e.getMessage());
                }
            }, error ->
            {
                if (error != null) {   Log.v(TAG,error.toString()); }else {  Log.v(TAG,"error is null"); }
            }
            );

            // 5-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }
        catch (Exception ex) {
            Log.v(TAG,ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops processing queued requests, including a pending IP lookup, as the activity goes
        // away.
        requestQueue.stop();
        super.onDestroy();
    }


    public void iswifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only TYPE_WIFI counts, so mobile and every other network type give false.
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }catch (Exception e){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu's sendnow item reaches sendeNewEmail through onOptionsItemSelected.
        menuInflater.inflate(R.menu.sentemail, menu);
        return true;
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
}
