package com.belrolio.logistics.ui.activity.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.analytics.Analytics;
import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.background.LoadSitesService;
import com.belrolio.logistics.background.LocationService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobAction;
import com.belrolio.logistics.model.MapType;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.TruckActivityState;
import com.belrolio.logistics.operations.LocationLogger;
import com.belrolio.logistics.operations.LocationSettingsHelper;
import com.belrolio.logistics.operations.MapTypePreferences;
import com.belrolio.logistics.operations.MessageDisplay;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.operations.RouteActions;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.activity.JobDetailActivity;
import com.belrolio.logistics.ui.activity.MyTruckActivity;
import com.belrolio.logistics.ui.activity.PermissionActivity;
import com.belrolio.logistics.ui.activity.SettingsActivity;
import com.belrolio.logistics.ui.activity.SiteActionActivity;
import com.belrolio.logistics.ui.activity.StartShiftActivity;
import com.belrolio.logistics.ui.activity.map.cluster.ClusterLoadTask;
import com.belrolio.logistics.ui.activity.map.dialog.MapDialogs;
import com.belrolio.logistics.ui.adapter.JobTaskAdapter;
import com.belrolio.logistics.ui.callback.JobActionCallback;
import com.belrolio.logistics.ui.callback.MessageCallback;
import com.belrolio.logistics.ui.card.CurrentJobCard;
import com.belrolio.logistics.ui.dialog.DeauthorizationView;
import com.belrolio.logistics.ui.util.Clock;
import com.belrolio.logistics.ui.util.DialogHelper;
import com.belrolio.logistics.ui.wrapper.TouchableWrapper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * An activity that displays a map showing the place at the device's current
 * location.
 */
