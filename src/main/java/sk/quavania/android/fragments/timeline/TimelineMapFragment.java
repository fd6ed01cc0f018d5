/*
 * Shows performances as clustered markers on a Google map, with a horizontal list of distinct
 * events below it, ordered by distance from the camera center. Once the MapView delivers the map,
 * the cluster manager is built and PerformancesLoadTask adds the performances in the background,
 * keeping one marker per event and venue pair. When it finishes, EventsLoadTask sorts the shared
 * performances list by distance from lastCenter and collects distinct events for EventListAdapter.
 * Camera moves record bounds and lastCenter and, after a 300 ms debounce, re-run the events task.
 * Location permission, the fused location client and the app's stored location or region decide
 * where the camera starts.
 */
package sk.quavania.android.fragments.timeline;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sk.quavania.android.R;
import sk.quavania.android.activities.EventDetailActivity;
import sk.quavania.android.activities.TimelineMapClusterDetailDialogActivity;
import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.entities.GeoLocation;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.dialog.SimpleDialog;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.RecyclerView;
import sk.quavania.library.ui.widget.TextView;

public class TimelineMapFragment extends AppBaseFragment {

	public interface MapReadyListener {
		void onReady();
	}

	/**
	 * Stored by reference from setPerformances; EventsLoadTask sorts this same list in place on a
	 * background thread, so the caller's list is reordered.
	 */
	private ArrayList<Performance> performances;
	private GoogleMap googleMap;
	private com.google.maps.android.clustering.ClusterManager<Performance> clusterManager;
	private RecyclerView recyclerView;
	private EventListAdapter eventAdapter;
	/**
	 * Backing list of EventListAdapter; its contents are replaced in EventsLoadTask.onPostExecute,
	 * and the list object itself is kept.
	 */
	private ArrayList<Event> events = new ArrayList<Event>();
	/**
	 * Performances already handed to clusterManager; it also serves as the lock between
	 * PerformancesLoadTask and the clearing in setPerformances.
	 */
	private ArrayList<Performance> loadedPerformances = new ArrayList<Performance>();
	private View loadingView;
	private View emptyView;
	private MapView mapView;
	private View recyclerHolder;
	private View recyclerCoverToggle;
	private TextView recyclerCoverToggleText;
	private ImageView recyclerCoverToggleArrow;
	private View mapLoadingView;
	LatLngBounds bounds;
	/**
	 * Null until the first camera change, and startEventsTask does nothing while it is null.
	 */
	LatLng lastCenter;
    private GoogleApiClient apiClient;
	/**
	 * Called at the end of onCreateContent, after initMap has only requested the map
	 * asynchronously, so onMapReady may not have run yet.
	 */
	private MapReadyListener readyListener;
	private View recyclerCoverLoading;

	PerformancesLoadTask performancesTask;

	EventsLoadTask eventsTask;

	public TimelineMapFragment() {

	}

