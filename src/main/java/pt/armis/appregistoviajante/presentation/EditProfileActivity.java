/*
 * Lets a signed-in user edit the profile cached by StaticRegistoViajanteUtils, delete it, download
 * a data report, and send an SOS from a popup opened by double-tapping the header logo. onCreate
 * binds the views, starts the country-list and privacy-text requests, and fills the form from the
 * cached user. It also registers a receiver for finished downloads, while onStart and onStop
 * connect and disconnect the location client that fills mLastLocation. Saving runs
 * dadosEcraValidos, builds an UpdateUserIn in initInputServiceUpdateUser, and hands it to submit,
 * which copies the accepted values back into the cached user. Server replies arrive in
 * ServiceListener callbacks, and flows that end the session return MenuActivity.MENU.LOGIN to the
 * caller through setResult before finish.
 */
package pt.armis.appregistoviajante.presentation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.presentation.landingscreen.contacts.ContactFragment;
import pt.armis.appregistoviajante.services.AppUrls;
import pt.armis.appregistoviajante.services.ImageUtils;
import pt.armis.appregistoviajante.services.SOSPopupUtils;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.ConfigurationsOut;
import pt.armis.appregistoviajante.services.inout.DeleteUserIn;
import pt.armis.appregistoviajante.services.inout.DeleteUserOut;
import pt.armis.appregistoviajante.services.inout.EnviarSosIn;
import pt.armis.appregistoviajante.services.inout.LogoutIn;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.TipoDocumento;
import pt.armis.appregistoviajante.services.inout.UpdateUserIn;
import pt.armis.appregistoviajante.services.inout.UpdateUserOut;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;
import pt.armis.appregistoviajante.services.rest.PasswordUtils;
import pt.armis.appregistoviajante.services.rest.RestInvokeSessionHandler;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * The activity is its own GoogleApiClient callback target. Only onConnected does any work: it
 * reads the last known location that the SOS popup and route code depend on.
 */