public class MapActivity extends PermissionActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback,
        LocationSettingsHelper.SettingsSatisfiedListener,
        ShiftActionListener,
        DeauthorizationView,
        MessageCallback,
        JobActionCallback {

    private static final Object LOAD_SITES_TOKEN = "load_sites_on_map";

    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest locationRequest;

    /**
     * Represents a geographical location.
     */
    private Location lastLocation;

    /**
     * Represents the map position
     */
    private CameraPosition cameraPosition;

    /**
     * The broadcast receiver to handle update of progress of partial sites fetching
     */
    private BroadcastReceiver partialSitesReceiver;

    /**
     * The broadcast receiver to handle completion of sites fetching
     */
    private BroadcastReceiver sitesCompletedReceiver;

    /**
     * Google Map model
     */
    private GoogleMap googleMap;

    /**
     * The loading progress dialog
     */
    private ProgressDialog progressDialog;

    /**
     * Task loading the site markers
     */
    private ClusterLoadTask clusterLoadTask;

    /**
     * Map touch wrapper
     */
    private TouchableWrapper touchWrapper;

    /**
     * Log tag
     */
    private static final String TAG = MapActivity.class.getSimpleName();

    /**
     * The shift toggle fab
     */
    private FloatingActionButton toggleShiftFab;

    /**
     * The site fab
     */
    private FloatingActionButton siteActionFab;

    /**
     * api manager
     */
    @Inject
    ApiManager apiManager;

    /**
     * The options menu
     */
    private Menu optionsMenu;

    /**
     * Callback to be triggered when Settings are satisfied
     */
    private LocationSettingsHelper.LocationReadyListener gpsCallback;

    /**
     * Receiver for the start route broadcast
     */
    private BroadcastReceiver startRouteReceiver;

    /**
     * Receiver for the start shift broadcast
     */
    private BroadcastReceiver startShiftReceiver;

    /**
     * Receiver that shows the location settings dialog
     */
    private BroadcastReceiver locationSettingsReceiver;

    /**
     * Receiver that shows the battery saver settings dialog
     */
    private BroadcastReceiver batterySaverReceiver;

    /**
     * Receiver for the end shift broadcast
     */
    private BroadcastReceiver endShiftReceiver;

    /**
     * Receiver for the end route broadcast
     */
    private BroadcastReceiver endRouteReceiver;

    /**
     * Receiver for the job change broadcast
     */
    private BroadcastReceiver jobChangeReceiver;

    /**
     * This receiver is fired when LoadSitesService is started
     */
    private BroadcastReceiver sitesFetchingStartReceiver;

    /**
     * Receiver for job task broadcasts
     */
    private BroadcastReceiver jobTaskReceiver;

    /**
     * Whether the camera follows the current location
     */
    private boolean followingLocation;

    /**
     * Receivers keyed by the broadcast action they handle
     **/
    private Map<String, BroadcastReceiver> actionReceivers;

    /**
     * The current job card
     */
    private CurrentJobCard currentJobCard;

    /**
     * The current job detail card
     */
    private FrameLayout currentJobDetailView;

    /**
     * The arrow icon which shows whether the current job details are expanded
     */
    private ImageView arrowIcon;

    /**
     * Adapter for job task
     */
    private JobTaskAdapter jobTaskAdapter;

    /**
     * The collapsed height of the current job detail view
     */
    private int collapsedHeight;

    /**
     * The message handler
     */
    private MessageHandler handler;

    /**
     * The site marker update location.
     */
    private Location siteMarkerLocation;

    /**
     * the options menu badge count
     */
    private TextView badgeCountView;

    /**
     * The map click listener
     */
    private GoogleMap.OnMapClickListener mapClickListener;

    /**
     * The job detail click listener
     */
    private View.OnClickListener jobDetailClickListener;

    /**
     * The view displays details on the bottom sheet behaviour
     */
    private View bottomSheetView;

    /**
     * The layout opening directions to the job site
     */
    private RelativeLayout directionLayout;

    /**
     * {@inheritDoc}
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endShift() {
        // This method ends the shift at the site containing the last location, then reloads
        // markers and the UI for the off-shift state.
        Analytics.getInstance(this).logEvent("end_shift", null);
        ShiftActions.endShift(SiteRepository.getInstance().findSiteContaining(lastLocation), lastLocation);
        loadSitesInVisibleRegion();
        refreshShiftState();
        Analytics.getInstance(this).logEvent("off_shift", null);
    }

    /**
     * Called when the back button is pressed in Android
     */
    @Override
    public void onBackPressed() {
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);

        // Back first collapses an expanded bottom sheet and leaves the screen only when it is not
        // expanded.
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When map is moved the cluster markers are redrawn.
     *
     * @param position New position of the Camera.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        cameraPosition = position;
        // consumeTouched clears the touch flag as it reads it, so only a camera move started by
        // the user's finger stops following; moves made by the code keep following on.
        if (touchWrapper.consumeTouched()) {
            followingLocation = false;
        }

        // Debounce: each camera change cancels the previous pending reload, so markers refresh
        // only once the camera has been still for 100 ms.
        handler.removeCallbacksAndMessages(LOAD_SITES_TOKEN);

        final Message message = handler.obtainMessage();
        // The token is both the message payload dispatched by MessageHandler and the key used by
        // removeCallbacksAndMessages, so both must stay the same object.
        message.obj = LOAD_SITES_TOKEN;
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * Called when the client is connected; starts location updates and centres the map.
     *
     * @param bundle the connection hint
     */
    @Override
    public void onConnected(final Bundle bundle) {
        requestLocationUpdates();
        moveCameraToLastLocation();
    }

    /**
     * Called when the Activity could not connect to Google Play services.
     * The failure is logged and reported.
     *
     * @param result the connection result
     */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        final Exception e = new Exception("Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        com.crashlytics.android.Crashlytics.logException(e);
        FirebaseCrash.report(e);
    }

    /**
     * Called when the client is disconnected from the service.
     * The cause is logged and reported.
     *
     * @param cause The reason for the disconnection.
     */
    @Override
    public void onConnectionSuspended(final int cause) {
        Log.i(TAG, "Connection suspended");

        final Exception e = new Exception("Connection Suspended: Cause: = " + cause);
        com.crashlytics.android.Crashlytics.logException(e);
        FirebaseCrash.report(e);
    }

    /**
     * Sets up the views, receivers, map and Google API client.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views take the on-shift or
        // off-shift colours.
        setTheme(ShiftActions.isOnShift() ? R.style.OnShiftTheme : R.style.OffShiftTheme);
        Injector.getApiComponent().inject(this);
        setContentView(R.layout.activity_map);

        final Toolbar mapToolbar = (Toolbar) findViewById(R.id.map_toolbar);
        setSupportActionBar(mapToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(buildTitle());
        }

        final Configuration configuration = ShaleApplication.getLocalizedConfiguration(getBaseContext());
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        // The listeners and receivers are created before buildActionReceivers, which maps them by
        // action; created later, the map would hold nulls.
        createMapClickListener();
        createJobDetailClickListener();
        initReceivers();
        buildActionReceivers();
        findTouchWrapper();
        findJobDetailViews();
        findBottomSheetViews();
        setupShiftFab();
        setupSiteActionFab();

        // The map starts by following the user's location until the user drags it.
        followingLocation = true;
        handler = new MapActivity.MessageHandler();

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Runs before the map is ready; with no map yet, the site marker loading inside it does
        // nothing, and only the job card is set up.
        updateCurrentJob(false);

        initGoogleApiClient();
        checkVersionMigration();
    }

    /**
     * Creates option menu items
     *
     * @param menu The options menu in which you place your items.
     * @return this should be True for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_map, menu);
        final MenuItem truckHistoryItem = menu.findItem(R.id.action_truck_history);
        final View view = MenuItemCompat.getActionView(truckHistoryItem);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onOptionsItemSelected(truckHistoryItem);
            }
        });

        badgeCountView = (TextView) view.findViewById(R.id.badge_count);
        updateBadgeCount();
        updateTruckHistoryVisibility();

        return true;
    }

    /**
     * Called when a new location is received; keeps the map centred on it
     * and runs any pending location action.
     *
     * @param location The new location.
     */
    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {
            LocationLogger.logStaleLocation(location);
            // Both paths store the new location before the camera is recentred on it.
            if (lastLocation != null && location.distanceTo(lastLocation) > 1) {
                lastLocation = location;
                moveCameraToLastLocation();
            } else {
                lastLocation = location;
                moveCameraToLastLocation();
            }
            lastLocation = location;
            // Each fix also completes an action waiting for a location, which ends the "Fetching
            // location" wait started in onSettingsSatisfied.
            finishPendingLocationAction();
        }
    }

    /**
     * Called when Google Map is ready to use.
     *
     * @param map {@link GoogleMap}
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        googleMap = map;

        // The my-location layer requires the fine location permission; onPermissionsGranted
        // enables it later if the permission is granted after the map is ready.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        final MapType mapType = MapTypePreferences.getMapType(this);
        googleMap.setMapType(mapType.getGoogleMapType());
        googleMap.setOnCameraChangeListener(MapActivity.this);

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                touchWrapper.consumeTouched();
                followingLocation = true;
                moveCameraToLastLocation();
                return true;
            }
        });

        cameraPosition = map.getCameraPosition();
        googleMap.setOnMapClickListener(mapClickListener);

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        final Location lastKnownLocation = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        // The passive provider's last fix is used only if no location is known yet and it is under
        // 60 seconds old, so the map does not open on an old position.
        if (lastLocation == null && lastKnownLocation != null &&
                (SystemClock.elapsedRealtimeNanos() - lastKnownLocation.getElapsedRealtimeNanos()) < (60 * 1000000000L)) {

            lastLocation = lastKnownLocation;
            moveCameraToLastLocation();
        }
    }

    /**
     * Clicking the menu items starts a new activities
     *
     * @param item the item clicked
     * @return true if menu item is handled otherwise super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        final int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            Analytics.getInstance(this).logEvent("open_settings", null);
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.action_truck_history) {
            Analytics.getInstance(this).logEvent("open_jobs", null);
            startActivity(new Intent(this, MyTruckActivity.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Called when the Activity is paused because another Activity's information is about to display.
     */
    @Override
    public void onPause() {
        // Location updates are removed before the client disconnects on the next line, because
        // removal requires a connected client.
        removeLocationUpdates();
        googleApiClient.disconnect();
        hideProgress();
        // Passing null clears every pending message, including the marker reload and the 15-second
        // progress timeout.
        handler.removeCallbacksAndMessages(null);

        unregisterReceivers();

        if (currentJobCard != null) {
            currentJobCard.stop();
        }
        super.onPause();
    }

    /**
     * Called when the Activity is almost visible to a user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (googleMap != null) {
            final MapType mapType = MapTypePreferences.getMapType(this);
            googleMap.setMapType(mapType.getGoogleMapType());
        }

        googleApiClient.connect();

        registerReceivers();
        requestLocationUpdates();
        updateCurrentJob(false);
        refreshShiftState();
        updateSitesProgress();
    }

    /**
     * Expands the bottom sheet for the given job action
     *
     * @param action the action to be handled.
     */
    @Override
    public void onJobAction(final JobAction action) {
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                final Site site = SiteRepository.getInstance().getById(action.getSiteId());
                // Directions start from the current fix; before any fix has arrived the driver is
                // asked to try again, as the site action does.
                if (lastLocation == null) {
                    showSnackbar(getString(R.string.prompt_no_location));
                } else {
                    Clock.showDirections(MapActivity.this, lastLocation.getLatitude(), lastLocation.getLongitude(),
                            site.getLatitude(), site.getLongitude());
                }
            }
        });
    }

    /**
     * Handle the result of location request.
     */
    @Override
    public void onSettingsSatisfied() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            final Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // A cached fix is used only if it is younger than 60 seconds (60 * 10^9 ns of elapsed
            // realtime); otherwise the code waits for a fresh fix from onLocationChanged.
            if (location != null && (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) < (60 * 1000000000L)) {
                lastLocation = location;
                finishPendingLocationAction();
            } else {
                showProgress("Fetching location");
                final Message message = handler.obtainMessage();
                // If no fix arrives within 15 seconds, MessageHandler runs
                // finishPendingLocationAction anyway, so the pending action runs on whatever
                // lastLocation holds, which may be stale or null.
                message.obj = "dismiss_progress_dialog_and_remove_pending_action";
                handler.sendMessageDelayed(message, 15000);
            }
        }
    }

    /**
     * Shows a message to the user
     *
     * @param message the message to show
     */
    @Override
    public void showMessage(final String message) {
        showSnackbar(message);
    }

    /**
     * Opens the current job detail screen
     *
     * @param view the view on which the action takes place
     */
    public void showCurrentJobDetail(final View view) {
        final Intent intent = new Intent(this, JobDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable progress dialog, creating it with the given
     * message the first time.
     */
    @Override
    public void showProgress(final String message) {
        // The dialog is created only once; later calls reuse it, and any new message is ignored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            if (message != null) {
                progressDialog.setMessage(message);
            }

            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        progressDialog.show();
    }

    /**
     * Trigger start shift process.
     * Opens the start shift screen when the location, settings, truck and
     * movement checks pass.
     */
    public void startShift() {
        Analytics.getInstance(this).logEvent("start_shift", null);
        if (canStartShift() && DialogHelper.ensureCompanyTruck(this) && checkTruckNotMoving()) {
            final Intent intent = new Intent(this, StartShiftActivity.class);
            intent.putExtra("LAST_LOCATION", lastLocation);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Results from other activities
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1000 is the location settings resolution; a cancel drops the pending
            // action.
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        onSettingsSatisfied();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        gpsCallback = null;
                        showSnackbar(getString(R.string.GPS_ENABLE_USER_DENIED));
                        break;
                    default:
                        break;
                }
                break;
            // Request code 1 is StartShiftActivity, started from startShift.
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // After start shift activity returned with result ok
                        loadSitesInVisibleRegion();
                        refreshShiftState();
                        Analytics.getInstance(this).logEvent("on_shift", null);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enables the my location layer once permissions are granted.
     */
    @Override
    protected void onPermissionsGranted() {
        if (googleMap != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Moves and zooms the camera to the last location while following it
     */
    private void moveCameraToLastLocation() {
        if (googleMap != null && lastLocation != null && followingLocation) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            final CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(16f);
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(zoomUpdate);
        }
    }

    /**
     * Maps each broadcast action to the receiver handling it.
     */
    private void buildActionReceivers() {
        actionReceivers = new HashMap<>();
        actionReceivers.put("com.belrolio.logistics.action.START_SHIFT", startShiftReceiver);
        actionReceivers.put("com.belrolio.logistics.action.END_SHIFT", endShiftReceiver);
        actionReceivers.put("com.belrolio.logistics.action.START_ROUTE", startRouteReceiver);
        actionReceivers.put("com.belrolio.logistics.action.END_ROUTE", endRouteReceiver);
        actionReceivers.put("com.belrolio.logistics.action.JOB_CHANGE", jobChangeReceiver);
        actionReceivers.put("com.belrolio.logistics.background.action.SHOW_LOCATION_SETTINGS", locationSettingsReceiver);
        actionReceivers.put("com.belrolio.logistics.background.action.SHOW_BATTERY_SAVER_SETTINGS", batterySaverReceiver);
        actionReceivers.put("sites_fetching_start_action", sitesFetchingStartReceiver);
        actionReceivers.put("job_task_action", jobTaskReceiver);
    }

    /**
     * Builds a GoogleApiClient requesting the LocationServices API.
     */
    private synchronized void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    /**
     * Runs the pending location action, if any, and dismisses the progress dialog.
     */
    private void finishPendingLocationAction() {
        // gpsCallback is set to null before anything else can run it again, so a pending action
        // runs at most once even if both a location fix and the timeout arrive.
        if (gpsCallback != null) {
            gpsCallback.onLocationReady();
            gpsCallback = null;
            hideProgress();
            // Removes the pending 15-second timeout by its token so it cannot fire after the
            // action has already run.
            handler.removeCallbacksAndMessages("dismiss_progress_dialog_and_remove_pending_action");
        }
    }

    /**
     * Downloads data and migrates the route when the stored version is less than 1830
     */
    private void checkVersionMigration() {
        // Migration runs while the stored version is below 1830, and a missing preference reads as
        // 0. Without a network the user must either retry or leave the screen.
        if (PrefsStore.getIntPref("VERSION_UPDATED", 0) < 1830) {
            if (ShaleApplication.getInstance().isNetworkConnected()) {
                apiManager.downloadDataAndMigrateRoute(this, this);
            } else {
                DialogHelper.showRetryDialog(this,
                        getString(R.string.network_error_title),
                        getString(R.string.network_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                apiManager.downloadDataAndMigrateRoute(MapActivity.this, MapActivity.this);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Check if the truck is not moving
     */
    private boolean checkTruckNotMoving() {
        boolean allow = true;
        // The movement lock applies only when the state is DRIVING and the fix counts as accurate,
        // so an inaccurate fix never blocks the action.
        if (TruckActivityState.forLocation(lastLocation).equals(TruckActivityState.DRIVING)
                && LocationService.isAccurate(lastLocation)) {
            allow = false;
            showSnackbar(getString(R.string.moving_lock_message));
        }
        return allow;
    }

    /**
     * Sets up the location request.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for updates about once per second, and accepts them no faster than once per second.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Cancels any running {@link ClusterLoadTask} and starts a new one,
     * which loads sites within the given viewport
     */
    private void loadSitesInRegion(final double minLatitude, final double minLongitude,
                                   final double maxLatitude, final double maxLongitude) {
        if (clusterLoadTask != null) {
            // Cancels the previous marker load so that an older region cannot finish after a newer
            // one.
            clusterLoadTask.cancel(true);
        }

        clusterLoadTask = new ClusterLoadTask(this, googleMap, touchWrapper, cameraPosition,
                minLatitude, maxLatitude, minLongitude, maxLongitude);
        AsyncTaskCompat.executeParallel(clusterLoadTask, null);
    }

    /**
     * Load the sites in visible region inside the
     * screen.
     */
    private void loadSitesInVisibleRegion() {
        if (googleMap != null) {
            // The bounds' south-west corner gives the minimum latitude and longitude, and the
            // north-east corner gives the maximums.
            final VisibleRegion region = googleMap.getProjection().getVisibleRegion();
            final double minLatitude = region.latLngBounds.southwest.latitude;
            final double minLongitude = region.latLngBounds.southwest.longitude;
            final double maxLatitude = region.latLngBounds.northeast.latitude;
            final double maxLongitude = region.latLngBounds.northeast.longitude;
            loadSitesInRegion(minLatitude, minLongitude, maxLatitude, maxLongitude);
        }
    }

    /**
     * Create the subtitle for action bar
     *
     * @return the available job count or the operator account name, or null when off shift
     */
    private String buildSubtitle() {
        String subtitle = null;
        if (ShiftActions.isOnShift()) {
            final Job currentJob = JobDao.getInstance().getCurrentJob();
            // With no current job, the subtitle shows the number of available jobs and the badge
            // is hidden; with a job, it shows the operator account name.
            if (currentJob.equals(Job.NO_JOB)) {
                if (badgeCountView != null) {
                    badgeCountView.setVisibility(View.GONE);
                }
                final int jobCount = JobDao.getInstance().getJobCountOnShift();
                // Plural handling: 1 gives "1 Available Job" and 3 gives "3 Available Jobs"; 0
                // uses the no_jobs string.
                subtitle = (jobCount > 0) ? (jobCount + " Available Job" + (jobCount > 1 ? "s" : "")) :
                        getString(R.string.no_jobs);
            } else {
                updateBadgeCount();
                subtitle = AccountDao.getInstance()
                        .getOrDefault(currentJob.getOperatorAccountId(), Account.NO_ACCOUNT_OPERATOR)
                        .getAccountName();
            }
        }
        return subtitle;
    }

    /**
     * Create the title for action bar
     *
     * @return the shift state, followed by the truck name when on shift
     */
    private String buildTitle() {
        final boolean onShift = ShiftActions.isOnShift();
        final int stringResource = onShift ? (JobDao.getInstance().hasCurrentJob() ? R.string.on_job : R.string.on_shift) : R.string.off_shift;
        String title = getString(stringResource);

        final Truck truck = TruckRepository.getInstance().getCurrentTruck();
        if (onShift && truck != null) {
            title += " - " + truck.getTruckName();
        }

        return title;
    }

    /**
     * Initialize the broadcast receivers
     */
    private void initReceivers() {
        startRouteReceiver = new MapActivity.ShiftChangeReceiver();
        startShiftReceiver = new MapActivity.ShiftChangeReceiver();
        locationSettingsReceiver = new MapActivity.LocationSettingsReceiver();
        batterySaverReceiver = new MapActivity.BatterySaverReceiver();
        endShiftReceiver = new MapActivity.ShiftChangeReceiver();
        endRouteReceiver = new MapActivity.ShiftChangeReceiver();
        jobChangeReceiver = new MapActivity.ShiftChangeReceiver();

        sitesFetchingStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                updateSitesProgress();
            }
        };

        jobTaskReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                applyShiftTheme();
                updateCurrentJob(intent.getBooleanExtra("FORCE_RELOAD_MARKERS", false));
            }
        };
    }

    /**
     * Find the views for bottom sheet behaviour
     */
    private void findBottomSheetViews() {
        bottomSheetView = findViewById(R.id.bottom_sheet);
        directionLayout = (RelativeLayout) findViewById(R.id.direction_layout);
    }

    /**
     * Find the shift toggle button and set its click listener
     */
    private void setupShiftFab() {
        toggleShiftFab = (FloatingActionButton) findViewById(R.id.toggle_shift_fab);
        toggleShiftFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ShiftActions.isOnShift()) {
                    // The on-shift and off-shift paths share the same settings flow; only the
                    // stored callback decides whether the end-shift dialog or the start-shift
                    // check runs once location is ready.
                    gpsCallback = new LocationSettingsHelper.LocationReadyListener() {
                        @Override
                        public void onLocationReady() {
                            launchJobActionDialog();
                        }
                    };

                    LocationSettingsHelper.requestLocationSettings(MapActivity.this, googleApiClient, MapActivity.this);
                } else if (LoadSitesService.isSitesLoaded()) {
                    gpsCallback = new LocationSettingsHelper.LocationReadyListener() {
                        @Override
                        public void onLocationReady() {
                            startShift();
                        }
                    };

                    LocationSettingsHelper.requestLocationSettings(MapActivity.this, googleApiClient, MapActivity.this);
                } else if (LoadSitesService.isFetching()) {
                    showSnackbar("Please wait sites are loading in background");
                } else if (ShaleApplication.getInstance().isNetworkConnected()) {
                    LoadSitesService.startFetch(MapActivity.this);
                    showSnackbar("Please wait sites are loading in background");
                    updateSitesProgress();
                } else {
                    showSnackbar("Sites are not loaded, Please get internet connection to load sites");
                }
            }
        });
    }

    /**
     * Create the site action button
     */
    private void setupSiteActionFab() {
        siteActionFab = (FloatingActionButton) findViewById(R.id.site_action_fab);
        siteActionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gpsCallback = new LocationSettingsHelper.LocationReadyListener() {
                    @Override
                    public void onLocationReady() {
                        startSiteAction();
                    }
                };
                LocationSettingsHelper.requestLocationSettings(MapActivity.this, googleApiClient, MapActivity.this);
            }
        });
    }

    /**
     * Find the job detail views
     */
    private void findJobDetailViews() {
        currentJobDetailView = (FrameLayout) findViewById(R.id.current_job_detail);
        arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
    }

    /**
     * Create the map click listener
     */
    private void createMapClickListener() {
        mapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                if (jobTaskAdapter != null && jobTaskAdapter.isExpanded()) {
                    toggleJobDetail();
                }
            }
        };
    }

    /**
     * Find the map touch wrapper
     */
    private void findTouchWrapper() {
        touchWrapper = (TouchableWrapper) findViewById(R.id.map_touch_wrapper);
    }

    /**
     * Create the job detail click listener
     */
    private void createJobDetailClickListener() {
        jobDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleJobDetail();
            }
        };
    }

    /**
     * Launch the job action dialog
     */
    private void launchJobActionDialog() {
        if (canStartShift() && checkTruckNotMoving()) {
            final Job currentJob = JobDao.getInstance().getCurrentJob();
            if (currentJob.equals(Job.NO_JOB)) {
                MapDialogs.createEndShiftDialog(this, this).show();
            } else {
                MapDialogs.createCompleteJobDialog(this, this, currentJob).show();
            }
        }
    }

    /**
     * Reload the site markers when the visible region has moved by more
     * than a tenth of its diagonal
     */
    private void refreshSitesInRegion() {
        if (googleMap != null) {
            final VisibleRegion region = googleMap.getProjection().getVisibleRegion();
            final double minLatitude = region.latLngBounds.southwest.latitude;
            final double minLongitude = region.latLngBounds.southwest.longitude;
            final double maxLatitude = region.latLngBounds.northeast.latitude;
            final double maxLongitude = region.latLngBounds.northeast.longitude;

            final Location maxLocation = new Location("maxLocation");
            maxLocation.setLatitude(maxLatitude);
            maxLocation.setLongitude(maxLongitude);

            final Location minLocation = new Location("minLocation");
            minLocation.setLatitude(minLatitude);
            minLocation.setLongitude(minLongitude);

            final double viewDistance = maxLocation.distanceTo(minLocation);

            // The first call after creation always loads, because there is no reference point to
            // compare against yet.
            if (siteMarkerLocation == null) {
                siteMarkerLocation = new Location("siteMarkerUpdateLocation");
                siteMarkerLocation.setLatitude(minLatitude);
                siteMarkerLocation.setLongitude(minLongitude);
                loadSitesInRegion(minLatitude, minLongitude, maxLatitude, maxLongitude);
            } else {
                final Location validationLocation = new Location("validationLocation");
                validationLocation.setLatitude(minLatitude);
                validationLocation.setLongitude(minLongitude);

                final double distance = siteMarkerLocation.distanceTo(validationLocation);
                // Reload only when the south-west corner has moved more than a tenth of the
                // viewport diagonal. For example, with a 5000 m diagonal, a pan of 400 m keeps the
                // markers and a pan of 600 m reloads them.
                if (distance > 0.10 * viewDistance) {
                    // The reference point moves only when a reload happens, so many small pans
                    // still add up until they cross the threshold.
                    siteMarkerLocation = validationLocation;
                    loadSitesInRegion(minLatitude, minLongitude, maxLatitude, maxLongitude);
                }
            }
        }
    }

    /**
     * Register dynamic receivers
     */
    private void registerReceivers() {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        for (final String action : actionReceivers.keySet()) {
            // Every receiver is registered for the single action it is keyed by;
            // unregisterReceivers removes the same set.
            broadcastManager.registerReceiver(actionReceivers.get(action), new IntentFilter(action));
        }
    }

    /**
     * Show the message in a snackbar on the map screen
     *
     * @param message the message
     */
    private void showSnackbar(final String message) {
        MessageDisplay.showSnackbar(((CoordinatorLayout) findViewById(R.id.map_coordinator_layout)), message);
    }

    /**
     * Shows/Hide the indeterminate progress bar while sites are being fetched
     */
    private void updateSitesProgress() {
        if (LoadSitesService.isFetching()) {
            findViewById(R.id.indeterminate_progress_bar).setVisibility(View.VISIBLE);

            // These receivers are created each time this runs while a fetch is going on, and those
            // of an earlier run are unregistered first; the completion receiver unregisters both
            // itself and the partial receiver once the fetch finishes.
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

            if (partialSitesReceiver != null) {
                broadcastManager.unregisterReceiver(partialSitesReceiver);
                broadcastManager.unregisterReceiver(sitesCompletedReceiver);
            }

            partialSitesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                }
            };

            broadcastManager.registerReceiver(partialSitesReceiver,
                    new IntentFilter("some_sites_fetched_action"));

            sitesCompletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    findViewById(R.id.indeterminate_progress_bar).setVisibility(View.GONE);

                    final boolean success = intent.getBooleanExtra("sites_loaded_successfully", false);
                    if (!success) {
                        showSnackbar("Please try again some network error occurred");
                    }

                    broadcastManager.unregisterReceiver(partialSitesReceiver);
                    // Here "this" is the receiver itself, not the activity.
                    broadcastManager.unregisterReceiver(this);
                }
            };

            broadcastManager.registerReceiver(sitesCompletedReceiver, new IntentFilter(
                    "sites_fetching_completed_action"));
        } else {
            findViewById(R.id.indeterminate_progress_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void requestLocationUpdates() {
        try {
            // Updates are requested and the last location is read only when the client is
            // connected; onConnected calls this again once the connection is made.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }
        } catch (final SecurityException e) {
            Log.e(TAG, "Location Sercurity Exception", e);
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Process when user clicks the start site action button
     */
    private void startSiteAction() {
        if (lastLocation == null) {
            showSnackbar(getString(R.string.prompt_no_location));
        } else if (SiteRepository.getInstance().findNearbySites(lastLocation, 20, 2000D).isEmpty()) {
            showSnackbar(getString(R.string.prompt_no_sites_nearby));
        } else if (canStartShift() && checkTruckNotMoving()) {
            Analytics.getInstance(this).logEvent("start_site_action", null);
            final Intent intent = new Intent(this, SiteActionActivity.class);
            intent.putExtra("last_known_location_extra", lastLocation);
            startActivity(intent);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void removeLocationUpdates() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Toggle the job detail view by animating it
     */
    private void toggleJobDetail() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentJobDetailView.getLayoutParams();

        // The expanded state is set at the start of expanding but cleared only when the collapse
        // animation ends, so a tap during the collapse still counts as expanded.
        if (!jobTaskAdapter.isExpanded()) {
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_black_24dp));
            jobTaskAdapter.setExpanded(true);

            // Caps the expanded height at three fifths of the screen below the action bar. For
            // example, a 1920 px screen with a 168 px bar gives (1920 - 168) * 3 / 5 = 1051 px.
            final int maxHeight = ((getResources().getDisplayMetrics().heightPixels - getSupportActionBar().getHeight()) * 3) / 5;

            // The current height is saved before measuring so that collapsing can animate back to
            // exactly this value.
            collapsedHeight = currentJobDetailView.getMeasuredHeight();
            // An AT_MOST measure gives the content's natural height bounded by maxHeight; the next
            // line clamps it again in case the view measures larger.
            currentJobDetailView.measure(0,
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));

            final int maxLimitHeight = currentJobDetailView.getMeasuredHeight() <= maxHeight ?
                    currentJobDetailView.getMeasuredHeight() : maxHeight;
            final ValueAnimator slideAnimator = ValueAnimator
                    .ofInt(collapsedHeight, maxLimitHeight);

            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    layoutParams.height = value;
                    currentJobDetailView.setLayoutParams(layoutParams);
                }
            });

            slideAnimator.setDuration(150);
            slideAnimator.start();
        } else {
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_black_24dp));

            final ValueAnimator slideAnimator = ValueAnimator
                    .ofInt(layoutParams.height, collapsedHeight);

            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    layoutParams.height = value;
                    currentJobDetailView.setLayoutParams(layoutParams);
                }
            });
            slideAnimator.setDuration(150);
            slideAnimator.start();
            // The listener is added after start(); with a 150 ms animation, onAnimationEnd still
            // arrives on a later frame.
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    jobTaskAdapter.setExpanded(false);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                }
            });
        }
    }

    /**
     * Unregister the receivers
     */
    private void unregisterReceivers() {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        for (final String action : actionReceivers.keySet()) {
            broadcastManager.unregisterReceiver(actionReceivers.get(action));
        }

        // The two site receivers are created together, so checking one is enough; they may already
        // be unregistered by the completion receiver.
        if (partialSitesReceiver != null) {
            broadcastManager.unregisterReceiver(partialSitesReceiver);
            broadcastManager.unregisterReceiver(sitesCompletedReceiver);
        }
    }

    /**
     * Apply styles to activity
     */
    private void applyShiftTheme() {
        if (getSupportActionBar() != null) {
            final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.map_app_bar_layout);
            if (ShiftActions.isOnShift()) {
                setTheme(R.style.OnShiftTheme);
                appBarLayout.setPadding(0, 4, 0, 4);
                appBarLayout.setBackgroundColor(ContextCompat
                        .getColor(this, R.color.on_shift_primary));
            } else {
                setTheme(R.style.OffShiftTheme);
                appBarLayout.setPadding(0, 0, 0, 0);
                appBarLayout.setBackgroundColor(ContextCompat
                        .getColor(this, R.color.off_shift_primary));
            }

            final Resources.Theme theme = getTheme();
            final TypedValue primaryColor = new TypedValue();
            final TypedValue primaryColorDark = new TypedValue();
            theme.resolveAttribute(R.attr.colorPrimary, primaryColor, true);
            theme.resolveAttribute(R.attr.colorPrimaryDark, primaryColorDark, true);
            int newPrimaryColor = primaryColor.resourceId;
            int newPrimaryColorDark = primaryColorDark.resourceId;

            getSupportActionBar().setTitle(buildTitle());
            getSupportActionBar().setSubtitle(buildSubtitle());

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, newPrimaryColor)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Drawing the system bar background is needed for setStatusBarColor to take effect
                // (API 21+).
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, newPrimaryColorDark));
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Update the badge count based on pending jobs
     */
    private void updateBadgeCount() {
        if (badgeCountView != null) {
            final Job currentJob = JobDao.getInstance().getCurrentJob();
            // The badge is changed only while a job is current; with no job, buildSubtitle hides
            // it.
            if (!currentJob.equals(Job.NO_JOB)) {
                final int jobCount = JobDao.getInstance().getJobCountOnShift();
                if (jobCount > 0) {
                    badgeCountView.setText(String.valueOf(jobCount));
                    badgeCountView.setVisibility(View.VISIBLE);
                } else {
                    badgeCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Update the current job bottom card
     *
     * @param forceReload is the marker load forced
     */
    private void updateCurrentJob(final boolean forceReload) {
        final Job currentJob = JobDao.getInstance().getCurrentJob();
        if (ShiftActions.isOnShift() && !currentJob.equals(Job.NO_JOB)) {
            currentJobDetailView.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentJobDetailView.getLayoutParams();

            // A dispatch id of -1 marks a job with no dispatch; the task list is hidden and no
            // adapter is created, so jobTaskAdapter keeps any earlier value.
            if (currentJob.getDispatchId() == -1) {
                currentJobDetailView.findViewById(R.id.current_job_task_list_container).setVisibility(View.GONE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                currentJobDetailView.findViewById(R.id.current_job_task_list_container).setVisibility(View.VISIBLE);
                jobTaskAdapter = new JobTaskAdapter(this,
                        R.layout.job_task_list_item, currentJob);

                final ListView allTaskList = (ListView) currentJobDetailView.findViewById(R.id.all_task_list_view);
                allTaskList.setAdapter(jobTaskAdapter);
                // Expanding is offered only when there are at least two actions to show.
                if (currentJob.getJobActionList().size() > 1) { // At least 2 job actions
                    currentJobDetailView.setOnClickListener(jobDetailClickListener);
                }

                final TextView dispatchNumber = (TextView) currentJobDetailView.findViewById(R.id.dispatch_id);
                dispatchNumber.setText("Dispatch #" + currentJob.getDispatchId());

                final TextView jobEndTime = (TextView) currentJobDetailView.findViewById(R.id.job_end_time);
                jobEndTime.setText(currentJob.getScheduledEndTimeFormattedString());

                final TextView jobDesc = (TextView) currentJobDetailView.findViewById(R.id.job_description);
                jobDesc.setText(currentJob.getDispatchDescription());
            }

            currentJobDetailView.setLayoutParams(layoutParams);

            currentJobCard = new CurrentJobCard(currentJobDetailView, currentJob, this);
            currentJobCard.setEnabled(true);
            currentJobCard.start();
        } else {
            // A forced reload skips the 10% movement check.
            if (forceReload) {
                loadSitesInVisibleRegion();
            } else {
                refreshSitesInRegion();
            }

            if (currentJobCard != null) {
                currentJobCard.stop();
            }
            currentJobDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * Update the truck history menu item visibility based
     * on whether the user has started shift or not.
     */
    private void updateTruckHistoryVisibility() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_truck_history)
                    .setVisible(ShiftActions.isOnShift());
        }
    }

    /**
     * Updates the UI when the shift state changes
     */
    private void refreshShiftState() {
        applyShiftTheme();

        if (ShiftActions.isOnShift()) {
            toggleShiftFab.setBackgroundTintList(ColorStateList
                    .valueOf(ContextCompat.getColor(this, R.color.end_shift_fab)));
            siteActionFab.setVisibility(View.VISIBLE);
            setTheme(R.style.OnShiftTheme);
        } else {
            toggleShiftFab.setBackgroundTintList(ColorStateList
                    .valueOf(ContextCompat.getColor(this, R.color.start_shift_fab)));
            siteActionFab.setVisibility(View.GONE);
            setTheme(R.style.OffShiftTheme);
        }

        if (RouteActions.isOnRoute()) {
            siteActionFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hauling));
        } else {
            siteActionFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_empty));
        }

        updateTruckHistoryVisibility();
    }

    /**
     * Whether the location is known and the required device settings are enabled
     */
    private boolean canStartShift() {
        // The location is checked first; the WiFi and auto-time checks run in order, and the
        // second is checked only if the first passes.
        if (lastLocation == null) {
            showSnackbar("Unable to fetch location. Please try again.");
        } else if (DialogHelper.ensureWifiEnabled(MapActivity.this) &&
                DialogHelper.ensureAutoTimeEnabled(MapActivity.this)) {
            return true;
        }
        return false;
    }

    /**
     * Broadcast receiver that reloads the markers and refreshes the shift state
     */
    private class ShiftChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final boolean forceReloadMarkers = intent.getBooleanExtra("FORCE_RELOAD_MARKERS", false);
            if (forceReloadMarkers) {
                loadSitesInVisibleRegion();
            } else {
                refreshSitesInRegion();
            }
            refreshShiftState();
        }
    }

    /**
     * Receiver for intents that warn for location settings
     */
    private class LocationSettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked again because the receiver is looked up by action; a null
            // action would throw.
            if (intent != null && intent.getAction().equals("com.belrolio.logistics.background.action.SHOW_LOCATION_SETTINGS")) {
                DialogHelper.showLocationModeDialog(MapActivity.this);
            }
        }
    }

    /**
     * Receiver for intents that warn for battery saver settings
     */
    private class BatterySaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && intent.getAction().equals("com.belrolio.logistics.background.action.SHOW_BATTERY_SAVER_SETTINGS")) {
                DialogHelper.showBatterySaverDialog(MapActivity.this, MapActivity.this);
            }
        }
    }

    /**
     * Message handler to handle messages from different
     * parts of the map.
     */
    private class MessageHandler extends Handler {
        /**
         * Every message this handler receives must carry a String in obj; a message with null or
         * non-String obj would throw here. Only two tokens are acted on, and any other string is
         * ignored.
         */
        @Override
        public void handleMessage(final Message message) {
            if (((String) message.obj)
                    .equals("dismiss_progress_dialog_and_remove_pending_action")) {
                finishPendingLocationAction();
            } else if (((String) message.obj).equals(LOAD_SITES_TOKEN)) {
                refreshSitesInRegion();
            }
        }
    }
}
