/*
 * A single shared instance reads the fetched values first, then the defaults, and gives an empty
 * string for any unknown key.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for Firebase Remote Config, which no registry here serves, and there is no Remote Config
 * server. The defaults come from the given res/xml map (entry, key, value). The fetch activates the
 * values of the properties file that the system property firebase.remoteconfig names (the stand-in's
 * server) and succeeds; without one it fails, and the defaults stand.
 */
public class FirebaseRemoteConfig {
    public static final String SERVER_PROPERTY = "firebase.remoteconfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private int defaultsResId;
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Unlike Firebase, where defaults set here are readable at once, this stub loads the XML only
     * inside fetchAndActivate's work.
     */
    public void setDefaultsAsync(int xmlResId) {
        defaultsResId = xmlResId;
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(context -> {
            loadDefaults(context);
            String server = System.getProperty(SERVER_PROPERTY);
            if (server == null) {
                active.clear();
                throw new IllegalStateException("no Remote Config server");
            }
            Properties fetched = new Properties();
            try (InputStream in = new FileInputStream(server)) {
                fetched.load(in);
            }
            Map<String, String> before = new HashMap<>(active);
            active.clear();
            for (String key : fetched.stringPropertyNames()) active.put(key, fetched.getProperty(key));
            return !before.equals(active);
        });
    }

    private void loadDefaults(Context context) throws Exception {
        if (defaultsResId == 0) return;
        XmlResourceParser parser = context.getResources().getXml(defaultsResId);
        String key = null, tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                key = parser.getText().trim();
            } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                defaults.put(key, parser.getText().trim());
            }
        }
        parser.close();
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        // Boolean.parseBoolean gives false for "1" or "yes", which Firebase reads as true.
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
