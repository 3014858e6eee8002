/*
 * Shows offices and sponsor points as markers on a Google Map, lets the user search an address or
 * an office name, and opens the info window of the nearest office or sponsor point. onResume
 * connects the location client and starts GetOffices. That task loads the sponsors, their logo
 * files and points, and the office list once, then fills the markers, the name autocomplete, the
 * type spinner and the sponsor buttons. The shared state is offices (the full list), allOffices
 * (the offices that got a marker) and mMarkers, whose first entries line up with allOffices;
 * addMarkersToMap rebuilds the last two together, and onCameraChange empties the markers below
 * zoom 14. Until offices arrive, typed text is geocoded into address suggestions; after that,
 * office names are suggested instead.
 */
package com.zenrilix.crtm.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrilix.crtm.nfc.banner.BannerTask;
import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.controller.KeyStoreController;
import com.zenrilix.crtm.nfc.controller.NavigationController;
import com.zenrilix.crtm.nfc.model.Office;
import com.zenrilix.crtm.nfc.model.Poi;
import com.zenrilix.crtm.nfc.model.Sponsor;
import com.zenrilix.crtm.nfc.ws.OfficesResponse;
import com.zenrilix.crtm.nfc.ws.PoiResponse;
import com.zenrilix.crtm.nfc.ws.SponsorResponse;
import com.zenrilix.crtm.nfc.ws.WebServicesNFC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the marker, info window, camera and my-location listener, and as the
 * location client's connection and location callback; several of these callbacks are left empty.
 */
public class Oficinas2MapActivity extends CRTMFragmentActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraChangeListener {

	private GoogleMap mMap;
	private LocationClient mLocationClient;
	/**
	 * Coordinates of the latest geocoded suggestions, written by AnotherLocationsTask in the same
	 * order as the strings it returns, so a suggestion's list position indexes its location here.
	 */
	private ArrayList<Location> locations;
	/**
	 * The geocode task running for the typed text, or null once it has finished.
	 */
	private AnotherLocationsTask locationsTask;
	/**
	 * Appended to every typed query before geocoding, so the text abc is sent as "abc, Madrid,
	 * Spain".
	 */
	private String city = ", Madrid, Spain";
	/**
	 * Markers now on the map: first one per entry of allOffices in the same order, then one per
	 * sponsor point; emptied whenever the map is cleared by this code.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private Spinner spinnerTipos;
	private ViewGroup mContainerSponsorsViewLeft;
	private ViewGroup mContainerSponsorsViewRight;
	AsyncTask<LatLng, Void, List<Office>> changeMarkersTask;

	AutoCompleteTextView tvSearch;

	private View loading;

	/**
	 * Update request sent in onConnected; delivered fixes go to onLocationChanged, while the rest
	 * of the code reads positions through getLastLocation.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Full office list from the service, null until GetOffices succeeds; once set, it switches the
	 * search field from address geocoding to office names.
	 */
	private OfficesResponse offices;
	/**
	 * Offices that received a marker in the last addMarkersToMap run, in marker order;
	 * customSearch and the info window adapter search only these.
	 */
	private OfficesResponse allOffices;

	/**
	 * Sponsors with their downloaded points, loaded once by GetOffices; the logo of the sponsor at
	 * list position i is stored as sponsor<i>.dat in the app's files directory.
	 */
	private SponsorResponse sponsors;

	/**
	 * The running GetOffices task, cancelled in onDestroy and reset to null when it completes.
	 */
	private AsyncTask<Void, Void, OfficesResponse> task = null;

	/**
	 * Office type picked in spinnerTipos; the empty string shows every type.
	 */
	String filterType = "";
	/**
	 * Type argument passed to DataController.getOffices when the office list is fetched.
	 */
	private int OFFICE_TYPE = 0;

