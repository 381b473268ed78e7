/*
 * Lets the user pick a location on a map and stores it as lat and lng floats in the default shared
 * preferences. onCreate reads the last saved position, then setContent asks the fragment tagged
 * map for its GoogleMap, which arrives in onMapReady and is centered on that position. The My
 * Location layer needs the fine location permission; when it is missing a request is made and
 * onRequestPermissionsResult retries once it is granted. The position is saved when the
 * my-location button finds a last known location and again in onDestroy from the camera center,
 * after which the settings view of ActivityMain is opened.
 */
package de.valsania.android.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;

public class ActivitySetCoords extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Position the map is centered on at startup, loaded from preferences with fixed fallback
     * coordinates when nothing has been saved.
     */
    private LatLng LAT_LNG;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Flag indicating whether a requested permission has been denied after returning in
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private boolean mPermissionDenied = false;

    /**
     * Null until onMapReady runs; enableMyLocation and onDestroy check for that before using it.
     */
    private GoogleMap mMap;

    private SharedPreferences prefs;

    private int background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LAT_LNG = new LatLng(prefs.getFloat("lat", 48.1374300f), prefs.getFloat("lng", 11.5754900f));

        if(getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        setContent();
    }

    private void setContent() {
        setContentView(R.layout.activity_set_coords);

        ((TextView) findViewById(R.id.toolbarTxt)).setText(getString(R.string.location));

        if(Constants.THEME != Enums.Themes.dark && Constants.THEME != Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        } else {
            findViewById(R.id.elementBackground).setBackgroundResource(background);
		}

		final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("map");

        // The map arrives later through onMapReady, so mMap is still null when onCreate returns.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        enableMyLocation();

        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The stored position opens at zoom 10, while a jump to the device location uses the
        // closer zoom 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LAT_LNG, 10f));
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // When reached from onMapReady without the permission a request goes out; the result
        // handler calls this method again, and by then mMap is set, so the layer is switched on.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing, request it
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, false);
        } else if(mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if(PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Enable the my location layer if the permission has been granted.
                enableMyLocation();
            } else {
                // Only recorded here; onResumeFragments clears it again on the next resume.
                mPermissionDenied = true;
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(mPermissionDenied) {
            mPermissionDenied = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // save current map position
        if(mMap != null) {
            // Stores the camera target, so the spot the user panned to last is kept, not only a
            // my-location fix.
            savePosition(mMap.getCameraPosition().target);
        }

        // However this screen is left, the settings view of ActivityMain is opened, clearing
        // activities above it and keeping it out of the back history.
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            // The last known location can be null; then the camera does not move and nothing is
            // saved.
            if(location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));
                savePosition(latLng);
            }
        });

        // Returning true consumes the click, so the map skips its own centering and only the move
        // above happens.
        return true;
    }

    private void savePosition(LatLng position) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Coordinates are narrowed from double to float for storage, keeping about seven
        // significant digits; apply writes them in the background.
        editor.putFloat("lat", (float) position.latitude);
        editor.putFloat("lng", (float) position.longitude);
        editor.apply();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// language settings changed
		final LanguageHelper languageHelper = new LanguageHelper();
		// Only the language of the resources is reapplied here; the views are not rebuilt.
		final Configuration languageConfig = languageHelper.setLanguage(getApplicationContext());
		//noinspection deprecation
		getResources().updateConfiguration(languageConfig, null);
	}
}
