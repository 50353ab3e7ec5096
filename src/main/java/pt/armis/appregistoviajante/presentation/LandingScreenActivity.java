/*
 * Hosts the main screen: a three-page tabbed pager for trips, information and the consular
 * network, with floating buttons for the menu, a new trip and an SOS popup. onCreate wires the
 * pager, the buttons, a double-tap gesture on the header logo and a Google API client. onStart
 * connects that client and onStop disconnects it, while onConnected, requestLocationUpdates and
 * onLocationChanged fill mLastLocation, which the SOS popup, the embassy route and the map locate
 * button all read. The SOS popup stores its form views in fields that sendSMS, dadosSosValidos and
 * showProgress use later, so those only work after initiateSOSPopupWindow has run. Results from
 * the menu and trip screens come back through onActivityResult, which switches the page, logs out
 * or reloads the trip list.
 */
package pt.armis.appregistoviajante.presentation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.presentation.landingscreen.contacts.ContactFragment;
import pt.armis.appregistoviajante.presentation.landingscreen.informations.InformationFragment;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.NewTripFragment;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripContent;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripFragment;
import pt.armis.appregistoviajante.services.CommonConstants;
import pt.armis.appregistoviajante.services.CountryInfoUtilsSingleton;
import pt.armis.appregistoviajante.services.SOSPopupUtils;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.EnviarSosIn;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * Main screen activity
 */
