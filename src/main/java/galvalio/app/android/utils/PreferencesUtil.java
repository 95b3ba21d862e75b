/*
 * Keeps the app's session, profile, units, notification switches, bike data and ride caches as
 * key/value pairs in one private SharedPreferences file. Every accessor goes through prefs(),
 * which finds a usable context and stores the last application context in shared static state, so
 * later calls with an unattached context still reach the same file. Most writes use apply() and
 * return at once; the token and user-id saves and logout use commit() and wait for the write. The
 * paired-device list, the pending-upload ids and each ride cache are JSON strings from one shared
 * Gson; each change reads the value, edits it in memory and writes it back whole.
 */
package galvalio.app.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.entity.TrickCacheBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's saved settings and session, in one SharedPreferences file. String getters give ""
 * when nothing is saved, unless noted.
 */
public class PreferencesUtil {

    /**
     * Renaming this file or any key below leaves values already saved on a device under the old
     * name, where no read looks for them.
     */
    private static final String PREFS_NAME = "imiro_prefs";

    /**
     * Keys listed in KEPT_ON_LOGOUT survive logout; every other key here, and every flag_ or
     * trick_cache_ key, is removed by it.
     */
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_TEMP_PWD = "temp_pwd";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_GOOGLE_ID = "google_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_HEAD = "user_head";
    private static final String KEY_USER_SEX = "user_sex";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_HEIGHT_UNIT = "height_unit";
    private static final String KEY_WEIGHT_UNIT = "weight_unit";
    private static final String KEY_UNIT_DISTANCE = "unit_distance";
    private static final String KEY_UNIT_TEMPERATURE = "unit_temperature";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEFAULT_LANGUAGE = "default_language";
    private static final String KEY_NOTIFICATION_PLN = "notification_pln";
    private static final String KEY_NOTIFICATION_T = "notification_t";
    private static final String KEY_NOTIFICATION_GN = "notification_gn";
    private static final String KEY_APPEAR_OFF_WELCOME = "appear_off_welcome";
    private static final String KEY_START_NUM = "start_num";
    private static final String KEY_CONSOLE_UTILS = "console_utils";
    private static final String KEY_SERIAL_NUMBER = "serial_number";
    private static final String KEY_PAIRED_DEVICES = "paired_devices";
    private static final String KEY_TRICK_CACHE_ID_NOW = "trick_cache_id_now";
    private static final String KEY_TRICK_CACHE_IDS = "trick_cache_ids";
    /**
     * Each ride's cache is stored under this prefix plus the ride id, such as "trick_cache_"
     * followed by a UUID string; only logout removes these keys.
     */
    private static final String KEY_TRICK_CACHE_PREFIX = "trick_cache_";
    /**
     * getBoolean/putBoolean keys are prefixed so that they cannot clash with the keys above.
     */
    private static final String KEY_FLAG_PREFIX = "flag_";

    /**
     * Kept through logout.
     */
    private static final Set<String> KEPT_ON_LOGOUT = new HashSet<>(Arrays.asList(
            KEY_LANGUAGE, KEY_DEFAULT_LANGUAGE, KEY_UNIT_DISTANCE, KEY_UNIT_TEMPERATURE,
            KEY_HEIGHT_UNIT, KEY_WEIGHT_UNIT, KEY_APPEAR_OFF_WELCOME, KEY_USER_EMAIL, KEY_START_NUM));

    /**
     * One Gson serves every JSON read and write in this class; a Gson instance can be shared
     * between threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * The last application context seen. Used when a caller passes a context that is not attached
     * yet (a Service created by hand), whose own getApplicationContext() fails.
     */
    private static Context appContext;