public class EditProfileActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Serves as the log tag and also as the name of the pictures subfolder that getPhotoFileUri
     * builds under the app's external files directory.
     */
    private final String TAG = "EDITPROFILE";

    /**
     * Shared by two requests: the location request in onConnected and the camera/storage request
     * in takePicture. onRequestPermissionsResult tells them apart by whether CAMERA was among the
     * requested permissions.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Request code for the storage permission asked before beginDownload on API 23 and above. On a
     * grant, onRequestPermissionsResult starts the download itself.
     */
    private static final int PERMISSION_STORAGE_CODE = 1000;

    /**
     * Request code for CALL_PHONE. When the user grants it, onRequestPermissionsResult places the
     * call that chamadaEmergenciaEmbaixada could not make.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE = 5;

    /**
     * Used as the request code of the camera capture activity in startActivityForResult.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 2;

    /**
     * Request code for the gallery picker. onActivityResult reads the chosen image from the
     * returned data Uri.
     */
    private static final int REQUEST_GALLERY_PICK = 3;

    private static final String PHOTO_TEMP_NAME = "photoname.jpg";

    /**
     * Placeholder written into both password fields in onCreate, so the required checks pass
     * without the real password on screen. guardar turns it into a null password, meaning
     * unchanged. submit treats any other non-empty value as a password change. dadosEcraValidos
     * skips the format check for it.
     */
    private static final String FAKE_PASSWORD = "111111111111111";

    /**
     * Hides the soft keyboard through the window token of the given view. The view passed in must
     * belong to the window that is showing the keyboard.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Filled by loadPaises with country names. The selected name is mapped back to a Pais by
     * getPaisByName when the request is built.
     */
    private Spinner mNacionalidadeSpinner;
    /**
     * Holds the TipoDocumento descriptions in enum order, set in onCreate before
     * loadDadosUtilizador reads the adapter.
     */
    private Spinner mTipoDocumentoSpinner;
    private EditText mNomeTxt;
    private EditText mNumeroDocumentoTxt;
    private EditText mTelefoneTxt;
    private EditText mEmailTxt;
    private EditText mMoradaLinha1Txt;
    private EditText mMoradaLinha2Txt;
    /**
     * Both password fields start out holding FAKE_PASSWORD, so an empty field means the user
     * cleared it.
     */
    private EditText mPasswordTxt;
    private EditText mPasswordConfirmarTxt;
    /**
     * Must be checked for dadosEcraValidos to pass. Its value is sent as cidadaoPortugues.
     */
    private CheckBox mNationalCitizenCheck;
    private CheckBox mCheckAnonymous;

    /**
     * The three consent boxes map to privacyPolicy, readPrivacyPolicy and myData. guardar skips
     * its confirmation dialog only when all three are checked.
     */
    private CheckBox mPrivacyCheck;
    private CheckBox mReadPrivacyCheck;
    private CheckBox mcheckDados;
    /* Campos para SOS */
    private EditText mSosMessageTxt;

    /**
     * A new popup is built on each double tap by initiateSOSPopupWindow. sendSMS dismisses it
     * after the SOS reply.
     */
    private PopupWindow sosPopupWindow;

    private ImageView mPersonFace;
    /**
     * mEditView and mEditProgress are swapped by showProgress. mSosView and mSosProgress exist
     * only once the SOS popup has been inflated, and showProgressSOS needs them.
     */
    private View mEditView;
    private View mEditProgress;
    private View mSosView;
    private View mSosProgress;
    private ImageView mSendSMSBtn;

    /**
     * Set in onCreate from FEATURE_CAMERA_ANY. When false, takePicture does nothing, and that
     * includes the gallery choice.
     */
    private boolean deviceHasCameraFlag = false;

    /**
     * Set after the first fill, so loadDadosUtilizador writes the form at most once per activity
     * instance and does not overwrite edits.
     */
    private boolean userDataLoaded = false;
    /**
     * Paises
     */
    private List<Pais> mListaPaises = new ArrayList<>();

    /***
     * Foto
     */
    private boolean mFotoTaken = false;
    /**
     * The bitmap is sent with the update only while mFotoTaken is true. Both fields are set by the
     * stored-photo load and by the camera and gallery results.
     */
    private Bitmap mFotoBitmap = null;

    /**
     * The activity itself, used as the dialog context inside the delete callback, where this
     * refers to the anonymous listener.
     */
    private Context mThis = null;

    /**
     * Localização embaixada
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known location from the fused provider. It stays null until onConnected reads one, and
     * it can stay null; the SOS popup, sendSMS and routeToEmbaixada check it before use.
     */
    private Location mLastLocation;
    /**
     * Slot 2 of the array returned by SOSPopupUtils.obtemEmbaixadaMaisProxima, used as the
     * destination in routeToEmbaixada.
     */
    private String mNearestEmbaixadaLocation;
    /**
     * Slot 3 of that array, or SOSPopupUtils.DEFAULT_SOS_TEL when no location is known. Both call
     * paths dial this number.
     */
    private String mNearestEmbaixadaEmergency;

    /**
     * A double tap on this logo opens the SOS popup through the gesture detector wired up in
     * onCreate.
     */
    private ImageView centerHeaderLogo;

    /**
     * The email as loaded from the cached user. submit compares the field against it to detect a
     * username change that forces a new login.
     */
    private String initValueEmail = null;

    /**
     * Unregisters the receiver registered in onCreate. The two calls must stay paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onDownloadComplete);
    }

    /**
     * Asks for confirmation and then calls deleteUser. The user's trips are removed from the local
     * database only when the call succeeds and outResult.getSucess() is true. A final dialog
     * follows, and closing it in any way returns LOGIN. A network error only shows the connection
     * dialog, and any other failing code shows the expired-session dialog.
     */
    public void apagar(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        String mensagem  = "Deseja apagar o seu perfil? Todas as suas viagens, assim como os seus dados pessoais, serão apagados. Esta operação será irreversível e terá de se registar novamente, para tirar total partido da aplicação.";
        alert.setMessage( mensagem);
        // "Não" only closes the dialog, and the form stays as it was.
        alert.setNegativeButton("Não",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The form is hidden behind the progress view until the reply arrives. The last
                // line of the callback hides the progress again on every path.
                showProgress(true);
                hideKeyboardFrom(getApplicationContext(), mEditView);
                // No fields are set on the request here.
                DeleteUserIn deleteUserIn = new DeleteUserIn();

                StaticRegistoViajanteUtils.getInstance().deleteUser(getApplicationContext(), deleteUserIn, new ServiceListener() {
                    @Override
                    public void taskDone(GenericServerResponse response) {
                        if (ServerResponseType.Success.equals(response.getResultCode())) {
                            DeleteUserOut outResult = (DeleteUserOut) response.getOutResult();
                            if (outResult != null) {

                                if (outResult.getSucess() != null && outResult.getSucess()) {
                                    Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();
                                    // The local trips are deleted by the cached user's id, parsed
                                    // with Long.valueOf, before the confirmation dialog appears.
                                    // They are gone even if the user never touches that dialog.
                                    AppRegistoViajanteDbHelper.getInstance(getApplicationContext()).deleteAllViagemUtilizadorDB(Long.valueOf(utilizador.getId()));

                                    // mThis is used because, inside this anonymous listener, this
                                    // would be the ServiceListener rather than the activity.
                                    new AlertDialog.Builder( mThis)
                                            .setTitle( "Registo viajante")
                                            .setMessage( "O seu perfil foi apagado.")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    Intent intent = new Intent();
                                                    Bundle b = new Bundle();
                                                    b.putInt( "selectedMenu",  MenuActivity.MENU.LOGIN.getValue());
                                                    intent.putExtras(b);

                                                    setResult(RESULT_OK,intent);
                                                    finish();
                                                }
                                            })
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {

                                                    Intent intent = new Intent();
                                                    Bundle b = new Bundle();
                                                    b.putInt( "selectedMenu",  MenuActivity.MENU.LOGIN.getValue());
                                                    intent.putExtras(b);

                                                    setResult(RESULT_OK,intent);
                                                    finish();
                                                }
                                            })
                                            .setIcon(R.drawable.mne_cuts_26)
                                            .show();

                                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                                    showAlertPopupSessaoInvalida();
                                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                                    showAlertPopupSessaoExpirada();
                                } else {
                                    // The service answered but kept the profile.
                                    Toast.makeText(getApplicationContext(), outResult.getMessage() != null ?
                                            outResult.getMessage() : "O seu perfil não foi apagado.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                            showAlertPopupSessaoInvalida();
                        } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                            showAlertPopupSessaoExpirada();
                        } else {
                            // Any code other than success, network error or session expired is
                            // treated like an expired session, which ends the activity with LOGIN.
                            showAlertPopupSessaoExpirada();
                        }
                        // Runs on every reply path, so the form comes back whatever the outcome.
                        showProgress(false);
                    }
                });

            }
        });
        alert.setIcon(R.drawable.mne_cuts_26).show();
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void cancelar(View view) {
        finish();
    }

    /**
     * Dials mNearestEmbaixadaEmergency directly, and that field is set only when
     * initiateSOSPopupWindow runs. Without CALL_PHONE the method only asks for it; the call is
     * then made from onRequestPermissionsResult under code 5.
     */
    public void chamadaEmergenciaEmbaixada(View view) {

        if (ActivityCompat.checkSelfPermission(EditProfileActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            List<String> listaPermissoes = new ArrayList<>();

            listaPermissoes.add(Manifest.permission.CALL_PHONE);

            ActivityCompat.requestPermissions(EditProfileActivity.this, listaPermissoes.toArray(new String[listaPermissoes.size()]), REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE);

        } else {
            // Uri.encode escapes characters outside the unreserved set. For example, "+351 21"
            // becomes "tel:%2B351%2021".
            Uri number = Uri.parse(String.format("tel:%s", Uri.encode(mNearestEmbaixadaEmergency)));
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            startActivity(callIntent);
        }
    }

    /**
     * Runs every check even after one fails, so each invalid field gets its own error marker. A
     * single toast is shown at the end, and the result is true only if no check failed.
     */
    private boolean dadosEcraValidos()
    {

        boolean ret = true;

        if( mNomeTxt != null && !mNomeTxt.getText().toString().isEmpty())
        {
            ret = true;
        }
        else
        {
            mNomeTxt.setError("Campo obrigatório");
            ret = false;
        }

        if(  this.mEmailTxt.getText().toString().isEmpty())
        {
            mEmailTxt.setError("Campo obrigatório");
            ret = false;
        }
        else if( !Patterns.EMAIL_ADDRESS.matcher( this.mEmailTxt.getText().toString() ).matches() ) {
            mEmailTxt.setError("Campo formato inválido");
            ret = false;
        }
        /*
        * Verify password
        */
        if( mPasswordTxt.getText().toString().isEmpty())
        {
            mPasswordTxt.setError("Campo obrigatório");
            ret = false;
        }

        /*
        * Verify confirmPassword
        */
        if(  mPasswordConfirmarTxt.getText().toString().isEmpty())
        {
            mPasswordConfirmarTxt.setError("Campo obrigatório");
            ret = false;
        }

        /*
        * Verify newPassword
        */

        if( mPasswordTxt.getText().toString().isEmpty())
        {
            mPasswordTxt.setError("Campo obrigatório");
            ret = false;
        }

        /*
        * Verify password = newPassword equals
        */

        if( !mPasswordTxt.getText().toString().isEmpty() &&
                !mPasswordConfirmarTxt.getText().toString().isEmpty() &&
                !mPasswordTxt.getText().toString().equals(mPasswordConfirmarTxt.getText().toString()))
        {
            mPasswordTxt.setError("Password e Password confirmação não são iguais.");
            ret = false;
        }

        /*
        * verify password format with pattern
        */

        if( !mPasswordTxt.getText().toString().isEmpty() && !mPasswordTxt.getText().toString().equals(FAKE_PASSWORD)) {
            if (!PasswordUtils.isPasswordValid(mPasswordTxt.getText().toString(), mPasswordConfirmarTxt.getText().toString())) {
                mPasswordTxt.setError( getResources().getString(R.string.passwords_invalid_char));
                ret = false;
            }
        }


        // The selected description is turned into an enum by TipoDocumento.fromValue. A document
        // number is required for every type except TipoDocumento.DEFAULT.
        TipoDocumento tipoDocumento = TipoDocumento.fromValue((String)mTipoDocumentoSpinner.getSelectedItem());
        if( !TipoDocumento.DEFAULT.equals(tipoDocumento) && mNumeroDocumentoTxt.getText().toString().isEmpty()) {
            mNumeroDocumentoTxt.setError("Campo obrigatório");
            ret = false;
        }
        // CheckBox inherits setError from TextView, so the marker appears on the box itself.
        if( !this.mNationalCitizenCheck.isChecked()) {
            this.mNationalCitizenCheck.setError("Campo obrigatório");
            ret = false;
        }

        if( !ret )
        {
            CharSequence textMessageToast = "Erro nos campos do formulário.";
            Toast toast = Toast.makeText(getApplicationContext(), textMessageToast, Toast.LENGTH_LONG);
            toast.show();
        }
        return ret;
    }

    /**
     * Linear search over mListaPaises in which the first id match wins. It returns null when
     * nothing matches or the list is empty, for example before loadPaises has answered.
     */
    private Pais getPaisById(Long id)
    {
        Pais retorno = null;
        for( Pais p : mListaPaises)
        {
            if( p.getId().equals(id))
            {
                retorno = p;
                break;
            }
        }
        return retorno;
    }

    /**
     * Exact, case-sensitive match on the name shown in the nationality spinner. This is how the
     * spinner's selected string is turned back into a Pais.
     */
    private Pais getPaisByName(String name)
    {
        Pais retorno = null;
        for( Pais p : mListaPaises)
        {
            if( p.getName().equals(name))
            {
                retorno = p;
                break;
            }
        }
        return retorno;
    }

    /**
     * Builds a file Uri under the app's external pictures directory, in a subfolder named TAG. For
     * example, "photoname.jpg" ends up at Pictures/EDITPROFILE/photoname.jpg. It returns null when
     * storage is not mounted.
     */
    public Uri getPhotoFileUri(String fileName) {
        /*
         * Only continue if the SD Card is mounted
         */
        if( isExternalStorageAvailable()) {

            File mediaStorageDir = new File( getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
        /*
         * Create the storage directory if it does not exist
         */
            if( !mediaStorageDir.exists()) {
                // If the folder cannot be created, the failure is only logged and a Uri to the
                // missing path is still returned.
                if( !mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory");
                }
            }

            /*
            * Return the file handle
            */
            File photoFile = new File( mediaStorageDir.getPath() + File.separator + fileName);
            return Uri.fromFile(photoFile);
        }
        else
        {
            return null;
        }
    }

    /**
     * Saves the form once it validates. Missing consents lead to a confirmation dialog; otherwise
     * the request goes straight to submit.
     */
    public void guardar(View view) {
        if (dadosEcraValidos()) {

            final UpdateUserIn inputUpdateUser = initInputServiceUpdateUser();
            /*
            If password equal fakepassword not changed and to null
             */
            if(inputUpdateUser.getPassword().equals(FAKE_PASSWORD)){
                inputUpdateUser.setPassword(null);
            }

            /*
            If read privacy polity is not valid
             */
            if(!mReadPrivacyCheck.isChecked()){
                inputUpdateUser.setPrivacyPolicy(false);
            }

            // If any of the three consents is missing, the user must confirm. "Sim" sends the
            // update anyway and ends the activity with LOGIN at once; "Não" leaves the form open.
            if( !inputUpdateUser.getPrivacyPolicy() || !inputUpdateUser.getMyData() || !mReadPrivacyCheck.isChecked() ){

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("");
                String mensagem  = "Ao não aceitar as políticas de privacidade apenas poderá continuar a navegar na aplicação sem registo. Pretende continuar?";
                alert.setMessage( mensagem);
                alert.setNegativeButton("Não",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showProgress(true);

                        // submit's reply is handled only after finish has already been requested
                        // below.
                        submit(view, inputUpdateUser );

                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt( "selectedMenu",  MenuActivity.MENU.LOGIN.getValue());
                        intent.putExtras(b);

                        setResult(RESULT_OK,intent);
                        finish();
                        showProgress(false);
                    }
                });
                alert.setIcon(R.drawable.mne_cuts_26).show();
            }else{

                submit(view, inputUpdateUser );
            }

        }
    }

    /**
     * Hides the keyboard and sends the update. An accepted update either forces a new login or
     * closes the screen, and the cached user is refreshed in both cases. A rejected one shows the
     * server message and keeps the form open.
     */
    public void submit(final View view, final UpdateUserIn inputUpdateUser){
        hideKeyboardFrom(getApplicationContext(), mEditView);

        StaticRegistoViajanteUtils.getInstance().updateUser(view.getContext(), inputUpdateUser, new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                if (ServerResponseType.Success.equals(response.getResultCode())) {
                    UpdateUserOut outResult = (UpdateUserOut) response.getOutResult();
                    if (outResult != null) {

                        if (outResult.getSucess() != null && outResult.getSucess()) {

                            // A changed email, compared with initValueEmail, or any password other
                            // than the placeholder leads to WarningUserName and a new login.
                            // Otherwise the activity finishes, and InfoActivity appears only when
                            // both consents were given.
                            if( !mEmailTxt.getText().toString().isEmpty() && !mEmailTxt.getText().toString().equals(initValueEmail)){
                                WarningUserName();
                            }else if( !mPasswordTxt.getText().toString().isEmpty() && !mPasswordTxt.getText().toString().equals(FAKE_PASSWORD)){
                                WarningUserName();
                            }else{
                                /*
                                 * Rebentar com esta activity e enviar mensagem de aviso..
                                 */
                                finish();
                                if( inputUpdateUser.getPrivacyPolicy() && inputUpdateUser.getMyData() ){
                                    Intent infoActivityIntent = new Intent(getApplicationContext(), InfoActivity.class);
                                    infoActivityIntent.putExtra( "pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "Utilizador editado com sucesso!");
                                    startActivity(infoActivityIntent);
                                }
                            }

                            /*
                             * GUARDAR INFORMAÇÃO DO INPUT NO UTILIZADOR
                             */
                            Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();

                            utilizador.setTipoDocumento( inputUpdateUser.getTipoDocumento() );
                            utilizador.setTelefone( inputUpdateUser.getTelefone() );
                            utilizador.setNumeroDocumento( inputUpdateUser.getNumeroDocumento() );
                            utilizador.setEmail( inputUpdateUser.getEmail());
                            utilizador.setFoto( inputUpdateUser.getFoto() );
                            utilizador.setMoradaCampo1( inputUpdateUser.getMoradaCampo1() );
                            utilizador.setMoradaCampo2( inputUpdateUser.getMoradaCampo2() );
                            utilizador.setNacionalidade( inputUpdateUser.getNacionalidade());
                            utilizador.setName( inputUpdateUser.getName());
                            utilizador.setAnonymous( inputUpdateUser.getAnonymous());
                            utilizador.setPrivacyPolicy( inputUpdateUser.getPrivacyPolicy());
                            // Derived from both consents. For example, privacyPolicy true with
                            // myData false stores readPrivacyPolicy as false.
                            utilizador.setReadPrivacyPolicy(inputUpdateUser.getPrivacyPolicy() && inputUpdateUser.getMyData());
                            utilizador.setMyData( inputUpdateUser.getMyData());
                            utilizador.setCidadaoPortugues(inputUpdateUser.getCidadaoPortugues());

                        } else {

                            // Rejected update: the server's message, or a fixed fallback, is
                            // logged and shown as a toast, and the form stays open for correction.
                            Log.e(TAG,  outResult.getMessage() != null?
                                    outResult.getMessage() :
                                    "Erro sem mensagem ao editar o utilizador"
                            );

                            String errorMessage = outResult.getMessage() != null ?
                                    outResult.getMessage() :
                                    "O Utilizador não foi editado, por favor verifique os dados." ;

                            CharSequence textMessageToast = errorMessage;
                            Toast toast = Toast.makeText( getApplicationContext(), textMessageToast, Toast.LENGTH_LONG);
                            toast.show();

                        }

                    }
                }
                else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    // A network error only informs the user. Every other failing code goes to the
                    // expired-session dialog, which returns LOGIN.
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
     * A dialog that cannot be cancelled. OK clears the stored credentials and fires logout without
     * waiting for its reply, whose callback only logs. It then returns LOGIN to the caller and
     * finishes.
     */
    public void WarningUserName(){
        new AlertDialog.Builder( EditProfileActivity.this)
                .setTitle( "Registo viajante")
                .setMessage( "Username ou password alterados! Faça novamente login.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SharedPreferencesUtils sharedPref = new SharedPreferencesUtils(getApplicationContext());
                        sharedPref.clearStoredCredentials();

                        StaticRegistoViajanteUtils.getInstance().logout(getApplicationContext(), new LogoutIn(), new ServiceListener() {
                            @Override
                            public void taskDone(GenericServerResponse response) {
                                Log.v(TAG, "Logout efetuado com sucesso");
                            }
                        });

                        showProgress(true);

                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt( "selectedMenu",  MenuActivity.MENU.LOGIN.getValue());
                        intent.putExtras(b);

                        setResult(RESULT_OK,intent);
                        finish();
                        showProgress(false);
                    }
                }).setCancelable(false)
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Shows a notice, and on OK queues the report download with DownloadManager. The file is
     * fetched from AppUrls.getUserAnonymousPdf() over Wi-Fi or mobile data and saved under a fixed
     * name in the public Downloads folder. A system notification appears when it completes.
     */
    public void beginDownload(){

        AlertDialog.Builder alert = new AlertDialog.Builder( this);
        alert.setTitle("");
        alert.setMessage("Vai ser iniciado o download do relatório de dados!");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                showProgress(true);
                try {
                    /*
                     * create request for android download manager
                     */
                    String appUrl = "";
                    appUrl = AppUrls.getUserAnonymousPdf();

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appUrl));

                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                            DownloadManager.Request.NETWORK_MOBILE);

                    request.setTitle("Download");
                    request.setDescription("Downloading file....");
                    // Adds the header name and value supplied by
                    // RestInvokeSessionHandler.Handle(), so the download request carries the same
                    // header pair that handler provides.
                    request.addRequestHeader( RestInvokeSessionHandler.Handle().getName(), RestInvokeSessionHandler.Handle().getValue());

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Registo Viajante Relatório de dados.pdf");
                    DownloadManager manager = (DownloadManager)  getSystemService(Context.DOWNLOAD_SERVICE);
                    // The id returned by enqueue is kept so that onDownloadComplete reacts only to
                    // this download.
                    downloadId = manager.enqueue(request);

                } catch(Exception e ) {
                    // The dialog closes and the user is told that the download did not start.
                    Log.e( TAG, "Erro ao obter o pdf", e);
                    Toast.makeText(getApplicationContext(), "Erro ao obter o relatório de dados.", Toast.LENGTH_LONG).show();
                }

                // The progress is hidden as soon as the request is queued; the download carries on
                // in the background.
                showProgress(false);

            }
        });
        alert.setIcon(R.drawable.mne_cuts_26).show();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The id check keeps the toast limited
     * to the report download.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadId == id) {
                Toast.makeText( EditProfileActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Written by beginDownload and read by onDownloadComplete.
     */
    private long downloadId;
    private DownloadManager downloadManager;

    /**
     * Copies the form into an UpdateUserIn keyed by the cached user's id. Name, email and password
     * are set only when non-empty, and the email also serves as the username. The photo is
     * included only when mFotoTaken is true and a bitmap exists. Consent and citizen flags come
     * straight from the checkboxes.
     */
    private UpdateUserIn initInputServiceUpdateUser()
    {
        Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();

        final UpdateUserIn inputUpdateUser = new UpdateUserIn();
        inputUpdateUser.setId(utilizador.getId());

        if( !this.mNomeTxt.getText().toString().isEmpty()) {
            inputUpdateUser.setName(this.mNomeTxt.getText().toString());
        }

        if( !this.mEmailTxt.getText().toString().isEmpty()) {
            inputUpdateUser.setEmail(this.mEmailTxt.getText().toString());
            inputUpdateUser.setUsername(this.mEmailTxt.getText().toString());
        }

        if( !this.mPasswordTxt.getText().toString().isEmpty()) {
            inputUpdateUser.setPassword(this.mPasswordTxt.getText().toString());
        }

        if( this.mFotoTaken && this.mFotoBitmap != null) {
            // mFotoTaken is also set when the stored photo is loaded, so an unchanged profile
            // photo is re-sent as a recompressed thumbnail.
            inputUpdateUser.setFoto(ImageUtils.compressPic(this.mFotoBitmap));
        }

        inputUpdateUser.setMoradaCampo1( this.mMoradaLinha1Txt.getText().toString());
        inputUpdateUser.setMoradaCampo2(this.mMoradaLinha2Txt.getText().toString());
        // The nationality is looked up by the spinner's name. When the name is not in
        // mListaPaises, for example after a failed country load, the id falls back to 1.
        Pais p = getPaisByName((String)mNacionalidadeSpinner.getSelectedItem());
        inputUpdateUser.setNacionalidade(p != null ? p.getId() : 1);

        inputUpdateUser.setName(this.mNomeTxt.getText().toString());
        inputUpdateUser.setNumeroDocumento(this.mNumeroDocumentoTxt.getText().toString());
        inputUpdateUser.setTelefone(this.mTelefoneTxt.getText().toString());
        TipoDocumento tipoDocumento = TipoDocumento.fromValue((String)this.mTipoDocumentoSpinner.getSelectedItem());
        // The document type is sent only for a real type, as the enum constant's name(). DEFAULT
        // leaves it unset.
        if( tipoDocumento != null && !TipoDocumento.DEFAULT.equals(tipoDocumento) ) {
            inputUpdateUser.setTipoDocumento(tipoDocumento.name());
        }
        inputUpdateUser.setCidadaoPortugues( this.mNationalCitizenCheck.isChecked());

        inputUpdateUser.setAnonymous( this.mCheckAnonymous.isChecked());

        inputUpdateUser.setPrivacyPolicy( this.mPrivacyCheck.isChecked());

        inputUpdateUser.setReadPrivacyPolicy( this.mReadPrivacyCheck.isChecked());

        inputUpdateUser.setMyData(  this.mcheckDados.isChecked());

        return inputUpdateUser;
    }

    /**
     * Must run after setContentView, because findViewById returns null for ids missing from the
     * current layout. Every other method uses these fields without null checks.
     */
    private void initViews() {

        this.mEditProgress = findViewById(R.id.edit_progress);
        this.mEditView = findViewById(R.id.edit_form);

        this.mPersonFace = (ImageView)findViewById(R.id.personFace);

        this.centerHeaderLogo = findViewById(R.id.centerHeaderLogo);
        this.mNomeTxt = findViewById(R.id.nomeTxt);
        this.mNacionalidadeSpinner = findViewById(R.id.nacionalidadeSpinner);
        this.mTipoDocumentoSpinner = findViewById(R.id.tipoDocumentoSpinner);
        this.mNumeroDocumentoTxt = findViewById(R.id.numeroDocumentoTxt);
        this.mTelefoneTxt = findViewById(R.id.telefoneTxt);
        this.mEmailTxt = findViewById(R.id.emailTxt);
        this.mMoradaLinha1Txt = findViewById(R.id.moradaLinha1Txt);
        this.mMoradaLinha2Txt = findViewById(R.id.moradaLinha2Txt);
        this.mPasswordTxt = (EditText)findViewById(R.id.passwordTxt);
        this.mPasswordConfirmarTxt = findViewById(R.id.passwordConfirmarTxt);

        this.mNationalCitizenCheck = findViewById(R.id.nationalCitizenCheck);


        this.mCheckAnonymous = findViewById(R.id.checkAnonymous);

        this.mPrivacyCheck = findViewById(R.id.checkPrivacy);

        this.mReadPrivacyCheck = findViewById(R.id.checkReadPrivacy);

        this.mcheckDados = findViewById(R.id.checkDados);

    }

    /**
     * Inflates a new full-screen, focusable popup on each call and fills it with embassy distance
     * and name, GPS status, the current time and the user's name. Any exception while building it
     * is logged, and the popup may then be left partly filled.
     */
    private void initiateSOSPopupWindow() {
        try { //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) EditProfileActivity.this
                    .getSystemService(EditProfileActivity.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.screen_sospopup,
                    (ViewGroup) findViewById(R.id.popup_element));
            // create a full-screen PopupWindow
            sosPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // display the popup in the center
            sosPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

            // Clicks that reach the root layout close the popup. Child views with their own click
            // handlers, such as the SOS button, keep their clicks.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sosPopupWindow.dismiss();
                }
            });

            mSosProgress = layout.findViewById(R.id.sos_progress);
            mSosView = layout.findViewById(R.id.sos_view);

            this.mSosMessageTxt = (EditText) layout.findViewById(R.id.sosMessageTxt);

            this.mSendSMSBtn = layout.findViewById(R.id.sendSMSBtn);
            // The background drawable is set before the click handler, which opens the
            // confirmation in sendSMS.
            this.mSendSMSBtn.setBackgroundResource(R.drawable.sos_button_animation);

            this.mSendSMSBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendSMS(v);

                }
            });

            /*Gestão da window */
            TextView distanciaEmbaixada = layout.findViewById(R.id.distanciaEmbaixada);
            TextView nomeEmbaixada = layout.findViewById(R.id.nomeEmbaixada);
            TextView gpsLinha = layout.findViewById(R.id.textGPS);

            /*
            Tratamento da geolocalização
            */
            if (mLastLocation != null) {
                // Array slots as used here: 0 is the distance text, 1 the name, 2 the destination
                // for routeToEmbaixada, 3 the number for chamadaEmergenciaEmbaixada. Without a
                // location the route looks it up later and the number falls back to
                // SOSPopupUtils.DEFAULT_SOS_TEL.
                String embaixadas[] = SOSPopupUtils.obtemEmbaixadaMaisProxima(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                this.mNearestEmbaixadaLocation = embaixadas[2];
                this.mNearestEmbaixadaEmergency = embaixadas[3];

                distanciaEmbaixada.setText(embaixadas[0]);
                nomeEmbaixada.setText(embaixadas[1]);
                gpsLinha.setText("GPS OK");

            } else {

                // Without a location, fixed placeholders are shown and the emergency number falls
                // back to DEFAULT_SOS_TEL. mNearestEmbaixadaLocation is left unchanged.
                distanciaEmbaixada.setText("0,0");
                nomeEmbaixada.setText("Embaixada");
                gpsLinha.setText("GPS NOK");
                this.mNearestEmbaixadaEmergency = SOSPopupUtils.DEFAULT_SOS_TEL;
            }

            Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();

            TextView sosTimeTxt = layout.findViewById(R.id.sosTimeTxt);

            Calendar now = Calendar.getInstance();
            // Formats the time as a zero-padded, 24-hour HH:mm string. For example, 9:05 in the
            // evening shows as "21:05".
            sosTimeTxt.setText(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));

            TextView sosNameTxt = layout.findViewById(R.id.sosNameTxt);
            sosNameTxt.setText(utilizador.getName());


        }catch(Exception e) {
            Log.e(TAG, "Erro ao iniciar popup", e);
        }
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount reports MEDIA_MOUNTED_READ_ONLY and counts as
     * unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED );
    }

    /**
     * Fills the form once from the cached user. It does nothing without a cached user or after
     * userDataLoaded has been set.
     */
    private void loadDadosUtilizador() {

        Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();

        if( utilizador != null ) {

            if( !this.userDataLoaded) {


                // Decodes the stored photo bytes, resizes them to 100x100, then center-crops to
                // the profilePersonFaceSize square before rounding. Setting mFotoTaken means the
                // photo is included in the next save.
                if ((utilizador.getFoto() != null) && (utilizador.getFoto().length > 0)) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(utilizador.getFoto(), 0, utilizador.getFoto().length);
                    bitmap = ImageUtils.resize(bitmap, 100, 100);

                    this.mFotoTaken = true;
                    this.mFotoBitmap = bitmap;
                    this.mFotoBitmap = ThumbnailUtils.extractThumbnail(this.mFotoBitmap,
                            (int)getResources().getDimension(R.dimen.profilePersonFaceSize),
                            (int)getResources().getDimension(R.dimen.profilePersonFaceSize));
                    this.mPersonFace.setImageDrawable(
                            ImageUtils.createRoundedBitmapDrawableWithBorder(this.mFotoBitmap,getResources()));

                }

                this.mNomeTxt.setText(utilizador.getName());
                // Maps each spinner description to its code and compares it with the stored
                // tipoDocumento; the first match is selected. With no match, the spinner stays on
                // its first item.
                SpinnerAdapter tipoDocumentoAdapter = this.mTipoDocumentoSpinner.getAdapter();
                if (tipoDocumentoAdapter != null) {
                    for (int i = 0; i < tipoDocumentoAdapter.getCount(); i++) {
                        String valueTipoDocumento = TipoDocumento.getCodeFromDescricao((String) tipoDocumentoAdapter.getItem(i));
                        if (valueTipoDocumento.equals(utilizador.getTipoDocumento())) {
                            this.mTipoDocumentoSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                // Runs against whatever adapter exists at this point. The loadPaises callback
                // selects the user's country again once the country list arrives.
                SpinnerAdapter nacionalidadeAdapter = this.mNacionalidadeSpinner.getAdapter();
                if (nacionalidadeAdapter != null) {
                    for (int i = 0; i < nacionalidadeAdapter.getCount(); i++) {
                        String valueNacionalidade = (String) nacionalidadeAdapter.getItem(i);
                        if (valueNacionalidade.equals( utilizador.getNacionalidade())) {
                            this.mNacionalidadeSpinner.setSelection(i);
                            break;
                        }
                    }
                }

                this.mNumeroDocumentoTxt.setText(utilizador.getNumeroDocumento());
                this.mTelefoneTxt.setText(utilizador.getTelefone());
                this.mEmailTxt.setText(utilizador.getEmail());
                // Captured here so that submit can tell whether the user changed the email.
                initValueEmail = utilizador.getEmail();
                this.mMoradaLinha1Txt.setText(utilizador.getMoradaCampo1());
                this.mMoradaLinha2Txt.setText(utilizador.getMoradaCampo2());

                this.userDataLoaded = true;

                // A null stored flag shows as unchecked.
                if(utilizador.getCidadaoPortugues() != null){
                    this.mNationalCitizenCheck.setChecked(utilizador.getCidadaoPortugues());
                } else {
                    this.mNationalCitizenCheck.setChecked(false);
                }


                if(utilizador.getAnonymous() != null){
                    this.mCheckAnonymous.setChecked(utilizador.getAnonymous());
                } else {
                    this.mCheckAnonymous.setChecked(false);
                }

                // The read-privacy box is ticked only when both stored consents are true.
                // Otherwise it keeps its layout state and gets the required marker.
                if(Boolean.TRUE.equals(utilizador.getPrivacyPolicy()) && Boolean.TRUE.equals(utilizador.getMyData())){
                    this.mReadPrivacyCheck.setChecked(true);
                    this.mReadPrivacyCheck.setError(null);
                } else {
                    this.mReadPrivacyCheck.setError("Campo obrigatório");
                }

                if(utilizador.getPrivacyPolicy() != null && utilizador.getPrivacyPolicy()){
                    this.mPrivacyCheck.setChecked(true);
                    this.mPrivacyCheck.setError(null);
                } else {
                    this.mPrivacyCheck.setChecked(false);
                    this.mPrivacyCheck.setError("Campo obrigatório");
                }

                if(utilizador.getMyData() != null && utilizador.getMyData()){
                    this.mcheckDados.setChecked(true);
                    this.mcheckDados.setError(null);
                } else {
                    this.mcheckDados.setChecked(false);
                    this.mcheckDados.setError("Campo obrigatório");
                }

                // Shown after the form is filled, so the privacy box that receives focus already
                // holds its stored state.
                verifyPrivacyPolicyPopup(utilizador);
            }
        }
    }


    /**
     * Requests the country list and feeds it to the nationality spinner, then selects the cached
     * user's country. loadUrlRGPD shows the same progress view, so whichever reply arrives first
     * hides it.
     */
    private void loadPaises()
    {
        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().listaPaises(getApplicationContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                if (ServerResponseType.Success.equals(response.getResultCode())) {
                    // The reply's array is cast unchecked to a list of Pais.
                    mListaPaises = (List<Pais>) response.getOutResultArray();
                    if( mListaPaises != null) {
                        Log.v(TAG, "Retornou " + mListaPaises.size() + " paises");
                        List<String> listaNomePaises = new ArrayList<>();
                       for( Pais p : mListaPaises )
                       {
                           listaNomePaises.add( p.getName());
                       }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getApplicationContext(), R.layout.spinner_item, listaNomePaises.toArray(new String[0]));
                        EditProfileActivity.this.mNacionalidadeSpinner.setAdapter(adapter);

                        /*
                        *   Atualiza spinner nacionalidade con dados utilizador
                         */
                        Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();

                        // The stored nationality is an id, so it is resolved to a Pais first and
                        // then matched by name against the adapter entries.
                        if (utilizador != null && utilizador.getNacionalidade() != null) {
                            Pais pais = getPaisById(utilizador.getNacionalidade());
                            if (pais != null) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    String valueNacionalidade = adapter.getItem(i);
                                    if ( pais != null && valueNacionalidade.equals(pais.getName())) {
                                        EditProfileActivity.this.mNacionalidadeSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A null list is replaced with an empty one, so getPaisById and
                        // getPaisByName can still loop over it.
                        mListaPaises = new ArrayList<>();
                    }
                }
                else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    showAlertPopupSessaoInvalida();
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    showAlertPopupSessaoExpirada();
                } else {
                    showAlertPopupSessaoExpirada();
                }
                showProgress(false);
            }
        });
    }



    /**
     * Fetches configuration texts and links and puts them into the two privacy checkboxes as
     * clickable HTML. If the reply has no output, both boxes keep their layout text.
     */
    private void loadUrlRGPD() {

        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().configurations(getApplicationContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                if (ServerResponseType.Success.equals(response.getResultCode())) {
                    ConfigurationsOut outResult = (ConfigurationsOut) response.getOutResult();

                    if( outResult != null) {

                        // String.replace swaps every occurrence of the placeholder token for the
                        // read-privacy URL before the HTML is parsed.
                        EditProfileActivity.this.mReadPrivacyCheck.setText(Html.fromHtml( outResult.getTextReadPrivacy().replace("#ValidacaoRgpdHyperlink#", outResult.getUrlReadPrivacy() ) ) );

                        EditProfileActivity.this.mPrivacyCheck.setText(
                                Html.fromHtml("Li e aceito os <a href='" + outResult.getUrlTermsAndConditions() + "'>Termos e Condições</a>"+
                                        " do Ministério dos Negócios Estrangeiros e a <a href='" + outResult.getUrlPoliticPrivacy() + "'>Política de Privacidade</a> ")
                        );

                        // LinkMovementMethod is what makes the anchors open their URLs when
                        // tapped.
                        EditProfileActivity.this.mReadPrivacyCheck.setMovementMethod( LinkMovementMethod.getInstance() );
                        EditProfileActivity.this.mPrivacyCheck.setMovementMethod( LinkMovementMethod.getInstance() );

                    }

                }
                else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    showAlertPopupSessaoInvalida();
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    showAlertPopupSessaoExpirada();
                } else {
                    showAlertPopupSessaoExpirada();
                }
                showProgress(false);
            }
        });
    }

    public void onChangeUserName(View v){

        if( !this.mEmailTxt.getText().toString().isEmpty() ) {
            String finalString = this.mEmailTxt.getText().toString().toLowerCase();
            this.mEmailTxt.setText(finalString);
        }
    }

    /**
     * Refreshes the required markers on all three consent boxes whenever any of them changes, so
     * the markers always reflect the current ticks.
     */
    public void onChangeCheckBoxRgpd(View v){

        /*
         * Política de privacidade campo obrigatório
         */
        if( !this.mReadPrivacyCheck.isChecked() ) {
            this.mReadPrivacyCheck.setError("Campo obrigatório");
        } else {
            this.mReadPrivacyCheck.setError(null);
        }
        if( !this.mPrivacyCheck.isChecked() ) {
            this.mPrivacyCheck.setError("Campo obrigatório");
        } else {
            this.mPrivacyCheck.setError(null);
        }
        if( !this.mcheckDados.isChecked() ) {
            this.mcheckDados.setError("Campo obrigatório");
        } else {
            this.mcheckDados.setError(null);
        }

    }

    /**
     * Handles the two photo sources. Each decodes the image at profilePersonFaceSize, center-crops
     * it with extractThumbnail, and shows it rounded. mFotoTaken is set only when decoding returns
     * a bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a capture the camera reports as taken is read. It reads the file returned by
        // ImageUtils.createExternalStoragePublicPicture, the same call that builds the
        // EXTRA_OUTPUT target in takePicture.
        if (requestCode == REQUEST_CAMERA_CAPTURE && resultCode == RESULT_OK) {

            File filePic = ImageUtils.createExternalStoragePublicPicture(getApplicationContext());
            if (filePic!= null && filePic.exists()) {
                Log.d(TAG, filePic.getPath());

                Bitmap picture = ImageUtils.getPic(this,
                        Uri.fromFile(filePic), (int)getResources().getDimension(R.dimen.profilePersonFaceSize),
                                               (int)getResources().getDimension(R.dimen.profilePersonFaceSize) );
                if (picture != null) {
                    this.mFotoBitmap = ThumbnailUtils.extractThumbnail(picture,
                            (int)getResources().getDimension(R.dimen.profilePersonFaceSize),
                            (int)getResources().getDimension(R.dimen.profilePersonFaceSize));
                    this.mPersonFace.setImageDrawable(
                            ImageUtils.createRoundedBitmapDrawableWithBorder(this.mFotoBitmap,getResources()));
                    this.mFotoTaken = true;
                }
            }

        } else if( requestCode == REQUEST_GALLERY_PICK ){

            // A cancelled pick returns a result other than RESULT_OK and leaves the current photo
            // unchanged.
            if (resultCode == RESULT_OK) {

                Uri fileUri = data.getData();
                Log.d(TAG, fileUri.toString());
                Bitmap picture = ImageUtils.getPic(this, fileUri,
                                       (int)getResources().getDimension(R.dimen.profilePersonFaceSize),
                                       (int)getResources().getDimension(R.dimen.profilePersonFaceSize) );
                if (picture != null) {
                    this.mFotoBitmap = ThumbnailUtils.extractThumbnail(picture,
                            (int)getResources().getDimension(R.dimen.profilePersonFaceSize),
                            (int)getResources().getDimension(R.dimen.profilePersonFaceSize));
                    this.mPersonFace.setImageDrawable(
                            ImageUtils.createRoundedBitmapDrawableWithBorder(this.mFotoBitmap,getResources()));

                    this.mFotoTaken = true;
                }
            }
        }
    }

    /**
     * Called when the location client connects in onStart. If neither location permission is held,
     * it asks for fine location under the shared code 1 and returns. Otherwise it reads the last
     * known location, which can be null.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(EditProfileActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(EditProfileActivity.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(EditProfileActivity.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
            // No location is read here after the request; the next connect from onStart reads it
            // once permission is held.
            return;
        }
        else
        {
            this.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * Order matters here. The views are bound before the network calls whose callbacks use them.
     * The document-type adapter is set before loadDadosUtilizador reads it. The location client is
     * built before onStart connects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        this.mThis = this;

        this.deviceHasCameraFlag = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

        initViews();

        loadPaises();

        loadUrlRGPD();

        // Lowercases the email both when the field gains focus and when it loses it.
        mEmailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if( !mEmailTxt.getText().toString().isEmpty() ){
                    mEmailTxt.setText(mEmailTxt.getText().toString().toLowerCase()
                    );
                }
            }
        });

        // Prefills the placeholder so that validation and guardar can tell an untouched password
        // from a new one.
        mPasswordTxt.setText(FAKE_PASSWORD);
        mPasswordConfirmarTxt.setText(FAKE_PASSWORD);

        // Paired with the unregister call in onDestroy.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //get widgets reference from XML layout
        Button download = (Button) findViewById(R.id.download);

        //Set a click listener
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runtime permissions exist only from API 23. Older versions go straight to the
                // download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ){
                        String[] permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions( permission, PERMISSION_STORAGE_CODE);
                    }else{
                        //Permission already granted
                        beginDownload();
                    }

                } else {
                    beginDownload();
                }
            }
        });

        // The listener reads gestureDetector at touch time. It is assigned below before onCreate
        // returns, so it is set before any touch can be delivered.
        this.centerHeaderLogo.setOnTouchListener(new  View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
              initiateSOSPopupWindow();
              return true;
            }

            // Returning true from onDown makes onTouch claim ACTION_DOWN, so the view keeps
            // receiving the gesture and a double tap can be detected.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        // The client is built once per instance; onStart and onStop only connect and disconnect
        // it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The adapter lists descriptions in TipoDocumento.values() order, which
        // loadDadosUtilizador relies on when it maps them back to codes.
        List<String> listaTipoDocumentos = new ArrayList<>();
        for( TipoDocumento tipoDoc : TipoDocumento.values()) {
            listaTipoDocumentos.add( tipoDoc.getDescricao());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getApplicationContext(), R.layout.spinner_item, listaTipoDocumentos.toArray(new String[0]));
        EditProfileActivity.this.mTipoDocumentoSpinner.setAdapter(adapter);

        loadDadosUtilizador();
    }

    private GestureDetector gestureDetector;
    /**
     * Dispatches permission results by request code: storage starts the download, CALL_PHONE
     * places the call, and code 1 may re-run takePicture. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        boolean shouldTakePicture = false;
        switch (requestCode) {

            case PERMISSION_STORAGE_CODE:{
            // grantResults is empty when the request is interrupted, and that is treated as a
            // denial.
            if(grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED){
                beginDownload();
                //Permission from popup granted
            }else{
                //Permission from popup denied
                Toast.makeText(this, "Acesso negado!", Toast.LENGTH_SHORT).show();
            }
            }
            break;

            case REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE:{
                // Whether to call is decided from the current permission state, checked again,
                // rather than from the collected map.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for CALL_PHONE
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    Log.v(ContactFragment.class.getName(), "Permission granted CALL PHONE");
                    Uri number = Uri.parse(String.format("tel:%s", Uri.encode(this.mNearestEmbaixadaEmergency)));

                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                    startActivity(callIntent);

                }
            }
            break;

            // Any denial ends the method without a picture. Granting CAMERA and storage re-runs
            // takePicture, while a location-only result under the same code does nothing here.
            case REQUEST_CODE_ASK_PERMISSIONS:

                boolean hasCamera = false;

                Map<String, Integer> perms = new HashMap<String, Integer>();
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                    if( permissions[i].equals( Manifest.permission.CAMERA))
                    {
                        hasCamera = true;
                    }
                    if( PackageManager.PERMISSION_DENIED == grantResults[i])
                    {
                        return;
                    }
                }

                if( hasCamera) {
                    shouldTakePicture = true;
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if( shouldTakePicture) {
            // takePicture checks every permission again, so the photo-choice dialog appears only
            // when all of them are now granted.
            takePicture(mEditView);
        }

    }

    /**
     * Empty handler; mLastLocation keeps whatever value it had.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * A missing network only produces a warning, and the client still connects, which leads to
     * onConnected.
     */
    @Override
    public void onStart() {
        if( !CheckConnectionNetwork()) {
            showAlertPopupError(getResources().getString(R.string.no_internet_connection));
        }
        mGoogleApiClient.connect();
        super.onStart();
    }
    @Override
    public void onStop() {
        // Disconnects the client connected in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Recomputes the nearest embassy from the current location. It then opens a walking-directions
     * URI in the Google Maps app, from the current coordinates to slot 2. Without a location it
     * does nothing.
     */
    public void routeToEmbaixada( View view ){
        if (mLastLocation != null) {
            this.mNearestEmbaixadaLocation = SOSPopupUtils.obtemEmbaixadaMaisProxima(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))[2];
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()+"&daddr=" + this.mNearestEmbaixadaLocation + "&mode=walking");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }

    }

    /**
     * Asks for confirmation and then sends the popup's message through enviarSos, adding
     * coordinates when a location is known. After any reply it hides the SOS progress and closes
     * the popup; success also opens InfoActivity.
     */
    public void sendSMS( View view ) {


        new AlertDialog.Builder( EditProfileActivity.this)
                .setTitle( "Registo viajante")
                .setMessage( "Esta funcionalidade deve ser usada apenas em caso de emergência. O seu uso indevido pode estar sujeito a sanções judiciais.")
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showProgressSOS(true);

                        final EnviarSosIn enviarSosIn = new EnviarSosIn();
                        enviarSosIn.setMsg( mSosMessageTxt.getText().toString());

                        // Coordinates are sent as decimal strings, only when a location is known.
                        if (mLastLocation != null) {
                            // String concatenation turns the doubles into text. For example, 40.5
                            // becomes "40.5".
                            enviarSosIn.setLatitude( mLastLocation.getLatitude() + "");
                            enviarSosIn.setLongitude(mLastLocation.getLongitude() + "");
                        }

                        StaticRegistoViajanteUtils.getInstance().enviarSos(EditProfileActivity.this.getApplicationContext(), enviarSosIn, new ServiceListener() {
                            @Override
                            public void taskDone(GenericServerResponse response) {
                                if (ServerResponseType.Success.equals(response.getResultCode())) {


                                    Intent infoActivityIntent = new Intent(getApplicationContext(), InfoActivity.class);
                                    infoActivityIntent.putExtra( "pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", "Mensagem de SOS enviada.");
                                    startActivity(infoActivityIntent);


                                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                                    showAlertPopupSessaoInvalida();
                                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                                    showAlertPopupSessaoExpirada();
                                } else {
                                    showAlertPopupSessaoExpirada();
                                }
                                showProgressSOS(false);
                                // Closes the popup on every reply path, including failures.
                                sosPopupWindow.dismiss();
                            }
                        });
                    }
                })
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Ends the activity with LOGIN whichever way the dialog closes. A button click also triggers
     * the dismiss listener.
     */
    private void showAlertPopupSessaoExpirada() {
        new AlertDialog.Builder( EditProfileActivity.this)
                .setTitle( "Registo viajante")
                .setMessage( "A sua sessão expirou.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /*
                         * Rebentar com esta activity e enviar mensagem de aviso..
                         */
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt( "selectedMenu",  MenuActivity.MENU.LOGIN.getValue());
                        intent.putExtras(b);

                        setResult(RESULT_OK,intent);
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                         /*
                         * Rebentar com esta activity e enviar mensagem de aviso..
                         */
                         Intent intent = new Intent();
                         Bundle b = new Bundle();
                         b.putInt( "selectedMenu",  MenuActivity.MENU.LOGIN.getValue());
                         intent.putExtras(b);

                         setResult(RESULT_OK,intent);
                         finish();
                    }
                })
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }
    /**
     * Only informs the user. Both listeners are empty, so the activity stays open with its form
     * intact.
     */
    private void showAlertPopupSessaoInvalida() {
        new AlertDialog.Builder( EditProfileActivity.this)
                .setTitle( "Registo viajante")
                .setMessage( "Erro na ligação ao servidor.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Sets the target visibility at once, fades alpha, and applies the final visibility again when
     * the animation ends. Because each call replaces the animator's listener, rapid show/hide
     * calls settle on the state requested last.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mEditView.setVisibility(show ? View.GONE : View.VISIBLE);
            mEditView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEditView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mEditProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mEditProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEditProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mEditProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mEditView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same swap applied to the SOS popup's views. Those exist only after initiateSOSPopupWindow
     * has inflated the popup.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgressSOS(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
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
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mSosProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mSosView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Collects the missing CAMERA and storage permissions and, if any are missing, requests them
     * under code 1. onRequestPermissionsResult then calls this method again. With everything
     * granted, it offers a choice between the gallery and the camera.
     */
    public void takePicture(View view) {
        if( this.deviceHasCameraFlag) {

            List<String> listaPermissoes = new ArrayList<>();

            if( ActivityCompat.checkSelfPermission( this,
                    Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
                listaPermissoes.add(
                        Manifest.permission.CAMERA
                );
            }
            if( ActivityCompat.checkSelfPermission( this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                listaPermissoes.add(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
            }
            if( ActivityCompat.checkSelfPermission( this,
            Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                listaPermissoes.add(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                );
            }
            if( !listaPermissoes.isEmpty())
            {
                ActivityCompat.requestPermissions(EditProfileActivity.this,
                        listaPermissoes.toArray(new String[listaPermissoes.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                /*
                 * take photo code
                 */
                Log.v(TAG, "Com camera, vai tirar fotografia");
                try {

                    AlertDialog.Builder alert = new AlertDialog.Builder( this);
                    alert.setTitle("");

                    alert.setMessage("Selecione a opção pretendia");

                    // The gallery choice picks from external images and returns through
                    // REQUEST_GALLERY_PICK.
                    alert.setNegativeButton("Galeria", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, REQUEST_GALLERY_PICK);

                        }
                    });
                    alert.setPositiveButton("Tirar fotografia", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Ensure that there's a camera activity to handle the intent
                            if (intent.resolveActivity(getPackageManager()) != null) {

                                //capture picture open a new file
                                File filePic = ImageUtils.createExternalStoragePublicPicture(getApplicationContext());

                                // The camera writes to the file from
                                // ImageUtils.createExternalStoragePublicPicture, the same call
                                // onActivityResult uses to read the result back.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePic));
                                startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
                            }
                        }
                    });
                    alert.setIcon(R.drawable.mne_cuts_26).show();

                } catch (Exception e) {
                    Log.e(TAG, "Erro ao obter imagem", e);
                }
            }
        }
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void voltarBtn(View v) {
        finish();
    }

    /**
     * Does nothing, so a view wired to it reacts to a click without any effect.
     */
    public void ignoreClick(View view){

    }

    /**
     * Warns when myData is missing. The second part of the condition is true only when myData is
     * null, which the first part already covers, so the check reduces to myData being null or
     * false.
     */
    private void verifyPrivacyPolicyPopup(Utilizador utilizador){

        if(utilizador == null) return;
        if((utilizador.getMyData() == null || !utilizador.getMyData()) || !((utilizador.getMyData() != null && utilizador.getMyData()) || (utilizador.getMyData() != null && !utilizador.getMyData()))){
            // Moves focus to the privacy checkbox before the dialog, so the box is focused once
            // the dialog closes.
            this.mPrivacyCheck.requestFocusFromTouch();
            new AlertDialog.Builder( EditProfileActivity.this)
                    .setTitle("Registo viajante")
                    .setMessage("Por favor aceite os termos e condições de política de privacidade!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }})
                    .setCancelable(false)
                    .setIcon(R.drawable.mne_cuts_26).show();
        }
    }

    /**
     * Reports only whether an active network is connected, not whether the server can be reached.
     */
    private boolean CheckConnectionNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK does nothing else.
     */
    private void showAlertPopupError(String message) {
        new AlertDialog.Builder( EditProfileActivity.this)
                .setTitle( "Registo viajante")
                .setMessage( message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

}
