/*
 * Drives one trip form in three roles: registering a new trip when the intent carries no extras,
 * showing a saved trip read-only, and editing it after a session check, plus confirming or
 * cancelling that saved trip. Countries, trip types and the privacy text arrive through
 * asynchronous callbacks from the StaticRegistoViajanteUtils singleton, and the spinners are
 * filled only when those answers come back. Saving snapshots the form with getTripItem, validates
 * it, sends a create or alter request and, on success, updates the local database for edits,
 * raises a preference flag so trips are read again, schedules a departure alarm and finishes.
 * tripItemEdit, null for a new trip, is the shared state that picks between these paths. A double
 * tap on the header logo opens an SOS popup that uses the last location from the Play services
 * client to find, call or route to the nearest embassy.
 */
package pt.armis.appregistoviajante.presentation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.presentation.landingscreen.contacts.ContactFragment;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripContent;
import pt.armis.appregistoviajante.services.DataUtils;
import pt.armis.appregistoviajante.services.DatePickerFragment;
import pt.armis.appregistoviajante.services.ImageUtils;
import pt.armis.appregistoviajante.services.SOSPopupUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.TripNotificationService;
import pt.armis.appregistoviajante.services.inout.AlterarViagemIn;
import pt.armis.appregistoviajante.services.inout.CancelarViagemIn;
import pt.armis.appregistoviajante.services.inout.ConfigurationsOut;
import pt.armis.appregistoviajante.services.inout.ConfirmarViagemIn;
import pt.armis.appregistoviajante.services.inout.CriarViagemIn;
import pt.armis.appregistoviajante.services.inout.EnviarSosIn;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.RepresentacaoConsuladoIn;
import pt.armis.appregistoviajante.services.inout.RepresentacaoConsuladoOut;
import pt.armis.appregistoviajante.services.inout.TipoDocumento;
import pt.armis.appregistoviajante.services.inout.TipoViagem;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.inout.Viagem;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * Implements the Play services connection callbacks so that onConnected, which follows the connect
 * call in onStart, can read the last known location used by the SOS popup and by the route and
 * call actions.
 */