	private void restoreState(Bundle savedInstanceState) {

	}

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int cause) {
            apiClient.disconnect();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Location location = null;
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }

            if (location == null) {
                moveCameraToUserLocation();
            } else {
                // Arguments are passed as longitude first, then latitude.
                GeoLocation geoLocation = new GeoLocation(location.getLongitude(), location.getLatitude());
                getApp().setLastKnownLocation(geoLocation);
                moveCameraToUserLocation();
            }
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            apiClient.disconnect();
            moveCameraToUserLocation();
        }
    };

    /**
     * googleMap must already be assigned by onMapReady. With no stored location, or either
     * coordinate at 0, the camera centers on the app region at zoom 5.6; otherwise it centers on
     * the location at zoom 8. moveCamera jumps to the center instantly and animateCamera then
     * animates only the zoom.
     */
    private void moveCameraToUserLocation() {
        GeoLocation location = getApp().getLastKnownLocation();

        if (location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0) {
            LatLngBounds region = getApp().getRegion();
            // Without a venue to show, the camera stays where it is.
            if (region == null)
                return;
            LatLng latLng = region.getCenter();
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(5.6f));
        } else {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(8.0f));
        }
    }

    private void setupClusterManager() {
		com.google.maps.android.MarkerManager markerManager = new com.google.maps.android.MarkerManager(googleMap);

		clusterManager = new com.google.maps.android.clustering.ClusterManager<Performance>(getContext(), googleMap, markerManager);
		final TimelineMarkerRenderer renderer = new TimelineMarkerRenderer(getContext(), googleMap, clusterManager);
		clusterManager.setRenderer(renderer);

		clusterManager.setOnClusterItemClickListener(new com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<Performance>() {
			@Override
			public boolean onClusterItemClick(Performance performance) {
				// A single marker opens the event detail for the performance's event, using that
				// event's own locality and category.
				EventDetailActivity.startFromFragment(TimelineMapFragment.this, performance.getEvent().getEventOutId(),  performance.getEvent().getLocality(), performance.getEvent().getCategory());
				return true;
			}
		});
		clusterManager.setOnClusterClickListener(new com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<Performance>() {
			@Override
			public boolean onClusterClick(com.google.maps.android.clustering.Cluster<Performance> cluster) {
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();

				// This zoom threshold of 14 matches the one that turns clustering off in the
				// camera listener below.
				if (googleMap.getCameraPosition().zoom < 14) {
					Venue venue = null;
					boolean similarVenue = true;

					// All items go into the bounds, and similarVenue stays true only if every
					// item's venue equals the first item's venue.
					for (Performance performance : cluster.getItems()) {
						bounds.include(performance.getPosition());

						if (venue == null) {
							venue = performance.getVenue();
						} else if (!venue.equals(performance.getVenue())) {
							similarVenue = false;
						}
					}

					// A cluster at one venue cannot be split by zooming, so its performances are
					// listed in the dialog instead.
					if (similarVenue) {
						TimelineMapClusterDetailDialogActivity.start(TimelineMapFragment.this, (ArrayList<Performance>) cluster.getItems());
					} else {
						// newLatLngBounds with 100 px padding can throw IllegalStateException; the
						// same bounds are then tried again with no padding.
						try {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 100);
							googleMap.animateCamera(cameraUpdate);
						} catch (IllegalStateException ex) {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 0);
							googleMap.animateCamera(cameraUpdate);
						}
					}
				} else {
					// At zoom 14 or more, a cluster tap always lists its items in the dialog
					// instead of zooming.
					TimelineMapClusterDetailDialogActivity.start(TimelineMapFragment.this, (ArrayList<Performance>) cluster.getItems());
				}

				return true;

			}
		});

		// Routes marker taps to clusterManager so that the item and cluster listeners above are
		// called.
		googleMap.setOnMarkerClickListener(clusterManager);
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
				lastCenter = googleMap.getCameraPosition().target;

				// At zoom 14 or more clustering is turned off, so every performance gets its own
				// marker.
				renderer.setClusteringEnabled(googleMap.getCameraPosition().zoom < 14);

				// Debounce the list refresh while the camera keeps moving
				handler.removeCallbacks(refreshRunnable);
				handler.postDelayed(refreshRunnable, 300);
			}
		});
	}

	/**
	 * Created with the Looper of the thread that constructs the fragment, which is where
	 * refreshRunnable is posted.
	 */
	Handler handler = new Handler();

	/**
	 * Runs once the camera has stopped for 300 ms. It rebuilds the event list and re-clusters only
	 * when data exists and no performances load is in flight, because that load runs the same
	 * steps itself when it finishes.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshAdapter();

			if (performances != null && !isPerformancesTaskRunning()) {
				startEventsTask();
				clusterManager.cluster();
			}

		}
	};

	private void initMap(Bundle savedInstanceState) {
		loadingView = findViewById(R.id.loading);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		eventAdapter = new EventListAdapter();
		recyclerView.setAdapter(eventAdapter);
		emptyView = findViewById(R.id.empty_view);
		mapView = (MapView) findViewById(R.id.mapView);
		mapLoadingView = findViewById(R.id.mapViewLoadingText);
		// Initializes the Maps SDK so CameraUpdateFactory can be used before the map is ready.
		MapsInitializer.initialize(getContext());

		Bundle mapViewState = null;

		if (savedInstanceState != null) {
			// This key matches the one that onSaveInstanceState writes the MapView's own state
			// under.
			mapViewState = savedInstanceState.getBundle("mapViewSaveState");
		}

		mapView.onCreate(mapViewState);
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap gMap) {
				googleMap = gMap;

				gMap.getUiSettings().setCompassEnabled(true);
				gMap.getUiSettings().setZoomControlsEnabled(true);

				// With the permission granted, the my-location layer is shown and the API client
				// is connected to get a fix. Otherwise, if the request was already made, the
				// camera is only positioned. If not, an explanatory dialog is shown, and the
				// request with code 66 starts when it is dismissed.
				if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					gMap.setMyLocationEnabled(true);
					gMap.getUiSettings().setMyLocationButtonEnabled(true);
					initGoogleApiClient();
				} else {
					if (isLocationEnabled()) {
						moveCameraToUserLocation();
					} else {
						SimpleDialog dialog = new SimpleDialog();
						dialog.setTitle(getContext(), R.string.timeline_map_location_permission_ask_dialog_title);
						dialog.setMessage(getContext(), R.string.timeline_map_location_permission_ask_dialog_message);
						dialog.setButtonText(getContext(), R.string.timeline_map_location_permission_ask_dialog_ok);

                        dialog.setSimpleDialogDismissListener(new SimpleDialog.SimpleDialogDismissListener() {
                            @Override
                            public void onSimpleDialogDismiss() {
                                requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION}, 66);
                                markLocationPermissionRequested();
                            }
                        });

						dialog.show(getChildFragmentManager());
					}
				}

				// The performances load starts here only if setPerformances already ran; a later
				// setPerformances starts it itself, because clusterManager is then non-null.
				setupClusterManager();
				refreshAdapter();
				if (performances != null) {
					startPerformancesTask();
				}
			}
		});

		initRecyclerCover();
	}

	private void initRecyclerCover() {
		recyclerHolder = findViewById(R.id.recycler_holder);
		recyclerCoverToggle = findViewById(R.id.recycler_cover_show_hide);
		recyclerCoverToggleText = (TextView) findViewById(R.id.recycler_cover_show_hide_text);
		recyclerCoverToggleArrow = (ImageView) findViewById(R.id.recycler_cover_show_hide_arrow);
		recyclerCoverLoading = findViewById(R.id.recycler_cover_loading);
		recyclerCoverToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recyclerHolder.getVisibility() == View.VISIBLE) {
					// Collapsing or expanding takes 100 ms, and the arrow, label and list
					// visibility change only after the animation finishes.
					ExpandCollapseAnimation.collapse(recyclerHolder, 100, new ExpandCollapseAnimation.CollapseListener() {
						@Override
						public void onCollapseFinish() {
							recyclerCoverToggleArrow.setImageResource(R.drawable.ic_bracket_blue_up);
							recyclerCoverToggleText.setText(getText(R.string.timeline_map_list_show));
							recyclerView.setVisibility(View.GONE);
						}
					});
				} else {
					ExpandCollapseAnimation.expand(recyclerHolder, 100, new ExpandCollapseAnimation.ExpandListener() {
						@Override
						public void onExpandFinish() {
							recyclerCoverToggleArrow.setImageResource(R.drawable.ic_bracket_blue_down);
							recyclerCoverToggleText.setText(getText(R.string.timeline_map_list_hide));
							recyclerView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});

		// Runs the toggle once during setup, so the starting state is the opposite of the holder's
		// visibility in the layout.
		recyclerCoverToggle.performClick();
	}

	private boolean isLocationEnabled() {
		// Returns the flag that markLocationPermissionRequested sets through the app, not the
		// device's location setting.
		return getApp().isLocationPermissionAsked();
	}

	private class EventListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<EventListAdapter.EventViewHolder> {

        @Override
        public int getItemCount() {
            return events.size();
        }

		@NonNull
		@Override
		public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EventViewHolder(getLayoutInflater().inflate(R.layout.timeline_map_event_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull EventViewHolder eventViewHolder, final int position) {
			Event event = events.get(position);
			// The holder's previous image URL is passed to loadImage before the field is
			// overwritten with the new one.
			getApp().loadImage(event.getImageUrl(), eventViewHolder.imageView, eventViewHolder.imageUrl);
			eventViewHolder.imageUrl = event.getImageUrl();

			// When the category tree is loaded and has a top category for the event, that top
			// category is used; otherwise AppCategory.findCategory receives null.
			AppCategory category = AppCategory.findCategory(getApp().isCategoryTreeLoaded() && getApp().getCategoryTree().getTopCategoryForCategory(event.getCategory()) != null ? getApp().getCategoryTree().getTopCategoryForCategory(event.getCategory()) : null);
			eventViewHolder.iconView.setImageResource(category.getIconResId());
			eventViewHolder.nameText.setText(event.getName());


			eventViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read again when the row is tapped, and the bounds check
					// skips the tap if events has shrunk since binding.
					if (events != null && events.size() > 0) {
						if (events.size() > position) {
							Event event = events.get(position);
							EventDetailActivity.startFromFragment(TimelineMapFragment.this, event.getId(), event.getLocality(), event.getCategory());
						}
					}
				}
			});

			int primaryColor = getResources().getColor(category.getPrimaryColor());
			eventViewHolder.strapHeader.setBackgroundColor(primaryColor);
		}

		class EventViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

			private View rootView;
			private ImageView imageView;
			private View strapHeader;
			private ImageView iconView;
			private TextView nameText;
			private String imageUrl;

			public EventViewHolder(View view) {
				super(view);

				this.rootView = view;
				imageView = (ImageView) view.findViewById(R.id.image);
				strapHeader = view.findViewById(R.id.strap_header);
				iconView = (ImageView) view.findViewById(R.id.icon);
				nameText = (TextView) view.findViewById(R.id.name_text);
			}
		}
	}

	private void startPerformancesTask() {
		if (isPerformancesTaskRunning()) {

		}

		// Cancelling the previous task makes its loop stop at its next isCancelled check, so only
		// the newest task keeps adding markers.
		if (performancesTask != null) {
			performancesTask.cancel(true);
		}

		performancesTask = new PerformancesLoadTask();
		performancesTask.execute();
	}

	private class PerformancesLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... ignored) {
			for (Performance performance : performances) {
				// The lock is taken for each performance, so setPerformances can clear the markers
				// and loadedPerformances between two additions but never during one.
				synchronized (loadedPerformances) {
				if (isCancelled()) {
					return null;
				}

				// Skips null or event-less entries and ones already loaded, then also skips any
				// whose event and venue both equal a loaded one. Two times of the same event at
				// the same venue give one marker.
				if (performance != null && performance.getEvent() != null && !loadedPerformances.contains(performance)) {
					boolean alreadyLoaded = false;

					for (Performance loadedPerformance : loadedPerformances) {
						if (performance.getEvent().equals(loadedPerformance.getEvent()) && performance.getVenue().equals(loadedPerformance.getVenue())) {
							alreadyLoaded = true;
							break;
						}
					}

					if (!alreadyLoaded) {
						clusterManager.addItem(performance);
						loadedPerformances.add(performance);
					}
				}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// After a completed load the markers are re-clustered, the empty view is updated from
			// the current events, and the event list is rebuilt.
			if (!isCancelled()) {
				clusterManager.cluster();
				updateEmptyView();
				startEventsTask();
			}

			// Clearing the reference makes isPerformancesTaskRunning false, so refreshRunnable can
			// rebuild the list again.
			performancesTask = null;
			mapLoadingView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
			mapLoadingView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPerformancesTaskRunning() {
		// A task counts as running until it is cancelled or its onPostExecute clears the
		// reference.
		return performancesTask != null && !performancesTask.isCancelled();
	}

	private boolean isEventsTaskRunning() {
		return eventsTask != null && !eventsTask.isCancelled();
	}

	private class EventsLoadTask extends AsyncTask<Void, Void, ArrayList<Event>> {

		/**
		 * Sorts the shared performances list in place, ascending by the distance SphericalUtil.computeDistanceBetween gives for
		 * lastCenter and each position. An IllegalArgumentException from the sort yields false,
		 * and the caller cancels the task.
		 */
		private boolean sortByDistance() {
			// lastCenter is read once, so every comparison in one sort uses the same center even
			// if the camera moves during the sort.
			final LatLng center = lastCenter;

			try {
				Collections.sort(performances, new Comparator<Performance>() {
					@Override
					public int compare(Performance lhs, Performance rhs) {
						double distance1 = SphericalUtil.computeDistanceBetween(center, lhs.getPosition());
						double distance2 = SphericalUtil.computeDistanceBetween(center, rhs.getPosition());

						if (distance1 == distance2) {
							return 0;
						} else if (distance1 < distance2) {
							return -1;
						} else {
							return 1;
						}
					}
				});
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected ArrayList<Event> doInBackground(Void... params) {
			ArrayList<Event> eventsToReturn = new ArrayList<Event>();

			if (isCancelled()) {
				return null;
			}

			if (!sortByDistance()) {
				cancel(true);
				return null;
			}

			// Walking the sorted list keeps the first occurrence of each event. With performances
			// of X at 1 km, Y at 2 km and X at 3 km, the result is [X, Y].
			for (Performance performance : performances) {
				if (isCancelled()) {
					return null;
				}

				if (performance.getEvent() != null && !eventsToReturn.contains(performance.getEvent())) {
					eventsToReturn.add(performance.getEvent());
				}
			}

			return eventsToReturn;
		}

		@Override
		protected void onPostExecute(ArrayList<Event> events) {
			super.onPostExecute(events);
			loadingView.setVisibility(View.GONE);
			recyclerCoverLoading.setVisibility(View.GONE);

			if (!isCancelled() && events != null) {
				// The contents are replaced in the existing list, because EventListAdapter reads
				// this same object.
				TimelineMapFragment.this.events.clear();
				TimelineMapFragment.this.events.addAll(events);
				eventAdapter.notifyDataSetChanged();

				updateEmptyView();
			}

			eventsTask = null;
		}

		@Override
		protected void onCancelled(ArrayList<Event> events) {
			// eventsTask stays assigned here, but a cancelled task does not count as running, so
			// startEventsTask can start a new one.
			super.onCancelled(events);
			loadingView.setVisibility(View.GONE);
			recyclerCoverLoading.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			recyclerCoverLoading.setVisibility(View.VISIBLE);
		}
	}

	private void startEventsTask() {
		// Sorting needs a camera center, so nothing starts before the first camera change.
		if (lastCenter == null) {
			return;
		}

		// While a task is running, a new request is dropped rather than replacing it, unlike
		// startPerformancesTask.
		if (isEventsTaskRunning()) {
			return;
		}

		if (eventsTask != null) {
			eventsTask.cancel(true);
		}

		eventsTask = new EventsLoadTask();
		eventsTask.execute();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 66 matches the request made when the explanatory dialog is dismissed. A grant
            // connects the location client, and a denial positions the camera from stored data.
            case 66:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	initGoogleApiClient();
                } else {
					moveCameraToUserLocation();
                }

                break;
        }
    }

    private void markLocationPermissionRequested() {
		getApp().setLocationPermissionAsked();
	}

	private void updateEmptyView() {
		// Emptiness is judged by the collected events, not by the performances or markers.
		if (events.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void initGoogleApiClient() {
        // Any exception while building or connecting the client falls back to positioning the
        // camera from stored data.
        try {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(connectionCallbacks);
            builder.addOnConnectionFailedListener(connectionFailedListener);
            apiClient = builder.build();
            apiClient.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
			moveCameraToUserLocation();
        }
	}

	/**
	 * Before the map is ready, clusterManager is null and the list is only stored, and onMapReady
	 * starts the load. Afterwards any running load is cancelled, the markers and loaded set are
	 * cleared under the lock, and a new load starts.
	 */
	public void setPerformances(ArrayList<Performance> performances) {
		this.performances = performances;

		if (clusterManager != null) {
			if (performancesTask != null) {
				performancesTask.cancel(true);
			}
			synchronized (loadedPerformances) {
				clusterManager.clearItems();
				loadedPerformances.clear();
			}
			startPerformancesTask();
		}
	}

	public void refreshAdapter() {
		if (eventAdapter != null) {
			eventAdapter.notifyDataSetChanged();
		}
	}

	public void setReadyListener(MapReadyListener readyListener) {
		this.readyListener = readyListener;
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);
		// The layout must be set before initMap, which looks up all of its views.
		setContentView(R.layout.timeline_map_fragment);
		restoreState(savedInstanceState);
		initMap(savedInstanceState);

		if (readyListener != null) {
			readyListener.onReady();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A MapView needs its host's lifecycle calls forwarded to it; this and the overrides below
		// do that.
		mapView.onDestroy();
		if (apiClient != null) {
			apiClient.disconnect();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// The MapView writes into its own bundle, which is stored under the key that initMap reads
		// back.
		Bundle mapViewSaveState = new Bundle(outState);
		mapView.onSaveInstanceState(mapViewSaveState);
		outState.putBundle("mapViewSaveState", mapViewSaveState);
		super.onSaveInstanceState(outState);
	}
}
