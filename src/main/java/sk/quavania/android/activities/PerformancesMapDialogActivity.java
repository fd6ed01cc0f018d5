/*
 * Shows the venues of an event's performances as markers in a map dialog. start passes the event,
 * the performances and a marker-click flag; readArguments prefers saved state over the intent when
 * restoring them. setupMap gives the MapView its saved bundle and registers two map-ready
 * callbacks: one sets up controls, location permission, marker clicks and info windows, the other
 * adds the markers and fits the camera once after layout. In marker-click mode, tapping a marker
 * collects the sellable performances at that spot and opens either the purchase screen or a
 * selection dialog. Otherwise markers show the venue name and address in an info window. The
 * lifecycle overrides forward each call to the MapView, which needs them to work.
 */
package sk.quavania.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.app.AppDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsActivity;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.library.ui.widget.TextView;

public class PerformancesMapDialogActivity extends AppDialogActivity
{
	private Event event;
	private ArrayList<Performance> performances;
	private MapView mapView;
	/**
	 * Global layout fires many times; this flag keeps the camera fit to a single run.
	 */
	private boolean boundsFitted = false;
	private boolean markerClickMode = false;

	private void setupCloseButton()
	{
		initHeader();
		getCloseButton().setVisibility(View.VISIBLE);
		getCloseButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void setupMap(Bundle savedInstanceState)
	{
		MapsInitializer.initialize(getContext());

		mapView = (MapView) findViewById(R.id.mapView);
		Bundle mapViewBundle = null;
		if (savedInstanceState != null)
		{
			// The map keeps its state under its own nested key, the one onSaveInstanceState
			// writes.
			mapViewBundle = savedInstanceState.getBundle("mapViewSaveState");
		}
		mapView.onCreate(mapViewBundle);

		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);

				// With the permission granted, the location layer is turned on. Otherwise the
				// permission is requested only if the app state says it was never asked, and
				// request code 60 is matched in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(PerformancesMapDialogActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED)
				{
					googleMap.setMyLocationEnabled(true);
					googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				}
				else if (!getAppState().hasAskedLocationPermission())
				{
					ActivityCompat.requestPermissions
							(PerformancesMapDialogActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 60);
					getAppState().setAskedLocationPermission();
				}

				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
					@Override
					public boolean onMarkerClick(Marker marker)
					{
						if (markerClickMode)
						{
							onMarkerSelected(marker);
						}

						// Returning false keeps the map's default marker handling, which moves the
						// camera and opens the info window.
						return false;
					}
				});

				if (markerClickMode)
				{
					// In marker-click mode the map toolbar is off and no custom info window is
					// set.
					googleMap.getUiSettings().setMapToolbarEnabled(false);
				}
				else
				{
					googleMap.getUiSettings().setMapToolbarEnabled(true);
					// getInfoWindow returns null, so the map draws its default frame around the
					// view from getInfoContents.
					googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
					{
						@Override
						public View getInfoContents(Marker marker)
						{
							View v = getLayoutInflater().inflate(R.layout.performance_map_info_window, mapView, false);
							((TextView) v).setText(marker.getTitle());
							return v;
						}

						@Override
						public View getInfoWindow(Marker marker)
						{
							return null;
						}
					});
				}
			}
		});

		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				MarkerOptions m = new MarkerOptions();

				// Stays false when no performance has a venue; then no camera update is made.
				boolean corresponds = false;

				// Without performances no markers are drawn and the camera keeps its initial
				// position.
				if (performances == null)
				{
					return;
				}

				for (Performance p : performances)
				{
					if (p.getVenue() == null)
					{
						continue;
					}

					LatLng ll = new LatLng(p.getVenue().getLatitude(), p.getVenue().getLongitude());
					m.position(ll);

					if (!markerClickMode)
					{
						// Titles are set only outside marker-click mode: the venue name, plus a
						// new line and the address when present.
						m.title(p.getVenue().getName() + (p.getVenue().getAddress() != null ? "\n" + p.getVenue().getAddress() : ""));
					}

					googleMap.addMarker(m);
					boundsBuilder.include(ll);
					corresponds = true;
				}

				if (corresponds)
				{
					// Fits all marker positions with 60 pixels of padding.
					final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 60);

					// bounds can be applied only after the map view has been laid out
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						public void onGlobalLayout()
						{
							if (!boundsFitted)
							{
								googleMap.moveCamera(cameraUpdate);

								if (googleMap.getCameraPosition().zoom > 15)
								{
									// Zoom is capped at 15; a single venue gives zero-size bounds
									// and would otherwise zoom to the map's limit.
									googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
								}

								boundsFitted = true;
							}
						}
					});
				}
			}
		});
	}

	private void onMarkerSelected(Marker marker)
	{
		ArrayList<Performance> foundPerformances = new ArrayList<>();
		for (Performance p : performances)
		{
			if (p.getVenue() == null)
			{
				continue;
			}
			// A performance matches only if its venue coordinates exactly equal the marker
			// position, it is in the Normal state and it is not web-purchase only.
			if ((p.getVenue().getLatitude() == marker.getPosition().latitude && p.getVenue().getLongitude() == marker.getPosition().longitude) &&
					p.getCurrentState() == PerformanceCurrentState.Normal &&
					!p.isWebPurchaseOnly())
			{
				foundPerformances.add(p);
			}
		}

		if (foundPerformances.isEmpty())
		{
			// No sellable performance at this venue shows a message and opens nothing.
			showMessage(R.string.performances_map_not_selling_city);
			return;
		}

		// One match opens the purchase screen directly with locality, performance id and venue id;
		// several open a dialog to pick one.
		if (foundPerformances.size() == 1)
		{
			BuyTicketsActivity.startWithIds(this, event.getLocality(), foundPerformances.get(0).getID(),
					foundPerformances.get(0).getVenue().getID());
		}
		else
		{
			PerformancesMapSelectDialogActivity.start(this, event, foundPerformances);
		}
	}

	private void readArguments(Bundle savedInstanceState)
	{
		// Saved state takes precedence, so a recreated dialog keeps the values stored in
		// onSaveInstanceState.
		if (savedInstanceState != null)
		{
			event = savedInstanceState.getParcelable("event");
			performances = savedInstanceState.getParcelableArrayList("performances");
			markerClickMode = savedInstanceState.getBoolean("marker_click", false);
		}
		else if (getIntent().getExtras() != null)
		{
			event = getIntent().getExtras().getParcelable("event");
			performances = getIntent().getExtras().getParcelableArrayList("performances");
			markerClickMode = getIntent().getExtras().getBoolean("marker_click", false);
		}
	}

	public static void start(Activity activity, Event event, ArrayList<Performance> performances, EventCategory category, boolean markerClickMode)
	{
		Intent intent = new Intent(activity, PerformancesMapDialogActivity.class);
		intent.putExtra("event", event);
		intent.putParcelableArrayListExtra("performances", performances);
		intent.putExtra("marker_click", markerClickMode);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before setupMap, which looks up the MapView in it.
		setContentView(R.layout.performances_map_dialog_activity);

		readArguments(savedInstanceState);

		setupMap(savedInstanceState);

		setupCloseButton();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 60)
		{
			// An empty result array, which comes from a cancelled request, is treated like a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				mapView.getMapAsync(new OnMapReadyCallback()
				{
					@Override
					@SuppressLint("MissingPermission")
					public void onMapReady(GoogleMap googleMap)
					{
						googleMap.setMyLocationEnabled(true);
						googleMap.getUiSettings().setMyLocationButtonEnabled(true);
					}
				});
			}
			else
			{
				mapView.getMapAsync(new OnMapReadyCallback()
				{
					@Override
					@SuppressLint("MissingPermission")
					public void onMapReady(GoogleMap googleMap)
					{
						googleMap.setMyLocationEnabled(false);
						googleMap.getUiSettings().setMyLocationButtonEnabled(false);
					}
				});
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle mapViewBundle)
	{
		// The MapView writes into its own bundle, stored under the key setupMap reads back.
		Bundle mapViewSaveState = new Bundle(mapViewBundle);
		mapView.onSaveInstanceState(mapViewSaveState);
		mapViewBundle.putBundle("mapViewSaveState", mapViewSaveState);

		super.onSaveInstanceState(mapViewBundle);

		// These keys match readArguments, which reads them first when the dialog is recreated.
		mapViewBundle.putParcelable("event", event);
		mapViewBundle.putParcelableArrayList("performances", performances);
		mapViewBundle.putBoolean("marker_click", markerClickMode);
	}
}
