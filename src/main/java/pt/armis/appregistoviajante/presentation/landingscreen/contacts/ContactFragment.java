/*
 * Shows consulate locations on a Google map with a country search box and a list of consulates,
 * and opens a detail panel with an image and an HTML description when a marker or list row is
 * tapped. All consulate data comes from the Contactsapiv2 features held by the StaticMNEUtils
 * singleton, whose coordinate arrays hold longitude at index 0 and latitude at index 1. The map is
 * created only when there is an internet connection; otherwise the offline view is shown. Once the
 * map is ready, WaitForMapTask polls in the background until StaticMNEUtils is initialized, then
 * calls back into the fragment to add markers and hide the progress view. The GoogleApiClient
 * connects in onStart and disconnects in onStop, and onConnected centers the map on the last known
 * device location.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.contacts;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.HRArrayAdapter;
import pt.armis.appregistoviajante.services.HtmlTagHandler;
import pt.armis.appregistoviajante.services.HtmlUtils;
import pt.armis.appregistoviajante.services.Networking;
import pt.armis.appregistoviajante.services.StaticMNEUtils;
import pt.armis.appregistoviajante.services.inout.Contactsapiv2;
import pt.armis.appregistoviajante.services.inout.Features;

public class ContactFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMarkerLoadingIconListener {

    private final static String TAG = ContactFragment.class.getName();
    /**
     * Shared by every location permission request here, and matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private View mContentView;
    private View mOfflineContent;
    private View mProgressView;
    private View mMapLinearView;
    private View mBarraPesquisaView;
    private View mFecharConsuladoBtn;
    private MapView mMapView;
    private OnFragmentContactInteractionListener mListener;
    /**
     * Both collections are rebuilt together by initCountriesNameAndCoordenates: the list feeds the
     * search adapter, and the map turns a picked title back into a "lat|lon" string. With
     * duplicate titles the list holds both entries, but the map keeps only the last feature's
     * coordinates.
     */
    private List<String> mCountriesNamesOnly = new ArrayList<>();
    private Map<String, String> mCountriesCoordenates = new HashMap<>();
    /**
     * Flipped on each click of the search box to choose between opening and closing its dropdown.
     */
    private boolean mPesquisaPaisLastStateOpen = false;

    private ContactFragment self;
    private GoogleMap googleMap;
    private ScrollView consolateView;
    private ImageView consolateImage;
    private TextView consolateTitle;
    private TextView consolateDescription;
    private boolean markersInitiated;
    private AutoCompleteTextView mPesquisaPaistextView;
    private RecyclerView mListConsulates;

    public ContactFragment() {

    }

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    /**
     * Scrolls the detail panel back to the top, plays the slide-down animation and hides the
     * panel, then shows the map again only if the device is still online.
     */
    public void fecharConsuladoView(View view) {

        consolateView.fullScroll(ScrollView.FOCUS_UP);
        Animation animShow = AnimationUtils.loadAnimation(this.getContext(), R.anim.up_to_bottom);
        consolateView.startAnimation(animShow);
        consolateView.setVisibility(View.GONE);

        if (Networking.hasInternetConnection(getContext())) {
            showMap();
        } else {
            mOfflineContent.setVisibility(View.VISIBLE);
        }

    }

    private void hideMap() {
        mMapLinearView.setVisibility(View.GONE);
        mBarraPesquisaView.setVisibility(View.GONE);
    }

    private void hideOffline() {
        mOfflineContent.setVisibility(View.GONE);
    }

    /**
     * Both collections are cleared first, so repeated calls do not duplicate entries. Latitude
     * (index 1) is written before longitude (index 0); for example, coordinates ["10.5", "20.25"]
     * are stored as "20.25|10.5", which onItemClick splits back into lat 20.25 and lon 10.5.
     */
    private void initCountriesNameAndCoordenates() {


        mCountriesNamesOnly.clear();
        mCountriesCoordenates.clear();

        for (Features feat : StaticMNEUtils.getInstance(getContext()).getContactsapiv2().getFeatures()) {
            mCountriesNamesOnly.add(feat.getProperties().getTitle());

            mCountriesCoordenates.put(feat.getProperties().getTitle(),
                    feat.getGeometry().getCoordinates()[1] + "|" + feat.getGeometry().getCoordinates()[0]);


        }


    }

    /**
     * Binds every view field. It must run before any other method touches them, which is why
     * onCreateView calls it first.
     */
    private void initViews(View view) {

        mContentView = view.findViewById(R.id.contact_content);
        mOfflineContent = view.findViewById(R.id.offline_content);
        mProgressView = view.findViewById(R.id.login_progress);
        mMapLinearView = view.findViewById(R.id.mapLinearView);
        mBarraPesquisaView = view.findViewById(R.id.barraPesquisa);
        mFecharConsuladoBtn = view.findViewById(R.id.fecharConsuladoBtn);
        consolateView = (ScrollView) view.findViewById(R.id.consulateView);
        consolateImage = (ImageView) view.findViewById(R.id.consulateImage);
        consolateTitle = (TextView) view.findViewById(R.id.consulateTitle);
        consolateDescription = (TextView) view.findViewById(R.id.consulateDescription);

        // Barra de pesquisa
        mPesquisaPaistextView = (AutoCompleteTextView) view.findViewById(R.id.searchByCountryAutoComplete);
        mMapView = (MapView) view.findViewById(R.id.mapView);
        mListConsulates = (RecyclerView) view.findViewById(R.id.listConsulates);

    }

    /**
     * Asks StaticMNEUtils to fetch the feature's image, loads the bitmap from storage by file
     * name, renders the HTML description with clickable links, and slides the panel in. The map
     * and offline views are hidden only when the animation ends.
     */
    private void markerClick(Features feat) {


        // Download the image from services
        StaticMNEUtils.getInstance(getActivity()).checkImageFromServices(getActivity(), feat.getProperties().getImage());
        // The file name is the part after the last slash, e.g. "x/img/a.png" gives "a.png". With
        // no slash, lastIndexOf returns -1, so the whole string is used.
        String fileName = feat.getProperties().getImage().substring(feat.getProperties().getImage().lastIndexOf("/") + 1);
        consolateImage.setImageBitmap(StaticMNEUtils.getInstance(getActivity()).getImageConsuladoFromStorage(getActivity(), fileName));

        Spannable content;
        // The flags overload of Html.fromHtml exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The custom tag handler deals with tags Html.fromHtml does not handle itself, and
            // linkifyHTML then runs over the resulting text.
            content = HtmlUtils.linkifyHTML(Html.fromHtml(feat.getProperties().getDescription(), Html.FROM_HTML_MODE_LEGACY, null,
                    new HtmlTagHandler()));

        } else {
            content = HtmlUtils.linkifyHTML(Html.fromHtml(feat.getProperties().getDescription(), null,
                    new HtmlTagHandler()));

        }

        Log.d(TAG, feat.getProperties().getDescription());
        Log.d(TAG, content.toString());


        consolateDescription.setText(content);
        // Without LinkMovementMethod the links in the spannable would show but could not be
        // tapped.
        consolateDescription.setMovementMethod(LinkMovementMethod.getInstance());

        Animation animShow = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_to_up);
        animShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The map and offline views are hidden only once the panel has finished sliding
                // in, so the map stays visible behind it during the animation.
                hideMap();
                hideOffline();
                // Resets the scroll so a newly opened consulate starts at the top of its
                // description.
                consolateView.smoothScrollTo(0, 0);
                consolateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        consolateView.startAnimation(animShow);
    }

    /**
     * Keeps the current zoom. Does nothing when the location is null or the map is not ready yet
     * or was never created because the device was offline.
     */
    public void navigateMapToLocation(Location location) {


        if (location != null && googleMap != null) {
            LatLng newPos = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(newPos));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails attachment with a
        // RuntimeException.
        if (context instanceof OnFragmentContactInteractionListener) {
            mListener = (OnFragmentContactInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentRequestContactInteractionListener");
        }
    }

    /**
     * Forwards to the host, and is silently ignored after onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentContactInteraction(uri);
        }
    }


    /**
     * Runs after mGoogleApiClient.connect() in onStart succeeds. If neither fine nor coarse
     * location is granted, it requests fine location and returns without centering the map.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);

            return;
        }

        // Google API devolve uma última localização dada pelo dispositivo sobre esta keyword FusedLocationApi
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // getLastLocation can return null when no fix is known, and the map may not be ready yet;
        // in either case the camera is left where it is. Otherwise the map is centered at zoom
        // level 4.
        if (mLastLocation != null && googleMap != null) {
            LatLng newPos = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newPos, 4));
            googleMap.setMyLocationEnabled(true);
        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        self = this;
        // The null check keeps a single client per fragment instance. It is connected and
        // disconnected in onStart and onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        // Binding
        initViews(view);

        // The online check decides between map mode and offline mode. mMapView.onCreate must be
        // forwarded before getMapAsync, and onMapReady is called back later.
        if (Networking.hasInternetConnection(getContext())) {
            try {

                mMapView.onCreate(savedInstanceState);

                mMapView.getMapAsync(this);

                // The map view is resumed straight away; onResume passes the fragment's later
                // resumes to it.
                mMapView.onResume();

                try {
                    // Initializes the Maps SDK so its factories (camera updates, bitmap
                    // descriptors) can be used. A failure here is only logged and does not switch
                    // to offline mode.
                    MapsInitializer.initialize(getActivity().getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Any other failure while creating the map falls back to the offline view.
                Log.e(TAG, "Erro ao criar map view.");
                this.showOfflineMode();
            }
        } else {
            this.showOfflineMode();
        }
        // Predefinições de consulados e paises


        initCountriesNameAndCoordenates();

        // The adapter reads the same list that initCountriesNameAndCoordenates just filled, so the
        // suggestions are the feature titles.
        HRArrayAdapter adapter = new HRArrayAdapter<String>(getActivity(), R.layout.simple_list_item, mCountriesNamesOnly);
        // Pais pesquisa
        mPesquisaPaistextView.setAdapter(adapter);
        // Each click toggles the dropdown. Only when it opens does it also hide the soft keyboard,
        // leaving the list visible.
        mPesquisaPaistextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPesquisaPaisLastStateOpen) {
                    mPesquisaPaisLastStateOpen = false;
                    mPesquisaPaistextView.dismissDropDown();
                } else {
                    mPesquisaPaisLastStateOpen = true;
                    mPesquisaPaistextView.showDropDown();

                    // Fechar o teclado
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }
        });

        mPesquisaPaistextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's item is used rather than the list index, because position refers
                // to the suggestions currently shown. That item is the title, which is the key
                // into mCountriesCoordenates.
                String coor = adapter.getItem(position).toString();
                String coordenatesStr = mCountriesCoordenates.get(coor);
                // The pipe is escaped because split takes a regex, in which a bare "|" matches the
                // empty string and would split between every character.
                String[] coordenates = coordenatesStr.split("\\|");

                String lat = coordenates[0];
                String lon = coordenates[1];
                LatLng pos = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));

                // Relocalizar o mapa para a posição pesquisada.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 4));
                // Fechar o teclado
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Clearing focus after hiding the keyboard keeps the text field from taking input
                // again straight away.
                mPesquisaPaistextView.clearFocus();

            }
        });

        mFecharConsuladoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecharConsuladoView(v);
            }
        });


        // Lista de consulados
        MyConsulateRecyclerViewAdapter consulatesRecyclerView = new MyConsulateRecyclerViewAdapter(getContext(), mLastLocation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row shares this listener, so the tapped row view is mapped back to its
                // adapter position to find the item.
                int itemPosition =  mListConsulates.getChildLayoutPosition(v);
                ConsulateContent.ConsulateItem item = ((MyConsulateRecyclerViewAdapter) mListConsulates.getAdapter()).getItem(itemPosition);
                markerClick(item.getFeature());
            }
        });
        mListConsulates.setAdapter(consulatesRecyclerView);

        // A LinearLayoutManager gives the default vertical list.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mListConsulates.setLayoutManager(llm);

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onButtonPressed a no-op once the fragment is no longer
        // attached.
        mListener = null;
    }

    /**
     * Runs on both hide and show. clear removes every marker, and populateMapWithMarkers adds them
     * back when the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The map is never created in offline mode
        if (googleMap != null) {
            googleMap.clear();
            if (!hidden) {
                populateMapWithMarkers();
            }
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Hides the detail panel at once, with no animation.
        consolateView.setVisibility(View.GONE);

    }

    /**
     * Stores the ready map. On API 23 and above it either requests fine location or turns on the
     * my-location layer with its button hidden; below API 23 neither branch runs. It then
     * registers the click listeners and starts waiting for the service data.
     */
    @Override
    public void onMapReady(GoogleMap readyMap) {
        googleMap = readyMap;

        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);


        // Runtime permission requests exist only from API 23, the first level where
        // checkSelfPermission can report a denied permission that was declared in the manifest.
        if (android.os.Build.VERSION.SDK_INT >= 23) {

            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                googleMap.setMyLocationEnabled(true);

                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }

        // The click listeners are registered whatever the permission outcome, so markers stay
        // tappable without location access.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);


        // Esperar pelos dados do serviço
        waitForMapServicesData();


    }

    /**
     * The tag is the Features object set in populateMapWithMarkers. Returning true consumes the
     * event, so the map's default info window and camera move do not happen.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        markerClick((Features) marker.getTag());

        return true;
    }

    /**
     * Called from WaitForMapTask.onPostExecute once the service data is initialized. It adds the
     * markers and then swaps the progress view back for the content.
     */
    @Override
    public void onMarkerLoadingIconListener() {

        populateMapWithMarkers();
        this.showProgress(false);

    }

    @Override
    public void onPause() {
        // The MapView needs each lifecycle event forwarded by hand. mMapView is always bound, so
        // this also runs in offline mode.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView belongs to this view hierarchy, so it is destroyed together with the view
        // rather than with the fragment.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        mMapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS :
                // permissions and grantResults are parallel arrays. They are paired into a map so
                // fine location can be looked up by name, whatever its position.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // The null check covers a result that does not include fine location; the Integer
                // is unboxed only after that.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != null
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Log.v(ContactFragment.class.getName(), "Permission granted ACCESS FINE LOCATION");
                    // process the normal flow
                    int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_ASK_PERMISSIONS);
                    } else if (googleMap != null) {
                        // The map may not be ready yet when the result arrives. In that case the
                        // layer is turned on later, from onMapReady.
                        googleMap.setMyLocationEnabled(true);
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onStart() {
        // Connecting here triggers onConnected. It is paired with the disconnect in onStop.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Returns without changes when the API data or its features are missing or empty, and skips
     * features with fewer than two coordinates. It places each marker at (coordinates[1],
     * coordinates[0]) and tags it with its feature so marker taps can find it. The callers clear
     * the map first, because calling it twice would duplicate the markers.
     */
    private void populateMapWithMarkers() {

        Contactsapiv2 api = StaticMNEUtils.getInstance(getActivity()).getContactsapiv2();

        if (api != null && api.getFeatures() != null && api.getFeatures().length > 0) {

            for (Features f : api.getFeatures()) {
                if (f.getGeometry() != null && f.getGeometry().getCoordinates() != null
                        && f.getGeometry().getCoordinates().length > 1) {


                    Marker marker = googleMap.addMarker(new MarkerOptions().position(
                            new LatLng(Double.parseDouble(f.getGeometry().getCoordinates()[1]), Double.parseDouble(f.getGeometry().getCoordinates()[0])))
                            .title(f.getProperties().getTitle()));
                    marker.setTag(f);

                    String fileName = f.getProperties().getImage().substring(f.getProperties().getImage().lastIndexOf("/") + 1);

                    // Small icons are cached under the same file-name key as the detail image.
                    // When an icon is missing, the marker keeps the default pin.
                    Bitmap smallImage = StaticMNEUtils.getInstance(getActivity()).getContactsCountriesSmallImages().get(fileName);
                    if (smallImage != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(smallImage));
                    }

                }
            }


        }

    }

    private void showMap() {
        mMapLinearView.setVisibility(View.VISIBLE);
        mBarraPesquisaView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the map and search bar and shows the offline view.
     */
    private void showOfflineMode() {
        hideMap();
        mOfflineContent.setVisibility(View.VISIBLE);
    }


    /**
     * Cross-fades between the content and the progress view: true shows the progress view, false
     * shows the content. The final visibility is set both at the start and when each fade ends.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mContentView.setVisibility(show ? View.GONE : View.VISIBLE);
            mContentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mContentView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older platforms just switch the visibility, with no fade.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mContentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the progress view and starts the background wait, with this fragment as the delegate.
     * onMapReady is its only caller.
     */
    private void waitForMapServicesData() {
        showProgress(true);
        WaitForMapTask waitFor = new WaitForMapTask();
        waitFor.delegate = this;
        waitFor.execute();
    }


    /**
     * A raw AsyncTask. The delegate must be set before execute, because onPostExecute calls it.
     */
    private class WaitForMapTask extends AsyncTask {

        public OnMarkerLoadingIconListener delegate = null;

        public WaitForMapTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // There is no timeout: the loop checks StaticMNEUtils.isInitialized once every 1000 ms
            // until it is true. An interrupt also ends the loop, after logging.
            while (true) {
                if (!StaticMNEUtils.isInitialized()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Erro ao esperar pelos dados do serviço mapa");
                        break;
                    }
                } else {
                    break;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the main thread, so the delegate may touch views and the map,
            // as long as the fragment is still attached.
            if (isAdded()) {
                delegate.onMarkerLoadingIconListener();
            }
        }
    }

    public interface OnFragmentContactInteractionListener {
        void onFragmentContactInteraction(Uri uri);
    }
}
