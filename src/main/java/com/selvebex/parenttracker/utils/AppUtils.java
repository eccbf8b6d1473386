package com.selvebex.parenttracker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.selvebex.parenttracker.R;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens and services: connectivity and location checks, the app
 * font, the locale, unit and date conversions, device description and the push payload encoding.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * The app font, a file in the assets folder.
     */
    private static final String FONT_ASSET = "fonts/sarab.ttf";

    /**
     * ISO-8601 UTC forms the server sends, tried in this order: with and without milliseconds.
     */
    private static final String[] ISO_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
    };

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // Loaded once on first use; every later call hands back the same instance.
    private static Typeface typeface;

    private AppUtils() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // The service lookup can give null; that counts as offline rather than throwing.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        // Null when no network is active at all.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when the GPS or the network location provider is enabled. When both are off the user
     * is told so with a toast (R.string.location_disabled_warning) and false is returned; the
     * caller shows nothing more.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        if (locationManager != null) {
            // Either provider is enough; when GPS is on, the network provider is not asked.
            enabled = isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)
                    || isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
        }
        // The toast is shown here, so every caller that receives false has already told the user.
        if (!enabled)
            Toast.makeText(context, R.string.location_disabled_warning, Toast.LENGTH_LONG).show();
        return enabled;
    }

    /**
     * Some devices throw for a provider they do not have; that provider counts as off.
     */
    private static boolean isProviderEnabled(LocationManager locationManager, String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows an alert that there is no internet connection, but only while the device is offline;
     * when online it does nothing. The context must be an activity with an AppCompat theme; a
     * finishing activity gets no dialog.
     */
    public static void showInternetDialog(Context context) {
        if (isNetworkAvailable(context))
            return;
        // Adding a dialog window for an activity that is finishing can fail with a bad token, so
        // none is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the text without its ISO control characters (tabs, line breaks and the like);
     * null becomes "".
     */
    public static String sanitize(String text) {
        if (text == null)
            return "";
        // The result is never longer than the input, so this capacity is enough.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F; all other characters,
            // including ordinary spaces, are kept.
            if (!Character.isISOControl(c))
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Sets the locale of the context's resources to the given language (e.g. "ar"), which also
     * sets the layout direction. The JVM's default locale is left alone.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        Resources resources = context.getResources();
        // Works on a copy; the change takes effect only through updateConfiguration below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = new Locale(language);
        // Configuration.setLocale exists from API 17; older releases only have the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The app font (assets/fonts/sarab.ttf), loaded once and cached. Should the asset fail to
     * load, the system default typeface is returned (and not cached).
     */
    public static synchronized Typeface getTypeface(Context context) {
        // The method is synchronized, so two threads cannot both load the font into the shared
        // field.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot load " + FONT_ASSET, e);
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        // Example: 3 dp at density 2.625 is 7.875, which rounds to 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Parses a coordinate held as a string (e.g. "24.7"); null, empty or unreadable gives 0.
     */
    public static double toDouble(String coordinate) {
        if (coordinate == null)
            return 0;
        try {
            // Trimming lets " 24.7 " parse; "" still throws and gives 0. parseDouble also accepts
            // forms such as "1e2" and "NaN", which are returned as read.
            return Double.parseDouble(coordinate.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Milliseconds since the epoch of an ISO-8601 UTC date such as "2026-12-01T00:00:00.000Z" or
     * "2026-12-01T00:00:00Z". Never throws: null or unreadable input gives 0, so callers treat 0
     * as "no date".
     */
    public static long parseDateMillis(String iso) {
        if (iso == null)
            return 0;
        String text = iso.trim();
        // Strict parsing means a string without milliseconds fails the first pattern and is then
        // read by the second.
        for (String pattern : ISO_DATE_PATTERNS) {
            // A new formatter on each call, because SimpleDateFormat must not be shared between
            // threads. Locale.US keeps the pattern independent of the device locale.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // 'Z' is only a literal in the pattern, so the zone has to be set here; otherwise the
            // text would be read in the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient, so a value such as month 13 is rejected instead of rolling into the
            // next year.
            format.setLenient(false);
            try {
                // parse(String) needs only a leading match, so text after the date is ignored.
                Date date = format.parse(text);
                if (date != null)
                    return date.getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // "1970-01-01T00:00:00Z" also gives 0 and is therefore treated as no date.
        return 0;
    }

    /**
     * The device's Settings.Secure.ANDROID_ID, or "" when there is none.
     */
    public static String getDeviceId(Context context) {
        // The secure setting can be missing, which gives null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A short description of the hardware, e.g. "google walleye (walleye) SDK 27".
     */
    public static String getDeviceDetails(Context context) {
        return Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ") SDK " + Build.VERSION.SDK_INT;
    }

    /**
     * The screen size and density and the app version, e.g. "1080x1920 420dpi, app 1.2.1 (102010)".
     * The app part is left out when the package cannot be looked up.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceExtraInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String info = metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.densityDpi + "dpi";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info += ", app " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Package not found", e);
        }
        return info;
    }

    /**
     * Puts a user id from the server in the form decodeUserId gives (trimmed), so the stored id
     * can be compared with the ids of a push message. Null becomes "".
     */
    public static String formatUserId(String rawId) {
        // trim drops leading and trailing characters up to U+0020, matching the trim in
        // decodeBase64.
        return rawId == null ? "" : rawId.trim();
    }

    /**
     * Decodes one user id of a push message: Base64 (DEFAULT) of the plain id, read as UTF-8 and
     * trimmed. Null or malformed input gives "".
     */
    public static String decodeUserId(String encoded) {
        return decodeBase64(encoded);
    }

    /**
     * Decodes the action of a push message, encoded like the user ids (see decodeUserId). Null or
     * malformed input gives "".
     */
    public static String decodeAction(String encoded) {
        return decodeBase64(encoded);
    }

    private static String decodeBase64(String encoded) {
        if (encoded == null)
            return "";
        try {
            // Android's decoder throws IllegalArgumentException on bad characters or padding; that
            // becomes "". The trim removes spaces or line breaks that were encoded along with the
            // value.
            return new String(Base64.decode(encoded, Base64.DEFAULT), UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
