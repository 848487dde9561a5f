/*
 * Holds app-wide static settings and stateless helpers used across screens. The server URLs are
 * built once, when the class loads, from BuildConfig with SERVER swapped in for the fixed prefix.
 * The helpers cover keyboard hiding, reverse geocoding with a coordinate fallback, number parsing
 * and rounding, permission checks and requests, opening PDFs through a FileProvider, dialogs,
 * registering the location broadcast receiver, and JPEG-to-Base64 encoding. The only shared state
 * is the non-final static fields, which any caller can reassign.
 */
package com.calmeto;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;

/** App-wide constants and small helpers. The server's address comes from BuildConfig; the
 *  system property "crm.server" (e.g. http://127.0.0.1:8080/) points it at another host. */
public class ClassGlobal {

    /**
     * Read once when the class loads. When the property is unset, the default equals the prefix
     * replaced below, so both URLs stay exactly as BuildConfig built them.
     */
    private static final String SERVER = System.getProperty("crm.server", "http://crm.example/");

    /**
     * String.replace swaps every occurrence of the prefix, not only a leading one. A BuildConfig
     * URL without the prefix passes through unchanged.
     */
    public static String Base_Url = BuildConfig.BASE_URL.replace("http://crm.example/", SERVER);
    public static String IMAGE_URL = BuildConfig.IMAGE_URL.replace("http://crm.example/", SERVER);
    public static final String DIRECTORY_NAME = BuildConfig.DIRECTORY_NAME;
    public static final String GREENDAO = BuildConfig.GREENDAO;
    public static final String BROADCAST_NAME = BuildConfig.BROADCAST_NAME;
    /**
     * Starts empty. Being a non-final static, it is shared by every reader and holds whatever was
     * last assigned.
     */
    public static String SIGNATURE_IMAGE_NAME = "";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh detached View stands in so getWindowToken is not called on
        // null.
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The street address of a point, or the point itself when no geocoder knows it; never null. */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        // Asks for at most one result. An exception from the geocoder, such as IOException when
        // the service is unreachable, falls through to the coordinate string.
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception ignored) {
        }
        // Uses Double's default string form, for example 12.5 and 77.25 give "12.5,77.25".
        return latitude + "," + longitude;
    }

    public static double round(double value, int places) {
        // Scales, rounds to the nearest long, then scales back. For example, round(3.14159, 2)
        // goes 314.159, then 314, then 3.14. Math.round rounds halves up.
        return Math.round(value * Math.pow(10, places)) / Math.pow(10, places);
    }

    /**
     * The number in a field's text. Empty text, or text that is not yet a number such as ".",
     * gives 0.
     */
    public static double toNumber(String text) {
        try {
            // trim() lets " 4.5 " parse as 4.5. A null text throws NullPointerException, which
            // this catch does not handle.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean checkPermissions(Context context) {
        // Requires both camera and read-storage access. It only checks and never prompts.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for storage access when it is missing; true when it is already granted. */
    public static boolean AllowPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // At the first missing permission, both are requested together with request code
                // 100. The answer arrives later in the activity's permission callback, so false
                // here means a request was made, not that access was refused.
                ActivityCompat.requestPermissions(activity, permissions, 100);
                return false;
            }
        }
        return true;
    }

    /** Opens a downloaded PDF (fileName as kept under Documents/DIRECTORY_NAME, leading "/" included). */
    public static void openPDF(String fileName, Activity activity) {
        // Resolves under the app-specific external documents folder. A fileName starting with "/"
        // yields a doubled slash, which java.io.File collapses.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + DIRECTORY_NAME + "/" + fileName);
        // The authority must match a provider declared as APPLICATION_ID + ".provider", and the
        // file must lie under a path it exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets the chosen viewer open the content URI. NO_HISTORY keeps the viewer
        // off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // Any exception from starting the chooser is reported with a short toast instead of
            // propagating.
            activity.startActivity(Intent.createChooser(intent, "Open PDF"));
        } catch (Exception e) {
            Toast.makeText(activity, "No application found to open PDF", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showWarningDialog(Context context, String message, String title) {
        // A null listener means OK just dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Registers a receiver for this app's location broadcast. From Android 13 on,
     * RECEIVER_NOT_EXPORTED keeps other apps from sending it; earlier versions have no such flag.
     */
    public static void registerLocationReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(BROADCAST_NAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The shown, uncancellable "Loading please wait..!!" dialog; the caller dismisses it. */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // The title comes from the app-name string resource.
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static String getBase64FromImgPath(String path) {
        // decodeFile gives null for a missing or undecodable file, and that becomes an empty
        // string rather than Base64.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 80 whatever the source format was, so any transparency is
        // flattened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves out line breaks, giving one continuous string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