public class NewTripActivity extends AppCompatActivity implements  GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    /**
     * Tag for every log line written by this activity.
     */
    private final String TAG = "NEWTRIP";
    /**
     * Titles written into mNewTripTitle: the detail one by initDetailScreen, the edit one by
     * editar once the session has been confirmed.
     */
    private static final String TITLE_DETALHE_VIAGEM = "Detalhe Viagem";
    private static final String TITLE_EDITAR_VIAGEM = "Editar Viagem";


    /**
     * Form and progress views that showProgress cross-fades, so that only one of them is visible
     * once a call settles.
     */
    private View mProgressView;
    /**
     * Progress and content views inside the SOS popup. They stay null until initiateSOSPopupWindow
     * inflates the popup, so showProgressSOS can only run after that.
     */
    private View mSosProgress;
    private View mSosView;
    private View mTripFormView;

    /**
     * Built once in onCreate, connected in onStart and disconnected in onStop, so a location can
     * only be read between those two calls.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Nearest embassy values filled by initiateSOSPopupWindow from the lookup result: index 2 is
     * the place used as the route destination and index 3 the phone number. When no location is
     * known only the number is set, to the default SOS number.
     */
    private String mNearestEmbaixadaLocation;
    private String mNearestEmbaixadaEmergency;
    /**
     * Stays null until onConnected or the location permission answer reads a last location; every
     * SOS path checks it before using coordinates.
     */
    private Location mLastLocation;

    /**
     * Consulate answer for the currently selected destination. It is written only by the success
     * callback of hasConsulate and read by guardar to decide whether a notice is shown before
     * saving.
     */
    private boolean countryHasConsulate = false;
    private RepresentacaoConsuladoOut _repConsulado;
    /**
     * Popup created anew on each double tap of the header logo; sendSMS dismisses it once the SOS
     * request has answered.
     */
    private PopupWindow sosPopupWindow;
    private ImageView mSendSMSBtn;
    private EditText mSosMessageTxt;
    private TextView mReadPrivacyCheckText;

    private TextView mNewTripTitle = null;
    /**
     * Set in onCreate from the device features; takePicture does nothing at all while it is false.
     */
    private boolean deviceHasCameraFlag = false;

    /**
     * Picked, captured or stored photo. getTripItem compresses it into bytes on every call, and it
     * is replaced whenever a photo is decoded from the gallery, the camera or a saved trip.
     */
    private Bitmap fotografiaEstadiaBitmap;
    /**
     * Label kept with the photo: the saved trip's own label, or a fixed text for camera and
     * gallery images.
     */
    private String  fotografiaNome;

    /**
     * The activity itself, kept for building dialogs from inside service callbacks.
     */
    private Context _this;
    private ImageView centerHeaderLogo;
    private GestureDetector gestureDetector;

    /**
     * Replaced wholesale by loadPaises and loadTipoViagens when the service answers. Until then
     * the by-name and by-id lookups find nothing, and getTripItem falls back to id 1.
     */
    private List<Pais> mListaPaises=new ArrayList<>();
    private List<TipoViagem> mListaTipoViagem=new ArrayList<>();

    /**
     * Trip passed in the intent extras. Null means a new trip, and that single test decides create
     * versus alter in tryGuardar, and whether cancel, confirm and the detail setup run at all.
     */
    private TripContent.TripItem tripItemEdit=null;
    /**
     * Read from the same extra key as tripItemEdit in onCreate; voltar puts it back into
     * tripItemEdit when leaving edit mode.
     */
    private TripContent.TripItem tripItemInit=null;

    /**
     * True while a saved trip is shown read-only; editar sets it false and voltar sets it back to
     * true. loadPaises lists every country only while it is true for a saved trip.
     */
    private boolean detailMode=true;
    private boolean confirmMode=true;

    private Spinner mTipoViagemSpinner;
    private CheckBox viagemGrupoCheck;
    private EditText mNumeroViajantesTxt;
    private EditText mDataPartidaTxt;
    private View dataPartidaPicker;
    private EditText mDataRegressoTxt;
    private View dataRegressoPicker;
    private ImageView fotografiaEstadiaPicker;
    private EditText mInfoAdicionalTxt;
    private View cancelarBtn;
    private View confirmarBtn;
    private View guardarBtn;
    private View editarBtn;
    private View voltarBtn;
    private Button informationsBtn;
    private Spinner mTipoDocumentoSpinner;
    private EditText mNumDocumentoTxt;
    private EditText mTelefoneEstadiaTxt;
    private EditText mContactoEmergenciaTxt;
    private EditText mEmailTxt;
    private View fotografiaEstadiaPreviewLayout;
    private Spinner mPaisDestinoSpinner;
    private Spinner mPaisOrigemSpinner;
    private CheckBox mReadPrivacyCheck;



    /**
     * Permission request codes are answered in onRequestPermissionsResult and activity request
     * codes in onActivityResult. The permission code can therefore share value 1 with the gallery
     * pick without the two ever meeting.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static final int REQUEST_GALLERY_PICK = 1;
    private static final int REQUEST_CAMERA_CAPTURE = 2;
    /**
     * A result code, not a request code: moreInformation returns it to the caller.
     */
    private static final int RESULT_CODE_COUNTRY_INFO = 2;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE = 5;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 6;

    public NewTripActivity() {
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; tryGuardar calls it with
     * the form view before sending a request.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Caps the system font scale at 1 for this activity's resources. With a scale of 1.3 the
     * configuration is rewritten to 1 and scaledDensity becomes equal to density, so text sized in
     * sp renders at its nominal size. Scales of 1 or below leave everything untouched.
     */
    public void adjustFontScale(Configuration configuration) {
        if (configuration.fontScale > 1) {
            Log.v(TAG,"fontScale="+configuration.fontScale);
            Log.v(TAG,"font too big. scale down...");
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }


    /**
     * The destination spinner holds country names, so the selected name itself is parsed as the
     * result Uri and handed back with result code 2 before finishing. With nothing selected the
     * activity stays open.
     */
    public void moreInformation(View view) {

        String path = (String) mPaisDestinoSpinner.getSelectedItem();
        if( path!=null ){
            Intent mIntent = new Intent();
            mIntent.setData(Uri.parse(path));
            setResult(RESULT_CODE_COUNTRY_INFO,mIntent);
            finish();
        }
    }

    /**
     * Asks before cancelling. Only the positive answer calls apagarViagem with the same view; the
     * negative one just closes the dialog.
     */
    public void cancelar(final View view) {

        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("Tem a certeza que pretende cancelar a viagem?")
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        apagarViagem(view);
                    }
                })
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Sends a cancel request built from the current form contents, and only for a saved trip. On
     * success it sets RESULT_OK, raises the re-read flag, finishes and then opens the info screen.
     * A network error shows the server error dialog, while an expired session or any other failure
     * shows the expired-session dialog, which logs out. The progress view is hidden whatever the
     * answer.
     */
    public void apagarViagem(final View view) {

        // getTripItem reads the form, so for a saved trip the id is tripItemEdit's id and every
        // other field is whatever the form shows now.
        TripContent.TripItem item = getTripItem();

        if( tripItemEdit!=null ){

            showProgress(true);

            CancelarViagemIn _in = new CancelarViagemIn();
            _in.setId(item.getId());
            _in.setNome(item.getNome());
            _in.setTipoDocumento(item.getTipoDocumento());
            _in.setNumeroDocumento(item.getNumDocumento());
            _in.setTelefone(item.getTelefoneEstadia());
            _in.setTelefoneEmergencia(item.getTelefoneEmergencia());
            _in.setEmail(item.getEmail());
            // Group status is derived from the traveller count: 3 travellers give grupo true and
            // size 3, while a single traveller gives false and 1.
            _in.setGrupo(item.getNumeroViajante()>1);
            _in.setTamanhoGrupo(item.getNumeroViajante());
            _in.setDataPartida(DataUtils.getDateAsFriendly(item.getDataPartida()));
            _in.setDataRegresso(DataUtils.getDateAsFriendly(item.getDataRegresso()));



            _in.setDataCancelamento(DataUtils.getDateAsFriendly(item.getDataCancelamento()));
            _in.setDataConfirmacao(DataUtils.getDateAsFriendly(item.getDataConfirmacao()));

            _in.setConfirmada(true);
            _in.setCancelada(item.isViagemCancelada());

            _in.setInfoAdicional(item.getInfoAdicional());
            _in.setFoto(item.getFotografia());

            _in.setIdPaisDestino(item.getPaisDestino());
            _in.setIdPaisOrigem(item.getPaisOrigem());

            _in.setTipoViagem(item.getTipoViagem());


            StaticRegistoViajanteUtils.getInstance().cancelarViagem(view.getContext(), _in, new ServiceListener() {

                @Override
                public void taskDone(GenericServerResponse response) {
                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    setResult(RESULT_OK);
                    forcaLeituraViagens();
                    finish();

                    Intent mIntent = new Intent(getApplicationContext(), InfoActivity.class);
                    mIntent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "Viagem cancelada com sucesso!");
                    startActivityForResult(mIntent, 3);

                }else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError){
                    showAlertPopupSessaoInvalida();
                }else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired){
                    showAlertPopupSessaoExpirada();
                }else{
                    showAlertPopupSessaoExpirada();
                }
                showProgress(false);
                }
            });
        }
    }

    /**
     * Calls the nearest embassy's emergency number, as set by the SOS popup. Without CALL_PHONE it
     * only asks for the permission, and onRequestPermissionsResult places the call if the
     * permission is granted. Uri.encode escapes characters such as '#' so that the whole number
     * survives in the tel: URI, and ACTION_CALL dials without a further prompt.
     */
    public void chamadaEmergenciaEmbaixada(View view) {


        int hasTelPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        if (hasTelPermission != PackageManager.PERMISSION_GRANTED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE);
        } else {

            Uri call = Uri.parse(String.format("tel:%s", Uri.encode(mNearestEmbaixadaEmergency)));
            startActivity(new Intent(Intent.ACTION_CALL, call));

        }
    }

    /**
     * Confirms a saved trip. Two copies are built from the form: viagem for the local database and
     * _in for the service, each stamped with its own current time, so the two confirmation times
     * can differ by a few milliseconds. A success answer writes the local row, raises the re-read
     * flag, finishes and shows the info screen. Every other answer shows a toast and leaves the
     * screen open. Nothing is sent for a new trip.
     */
    public void confirmar(final View v) {

        TripContent.TripItem item = getTripItem();

        final Utilizador user = StaticRegistoViajanteUtils.getInstance().getUtilizador();

        final Viagem viagem= new Viagem();
        viagem.setId(item.getId());
        viagem.setNome(item.getNome());
        viagem.setTipoDocumento(item.getTipoDocumento());
        viagem.setNumeroDocumento(item.getNumDocumento());
        viagem.setTelefone(item.getTelefoneEstadia());
        viagem.setTelefoneEmergencia(item.getTelefoneEmergencia());
        viagem.setEmail(item.getEmail());
        viagem.setGrupo(item.getNumeroViajante()>1);
        viagem.setTamanhoGrupo(item.getNumeroViajante());
        viagem.setDataPartida(DataUtils.getDateAsFriendly(item.getDataPartida()));
        viagem.setDataRegresso(DataUtils.getDateAsFriendly(item.getDataRegresso()));

        viagem.setDataCancelamento(DataUtils.getDateAsFriendly(item.getDataCancelamento()));
        // The local copy is written only once the service has confirmed the trip.
        viagem.setDataConfirmacao(Calendar.getInstance().getTime());

        // Sent as confirmed whatever state the form item holds.
        viagem.setConfirmada(true);
        viagem.setCancelada(item.isViagemCancelada());

        viagem.setInfoAdicional(item.getInfoAdicional());
        viagem.setFoto(item.getFotografia());

        viagem.setIdPaisDestino(item.getPaisDestino());
        viagem.setIdPaisOrigem(item.getPaisOrigem());

        viagem.setTipoViagem(item.getTipoViagem());

        if (tripItemEdit != null) {


            //apagar cache para forçar a leitura de viagens

            forcaLeituraViagens();

            // Progress stays visible until the callback hides it, so the form cannot be used while
            // the request is out.
            showProgress(true);
            Calendar cal = Calendar.getInstance();

            ConfirmarViagemIn _in = new ConfirmarViagemIn();
            _in.setId(item.getId());
            _in.setNome(item.getNome());
            _in.setTipoDocumento(item.getTipoDocumento());
            _in.setNumeroDocumento(item.getNumDocumento());
            _in.setTelefone(item.getTelefoneEstadia());
            _in.setTelefoneEmergencia(item.getTelefoneEmergencia());
            _in.setEmail(item.getEmail());
            _in.setGrupo(item.getNumeroViajante()>1);
            _in.setTamanhoGrupo(item.getNumeroViajante());
            _in.setDataPartida(DataUtils.getDateAsFriendly(item.getDataPartida()));
            _in.setDataRegresso(DataUtils.getDateAsFriendly(item.getDataRegresso()));
            _in.setDataCancelamento(DataUtils.getDateAsFriendly(item.getDataCancelamento()));
            _in.setDataConfirmacao(cal.getTime());
            _in.setConfirmada(true);
            _in.setCancelada(item.isViagemCancelada());

            _in.setInfoAdicional(item.getInfoAdicional());
            _in.setFoto(item.getFotografia());

            _in.setIdPaisDestino(item.getPaisDestino());
            _in.setIdPaisOrigem(item.getPaisOrigem());

            _in.setTipoViagem(item.getTipoViagem());

            StaticRegistoViajanteUtils.getInstance().confirmarViagem(v.getContext(), _in, new ServiceListener() {

                @Override
                public void taskDone(GenericServerResponse response) {
                    if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                        setResult(RESULT_OK);
                        AppRegistoViajanteDbHelper db = AppRegistoViajanteDbHelper.getInstance(getApplicationContext());
                        // The local row is written with the logged user's id, converted with
                        // Long.valueOf.
                        db.updateViagemDB(viagem, Long.valueOf(user.getId()));
                        //apagar cache para forçar a leitura de viagens
                        forcaLeituraViagens();
                        // finish comes before startActivityForResult. onActivityResult has no
                        // branch for request code 3, so the info screen's result is ignored.
                        finish();

                        Intent mIntent = new Intent(getApplicationContext(), InfoActivity.class);
                        mIntent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "Viagem confirmada com sucesso!");
                        startActivityForResult(mIntent,3);

                    } else {
                        Toast.makeText(getApplicationContext(), "Erro ao criar viagem.", Toast.LENGTH_LONG).show();
                    }

                    showProgress(false);
                }
            });
        }
    }

    /**
     * Builds one chooser that offers the camera and every gallery app. Each activity that answers
     * an image ACTION_PICK contributes its package's launch intent, switched to ACTION_PICK. The
     * camera intent, which writes to the given file, is added last and then removed to become the
     * chooser's main target, with the gallery intents passed as initial extras. With two gallery
     * apps the list holds three entries, and the chooser targets the camera with the two apps
     * listed beside it.
     */
    private Intent createChooserCameraAndGallery(File createExternalStoragePublicPicture){
        List<Intent> intentList = new ArrayList<>();

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        List<Intent> galleryIntents = new ArrayList<>();

        PackageManager packageManager = getApplicationContext().getPackageManager();
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : listGallery) {
            Intent intent = packageManager.getLaunchIntentForPackage(res.activityInfo.packageName);
            intent.setAction(Intent.ACTION_PICK);
            galleryIntents.add(intent);
        }


        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createExternalStoragePublicPicture));//guarda a imagem capturada no ficheiro criado

        intentList.addAll(galleryIntents);
        intentList.add(cameraIntent);

        Intent picIntent = Intent.createChooser(intentList.remove(intentList.size()-1), "Fotografia da estadia");
        picIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));

        return picIntent;
    }

    /**
     * Runs every check without stopping at the first failure, so all failing fields are marked
     * together. Text fields and the privacy checkbox get inline errors. The country spinners
     * cannot show one, so their messages are collected into the toast. Returns true only when no
     * check failed, and on failure makes the save button clickable again.
     */
    private boolean dadosEcraValidos(){

        StringBuilder errorMsg= new StringBuilder();


        //validar num.documento id obrigatorio
        boolean erros=false;
        if( mNumDocumentoTxt.getText().toString().isEmpty() )
        {
            mNumDocumentoTxt.setError("Campo obrigatório");
            erros=true;
        }

        //validar informacao da trip
        if( mDataPartidaTxt.getText().toString().isEmpty() )
        {
            mDataPartidaTxt.setError("Campo obrigatório");
            erros=true;

        }
        if( mDataRegressoTxt.getText().toString().isEmpty() )
        {
            mDataRegressoTxt.setError("Campo obrigatório");
            erros=true;

        }

        //validar paises
        Pais paisDestino = getPaisByName((String)mPaisDestinoSpinner.getSelectedItem());
        if( paisDestino==null )
        {
            errorMsg.append("\r\nPaís de Destino : Campo obrigatório");
            erros=true;
        }
        Pais paisOrigem = getPaisByName((String)mPaisOrigemSpinner.getSelectedItem());
        if( paisOrigem==null )
        {
            errorMsg.append("\r\nPaís de Origem : Campo obrigatório");
            erros=true;
        }

        //validar paises diferentes
        if( paisOrigem!=null && paisDestino!=null && paisOrigem.getName().equals(paisDestino.getName()))
        {
            errorMsg.append("\r\nPaís de origem e destino não podem ser iguais");
            erros=true;
        }

        //validar datas
        Calendar c1 = Calendar.getInstance();
        Date dtPartida = DataUtils.getDateAsFriendly(mDataPartidaTxt.getText().toString());
        c1.setTime(dtPartida);
        Calendar c2 = Calendar.getInstance();
        Date dtRegresso = DataUtils.getDateAsFriendly(mDataRegressoTxt.getText().toString());
        c2.setTime(dtRegresso);
        if( c1.after(c2) )
        {
            mDataPartidaTxt.setError("Data de partida tem que ser anterior à data de regresso");
            erros=true;
        }

        //validar email
        if( mEmailTxt.getText().toString().isEmpty() )
        {
            mEmailTxt.setError("Campo obrigatório");
            erros=true;
        } else {

            // The whole text must match the platform's email pattern, not just a part of it.
            if( !Patterns.EMAIL_ADDRESS.matcher(mEmailTxt.getText().toString()).matches() ){
                mEmailTxt.setError("Campo formato inválido");
                erros=true;
            }
        }

        //validar contacto estadia
        if( mTelefoneEstadiaTxt.getText().toString().isEmpty() )
        {
            mTelefoneEstadiaTxt.setError("Campo obrigatório");
            erros=true;
        }

        if( !mReadPrivacyCheck.isChecked()){
            mReadPrivacyCheck.setError("Campo obrigatório");
            erros=true;
        }

        if( erros )
        {
            // Each country message starts with CR LF, so every one lands on its own line after the
            // fixed prefix.
            Toast.makeText(this.getApplicationContext(), "Erro nos campos do formulário. " +errorMsg.toString(), Toast.LENGTH_LONG).show();
            guardarBtn.setClickable(true);

        }
        return !erros;
    }

    /**
     * Switching to edit mode needs a valid session. On success the form is reloaded for editing,
     * and detailMode goes false before initNewEditTripScreen so that loadPaises applies the
     * departure and destination filters. A network error shows the server error dialog, and an
     * expired session or any other failure shows the expired-session dialog.
     */
    public void editar(View view) {

        StaticRegistoViajanteUtils.getInstance().verificarSessao(getApplicationContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {

                    detailMode=false;
                    initNewEditTripScreen();
                    mNewTripTitle.setText(TITLE_EDITAR_VIAGEM);

                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    showAlertPopupSessaoInvalida();
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    showAlertPopupSessaoExpirada();
                } else {
                    showAlertPopupSessaoExpirada();
                }

            }
        });

    }

    /**
     * Raises a boolean in the app's private preferences to mark the trip list as changed. apply
     * writes it in the background, so the caller never waits on disk.
     */
    private void forcaLeituraViagens() {
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("serviceViagensChanged", true);
        editor.apply();
    }

    /**
     * Linear search that returns the first country whose id equals the given one, or null when
     * none does. It only sees what the last loadPaises answer put in the list.
     */
    private Pais getPaisById(final Long id){
        for( Pais pais : mListaPaises){
            if( pais.getId().equals(id)){
                return pais;
            }
        }
        return null;
    }

    /**
     * Same first-match search by display name; the spinners hold names, so this maps a selection
     * back to its country.
     */
    private Pais getPaisByName(final String nome){
        for( Pais pais : mListaPaises){
            if( pais.getName().equals(nome)){
                return pais;
            }
        }
        return null;
    }

    /**
     * Same first-match searches over the trip types, by id and by name; each returns null when
     * nothing matches.
     */
    private TipoViagem getTipoViagemById(final Long id){
        for( TipoViagem tipoViagem : mListaTipoViagem){
            if( tipoViagem.getId().equals(id)){
                return tipoViagem;
            }
        }
        return null;
    }

    private TipoViagem getTipoViagemByName(final String nome){
        for( TipoViagem tipoViagem : mListaTipoViagem){
            if( tipoViagem.getName().equals(nome)){
                return tipoViagem;
            }
        }
        return null;
    }

    /**
     * Snapshots the whole form into a TripItem, and every save, confirm, cancel and alarm path
     * starts here. The id is -1 for a new trip and the saved id otherwise, and the name always
     * comes from the logged user. Countries and the trip type are mapped from the spinner text
     * back to ids, with 1 used when the text matches nothing.
     */
    private TripContent.TripItem getTripItem(){

        Long _id = -1L;
        if( tripItemEdit!=null ) {
            _id = tripItemEdit.getId();
        }
        final Utilizador user = StaticRegistoViajanteUtils.getInstance().getUtilizador();

        String _nome = user.getName();

        // The spinner shows descriptions; the stored value is the code that TipoDocumento maps
        // back from the description.
        String _tipoDocumento = TipoDocumento.getCodeFromDescricao((String)mTipoDocumentoSpinner.getSelectedItem());
        String _numDocumento = mNumDocumentoTxt!=null?mNumDocumentoTxt.getText().toString():"";

        Pais paisDestino = getPaisByName((String)mPaisDestinoSpinner.getSelectedItem());
        Long idPaisDestino = paisDestino!=null?paisDestino.getId():1;
        Pais paisOrigem = getPaisByName((String)mPaisOrigemSpinner.getSelectedItem());
        Long idPaisOrigem = paisOrigem!=null?paisOrigem.getId():1;

        String _dataPartida = mDataPartidaTxt!=null?mDataPartidaTxt.getText().toString():"";
        String _dataRegresso = mDataRegressoTxt!=null?mDataRegressoTxt.getText().toString():"";
        String _contactoEstadia = mTelefoneEstadiaTxt!=null?mTelefoneEstadiaTxt.getText().toString():"";
        String _contactoEmergencia = mContactoEmergenciaTxt!=null?mContactoEmergenciaTxt.getText().toString():"";
        String _infoAdicional = mInfoAdicionalTxt!=null?mInfoAdicionalTxt.getText().toString():"";
        String _email = mEmailTxt!=null?mEmailTxt.getText().toString():"";
        // The photo is compressed anew on every call, so building the item twice, once before
        // saving and once for the alarm, compresses it twice.
        byte[] _fotografia= fotografiaEstadiaBitmap!=null?ImageUtils.compressPic(fotografiaEstadiaBitmap):null;

        TipoViagem tipoViagem = getTipoViagemByName((String)mTipoViagemSpinner.getSelectedItem());
        Long tipoViagemId = tipoViagem!=null?tipoViagem.getId():1;

        // The count is read only when the group box is ticked. Ticked with "4" gives 4; ticked
        // with "" or "abc" logs the error and gives 1; unticked always gives 1.
        int _numeroViajantes = 1;
        try {
            _numeroViajantes = viagemGrupoCheck.isChecked() ? Integer.parseInt(mNumeroViajantesTxt.getText().toString()) : 1;
        } catch (NumberFormatException ex){
            Log.e(TAG,"Numero de viajantes inválido, default a 1");
            _numeroViajantes=1;
        }

        boolean validacao_rdgp = mReadPrivacyCheck.isChecked();

        TripContent.TripItem trip =
                new TripContent.TripItem(null, null, _dataPartida, _dataRegresso, _email, _fotografia, fotografiaNome, _id,
                        _infoAdicional, _nome, _numDocumento, _numeroViajantes, idPaisDestino, idPaisOrigem,
                        null, null, _contactoEmergencia, _contactoEstadia, _tipoDocumento, false, false, tipoViagemId, null, null,
                        validacao_rdgp);

        return trip;
    }

    /**
     * Asks the service whether the country with this id has consular representation. Only a
     * success answer updates _repConsulado and countryHasConsulate; any other answer keeps the
     * values left by the previous country.
     */
    private void hasConsulate(int idPais){

        RepresentacaoConsuladoIn _in = new RepresentacaoConsuladoIn();
        _in.setId(idPais);

        StaticRegistoViajanteUtils.getInstance().verificarConsulado(getApplicationContext(), _in, new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {

                    _repConsulado = (RepresentacaoConsuladoOut) response.getOutResult();
                    countryHasConsulate = _repConsulado.getStatus();
                }
            }
        });
    }

    /**
     * Loads the privacy consent text, swaps its link placeholder for the configured URL and
     * renders the result as HTML with clickable links. Progress is shown before the request and
     * hidden whatever the answer. onCreate and initNewEditTripScreen both call it.
     */
    private void loadUrlRGPD(){

        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().configurations(getApplicationContext(), new ServiceListener() {

            @Override
            public void taskDone(GenericServerResponse response) {

                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {


                    ConfigurationsOut out = (ConfigurationsOut)response.getOutResult();

                    if( out!=null ){

                        mReadPrivacyCheckText.setText(Html.fromHtml(out.getTextReadPrivacy().replace("#ValidacaoRgpdHyperlink#",out.getUrlReadPrivacy())));
                        mReadPrivacyCheckText.setMovementMethod(LinkMovementMethod.getInstance());
                    }


                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    showProgress(false);
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    showProgress(false);
                }
                showProgress(false);
            }
        });
    }

    /**
     * Click handler of the privacy checkbox. Ticking it enables the save button with the red
     * background, and unticking it disables the button with the grey one, the same state onCreate
     * starts from.
     */
    public void changePrivacy(View view){
        if( mReadPrivacyCheck.isChecked() ){
            guardarBtn.setEnabled(true);
            Drawable draw = getResources().getDrawable(R.drawable.button_red_bg_border);
            guardarBtn.setBackground(draw);
        } else {
            guardarBtn.setEnabled(false);
            Drawable draw = getResources().getDrawable(R.drawable.button_grey_bg_border);
            guardarBtn.setBackground(draw);
        }
    }

    /**
     * Sends the form to the service after guardar has validated it. The save button stays
     * unclickable until the callback, which keeps a double tap from sending a second request. A
     * saved trip goes out as an alter request and, on success, updates its local row. A new trip
     * goes out as a create request and leaves the local database alone. Both success paths raise
     * the re-read flag, schedule the departure alarm, finish and show the info screen.
     */
    public void tryGuardar(final View v) {

        limparErrosCampos();

        guardarBtn.setClickable(false);

        TripContent.TripItem item = getTripItem();

        final Utilizador user= StaticRegistoViajanteUtils.getInstance().getUtilizador();



        final Viagem viagem= new Viagem();
        viagem.setId(item.getId());
        viagem.setNome(item.getNome());
        viagem.setTipoDocumento(item.getTipoDocumento());
        viagem.setNumeroDocumento(item.getNumDocumento());
        viagem.setTelefone(item.getTelefoneEstadia());
        viagem.setTelefoneEmergencia(item.getTelefoneEmergencia());
        viagem.setEmail(item.getEmail());
        viagem.setGrupo(item.getNumeroViajante()>1);
        viagem.setTamanhoGrupo(item.getNumeroViajante());
        viagem.setDataPartida(DataUtils.getDateAsFriendly(item.getDataPartida()));
        viagem.setDataRegresso(DataUtils.getDateAsFriendly(item.getDataRegresso()));
        viagem.setDataCancelamento(DataUtils.getDateAsFriendly(item.getDataCancelamento()));
        viagem.setDataConfirmacao(DataUtils.getDateAsFriendly(item.getDataConfirmacao()));
        viagem.setConfirmada(item.isViagemConfirmada());
        viagem.setCancelada(item.isViagemCancelada());
        viagem.setInfoAdicional(item.getInfoAdicional());
        viagem.setFoto(item.getFotografia());
        viagem.setIdPaisDestino(item.getPaisDestino());
        viagem.setIdPaisOrigem(item.getPaisOrigem());
        viagem.setTipoViagem(item.getTipoViagem());
        // The consent state travels with the trip, so the service receives whether the privacy box
        // was ticked.
        viagem.setValidacaoRgpd(item.getReadPrivacyCheck());

        // Progress and keyboard are dealt with before either request, so the form is hidden while
        // the service works.
        showProgress(true);
        hideKeyboardFrom(getApplicationContext(),mTripFormView);

        if( tripItemEdit!=null ) {

            // The flag is raised before the request and again on success, so any outcome leaves
            // the trip list marked as changed.
            forcaLeituraViagens();

            AlterarViagemIn _in= new AlterarViagemIn();
            _in.setId(item.getId());
            _in.setNome(item.getNome());
            _in.setTipoDocumento(item.getTipoDocumento());
            _in.setNumeroDocumento(item.getNumDocumento());
            _in.setTelefone(item.getTelefoneEstadia());
            _in.setTelefoneEmergencia(item.getTelefoneEmergencia());
            _in.setEmail(item.getEmail());
            _in.setGrupo(item.getNumeroViajante()>1);
            _in.setTamanhoGrupo(item.getNumeroViajante());
            _in.setDataPartida(DataUtils.getDateAsFriendly(item.getDataPartida()));
            _in.setDataRegresso(DataUtils.getDateAsFriendly(item.getDataRegresso()));
            _in.setDataCancelamento(DataUtils.getDateAsFriendly(item.getDataCancelamento()));
            _in.setDataConfirmacao(DataUtils.getDateAsFriendly(item.getDataConfirmacao()));
            _in.setConfirmada(item.isViagemConfirmada());
            _in.setCancelada(item.isViagemCancelada());
            _in.setInfoAdicional(item.getInfoAdicional());
            _in.setFoto(item.getFotografia());
            _in.setTipoViagem(item.getTipoViagem());
            _in.setIdPaisDestino(item.getPaisDestino());
            _in.setIdPaisOrigem(item.getPaisOrigem());
            _in.setValidacaoRgpd(item.getReadPrivacyCheck());

            StaticRegistoViajanteUtils.getInstance().alterarViagem(v.getContext(), _in, new ServiceListener() {

                @Override
                public void taskDone(GenericServerResponse response) {
                    if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {

                        forcaLeituraViagens();

                        AppRegistoViajanteDbHelper db = AppRegistoViajanteDbHelper.getInstance(getApplicationContext());
                        db.updateViagemDB(viagem, Long.valueOf(user.getId()));

                        TripContent.TripItem item = getTripItem();
                        // This second read of the form schedules the reminder alarm for the trip.
                        sendTripNotification(item.getDataPartida(), item);

                        setResult(RESULT_OK);
                        finish();

                        Intent mIntent = new Intent(getApplicationContext(), InfoActivity.class);
                        mIntent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "A sua viagem foi alterada com sucesso.");
                        startActivityForResult(mIntent,3);


                    } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {

                        // The user stays signed in, so the form can be saved again.
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet_connection),
                                Toast.LENGTH_LONG).show();
                    } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {

                        showAlertPopupSessaoExpirada();
                    } else {
                        showAlertPopupSessaoExpirada();
                    }
                    // Runs for every answer, so the save button and the form come back even after
                    // a failure.
                    guardarBtn.setClickable(true);
                    showProgress(false);
                }
            });

        }else {


            //apagar cache para forçar a leitura de viagens
            forcaLeituraViagens();

            CriarViagemIn _in= new CriarViagemIn();
            _in.setNome(item.getNome());
            _in.setTipoDocumento(item.getTipoDocumento());
            _in.setNumeroDocumento(item.getNumDocumento());
            _in.setTelefone(item.getTelefoneEstadia());
            _in.setTelefoneEmergencia(item.getTelefoneEmergencia());
            _in.setEmail(item.getEmail());
            _in.setGrupo(item.getNumeroViajante()>1);
            _in.setTamanhoGrupo(item.getNumeroViajante());
            _in.setDataPartida(DataUtils.getDateAsFriendly(item.getDataPartida()));
            _in.setDataRegresso(DataUtils.getDateAsFriendly(item.getDataRegresso()));
            _in.setDataCancelamento(DataUtils.getDateAsFriendly(item.getDataCancelamento()));
            _in.setDataConfirmacao(DataUtils.getDateAsFriendly(item.getDataConfirmacao()));
            _in.setConfirmada(item.isViagemConfirmada());
            _in.setCancelada(item.isViagemCancelada());

            _in.setInfoAdicional(item.getInfoAdicional());
            _in.setFoto(item.getFotografia());
            _in.setTipoViagem(item.getTipoViagem());
            _in.setIdPaisDestino(item.getPaisDestino());
            _in.setIdPaisOrigem(item.getPaisOrigem());
            _in.setValidacaoRgpd(item.getReadPrivacyCheck());

            StaticRegistoViajanteUtils.getInstance().criarViagem(v.getContext(), _in, new ServiceListener() {

                @Override
                public void taskDone(GenericServerResponse response) {
                    if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {

                            forcaLeituraViagens();

                            // Built after success for the alarm. tripItemEdit is null on this
                            // path, so the item's id is -1 rather than any id the service
                            // assigned.
                            TripContent.TripItem item = getTripItem();
                            sendTripNotification(item.getDataPartida(), item);

                            setResult(RESULT_OK);

                            finish();

                            Intent mIntent = new Intent(getApplicationContext(), InfoActivity.class);
                            mIntent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "A sua viagem foi registada com sucesso.");
                            startActivityForResult(mIntent, 3);

                    }else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError){
                        showAlertPopupSessaoInvalida();
                    }else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired){
                        showAlertPopupSessaoExpirada();
                    }else{
                        showAlertPopupSessaoExpirada();
                    }
                    guardarBtn.setClickable(true);
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Entry point of the save button: nothing is sent unless validation passes. If the destination
     * is known to lack consular representation, a notice with links is shown first, and only
     * "Continuar" goes on to tryGuardar.
     */
    public void guardar(final View view) {

        if( dadosEcraValidos() ) {

            if (!countryHasConsulate && _repConsulado != null) {

                // _repConsulado is assigned only by hasConsulate's Success branch; until it
                // answers, the trip is saved without the notice. The message placeholders are
                // swapped for HTML anchors before Html.fromHtml turns them into links.
                String msg = _repConsulado.getMensagem();
                msg = msg.replace("#ConsoladoSemRepresentacaoHyperlink1#", "<a href='" + _repConsulado.getConsoladoSemRepresentacaoHyperlink1() + "'>aqui</a> ");
                msg = msg.replace("#ConsoladoSemRepresentacaoHyperlink2#", "<a href='" + _repConsulado.getConsoladoSemRepresentacaoHyperlink2() + "'>link</a> ");

                Spanned spannedMsg = Html.fromHtml(msg);

                AlertDialog diaBox = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(spannedMsg)
                        .setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tryGuardar(view);
                            }
                        })
                        .setIcon(R.drawable.mne_cuts_26)
                        .create();

                diaBox.show();

                // The message view exists only after show() has built the dialog, and setting
                // LinkMovementMethod on it is what makes the anchors respond to taps.
                TextView countryMessageTxt = (TextView) diaBox.findViewById(android.R.id.message);
                countryMessageTxt.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                tryGuardar(view);
            }
        }
    }

    /**
     * Prefills a new trip from the logged user: email, stay phone, document type and document
     * number. With no logged user the form keeps its empty defaults.
     */
    private void initDefaultData(){

        final Utilizador user = StaticRegistoViajanteUtils.getInstance().getUtilizador();

        if( user!=null ) {
            mEmailTxt.setText(user.getEmail());

            mTelefoneEstadiaTxt.setText(user.getTelefone());

            SpinnerAdapter adapter = mTipoDocumentoSpinner.getAdapter();

            if( adapter!=null){
                // Picks the first description whose code equals the user's; with no match the
                // spinner stays on its first entry.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if( TipoDocumento.getCodeFromDescricao((String)adapter.getItem(i)).equals(user.getTipoDocumento())){
                        mTipoDocumentoSpinner.setSelection(i);
                        break;
                    }
                }
            }

            mNumDocumentoTxt.setText(user.getNumeroDocumento());
        }
    }

    /**
     * Fills the form read-only from tripItemEdit and shows cancel and edit instead of save.
     * Countries are matched by their display text, and the trip type through its id. The country
     * and type lists load asynchronously, so the spinners may not have an adapter yet at this
     * point. loadPaises and loadTipoViagens make the same selections when their answers arrive.
     */
    private void initDetailScreen(){

        setEnabledAllFields(false);

        //Botoes
        guardarBtn.setVisibility(View.GONE);
        confirmarBtn.setVisibility(View.GONE);
        cancelarBtn.setVisibility(View.VISIBLE);
        editarBtn.setVisibility(View.VISIBLE);
        mNewTripTitle.setText(TITLE_DETALHE_VIAGEM);


        //TipoDocumentoSpinner
        SpinnerAdapter adapter = mTipoDocumentoSpinner.getAdapter();

        if( adapter!=null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (TipoDocumento.getCodeFromDescricao((String) adapter.getItem(i)).equals(tripItemEdit.getTipoDocumento())) {
                    mTipoDocumentoSpinner.setSelection(i);
                    break;
                }
            }
        }


        mNumDocumentoTxt.setText(tripItemEdit.getNumDocumento());

        SpinnerAdapter adapterPaisOrigem = mPaisOrigemSpinner.getAdapter();

        if( adapterPaisOrigem!=null) {
            for (int i = 0; i < adapterPaisOrigem.getCount(); i++) {
                if (((String)adapterPaisOrigem.getItem(i)).equals(tripItemEdit.getPaisOrigemTxt())) {
                    mPaisOrigemSpinner.setSelection(i);
                    break;
                }
            }
        }

        SpinnerAdapter adapterPaisDestino = mPaisDestinoSpinner.getAdapter();

        if( adapterPaisDestino!=null) {
            for (int i = 0; i < adapterPaisDestino.getCount(); i++) {
                if (((String)adapterPaisDestino.getItem(i)).equals(tripItemEdit.getPaisDestinoTxt())) {
                    mPaisDestinoSpinner.setSelection(i);
                    break;
                }
            }
        }

        informationsBtn.setVisibility(View.VISIBLE);
        informationsBtn.setText("Ver Conselhos ao Viajante: " +tripItemEdit.getPaisDestinoTxt());
        mDataPartidaTxt.setText(tripItemEdit.getDataPartida());
        mDataRegressoTxt.setText(tripItemEdit.getDataRegresso());


        mTelefoneEstadiaTxt.setText(tripItemEdit.getTelefoneEstadia());
        mEmailTxt.setText(tripItemEdit.getEmail());
        mContactoEmergenciaTxt.setText(tripItemEdit.getTelefoneEmergencia());


        fotografiaNome = tripItemEdit.getFotografiaNome();
        // Decoding runs only for a non-empty byte array, so a trip without a photo keeps the
        // picker's current image.
        if( tripItemEdit.getFotografia()!=null && tripItemEdit.getFotografia().length>0){

            fotografiaEstadiaBitmap = BitmapFactory.decodeByteArray(tripItemEdit.getFotografia(), 0, tripItemEdit.getFotografia().length);

            fotografiaEstadiaPicker.setImageBitmap(fotografiaEstadiaBitmap);
        }

        TipoViagem tipoViagem = getTipoViagemById(tripItemEdit.getTipoViagem());

        if( tipoViagem!=null ) {

            SpinnerAdapter adapterTipoViagem = mTipoViagemSpinner.getAdapter();
            if( adapterTipoViagem!=null) {
                for (int i = 0; i < adapterTipoViagem.getCount(); i++) {
                    if (((String)adapterTipoViagem.getItem(i)).equals(tipoViagem.getName())) {
                        mTipoViagemSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }


        // A group shows its count: 3 travellers tick the box and write "3", while a single
        // traveller clears both.
        if( tripItemEdit.getNumeroViajante()>1){

            viagemGrupoCheck.setChecked(true);
            mNumeroViajantesTxt.setText(""+tripItemEdit.getNumeroViajante());
        }else{

            viagemGrupoCheck.setChecked(false);
            mNumeroViajantesTxt.setText("");

        }

        // Ticks the box only for a trip saved with consent; for any other trip the box is left as
        // it is.
        if (tripItemEdit.getReadPrivacyCheck()) {
            mReadPrivacyCheck.setChecked(true);
        }


        mInfoAdicionalTxt.setText(tripItemEdit.getInfoAdicional());
    }

    private void initListeners(){

        // Touches on the header logo go to gestureDetector, whose double tap opens the SOS popup.
        // Returning the detector's result lets its onDown claim the gesture, so the second tap is
        // seen.
        centerHeaderLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Each destination change, including the one made when an adapter is set, starts a
        // consulate lookup for the matching country. BigDecimal.intValueExact turns the Long id
        // into the int the request needs, and throws ArithmeticException for an id outside the int
        // range instead of truncating it.
        mPaisDestinoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {


                String selectedPais = mPaisDestinoSpinner.getSelectedItem().toString();

                for( int i=0; i<mListaPaises.size(); i++ ){

                    if( selectedPais.equals(mListaPaises.get(i).getName())){

                        BigDecimal bd = new BigDecimal(mListaPaises.get(i).getId());
                        int id = bd.intValueExact();
                        hasConsulate(id);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // Flips the count field's enabled state on each click. setEnabledAllFields lines the field
        // up with the box whenever the form is enabled or disabled.
        viagemGrupoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNumeroViajantesTxt.setEnabled( !mNumeroViajantesTxt.isEnabled());
            }
        });

        // The departure text field and the departure icon share this behaviour. The chosen day
        // becomes the departure and, if the current return is earlier, the return moves to the
        // same day: with the return on the 5th, picking the 10th as departure makes the return the
        // 10th too.
        mDataPartidaTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        Calendar c = Calendar.getInstance();
                        c.set(year, month, day);
                        mDataPartidaTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));

                        Date dataRegresso = DataUtils.getDateAsFriendly(mDataRegressoTxt.getText().toString());
                        Calendar calendarRegresso = Calendar.getInstance();
                        calendarRegresso.setTime(dataRegresso);
                        if( calendarRegresso.before(c)){
                            mDataRegressoTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));
                        }
                    }
                });
                newFragment.show(getFragmentManager(), "date_picker");
            }
        });

        // Same handler as the departure text field, for the picker icon.
        dataPartidaPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        Calendar c = Calendar.getInstance();
                        c.set(year, month, day);
                        mDataPartidaTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));

                        Date dataRegresso = DataUtils.getDateAsFriendly(mDataRegressoTxt.getText().toString());
                        Calendar calendarRegresso = Calendar.getInstance();
                        calendarRegresso.setTime(dataRegresso);
                        if( calendarRegresso.before(c)){
                            mDataRegressoTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));
                        }
                    }
                });
                newFragment.show(getFragmentManager(), "date_picker");
            }
        });

        // The return pickers pass the departure date, parsed from its field, to DatePickerFragment
        // together with the listener; the chosen day simply replaces the return text.
        mDataRegressoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date dataPartida = DataUtils.getDateAsFriendly(mDataPartidaTxt.getText().toString());

                DialogFragment newFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        Calendar c = Calendar.getInstance();
                        c.set(year, month, day);
                        mDataRegressoTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));
                    }
                },dataPartida);
                newFragment.show(getFragmentManager(), "date_picker");
            }
        });

        // Same handler as the return text field, for the picker icon.
        dataRegressoPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date dataPartida = DataUtils.getDateAsFriendly(mDataPartidaTxt.getText().toString());

                DialogFragment newFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        Calendar c = Calendar.getInstance();
                        c.set(year, month, day);
                        mDataRegressoTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));
                    }
                },dataPartida);
                newFragment.show(getFragmentManager(), "date_picker");
            }
        });


        // Taps on the photo reach takePicture here, and a granted permission request reaches it
        // again from onRequestPermissionsResult.
        fotografiaEstadiaPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(v);
            }
        });

    }

    /**
     * Makes the form editable. Countries reload with the edit-mode filters, fields are enabled and
     * the consent text reloads. Of the action buttons, only save and back remain visible.
     */
    private void initNewEditTripScreen(){
        loadPaises();
        setEnabledAllFields(true);
        loadUrlRGPD();

        // Save starts disabled in onCreate. It is enabled here only when the consent box is
        // already ticked, as for a trip saved with consent; otherwise changePrivacy enables it
        // later.
        if( mReadPrivacyCheck.isChecked() ){
            guardarBtn.setEnabled(true);
            Drawable draw = getResources().getDrawable(R.drawable.button_red_bg_border);
            guardarBtn.setBackground(draw);
        }
        voltarBtn.setVisibility(View.VISIBLE);
        guardarBtn.setVisibility(View.VISIBLE);
        confirmarBtn.setVisibility(View.GONE);
        cancelarBtn.setVisibility(View.GONE);
        editarBtn.setVisibility(View.GONE);
        informationsBtn.setVisibility(View.GONE);
    }

    /**
     * Binds every field. onCreate runs it before initListeners and before anything else that
     * touches a view.
     */
    private void initViews(){

        mProgressView = findViewById(R.id.trip_progress);
        mTripFormView = findViewById(R.id.trip_form);

        centerHeaderLogo = (ImageView) findViewById(R.id.centerHeaderLogo);

        mTipoViagemSpinner = (Spinner) findViewById(R.id.spinnerTipoViagem);
        viagemGrupoCheck = (CheckBox) findViewById(R.id.viagemGrupoCheck);
        mNumeroViajantesTxt = (EditText) findViewById(R.id.numeroViajantesTxt);

        mDataPartidaTxt = (EditText) findViewById(R.id.dataPartidaTxt);
        dataPartidaPicker = findViewById(R.id.dataPartidaPicker);

        mDataRegressoTxt = (EditText) findViewById(R.id.dataRegressoTxt);
        dataRegressoPicker = findViewById(R.id.dataRegressoPicker);

        fotografiaEstadiaPicker = (ImageView) findViewById(R.id.fotografiaEstadiaPicker);
        mInfoAdicionalTxt = (EditText) findViewById(R.id.infoAdicionalTxt);

        cancelarBtn = findViewById(R.id.cancelarBtn);
        confirmarBtn = findViewById(R.id.confirmarBtn);
        guardarBtn = findViewById(R.id.guardarBtn);
        editarBtn = findViewById(R.id.editarBtn);
        voltarBtn = findViewById(R.id.voltarBtn);

        informationsBtn = (Button) findViewById(R.id.informationsBtn);
        mNewTripTitle = (TextView) findViewById(R.id.newTripTitle);

        mTipoDocumentoSpinner = (Spinner)  findViewById(R.id.tipoDocumentoSpinner);
        mNumDocumentoTxt = (EditText)  findViewById(R.id.numeroDocumentoTxt);
        mEmailTxt = (EditText)  findViewById(R.id.emailTxt);
        mContactoEmergenciaTxt = (EditText)  findViewById(R.id.telefoneEmergenciaTxt);
        mTelefoneEstadiaTxt = (EditText)  findViewById(R.id.telefoneTxt);
        fotografiaEstadiaPreviewLayout = findViewById(R.id.fotografiaEstadiaPreviewLayout);

        mPaisDestinoSpinner = (Spinner)  findViewById(R.id.paisDestinoSpinner);
        mPaisOrigemSpinner = (Spinner)  findViewById(R.id.paisOrigemSpinner);
        mReadPrivacyCheck = (CheckBox) findViewById(R.id.checkReadPrivacy);
        mReadPrivacyCheckText = (TextView) findViewById(R.id.checkReadPrivacyText);
    }

    /**
     * Opens a full-screen popup with the SOS form; tapping its background closes it. With a known
     * location, the nearest embassy lookup fills the distance, the embassy name, the route target
     * and the emergency number. Without one, placeholders are shown and only the default SOS
     * number is set. Any exception, for instance when no user is logged in, is logged, and the
     * popup keeps whatever was filled so far.
     */
    private void initiateSOSPopupWindow() {
        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.screen_sospopup, (ViewGroup) findViewById(R.id.popup_element));

            // The final true makes the popup focusable, so the message field can receive keyboard
            // input.
            sosPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            sosPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sosPopupWindow.dismiss();

                }
            });

            TextView mDistanciaTxt = (TextView) layout.findViewById(R.id.distanciaEmbaixada);
            TextView mEmbaixadaTxt = (TextView) layout.findViewById(R.id.nomeEmbaixada);
            TextView mShortGpsLocationTxt = (TextView) layout.findViewById(R.id.textGPS);

            mSosProgress = layout.findViewById(R.id.sos_progress);
            mSosView = layout.findViewById(R.id.sos_view);

            mSosMessageTxt = (EditText) layout.findViewById(R.id.sosMessageTxt);
            mSendSMSBtn = (ImageView) layout.findViewById(R.id.sendSMSBtn);
            mSendSMSBtn.setBackgroundResource(R.drawable.sos_button_animation);
            mSendSMSBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSMS(view);
                }
            });

            // The last known coordinates feed the embassy lookup. Its four strings are split
            // between the popup's texts (indexes 0 and 1) and the fields used by the route and
            // call actions (indexes 2 and 3).
            if (mLastLocation != null) {

                String[] distanciaInfo = SOSPopupUtils.obtemEmbaixadaMaisProxima(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                mNearestEmbaixadaLocation = distanciaInfo[2];
                mNearestEmbaixadaEmergency = distanciaInfo[3];

                mDistanciaTxt.setText(distanciaInfo[0]);
                mEmbaixadaTxt.setText(distanciaInfo[1]);
                mShortGpsLocationTxt.setText(R.string.ok_gps);


            } else {
                mDistanciaTxt.setText("0,0");
                mEmbaixadaTxt.setText(getResources().getString(R.string.embassy));
                mShortGpsLocationTxt.setText(getResources().getString(R.string.no_gps));

                // Without a location the call action still has a number to dial.
                mNearestEmbaixadaEmergency = SOSPopupUtils.DEFAULT_SOS_TEL;
            }

            Utilizador user = StaticRegistoViajanteUtils.getInstance().getUtilizador();

            TextView mSosTimeTxt = (TextView) layout.findViewById(R.id.sosTimeTxt);
            Calendar cal = Calendar.getInstance();
            // Hour and minute are padded to two digits, so 9:05 shows as "09:05".
            mSosTimeTxt.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

            TextView mSosNameTxt = (TextView) layout.findViewById(R.id.sosNameTxt);
            mSosNameTxt.setText(user.getName());

        }catch(Exception e){
            Log.e(TAG, "Erro ao iniciar popup", e);
        }
    }

    /**
     * Clears the inline errors of the five validated text fields before a new save attempt.
     */
    private void limparErrosCampos(){

        mNumDocumentoTxt.setError(null);
        mDataPartidaTxt.setError(null);
        mDataRegressoTxt.setError(null);
        mEmailTxt.setError(null);
        mTelefoneEstadiaTxt.setError(null);
    }

    /**
     * Loads the country list and rebuilds both country spinners. For a saved trip in detail mode,
     * every country appears in both lists, so any stored country can be shown. Otherwise only
     * countries flagged for departure go to the origin list, and only those flagged as
     * destinations go to the destination list. A saved trip's countries are then reselected.
     */
    private void loadPaises(){

        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().listaPaises(getApplicationContext(), new ServiceListener() {

            @Override
            public void taskDone(GenericServerResponse response) {

                if (response.getResultCode()== GenericServerResponse.ServerResponseType.Success){

                    mListaPaises = (List<Pais>)response.getOutResultArray();

                    if( mListaPaises!=null ) {
                        Log.v(TAG, "Retornou " + mListaPaises.size() + " paises");

                        List<String> nomePaisLista = new ArrayList<>();
                        List<String> nomePaisListaOrigem = new ArrayList<>();

                        //Filtrar para mostrar apenas alguns paises
                        if( detailMode && tripItemEdit!=null ) {

                            for (Pais pais : mListaPaises) {
                                nomePaisListaOrigem.add(pais.getName());
                                nomePaisLista.add(pais.getName());
                            }
                        } else {

                            for (Pais pais : mListaPaises) {

                                if( pais.getDeparture() ){
                                    nomePaisListaOrigem.add(pais.getName());
                                }
                                if( pais.getDestination()){
                                    nomePaisLista.add(pais.getName());
                                }
                            }
                        }



                        // Setting a new adapter on the destination spinner leads to a selection
                        // event once it is laid out, which starts a consulate lookup for the
                        // country now shown.
                        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(getApplicationContext(), R.layout.spinner_item, nomePaisLista.toArray());
                        mPaisDestinoSpinner.setAdapter(adapter);

                        ArrayAdapter<?> adapterOrigem = new ArrayAdapter<Object>(getApplicationContext(), R.layout.spinner_item, nomePaisListaOrigem.toArray());
                        mPaisOrigemSpinner.setAdapter(adapterOrigem);

                        if( tripItemEdit!=null){

                            // getPaisById maps the stored ids back to names before the adapter
                            // entries are scanned, since the spinners hold names.
                            Pais paisOrigem = getPaisById(tripItemEdit.getPaisOrigem());
                            for (int i = 0; i < adapterOrigem.getCount(); i++) {
                                if( ((String)adapterOrigem.getItem(i)).equals(paisOrigem.getName()) ){
                                    mPaisOrigemSpinner.setSelection(i);
                                    break;
                                }
                            }

                            Pais paisDestino = getPaisById(tripItemEdit.getPaisDestino());
                            for (int i = 0; i < adapter.getCount(); i++) {

                                if( ((String)adapter.getItem(i)).equals(paisDestino.getName()) ){
                                    mPaisDestinoSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }

                    } else {
                        // A null list is replaced by an empty one, so the lookups return null
                        // instead of failing.
                        mListaPaises=new ArrayList<>();
                    }

                }
                // Progress is hidden whatever the answer. loadTipoViagens and loadUrlRGPD run at
                // the same time, so the first answer to arrive hides it while the others are still
                // pending.
                showProgress(false);
            }
        });
    }

    /**
     * Loads the trip types into their spinner and, for a saved trip, reselects the stored type.
     */
    private void loadTipoViagens(){

        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().listaTiposViagem(getApplicationContext(), new ServiceListener() {

            @Override
            public void taskDone(GenericServerResponse response) {

            if (response.getResultCode()== GenericServerResponse.ServerResponseType.Success){

                mListaTipoViagem = (List<TipoViagem>)response.getOutResultArray();

                if( mListaTipoViagem!=null ) {
                    Log.v(TAG, "Retornou " + mListaTipoViagem.size() + " tiposViagem");

                    List<String> nomeLista = new ArrayList<>();

                    for( TipoViagem tipoViagem : mListaTipoViagem){
                        nomeLista.add(tipoViagem.getName());
                    }

                    ArrayAdapter<?> adapter = new ArrayAdapter<Object>(getApplicationContext(), R.layout.spinner_item, nomeLista.toArray());
                    mTipoViagemSpinner.setAdapter(adapter);

                    // The stored type is found by id and then selected through its name, since the
                    // spinner holds names.
                    if( tripItemEdit!=null){
                        TipoViagem tipoViagem = getTipoViagemById(tripItemEdit.getTipoViagem());
                        if( tipoViagem!=null ){

                            for (int i = 0; i < adapter.getCount(); i++) {
                                if( ((String)adapter.getItem(i)).equals(tipoViagem.getName()) ){
                                    mTipoViagemSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }



                } else {
                    mListaTipoViagem=new ArrayList<>();
                }

            }
            showProgress(false);
        }});
    }

    /**
     * Only results reported as OK are used. The camera branch decodes the file at the fixed
     * capture path, and the gallery branch decodes the content Uri returned in the data intent. A
     * decoded photo replaces fotografiaEstadiaBitmap, gets a fixed label and is shown in the
     * picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        if (requestCode == REQUEST_CAMERA_CAPTURE && resultCode == RESULT_OK) {

            Log.v(TAG, "onActivityResult - REQUEST_CAMERA_CAPTURE");

            // The captured file is located by calling createExternalStoragePublicPicture again.
            // That call must yield the same path it gave when the camera was launched. Only a
            // capture the camera reports as taken is decoded.
            File imagePicture = ImageUtils.createExternalStoragePublicPicture(getApplicationContext());
            if( imagePicture!=null && imagePicture.exists()){

                Log.v(TAG, "onActivityResult - imagem path : " + imagePicture.getPath());

                fotografiaEstadiaBitmap = ImageUtils.getPic(this, Uri.fromFile(imagePicture),null,null);

                if( fotografiaEstadiaBitmap != null ){

                    fotografiaNome="Fotografia da câmera";

                    fotografiaEstadiaPicker.setImageBitmap(fotografiaEstadiaBitmap);
                }
            }

        } else if (requestCode == REQUEST_GALLERY_PICK && resultCode == RESULT_OK) {

            // For a gallery pick, the image is identified only by the Uri in the returned data
            // intent.
            Uri imagePath = returnIntent.getData();

            Log.d(TAG, "onActivityResult - imagem path : " + imagePath.toString());

            fotografiaEstadiaBitmap = ImageUtils.getPic(this, imagePath,null,null);

            if( fotografiaEstadiaBitmap != null ){
                fotografiaNome="Fotografia da galeria";

                fotografiaEstadiaPicker.setImageBitmap(fotografiaEstadiaBitmap);
            }

        }

    }

    /**
     * Asks for fine location only when neither fine nor coarse access is granted. Otherwise the
     * last known location is read at once, and it can be null if the device has none. The
     * permission answer is handled under REQUEST_CODE_ASK_PERMISSIONS_LOCATION.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (hasPermission != PackageManager.PERMISSION_GRANTED &&  hasLocation != PackageManager.PERMISSION_GRANTED) {

            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS_LOCATION);

        } else {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * Nothing happens on suspension; mLastLocation keeps its last value.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The setup order matters. Views are bound before listeners, and the three asynchronous loads
     * start before the extras are read, so the detail setup runs against spinners that may still
     * be empty. With a trip extra the form opens in detail mode. Without extras it is prefilled
     * for a new trip and the session is checked.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip);
        _this = this;

        initViews();
        initListeners();

        loadPaises();
        loadTipoViagens();
        loadUrlRGPD();

        // Save starts disabled and grey until the consent box is ticked.
        guardarBtn.setEnabled(false);
        Drawable draw = getResources().getDrawable(R.drawable.button_grey_bg_border);
        guardarBtn.setBackground(draw);


        PackageManager pm = this.getPackageManager();

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            deviceHasCameraFlag = true;
        } else {
            deviceHasCameraFlag = false;
        }


        List<String> tipoDocumentoList = new ArrayList<>();
        // Every document type except DEFAULT is offered, in declaration order.
        for (TipoDocumento td : TipoDocumento.values()) {
            if( !TipoDocumento.DEFAULT.equals(td)) {
                tipoDocumentoList.add(td.getDescricao());
            }
        }
        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(getApplicationContext(), R.layout.spinner_item, tipoDocumentoList.toArray());
        mTipoDocumentoSpinner.setAdapter(adapter);

        // onDown returns true so the detector keeps receiving the gesture and can recognise the
        // double tap.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            public boolean onDown(MotionEvent arg0) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {

                initiateSOSPopupWindow();
                return true;
            }
        });

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }



        // Both dates start as today, which passes the departure-before-return check.
        Calendar c = Calendar.getInstance();
        mDataPartidaTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));
        mDataRegressoTxt.setText(DataUtils.getDateAsFriendlyString(c.getTime()));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Both references are read from the same extra key; tripItemEdit is the one that later
            // changes.
            tripItemEdit = (TripContent.TripItem) bundle.getSerializable("pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM");
            tripItemInit = (TripContent.TripItem) bundle.getSerializable("pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM");

            if( tripItemEdit!=null ){
                initDetailScreen();

                // These run after initDetailScreen, which hides confirm and shows edit, so they
                // override it. Confirm appears for a trip awaiting confirmation, and edit
                // disappears once the return date has passed.
                if( tripItemEdit.isViagemPorConfirmar()){
                    confirmarBtn.setVisibility(View.VISIBLE);
                }

                if( tripItemEdit.isViagemDataRegressoUltrapassada()){
                    editarBtn.setVisibility(View.GONE);
                }
            }

        } else {

            initDefaultData();

            // A new trip needs a live session. Success leaves the form as it is, a network error
            // shows the server error dialog, and any other answer shows the expired-session
            // dialog, which logs out.
            StaticRegistoViajanteUtils.getInstance().verificarSessao(getApplicationContext(),new ServiceListener() {
                @Override
                public void taskDone(GenericServerResponse response) {
                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {


                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError){
                    showAlertPopupSessaoInvalida();
                }else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired){
                    showAlertPopupSessaoExpirada();
                }else{
                    showAlertPopupSessaoExpirada();
                }
            }});
        }
    }

    /**
     * The call and location cases return after handling their permission. The camera and storage
     * case breaks out of the switch only when every permission was granted, and unknown codes
     * reach the end through default after super. Both of these then reach takePicture, which opens
     * the picker now that permissions are in place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE: {

                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

                for(int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Whether the call is placed depends only on checkSelfPermission.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Log.v(ContactFragment.class.getName(), "Permission granted CALL PHONE");

                    // Same call that chamadaEmergenciaEmbaixada places when the permission was
                    // already held.
                    Uri call = Uri.parse(String.format("tel:%s", Uri.encode(mNearestEmbaixadaEmergency)));
                    startActivity(new Intent(Intent.ACTION_CALL, call));
                }

                return;
            }
            case REQUEST_CODE_ASK_PERMISSIONS_LOCATION: {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
                return;
            }
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // An interaction cancelled by the user gives empty arrays: nothing was granted.
                if (grantResults.length == 0) {
                    return;
                }
                Map<String, Integer> perms = new HashMap<>();
                for(int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                    // -1 is PackageManager.PERMISSION_DENIED, so a single denial ends the flow
                    // without opening the picker.
                    if( -1==grantResults[i] ){
                        return;
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        takePicture(mTripFormView);
    }

    /**
     * Warns when offline but still connects. connect is asynchronous, and onConnected follows
     * later.
     */
    @Override
    public void onStart() {

        if( !CheckConnectionNetwork() ){
            showAlertPopupError(getResources().getString(R.string.no_internet_connection));
        }
        mGoogleApiClient.connect();

        super.onStart();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean CheckConnectionNetwork(){
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Non-cancelable dialog; its button only closes it.
     */
    private void showAlertPopupError(String message){

        new AlertDialog.Builder(this).setTitle("Registo viajante")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setCancelable(false)
                .setIcon(R.drawable.mne_cuts_26).show();
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart, so the client is only connected while the activity is
        // started.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    public void ignoreClick(View view){

    }

    /**
     * Recomputes the nearest embassy from the current location and opens walking directions to it
     * in the maps app, starting from the device's coordinates. Without a location nothing happens.
     */
    public void routeToEmbaixada (View view){
        if (mLastLocation != null) {
            mNearestEmbaixadaLocation = SOSPopupUtils.obtemEmbaixadaMaisProxima(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))[2];
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude() + "&daddr=" + mNearestEmbaixadaLocation + "&mode=walking");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    /**
     * Warns that SOS is meant for emergencies before sending. On confirmation it sends the typed
     * message, with the coordinates when they are known. Success opens the info screen, and the
     * popup is dismissed after any answer.
     */
    public void sendSMS(View view) {

            new AlertDialog.Builder(this)
                    .setTitle("Registo viajante")
                    .setMessage("Esta funcionalidade deve ser usada apenas em caso de emergência. O seu uso indevido pode estar sujeito a sanções judiciais.")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            showProgressSOS(true);

                            EnviarSosIn _in = new EnviarSosIn();
                            _in.setMsg(mSosMessageTxt.getText().toString());
                            // Coordinates are sent, as plain decimal strings, only when a location is known.
                            if (mLastLocation != null) {
                                _in.setLatitude("" + mLastLocation.getLatitude());
                                _in.setLongitude("" + mLastLocation.getLongitude());
                            }


                            StaticRegistoViajanteUtils.getInstance().enviarSos(getApplicationContext(), _in, new ServiceListener() {

                                @Override
                                public void taskDone(GenericServerResponse response) {

                                    if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {

                                        Intent mIntent = new Intent(getApplicationContext(), InfoActivity.class);
                                        mIntent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "Mensagem de SOS enviada.");
                                        startActivity(mIntent);

                                    } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {

                                        // A network error keeps the user signed in, so the trip
                                        // form still works; the other failures drop the local login
                                        // and user. The popup is closed whatever the result.
                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.no_internet_connection),
                                                Toast.LENGTH_LONG).show();

                                    } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {

                                        // Clearing these marks the app as logged out; the popup
                                        // stays on screen until the dismiss below.
                                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);

                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.expired_session),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                                    }

                                    showProgressSOS(false);
                                    // Dismissed for every answer, so sending again needs another
                                    // double tap to reopen the popup.
                                    sosPopupWindow.dismiss();

                                }
                            });
                        }
                    })
                    .setIcon(R.drawable.mne_cuts_26).show();
    }

    /**
     * Schedules a one-shot alarm that starts TripNotificationService with the trip at 12:00 on the
     * departure day. Seconds and milliseconds are not reset, so a trip saved at 15:42:37 gets an
     * alarm at 12:00:37. If the date cannot be parsed, the alarm keeps the current time.
     * AlarmManager fires an alarm whose time has already passed right away, as for a departure
     * today saved in the afternoon. RTC does not wake a sleeping device.
     */
    public void sendTripNotification(String dataPartida, TripContent.TripItem item){

        Intent notify = new Intent(getApplicationContext(), TripNotificationService.class);
        notify.setAction("pt.armis.appregistoviajante.services.ACTION_TRIP");
        notify.putExtra(TripNotificationService.EXTRA_TRIP_ITEM, item);

        Calendar cal = Calendar.getInstance();

        Date dataPartidaObj = DataUtils.getDateAsFriendly(dataPartida);

        if( dataPartidaObj!= null ) {
            cal.setTime(dataPartidaObj);
            cal.set(Calendar.HOUR_OF_DAY, 12);
            cal.set(Calendar.MINUTE, 0);
        }

        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The millisecond clock is cast to int and masked to its low 28 bits. That gives a
        // non-negative request code that almost always differs between calls, so each trip's alarm
        // gets its own PendingIntent instead of replacing the previous one.
        PendingIntent pIntent = PendingIntent.getService(this, (int) System.currentTimeMillis() & 0xfffffff, notify, 0);

        alarmMgr.set(AlarmManager.RTC, cal.getTimeInMillis(), pIntent);

    }

    /**
     * Enables or disables every input together.
     */
    private void setEnabledAllFields(boolean enabled) {

        mTipoDocumentoSpinner.setEnabled(enabled);
        mNumDocumentoTxt.setEnabled(enabled);

        mPaisDestinoSpinner.setEnabled(enabled);
        mPaisOrigemSpinner.setEnabled(enabled);

        mDataPartidaTxt.setEnabled(enabled);
        dataPartidaPicker.setEnabled(enabled);
        mDataRegressoTxt.setEnabled(enabled);
        dataRegressoPicker.setEnabled(enabled);

        mTelefoneEstadiaTxt.setEnabled(enabled);
        mContactoEmergenciaTxt.setEnabled(enabled);
        mEmailTxt.setEnabled(enabled);

        fotografiaEstadiaPicker.setEnabled(enabled);

        mTipoViagemSpinner.setEnabled(enabled);
        viagemGrupoCheck.setEnabled(enabled);
        mReadPrivacyCheck.setEnabled(enabled);

        // Disabling always disables the count. Enabling with the group box unticked leaves it
        // disabled, and enabling with the box ticked enables it.
        if( !enabled || !viagemGrupoCheck.isChecked()) {
            mNumeroViajantesTxt.setEnabled(false);
        } else {
            mNumeroViajantesTxt.setEnabled(enabled);
        }


        mInfoAdicionalTxt.setEnabled(enabled);
    }

    /**
     * Shown for an expired session and for unexpected failures. Both the OK button and dismissal
     * hand the LOGOUT menu choice back to the caller and finish. OK also dismisses the dialog, so
     * the same result is set twice.
     */
    private void showAlertPopupSessaoExpirada(){

        new AlertDialog.Builder(_this).setTitle("Registo viajante")
                .setMessage("A sua sessão expirou.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mIntent = new Intent();

                        Bundle args = new Bundle();
                        args.putInt("selectedMenu", MenuActivity.MENU.LOGOUT.getValue());
                        mIntent.putExtras(args);

                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        Intent mIntent = new Intent();

                        Bundle args = new Bundle();
                        args.putInt("selectedMenu", MenuActivity.MENU.LOGOUT.getValue());
                        mIntent.putExtras(args);

                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                })
                .setIcon(R.drawable.mne_cuts_26).show();
    }

    /**
     * Shown for network errors. Closing it leaves the screen as it is, so the action can be tried
     * again.
     */
    private void showAlertPopupSessaoInvalida(){

        new AlertDialog.Builder(_this).setTitle("Registo viajante")
                .setMessage("Erro na ligação ao servidor.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setIcon(R.drawable.mne_cuts_26).show();
    }

    /**
     * Cross-fades the form and progress views; show true hides the form and false brings it back.
     * On API 13 and later the visibility changes at once and is set again when each animation
     * ends, while earlier versions just swap visibility.
     */
    private void showProgress(final boolean show) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mTripFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            // Alpha animates to 0 or 1 over the platform's short animation time.
            mTripFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTripFormView.setVisibility(show ? View.GONE : View.VISIBLE);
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
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mTripFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same cross-fade for the SOS popup's views; it needs the popup to have been inflated.
     */
    private void showProgressSOS(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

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
            mSosProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mSosView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing on devices without a camera, and does not offer the gallery either. Missing
     * camera or storage permissions are requested and the method returns;
     * onRequestPermissionsResult calls it again once all of them are granted. The user then picks
     * gallery or camera, and the result comes back in onActivityResult.
     */
    public void takePicture(View view) {

        if( deviceHasCameraFlag ) {

            List<String> permissions = new ArrayList<>();
            int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if( hasCameraPermission != PackageManager.PERMISSION_GRANTED ){
                permissions.add(Manifest.permission.CAMERA);
            }
            int hasExternalWritePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if( hasExternalWritePermission != PackageManager.PERMISSION_GRANTED ){
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            int hasExternalReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if( hasExternalReadPermission != PackageManager.PERMISSION_GRANTED ){
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if( !permissions.isEmpty() ){
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
            Log.v(TAG, "Com camera, vai tirar fotografia");

            try {

                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("Selecione a opção pretendia")
                        .setNegativeButton("Galeria", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                galleryIntent.setType("image/*");
                                startActivityForResult(galleryIntent, REQUEST_GALLERY_PICK);
                            }
                        })
                        .setPositiveButton("Tirar fotografia", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                                // The capture starts only when some app handles
                                // ACTION_IMAGE_CAPTURE. The output file comes from
                                // createExternalStoragePublicPicture, the same call
                                // onActivityResult repeats to find it.
                                if (camera.resolveActivity(getPackageManager()) != null) {
                                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.createExternalStoragePublicPicture(getApplicationContext())));
                                    startActivityForResult(camera, REQUEST_CAMERA_CAPTURE);
                                }
                            }
                        })
                        .setIcon(R.drawable.mne_cuts_26).show();

            } catch (Exception ex) {
                Log.e(TAG, "Erro ao obter imagem", ex);
            }
        }
    }

    /**
     * Back button. In edit mode for a saved trip it returns to the read-only view, restoring
     * tripItemInit and refilling the form from it; otherwise it closes without setting a result.
     */
    public void voltar(View v) {

        if( detailMode==false && tripItemEdit!=null){
            detailMode=true;
            // The restored trip is the one read from the extras, so edits typed into the form are
            // no longer shown.
            tripItemEdit = tripItemInit;
            initDetailScreen();
        }else {
            finish();
        }
    }

    /**
     * Closes with RESULT_OK, so the caller sees the screen as completed.
     */
    public void voltarBtn(View view) {

        setResult(RESULT_OK);
        finish();
    }

}