public class LandingScreenActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, TripFragment.OnListFragmentInteractionListener,
        InformationFragment.OnFragmentRequestInteractionListener,
        ContactFragment.OnFragmentContactInteractionListener,
        NewTripFragment.OnFragmentNewTripInteractionListener, LocationListener {

    private final String TAG = "LANDINGSCREEN";

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Built in onCreate. onActivityResult reloads the trip list through its cached position-0
     * fragment, and myLocation reaches the consular map page through it.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Progress panel inside the SOS popup. It is reassigned each time the popup opens, and
     * showProgress swaps it with mSosView while an SOS request is in flight.
     */
    private LinearLayout mSosProgress;
    /**
     * Created in onCreate; onActivityResult uses it on logout to clear the stored credentials.
     */
    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     *  float button who open menu
     */
    private ImageView mOpenMenuBtn;
    /**
     *  float button who open add new trip
     */
    private ImageView mNewTripBtn;
    /**
     *  float button for sos
     */
    private ImageView mSOSBtn;
    /**
     * float button for new trip in top bar
     */
    private ImageView mNewTripTopBtn;

    /**
     * float button for locate arround
     */
    private ImageView mLocationGPSBtn;

    /**
     * SOS send button of the most recently opened popup; its click runs sendSMS, which validates
     * the form before anything is sent.
     */
    private ImageView mSendSMSBtn;

    // Activity code only itern use
    public static final int REQUEST_CODE_PICK_MENU = 1;
    /**
     * Used both for creating a trip (novaViagem) and for opening an existing one
     * (onListFragmentInteraction), so onActivityResult handles both returns the same way.
     */
    public static final int REQUEST_NEW_TRIP = 3;
    // SOS activity
    private Dialog sosPopupWindow;
    /**
     * SOS form container; showProgress fades it out while the request runs and back in afterwards.
     */
    private View mSosView;
    /**
     * These three inputs are reassigned every time initiateSOSPopupWindow builds a popup, so they
     * always point at the latest popup; dadosSosValidos and sendSMS read them.
     */
    private EditText mSosEmailTxt;
    private EditText mSosTelefoneTxt;
    private EditText mSosMessageTxt;
    /** boolean flag para sempre q esta aberto o float menu*/
    private boolean mFloatingMenuOpened;
    // Here we store the current location
    private Location mLastLocation;
    /**
     * Header logo; its touch events are passed to gestureDetector, where a double tap opens the
     * SOS popup.
     */
    private ImageView centerHeaderLogo;

    private GestureDetector gestureDetector;

    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Created on the first requestLocationUpdates call that finds permission granted, then reused
     * for every later registration.
     */
    private LocationRequest mLocationRequest;

    /**
     * Shares the value 1 with REQUEST_CODE_PICK_MENU without clashing, because permission answers
     * and activity results arrive through different callbacks.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Answered in onRequestPermissionsResult, which places the pending emergency call once the
     * permission is granted.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE = 5;

    /**
     * Set to true once an answer to the location permission request has arrived.
     */
    private boolean mAlreadyRequestPermissions = false;

    /**
     * Destination string sent as "daddr" in routeToEmbaixada. It is set when the SOS popup opens
     * with a known location, and again by routeToEmbaixada.
     */
    private String mNearestEmbaixadaLocation;

    /**
     * Number dialled by chamadaEmergenciaEmbaixada. initiateSOSPopupWindow sets it to the nearest
     * embassy's number when a location is known, or to SOSPopupUtils.DEFAULT_SOS_TEL otherwise.
     */
    private String mNearestEmbaixadaEmergency;

    /**
     * Result code a child activity returns with a country name in its data URI; onActivityResult
     * records the name and switches to the information page.
     */
    private static final int RESULT_CODE_COUNTRY_INFO = 2;

    /**
     * Calls the nearest embassy emergency number, asking for the call permission first if needed.
     *
     * @param view
     */
    public void chamadaEmergenciaEmbaixada(View view) {
        // If we don't have permissions, ask user for permissions
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The answer returns to onRequestPermissionsResult under
            // REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE, and that handler places the call itself, so
            // the user does not have to tap again.
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CALL_PHONE);

            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE);

        } else {
            // Uri.encode escapes everything except letters, digits and a few marks, so a number
            // such as +351 123 becomes tel:%2B351%20123. ACTION_CALL dials at once instead of
            // opening the dialer, which is why CALL_PHONE must be granted first.
            Uri number = Uri.parse(String.format("tel:%s", Uri.encode(mNearestEmbaixadaEmergency)));
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            startActivity(callIntent);
        }
    }

    /**
     * Board footer non clickable
     * @param view
     */
    public void ignoreClick(View view) {
        Log.v(TAG, "ignoreClick");
    }

    /**
     * Initiate SOS popup
     */
    private void initiateSOSPopupWindow() {
        // Starts location updates when no location is known yet. The popup below is still built at
        // once from the current value, so an opening without a fix shows the no-GPS state, and a
        // later opening can show the nearest embassy.
        if (mLastLocation == null) {
            requestLocationUpdates();
        }

        try {
            // Inflated into a new Dialog on every call, so each opening makes a fresh popup and
            // replaces the SOS field references below.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.screen_sospopup, (ViewGroup) findViewById(R.id.popup_element));

            sosPopupWindow = new Dialog(this);
            sosPopupWindow.setContentView(layout);
            sosPopupWindow.show();

            // Clicking the popup background closes it
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sosPopupWindow.dismiss();
                }
            });

            // Fill materials
            TextView sosDistanciaEmbaixada = (TextView) layout.findViewById(R.id.distanciaEmbaixada);
            TextView sosNomeEmbaixada = (TextView) layout.findViewById(R.id.nomeEmbaixada);
            TextView sosTextGPS = (TextView) layout.findViewById(R.id.textGPS);
            // outros dados na progress
            mSosView = layout.findViewById(R.id.sos_view);
            mSosEmailTxt = (EditText) layout.findViewById(R.id.sosEmailTxt);
            mSosTelefoneTxt = (EditText) layout.findViewById(R.id.sosTelefoneTxt);
            mSosMessageTxt = (EditText) layout.findViewById(R.id.sosMessageTxt);
            mSosProgress = (LinearLayout) layout.findViewById(R.id.sos_progress);
            // send sms click
            mSendSMSBtn = (ImageView) layout.findViewById(R.id.sendSMSBtn);
            // The button uses the SOS animation drawable as its background; its click goes through
            // sendSMS, which needs the fields assigned just above.
            mSendSMSBtn.setBackgroundResource(R.drawable.sos_button_animation);
            mSendSMSBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSMS(view);
                }
            });

            String[] embaixadaMaisProxima;
            // The lookup result is read by position: 0 is the distance text, 1 the embassy name, 2
            // the destination string for the route and 3 the emergency number.
            if (mLastLocation != null) {
                embaixadaMaisProxima = SOSPopupUtils.obtemEmbaixadaMaisProxima(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                mNearestEmbaixadaLocation = embaixadaMaisProxima[2];
                mNearestEmbaixadaEmergency = embaixadaMaisProxima[3];
                sosDistanciaEmbaixada.setText(embaixadaMaisProxima[0]);
                sosNomeEmbaixada.setText(embaixadaMaisProxima[1]);
                sosTextGPS.setText(getResources().getString(R.string.ok_gps));
            } else {
                // No location: the distance shows as "0,0" and the default SOS number is used. The
                // route looks the embassy up once a location is known.
                sosDistanciaEmbaixada.setText("0,0");
                sosNomeEmbaixada.setText(getResources().getString(R.string.embassy));
                sosTextGPS.setText(getResources().getString(R.string.no_gps));
                mNearestEmbaixadaEmergency = SOSPopupUtils.DEFAULT_SOS_TEL;
            }

            // Prefill the form with the logged-in user's data
            Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();
            TextView sosTxtTime = (TextView) layout.findViewById(R.id.sosTimeTxt);
            // Shows the current local time as zero-padded hours and minutes, so 9:05 appears as
            // 09:05.
            Calendar cal = Calendar.getInstance();
            sosTxtTime.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
            // A user is only available to prefill after a login; for guests the name keeps its
            // laid-out text, and email and phone stay empty for typing.
            if (utilizador != null) {
                TextView sosNameTxt = (TextView) layout.findViewById(R.id.sosNameTxt);
                sosNameTxt.setText(utilizador.getName());
                EditText sosEmailTxt = (EditText) layout.findViewById(R.id.sosEmailTxt);
                sosEmailTxt.setText(utilizador.getEmail());
                EditText sosTelefoneTxt = (EditText) layout.findViewById(R.id.sosTelefoneTxt);
                sosTelefoneTxt.setText(utilizador.getTelefone());
            }
        } catch (Exception e) {
            // Any failure while building the popup is only logged, and the dialog may already be
            // showing by then.
            Log.e(TAG, "Erro ao iniciar popup", e);
        }

    }

    private void guestLoginStartingPage() {
        // Moves the pager to the information page; onCreate calls this only when no login has
        // succeeded.
        mViewPager.setCurrentItem(MenuActivity.MENU.INFORMACOES.getValue());
    }

    /**
     * Click show my localization in google maps map
     *
     * @param view
     */
    public void myLocation(View view) {
        // Without a known location the tap does nothing and the map is not moved.
        if (mLastLocation != null) {
            // The consular network page is the ContactFragment, because initList adds fragments in
            // the order trips, information, contacts.
            ContactFragment contact = (ContactFragment) mSectionsPagerAdapter.getItem(MenuActivity.MENU.REDE_CONSULAR.getValue());
            contact.navigateMapToLocation(mLastLocation);
        }
    }

    /**
     * New trip button
     *
     * @param view
     */
    public void novaViagem(View view) {
        // Started for a result, so onActivityResult reloads the trip list when the trip screen
        // closes without a selectedMenu extra.
        Intent newTripIntent = new Intent(this, NewTripActivity.class);
        startActivityForResult(newTripIntent, REQUEST_NEW_TRIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Menu and trip screen results share one path. Any other request code only reloads the
        // trip list, if that fragment exists.
        if (requestCode == REQUEST_CODE_PICK_MENU || requestCode == REQUEST_NEW_TRIP) {
            // RESULT_CODE_COUNTRY_INFO carries a country name in the data URI. The name is
            // recorded and the information page shown before the selectedMenu check below, which
            // may then move the pager again.
            if (resultCode == RESULT_CODE_COUNTRY_INFO && data.getData() != null) {
                CountryInfoUtilsSingleton.addCountryName(data.getData().toString());
                mViewPager.setCurrentItem(MenuActivity.MENU.INFORMACOES.getValue());

            }
            // selectedMenu is the entry MenuActivity hands back, under the same key openMenu uses
            // to send the current page. LOGIN and LOGOUT are checked first because they are not
            // pages; any other value is used directly as the pager position.
            if (data != null  && data.getExtras() != null && data.getExtras().get("selectedMenu") != null) {
                if (MenuActivity.MENU.LOGIN.getValue() == (int) data.getExtras().get("selectedMenu")) {
                    finish();
                } else if (MenuActivity.MENU.LOGOUT.getValue() == (int) data.getExtras().get("selectedMenu")) {

                    // Logout opens the start screen, clears the saved credentials so no automatic
                    // login follows, and closes this screen.
                    Intent startScreen = new Intent(this, StartActivity.class);
                    startActivity(startScreen);

                    sharedPreferencesUtils.clearStoredCredentials();
                    finish();
                } else {
                    mViewPager.setCurrentItem((int) data.getExtras().get("selectedMenu"));
                }
            } else if (mSectionsPagerAdapter != null && mSectionsPagerAdapter.getFragmentAtPos0() != null){
                ((TripFragment)mSectionsPagerAdapter.getFragmentAtPos0()).loadViagens(getApplicationContext());
            }
        } else {
            // Results for other request codes also refresh the trip list, as long as the pager has
            // created its first page.
            if (mSectionsPagerAdapter != null && mSectionsPagerAdapter.getFragmentAtPos0() != null){
                ((TripFragment) mSectionsPagerAdapter.getFragmentAtPos0()).loadViagens(getApplicationContext());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Permission is requested only when neither fine nor coarse location is granted; either
        // one alone is enough to read the last known location.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives in onRequestPermissionsResult, which starts location updates when
            // fine location is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);

        } else {
            // Can be null when no fix is cached; onLocationChanged fills the field once updates
            // are running.
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Each page change first sets the top bar buttons for the new page and then hides the new
        // trip buttons again for guests. This order keeps a guest from keeping the top new trip
        // button that validateTopButtons shows on the trips page.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v(TAG, "Selecionada pagina " + position);
                validateTopButtons();
                validateGuestLogin();


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle, in page order.
        tabLayout.setupWithViewPager(mViewPager);

        // floating menu starts closed; double tap on the header logo opens the SOS popup
        mFloatingMenuOpened = false;
        centerHeaderLogo = (ImageView) findViewById(R.id.centerHeaderLogo);
        // gestureDetector is only assigned further down in onCreate, but that happens before any
        // touch can be delivered, so the listener can rely on it.
        centerHeaderLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Open Menu
        mOpenMenuBtn = (ImageView) findViewById(R.id.openMenu);
        mOpenMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the floating menu: the icon switches between two images and the SOS
                // button shows or hides with it. The new trip button follows only for a logged-in
                // user, so guests never get it back from here.
                if (mFloatingMenuOpened) {
                    mFloatingMenuOpened = false;
                    mOpenMenuBtn.setImageResource(R.drawable.mne_cuts_43);
                    if (StaticRegistoViajanteUtils.getInstance().isLoginSucesso()) {
                        mNewTripBtn.setVisibility(View.GONE);
                    }
                    mSOSBtn.setVisibility(View.GONE);
                } else {
                    mFloatingMenuOpened = true;
                    mOpenMenuBtn.setImageResource(R.drawable.mne_cuts_44);
                    if (StaticRegistoViajanteUtils.getInstance().isLoginSucesso()) {
                        mNewTripBtn.setVisibility(View.VISIBLE);
                    }
                    mSOSBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // New Trip
        mNewTripBtn = (ImageView) findViewById(R.id.newTrip);
        mNewTripBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                novaViagem(v);
            }
        });

        // SOS button
        mSOSBtn = (ImageView) findViewById(R.id.SOS);
        mSOSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateSOSPopupWindow();
            }
        });

        // onDown returns true so the detector keeps receiving the rest of the touch sequence;
        // without it a double tap could not be recognised.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                initiateSOSPopupWindow();
                return true;
            }
        });

        // Build the Google API client for location services
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }

        mNewTripTopBtn = (ImageView) findViewById(R.id.newTripTopBtn);
        mLocationGPSBtn = (ImageView) findViewById(R.id.locationGPSBtn);

        sharedPreferencesUtils = new SharedPreferencesUtils(getApplicationContext());

        // For guests, hide both new trip buttons and open on the information page.
        if (!StaticRegistoViajanteUtils.getInstance().isLoginSucesso()) {
            validateGuestLogin();
            guestLoginStartingPage();
        }
    }

    @Override
    public void onFragmentContactInteraction(Uri uri) {

    }

    @Override
    public void onFragmentNewTripInteraction(Uri uri) {

    }

    @Override
    public void onFragmentRequestInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(TripContent.TripItem item) {
        // Opens the trip screen with the tapped trip as a serializable extra. It uses the same
        // request code as a new trip, so the list reloads on return.
        Log.v(TAG, "Detalhe de item " + item);
        Intent newTripIntent = new Intent(this, NewTripActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM", item);
        newTripIntent.putExtras(b);
        startActivityForResult(newTripIntent, REQUEST_NEW_TRIP);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Assign the new location
        mLastLocation = location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {

                mAlreadyRequestPermissions = true;

                // Maps each permission name to its result. If the request was cancelled the arrays
                // can be empty, and the null check below then keeps the lookup from unboxing a
                // null.
                Map<String, Integer> perms = new HashMap<>();

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != null
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Log.v(ContactFragment.class.getName(), "Permission granted ACCESS FINE LOCATION");

                    // Only a granted fine location starts updates here, although onConnected and
                    // requestLocationUpdates also accept coarse location alone.
                    requestLocationUpdates();

                }

                // The consular network tab asks through this activity as well; it gets the answer
                // too, to show the map's own location.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            case REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE:

                Map<String, Integer> perms = new HashMap<>();

                // Initial
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Check for Phone call permissions
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // Reached only when CALL_PHONE is granted at this moment, checked directly;
                    // the call goes to the same number chamadaEmergenciaEmbaixada would have
                    // dialled.
                    Log.v(ContactFragment.class.getName(), "Permission granted CALL PHONE");

                    Uri number = Uri.parse(String.format("tel:%s", Uri.encode(mNearestEmbaixadaEmergency)));
                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                    startActivity(callIntent);

                }
                break;
            default:
                // Any other request code gets the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        // A missing network only produces a warning; the API client still connects below.
        boolean connected = CheckConnectionNetwork();

        if (!connected) {
            showAlertPopupError(getResources().getString(R.string.no_internet_connection));
        }

        // Connecting is asynchronous; onConnected runs later and reads the last known location.
        mGoogleApiClient.connect();

        super.onStart();
    }

    /**
     * Check internet connection
     *
     * @return if true, connection ok, otherwise fail
     */
    private boolean CheckConnectionNetwork() {
        boolean connected = true;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network or it is not connected; the initial true is always
        // replaced.
        connected = (activeNetwork != null &&
                activeNetwork.isConnected());
        return connected;
    }

    /**
     * Show alert popup
     *
     * @param message message to be display
     */
    private void showAlertPopupError(String message) {
        // Not cancelable, so the user has to tap the positive button, which only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("Registo viajante")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Stops location updates and disconnects the Google API client.
     */
    @Override
    public void onStop() {
        // Updates are removed only while the client is connected, because the fused location calls
        // need a connected client; disconnect follows either way.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Call main menu
     */
    public void openMenu(View view) {
        // Sends the current page so the menu can mark it; the chosen entry comes back under the
        // same key to onActivityResult.
        int selectedPage = mViewPager.getCurrentItem();
        Intent openMenu = new Intent(this, MenuActivity.class);
        Bundle b = new Bundle();
        b.putInt("selectedMenu", selectedPage);
        openMenu.putExtras(b);
        startActivityForResult(openMenu, REQUEST_CODE_PICK_MENU);
    }

    /**
     * Requests location updates with balanced power accuracy, asking for the
     * location permission first if needed.
     */
    protected void requestLocationUpdates() {

        // Same rule as onConnected: ask only when neither fine nor coarse location is granted. A
        // grant comes back through onRequestPermissionsResult, which calls this method again.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            if (mLocationRequest == null) {
                mLocationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setInterval(CommonConstants.UPDATE_INTERVAL)
                        .setFastestInterval(CommonConstants.FASTEST_INTERVAL);
            }

            // If the client is not connected yet, nothing is registered now; updates start only
            // when a later call finds it connected.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    /**
     * Needs a known location. The nearest embassy is looked up from it here, since the popup may
     * have opened before the location was known.
     */
    public void routeToEmbaixada(View view) {
        // Without a location the tap does nothing. The embassy is looked up again here, so the
        // route matches the current position.
        if (mLastLocation != null) {
            try {
                mNearestEmbaixadaLocation = SOSPopupUtils.obtemEmbaixadaMaisProxima(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))[2];
                // The source is the raw coordinates, so 38.7 and -9.1 give saddr=38.7,-9.1; the
                // destination is the lookup's element 2, inserted as is.
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()
                        + "&daddr=" + mNearestEmbaixadaLocation + "&mode=walking");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the Maps app makes startActivity throw when that app
                // is missing, and the catch below absorbs that.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            } catch (Exception ex) {
                // Google Maps not available: ignore
            }
        }
    }

    public void selecteMenu(int selecteMenu) {
        // The value passes through the MENU enum, and the enum's own value is then used as the
        // page index.
        MenuActivity.MENU menu = MenuActivity.MENU.fromValue(selecteMenu);
        mViewPager.setCurrentItem(menu.getValue());
    }

    public void sendSMS(View view) {
        // Invalid input stops here, after field errors and a toast; nothing is sent.
        if (!dadosSosValidos()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Registo viajante")
                .setMessage(getResources().getString(R.string.confirm_sos))
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The form fades out and the progress panel fades in until the server
                        // answers.
                        showProgress(true);

                        EnviarSosIn sosRequest = new EnviarSosIn();
                        sosRequest.setMsg(mSosMessageTxt.getText().toString());
                        // Coordinates are sent only when known, as decimal strings such as 38.7;
                        // otherwise they are left unset in the request.
                        if (mLastLocation != null) {
                            sosRequest.setLatitude("" + mLastLocation.getLatitude());
                            sosRequest.setLongitude("" + mLastLocation.getLongitude());
                        }
                        sosRequest.setEmail(mSosEmailTxt.getText().toString());
                        sosRequest.setTelefone(mSosTelefoneTxt.getText().toString());
                        // The callback acts on the result code, then hides the progress and
                        // dismisses the popup in every case.
                        StaticRegistoViajanteUtils.getInstance().enviarSos(getApplicationContext(), sosRequest, new ServiceListener() {
                            @Override
                            public void taskDone(GenericServerResponse response) {
                                // On any failure the login state is cleared
                                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {

                                    // Success opens the info screen with a confirmation text.
                                    // Network and session failures show a toast, and other
                                    // failures show nothing.
                                    Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                                    intent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "Mensagem de SOS enviada.");
                                    startActivity(intent);
                                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.expired_session), Toast.LENGTH_LONG).show();

                                } else {
                                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                                }
                                // Runs after every branch, so the popup closes whatever the
                                // result.
                                showProgress(false);
                                sosPopupWindow.dismiss();
                            }
                        });
                    }
                })
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Check if data send sos valid or not.
     *
     * @return if true, valid, otherwise error.
     */
    private boolean dadosSosValidos() {
        // Three rules apply: at least one of email or phone, a well-formed email whenever one is
        // given, and a non-empty message. Each failing field gets an inline error, and popupField
        // only tracks the last field flagged.
        boolean data_ok = true;
        EditText popupField = null;

        StringBuilder errorsMessage = new StringBuilder();

        // Example: an empty email with an empty phone fails here and the phone field is marked,
        // while an empty email with phone 912 passes this rule.
        if (mSosEmailTxt.getText().toString().isEmpty()) {
            if (mSosTelefoneTxt.getText().toString().isEmpty()) {
                data_ok = false;
                errorsMessage.append("\r\nPreencha  o email ou nº de telefone");
                popupField = mSosTelefoneTxt;
                popupField.setError("Campo obrigatório");
            }
        }
        // A given email must match Patterns.EMAIL_ADDRESS even when a phone is present, so abc
        // with a valid phone still fails. This case adds no text to the toast.
        if (!mSosEmailTxt.getText().toString().isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(mSosEmailTxt.getText().toString()).matches()) {
                data_ok = false;
                popupField = mSosEmailTxt;
                popupField.setError("Campo formato inválido");

            }
        }


        // Checked last, and it is the only field that also takes focus.
        if (mSosMessageTxt.getText().toString().isEmpty()) {
            data_ok = false;
            popupField = mSosMessageTxt;
            popupField.requestFocus();
            popupField.setError("Campo obrigatório");
        }

        if (!data_ok) {
            // The toast carries the extra line only when both email and phone were empty.
            Toast.makeText(getApplicationContext(), "Erro nos campos do formulário. " + errorsMessage.toString(), Toast.LENGTH_LONG).show();
        }
        return data_ok;
    }

    /**
     * Shows the progress UI and hides the SOS form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are set to their final visibility at once and again when their fade ends.
            // With show true, the form goes GONE while fading to alpha 0 and the progress becomes
            // VISIBLE while fading to alpha 1; with false it is the reverse.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mSosView.setVisibility(show ? View.GONE : View.VISIBLE);
            mSosView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSosView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mSosProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mSosProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSosProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mSosProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mSosView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Section pager adapter
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager mFragmentManager;

        /**
         * Pages in the order trips, information, consular network; elsewhere the MENU values are
         * used as indices into this order.
         */
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<String> fragmentTitles = new ArrayList<String>();
        /**
         * Trip page returned for position 0. It is created on first request and kept, so
         * onActivityResult can reload its list.
         */
        public Fragment mFragmentAtPos0;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            initList();
        }

        @Override
        public int getCount() {
            // Three pages, as built by initList.
            return fragments.size();
        }

        public Fragment getFragmentAtPos0() {
            return mFragmentAtPos0;
        }

        public void setFragmentAtPos0(Fragment fragmentAtPos0) {
            mFragmentAtPos0 = fragmentAtPos0;
        }

        public FragmentManager getFragmentManager() {
            return mFragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                // Position 0 does not read the fragments list; it returns the cached instance and
                // creates it on first use.
                if (mFragmentAtPos0 == null) {
                    mFragmentAtPos0 = TripFragment.newInstance();
                }
                return mFragmentAtPos0;
            } else {
                // Other positions return the instances built in initList, so repeated calls give
                // the same fragment; myLocation relies on this to reach the map page.
                return fragments.get(position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so any data set change makes the pager
            // rebuild them all.
            return POSITION_NONE;
        }

        public void initList() {
            // Cleared first so that a repeated call does not append duplicate pages and titles.
            fragments.clear();
            fragments.add(TripFragment.newInstance());
            fragments.add(InformationFragment.newInstance());
            fragments.add(ContactFragment.newInstance());

            fragmentTitles.clear();
            // Titles must stay in the same order as the fragments, because getPageTitle reads them
            // by position.
            fragmentTitles.add(getResources().getString(R.string.text_viagens));
            fragmentTitles.add(getResources().getString(R.string.text_informacoes));
            fragmentTitles.add(getResources().getString(R.string.text_rede_consular));
        }
    }

    /**
     * Hides the new trip buttons when no user is logged in.
     */
    private void validateGuestLogin() {
        // Only hides, and only for guests. It never makes the buttons visible again, so a
        // logged-in user keeps whatever visibility other code set.
        if (!StaticRegistoViajanteUtils.getInstance().isLoginSucesso()) {
            mNewTripBtn.setVisibility(View.GONE);

            mNewTripTopBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Validate top button depending on seleted tabbed page.
     */
    private void validateTopButtons() {
        // The trips page shows the top new trip button, the consular page shows the locate button
        // and the information page shows neither; any other index changes nothing.
        if (mViewPager.getCurrentItem() == MenuActivity.MENU.VIAGENS.getValue()) {

            mNewTripTopBtn.setVisibility(View.VISIBLE);
            mLocationGPSBtn.setVisibility(View.GONE);
        } else if (mViewPager.getCurrentItem() == MenuActivity.MENU.INFORMACOES.getValue()) {
            mNewTripTopBtn.setVisibility(View.GONE);
            mLocationGPSBtn.setVisibility(View.GONE);
        } else if (mViewPager.getCurrentItem() == MenuActivity.MENU.REDE_CONSULAR.getValue()) {
            mNewTripTopBtn.setVisibility(View.GONE);
            mLocationGPSBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted, and the screen closes only when the user confirms; returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setMessage("Tem a certeza que quer sair da App Registo Viajante?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
