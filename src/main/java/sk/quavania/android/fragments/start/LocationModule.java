/*
 * Finds the device's position during startup as one init step by sending a geo-IP lookup to the
 * configured URL. The reply comes back in onResponse, which builds a GeoLocation from its
 * longitude and latitude and copies the country code when there is one. locationReady then stores
 * the location on the App, derives a Locality from the country code if none is set yet, and
 * reports the module finished.
 */
package sk.quavania.android.fragments.start;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import init.module.InitModule;
import sk.quavania.android.app.App;
import sk.quavania.android.entities.GeoLocation;
import sk.quavania.android.entities.geoIpLocation.NekudoGeoIpResponse;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.utils.AppConfig;

public class LocationModule extends InitModule {

	/**
	 * Read from AppConfig once, when the class is initialised.
	 */
	private static final String GET_LOCATION_BY_IP_URL = AppConfig.GEO_IP_URL;

	private GoogleApiClient googleApiClient;
	/**
	 * Shared state: onResponse fills it, and locationReady and initLocality read it; it stays null
	 * until a usable lookup reply arrives.
	 */
	private GeoLocation geoLocation;

	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int i) {
			Log.d("LocalizationManager", "onConnectionSuspended");
			googleApiClient.disconnect();
			requestGeoLocationFromIPAddress();
		}

		@SuppressWarnings("ResourceType")
		@Override
		public void onConnected(Bundle bundle) {
			Location location = null;
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			}
			if (location == null) {
				requestGeoLocationFromIPAddress();
			} else {
				geoLocation = new GeoLocation(location.getLongitude(), location.getLatitude());
				locationReady();
			}
		}
	};

	private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			googleApiClient.disconnect();
			requestGeoLocationFromIPAddress();
		}
	};

	private void initGoogleApiClient() {
		try {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
			builder.addApi(LocationServices.API);
			builder.addConnectionCallbacks(connectionCallbacks);
			builder.addOnConnectionFailedListener(onConnectionFailedListener);
			googleApiClient = builder.build();
			googleApiClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
			requestGeoLocationFromIPAddress();
		}
	}

	/**
	 * Keeps any locality the App already holds, so the IP country only fills in a missing one. A
	 * code such as "SK" is lower-cased to "sk" before lookup. An IllegalArgumentException from
	 * fromName is only logged, which leaves the locality unset without stopping startup.
	 */
	private void initLocality() {
		if (getApp().hasLocality()) {
			return;
		}
		if (geoLocation.getCountryCode() != null) {
			try {
				Locality locality = Locality.fromName(geoLocation.getCountryCode().toLowerCase());
				if (locality != null) {
					getApp().setLocality(locality);
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Order matters here: the location and locality are stored on the App before the finish
	 * notification, so both are in place when this step is reported done.
	 */
	private void locationReady() {
		getApp().setLocation(geoLocation);
		initLocality();
		notifyModulRunFinished();
	}

	private void requestGeoLocationFromIPAddress() {
		// The answer arrives asynchronously in onResponse, parsed as NekudoGeoIpResponse.
		Request request = new Request(GET_LOCATION_BY_IP_URL, NekudoGeoIpResponse.class, true);
		makeRequest(request);
	}

	private void runLocalization() {
		requestGeoLocationFromIPAddress();
	}

	@Override
	public String getType() {
		return StartModuleType.GetLocation.getModuleClassName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResponse(Response response) {
		// Both the body and the parsed result must exist before the cast, and the cast relies on
		// the result class given in the request.
		if (response.getBody() != null && response.getResultObject() != null) {

			NekudoGeoIpResponse ipResponse = (NekudoGeoIpResponse) response.getResultObject().getReturnedObject();

			if (ipResponse != null) {
				// GeoLocation takes longitude first, then latitude.
				geoLocation = new GeoLocation(ipResponse.getLongitude(), ipResponse.getLatitude());
				if(ipResponse.getCountry() != null) {
					geoLocation.setCountryCode(ipResponse.getCountry().getCode());
				}
			}
		}
		// Fall back to a zero location when the lookup gave nothing
		if (geoLocation == null) {
			geoLocation = new GeoLocation(0.0, 0.0);
		}
		// This runs on every reply, so the module finishes even when the lookup failed.
		locationReady();
	}

	@Override
	protected void runInit() {
		runLocalization();
	}

	@Override
	public sk.quavania.android.app.App getApp() {
		// Assumes the application object is an App; otherwise the cast throws ClassCastException.
		return (App) getContext().getApplicationContext();
	}
}