    private static SharedPreferences prefs(Context context) {
        Context app = null;
        // A null context skips the lookup and goes straight to the cached application context.
        if (context != null) {
            // If this throws, app stays null and the cached context below is used instead.
            try {
                app = context.getApplicationContext();
            } catch (RuntimeException e) {
                app = null;
            }
        }
        // The lock makes reading or replacing appContext atomic; the getSharedPreferences call
        // stays outside it.
        synchronized (PreferencesUtil.class) {
            if (app != null) {
                appContext = app;
            } else {
                // With no application context and none cached, the caller's own context is used;
                // if that is null as well, the next line throws NullPointerException.
                app = appContext != null ? appContext : context;
            }
        }
        // Every context of the app asks for the same name, so whichever context is picked above,
        // the same stored data is read; MODE_PRIVATE limits the file to this app.
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The last application context seen, or null.
     */
    static synchronized Context knownContext() {
        // Synchronised on the class, like the block in prefs(), so it returns the latest context
        // stored there.
        return appContext;
    }

    private static String getString(Context context, String key) {
        // A missing key and a stored empty string both come back as "", so callers cannot tell
        // them apart.
        String value = prefs(context).getString(key, null);
        return value != null ? value : "";
    }

    /**
     * Saving null removes the value.
     */
    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Null removes the key instead of storing it, so a later getString takes the missing-key
        // path and returns "".
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so no
        // result reaches the caller.
        editor.apply();
    }

