/*
 * Shows recharge points and sponsor locations on a map, with search by address or office name and
 * a jump to the nearest point. Each onResume connects the location client and starts GetOffices.
 * On a background thread it loads the sponsors once (saving each logo to a numbered file and
 * fetching its points) and the office list. Its onPostExecute stores the offices, then builds the
 * markers, the name autocomplete, the type spinner and the sponsor buttons. The fields offices,
 * allOffices, sponsors and mMarkers are shared by search, info windows and camera handling.
 * Zooming out below level 14 removes every marker, and zooming back in rebuilds them.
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
 * The activity is itself the listener for map, marker, info window, camera and location client
 * callbacks, so setUpMap, setUpMapIfNeeded and setUpLocationClientIfNeeded register this instance
 * for each of them.
 */
public class Recargas2MapActivity extends CRTMFragmentActivity implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener,GoogleMap.OnCameraChangeListener {

	/**
	 * Null until the map fragment returns a map. setUpMapIfNeeded tries again on every onResume,
	 * and checkReady guards the button handlers.
	 */
	private GoogleMap mMap;
	private LocationClient mLocationClient;
	/**
	 * Shared by all instances. It asks for high-accuracy updates every 5000 ms and accepts them as
	 * often as every 16 ms. onLocationChanged ignores them, and the rest of the class reads
	 * getLastLocation instead.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Full office list from the service, set only in GetOffices.onPostExecute. Once it is
	 * non-null, later GetOffices runs return it without fetching again, and the text watcher stops
	 * geocoding.
	 */
	private OfficesResponse offices;
	/**
	 * Loaded once in GetOffices. A sponsor's index in this list names its logo file, sponsorN.dat
	 * in the app files directory.
	 */
	private SponsorResponse sponsors;
	AutoCompleteTextView tvSearch;
	/**
	 * Appended to the typed text in every geocoder query in this class, narrowing the results to
	 * that place.
	 */
	private String city = ", Madrid, Spain";
	/**
	 * Office markers come first, in allOffices order, and sponsor POI markers follow. customSearch
	 * relies on this order to turn an office index into a marker index.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Sponsor buttons are split between these two containers by GetOffices.getPosition; a
	 * container left with no buttons is hidden.
	 */
	private ViewGroup mContainerSponsorsViewLeft;
	private ViewGroup mContainerSponsorsViewRight;
	private Spinner spinnerTipos;
	/**
	 * An empty string means no type filter. Otherwise it holds the type chosen in the spinner,
	 * compared ignoring case.
	 */
	String filterType = "";

	
	AsyncTask<LatLng, Void, List<Office>> changeMarkersTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById, and before setUpMapIfNeeded looks up the
		// R.id.map fragment.
		this.setContentView(R.layout.activity_oficinas);

		
		
		// offices is still null here, so the addMarkersToMap call inside setUpMap returns at once;
		// markers appear only after GetOffices finishes.
		setUpMapIfNeeded();

		setUpSections();
		
		setUpBanner();
		
		MyApplication.sendAnalyticsScreenView(MyApplication.GA_SCREEN_RECARGAS);

		// Shown in GetOffices.onPreExecute and hidden in its onPostExecute.
		loading = this.findViewById(R.id.loading);
		
		tvSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewOficinas);

		if (task != null) {
			task.cancel(true);
		}
		mContainerSponsorsViewLeft = (ViewGroup) findViewById(R.id.sponsorContainerLeft);
		mContainerSponsorsViewRight = (ViewGroup) findViewById(R.id.sponsorContainerRight);
		
		final Button buttonBuscar = (Button) findViewById(R.id.buttonBuscar);
		buttonBuscar.setText(R.string.elmasproximo);
		tvSearch
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						
						// Gaining focus forces the soft keyboard open. Losing focus hides it, sets
						// the window to keep it hidden, and starts Hook, which hides it once more
						// about 100 ms later on the main thread.
						if (tvSearch == v) {

							if (hasFocus) {
							      InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							      imm.showSoftInput(tvSearch, InputMethodManager.SHOW_FORCED);
							    
							} else {
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								new Hook().execute();
							}
						}
					}
				});

		tvSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A new keystroke cancels the previous geocoding task. A cancelled AsyncTask never
				// calls onPostExecute, so only the latest query fills the dropdown. Once the
				// offices are loaded the field suggests their names instead.
				if (offices != null) {
					return;
				}
				if (locationsTask != null) {
					locationsTask.cancel(true);
				}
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

		tvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// locations is filled by AnotherLocationsTask in the same order as the suggestion
				// strings, so the row position indexes it. A position outside the list is ignored.
				if (locations != null && position < locations.size()) {
					Geocoder geocoder = new Geocoder(getApplicationContext(),
							Locale.getDefault());
					try {

						// Geocodes the text now in the field, which the dropdown has set to the
						// chosen suggestion, and takes the first of at most one result.
						List<Address> geoResults = geocoder
								.getFromLocationName(tvSearch
										.getText().toString()+ city, 1);
						if (geoResults == null || geoResults.size() < 1) {
							Toast.makeText(
									getApplicationContext(),
									"Sin resultados", Toast.LENGTH_LONG)
									.show();
							return;
						}
						Address addr = geoResults.get(0);
						double addrLatitude = addr.getLatitude();
						double addrLongitude = addr.getLongitude();
						// The outer Location copies an inner one whose provider name is the
						// coordinate text; the coordinates are then set explicitly.
						Location addrLoc = new Location(new Location(
								addrLatitude + "," + addrLongitude));
						addrLoc.setLatitude(addrLatitude);
						addrLoc.setLongitude(addrLongitude);
						String text = "";
						for (int i = 0; i < addr.getMaxAddressLineIndex(); i++) {
							text = text + addr.getAddressLine(i)+ ", ";
						}

						text = text + addr.getAddressLine(addr.getMaxAddressLineIndex());
						tvSearch.setText(text);
						tvSearch.clearFocus();
						customSearch(new LatLng(addrLoc.getLatitude(), addrLoc
								.getLongitude()));
					} catch (IOException e) {
					}
					// Runs after the try block in every case. After a successful geocode it is a
					// second customSearch, using the stored suggestion coordinates. After an
					// IOException it is the only one.
					customSearch(new LatLng(locations.get(position)
							.getLatitude(), locations.get(position)
							.getLongitude()));
				}

			}
		});

		// Runs for any editor action or key event the field reports. It always returns true, so
		// the event counts as handled even when there are no results.
		tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
				Geocoder geocoder = new Geocoder(getApplicationContext(),
						Locale.getDefault());
				try {

					List<Address> geoResults = geocoder
							.getFromLocationName(tvSearch
									.getText().toString()+ city, 1); 
					if (geoResults == null || geoResults.size() < 1) {
						Toast.makeText(
								getApplicationContext(),
								"No results for this search", Toast.LENGTH_LONG)
								.show();
						return true;
					}
					Address addr = geoResults.get(0);
					double addrLatitude = addr.getLatitude();
					double addrLongitude = addr.getLongitude();
					Location addrLoc = new Location(new Location(
							addrLatitude + "," + addrLongitude));
					addrLoc.setLatitude(addrLatitude);
					addrLoc.setLongitude(addrLongitude);
					String text = "";
					for (int i = 0; i < addr.getMaxAddressLineIndex(); i++) {
						text = text+ addr.getAddressLine(i)+ ", ";
					}
					text = text + addr.getAddressLine(addr.getMaxAddressLineIndex());
					tvSearch.setText(text);
					tvSearch.clearFocus();
					customSearch(new LatLng(addrLoc.getLatitude(), addrLoc
							.getLongitude()));
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Error", Toast.LENGTH_LONG).show();
					tvSearch.setText("");
				}
				return true;
			}
		});
		
		spinnerTipos = (Spinner)findViewById(R.id.spinnerTipos);
		
	}
	
	/**
	 * Takes a View so it matches the click handler signature. It runs the same
	 * geocode-then-nearest-office steps as the editor action.
	 */
	public void searchOficina(View v) {
		Geocoder geocoder = new Geocoder(
				getApplicationContext(), Locale.getDefault());
		try {

			List<Address> geoResults = geocoder
					.getFromLocationName(tvSearch
							.getText().toString()+ city, 1);
			if (geoResults == null || geoResults.size() < 1) {
				Toast.makeText(
						getApplicationContext(),
						"No hay resultados", Toast.LENGTH_LONG)
						.show();
				return;
			} 
			Address addr = geoResults.get(0);
			double addrLatitude = addr.getLatitude();
			double addrLongitude = addr.getLongitude();
			Location addrLoc = new Location(new Location(
					addrLatitude + "," + addrLongitude));
			addrLoc.setLatitude(addrLatitude);
			addrLoc.setLongitude(addrLongitude);
			String text = "";
			for (int i = 0; i < addr.getMaxAddressLineIndex(); i++) {
				text = text+ addr.getAddressLine(i)+ ", ";
			}
			text = text + addr.getAddressLine(addr.getMaxAddressLineIndex());
			tvSearch.setText(text);
			tvSearch.clearFocus();
			customSearch(new LatLng(addrLoc.getLatitude(), addrLoc
					.getLongitude()));
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"Error", Toast.LENGTH_LONG).show();
			tvSearch.setText("");
		}
		
	}
	
	private void setUpSections(){
		final Spinner sections = (Spinner)findViewById(R.id.spinnerSeccion);
		 // The section spinner uses the R.array.secciones_array entries, with index 1 preselected.
		 // Every selection passes its position and the spinner to NavigationController.
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.secciones_array, R.layout.spinner_item_top);
	     adapter.setDropDownViewResource(R.layout.spinner_item_top_dropdown);
	     sections.setAdapter(adapter);

	     sections.setSelection(1);

	     sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	          public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
	        		NavigationController.getInstance().navigateTo(position, Recargas2MapActivity.this, sections);	        	  
	          }
	          public void onNothingSelected(AdapterView<?> parent){
	          // Do nothing.
	          }
	     });
	     findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The home button goes through the same navigation path with the fixed s_HOME
				// position.
				NavigationController.getInstance().navigateTo(NavigationController.s_HOME, Recargas2MapActivity.this, sections);
			}
		});
	     ((ImageView)findViewById(R.id.imageIconTopBar)).setImageResource(R.drawable.i);
	}

	/**
	 * Holds the running GetOffices. onResume replaces it each time, GetOffices.onPostExecute sets
	 * it back to null, and onDestroy cancels it.
	 */
	private AsyncTask<Void, Void, OfficesResponse> task = null;
    private View loading;

	/**
	 * Finds the office in allOffices nearest to position by a linear scan, then opens that office
	 * marker's info window. With offices 300 m, 120 m and 500 m away, index ends as 1. A null
	 * allOffices shows an error toast. A null or empty list returns silently.
	 */
	private void customSearch(LatLng position) {
		Location location = new Location("");
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		OfficesResponse tmp = allOffices;
		if ( tmp == null ){
			Toast.makeText(getApplicationContext(), R.string.errorcargaoficinas, Toast.LENGTH_SHORT).show();
			return;
		}
		List<Office> list = tmp.getOffices();
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		Office office = list.get(0);
		Location officeLoc = new Location("");
		officeLoc.setLatitude(office.getLatitude());
		officeLoc.setLongitude(office.getLongitude());
		float dist = officeLoc.distanceTo(location);
		int index = 0;
		// Compares each office after the first against the best so far. The strict < keeps the
		// earlier office on a tie.
		for (int i = 0; i < list.size() - 1; i++) {
			office = list.get(i + 1);
			officeLoc = new Location("");
			officeLoc.setLatitude(office.getLatitude());
			officeLoc.setLongitude(office.getLongitude());
			float newDist = officeLoc.distanceTo(location);
			if (newDist < dist) {
				dist = newDist;
				index = i + 1;
			}
		}

		// Office markers are added to mMarkers first and in the same order as allOffices, before
		// any sponsor markers, so the nearest office's index in the list is also its marker's
		// index. Below zoom 14 the markers are gone, so they are added again first.
		if (mMarkers.isEmpty()) {
			addMarkersToMap();
		}
		Marker m = mMarkers.get(index);
		m.showInfoWindow();
	}
	
	/**
	 * Picks the sponsor POI nearest to position in the same way as customSearch. Because POI
	 * markers sit after the office markers, it finds the marker by matching its title to the POI
	 * address ignoring case, and the first match wins.
	 */
	private void customSearchSponsor(LatLng position, Sponsor sponsor) {
		Location location = new Location("");
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		if ( sponsor == null || sponsor.getPois() == null){
			Toast.makeText(getApplicationContext(), R.string.errorcargasponsors, Toast.LENGTH_SHORT).show();
			return;
		}
		List<Poi> list = sponsor.getPois();
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		Poi poi = list.get(0);
		Location poiLoc = new Location("");
		poiLoc.setLatitude(poi.getLatitude());
		poiLoc.setLongitude(poi.getLongitude());
		float dist = poiLoc.distanceTo(location);
		for (int i = 0; i < list.size() - 1; i++) {
			Poi newPoi = list.get(i + 1);
			poiLoc = new Location("");
			poiLoc.setLatitude(newPoi.getLatitude());
			poiLoc.setLongitude(newPoi.getLongitude());
			float newDist = poiLoc.distanceTo(location);
			if (newDist < dist) {
				dist = newDist;
				poi = newPoi;
			}
		}

		// Buscar el marcador del poi
		for (int i = 0; i < mMarkers.size(); i++) {
			Marker m = mMarkers.get(i);
			if (m.getTitle().equalsIgnoreCase(poi.getAddress())) {
				m.showInfoWindow();
				break;
			}
		}
	}

	public void showConsultas(View v) {
		// Opens SeleccionMetodoPagoActivity.
		Intent i = new Intent(this, SeleccionMetodoPagoActivity.class); 
		startActivity(i);
	}

	public void showOficinasGestion(View v) {
		// Starts a new instance of this same activity.
		Intent i = new Intent(this, Recargas2MapActivity.class); 
		startActivity(i);
	}

	public void showMisTarjetas(View v) {
		Toast.makeText(getApplicationContext(), "Pendiente de diseño", Toast.LENGTH_SHORT).show();
	}

	public void comprarTitulos(View v) {
		Toast.makeText(getApplicationContext(), "Para un futuro", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries the map lookup, creates the location client only once and connects it; onPause
		// disconnects it again.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		mLocationClient.connect();
		
		// Each resume starts a new GetOffices. Sponsors and offices already loaded are reused, so
		// later runs mostly rebuild the views.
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
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * getMap can return null. mMap then stays null, and the next call tries again; the listeners
	 * and the my-location layer are set only once a map exists.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
				mMap.setMyLocationEnabled(true);
				mMap.setOnMyLocationButtonClickListener(this);
			}
		}
	}
	
	/**
	 * Reaches the my-location button by fixed child indexes (0, 0, 1, 0) under R.id.mapContainer,
	 * so any change to that view tree breaks the casts. It then centers the button at the bottom
	 * with a bottom margin of width/5, for example 20 px for a 100 px button.
	 */
	private void resetMyPositionButton() {
		ViewGroup container = (ViewGroup)findViewById(R.id.mapContainer);
		ViewGroup mapFragment = (ViewGroup)container.getChildAt(0);
		ViewGroup map = (ViewGroup)mapFragment.getChildAt(0);
		ViewGroup secondFragment = (ViewGroup)map.getChildAt(1);
		View myPositionButton = secondFragment.getChildAt(0);
		int width = myPositionButton.getLayoutParams().width;
		int height = myPositionButton.getLayoutParams().height;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(0, 0, 0, width/5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		myPositionButton.setLayoutParams(params);
	}

	/**
	 * Registers the camera, marker and info window listeners and the custom info window adapter,
	 * and switches off the zoom buttons.
	 */
	private void setUpMap() {
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		addMarkersToMap();
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);

		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
						}
					});
		}
	}

	/**
	 * Rebuilds every marker from scratch and is synchronized on the activity. It returns without
	 * changes until both offices and mMap exist. Offices are filtered by filterType and then by
	 * the per-type preferences in KeyStoreController; types other than CAJERO, ESTANCO and
	 * ESTACION never get a marker.
	 */
	private void addMarkersToMap() {
		synchronized (this) {
			if (offices == null || mMap == null) {
				return;
			}
			// allOffices is replaced on each rebuild and ends up holding exactly the offices that
			// received markers, in marker order. customSearch and the info window adapter search
			// it.
			allOffices = new OfficesResponse();
			allOffices.getOffices().clear();
			
			if (mMarkers == null) {
				mMarkers = new ArrayList<Marker>();
			}
			// The map and mMarkers are cleared together, so the list never holds markers from an
			// earlier build.
			mMap.clear();
			mMarkers.clear();

			
			for (Office office : offices.getOffices()) {
				// Once a type is chosen in the spinner, only offices of that type are shown.
				if (!filterType.equals("") && !office.getType().equalsIgnoreCase(filterType)) {
					continue;
				}
				
				// For example, a CAJERO office is shown only while getCajeros returns true.
				if ((office.getType().equalsIgnoreCase("CAJERO") && KeyStoreController.getKeyStore(getApplicationContext()).getCajeros(getApplicationContext()))
				 || (office.getType().equalsIgnoreCase("ESTANCO") && KeyStoreController.getKeyStore(getApplicationContext()).getEstancos(getApplicationContext()))
				 || (office.getType().equalsIgnoreCase("ESTACION") && KeyStoreController.getKeyStore(getApplicationContext()).getEstacionesMetro(getApplicationContext()))) {
					allOffices.getOffices().add(office);
					int icon = R.drawable.icon_punto_recarga;
					if (office.getType().equalsIgnoreCase("CAJERO")) {
						icon = R.drawable.icon_cajero;
					} else if (office.getType().equalsIgnoreCase("ESTANCO")) {
						icon = R.drawable.icon_punto_recarga;
					} else if (office.getType().equalsIgnoreCase("ESTACION")) {
					}
		
					// The snippet is the opening time when one is set. Otherwise it is the
					// address, except for ESTANCO, which gets an empty snippet.
					String snippet = "";
					if ( office.getOpenTime() != null && 
						!office.getOpenTime().equalsIgnoreCase("")) {
						snippet = office.getOpenTime();
					} else {
						if ( !office.getType().equalsIgnoreCase("ESTANCO")) {
							snippet = office.getAddress();
						}
					}
					mMarkers.add(mMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(office.getLatitude(),
													office.getLongitude()))
									.title(office.getName()).snippet(snippet)
									.icon(BitmapDescriptorFactory
											.fromResource(icon))));
				}
			}
			
			//Publicidad
			if ( sponsors != null && sponsors.getSponsor() != null)
			for ( int idxSponsor = 0; idxSponsor < sponsors.getSponsor().size(); idxSponsor++) {
				Sponsor sponsor = sponsors.getSponsor().get(idxSponsor);
				
				// Same sponsorN.dat name that GetOffices wrote for this sponsor's index.
				String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/sponsor" + sponsors.getSponsor().indexOf(sponsor) + ".dat";
				
				Bitmap scaledImg  = null;
				if ( new File(path).exists() ) {
					
					scaledImg = BitmapFactory.decodeFile(path);
					
				}
				// Scales the logo to 60 x 35 pixels. Any exception here is caught and scaledImg
				// keeps its previous value.
				try {
					scaledImg = Bitmap.createScaledBitmap(scaledImg, 60, 35, false);
				} catch ( Exception e){
					
				}
				try {
					for (int idxPoi = 0; idxPoi < sponsor.getPois().size(); idxPoi++ ){
						try {
							Poi poi = sponsor.getPois().get(idxPoi);
							// Each POI gets its own try, so an exception on one POI does not stop
							// the remaining ones. The title is the POI address, which
							// customSearchSponsor and render match on.
							mMarkers.add (mMap.addMarker(new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude())).title(poi.getAddress()).snippet(poi.getOpenTime()).icon(BitmapDescriptorFactory.fromBitmap(scaledImg))));
						}catch ( Exception e ){
						
						}
					}
				}catch ( Exception e ){
					
				}
			}
		}
	}

	/**
	 * Returns true only once the map exists.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			return false;
		}
		return true;
	}

	/** Clears the map. */
	public void onClearMap(View view) {
		if (!checkReady()) {
			return;
		}
		mMap.clear();
	}

	/** Clears the map and adds the markers again. */
	public void onResetMap(View view) {
		if (!checkReady()) {
			return;
		}
		// Clear the map because we don't want duplicates of the markers.
		mMap.clear();
		addMarkersToMap();
	}

	/** Makes all markers flat. */
	public void onToggleFlat(View v) {
		if (!checkReady()) {
			return;
		}
		for (Marker marker : mMarkers) {
			marker.setFlat(true);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * Bounces the clicked marker. t falls from 1 to 0 over 1500 ms along a BounceInterpolator, and
	 * the vertical anchor is 1 + 2t. At elapsed 0 the anchor is 3, so the marker is drawn two
	 * heights above its point; it settles at 1. Math.max stops t going below 0 after the duration,
	 * which ends the reposting.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Makes the clicked marker bounce into position.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = Math.max(1 - interpolator
						.getInterpolation((float) elapsed / duration), 0);
				marker.setAnchor(0.5f, 1.0f + 2 * t);

				if (t > 0.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				}
			}
		});

		// We return false to indicate that we have not consumed the event and
		// that we wish for the default behavior to occur (which is for the
		// camera
		// to move such that the marker is centered and for the marker's info
		// window
		// to open, if it has one).
		return false;
	}

	/**
	 * Created once, with the application context and this activity as both the connection and the
	 * failure callback.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this, // ConnectionCallbacks
					this); // OnConnectionFailedListener
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Starts updates first. If checkGPS fails, because both providers are off or no fix exists
		// yet, the camera goes to the fixed madrid point at zoom 15 instead.
		mLocationClient.requestLocationUpdates(REQUEST, this);
		if (!checkGPS()) {
			LatLng madrid = new LatLng(40.416681, -3.703305);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(madrid, 15);
			mMap.animateCamera(cameraUpdate);
			return;
		}
		if (mLocationClient.getLastLocation() != null) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// With a fix present but the network provider off, a toast warns that the location may
			// be inexact before the camera moves there.
			if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {				
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.error_localizacion_inexacta),
						Toast.LENGTH_LONG).show();
			}

			LatLng position = new LatLng(mLocationClient.getLastLocation()
					.getLatitude(), mLocationClient.getLastLocation()
					.getLongitude());
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15);
			mMap.animateCamera(cameraUpdate);
		}
	}

	/**
	 * Fills the type spinner from offices.getOfficesType(). Every selection stores the chosen text
	 * in filterType and rebuilds the markers, so the filter takes effect at once.
	 */
	private void setSpinnerCategorias() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_mapa,
				offices.getOfficesType());
		adapter.setDropDownViewResource(R.layout.spinner_mapa_dropdown);
		spinnerTipos.setAdapter(adapter);
		spinnerTipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection rebuilds the markers for the chosen type.
				filterType = spinnerTipos.getSelectedItem().toString();
				addMarkersToMap();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Switches the search field from geocoding suggestions to office names, shown after 3 typed
	 * characters. Any running geocode task is cancelled so its onPostExecute cannot replace this
	 * adapter. The item click listener set in onCreate is replaced here.
	 */
	private void setAutocompleteTextView() {
		if (offices == null) {
			return;
		}
		List<Office> list = offices.getOffices();
		final String[] names = new String[list.size()];
		int i = 0;
		for (Office o : list) {
			names[i] = o.getName();
			++i;
		}
		// names is in the same order as offices.getOffices(), one entry per office.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_dropdown_item_1line, names);
		if (locationsTask != null) {
			locationsTask.cancel(true);
		}
		tvSearch.setAdapter(adapter);
		tvSearch.setThreshold(3);

		tvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// The name comes from the adapter, so it is correct even when the dropdown has
					// been filtered.
					String name = (String) parent.getItemAtPosition(position);
					// The marker titled with the chosen name opens its info window. With
					// duplicate names the first match wins.
					for (Marker m : mMarkers) {
						if (name.equals(m.getTitle())) {
							m.showInfoWindow();
							break;
						}
					}
				
			}

		});

	}

	/**
	 * Reuses two inflated views for every marker. getInfoWindow always returns a view, and the map
	 * then uses that full custom frame; getInfoContents is called only if getInfoWindow returns
	 * null.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		private final View mContents = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);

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
		 * Looks up the marker's office by name in allOffices and its sponsor POI by address, both
		 * ignoring case. An office sets a type badge; a POI with no office of that name gets the
		 * sponsor logo. The title and snippet are copied from the marker, with null or empty shown
		 * as "".
		 */
		private void render(Marker marker, View view) {
			int badge = R.drawable.icon_punto_recarga;
			Office currentOffice = null;
			Sponsor currentSponsor = null;
			for ( Office office : allOffices.getOffices() ) {
				if ( office.getName().toLowerCase().equalsIgnoreCase(marker.getTitle().toLowerCase()) ) {
					currentOffice = office;
					break;
				}
			}
			
			Poi currentPoi = null;
			if ( sponsors != null && sponsors.getSponsor() != null ) {
				for ( int idxSponsor = 0; idxSponsor < sponsors.getSponsor().size(); idxSponsor++) {  
					Sponsor sponsor = sponsors.getSponsor().get(idxSponsor);
					boolean currentpoiFound = false;
					for ( int idxPoi = 0; idxPoi < sponsor.getPois().size(); idxPoi++ ){
						Poi poi = sponsor.getPois().get(idxPoi);
						if ( poi.getAddress().equalsIgnoreCase(marker.getTitle()) ) {
							currentPoi = poi;
							currentSponsor = sponsor;
							currentpoiFound = true;
							break;
						}
					}
					if ( currentpoiFound ) {
						break;
					}
				}
			}
			
			if ( currentOffice != null) {	
				if (currentOffice.getType().equalsIgnoreCase("CAJERO")) {
					badge = R.drawable.icon_cajero;
				} else if (currentOffice.getType().equalsIgnoreCase("ESTANCO")) {
					badge = R.drawable.icon_punto_recarga;
				} else if (currentOffice.getType().equalsIgnoreCase("ESTACION")) {
				}
				((ImageView) view.findViewById(R.id.badge))
						.setImageResource(badge);
			}
			
			// The POI branch runs only when no office matched, so an office sharing a POI's
			// address-as-title wins.
			if ( currentPoi != null && currentOffice == null) {
				String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/sponsor" + sponsors.getSponsor().indexOf(currentSponsor) + ".dat";
				Bitmap bitmap = null;
				if ( new File(path).exists() ){
					bitmap = BitmapFactory.decodeFile(path);
				}
				
				try {
					// Scales the logo to 60 x 35 pixels like the map icon. Any exception is caught
					// and the bitmap is set on the badge as it stands.
					bitmap = Bitmap.createScaledBitmap(bitmap, 60, 35, false);
				}catch ( Exception e ){
					
				}
				((ImageView) view.findViewById(R.id.badge))
						.setImageBitmap(bitmap);
			}

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				// Spannable string allows us to edit the formatting of the
				// text.
				SpannableString titleText = new SpannableString(title);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null && snippet.length() > 0) {
				SpannableString snippetText = new SpannableString(snippet);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
			// Each time an info window is drawn the camera is moved, including windows opened by
			// showInfoWindow in the search methods.
			centerCamera(marker);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}
	
	/**
	 * The latest geocoding task; it is set back to null when that task finishes.
	 */
	private AnotherLocationsTask locationsTask;
	private OfficesResponse allOffices;
	/**
	 * Coordinates parallel to the latest suggestion strings, replaced from the background thread
	 * in AnotherLocationsTask.
	 */
	private ArrayList<Location> locations;
	/**
	 * Passed to DataController.getOffices as the office type to fetch.
	 */
	private int OFFICE_TYPE = 1;
	/**
	 * Zoom level below which onCameraChange removes all markers.
	 */
	private final int MAX_ZOOM = 14;
	
	/**
	 * Shows the loading view while it runs, and loads sponsors and offices off the main thread.
	 */
	private class GetOffices extends AsyncTask<Void, Void, OfficesResponse> {
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected OfficesResponse doInBackground(Void... params) {
			
			// Sponsors are fetched only while the field is null. For each index i the old sponsor
			// i file is deleted, the logo is downloaded into it, and the POIs are fetched. A null
			// POI response leaves that sponsor's existing list as it is.
			if (sponsors == null) {
				sponsors = DataController.getInstance().getSponsors();
				if ( sponsors != null ){
					for ( int i = 0; i < sponsors.getSponsor().size(); i++ ) {
						Sponsor tempSponsor = sponsors.getSponsor().get(i);
						String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/sponsor" + i + ".dat";
						File file = new File(path);
						if ( file.exists() ) {
							file.delete();
						}
						WebServicesNFC.DownloadFromUrl(tempSponsor.getLogo(), path);
						PoiResponse poisTemp = WebServicesNFC.getPois(tempSponsor);
						if ( poisTemp != null && poisTemp.getPois() != null) {
							tempSponsor.setPois( poisTemp.getPois() );
						}
					}
				}
				
			}


			
			// offices keeps the whole list (addMarkersToMap keeps only the shown types in
			// allOffices), so a later run returns it without fetching again.
			if (offices == null) {
				return DataController.getInstance().getOffices(OFFICE_TYPE);
			}
			return offices;
		}

		/**
		 * Runs on the main thread. On success it stores offices before addMarkersToMap, which
		 * returns early without them, then sets up the autocomplete and the type spinner. A null
		 * result shows a load error when a network is available, or a connection error otherwise.
		 */
		protected void onPostExecute(OfficesResponse result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if (result == null) {
				if ( checkInternet() ) {
					Toast.makeText(getApplicationContext(), R.string.errorcargaoficinas, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.connectionerror, Toast.LENGTH_SHORT).show();
				}
			} else {
				offices = result;
				addMarkersToMap();
				setAutocompleteTextView();
				setSpinnerCategorias();
			}
			
			// Publicidad
			if (sponsors != null) {
				// Both containers are emptied first, so repeated resumes do not add duplicate
				// sponsor buttons. This part runs even when the office load failed.
				mContainerSponsorsViewLeft.removeAllViews();
				mContainerSponsorsViewRight.removeAllViews();
				for (int i = 0; i < sponsors.getSponsor().size(); i++) {
					addSponsor(sponsors.getSponsor(), i);
				}
				if ( mContainerSponsorsViewLeft.getChildCount() == 0 ) {
					mContainerSponsorsViewLeft.setVisibility(View.GONE);
				}
				if ( mContainerSponsorsViewRight.getChildCount() == 0 ) {
					mContainerSponsorsViewRight.setVisibility(View.GONE);
				}
			}
			task = null;
			
		}
		
		/**
		 * Returns true only when there is an active network that reports both connected and
		 * available.
		 */
		private boolean checkInternet () {
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null) {
				return false;
			}
			if (networkInfo.isConnected() == false) {
				return false;
			} else if (networkInfo.isAvailable() == false) {
				return false;
			}
			return true;
		}
		
		/**
		 * Returns 1 for the left container and 0 for the right. Lists of 1 to 3 sponsors go all to
		 * the right. Lists of 4 to 6 put the first half, rounded up, on the right: 5 gives
		 * 0,0,0,1,1. Larger lists alternate by parity, so 7 gives 0,1,0,1,0,1,0.
		 */
		private int getPosition(int currentPosition, int listSize){
			
			if ( listSize == 1){
				return 0;
			}
			if ( listSize == 2 ) {
				return 0;
			}
			if ( listSize == 3 ) {
				return 0;
			}
			if ( listSize == 4){ 
				if (currentPosition == 0){
					return 0;
				}
				if (currentPosition == 1){
					return 0;
				}
				if (currentPosition == 2){
					return 1;
				}
				if (currentPosition == 3){
					return 1;
				}
			}
			if ( listSize == 5 ){ 
				if (currentPosition == 0){
					return 0;
				}
				if (currentPosition == 1){
					return 0;
				}
				if (currentPosition == 2){
					return 0;
				}
				if (currentPosition == 3){
					return 1;
				}
				if (currentPosition == 4){
					return 1;
				}
			}
			if ( listSize == 6 ){
				if (currentPosition == 0){
					return 0;
				}
				if (currentPosition == 1){
					return 0;
				}
				if (currentPosition == 2){
					return 0;
				}
				if (currentPosition == 3){
					return 1;
				}
				if (currentPosition == 4){
					return 1;
				}
				if (currentPosition == 5){
					return 1;
				}
			}
			
			return currentPosition % 2;
		}
		
		/**
		 * Builds one sponsor button, using the bigger layout when there are 3 sponsors or fewer.
		 * Inflating with the target parent but without attaching gives it that container's layout
		 * params before addView.
		 */
		private void addSponsor( List<Sponsor> list, int position){
			final Sponsor sponsor = list.get(position);
			int pos = getPosition(position,list.size());

			int layout = R.layout.item_sponsor;

			if ( list.size() <= 3 ){
				layout = R.layout.item_sponsor_big;
			}
			
			ViewGroup container;
			if (pos == 1) {
				container = (ViewGroup) LayoutInflater.from(Recargas2MapActivity.this).inflate(layout,mContainerSponsorsViewLeft, false);
			} else {
				container = (ViewGroup) LayoutInflater.from(Recargas2MapActivity.this).inflate(layout,mContainerSponsorsViewRight, false);
			}
			
			ImageView imageView = (ImageView) container.findViewById(R.id.icon);
			TextView textView = (TextView) container.findViewById(R.id.text);
			// Each button shows the lowercased mapa_mascercano string and the saved logo, if its
			// file exists.
			textView.setText( getString(R.string.mapa_mascercano).toLowerCase() );
			try {
				String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/sponsor" + sponsors.getSponsor().indexOf(sponsor) + ".dat";
				if ( new File(path).exists() ) {
					Drawable d = Drawable.createFromPath(path);
					imageView.setImageDrawable(d);
				}
				container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// A click looks for this sponsor's POI nearest the last fix, only when
							// checkGPS passes. Any exception is swallowed.
							if (checkGPS()) {
								customSearchSponsor(new LatLng(mLocationClient
										.getLastLocation().getLatitude(),
										mLocationClient.getLastLocation()
												.getLongitude()), sponsor);
							}
						} catch (Exception e) {

						}

					}
				});
			} catch ( Exception e ){
				e.printStackTrace();
			}
			if ( pos == 1 ) {
				mContainerSponsorsViewLeft.addView(container);
			} else {
				mContainerSponsorsViewRight.addView(container);
			}
			
		}
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Only shows a toast while no fix exists. Returning false lets the map run its own
		// my-location button behavior.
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
	 * Opens the info window of the office nearest the last fix. checkGPS shows its own toast and
	 * blocks the search when there is no fix, and any other exception is swallowed.
	 */
	public void searchLaMasProxima(View v) {
		try {
			if (checkGPS()) {
				customSearch(new LatLng(
						mLocationClient.getLastLocation().getLatitude(),
						mLocationClient.getLastLocation().getLongitude()));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shows a toast and returns false when both GPS and network providers are off, or when the
	 * client has no last fix yet. Otherwise it returns true.
	 */
	public boolean checkGPS() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Check whether any location provider is enabled
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(getApplicationContext(),
					R.string.error_sinlocalizacion, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (mLocationClient.getLastLocation() == null) {
				Toast.makeText(getApplicationContext(),
						R.string.mapa_cargandolocalizacion, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Geocodes the field text into at most 5 address suggestions. onPreExecute first shows a
	 * single loading row. Cancelled tasks never reach onPostExecute, so only the newest query
	 * replaces the adapter.
	 */
	private class AnotherLocationsTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			String[] str = { getString(R.string.loading)};
					
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(),
					R.layout.simple_dropdown_item_1line, str);
			tvSearch.setAdapter(adapter);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			Geocoder geocoder = new Geocoder(getApplicationContext(),
					Locale.getDefault());
			try {
				
				// Reads the field text from the background thread, with the city suffix appended.
				List<Address> geoResults = geocoder
						.getFromLocationName(tvSearch
								.getText().toString()+ city, 5);

				if (geoResults != null) {
					// Filled in step with str, so suggestion row i matches locations.get(i).
					locations = new ArrayList<Location>();
					String[] str = new String[geoResults.size()];
					for (int i = 0; i < geoResults.size(); i++) {
						Address addr = geoResults.get(i);
						double addrLatitude = addr.getLatitude();
						double addrLongitude = addr.getLongitude();
						Location addrLoc = new Location(new Location(
								addrLatitude + ", " + addrLongitude));
						addrLoc.setLatitude(addrLatitude);
						addrLoc.setLongitude(addrLongitude);
						locations.add(addrLoc);
						String text = "";
						for (int j = 0; j < addr.getMaxAddressLineIndex(); j++) {
							text = text+ addr.getAddressLine(j)+ ", ";
						}
						text = text + addr.getAddressLine(addr.getMaxAddressLineIndex());
						str[i] = text;
					}
					return str;
				}
			} catch (IOException e) {
			}
			// On an IOException, or a null result from the geocoder, null is returned and the
			// loading row stays.
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.simple_dropdown_item_1line, result);
				tvSearch.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			locationsTask = null;
			
		}
	}
	
	/**
	 * BannerTask fills the banner image view.
	 */
	private void setUpBanner(){
		ImageView banner = (ImageView)findViewById(R.id.banner);
		new BannerTask(banner, getApplicationContext()).execute();
		
	}

	/**
	 * Returns true as soon as one marker reports a shown info window. It returns false for an
	 * empty or null list.
	 */
	private boolean hasInfoWindowOpen() {
		if ( mMarkers == null ){
			return false;
		}
		boolean opened = false;
		Iterator<Marker> markerIterator = mMarkers.iterator();
		while ( !opened &&  markerIterator.hasNext() ){
			Marker marker = markerIterator.next();
			opened = marker.isInfoWindowShown();
		}
		return opened;
		
	}
	
	/**
	 * Sleeps about 100 ms off the main thread. It then repeats the camera move 0.003 degrees of
	 * latitude north of the marker at zoom 15, and hides the keyboard.
	 */
	private class HookMarker extends AsyncTask<Marker,Void,Marker>{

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
		protected void onPostExecute(Marker result) {
			super.onPostExecute(result);
			if ( result != null ){
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(result.getPosition().latitude + 0.003, result.getPosition().longitude), 15);
				mMap.animateCamera(cameraUpdate);
			}
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
	}
	
	/**
	 * Sleeps about 100 ms, then hides the keyboard again on the main thread.
	 */
	private class Hook extends AsyncTask<Void,Void,Void>{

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
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected String getTAG2() {
		// Returns the fully qualified class name.
		return this.getClass().getName();
	}
	
	/**
	 * Animates at once, then HookMarker repeats the same move about 100 ms later. The target is
	 * 0.003 degrees of latitude north of the marker, at zoom 15.
	 */
	private void centerCamera(Marker marker){
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude + 0.003, marker.getPosition().longitude), 15);
		mMap.animateCamera(cameraUpdate);
		new HookMarker().execute(marker);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		Log.i("onCameraChange", position.toString());
		// For example, zoom 13.5 clears the map and mMarkers. At 14 or more, markers are rebuilt
		// only if the list is empty, so moving at high zoom does not rebuild them again.
		if( MAX_ZOOM > position.zoom) {
			mMap.clear();
			mMarkers.clear();
		}else if ( MAX_ZOOM <= position.zoom && mMarkers.size() == 0){
			addMarkersToMap();
		}
	}

}
