/*
 * Runs the home screen of a field-sales app: a navigation drawer and a bottom bar swap fragments
 * into one content frame, and attendance actions (punch in, punch out and pin location) are
 * recorded with a photo, kilometre readings and a fresh location. A punch goes from a menu choice
 * through a GPS gate and a permission gate, then a photo dialog, then refreshLocation, which waits
 * for a location broadcast or a timeout before add_in_out_details uploads everything and flips the
 * attendance state. That state lives in the preference keys isAttend, attend_date and msg;
 * onCreate reads them to restore the punched-in look, and each attendance action reads them again
 * before acting. After punch-in a bound location service collects background points, and
 * setLocations uploads whatever list the repository hands it. Menu visibility is set first by
 * login state and the admin user, then adjusted by the app's package name.
 */
package com.calmeto.making.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.database.location.LocationRepository;
import com.calmeto.database.location.MyLocation;
import com.calmeto.location.MyLocationService;
import com.calmeto.location.UpdateBackgroundLocation;
import com.calmeto.location.UpdateGPSStatus;
import com.calmeto.making.fragment.FragmentAboutUS;
import com.calmeto.making.fragment.FragmentAddRemarkDealer;
import com.calmeto.making.fragment.FragmentAddRemarkFarmer;
import com.calmeto.making.fragment.FragmentCategoryProduct;
import com.calmeto.making.fragment.FragmentCatlog;
import com.calmeto.making.fragment.FragmentCollectionDetails;
import com.calmeto.making.fragment.FragmentCollectionTargetAchievement;
import com.calmeto.making.fragment.FragmentCollectionWiseForm;
import com.calmeto.making.fragment.FragmentContactUs;
import com.calmeto.making.fragment.FragmentCrops;
import com.calmeto.making.fragment.FragmentDealerRegistration;
import com.calmeto.making.fragment.FragmentDispatchOrderWise;
import com.calmeto.making.fragment.FragmentEditFarmer;
import com.calmeto.making.fragment.FragmentEnquiry;
import com.calmeto.making.fragment.FragmentExpenseList;
import com.calmeto.making.fragment.FragmentExpenseMaster;
import com.calmeto.making.fragment.FragmentFarmerRegistration;
import com.calmeto.making.fragment.FragmentGallery;
import com.calmeto.making.fragment.FragmentLeave;
import com.calmeto.making.fragment.FragmentLeaveList;
import com.calmeto.making.fragment.FragmentLocationRoutes;
import com.calmeto.making.fragment.FragmentLogin;
import com.calmeto.making.fragment.FragmentNotifications;
import com.calmeto.making.fragment.FragmentOrderHistory;
import com.calmeto.making.fragment.FragmentOurInfrastructure;
import com.calmeto.making.fragment.FragmentPinLocation;
import com.calmeto.making.fragment.FragmentPlaceOrderAddProducts;
import com.calmeto.making.fragment.FragmentProduct;
import com.calmeto.making.fragment.FragmentProductDetails;
import com.calmeto.making.fragment.FragmentSchemes;
import com.calmeto.making.fragment.FragmentStockAddStock;
import com.calmeto.making.fragment.FragmentTargetAchievement;
import com.calmeto.making.fragment.FragmentTestimonial;
import com.calmeto.making.fragment.FragmentWeather;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Notifications;
import com.calmeto.utils.App;
import com.calmeto.utils.BatteryUtils;
import com.calmeto.utils.CameraUtils;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.GPSTracker;
import com.calmeto.utils.GetLocationUsingGoogleApi;
import com.calmeto.utils.GpsEnabledReceiver;
import com.calmeto.utils.MyRetrofit;
import com.calmeto.utils.NetworkUtils;
import com.calmeto.utils.SharedPreferencesGlobal;
import com.calmeto.utils.UpdateMobileInfo;
import com.calmeto.utils.Utilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActHome extends AppCompatActivity implements LocationRepository.SetLocations, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code handed to enableGps when a fragment is opened through openPinLocationFragment,
     * which happens for the weather icon and for the dealer details entry.
     */
    public static final int REQUEST_ID = 111;
    /**
     * Request code for the immediate in-app update flow started by checkUpdate; when that flow
     * comes back with anything other than RESULT_OK, onActivityResult starts the check again, so
     * the update prompt returns until the update succeeds.
     */
    private static final int UPDATE_FLOW_REQUEST_CODE = 5001;
    /**
     * Request code shared by the two batched runtime permission prompts, allowPermissions for
     * logged-in users and allowPermissionsWeather for logged-out users.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request code used by getBackgroundLocation when it asks for background location on Android
     * 10 and later.
     */
    public static final int REQUEST_ID_LOC_PERMISSIONS = 2;
    /**
     * onActivityResult compares against this code and only logs when the result is not RESULT_OK.
     */
    private static final int RC_APP_UPDATE = 110;

    /**
     * Static so that replaceFragment and the bottom bar can close the drawer; onBack looks the
     * layout up again by id rather than reading this field.
     */
    public static DrawerLayout drawer;
    FragmentManager fragmentManager;
    @SuppressLint("StaticFieldLeak")
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    public static GPSTracker gpsTracker;
    public static Toolbar toolbar;
    @SuppressLint("StaticFieldLeak")
    public static ImageView ivMenu, iv_NotificationCount, ivWeatherIcon, ivPinLocation;
    public static LinearLayout llBottomNavigationItems;
    public static TextView tv_notificationCount;
    /**
     * Unread notification count read from the separate count preference file at startup; zero
     * hides the badge, any other value is shown as text on it.
     */
    public static int count;
    /**
     * When true, add_in_out_details sends status 3, a pin of the current position, instead of a
     * punch, and a successful reply then leaves isAttend and attend_date unchanged. The bottom bar
     * pin action sets it; the punch-in prompts of the pin, drawer farmer and in/out actions clear
     * it.
     */
    public boolean doSendCurrentLocation = false;

    /**
     * dailyTranId is filled from a successful punch reply and then sent with background location
     * uploads; attend_date holds the day of the last punch in dd-MM-yyyy form.
     */
    String user_name, user_id, user_type, attend_date, dailyTranId, currentDate, file_extension;
    /**
     * callAddInOutFunction is armed by refreshLocation and cleared by the broadcast receiver, so
     * one armed wait leads to at most one add_in_out_details call.
     */
    boolean is_login, callAddInOutFunction = false, expenseStatus,isPinAttend;

    ActionBarDrawerToggle toggle;
    BottomNavigationViewEx bottomNavigationViewEx;
    ClassConnectionDetector cd;
    EditText etUserName, etMobileNo, etVillage, etRemark, editStartingClosingKmAmount, editRoute;
    Button btnSubmit, btnCancel;
    LinearLayout llRoute, llOpeningKm;
    public LinearLayout llKmInsertion;
    TextView txtPermission, txtNoThanks, tvLocationDialogTitle, tvLocationDialogDesc, tvOpeningKm, tvStartingKmStatus, tvStartingClosingKmTitle;

    /**
     * Parsed from the km dialog on each submit press; a failed parse leaves the previous values in
     * place, and latitude and longitude hold the last position read by getLocation.
     */
    double closingKm = 0, openingKm = 0, latitude, longitude;
    Float startingKm;
    private static boolean countValue = false;
    SweetAlertDialog pDialog;
    private GpsEnabledReceiver gpsEnabledReceiver;
    private LocationRepository locationRepository;
    /**
     * One field shared by every custom dialog in this class; each show method replaces it, so
     * click handlers always dismiss the most recently created dialog.
     */
    public static Dialog popup_dialog;
    WebView wvHome, wvUserGuide;
    private ImageView ivHomeImage;
    Fragment shownFragment;
    MenuItem trCollectionDetails, trCollectionWiseForm, trCollectionwiseTargetAchievement, tr_crops, trUserGuide, trTargetAchievement, trDispatchList, tr_expenses_master, tr_expenses_list, trEnquiry, tr_products, tr_dealer_enquiry,
            tr_gallery, tr_home, tr_contactus, tr_about_us, tr_notifications, tv_in_out, tr_in_out, trSchemes, tr_farmer, trOrderHistory, trSalesOrder, trLeave, trLeaveList, trAppShare, trTestimonial, trAddStock, trLocations, tv_login;
    float fontSize;

    private AppUpdateManager appUpdateManager;
    public static File file;
    public static ArrayList<Notifications> notificationsArrayUpdate = new ArrayList<>();
    /**
     * isRead turns true when the notification list is opened; isSelfieTaken turns true only when a
     * captured photo has been compressed and shown, and the photo dialogs reset it when they open
     * or are cancelled.
     */
    public static boolean isRead, isSelfieTaken = false;
    /**
     * Path of the photo that add_in_out_details attaches; an empty or null value means the request
     * goes out without an image part.
     */
    public static String imageStoragePath = "";
    BottomSheetDialog sheetDialog;
    /**
     * Request code for the camera intent started by captureImage; onActivityResult matches it to
     * begin compression of the new photo.
     */
    private final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Holds the file the camera writes to in captureImage; after compression, imageStoragePath is
     * moved to the compressed copy, while this field still points at the camera output.
     */
    public static File compressedImageFile;
    public static ImageView ivSelfieImage;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected, so a null value means
     * no live binding has delivered the service yet.
     */
    private MyLocationService myLocationService;

    /**
     * progressRunnable and pdCanceller are reused by onPostCreate and by showDialog; whichever set
     * them last is what the location receiver cancels.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;

    private ProgressDialog dialog;
    Utilities utilities;
    /**
     * Seconds to wait for a location broadcast before showDialog gives up and broadcasts the last
     * known position itself; the stored default is 30.
     */
    int locationTryTimeout;
    boolean isAttend, isFarmer;
    MenuItem navPinLocation;
    /**
     * Attendance stage mirrored in the preference key msg: 0 means no punch yet, 1 means punched
     * in, 2 means punched out; the expense menu entry reads it to decide whether its form may
     * open.
     */
    private int msg;

    /**
     * The km amount and route are copied from the km dialog on submit and sent with every later
     * request from add_in_out_details, pins included, until the dialog is submitted again.
     */
    String strStartingClosingKmAmount = "", strRoute = "", openingKms, notification;
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    /**
     * Image part for the current upload; add_in_out_details resets it to null first so a pin or a
     * photo-less punch never reuses an earlier image.
     */
    MultipartBody.Part cameraSelfieImageUpload = null;
    /**
     * Remark sent with every attendance request; it is cleared whenever the pin remark dialog
     * opens or is cancelled, so a punch made after an unused pin remark goes out empty.
     */
    String pinRemark = "";
    /**
     * Shared by allowPermissions and allowPermissionsWeather; each appends the permissions not yet
     * granted and then requests whatever the list holds.
     */
    List<String> listPermissionsNeeded = new ArrayList<>();




    /**
     * Builds the whole screen and restores state in a fixed order: update check, receivers,
     * preference values, location helpers, toolbar and drawer, home page HTML, attendance state,
     * menu visibility by role, the bottom bar listener, and last the per-package overrides.
     * Package overrides run last so they win over the role-based settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);
        // Starts the in-app update check at once; onResume repeats it, so an immediate update is
        // offered on each return to this screen.
        checkUpdate();

        cd = new ClassConnectionDetector(this);

        // Keeps the toolbar title in step with whatever fragment is in the content frame after
        // every back stack change; updateActionBarTitle only knows three fragment types and leaves
        // the title alone for the rest.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (fragment != null) {
                            updateActionBarTitle(fragment);
                        }
                    }
                });

        // One receiver listens for connectivity changes, location provider changes, user switches
        // to background and screen on/off; onDestroy unregisters it, so it lives exactly as long
        // as this activity.
        gpsEnabledReceiver = new GpsEnabledReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(gpsEnabledReceiver, intentFilter);


        locationRepository = new LocationRepository(this);

        // All session values come from the app's main private preference file; missing keys fall
        // back to empty strings, false, or 30 seconds for the location timeout.
        SharedPreferences sharedPreferences = getSharedPreferences("vijay", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        user_name = sharedPreferences.getString("user_name", "");
        is_login = sharedPreferences.getBoolean("is_login", false);
        user_type = sharedPreferences.getString("user_type", "");
        isAttend = sharedPreferences.getBoolean("isAttend", false);
        expenseStatus = sharedPreferences.getBoolean("expenseStatus", false);
        attend_date = sharedPreferences.getString("attend_date", "");
        locationTryTimeout = sharedPreferences.getInt("locationTryTimeout", 30);

        // Both location helpers must exist before getLocation runs a few lines below and before
        // any menu action calls enableGps on getLocationUsingGoogleApi.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);
        gpsTracker = new GPSTracker(this);

        utilities = new Utilities(this);


        iv_NotificationCount = findViewById(R.id.iv_NotificationCount);
        tv_notificationCount = findViewById(R.id.tv_notificationCount);
        // The notification badge is driven by a separate preference file so that clearing it on
        // read does not touch the session values.
        SharedPreferences preferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        count = preferences.getInt("count", 0);
        if (count == 0) {
            tv_notificationCount.setVisibility(View.GONE);
        } else {
            tv_notificationCount.setVisibility(View.VISIBLE);
            tv_notificationCount.setText(String.valueOf(count));
        }

        // Tries to read a current position into latitude and longitude; onPostCreate repeats this
        // before the delayed mobile info upload.
        getLocation();

        cd.isConnectingToInternet();
        toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        fragmentManager = getSupportFragmentManager();
        setSupportActionBar(toolbar);
        setTitle("HOME");
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // A second back stack listener swaps the toolbar navigation button: with any entry on the
        // stack it shows the up arrow and acts as back, with an empty stack it restores the HOME
        // title and makes the button open the drawer.
        fragmentManager.addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });
                        } else {
                            setTitle("HOME");
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            toggle.syncState();
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    drawer.openDrawer(Gravity.START);
                                }
                            });
                        }
                    }
                });
        navigationView.setNavigationItemSelectedListener(this);


        // The drawer header shows the stored user name only when it is non-blank, and the version
        // name read from the package manager.
        View headerView = navigationView.getHeaderView(0);
        TextView tvNavUserName = headerView.findViewById(R.id.tv_navUserName);
        @SuppressLint({"WrongViewCast", "LocalSuppress"})
        TextView tvVersionName = headerView.findViewById(R.id.tv_versionName);
        Menu drawerMenu = navigationView.getMenu();
        if (user_name != null && user_name.trim().length() > 0)
            tvNavUserName.setText(user_name);

        try {
            tvVersionName.setText("V " + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // tv_in_out and tr_in_out refer to the same drawer item; tv_in_out is used for its OUT
        // PUNCH / IN PUNCH title and tr_in_out for visibility.
        tv_in_out = drawerMenu.findItem(R.id.tr_in_out);
        tr_home = drawerMenu.findItem(R.id.tr_home);
        tr_products = drawerMenu.findItem(R.id.tr_products);
        tr_dealer_enquiry = drawerMenu.findItem(R.id.tr_dealer_enquiry);
        tr_farmer = drawerMenu.findItem(R.id.tr_farmer);
        tr_expenses_master = drawerMenu.findItem(R.id.tr_expenses_master);
        tv_login = drawerMenu.findItem(R.id.tr_login);
        tr_contactus = drawerMenu.findItem(R.id.tr_contactus);
        tr_in_out = drawerMenu.findItem(R.id.tr_in_out);
        tr_notifications = drawerMenu.findItem(R.id.tr_notifications);
        tr_about_us = drawerMenu.findItem(R.id.tr_about_us);
        tr_gallery = drawerMenu.findItem(R.id.tr_gallery);
        trLocations = drawerMenu.findItem(R.id.trLocations);
        tr_expenses_list = drawerMenu.findItem(R.id.tr_expenses_list);
        trEnquiry = drawerMenu.findItem(R.id.trEnquiry);
        trSalesOrder = drawerMenu.findItem(R.id.trSalesOrder);
        trOrderHistory = drawerMenu.findItem(R.id.trOrderHistory);
        trTestimonial = drawerMenu.findItem(R.id.trTestimonial);
        trSchemes = drawerMenu.findItem(R.id.trSchemes);
        trAddStock = drawerMenu.findItem(R.id.trAddStock);
        trLeaveList = drawerMenu.findItem(R.id.trLeaveList);
        trLeave = drawerMenu.findItem(R.id.trLeave);
        trTargetAchievement = drawerMenu.findItem(R.id.trTargetAchievement);
        trDispatchList = drawerMenu.findItem(R.id.trDispatchList);
        trUserGuide = drawerMenu.findItem(R.id.trUserGuide);
        trCollectionDetails = drawerMenu.findItem(R.id.trCollectionDetails);
        trCollectionWiseForm = drawerMenu.findItem(R.id.trCollectionCollectionWiseForm);
        trCollectionwiseTargetAchievement = drawerMenu.findItem(R.id.trCollectionwiseTargetAchievement);
        tr_crops = drawerMenu.findItem(R.id.tr_crops);

        bottomNavigationViewEx = findViewById(R.id.bottom_navigation);
        llBottomNavigationItems = findViewById(R.id.llBottomNavigationItems);

        // The home page is HTML shown in a WebView with JavaScript on; links go through
        // MyWebViewClient so a read_more link opens the About Us fragment.
        wvHome = findViewById(R.id.wvHome);
        ivHomeImage = findViewById(R.id.ivHomeImage);
        WebSettings webSettings = wvHome.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvHome.setWebViewClient(new MyWebViewClient());

        // getDimension returns pixels for the text size resource, and the value is cut to an int
        // before being used as the default font size.
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        String homeData = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();

        // Cached home HTML is Base64 encoded and loaded as a data URL, so no network is needed;
        // with no cache the organisation details are fetched, and that reply both caches and
        // displays the page.
        if (homeData != null && !homeData.isEmpty()) {
            String encodedString = Base64.encodeToString(homeData.getBytes(), Base64.NO_PADDING);
            if (encodedString != null && !encodedString.isEmpty()) {
                wvHome.loadData(encodedString, "text/html", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        ivWeatherIcon = findViewById(R.id.ivWeatherIcon);
        Animation animation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
        animation.setDuration(1000); //1 second duration for each animation cycle
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
        animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
        // The weather icon opens the weather fragment only through openPinLocationFragment, so GPS
        // must be on and a location permission held first.
        ivWeatherIcon.setOnClickListener(v -> {
            FragmentWeather newFragment = new FragmentWeather();
            openPinLocationFragment(newFragment, REQUEST_ID);

        });


        // currentDate uses the same dd-MM-yyyy pattern that add_in_out_details writes to
        // attend_date, so plain string equality checks whether the last punch was made today.
        final Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        currentDate = format.format(calendar.getTime());

        navPinLocation = bottomNavigationViewEx.getMenu().findItem(R.id.navPinLocation);
        // A punch-in counts only for the day it was made: isAttend true with attend_date equal to
        // today restores the punched-in state, shows the pin button, sets msg to 1 and resumes
        // background location.
        if (isAttend && currentDate.equals(attend_date)) {
            navPinLocation.setVisible(true);
            sharedPreferences.edit().putInt("msg", 1).apply();
            tv_in_out.setTitle("OUT PUNCH");
            msg = 1;
            try {
                // In a fresh instance the service reference is still null, because only
                // onServiceConnected sets it, so this path binds through getBackgroundLocation.
                if (myLocationService != null) {
                    myLocationService.startLocationUpdatesService();
                } else {
                    getBackgroundLocation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Not punched in today: the pin button is hidden and the drawer item reads IN PUNCH; a
            // punch-in left over from an earlier day is dropped by writing isAttend false below.
            navPinLocation.setVisible(false);
            tv_in_out.setTitle("IN PUNCH");
            isAttend = false;
            // With expenseStatus set, the stored msg becomes 2 if the last punch was today and 0
            // otherwise; without it, the stored msg is copied into the msg field.
            if (expenseStatus) {
                if (currentDate.equals(attend_date)) {
                    sharedPreferences.edit().putInt("msg", 2).apply();
                } else {
                    sharedPreferences.edit().putInt("msg", 0).apply();
                }
            } else {
                msg = sharedPreferences.getInt("msg", 0);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAttend", false);
            editor.commit();
        }

        // The bottom bar shows icons only, at a fixed size, with no shifting animations; the
        // listener below colours the chosen icon by index 0 to 3.
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);
        bottomNavigationViewEx.setTextVisibility(false);
        bottomNavigationViewEx.setIconSize(32);

        trLocations.setVisible(false);


        // Opening notifications from the bell clears the whole count preference file, marks them
        // read and hides the badge before showing the list.
        iv_NotificationCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("count", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                isRead = true;
                tv_notificationCount.setVisibility(View.GONE);
                replaceFragment(new FragmentNotifications());
            }
        });

        // Visibility by role: the admin user gets the location routes and content entries but no
        // bottom bar or field entries; other logged-in users get the field-work entries;
        // logged-out users get neither.
        if (is_login) {
            tv_login.setTitle("LOGOUT");
            if (user_name.equalsIgnoreCase("admin")) {
                trLocations.setVisible(true);
                bottomNavigationViewEx.setVisibility(View.GONE);
                tr_products.setVisible(true);
                tr_gallery.setVisible(true);
                tr_notifications.setVisible(true);
                trSchemes.setVisible(false);
                tr_farmer.setVisible(false);
                tr_expenses_master.setVisible(false);
                tr_in_out.setVisible(false);
                tr_dealer_enquiry.setVisible(false);
                tr_expenses_list.setVisible(false);
                trSalesOrder.setVisible(false);
                trOrderHistory.setVisible(false);
                trAddStock.setVisible(false);
                trLeave.setVisible(false);
                trLeaveList.setVisible(false);
                trTargetAchievement.setVisible(false);
                trDispatchList.setVisible(false);
                trUserGuide.setVisible(false);
                trCollectionWiseForm.setVisible(false);
                trCollectionDetails.setVisible(false);
                trCollectionwiseTargetAchievement.setVisible(false);

                // Admins skip the first-time dialogs and are asked for storage, phone and camera
                // permissions straight away.
                allowPermissions();
            } else {
                // The user guide is shown once per install, tracked by a flag that
                // showUserGuideDialogFirstTime sets; permissions are requested only after the
                // location explanation dialog has been accepted once.
                if (!(SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserguidelinedataShown()))
                    showUserGuideDialogFirstTime();

                if (!(SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserglocationPermission())) {
                    showLocationDialogFirstTime();
                } else {
                    allowPermissions();
                }

                llBottomNavigationItems.setVisibility(View.VISIBLE);
                tr_farmer.setVisible(true);
                trAddStock.setVisible(false);
                trLeave.setVisible(true);
                trSalesOrder.setVisible(false);
                trLeaveList.setVisible(true);
                tr_expenses_master.setVisible(true);
                tr_in_out.setVisible(true);
                tr_dealer_enquiry.setVisible(true);
                tr_expenses_list.setVisible(false);
                trSchemes.setVisible(true);
                trUserGuide.setVisible(true);
                trOrderHistory.setVisible(false);
                trLocations.setVisible(false);
                trTargetAchievement.setVisible(false);
                trDispatchList.setVisible(false);
                trCollectionWiseForm.setVisible(false);
                trCollectionDetails.setVisible(false);
                trCollectionwiseTargetAchievement.setVisible(false);

            }


        } else {
            // Logged out: the bottom bar and every field-work entry are hidden, the login entry
            // reads LOGIN, and only location and phone state permissions are asked for, which the
            // weather screen needs.
            llBottomNavigationItems.setVisibility(View.GONE);
            tv_login.setTitle("LOGIN");
            tr_farmer.setVisible(false);
            tr_expenses_master.setVisible(false);
            tr_in_out.setVisible(false);
            tr_dealer_enquiry.setVisible(false);
            tr_expenses_list.setVisible(false);
            trSchemes.setVisible(false);
            trSalesOrder.setVisible(false);
            trOrderHistory.setVisible(false);
            trAddStock.setVisible(false);
            trLeave.setVisible(false);
            trLeaveList.setVisible(false);
            trTargetAchievement.setVisible(false);
            trDispatchList.setVisible(false);
            trUserGuide.setVisible(false);
            trCollectionWiseForm.setVisible(false);
            trCollectionwiseTargetAchievement.setVisible(false);
            trCollectionDetails.setVisible(false);
            trLocations.setVisible(false);


            allowPermissionsWeather();
            SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsAppInstalled();
        }

        // Bottom bar actions; each one first resets all icon tints and then colours its own index
        // green, 0 home, 1 farmer, 2 products, 3 pin.
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navBottomHome:
                        hideBottomNavigationColor();
                        bottomNavigationViewEx.setIconTintList(0, ColorStateList.valueOf(getResources().getColor(R.color.green)));
                        // Home starts a new instance of this activity and finishes the current
                        // one, which resets the fragment stack and re-reads all state in onCreate.
                        Intent intent1 = new Intent(ActHome.this, ActHome.class);
                        startActivity(intent1);
                        finish();
                        break;
                    case R.id.navBottomFarmer:
                        hideBottomNavigationColor();
                        bottomNavigationViewEx.setIconTintList(1, ColorStateList.valueOf(getResources().getColor(R.color.green)));


                        // isAttend is read again from preferences because a punch may have changed
                        // it since onCreate.
                        SharedPreferences sharedPreferences = getSharedPreferences("vijay", Context.MODE_PRIVATE);
                        isAttend = sharedPreferences.getBoolean("isAttend", false);

                        drawer.closeDrawer(Gravity.LEFT);

                        try {
                            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            // GPS gate: when the GPS provider is off, enableGps is asked first,
                            // and only when it returns false is the user offered the system
                            // location settings.
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                boolean permission = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                                if (!permission) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else {
                                // Permission gate: the message appears only when both fine and
                                // coarse location are missing, so holding either one lets the
                                // action continue.
                                if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    new AlertDialog.Builder(ActHome.this).setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else {
                                    // Punched in today: open the farmer editor unless it is
                                    // already in the content frame; otherwise offer an in punch
                                    // first.
                                    if (isAttend && currentDate.equals(attend_date)) {
                                        shownFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                                        if ((shownFragment instanceof FragmentEditFarmer)) {
                                            // already showing
                                        } else {
                                            setTitle("FARMER DETAILS");
                                            replaceFragment(new FragmentEditFarmer());
                                        }
                                    } else {
                                        // Only the IN button does anything; Close falls through
                                        // the switch and just dismisses the dialog.
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        isFarmer = true;
                                                        // Three specific package names use the dialog that
                                                        // also asks for kilometre readings and a route;
                                                        // every other package uses the photo-only dialog.
                                                        if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.synwoodagro")) {
                                                            showCustomSelfieSynwoodDialog();
                                                        } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.seecibaagro")) {
                                                            showCustomSelfieSynwoodDialog();
                                                        } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.koreshwaragro")) {
                                                            showCustomSelfieSynwoodDialog();
                                                        } else {
                                                            showCustomSelfieDialog(false);
                                                        }
                                                        break;
                                                }
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                        builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                                .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        break;
                    case R.id.navBottomProducts:
                        hideBottomNavigationColor();
                        bottomNavigationViewEx.setIconTintList(2, ColorStateList.valueOf(getResources().getColor(R.color.green)));
                        {
                            // Products opens the category list unless it is already shown, so a
                            // repeated tap does not reset the list.
                            shownFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                            if ((shownFragment instanceof FragmentCategoryProduct)) {
                                // already showing
                            } else {
                                setTitle("PRODUCTS CATEGORY");
                                replaceFragment(new FragmentCategoryProduct());
                            }


                        }
                        break;
                    // Pin location needs GPS on, a location permission and a punch-in from today;
                    // when punched in, a yes leads to the remark dialog, and the later upload
                    // carries status 3.
                    case R.id.navPinLocation:
                        hideBottomNavigationColor();
                        bottomNavigationViewEx.setIconTintList(3, ColorStateList.valueOf(getResources().getColor(R.color.green)));
                        try {

                            SharedPreferences sharedPreferences1 = getSharedPreferences("vijay", Context.MODE_PRIVATE);
                            isAttend = sharedPreferences1.getBoolean("isAttend", false);
                            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                boolean permission = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                                if (!permission) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    new AlertDialog.Builder(ActHome.this).setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else {
                                    if (isAttend && currentDate.equals(attend_date)) {
                                        doSendCurrentLocation = true;
                                        new AlertDialog.Builder(ActHome.this)
                                                .setMessage("Do you want to send your current location?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        showCustomPinRemarkDialog();
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    } else {

                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        doSendCurrentLocation = false;
                                                        if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.synwoodagro")) {
                                                            showCustomSelfieSynwoodDialog();
                                                        } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.seecibaagro")) {
                                                            showCustomSelfieSynwoodDialog();
                                                        } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.koreshwaragro")) {
                                                            showCustomSelfieSynwoodDialog();
                                                        } else {
                                                            showCustomSelfieDialog(false);
                                                        }
                                                        break;
                                                }
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                        builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                                .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
                // Returning true marks the tapped item as selected in the bottom bar for every
                // case.
                return true;
            }
        });

        // Hide menu items depending on the package name
        HideFragmentsAccordingToPackageName();

    }

    /**
     * Handles drawer choices; most of them reset the bottom bar tint and swap in a fragment with
     * replaceFragment, which leaves it as the only back stack entry. The drawer is closed after
     * every choice.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.trAddStock:
                hideBottomNavigationColor();
                replaceFragment(new FragmentStockAddStock());
                break;
            case R.id.trCollectionCollectionWiseForm:
                hideBottomNavigationColor();
                replaceFragment(new FragmentCollectionWiseForm());
                break;
            case R.id.trCollectionDetails:
                hideBottomNavigationColor();
                replaceFragment(new FragmentCollectionDetails());
                break;
            case R.id.trCollectionwiseTargetAchievement:
                replaceFragment(new FragmentCollectionTargetAchievement());
                break;
            case R.id.trDispatchList:
                hideBottomNavigationColor();
                replaceFragment(new FragmentDispatchOrderWise());
                break;
            case R.id.trEnquiry:
                setTitle("ENQUIRY");
                hideBottomNavigationColor();
                replaceFragment(new FragmentEnquiry());
                break;
            case R.id.trLeave:
                hideBottomNavigationColor();
                setTitle("LEAVE");
                replaceFragment(new FragmentLeave());
                break;
            case R.id.trLeaveList:
                setTitle("LEAVE LIST");
                hideBottomNavigationColor();
                replaceFragment(new FragmentLeaveList());
                break;
            // The routes screen also hides the bottom bar and builds the same transaction as
            // replaceFragment by hand: clear the stack, replace, add one entry.
            case R.id.trLocations:
                hideBottomNavigationColor();
                bottomNavigationViewEx.setVisibility(View.GONE);
                FragmentLocationRoutes newFragment = new FragmentLocationRoutes();
                FragmentManager fm = ActHome.this.getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragTransact = fm.beginTransaction();
                fragTransact.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
                fragTransact.replace(R.id.content_frame, newFragment);
                fragTransact.addToBackStack(null);
                fragTransact.commit();
                break;
            case R.id.trOrderHistory:
                hideBottomNavigationColor();
                replaceFragment(new FragmentOrderHistory());
                break;
            case R.id.trSalesOrder:
                setTitle("PLACE ORDER");
                hideBottomNavigationColor();
                // The shared signature name is cleared so a new order does not pick up a signature
                // from an earlier one.
                ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                replaceFragment(new FragmentPlaceOrderAddProducts());
                break;
            case R.id.trSchemes:
                hideBottomNavigationColor();
                replaceFragment(new FragmentSchemes());
                break;
            case R.id.trTargetAchievement:
                hideBottomNavigationColor();
                replaceFragment(new FragmentTargetAchievement());
                break;
            case R.id.trTestimonial:
                hideBottomNavigationColor();
                replaceFragment(new FragmentTestimonial());
                break;
            case R.id.trUserGuide:
                hideBottomNavigationColor();
                showUserGuideDialog();
                break;
            case R.id.tr_about_us:
                setTitle("ABOUT US");
                hideBottomNavigationColor();
                replaceFragment(new FragmentAboutUS());
                break;
            case R.id.tr_contactus:
                setTitle("CONTACT US");
                hideBottomNavigationColor();
                replaceFragment(new FragmentContactUs());
                break;
            case R.id.tr_crops:
                hideBottomNavigationColor();
                replaceFragment(new FragmentCrops());
                break;
            case R.id.trCatalog:
                setTitle("CATALOG");
                hideBottomNavigationColor();
                replaceFragment(new FragmentCatlog());
                break;
            case R.id.trInfrastructure:
                setTitle("OUR INFRASTRUCTURE");
                hideBottomNavigationColor();
                replaceFragment(new FragmentOurInfrastructure());
                break;
            case R.id.trAppShare:
                appShare();
                break;
            // The same bundle goes to either screen: users with no stored user type get dealer
            // registration, the rest get the dealer details screen behind the GPS and permission
            // gates.
            case R.id.tr_dealer_enquiry:

                hideBottomNavigationColor();

                Bundle bundle = new Bundle();
                bundle.putString("typpe", "Dealer");

                if (user_type.equals("")) {
                    setTitle("DEALER REGISTRATION");

                    FragmentDealerRegistration newFragment2 = new FragmentDealerRegistration();
                    newFragment2.setArguments(bundle);
                    FragmentManager fm2 = getSupportFragmentManager();
                    fm2.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction fragTransact2 = fm2.beginTransaction();
                    fragTransact2.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
                    fragTransact2.replace(R.id.content_frame, newFragment2);
                    fragTransact2.addToBackStack(null);
                    fragTransact2.commit();
                } else {
                    setTitle("DEALER DETAILS");
                    {
                        FragmentPinLocation newFragment3 = new FragmentPinLocation();
                        newFragment3.setArguments(bundle);
                        openPinLocationFragment(newFragment3, REQUEST_ID);
                    }

                }
                break;
            case R.id.tr_expenses_list:
                setTitle("EXPENSE List");
                hideBottomNavigationColor();
                replaceFragment(new FragmentExpenseList());
                break;
            case R.id.tr_expenses_master:

                hideBottomNavigationColor();

                // The expense form depends on the attendance stage; one package name always sets
                // msg to 2, so for that app the form opens without any punch check.
                SharedPreferences sharedPreferences2 = getSharedPreferences("vijay", Context.MODE_PRIVATE);
                isAttend = sharedPreferences2.getBoolean("isAttend", false);

                if (ClassGlobal.getPackageName(this).equalsIgnoreCase("com.agrocrm.vijayagro")) {
                    msg = 2;
                } else {
                    msg = sharedPreferences2.getInt("msg", 0);
                }

                // Example: msg 0 always blocks; msg 1 with attend_date equal to today blocks until
                // the out punch; msg 1 from an earlier day or msg 2 lets the form open.
                if (msg == 0) {
                    Toast.makeText(ActHome.this, "You need to In punch before filling expense form..!", Toast.LENGTH_LONG).show();
                } else if (msg == 1 && currentDate.equals(attend_date)) {
                    Toast.makeText(ActHome.this, "You need to Out punch before filling expense form..!", Toast.LENGTH_LONG).show();
                } else {
                    replaceFragment(new FragmentExpenseMaster());
                }

                break;
            // Same flow as the bottom bar farmer action, also colouring bottom bar icon 1 green;
            // the punch-in prompt here also clears doSendCurrentLocation so the upload is a punch
            // and not a pin.
            case R.id.tr_farmer:

                hideBottomNavigationColor();
                bottomNavigationViewEx.setIconTintList(1, ColorStateList.valueOf(getResources().getColor(R.color.green)));


                SharedPreferences sharedPreferences3 = getSharedPreferences("vijay", Context.MODE_PRIVATE);
                isAttend = sharedPreferences3.getBoolean("isAttend", false);

                try {
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        boolean permission = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                        if (!permission) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(ActHome.this).setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        } else {
                            if (isAttend && currentDate.equals(attend_date)) {
                                shownFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                                if ((shownFragment instanceof FragmentEditFarmer)) {
                                    // already showing
                                } else {
                                    setTitle("FARMER DETAILS");
                                    replaceFragment(new FragmentEditFarmer());
                                }
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                isFarmer = true;
                                                doSendCurrentLocation = false;
                                                if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.synwoodagro")) {
                                                    showCustomSelfieSynwoodDialog();
                                                } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.seecibaagro")) {
                                                    showCustomSelfieSynwoodDialog();
                                                } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.koreshwaragro")) {
                                                    showCustomSelfieSynwoodDialog();
                                                } else {
                                                    showCustomSelfieDialog(false);
                                                }
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                        .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.tr_gallery:
                setTitle("GALLERY");
                hideBottomNavigationColor();
                replaceFragment(new FragmentGallery());
                break;
            // Same as the bottom bar home action: a new instance replaces this one.
            case R.id.tr_home:
                hideBottomNavigationColor();
                bottomNavigationViewEx.setIconTintList(0, ColorStateList.valueOf(getResources().getColor(R.color.green)));
                Intent i = new Intent(ActHome.this, ActHome.class);
                startActivity(i);
                finish();
                break;

            // In/out toggles attendance: isAttend is read from preferences, the dialog asks for
            // Out when punched in and In otherwise, and a yes opens the photo dialog for the
            // package.
            case R.id.tr_in_out:

                SharedPreferences sharedPreferences = getSharedPreferences("vijay", Context.MODE_PRIVATE);
                isAttend = sharedPreferences.getBoolean("isAttend", false);

                try {
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        boolean permission = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                        if (!permission) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(ActHome.this).setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        } else {
                            String punch = "";
                            if (isAttend) {
                                punch = "Out";
                            } else {
                                punch = "In";
                            }
                            String finalPunch = punch;
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // isFarmer and doSendCurrentLocation are cleared so
                                            // the upload that follows is a plain in or out punch
                                            // with status 1 or 2.
                                            isFarmer = false;
                                            doSendCurrentLocation = false;
                                            if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.synwoodagro")) {
                                                showCustomSelfieSynwoodDialog();
                                            } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.seecibaagro")) {
                                                showCustomSelfieSynwoodDialog();
                                            } else if (ClassGlobal.getPackageName(ActHome.this).equalsIgnoreCase("com.agrocrm.koreshwaragro")) {
                                                showCustomSelfieSynwoodDialog();
                                            } else {
                                                showCustomSelfieDialog(false);
                                            }
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Are you sure you want to " + finalPunch + "?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // When logged in the entry logs out after a confirmation; otherwise it opens the login
            // screen.
            case R.id.tr_login:
                if (is_login) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Logout clears every key in the main preference file,
                                    // attendance included, then restarts this activity so onCreate
                                    // builds the logged-out menu.
                                    SharedPreferences preferences = getSharedPreferences("vijay", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent i = new Intent(ActHome.this, ActHome.class);
                                    startActivity(i);
                                    finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    builder.setMessage("Are you sure to logout?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                } else {
                    setTitle("Login");
                    replaceFragment(new FragmentLogin());
                }
                break;
            case R.id.tr_notifications:
                setTitle("NOTIFICATIONS");
                // Same as the bell icon: the count file is cleared and the list marked read before
                // it is shown.
                SharedPreferences preferences = getSharedPreferences("count", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                isRead = true;
                hideBottomNavigationColor();
                replaceFragment(new FragmentNotifications());
                break;
            case R.id.tr_products:
                hideBottomNavigationColor();
                setTitle("PRODUCTS CATEGORY");
                bottomNavigationViewEx.setIconTintList(2, ColorStateList.valueOf(getResources().getColor(R.color.green)));
                replaceFragment(new FragmentCategoryProduct());
                break;
            default:
                break;
        }
        // Runs after every case, including the ones that have already closed the drawer through
        // replaceFragment.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Full-screen explanation shown once before background location is used; accepting stores the
     * choice and goes on to the permission prompt, refusing stores the refusal and requests
     * nothing.
     */
    private void showLocationDialogFirstTime() {
        popup_dialog = new Dialog(ActHome.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_location_page);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtPermission = popup_dialog.findViewById(R.id.txtPermission);
        txtNoThanks = popup_dialog.findViewById(R.id.txtNoThanks);
        tvLocationDialogDesc = popup_dialog.findViewById(R.id.tvLocationDialogDesc);
        tvLocationDialogTitle = popup_dialog.findViewById(R.id.tvLocationDialogTitle);

        tvLocationDialogTitle.setText("To Analyze User Path, Allow " + getResources().getString(R.string.app_name) + " To Use Your Location All Time");
        tvLocationDialogDesc.setText(getResources().getString(R.string.app_name) + " Will Use Location In The Background");

        txtPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(true);
                popup_dialog.dismiss();
                allowPermissions();
            }
        });

        txtNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(false);
                popup_dialog.dismiss();
            }
        });

        popup_dialog.show();

    }

    /**
     * True once onServiceConnected has run; stopBackgroundLocation and onStop unbind only while it
     * is set and then clear it.
     */
    private boolean mBound = false;
    /**
     * On connection the service reference is kept and location updates start at once; on
     * disconnection updates are removed and the reference cleared, so later calls fall back to
     * binding again.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) iBinder;
            myLocationService = binder.getService();
            myLocationService.startLocationUpdatesService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (myLocationService != null) {
                myLocationService.removeLocationUpdates();
            }
            myLocationService = null;
            mBound = true;
        }
    };

    /**
     * Unbinds the service when a binding is recorded; add_in_out_details uses it on punch-out when
     * no service reference is held.
     */
    private void stopBackgroundLocation() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * The binding ends whenever the activity stops; a new instance rebinds in onCreate when
     * today's punch-in is still recorded.
     */
    @Override
    protected void onStop() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    /**
     * Binds the location service once fine and coarse location are both granted; on Android 10 and
     * later it also binds when background location is granted, otherwise it requests background
     * location with REQUEST_ID_LOC_PERMISSIONS.
     */
    private void getBackgroundLocation() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            bindService(new Intent(this, MyLocationService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                bindService(new Intent(this, MyLocationService.class), mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_ID_LOC_PERMISSIONS);
            }

        }
    }

    /**
     * Callback from the location repository: the stored points are turned into a JSON array with
     * Gson and posted with the user id.
     */
    @Override
    public void setLocations(List<MyLocation> locations) {
        Gson gson = new Gson();
        JsonArray jsonArray = gson.toJsonTree(locations, new TypeToken<List<MyLocation>>() {
        }.getType()).getAsJsonArray();

        Log.d("AllLocations", jsonArray.toString());

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("userId", user_id);
            params.put("strAllLocations", jsonArray.toString());
            // dailyTranId is set only after a successful punch reply. Before that it is sent
            // empty, and the server files the points under the user's open attendance.
            params.put("dailyTranId", dailyTranId == null ? "" : dailyTranId);

            MyRetrofit.getRetrofitAPI().addLocation(params).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        // Points are removed from the repository only after an HTTP 200 whose body
                        // reports success; any other reply or a failed call keeps them for the
                        // next batch.
                        if (response.body() != null && response.code() == 200) {
                            if (response.body().getStatus()) {
                                locationRepository.removeAll();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Unregisters the location broadcast receiver; the call is wrapped because the receiver is
     * registered only when a punch starts, and unregistering a receiver that was never registered
     * throws.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps navigation inside the home WebView: URLs containing read_more open the About Us
     * fragment, all others load in the same view, and returning true tells the WebView the URL is
     * already handled.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("read_more")) {
                replaceFragment(new FragmentAboutUS());
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }


    /**
     * Shows the cached user guide HTML in a dialog that closes only through its close icon; when
     * nothing is cached it starts the organisation details request instead.
     */
    private void showUserGuideDialogFirstTime() {

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = view.findViewById(R.id.wvUserGuide);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wvUserGuide.setWebChromeClient(new WebChromeClient());

        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        String userGuidelineData = SharedPreferencesGlobal.getInstance(ActHome.this).getUserGuidelineData();

        if (userGuidelineData != null && !userGuidelineData.isEmpty()) {
            String encodedString = Base64.encodeToString(userGuidelineData.getBytes(), Base64.NO_PADDING);
            if (encodedString != null && !encodedString.isEmpty()) {
                wvUserGuide.loadData(encodedString, "text/html", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        ivClose.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });
        // The shown flag is saved before the dialog appears, so the guide is not shown again on a
        // later start even if this one is closed at once.
        SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserguidelinedataShown(true);
        alertDialog.show();
    }

    /**
     * Full-screen form asking for name, mobile number and village; fields are checked in that
     * order, the first empty one gets a toast and focus, and submission happens only when a
     * connection is present.
     */
    private void showAppInstalledDialog() {
        popup_dialog = new Dialog(ActHome.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_login_form);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        etUserName = popup_dialog.findViewById(R.id.etUserName);
        etMobileNo = popup_dialog.findViewById(R.id.etMobileNo);
        etVillage = popup_dialog.findViewById(R.id.etVillage);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strUserName = etUserName.getText().toString().trim();
                String strMobile = etMobileNo.getText().toString().trim();
                String strVillage = etVillage.getText().toString().trim();
                if (strUserName.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Username", Toast.LENGTH_SHORT).show();
                    etUserName.requestFocus();
                } else if (strMobile.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                    etMobileNo.requestFocus();
                } else if (strVillage.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Village Name", Toast.LENGTH_SHORT).show();
                    etVillage.requestFocus();
                } else {
                    boolean internetStatus = cd.isConnectingToInternet();
                    if (internetStatus) {
                        submitAppInstallDetails(strUserName, strMobile, strVillage, popup_dialog);
                    }
                }

            }
        });
        popup_dialog.show();

    }

    /**
     * Posts the three install details with Volley behind a blocking progress dialog; success is
     * judged by the word success appearing anywhere in the reply, and only then is the install
     * flag stored and the form closed.
     */
    private void submitAppInstallDetails(String strUserName, String strMobile, String strVillage, Dialog popup_dialog) {
        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "submitAppInstalledInformation", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    if (response != null && response.contains("success")) {
                        Toast.makeText(getApplicationContext(), "Details submitted Successfully.!", Toast.LENGTH_SHORT).show();
                        ClassGlobal.hideKeyboard(ActHome.this);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsAppInstalled(true);
                        popup_dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error occurred while submitting Details.!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong.!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", strUserName);
                params.put("mobileNo", strMobile);
                params.put("village", strVillage);
                return params;
            }
        };
        // 25000 ms socket timeout with the library's default retry count and backoff multiplier.
        int socketTimeout = 25000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);
        RequestQueue requestQueue = App.requestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Same guide dialog as the first-time version, opened from the drawer; it hides the keyboard
     * first and does not touch the shown flag.
     */
    private void showUserGuideDialog() {

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = view.findViewById(R.id.wvUserGuide);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wvUserGuide.setWebChromeClient(new WebChromeClient());

        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        ClassGlobal.hideKeyboard(ActHome.this);

        String userGuidelineData = SharedPreferencesGlobal.getInstance(ActHome.this).getUserGuidelineData();

        if (userGuidelineData != null && !userGuidelineData.isEmpty()) {
            String encodedString = Base64.encodeToString(userGuidelineData.getBytes(), Base64.NO_PADDING);
            if (encodedString != null && !encodedString.isEmpty()) {
                wvUserGuide.loadData(encodedString, "text/html", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        ivClose.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Both receivers are released here; the location receiver goes through the wrapper because it
     * may never have been registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        unregisterReceiver(gpsEnabledReceiver);
    }

    /**
     * Opens a location-dependent fragment after three gates: GPS provider on, at least one
     * location permission, then a fresh back stack. requestCode is the request code passed to
     * enableGps for the resolution dialog.
     */
    public void openPinLocationFragment(Fragment fragment, int requestCode) {
        try {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                boolean permission = getLocationUsingGoogleApi.enableGps(ActHome.this, requestCode);
                if (!permission) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this).setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    // The whole back stack is cleared before the new fragment is added, so it
                    // becomes the single entry and back from it restarts the home screen in
                    // onBack.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Collects storage, phone call, camera and, on newer releases, phone state permissions that
     * are not yet granted, and asks for all of them in one prompt; nothing is asked when
     * everything is granted.
     */
    private void allowPermissions() {

        int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPhon = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (callPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // READ_PHONE_STATE is asked for only on Android 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (readPhon != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Logged-out variant: collects fine location, coarse location and phone state when missing and
     * asks for them together.
     */
    private void allowPermissionsWeather() {

        int location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        int readPhon = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);


        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (locationCoarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (readPhon != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * After creation, the user id and position are read again and the mobile info upload is posted
     * 200 ms later, so it uses whatever latitude and longitude hold at that moment.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        SharedPreferences sharedPreferences = this.getSharedPreferences("vijay", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");


        getLocation();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    new UpdateMobileInfo(ActHome.this, user_id, latitude, longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 200);

    }

    /**
     * Reads the position from the Google API helper when it can report one; when it cannot, the
     * helper is recreated. A second attempt runs only while latitude or longitude is still 0, and
     * it may recreate the helper again. Callers must accept 0, 0 when no position is available
     * yet.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);
        }
        if (latitude == 0 || longitude == 0) {
            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Back handling in order: close an open drawer; set the title for the fragment being left;
     * then act on the back stack depth.
     */
    public void onBack() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment != null) {
            String fragmentClassName = currentFragment.getClass().getName();
            if (fragmentClassName.equals(FragmentProductDetails.class.getName())) {
                setTitle("PRODUCTS");
            } else if (fragmentClassName.equals(FragmentProduct.class.getName())) {
                // When products were reached from a category, a fresh home replaces this one and
                // the depth check below is skipped.
                if (FragmentCategoryProduct.isProductCategory) {
                    FragmentCategoryProduct.isProductCategory = false;
                    Intent i = new Intent(ActHome.this, ActHome.class);
                    startActivity(i);
                    finish();
                    return;
                } else {
                    setTitle("PRODUCTS CATEGORY");
                }
            } else if (fragmentClassName.equals(FragmentAddRemarkDealer.class.getName())) {
                setTitle("DEALER DETAILS");
            } else if (fragmentClassName.equals(FragmentAddRemarkFarmer.class.getName())) {
                setTitle("FARMER DETAILS");
            } else if (fragmentClassName.equals(FragmentDealerRegistration.class.getName())) {
                setTitle("DEALER DETAILS");
            } else if (fragmentClassName.equals(FragmentFarmerRegistration.class.getName())) {
                setTitle("FARMER DETAILS");
            }
        }
        // Depth 0 asks before leaving the app through finishAffinity; depth 1 restarts this
        // activity, which is how every screen opened with replaceFragment returns home; deeper
        // stacks pop one entry.
        if (count == 0) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:
                            finishAffinity();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
            builder.setMessage("Are you sure to exit?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();

        } else if (count == 1) {
            Intent i = new Intent(ActHome.this, ActHome.class);
            startActivity(i);
            finish();
        } else {
            if (count - 2 >= 0) {
                try {
                    // Example: with three entries, index 1 of the fragment list is checked, and
                    // when it is the order screen its onResume is called before the pop.
                    Fragment fragment = fm.getFragments().get(count - 2);
                    if (fragment instanceof FragmentPlaceOrderAddProducts) {
                        fragment.onResume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * getIntent() still returns the launch intent. onNewIntent does not replace it, so the
     * fromNotifications extra is removed once used and later resumes keep the current screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkUpdate();
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.getBooleanExtra("fromNotifications", false)) {
                intent.removeExtra("fromNotifications");
                replaceFragment(new FragmentNotifications());
            }

        }
    }


    /**
     * Handles notification taps delivered to an instance that is already running; the new intent
     * is not stored, so onResume still sees the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("fromNotifications", false)) {
                replaceFragment(new FragmentNotifications());
            }
        }
    }

    /**
     * Receives the location broadcast after a punch starts: it first cancels the pending timeout
     * runnable, then, when a submission is armed, closes the progress dialog, uploads with the
     * broadcast coordinates (0 when missing) and disarms.
     */
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {
                if (progressRunnable != null) {
                    if (pdCanceller != null) {
                        pdCanceller.removeCallbacks(progressRunnable);
                    }
                }

                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    double lat = intent.getDoubleExtra("latitude", 0);
                    double longtd = intent.getDoubleExtra("longitude", 0);
                    add_in_out_details(lat, longtd);
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Blocking progress dialog shown while a location is awaited; if the receiver has not closed
     * it in time, the runnable closes it, reads the position again and broadcasts that itself.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(ActHome.this, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // The wait is locationTryTimeout seconds converted to milliseconds; with the default of 30
        // the fallback runs after 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }


    /**
     * Starts the location wait for a punch: registers the receiver, shows the progress dialog,
     * resets the helper's static counters, asks for location updates, and only then arms the
     * upload flag.
     */
    private void refreshLocation() {
        try {
            ClassGlobal.registerLocationReceiver(this, localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        getLocationUsingGoogleApi.mRequestLocationUpdates();
        callAddInOutFunction = true;
    }


    /**
     * Sends one attendance record as a multipart request: status, coordinates from three sources,
     * distance from the last stored point, route history, address, battery and network state,
     * remark, km amount, route and an optional photo. On success it updates attendance in
     * preferences and starts or stops background tracking.
     */
    private void add_in_out_details(double lat, double longtd) {
        pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();


        // Seconds since the epoch, used only to make the photo file name unique.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        final Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        String date = format.format(calendar.getTime());

        // Status codes: 3 for a pin when doSendCurrentLocation is set, otherwise 2 when currently
        // punched in (an out punch) and 1 for an in punch.
        String in_out_status = "1";
        if (doSendCurrentLocation) {
            in_out_status = "3";
        } else if (isAttend) {
            in_out_status = "2";
        }

        cameraSelfieImageUpload = null;

        if (imageStoragePath != null && !imageStoragePath.isEmpty()) {
            File file = new File(imageStoragePath);
            // The upload name is built from the user name without whitespace, the status, the
            // date, the timestamp and the original extension including its dot; for user field
            // user punching in with a jpg it looks like fielduser_1_<ddMMyyyy>_<seconds>_.jpg.
            file_extension = imageStoragePath.substring(imageStoragePath.lastIndexOf("."));
            file_extension = user_name.replaceAll("\\s+", "") + "_" + in_out_status + "_" + date + "_" + timeStamp + "_" + file_extension;

            // The photo goes in the startingKmImage part for an in punch and the closingKmImage
            // part for an out punch; a pin sends no image part.
            if (in_out_status.equals("1")) {
                cameraSelfieImageUpload = MultipartBody.Part.createFormData("startingKmImage", file_extension,
                        RequestBody.create(MediaType.parse("image/*"), file));
            } else if (in_out_status.equals("2")) {
                cameraSelfieImageUpload = MultipartBody.Part.createFormData("closingKmImage", file_extension,
                        RequestBody.create(MediaType.parse("image/*"), file));
            }

        }

        // distanceTo gives metres between the last stored punch location and the new one; it stays
        // 0 when no latitude was stored, which is the case before the first successful punch.
        Location lastLocation = new Location("");
        Location newLocation = new Location("");
        newLocation.setLatitude(lat);
        newLocation.setLongitude(longtd);
        double differenceByAndroid = 0;
        SharedPreferences sh = getSharedPreferences("vijay", MODE_PRIVATE);
        // The last position is kept as floats in preferences, so the stored point is less precise
        // than the double values sent in the request.
        lastLocation.setLatitude(sh.getFloat("lastLatitude", 0));
        lastLocation.setLongitude(sh.getFloat("lastLongitude", 0));

        if (lastLocation.getLatitude() != 0) {
            differenceByAndroid = lastLocation.distanceTo(newLocation);
        }

        String locationHistoryString = utilities.getLocationRouteHistory();

        String geoAddress = ClassGlobal.getGeoAddress(this, lat, longtd);

        // Add all of your fields as parts
        Map<String, RequestBody> requestBody = new HashMap<String, RequestBody>();
        // Each field becomes a text/plain part through toRequestBody.
        requestBody.put("user_id", toRequestBody(user_id));
        requestBody.put("in_out_status", toRequestBody(in_out_status));
        requestBody.put("latitude", toRequestBody(String.valueOf(lat)));
        requestBody.put("longitude", toRequestBody(String.valueOf(longtd)));
        requestBody.put("networkLatitude", toRequestBody(String.valueOf(gpsTracker.getNetworkLatitude())));
        requestBody.put("networkLongitude", toRequestBody(String.valueOf(gpsTracker.getNetworkLongitude())));
        requestBody.put("gpsLatitude", toRequestBody(String.valueOf(gpsTracker.getGPSLatitude())));
        requestBody.put("gpsLongitude", toRequestBody(String.valueOf(gpsTracker.getGPSLongitude())));
        requestBody.put("differenceByAndroid", toRequestBody(String.valueOf(differenceByAndroid)));
        requestBody.put("locationHistoryString", toRequestBody(locationHistoryString));
        requestBody.put("geoAddress", toRequestBody(geoAddress));
        requestBody.put("strBatteryInfo", toRequestBody(String.valueOf(BatteryUtils.getBatteryPercentage(this))));
        requestBody.put("strNetworkInfo", toRequestBody(NetworkUtils.getNetworkInfo(this)));
        requestBody.put("pinRemark", toRequestBody(pinRemark));
        requestBody.put("strStartingClosingKmAmount", toRequestBody(strStartingClosingKmAmount));
        requestBody.put("strRoute", toRequestBody(strRoute));


        String finalIn_out_status = in_out_status;
        try {
            MyRetrofit.getRetrofitAPI().addInoutDetails(requestBody, cameraSelfieImageUpload).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    pDialog.dismiss();
                    try {
                        // Success needs a non-null body whose status is true; anything else shows
                        // an error dialog with the server message when one is given.
                        if (response.body() != null && response.body().getStatus()) {
                            pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("Success");
                            pDialog.setCancelable(false);
                            // Confirming the success dialog opens the expense form after an out
                            // punch, and starts a new home screen after an in punch or a pin.
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismissWithAnimation();

                                    if (finalIn_out_status.equals("2")) {
                                        replaceFragment(new FragmentExpenseMaster());
                                    } else {
                                        Intent i = new Intent(ActHome.this, ActHome.class);
                                        startActivity(i);
                                    }
                                }
                            });
                            pDialog.show();

                            // Local location history is cleared once the server has accepted the
                            // record.
                            utilities.truncateDatabase();

                            String msgResponse = "";
                            try {
                                final Calendar calendar = Calendar.getInstance();
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                                String date = format.format(calendar.getTime());
                                SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();


                                // For punches the stored isAttend is flipped and attend_date set
                                // to today; a pin changes neither, so the punch state survives
                                // pins.
                                if (!doSendCurrentLocation) {
                                    editor.putBoolean("isAttend", !isAttend);
                                    editor.putString("attend_date", date);
                                }

                                editor.putFloat("lastLatitude", (float) lat);
                                editor.putFloat("lastLongitude", (float) longtd);
                                editor.commit();


                                if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                    msgResponse = response.body().getMessage();
                                }
                                // The transaction id is the part after the first dash of the
                                // result; example: a result of x-42 gives 42, and a result with no
                                // dash keeps the previous id.
                                String[] split = response.body().getResult().split("-");
                                if (split.length > 1) {
                                    dailyTranId = split[1];
                                }

                                // The reply message decides the follow-up: 1 means punched in, 2
                                // punched out, 3 pinned; another value only shows the success
                                // dialog with no follow-up.
                                if (msgResponse.equals("1")) {
                                    pDialog.setContentText("Punched In Successfully");
                                    tv_in_out.setTitle("OUT PUNCH");
                                    // The opening km is stored for the closing km check in the km
                                    // dialog; the separate edit below records msg 1 so the expense
                                    // form stays blocked until the out punch.
                                    editor.putString("openingKm", strStartingClosingKmAmount);
                                    editor.commit();
                                    getSharedPreferences("vijay", MODE_PRIVATE).edit().putInt("msg", 1).apply();

                                    // Tracking starts on the bound service when a reference is
                                    // held, otherwise by binding through getBackgroundLocation.
                                    if (myLocationService != null) {
                                        myLocationService.requestLocationUpdates();
                                    } else {
                                        getBackgroundLocation();
                                    }

                                    UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                    UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                } else if (msgResponse.equals("2")) {
                                    // Out punch: the stored opening km is cleared, msg becomes 2
                                    // so the expense form can open, and isAttend is written false
                                    // directly.
                                    pDialog.setContentText("Punched Out Successfully");
                                    tv_in_out.setTitle("IN PUNCH");
                                    editor.putString("openingKm", "");
                                    getSharedPreferences("vijay", MODE_PRIVATE).edit().putInt("msg", 2).apply();
                                    isAttend = false;
                                    editor.putBoolean("isAttend", false);
                                    editor.commit();

                                    // With no service reference, this path unbinds (when bound)
                                    // through stopBackgroundLocation instead of removing updates.
                                    if (myLocationService != null) {
                                        myLocationService.removeLocationUpdates();
                                    } else {
                                        stopBackgroundLocation();
                                    }

                                    UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                    UpdateGPSStatus.updateGpsStatus(ActHome.this);

                                } else if (msgResponse.equals("3")) {
                                    pDialog.setContentText("Pin  Successfully");
                                    UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                    UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                                pDialog.setTitleText("Error");
                                pDialog.setContentText("Something Went Wrong");
                                pDialog.setCancelable(false);
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                });
                                pDialog.show();
                            }
                        } else {
                            String msg = "Something Went Wrong..!";
                            if (response.body() != null) {
                                if (response.body().getMessage() != null)
                                    msg = response.body().getMessage();
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                            pDialog.setTitleText("Error");
                            pDialog.setContentText(msg);
                            pDialog.setCancelable(false);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            });
                            pDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                        pDialog.setTitleText("Error");
                        pDialog.setContentText(getResources().getString(R.string.error_message));
                        pDialog.setCancelable(false);
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                            }
                        });
                        pDialog.show();
                    }
                }

                // Network failure or unreadable reply: the progress dialog is replaced with the
                // generic error dialog and nothing is stored.
                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {

                    Log.e("onFailure", "" + t.getMessage());
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                    pDialog.setTitleText("Error");
                    pDialog.setContentText(getResources().getString(R.string.error_message));
                    pDialog.setCancelable(false);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                        }
                    });
                    pDialog.show();

                }
            });
        } catch (Exception e) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(ActHome.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
            pDialog.setTitleText("Error");
            pDialog.setContentText(getResources().getString(R.string.error_message));
            pDialog.setCancelable(false);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    pDialog.dismiss();
                }
            });
            pDialog.show();
            e.printStackTrace();
        }
    }

    /**
     * Wraps a string as a text/plain request part for the multipart upload.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Fetches organisation details with an empty POST body; the reply is parsed as one JSON object
     * and JSONObject.get throws for any missing key, so a partial reply stores nothing. On success
     * the HTML sections are cached, the contact fields saved, and the home page reloaded from the
     * new HTML.
     */
    private void getOrganizationDetails() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getOrganizationDetails", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String strOrganizationName = jsonObject.get("organizationName").toString();
                        String strOrganizationAddress = jsonObject.get("organizationAddress").toString();
                        String strOrganizationEmail = jsonObject.get("organizationEmail").toString();
                        String strOrganizationMobile = jsonObject.get("organizationContact").toString();
                        String strOrganizationLat = jsonObject.get("organizationLat").toString();
                        String strOrganizationLang = jsonObject.get("organizationLang").toString();
                        String strOrganizationHomeData = jsonObject.get("organizationHome").toString();
                        String strOrganizationContactUsData = jsonObject.get("organizationContactUs").toString();
                        String strOrganizationAboutUsData = jsonObject.get("organizationAboutUs").toString();

                        ClassGlobal.hideKeyboard(ActHome.this);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(strOrganizationAboutUsData);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(strOrganizationContactUsData);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(strOrganizationHomeData);

                        SharedPreferences preferences = getSharedPreferences("vijay", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("organizationName", strOrganizationName);
                        editor.putString("organizationAddress", strOrganizationAddress);
                        editor.putString("organizationEmail", strOrganizationEmail);
                        editor.putString("organizationContact", strOrganizationMobile);
                        editor.putString("organizationLat", strOrganizationLat);
                        editor.putString("organizationLang", strOrganizationLang);
                        editor.commit();

                        String encodedString = Base64.encodeToString(strOrganizationHomeData.getBytes(), Base64.NO_PADDING);
                        if (encodedString != null && !encodedString.isEmpty()) {
                            wvHome.loadData(encodedString, "text/html", "base64");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // 60 second socket timeout with the library's default retries.
            int socketTimeout = 60 * 1000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            request.setRetryPolicy(policy);
            RequestQueue requestQueue = App.requestQueue(this);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Titles for fragments that back stack changes can reveal: the category list and the farmer
     * editor get their titles, the pin location screen gets DEALER DETAILS, any other fragment
     * keeps the current title.
     */
    private void updateActionBarTitle(Fragment fragment) {

        String fragmentClassName = fragment.getClass().getName();
        if (fragmentClassName.equals(FragmentCategoryProduct.class.getName()) || fragmentClassName.equals(FragmentEditFarmer.class.getName())) {
            setTitle(fragment instanceof FragmentEditFarmer ? "FARMER DETAILS" : "PRODUCTS CATEGORY");
        } else if (fragmentClassName.equals(FragmentPinLocation.class.getName())) {
            setTitle("DEALER DETAILS");
        } else {
        }

    }

    /**
     * Standard screen switch: close the drawer, clear the whole back stack, then replace the
     * content frame and add one entry. The pop and the new transaction run in the order they were
     * queued, so the new fragment is always the single back stack entry.
     */
    private void replaceFragment(Fragment fragment) {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragTransact = fm.beginTransaction();
        fragTransact.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
        fragTransact.replace(R.id.content_frame, fragment);
        fragTransact.addToBackStack(null);
        fragTransact.commit();
    }


    /**
     * Punch dialog with a photo and kilometre readings; an in punch also asks for a route, an out
     * punch shows the stored opening km and asks for a closing km. Submitting stores the km amount
     * and route and starts refreshLocation.
     */
    public void showCustomSelfieSynwoodDialog() {
        isSelfieTaken = false;
        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialog_selfie_inout);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ivSelfieImage = popup_dialog.findViewById(R.id.ivSelfieImage);
        tvStartingClosingKmTitle = popup_dialog.findViewById(R.id.tvStartingClosingKmTitle);
        tvStartingKmStatus = popup_dialog.findViewById(R.id.tvStartingKmStatus);
        editStartingClosingKmAmount = popup_dialog.findViewById(R.id.editStartingClosingKmAmount);
        editRoute = popup_dialog.findViewById(R.id.editRoute);
        llRoute = popup_dialog.findViewById(R.id.layout1);
        tvOpeningKm = popup_dialog.findViewById(R.id.tvOpeningKm);
        llOpeningKm = popup_dialog.findViewById(R.id.llOpeningKm);


        // The status is taken from isAttend here; an out punch is shown when the stored isAttend
        // was read as true by the calling action.
        String in_out_status = "1";
        if (isAttend) {
            in_out_status = "2";
        }

        if (in_out_status.equals("1")) {
            tvStartingKmStatus.setText("Opening KM's*");
            llRoute.setVisibility(View.VISIBLE);
        } else {
            // The opening km falls back to 0 when none is stored; a value that does not parse
            // leaves startingKm unchanged.
            SharedPreferences sharedPreferences2 = getSharedPreferences("vijay", MODE_PRIVATE);
            openingKms = sharedPreferences2.getString("openingKm", "0");
            try {
                startingKm = Float.valueOf(openingKms);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvOpeningKm.setText(openingKms);
            tvStartingKmStatus.setText("Closing KM's*");
            llOpeningKm.setVisibility(View.VISIBLE);
            llRoute.setVisibility(View.GONE);
        }


        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);

        btnCancel = popup_dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelfieTaken = false;
                popup_dialog.dismiss();
            }
        });

        String finalIn_out_status = in_out_status;
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both values are parsed on each press; when the opening km was never read, as on
                // an in punch, openingKms is null and parsing fails, leaving openingKm as it was.
                try {
                    closingKm = Double.parseDouble(editStartingClosingKmAmount.getText().toString().trim());
                    openingKm = Double.parseDouble(openingKms);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checks run in order and stop at the first failure: a photo, then a route on an
                // in punch, then a km amount, then closing km not below opening km on an out
                // punch.
                if (!isSelfieTaken) {
                    Toast.makeText(ActHome.this, "Please Capture Photo..!", Toast.LENGTH_SHORT).show();
                } else if (editRoute.length() == 0 && finalIn_out_status.equals("1")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Your Route", Toast.LENGTH_SHORT).show();
                    editRoute.requestFocus();
                } else if (editStartingClosingKmAmount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Kilometer Manually..!", Toast.LENGTH_SHORT).show();
                    editStartingClosingKmAmount.requestFocus();
                } else if (finalIn_out_status.equals("2") && editStartingClosingKmAmount.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Closing Km", Toast.LENGTH_SHORT).show();
                    editStartingClosingKmAmount.requestFocus();
                } else if (finalIn_out_status.equals("2") && openingKm > closingKm) {
                    Toast.makeText(getApplicationContext(), "Closing KM cannot be less than opening KM", Toast.LENGTH_SHORT).show();
                    editStartingClosingKmAmount.requestFocus();
                } else {
                    // With no connection nothing happens and the dialog stays open for another
                    // try.
                    boolean internetStatus = cd.isConnectingToInternet();

                    if (internetStatus) {

                        popup_dialog.dismiss();
                        strStartingClosingKmAmount = editStartingClosingKmAmount.getText().toString();
                        strRoute = editRoute.getText().toString();
                        refreshLocation();
                    }
                }


            }
        });

        // Tapping the photo opens the camera choice sheet only when the camera permission check
        // passes; the sheet's camera rows are handled by onRadioButtonClicked.
        ivSelfieImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraUtils.checkPermissions(ActHome.this)) {
                    sheetDialog = new BottomSheetDialog(ActHome.this);
                    sheetDialog.setContentView(R.layout.custom_dialog_selfie);
                    sheetDialog.setCanceledOnTouchOutside(false);
                    ImageView ivClose = sheetDialog.findViewById(R.id.ivClose);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sheetDialog.dismiss();
                        }
                    });
                    sheetDialog.show();
                }
            }
        });

        popup_dialog.show();


    }

    /**
     * Photo-only punch dialog: the argument is kept in isPinAttend, and submit requires a photo
     * before closing and starting the location wait.
     */
    public void showCustomSelfieDialog(boolean isAttend) {
        isPinAttend=isAttend;
        isSelfieTaken = false;
        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialog_selfie_inout);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ivSelfieImage = popup_dialog.findViewById(R.id.ivSelfieImage);
        tvStartingClosingKmTitle = popup_dialog.findViewById(R.id.tvStartingClosingKmTitle);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);
        btnCancel = popup_dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelfieTaken = false;
                popup_dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelfieTaken) {
                    Toast.makeText(ActHome.this, "Please Take Meter Photo..!", Toast.LENGTH_SHORT).show();
                } else {
                    popup_dialog.dismiss();
                    refreshLocation();
                }
            }
        });

        // Tapping the photo asks for camera and storage permissions through Dexter, and type 1
        // opens the camera choice sheet once all are granted.
        ivSelfieImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission(1);
            }
        });

        popup_dialog.show();


    }

    /**
     * Handles the back and front camera rows by their view ids, each starting its camera activity
     * and closing the sheet, and only when camera permissions are held.
     */
    public void onRadioButtonClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.llBackCamera:
                if (CameraUtils.checkPermissions(ActHome.this)) {
                    startActivity(new Intent(ActHome.this, ActCamera.class));
                    sheetDialog.dismiss();

                }
                break;

            case R.id.llFrontCamera:
                if (CameraUtils.checkPermissions(ActHome.this)) {
                    startActivity(new Intent(ActHome.this, ActFrontCamera.class));
                    sheetDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Remark dialog for a pin: the remark is cleared on open, copied from the text box on submit,
     * and submit then starts the location wait for the status 3 upload.
     */
    public void showCustomPinRemarkDialog() {

        pinRemark = "";

        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialog_pin_remark);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        etRemark = popup_dialog.findViewById(R.id.etRemark);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);
        btnCancel = popup_dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
                pinRemark = "";
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
                pinRemark = etRemark.getText().toString();
                refreshLocation();
            }
        });
        popup_dialog.show();
    }

    /**
     * Launching camera app to capture image
     */
    public void captureImage() throws IOException {
        // The camera app writes into a new file from CameraUtils, passed as an output URI;
        // onActivityResult picks up the result by CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        compressedImageFile = CameraUtils.getOutputMediaFile(this, CameraUtils.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this, compressedImageFile));
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }


    /**
     * type selects the follow-up; only 1 is handled, opening the camera choice sheet. A permanent
     * denial of any of the three permissions leads to the settings dialog, and rationale requests
     * are continued at once.
     */
    public void requestCameraPermission(final int type) {
        Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (type == 1) {
                                sheetDialog = new BottomSheetDialog(ActHome.this);
                                sheetDialog.setContentView(R.layout.custom_dialog_selfie);
                                sheetDialog.setCanceledOnTouchOutside(false);
                                ImageView ivClose = sheetDialog.findViewById(R.id.ivClose);
                                ivClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sheetDialog.dismiss();
                                    }
                                });
                                sheetDialog.show();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * Alert dialog to navigate to app settings
     * to enable necessary permissions
     */
    public void showPermissionsAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Permissions required!")
                .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(ActHome.this);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Successful results are passed to every attached fragment first, then the update and camera
     * request codes are handled, and the superclass is called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == UPDATE_FLOW_REQUEST_CODE && resultCode != RESULT_OK) {
            Log.d("UPDATE", "Update flow failed! Result code: " + resultCode);
            checkUpdate();
        }

        if (requestCode == RC_APP_UPDATE && resultCode != RESULT_OK) {
            Log.e("TAG", "onActivityResult: app download failed");
        }
        // Camera result: the raw file path is stored first so imageStoragePath is set even before
        // compression ends.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            if (compressedImageFile != null)
                imageStoragePath = compressedImageFile.getAbsolutePath();

            // Luban compresses the photo with a maximum size of 500; only on success is the photo
            // shown, the selfie flag set and imageStoragePath moved to the compressed file, so the
            // upload sends the smaller copy.
            Luban.compress(this, compressedImageFile).setMaxSize(500).putGear(Luban.CUSTOM_GEAR).launch(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    ivSelfieImage.setVisibility(View.VISIBLE);
                    ivSelfieImage.setImageBitmap(myBitmap);
                    isSelfieTaken = true;

                    // The gallery is rescanned for the raw camera file before the path is replaced
                    // with the compressed one.
                    if (file != null) {
                        CameraUtils.refreshGallery(ActHome.this, imageStoragePath);
                        imageStoragePath = file.getAbsolutePath();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the media scanner to index one file so it appears in gallery apps; the completion
     * callback does nothing.
     */
    public void refreshGallery(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    /**
     * Opens the system share chooser with a plain-text message built from the app name and a store
     * listing address made from getPackageName(); any failure is swallowed.
     */
    public void appShare() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareSubject = getString(R.string.app_name) + "\n" + "\n" + "Mobile Application";
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            String shareText = "For the World Class Agricultural Solutions" + "\n" + "\n" +
                    "Let me recommend you this application" + "\n" + "\n" +
                    "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n" + "\n";
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Resets all four bottom bar icons to black; callers that belong to a bottom bar item then
     * colour their own index green.
     */
    private void hideBottomNavigationColor() {
        bottomNavigationViewEx.clearIconTintColor();
        bottomNavigationViewEx.setIconTintList(0, ColorStateList.valueOf(getResources().getColor(R.color.black)));
        bottomNavigationViewEx.setIconTintList(1, ColorStateList.valueOf(getResources().getColor(R.color.black)));
        bottomNavigationViewEx.setIconTintList(2, ColorStateList.valueOf(getResources().getColor(R.color.black)));
        bottomNavigationViewEx.setIconTintList(3, ColorStateList.valueOf(getResources().getColor(R.color.black)));
    }

    /**
     * Asks Play Core whether an update is available and an immediate update is allowed, and only
     * then starts the blocking update flow with UPDATE_FLOW_REQUEST_CODE.
     */
    private void checkUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, ActHome.this, UPDATE_FLOW_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Applies per-package menu overrides after the role-based setup: two package names hide
     * contact, about, notifications, gallery, products and the bell; one of those shows the
     * gallery again for logged-in users; two hide the home image; one hides schemes.
     */
    private void HideFragmentsAccordingToPackageName() {

        if (ClassGlobal.getPackageName(this) != null && !ClassGlobal.getPackageName(this).isEmpty()) {

            if (ClassGlobal.getPackageName(this).equalsIgnoreCase("com.agrocrm.synwoodagro")) {
                tr_contactus.setVisible(false);
                tr_about_us.setVisible(false);
                tr_notifications.setVisible(false);
                tr_gallery.setVisible(false);
                tr_products.setVisible(false);
                iv_NotificationCount.setVisibility(View.GONE);
                tv_notificationCount.setVisibility(View.GONE);
                ivHomeImage.setVisibility(View.GONE);

                if (is_login) {
                    tr_gallery.setVisible(true);
                }

            }

            if (ClassGlobal.getPackageName(this).equalsIgnoreCase("com.agrocrm.seecibaagro")) {
                tr_contactus.setVisible(false);
                tr_about_us.setVisible(false);
                tr_notifications.setVisible(false);
                tr_gallery.setVisible(false);
                tr_products.setVisible(false);
                iv_NotificationCount.setVisibility(View.GONE);
                tv_notificationCount.setVisibility(View.GONE);
            }

            if (ClassGlobal.getPackageName(this).equalsIgnoreCase("com.agrocrm.koreshwaragro")) {
                ivHomeImage.setVisibility(View.GONE);
            }

            if (ClassGlobal.getPackageName(this).equalsIgnoreCase("com.agrocrm.vijayagro")) {
                trSchemes.setVisible(false);
            }

        }


    }


}