	/**
	 * Zoom level at and above which markers are shown; onCameraChange clears them below it.
	 */
	private final int MAX_ZOOM = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oficinas);
		// The map is looked up here and again in onResume, since getMap may return null when the
		// fragment is not ready.
		setUpMapIfNeeded();
		setUpSections();
		setUpBanner();

		MyApplication.sendAnalyticsScreenView(MyApplication.GA_SCREEN_OFFICE);

		loading = findViewById(R.id.loading);

		tvSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewOficinas);

		if (task != null) {
			task.cancel(true);
		}

		mContainerSponsorsViewLeft = (ViewGroup) findViewById(R.id.sponsorContainerLeft);
		mContainerSponsorsViewRight = (ViewGroup) findViewById(R.id.sponsorContainerRight);

		Button buttonBuscar = (Button) findViewById(R.id.buttonBuscar);
		buttonBuscar.setText(R.string.elmasproximo);

		// Gaining focus forces the keyboard open; losing it hides the keyboard at once and again
		// 100 ms later through Hook, and sets the window to keep it hidden.
		tvSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				if (tvSearch == v)
				{
					if (hasFocus)
					{
						 InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.showSoftInput(tvSearch, InputMethodManager.SHOW_FORCED);
					}
					else
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						new Hook().execute();
					}
					
				}
			}
		});
		tvSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change cancels the previous suggestion task and starts a new geocode
				// of up to 5 results. A cancelled AsyncTask does not run onPostExecute, so only
				// the latest task replaces the adapter. Once the offices are loaded the field
				// suggests their names instead.
				if (offices != null)
					return;
				if (locationsTask != null)
					locationsTask.cancel(true);
				locationsTask = new AnotherLocationsTask();
				locationsTask.execute();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Listener used while geocoded suggestions are shown; setAutocompleteTextView replaces it
		// with the office-name listener once offices load.
		tvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// locations is written by the background task, so a click can arrive for a
				// position it does not hold; such clicks are ignored.
				if (locations == null || position >= locations.size())
					return;

				Geocoder fwdGeocoder = new Geocoder(getApplicationContext(),
						Locale.getDefault());
				List<Address> addresses = null;
				try {

					// The typed text is geocoded again for one result to get the full address text
					// to show.
					addresses = fwdGeocoder.getFromLocationName(
							tvSearch.getText().toString() + city, 1);
					if (addresses == null || addresses.size() < 1) {
						Toast.makeText(getApplicationContext(), "Sin resultados",
								Toast.LENGTH_LONG).show();
						return;
					}

					Address addr = addresses.get(0);

					// The inner Location only carries the coordinate text as its provider name,
					// and the copy starts at 0,0, so the coordinates are set on the next two
					// lines.
					Location loc = new Location(new Location(
							addr.getLatitude() + "," + addr.getLongitude()));
					loc.setLatitude(addr.getLatitude());
					loc.setLongitude(addr.getLongitude());

					String addresstext = "";
					int addrindex = 0;
					for (addrindex = 0; addrindex < addr
							.getMaxAddressLineIndex(); ++addrindex) {
						addresstext += addr.getAddressLine(addrindex) + ", ";
					}
					addresstext += addr.getAddressLine(addrindex);
					// Setting the text fires onTextChanged, which starts a new suggestion task
					// while offices is still null.
					tvSearch.setText(addresstext);
					tvSearch.clearFocus();
					customSearch(new LatLng(loc.getLatitude(), loc
							.getLongitude()));

				} catch (IOException e) {

				}

				// This also runs after the try, so a successful geocode is followed by a second
				// search from the clicked suggestion's own coordinates; an IOException skips
				// straight to it, while the no-results case has already returned.
				customSearch(new LatLng(locations.get(position).getLatitude(),
						locations.get(position).getLongitude()));
			}
		});

		// Pressing the keyboard's action key runs the same geocode-and-search as searchOficina and
		// always reports the action as handled by returning true.
		tvSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						String addresstext = "";

						InputMethodManager inputMethodManager = (InputMethodManager) Oficinas2MapActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						// The keyboard is requested again for the field; on success, clearFocus
						// below triggers the focus listener that hides it.
						inputMethodManager.showSoftInput(view, 0);

						Geocoder fwdGeocoder = new Geocoder(
								getApplicationContext(), Locale.getDefault());
						List<Address> addresses = null;
						try {
							addresses = fwdGeocoder
									.getFromLocationName(tvSearch.getText()
											.toString() + city, 1);

							if (addresses == null || addresses.size() < 1) {
								Toast.makeText(getApplicationContext(),
										"No results for this search",
										Toast.LENGTH_LONG).show();
								return true;
							}

							Address addr = addresses.get(0);

							Location loc = new Location(new Location(
									addr.getLatitude() + "," + addr.getLongitude()));
							loc.setLatitude(addr.getLatitude());
							loc.setLongitude(addr.getLongitude());

							addresstext = "";
							int addrindex = 0;
							for (addrindex = 0; addrindex < addr
									.getMaxAddressLineIndex(); ++addrindex) {
								addresstext += addr.getAddressLine(addrindex)
										+ ", ";
							}
							addresstext += addr.getAddressLine(addrindex);

							tvSearch.setText(addresstext);
							tvSearch.clearFocus();

							customSearch(new LatLng(loc.getLatitude(), loc
									.getLongitude()));

						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Error",
									Toast.LENGTH_LONG).show();
							tvSearch.setText("");
						}

						return true;
					}
				});

		spinnerTipos = (Spinner) findViewById(R.id.spinnerTipos);
	}

	/**
	 * Button handler that geocodes the typed text plus city to one address, shows that address in
	 * the field and opens the nearest office; no result only shows a toast, and any exception
	 * shows an error and clears the field.
	 */
	public void searchOficina(View view) {
		Geocoder fwdGeocoder = new Geocoder(getApplicationContext(),
				Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = fwdGeocoder.getFromLocationName(tvSearch.getText()
					.toString() + city, 1);
			if (addresses == null || addresses.size() < 1) {
				Toast.makeText(getApplicationContext(), "No hay resultados",
						Toast.LENGTH_LONG).show();
				return;
			}

			Address addr = addresses.get(0);

			Location loc = new Location(new Location(addr.getLatitude() + ","
					+ addr.getLongitude()));
			loc.setLatitude(addr.getLatitude());
			loc.setLongitude(addr.getLongitude());

			String addresstext = "";
			int addrindex = 0;
			for (addrindex = 0; addrindex < addr.getMaxAddressLineIndex(); ++addrindex) {
				addresstext += addr.getAddressLine(addrindex) + ", ";
			}
			addresstext += addr.getAddressLine(addrindex);
			tvSearch.setText(addresstext);
			tvSearch.clearFocus();
			customSearch(new LatLng(loc.getLatitude(), loc.getLongitude()));

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG)
					.show();
			tvSearch.setText("");
		}
	}

	/**
	 * Fills the top section spinner, preselects entry 2 and sends each selection, and each home
	 * button click, to NavigationController with this activity and the spinner.
	 */
	private void setUpSections() {
		final Spinner seccion = (Spinner) findViewById(R.id.spinnerSeccion);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.secciones_array, R.layout.spinner_item_top);
		adapter.setDropDownViewResource(R.layout.spinner_item_top_dropdown);
		seccion.setAdapter(adapter);
		seccion.setSelection(2);
		seccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				NavigationController.getInstance().navigateTo(position, Oficinas2MapActivity.this, seccion);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.buttonHome).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NavigationController.getInstance().navigateTo(NavigationController.s_HOME,
								Oficinas2MapActivity.this, seccion);
					}
				});
		ImageView imageTitle = (ImageView) findViewById(R.id.imageIconTopBar);
		imageTitle.setImageResource(R.drawable.i);
	}

	// Method that computes the nearest office to coordinate and opens its
	// custom info window
	private void customSearch(LatLng coordinate) {
		// The query point as a Location, so that Location.distanceTo can give the metres to each
		// office.
		Location clatlng = new Location("");
		clatlng.setLatitude(coordinate.latitude);
		clatlng.setLongitude(coordinate.longitude);

		// allOffices stays null until addMarkersToMap has run with loaded offices, so this case
		// shows the offices loading error.
		if (allOffices == null) {
			Toast.makeText(getApplicationContext(), R.string.errorcargaoficinas,
					Toast.LENGTH_SHORT).show();
			return;
		}

		List<Office> tmpOffices = allOffices.getOffices();

		if (tmpOffices == null) {
			return;
		}
		if (tmpOffices.size() == 0) {
			return;
		}
		Location first = new Location("");
		first.setLatitude((tmpOffices.get(0)).getLatitude());
		first.setLongitude((tmpOffices.get(0)).getLongitude());

		int nearest = 0;
		float minDist = first.distanceTo(clatlng);

		// Linear scan that starts with office 0 as best and compares offices 1 to size-1; with
		// distances 500, 300 and 700 m, nearest ends as 1. Only a strictly smaller distance wins,
		// so on a tie the earliest office is kept.
		for (int i = 0; i < tmpOffices.size() - 1; ++i) {
			Office o = tmpOffices.get(i + 1);
			Location temp = new Location("");
			temp.setLatitude(o.getLatitude());
			temp.setLongitude(o.getLongitude());
			float tempDist = temp.distanceTo(clatlng);

			if (tempDist < minDist) {
				nearest = i + 1;
				minDist = tempDist;
			}
		}

		// The index of the nearest office is used directly as a marker index. This relies on
		// addMarkersToMap adding one marker per entry of allOffices, in the same order, before any
		// sponsor marker. So the first allOffices.size() markers are the office markers. Below
		// zoom 14 the markers are gone, so they are added again first.
		if (mMarkers.isEmpty()) {
			addMarkersToMap();
		}
		Marker marker = mMarkers.get(nearest);
		marker.showInfoWindow();

	}

	// Method that computes the sponsor's nearest point to coordinate and
	// opens its custom info window
	private void customSearchSponsor(LatLng coordinate, Sponsor sponsor) {
		Location clatlng = new Location("");
		clatlng.setLatitude(coordinate.latitude);
		clatlng.setLongitude(coordinate.longitude);

		// A missing sponsor or point list shows the sponsor loading error.
		if (sponsor == null || sponsor.getPois() == null) {
			Toast.makeText(getApplicationContext(), R.string.errorcargasponsors,
					Toast.LENGTH_SHORT).show();
			return;
		}

		List<Poi> tmpPois = sponsor.getPois();

		if (tmpPois == null) {
			return;
		}
		if (tmpPois.size() == 0) {
			return;
		}
		Location first = new Location("");
		first.setLatitude((tmpPois.get(0)).getLatitude());
		first.setLongitude((tmpPois.get(0)).getLongitude());

		// Same strict-minimum scan as customSearch, but it keeps the Poi itself because sponsor
		// markers have no fixed index.
		Poi nearest = tmpPois.get(0);
		float minDist = first.distanceTo(clatlng);

		int i = 0;
		for (i = 0; i < tmpPois.size() - 1; ++i) {
			Poi o = tmpPois.get(i + 1);
			Location temp = new Location("");
			temp.setLatitude(o.getLatitude());
			temp.setLongitude(o.getLongitude());
			float tempDist = temp.distanceTo(clatlng);

			if (tempDist < minDist) {
				nearest = o;
				minDist = tempDist;
			}
		}

		// The marker is found by comparing its title with the point's address, ignoring case; the
		// first match opens, and with no match, for example when the markers were cleared below
		// zoom 14, nothing opens.
		int ni = 0;
		for (; ni < mMarkers.size(); ++ni) {
			Marker marker = mMarkers.get(ni);
			if (marker.getTitle().equalsIgnoreCase(nearest.getAddress())) {
				marker.showInfoWindow();
				break;
			}
		}
	}

	public void showConsultas(View v) {
		Intent intent = new Intent(this, SeleccionMetodoPagoActivity.class);
		startActivity(intent);
	}

	public void showOficinasGestion(View v) {
		// Starts a new instance of this same activity.
		Intent intent = new Intent(this, Oficinas2MapActivity.class);
		startActivity(intent);
	}

	public void showMisTarjetas(View v) {
		Toast.makeText(getApplicationContext(), "Pendiente de diseño",
				Toast.LENGTH_SHORT).show();
	}

	public void comprarTitulos(View view) {
		Toast.makeText(getApplicationContext(), "Para un futuro",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		// Connecting leads to onConnected, which requests updates and moves the camera.
		mLocationClient.connect();
		// A new GetOffices runs on every resume; it fetches sponsors and offices only while they
		// are still null, and otherwise redraws from the loaded data.
		task = new GetOffices().execute();
	}

	@Override
	protected void onPause() {
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only the offices task is cancelled here; task is null once it has finished.
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	private void setUpMapIfNeeded() {
		// When getMap returns null, mMap stays null and the next onResume tries again.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
				// Enables the my-location layer and its button, whose clicks go to
				// onMyLocationButtonClick.
				mMap.setMyLocationEnabled(true);
				mMap.setOnMyLocationButtonClickListener(this);
			}
		}
	}

	/**
	 * This walks the map fragment's views by child position (0, 0, 1, 0) to reach the zoom layout.
	 * It then pins that layout to the bottom centre with a bottom margin of width/5, for example
	 * 20 px for a width of 100.
	 */
	private void resetMyPositionButton() {
		ViewGroup mapContainer = (ViewGroup) findViewById(R.id.mapContainer);
		ViewGroup mapView = (ViewGroup) mapContainer.getChildAt(0);
		ViewGroup mapMainFragment = (ViewGroup) mapView.getChildAt(0);
		ViewGroup mapMain2Fragment = (ViewGroup) mapMainFragment.getChildAt(1);
		View mapZoomLayout = mapMain2Fragment.getChildAt(0);

		int w = mapZoomLayout.getLayoutParams().width;
		int h = mapZoomLayout.getLayoutParams().height;

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
		p.setMargins(0, 0, 0, w / 5);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		mapZoomLayout.setLayoutParams(p);

	}

	/**
	 * Turns off the built-in zoom controls, installs the custom info window and routes marker,
	 * info window and camera events to this activity.
	 */
	private void setUpMap() {
		mMap.setOnCameraChangeListener(this);

		mMap.getUiSettings().setZoomControlsEnabled(false);
		// When called from onCreate, offices is still null, so this returns without drawing;
		// GetOffices draws the markers later.
		addMarkersToMap();
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);

		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		View mapView = mapFrag.getView();
		ViewTreeObserver vto = mapView.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
				}
			});
		}
	}

	/**
	 * Rebuilds all markers from offices and sponsors: it clears the map, adds office markers
	 * filtered by type and by the key store switches, then adds one marker per sponsor point with
	 * the sponsor's logo as icon. It changes nothing while offices or mMap is null.
	 */
	private void addMarkersToMap() {

		synchronized (this) {
			if (offices == null || mMap == null) {
				return;
			}

			// allOffices is rebuilt here as only the offices that get a marker. GetOffices keeps
			// the whole list in offices.
			allOffices = new OfficesResponse();
			allOffices.getOffices().clear();
			if (mMarkers == null) {
				mMarkers = new ArrayList<Marker>();
			}

			// The map and mMarkers are cleared together, so marker i always sits at index i of
			// allOffices for the offices added below.
			mMap.clear();
			mMarkers.clear();
			for (Office office : offices.getOffices()) {
				// Once a type is chosen in the spinner, only offices of that type are shown.
				if (!filterType.equals("") && !office.getType().equalsIgnoreCase(filterType)) {
					continue;
				}
				// An office is drawn only if its type is GESTION with the gestion switch on, or
				// INFORMACION with the informacion switch on; other types get no marker, even when
				// the spinner selects them.
				if ((office.getType().equalsIgnoreCase("GESTION") && KeyStoreController
						.getKeyStore(getApplicationContext())
						.getOficinasGestion(getApplicationContext()))
						|| (office.getType().equalsIgnoreCase("INFORMACION") && KeyStoreController
								.getKeyStore(getApplicationContext())
								.getOficinasInformacion(getApplicationContext()))) {
					allOffices.getOffices().add(office);

					// INFORMACION offices get the informacion icon and all others the gestion
					// icon; the first half of the test is implied by the second.
					int res = R.drawable.icon_gestion;
					if (!office.getType().equalsIgnoreCase("GESTION")
							&& office.getType().equalsIgnoreCase("INFORMACION")) {
						res = R.drawable.icon_informacion;
					}

					// The title is the office name and the snippet its opening time; render and
					// the name autocomplete find offices again through this title.
					Marker tempMarker = mMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(office.getLatitude(),
													office.getLongitude()))
									.title(office.getName())
									.snippet(office.getOpenTime())
									.icon(BitmapDescriptorFactory
											.fromResource(res)));
					mMarkers.add(tempMarker);
				}
			}

			if (sponsors != null && sponsors.getSponsor() != null) {
				for (int i = 0; i < sponsors.getSponsor().size(); i++) {
					Sponsor s = sponsors.getSponsor().get(i);

					Bitmap img = null;
					// The logo file name uses the sponsor's list position, matching the
					// sponsor<i>.dat files that GetOffices downloads.
					String filename = getApplicationContext().getFilesDir()
							.getAbsolutePath()
							+ "/sponsor"
							+ sponsors.getSponsor().indexOf(s) + ".dat";
					File f = new File(filename);
					if (f.exists()) {
						img = BitmapFactory.decodeFile(filename);
					}

					// Scales the logo to 60 by 35 pixels; if that throws, img keeps the unscaled
					// bitmap or null.
					try {
						img = Bitmap.createScaledBitmap(img, 60, 35, false);
					} catch (Exception ex) {
					}

					// An exception while adding one point skips only that point; one raised
					// outside the inner try, such as from getPois, skips the rest of the sponsor.
					try {
						for (int j = 0; j < s.getPois().size(); j++) {
							try {
								Poi p = s.getPois().get(j);
								// Point markers are titled with the point's address, which
								// customSearchSponsor and render match against.
								Marker tempMarker = mMap
										.addMarker(new MarkerOptions()
												.position(
														new LatLng(p
																.getLatitude(),
																p.getLongitude()))
												.title(p.getAddress())
												.snippet(p.getOpenTime())
												.icon(BitmapDescriptorFactory
														.fromBitmap(img)));
								mMarkers.add(tempMarker);
							} catch (Exception exc) {
							}
						}
					} catch (Exception ieee) {

					}
				}
			}

		}

	}

	/** Info window showing the office or sponsor badge, title and snippet. */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		// These a both viewgroups containing an ImageView with id "badge" and
		// two TextViews with id
		// "title" and "snippet".
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		private final View mContents = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);

		/**
		 * Because this returns a non-null view, the map uses it for the whole window and does not
		 * call getInfoContents.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		/**
		 * The views are inflated once and reused for every marker; title and snippet are always
		 * set, but the badge is only set when the title matches an office or a sponsor point,
		 * otherwise it keeps the previous marker's image.
		 */
		private void render(Marker marker, View view) {
			Office office = null;
			// Offices are matched by name, ignoring case; the extra toLowerCase calls do not
			// change the result.
			for (Office o : allOffices.getOffices()) {
				if (o.getName().toLowerCase()
						.equalsIgnoreCase(marker.getTitle().toLowerCase())) {
					office = o;
					break;
				}
			}

			// Searches every sponsor's points for one whose address equals the title; p is reset
			// to null after each miss, so a non-null p after the loops means s is the sponsor that
			// owns it.
			Sponsor s = null;
			Poi p = null;
			if (sponsors != null && sponsors.getSponsor() != null) {
				for (int i = 0; i < sponsors.getSponsor().size(); i++) {
					s = sponsors.getSponsor().get(i);
					for (int j = 0; j < s.getPois().size(); j++) {
						p = s.getPois().get(j);
						if (p.getAddress()
								.equalsIgnoreCase(marker.getTitle())) {
							break;
						}
						p = null;
					}
					if (p != null) {
						break;
					}
				}
			}

			if (office != null) {
				int res = R.drawable.icon_gestion;
				if (!office.getType().equalsIgnoreCase("GESTION")
						&& office.getType().equalsIgnoreCase("INFORMACION")) {
					res = R.drawable.icon_informacion;
				}
				((ImageView) view.findViewById(R.id.badge)).setImageResource(
						res);
			}

			// An office match takes priority; the sponsor logo is loaded from its file and scaled
			// like the marker icon.
			if (p != null && office == null) {
				Bitmap img = null;
				String filename = getApplicationContext().getFilesDir()
						.getAbsolutePath()
						+ "/sponsor"
						+ sponsors.getSponsor().indexOf(s) + ".dat";
				File f = new File(filename);
				if (f.exists()) {
					img = BitmapFactory.decodeFile(filename);
				}
				try {
					img = Bitmap.createScaledBitmap(img, 60, 35, false);
				} catch (Exception ex) {
				}
				((ImageView) view.findViewById(R.id.badge))
						.setImageBitmap(img);
			}
			
			// Set the title and snippet for the custom info window
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null && snippet.length() > 0) {
				snippetUi.setText(new SpannableString(snippet));
			} else {
				snippetUi.setText("");
			}
			// Every render moves the camera to the marker at zoom 15, which also brings the
			// markers back when the map was below zoom 14.
			centerCamera(marker);
		}
	}

	private boolean checkReady() {
		if (mMap == null) {
			return false;
		}
		return true;
	}

	/**
	 * Removes everything from the map but leaves mMarkers as it was.
	 */
	public void onClearMap(View view) {
		if (!checkReady()) {
			return;
		}
		mMap.clear();
	}

	public void onResetMap(View view) {
		if (!checkReady()) {
			return;
		}
		mMap.clear();
		addMarkersToMap();
	}

	/**
	 * Lays every current marker flat against the map.
	 */
	public void onToggleFlat(View view) {
		if (!checkReady()) {
			return;
		}
		for (final Marker marker : mMarkers) {
			marker.setFlat(true);
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// We return false to indicate that we have not consumed the event
		// and that we wish
		// for the default behavior to occur (which is for the camera to move
		// such that the
		// marker is centered and for the marker's info window to open, if it
		// has one).

		final Handler handler = new Handler();
		// Bounce animation: every 16 ms the anchor's vertical value is set to 1 + 2v, where v = 1
		// - bounce(t) and t is the elapsed time over 1500 ms. At t = 0, v is 1 and the anchor is
		// 3, which draws the icon's bottom two icon heights above its point; as the bounce reaches
		// 1, v falls to 0 and the icon rests on its point.
		final long start = SystemClock.uptimeMillis();
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = elapsed / (float) duration;
				float v = Math.max(1 - interpolator.getInterpolation(t), 0);
				marker.setAnchor(0.5f, 1 + 2 * v);

				// Reposting stops once v reaches 0; Math.max keeps v from going negative.
				if (v > 0.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				}
			}
		});

		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * The client is created once and reused across resumes, with this activity receiving its
	 * connection callbacks.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this,
					this);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates are requested on every connect; the position itself is read later through
		// getLastLocation.
		mLocationClient.requestLocationUpdates(REQUEST, this);
		// With no enabled provider or no last fix, checkGPS shows a toast and the camera goes to a
		// fixed coordinate at zoom 15.
		if (!checkGPS()) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(40.416681, -3.703305), 15);
			mMap.animateCamera(cameraUpdate);
			return;
		} else {
			if (mLocationClient.getLastLocation() != null) {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// With a fix but the network provider off, the error_localizacion_inexacta message
				// is shown before the camera moves to the fix.
				if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_localizacion_inexacta),
							Toast.LENGTH_LONG).show();
				}
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(mLocationClient.getLastLocation()
								.getLatitude(), mLocationClient
								.getLastLocation().getLongitude()), 15);
				mMap.animateCamera(cameraUpdate);
			}
		}
	}

	/**
	 * Fills spinnerTipos with the types from offices.getOfficesType(); it needs offices to be
	 * non-null, which GetOffices ensures before calling it.
	 */
	private void setSpinnerCategorias() {
		ArrayAdapter<String> lista2 = new ArrayAdapter<String>(this,
				R.layout.spinner_mapa, offices.getOfficesType());
		lista2.setDropDownViewResource(R.layout.spinner_mapa_dropdown);
		spinnerTipos.setAdapter(lista2);

		// Listener del spinner
		spinnerTipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view,
							int position, long id) {
						// Every selection, including the first one delivered by the spinner,
						// redraws the markers for the chosen type.
						filterType = spinnerTipos.getSelectedItem().toString();
						addMarkersToMap();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Switches the search field to office-name suggestions: it builds one entry per office in list
	 * order, shows them after 3 typed characters and replaces the item click listener.
	 */
	private void setAutocompleteTextView() {
		if (offices == null)
			return;
		List<Office> offs = offices.getOffices();
		final String[] strs = new String[offs.size()];

		Iterator<Office> it = offs.iterator();
		int i = 0;
		while (it.hasNext()) {
			strs[i] = it.next().getName();
			i++;
		}
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.simple_dropdown_item_1line,
				strs);

		// A geocode task still running is cancelled so that its result cannot replace this
		// adapter; the text watcher starts no new one now that offices is set.
		if (locationsTask != null)
			locationsTask.cancel(true);
		tvSearch.setAdapter(adaptador);
		tvSearch.setThreshold(3);

		tvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String selected = (String) parent
						.getItemAtPosition(position);

				// The marker titled with the chosen name opens its info window. When no shown
				// marker has that name, nothing opens.
				for (Marker marker : mMarkers) {
					if (selected.equals(marker.getTitle())) {
						marker.showInfoWindow();
						break;
					}
				}
			}
		});

	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Returning false lets the map carry out its default move to the user's location; with no last
	 * fix, a toast shows the loading or the no-location message, depending on
	 * Configuration.hasLocationServices.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		if (mLocationClient.getLastLocation() == null) {
			if (Configuration.hasLocationServices(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.mapa_cargandolocalizacion, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.error_sinlocalizacion, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return false;
	}

	/**
	 * Opens the office nearest to the last fix; checkGPS shows its own toast when it cannot, and
	 * any exception is ignored.
	 */
	public void searchLaMasProxima(View view) {
		try {
			if (checkGPS()) {
				customSearch(new LatLng(mLocationClient.getLastLocation()
						.getLatitude(), mLocationClient.getLastLocation()
						.getLongitude()));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns true only when GPS or network location is enabled and the client has a last fix, and
	 * each failing case shows its own toast. mLocationClient must already exist, which onResume
	 * ensures.
	 */
	public boolean checkGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(getApplicationContext(),
					R.string.error_sinlocalizacion,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mLocationClient.getLastLocation() == null) {
			Toast.makeText(getApplicationContext(),
					R.string.mapa_cargandolocalizacion,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void setUpBanner() {
		ImageView banner = (ImageView) findViewById(R.id.banner);
		new BannerTask(banner, getApplicationContext()).execute();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * True if any current marker has its info window shown; false for a null or empty list.
	 */
	private boolean hasInfoWindowOpen() {
		if (mMarkers == null)
			return false;
		boolean infoOpen = false;
		for (Marker m : mMarkers) {
			if (m.isInfoWindowShown()) {
				infoOpen = true;
				break;
			}
		}
		return infoOpen;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.i("onCameraChange", cameraPosition.toString());

		// Below zoom 14 every marker is removed, for example at 13.5; at 14 or more the markers
		// are rebuilt only when the list is empty, so ordinary panning does not redraw them.
		if (MAX_ZOOM > cameraPosition.zoom) {
			mMap.clear();
			mMarkers.clear();
		} else if (MAX_ZOOM <= cameraPosition.zoom && mMarkers.size() == 0) {
			addMarkersToMap();
		}

	}
	@Override
	protected String getTAG2()
	{
		return getClass().getName();
	}

	/**
	 * Centres the camera 0.003 degrees of latitude north of the marker at zoom 15, so the marker
	 * appears below the centre; HookMarker repeats the same move 100 ms later and hides the
	 * keyboard.
	 */
	private void centerCamera(Marker m) {
		LatLng ll = new LatLng(m.getPosition().latitude + 0.003,
				m.getPosition().longitude);

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 15);
		mMap.animateCamera(cameraUpdate);
		
		new HookMarker().execute(m);
	}

	/**
	 * Geocodes the typed text plus city into up to five suggestions; while it runs, the field
	 * shows a single loading entry.
	 */
	private class AnotherLocationsTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			String[] items = new String[] { getString(R.string.loading) };
			ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
					getApplicationContext(),
					R.layout.simple_dropdown_item_1line, items);
			tvSearch.setAdapter(adaptador);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			Geocoder fwdGeocoder = new Geocoder(getApplicationContext(),
					Locale.getDefault());
			List<Address> addresses = null;
			try {
				addresses = fwdGeocoder.getFromLocationName(tvSearch.getText()
						.toString() + city, 5);
				// A null address list or an IOException returns null, and onPostExecute then
				// leaves the loading entry in place.
				if (addresses == null) {
					return null;
				}
				// locations is replaced before the loop and filled in the same order as results,
				// so the click listener can index both with the same position.
				locations = new ArrayList<Location>();
				String[] results = new String[addresses.size()];

				for (int i = 0; i < addresses.size(); i++) {
					Address addr = addresses.get(i);
					Location loc = new Location(new Location(
							addr.getLatitude() + ", " + addr.getLongitude()));
					loc.setLatitude(addr.getLatitude());
					loc.setLongitude(addr.getLongitude());
					locations.add(loc);
					String addresstext = "";
					int addrindex = 0;
					for (addrindex = 0; addrindex < addr
							.getMaxAddressLineIndex(); ++addrindex) {
						addresstext += addr.getAddressLine(addrindex) + ", ";
					}
					addresstext += addr.getAddressLine(addrindex);
					results[i] = addresstext;
				}

				return results;
			} catch (IOException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] results) {
			if (results != null) {
				ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.simple_dropdown_item_1line, results);
				// The new adapter replaces the loading entry with the found addresses.
				tvSearch.setAdapter(adaptador);
				adaptador.notifyDataSetChanged();
			}
			locationsTask = null;
		}

	}

	/**
	 * Loads sponsors and offices off the UI thread, then draws the markers and sponsor buttons;
	 * the loading view is visible while it runs.
	 */
	private class GetOffices extends AsyncTask<Void, Void, OfficesResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected OfficesResponse doInBackground(Void... params) {

			// Sponsors are fetched only once. For each one, the old logo file is deleted, the logo
			// is downloaded to sponsor<i>.dat and its points are fetched; the sponsor's points
			// stay unchanged when the answer or its list is null.
			if (sponsors == null) {
				sponsors = DataController.getInstance().getSponsors();
				if (sponsors != null) {
					for (int i = 0; i < sponsors.getSponsor().size(); i++) {
						Sponsor s = sponsors.getSponsor().get(i);
						String filename = getApplicationContext().getFilesDir()
								.getAbsolutePath() + "/sponsor" + i + ".dat";
						File f = new File(filename);
						if (f.exists()) {
							f.delete();
						}
						WebServicesNFC.DownloadFromUrl(s.getLogo(), filename);

						PoiResponse poiResponse = WebServicesNFC.getPois(s);
						if (poiResponse != null
								&& poiResponse.getPois() != null) {
							s.setPois(poiResponse.getPois());
						}

					}
				}
			}

			// offices keeps the whole list (addMarkersToMap keeps only the shown types in
			// allOffices), so a later run returns it without fetching again.
			if (offices == null) {
				return DataController.getInstance().getOffices(
						OFFICE_TYPE);
			}
			return offices;
		}

		@Override
		protected void onPostExecute(OfficesResponse encargos) {
			super.onPostExecute(encargos);
			loading.setVisibility(View.GONE);
			// On a null result, checkInternet decides between the load error and the connection
			// error message.
			if (encargos == null) {
				if (checkInternet()) {
					Toast.makeText(getApplicationContext(),
							R.string.errorcargaoficinas, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.connectionerror, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// offices must be set first, because the marker, autocomplete and spinner setup
				// all read it.
				offices = encargos;
				
				addMarkersToMap();
				setAutocompleteTextView();
				setSpinnerCategorias();
			}
			// Sponsor buttons are rebuilt on every run, even when the office load failed; a side
			// container left empty is hidden.
			if (sponsors != null) {
				mContainerSponsorsViewLeft.removeAllViews();
				mContainerSponsorsViewRight.removeAllViews();
				for (int i = 0; i < sponsors.getSponsor().size(); i++) {
					addSponsor(sponsors.getSponsor(), i);
				}
				if (mContainerSponsorsViewLeft.getChildCount() == 0) {
					mContainerSponsorsViewLeft.setVisibility(View.GONE);
				}
				if (mContainerSponsorsViewRight.getChildCount() == 0) {
					mContainerSponsorsViewRight.setVisibility(View.GONE);
				}
			}

			task = null;
		}

		/**
		 * True only with an active network that is both connected and available.
		 */
		private boolean checkInternet() {
			ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivity.getActiveNetworkInfo();
			if (ni == null) {
				// There are no active networks.
				return false;
			} else if (!(ni.isConnected())) {
				return false;
			} else if (!(ni.isAvailable())) {
				return false;
			} else
				return true;
		}

		/**
		 * Picks the column for a sponsor index in a list of the given size: 0 for all when size is
		 * 1 to 3, 0 for the first half and 1 for the rest when size is 4 to 6 (size 5 gives
		 * 0,0,0,1,1), and index % 2 above 6. For sizes 4 to 6, an index outside 0 to size-1 falls
		 * through to 0.
		 */
		private int getPosition(int index, int size) {
			if (size == 1) {
				return 0;
			}

			if (size == 2) {
				return 0;
			}

			if (size == 3) {
				return 0;
			}

			if (size == 4) {
				if (index == 0) {
					return 0;
				}
				if (index == 1) {
					return 0;
				}
				if (index == 2) {
					return 1;
				}
				if (index == 3) {
					return 1;
				}
			} else if (size == 5) {
				if (index == 0) {
					return 0;
				}
				if (index == 1) {
					return 0;
				}
				if (index == 2) {
					return 0;
				}
				if (index == 3) {
					return 1;
				}
				if (index == 4) {
					return 1;
				}
			} else if (size == 6) {
				if (index == 0) {
					return 0;
				}
				if (index == 1) {
					return 0;
				}
				if (index == 2) {
					return 0;
				}
				if (index == 3) {
					return 1;
				}
				if (index == 4) {
					return 1;
				}
				if (index == 5) {
					return 1;
				}
			} else {
				return index % 2;
			}
			return 0;
		}

		/**
		 * Inflates one sponsor button, shows its logo from the downloaded file, and on click opens
		 * the sponsor point nearest to the last fix. Position 1 goes to the left container and 0
		 * to the right, so with three or fewer sponsors all use the big layout in the right
		 * container.
		 */
		private void addSponsor(List<Sponsor> sponsors, int index) {

			// INCR is 0, so index and size pass through unchanged.
			final int INCR = 0;

			final Sponsor s = sponsors.get(index);

			ViewGroup item;
			ImageView icon;
			TextView text;

			int position = getPosition(index + INCR, sponsors.size() + INCR);

			int layoutParam = R.layout.item_sponsor;
			if ((sponsors.size() + INCR) <= 3) {
				layoutParam = R.layout.item_sponsor_big;
			}

			if (position == 1) {
				item = (ViewGroup) LayoutInflater.from(Oficinas2MapActivity.this)
						.inflate(layoutParam, mContainerSponsorsViewLeft,
								false);
			} else {
				item = (ViewGroup) LayoutInflater.from(Oficinas2MapActivity.this)
						.inflate(layoutParam, mContainerSponsorsViewRight,
								false);
			}
			icon = (ImageView) item.findViewById(R.id.icon);

			text = (TextView) item.findViewById(R.id.text);
			// Every sponsor button shows the same lowercased label.
			text.setText(getString(R.string.mapa_mascercano).toLowerCase());

			try {
				Drawable d = null;
				String filename = getApplicationContext().getFilesDir()
						.getAbsolutePath()
						+ "/sponsor"
						+ sponsors.indexOf(s) + ".dat";
				File f = new File(filename);
				if (f.exists()) {
					d = Drawable.createFromPath(filename);
					icon.setImageDrawable(d);
				}

				// The click handler is attached even when no logo file exists; location problems
				// are reported only by checkGPS, and other exceptions are dropped.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (checkGPS()) {
								customSearchSponsor(
										new LatLng(mLocationClient
												.getLastLocation()
												.getLatitude(),
												mLocationClient
														.getLastLocation()
														.getLongitude()), s);
							}
						} catch (Exception ex) {

						}
					}
				});
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			if (position == 1) {
				mContainerSponsorsViewLeft.addView(item);
			} else {
				mContainerSponsorsViewRight.addView(item);
			}
		}
	}

	/**
	 * After a 100 ms pause on a background thread, repeats centerCamera's camera move for the
	 * marker and hides the keyboard, setting the window to keep it hidden.
	 */
	private class HookMarker extends AsyncTask<Marker, Void, Marker> {
		@Override
		protected Marker doInBackground(Marker... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(Marker m) {
			super.onPostExecute(m);

			if (m != null) {
				LatLng ll = new LatLng(m.getPosition().latitude + 0.003,
						m.getPosition().longitude);
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 15);
				mMap.animateCamera(cameraUpdate);

			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * After a 100 ms pause, hides the keyboard for the search field and keeps it hidden; started
	 * when the field loses focus.
	 */
	private class Hook extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
}