    /**
     * Same as putString but writes synchronously and returns whether the write succeeded; a caller
     * on the main thread waits for it.
     */
    private static boolean commitString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        return editor.commit();
    }

    // ----- session -----

    public static String getUserToken(Context context) {
        return getString(context, KEY_USER_TOKEN);
    }

    /**
     * Returns the commit result so a caller can confirm the token is stored before going on; null
     * clears it.
     */
    public static boolean saveUserToken(Context context, String token) {
        return commitString(context, KEY_USER_TOKEN, token);
    }

    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID);
    }

    /**
     * Same synchronous write and result as saveUserToken.
     */
    public static boolean saveUserId(Context context, String userId) {
        return commitString(context, KEY_USER_ID, userId);
    }

    /**
     * The e-mail is in KEPT_ON_LOGOUT, so unlike the token and id it is still returned after
     * logout.
     */
    public static String getUserEmail(Context context) {
        return getString(context, KEY_USER_EMAIL);
    }

    public static void saveUserEmail(Context context, String email) {
        putString(context, KEY_USER_EMAIL, email);
    }

    /**
     * Cleared by logout together with the other session keys.
     */
    public static String getTempPwd(Context context) {
        return getString(context, KEY_TEMP_PWD);
    }

    public static void saveTempPwd(Context context, String pwd) {
        putString(context, KEY_TEMP_PWD, pwd);
    }

    public static String getFacebookId(Context context) {
        return getString(context, KEY_FACEBOOK_ID);
    }

    public static void saveFacebookId(Context context, String facebookId) {
        putString(context, KEY_FACEBOOK_ID, facebookId);
    }

    public static String getGoogleId(Context context) {
        return getString(context, KEY_GOOGLE_ID);
    }

    public static void saveGoogleId(Context context, String googleId) {
        putString(context, KEY_GOOGLE_ID, googleId);
    }

    // ----- profile -----

    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public static void saveUserName(Context context, String name) {
        putString(context, KEY_USER_NAME, name);
    }

    /**
     * A full URL.
     */
    public static String getUserHead(Context context) {
        return getString(context, KEY_USER_HEAD);
    }

    public static void saveUserHead(Context context, String head) {
        putString(context, KEY_USER_HEAD, head);
    }

    /**
     * "male" or "female".
     */
    public static String getUserSex(Context context) {
        return getString(context, KEY_USER_SEX);
    }

    public static void saveUserSex(Context context, String sex) {
        putString(context, KEY_USER_SEX, sex);
    }

    /**
     * kg as text; "" when unknown.
     */
    public static String getWeight(Context context) {
        return getString(context, KEY_WEIGHT);
    }

    public static void saveWeight(Context context, String weight) {
        // Stored exactly as given, with no check that it is a number; null removes it.
        putString(context, KEY_WEIGHT, weight);
    }

    /**
     * cm as text; "" when unknown.
     */
    public static String getHeight(Context context) {
        return getString(context, KEY_HEIGHT);
    }

    public static void saveHeight(Context context, String height) {
        putString(context, KEY_HEIGHT, height);
    }

    /**
     * "yyyy-MM-dd"; "" when unknown.
     */
    public static String getBirthday(Context context) {
        return getString(context, KEY_BIRTHDAY);
    }

    public static void saveBirthday(Context context, String birthday) {
        putString(context, KEY_BIRTHDAY, birthday);
    }

    // ----- units and language -----

    /**
     * "cm" (default) or "in".
     */
    public static String getHeightUnit(Context context) {
        // TextUtils.isEmpty treats a saved "" like a missing value, so saving "" brings back the
        // default "cm".
        String unit = prefs(context).getString(KEY_HEIGHT_UNIT, null);
        return TextUtils.isEmpty(unit) ? "cm" : unit;
    }

    public static void saveHeightUnit(Context context, String unit) {
        putString(context, KEY_HEIGHT_UNIT, unit);
    }

    /**
     * "kg" (default) or "lb".
     */
    public static String getWeightUnit(Context context) {
        // As with height, null or "" gives the default, here "kg"; any other saved text is
        // returned unchanged.
        String unit = prefs(context).getString(KEY_WEIGHT_UNIT, null);
        return TextUtils.isEmpty(unit) ? "kg" : unit;
    }

    public static void saveWeightUnit(Context context, String unit) {
        putString(context, KEY_WEIGHT_UNIT, unit);
    }

    /**
     * "km" (default) or "ml".
     */
    public static String getUnitDistance(Context context) {
        // Only a missing or empty value maps to "km"; any other saved text is returned unchanged.
        String unit = prefs(context).getString(KEY_UNIT_DISTANCE, null);
        return TextUtils.isEmpty(unit) ? "km" : unit;
    }

    public static void saveUnitDistance(Context context, String unit) {
        putString(context, KEY_UNIT_DISTANCE, unit);
    }

    /**
     * "\u2103" (default) or "\u00b0F".
     */
    public static String getUnitTemperature(Context context) {
        String unit = prefs(context).getString(KEY_UNIT_TEMPERATURE, null);
        return TextUtils.isEmpty(unit) ? "\u2103" : unit;
    }

    public static void saveUnitTemperature(Context context, String unit) {
        putString(context, KEY_UNIT_TEMPERATURE, unit);
    }

    /**
     * The saved language, or the device language until one is saved. Never null.
     */
    public static String getLanguage(Context context) {
        // The fallback is read on every call, so until a language is saved the result follows a
        // change of the device language.
        String language = prefs(context).getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        // Keeps the never-null promise even if the fallback step produced null.
        return language != null ? language : "";
    }

    public static void saveLanguage(Context context, String language) {
        putString(context, KEY_LANGUAGE, language);
    }

    /**
     * The language chosen by the user; null until one is saved.
     */
    public static String getDefaultLanguage(Context context) {
        // Unlike getLanguage this has no fallback, so null tells a caller that no choice was ever
        // saved.
        return prefs(context).getString(KEY_DEFAULT_LANGUAGE, null);
    }

    public static void saveDefaultLanguage(Context context, String language) {
        putString(context, KEY_DEFAULT_LANGUAGE, language);
    }

    // ----- notifications and flags -----

    /**
     * Power-level notices. Default true.
     */
    public static boolean getNotificationPln(Context context) {
        // A missing key reads as true, so these notices are on until the user turns them off.
        return prefs(context).getBoolean(KEY_NOTIFICATION_PLN, true);
    }

    public static void saveNotificationPln(Context context, boolean on) {
        // Boolean settings skip putString and are written directly; false is stored rather than
        // removed, so it stays distinct from the true default.
        prefs(context).edit().putBoolean(KEY_NOTIFICATION_PLN, on).apply();
    }

    /**
     * Bicycle-use notices. Default true.
     */
    public static boolean getNotificationT(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATION_T, true);
    }

    public static void saveNotificationT(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATION_T, on).apply();
    }

    /**
     * General notices. Default true.
     */
    public static boolean getNotificationGn(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATION_GN, true);
    }

    public static void saveNotificationGn(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATION_GN, on).apply();
    }

    public static boolean isAppearOffWelcome(Context context) {
        return prefs(context).getBoolean(KEY_APPEAR_OFF_WELCOME, false);
    }

    public static void saveAppearOffWelcome(Context context) {
        // Only ever stores true, and logout keeps this key, so once set the flag stays set.
        prefs(context).edit().putBoolean(KEY_APPEAR_OFF_WELCOME, true).apply();
    }

    /**
     * Counts launches.
     */
    public static void addStartNum(Context context) {
        SharedPreferences sp = prefs(context);
        // A missing count reads as 0, so the first call stores 1; the count survives logout.
        sp.edit().putInt(KEY_START_NUM, sp.getInt(KEY_START_NUM, 0) + 1).apply();
    }

    /**
     * Console display mode, 1..5.
     */
    public static int getConsoleUtils(Context context, int def) {
        // The caller's def is returned until a mode is saved, and saveConsoleUtils stores whatever
        // int it is given.
        return prefs(context).getInt(KEY_CONSOLE_UTILS, def);
    }

    public static void saveConsoleUtils(Context context, int mode) {
        prefs(context).edit().putInt(KEY_CONSOLE_UTILS, mode).apply();
    }

    /**
     * A named flag, false by default.
     */
    public static boolean getBoolean(Context context, String key) {
        // The key "sound", for example, is stored as "flag_sound"; no flag key is in
        // KEPT_ON_LOGOUT, so logout clears them all.
        return prefs(context).getBoolean(KEY_FLAG_PREFIX + key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(KEY_FLAG_PREFIX + key, value).apply();
    }

    // ----- bike -----

    /**
     * The linked bike's serial number.
     */
    public static String getSerialNumber(Context context) {
        return getString(context, KEY_SERIAL_NUMBER);
    }

    public static void saveSerialNumber(Context context, String serialNumber) {
        putString(context, KEY_SERIAL_NUMBER, serialNumber);
    }

    public static void removeSerialNumber(Context context) {
        // Same effect as saveSerialNumber with null.
        prefs(context).edit().remove(KEY_SERIAL_NUMBER).apply();
    }

    /**
     * Appends the device to the stored list of paired devices.
     */
    public static void addPairedDevice(Context context, BluetoothBean device) {
        if (device == null) {
            return;
        }
        List<BluetoothBean> devices = null;
        // The whole list is one JSON array string, so each add reads, parses and rewrites all of
        // it.
        String json = prefs(context).getString(KEY_PAIRED_DEVICES, null);
        if (json != null) {
            try {
                // The anonymous TypeToken subclass keeps the List<BluetoothBean> type past
                // erasure, so Gson builds BluetoothBean objects rather than maps.
                devices = GSON.fromJson(json, new TypeToken<List<BluetoothBean>>() {
                }.getType());
            } catch (JsonParseException e) {
                // Stored text that no longer parses is dropped, and the list written back holds
                // only the new device.
                devices = null;
            }
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // There is no duplicate check, so adding the same device twice stores it twice.
        devices.add(device);
        putString(context, KEY_PAIRED_DEVICES, GSON.toJson(devices));
    }

    // ----- ride caches -----

    /**
     * Makes a new unique id for the current ride.
     */
    public static void creatTrickCacheIdNow(Context context) {
        // Calling this again replaces the current id; a cache saved under the old id stays under
        // its own key.
        putString(context, KEY_TRICK_CACHE_ID_NOW, UUID.randomUUID().toString());
    }

    /**
     * The current ride id, "" when there is none.
     */
    public static String getTrickCacheIdNow(Context context) {
        return getString(context, KEY_TRICK_CACHE_ID_NOW);
    }

    /**
     * After this, saveTrickCache does nothing until creatTrickCacheIdNow makes a new id.
     */
    public static void removeTrickCacheIdNow(Context context) {
        prefs(context).edit().remove(KEY_TRICK_CACHE_ID_NOW).apply();
    }

    /**
     * Adds an id to the pending-upload list. Null, empty and duplicate ids are ignored.
     */
    public static void addToTrickCacheIds(Context context, String id) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(id)) {
            return;
        }
        List<String> ids = getTrickCacheIds(context);
        // A linear search of the list; new ids go at the end, so insertion order is kept.
        if (ids.contains(id)) {
            return;
        }
        ids.add(id);
        saveTrickCacheIds(context, ids);
    }

    /**
     * A mutable copy of the pending-upload list; never null.
     */
    public static List<String> getTrickCacheIds(Context context) {
        String json = prefs(context).getString(KEY_TRICK_CACHE_IDS, null);
        List<String> ids = null;
        if (json != null) {
            try {
                ids = GSON.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonParseException e) {
                ids = null;
            }
        }
        // Copying into a new ArrayList gives callers a list they can add to or remove from,
        // whatever list type Gson returned.
        return ids != null ? new ArrayList<>(ids) : new ArrayList<String>();
    }

    private static void saveTrickCacheIds(Context context, List<String> ids) {
        // Replaces the whole stored list; an empty list is stored as "[]" rather than removed.
        putString(context, KEY_TRICK_CACHE_IDS, GSON.toJson(ids));
    }

    /**
     * Stores the cache under the current ride id. Does nothing when there is no current id.
     */
    public static void saveTrickCache(Context context, TrickCacheBean cache) {
        // The key comes from the current ride id, not a parameter, so creatTrickCacheIdNow must
        // run first.
        String id = getTrickCacheIdNow(context);
        if (TextUtils.isEmpty(id) || cache == null) {
            return;
        }
        // Each save overwrites the previous cache of the same ride.
        putString(context, KEY_TRICK_CACHE_PREFIX + id, GSON.toJson(cache));
    }

    /**
     * The stored cache of a ride, or null for an unknown id.
     */
    public static TrickCacheBean getTrickCache(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Null here means this id was never saved, or its key was cleared by logout.
        String json = prefs(context).getString(KEY_TRICK_CACHE_PREFIX + id, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, TrickCacheBean.class);
        } catch (JsonParseException e) {
            // Gson reports malformed text with JsonSyntaxException, a subclass of
            // JsonParseException, so bad JSON gives null, the same as a missing cache.
            return null;
        }
    }

    /**
     * Marks the stored cache as uploaded and drops the id from the pending list.
     */
    public static void setTrickCacheToUpload(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        TrickCacheBean cache = getTrickCache(context, id);
        if (cache != null) {
            // The flag is set on a parsed copy, so writing it back is what makes the change stick.
            cache.setUpLoad(true);
            putString(context, KEY_TRICK_CACHE_PREFIX + id, GSON.toJson(cache));
        }
        // The id leaves the pending list even when its cache is missing or unreadable.
        List<String> ids = getTrickCacheIds(context);
        // The list is rewritten only when it actually held the id.
        if (ids.remove(id)) {
            saveTrickCacheIds(context, ids);
        }
    }

    // ----- logout -----

    /**
     * Clears the session, the profile and everything else, except the languages, the units, the
     * welcome flag, the saved e-mail and the launch counter.
     */
    public static void logout(Context context) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // Removals go through the editor, so the map returned by getAll() is only read, never
        // changed.
        for (String key : new ArrayList<>(sp.getAll().keySet())) {
            // Every key not in the kept set is removed, including flags, paired devices, the
            // serial number and every ride cache.
            if (!KEPT_ON_LOGOUT.contains(key)) {
                editor.remove(key);
            }
        }
        // commit() writes synchronously, so the cleared session is on disk before logout returns.
        editor.commit();
    }
}
