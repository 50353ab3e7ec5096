/*
 * Runs the sign-up screen: it collects identity, contact, address, nationality, document and
 * consent data plus an optional photo, checks it locally, and sends it through
 * StaticRegistoViajanteUtils.creatUser. onCreate binds the views and starts two asynchronous
 * loads, the country list for the nationality spinner and the configuration that supplies the
 * consent texts and links. The country list kept in mListaPaises is later read back by name when
 * the request is built. mFotoBitmap and mFotoTaken are set by onActivityResult after takePicture
 * has obtained permissions and the user has chosen camera or gallery. A successful creation stores
 * the credentials, fetches a welcome text and hands it to InfoActivity.
 */
package pt.armis.appregistoviajante.presentation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.ImageUtils;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.ConfigurationsOut;
import pt.armis.appregistoviajante.services.inout.Conteudo;
import pt.armis.appregistoviajante.services.inout.CreatUserIn;
import pt.armis.appregistoviajante.services.inout.CreatUserOut;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.TipoDocumento;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.PasswordUtils;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * Activity whose state lives in its view fields and a few flags. Several public methods take a
 * View argument that they do not read, which matches the signature of a click handler.
 */
public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getCanonicalName();

    /**
     * Request code that onActivityResult uses to recognise a camera capture; the gallery pick
     * below uses 0.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 1;
    private static final int REQUEST_GALLERY_PICK = 0;
    /**
     * The only permission request code handled specially by onRequestPermissionsResult; a full
     * grant there calls takePicture again.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 3;
    /**
     * Set once in onCreate from FEATURE_CAMERA_ANY; while it is false, takePicture does nothing at
     * all.
     */
    private boolean deviceHasCameraFlag = false;

    /**
     * Starts empty, so getPaisByName returns null until loadPaises replaces it with the server
     * list, or with a new empty list when the server sends none.
     */
    private List<Pais> mListaPaises = new ArrayList<>();
    /**
     * Set to true together with mFotoBitmap, and only after a picture decodes; the request carries
     * a photo only when both are set.
     */
    private boolean mFotoTaken = false;
    private Bitmap mFotoBitmap = null;

    // UI references.
    private EditText mNomeTxt;

    private EditText mNumeroDocumentoTxt;
    private EditText mTelefoneTxt;
    private EditText mEmailTxt;
    private EditText mMoradaLinha1Txt;
    private EditText mMoradaLinha2Txt;
    private EditText mPasswordTxt;
    private EditText mPasswordConfirmarTxt;
    /**
     * Must be checked: validation fails otherwise, and toggling it shows or clears its error
     * through onChangeCheckNationalCitizen.
     */
    private CheckBox mNationalCitizenCheck;
    /* novo checkbox questionario e dados de saude*/
    private CheckBox mCheckAnonymous;
    /**
     * Together with mReadPrivacyCheck and mcheckDados, decides in changePrivacy whether the save
     * button is enabled.
     */
    private CheckBox mPrivacyCheck;
    private CheckBox mReadPrivacyCheck;
    private CheckBox mcheckDados;
    /**
     * Disabled with a grey background at the end of onCreate, and re-enabled only by
     * changePrivacy.
     */
    private Button mBtnSave;

    private Spinner mNacionalidadeSpinner;
    private Spinner mTipoDocumentoSpinner;

    /**
     * Shown while a server call runs; showProgress swaps it with mRegisterFormView.
     */
    private View mProgressView;
    private View mRegisterFormView;
    /**
     * Its current width and height are the size that camera and gallery pictures are decoded and
     * cropped to, so it must already be laid out when a result arrives.
     */
    private ImageView mPersonFace;


    /**
     * Asks the input method service to hide the soft keyboard for the window the given view
     * belongs to. The view must be attached for its window token to be valid; flag 0 requests no
     * special hide behaviour.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Enables the save button with a red background only when all three consent boxes are checked;
     * any one unchecked disables it and turns it grey. Example: privacy and data checked but
     * read-privacy unchecked leaves the button disabled.
     */
    public void changePrivacy(View view){
        if(mPrivacyCheck.isChecked() && mcheckDados.isChecked() && mReadPrivacyCheck.isChecked()){
            mBtnSave.setEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.button_red_bg_border);
            mBtnSave.setBackground(drawable);
        }else{
            mBtnSave.setEnabled(false);
            Drawable drawable = getResources().getDrawable(R.drawable.button_grey_bg_border);
            mBtnSave.setBackground(drawable);
        }
    }

    /**
     * Closes the screen; nothing is validated or sent.
     */
    public void cancelar(View view) {
        this.finish();
    }

    /**
     * Mirrors the save-time rule for the national citizen box: an error shows while it is
     * unchecked and clears when it is checked.
     */
    public void onChangeCheckNationalCitizen(View view) {
        if (!mNationalCitizenCheck.isChecked()) {
            mNationalCitizenCheck.setError("Campo obrigatório");
        } else {
            mNationalCitizenCheck.setError(null);
        }
    }

    /**
     * Replaces the email text with its lower-case form, as the focus listener in initListeners
     * also does; an empty field is left untouched.
     */
    public void onChangeUserName(View view) {
        if (!mEmailTxt.getText().toString().isEmpty()) {
            String newString = mEmailTxt.getText().toString().toLowerCase();
            mEmailTxt.setText(newString);
        }
    }

    /**
     * Clears only the name field's error.
     */
    private void cleanErros() {
        //resetamos os erros anteriores
        mNomeTxt.setError(null);
    }

    /**
     * Runs every check instead of stopping at the first failure, so each bad field gets its own
     * error mark, then shows one summary toast if anything failed. Returns true only when all
     * checks pass.
     */
    private boolean dadosEcraValidos() {
        boolean result = true;

        if (mNomeTxt == null || mNomeTxt.getText().toString().isEmpty()) {
            mNomeTxt.setError(getResources().getString(R.string.mandatory_field));
            result = false;
        }

        // An empty email reports a mandatory-field error; otherwise the text must match Android's
        // EMAIL_ADDRESS pattern.
        if (mEmailTxt.getText().toString().isEmpty()) {
            mEmailTxt.setError("Campo obrigatório");
            result = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailTxt.getText().toString()).matches()) {
            mEmailTxt.setError("Campo formato inválido");
            result = false;
        }

        if (mPasswordTxt.getText().toString().isEmpty()) {
            mPasswordTxt.setError("Campo obrigatório");
            result = false;
        }
        if (mPasswordConfirmarTxt.getText().toString().isEmpty()) {
            mPasswordConfirmarTxt.setError("Campo obrigatório");
            result = false;
        }

        // The mismatch test runs only when both password fields are filled, so an empty field
        // reports "mandatory" rather than a mismatch.
        if ((!mPasswordTxt.getText().toString().isEmpty() && !mPasswordConfirmarTxt.getText().toString().isEmpty()) &&
                !mPasswordTxt.getText().toString().equals(mPasswordConfirmarTxt.getText().toString())) {
            mPasswordTxt.setError(getResources().getString(R.string.passwords_dont_match));
            result = false;
        }

        // This runs whatever the earlier results were; when it fails, its message replaces any
        // mismatch error just set, because the field keeps the last error given to it.
        if (!PasswordUtils.isPasswordValid(mPasswordTxt.getText().toString(), mPasswordConfirmarTxt.getText().toString())) {
            mPasswordTxt.setError(getResources().getString(R.string.passwords_invalid_char));
            result = false;
        }


        // The spinner holds descriptions, which fromValue maps back to a TipoDocumento. A document
        // number is required for any type other than DEFAULT; selecting DEFAULT leaves it
        // optional.
        TipoDocumento documento = TipoDocumento.fromValue((String) mTipoDocumentoSpinner.getSelectedItem());
        if (!TipoDocumento.DEFAULT.equals(documento) && mNumeroDocumentoTxt.getText().toString().isEmpty()) {
            mNumeroDocumentoTxt.setError("Campo obrigatório");
            result = false;
        }

        if (!mNationalCitizenCheck.isChecked()) {
            mNationalCitizenCheck.setError("Campo obrigatório");
            result = false;
        }

        // Of the three consent boxes, this is the one checked here; the other two are enforced
        // through the enabled state of the save button.
        if (!mReadPrivacyCheck.isChecked()) {
            mReadPrivacyCheck.setError("Campo obrigatório");
            result = false;
        }

        // One toast for the whole form, shown only when at least one check failed.
        if (!result) {
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, getResources().getString(R.string.invalid_form), Toast.LENGTH_LONG);
            toast.show();
        }

        return result;
    }

    /**
     * Shows a dialog with the given message. Pressing its button or dismissing it finishes the
     * activity, so the user cannot stay on the screen afterwards.
     */
    private void erroAoLerPaises(String mensagem) {
        // Criação de um objeto da classe AlertDialog.Builder
        AlertDialog.Builder aviso = new AlertDialog.Builder(this);
        // Definir o título na caixa de diálogo
        aviso.setTitle("Registo viajante");
        // Definir a mensagem da caixa de diálogo
        aviso.setMessage(mensagem);
        // Definir controlador de eventos para o botão positivo
        aviso.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            // Neste caso o listener fecha a actividade
            public void onClick(DialogInterface dialog, int id) {
                RegisterActivity.this.finish();
            }
        });
        // Covers closing by the back key or a tap outside, which do not go through the button
        // listener.
        aviso.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RegisterActivity.this.finish();
            }
        });
        // Associar o ícone à caixa de diálogo
        aviso.setIcon(R.drawable.mne_cuts_26);
        // Apresentar a caixa de diálogo
        aviso.show();
    }

    /**
     * Linear scan of the loaded countries that returns the first one whose id equals paisId, or
     * null when none matches or the list is still empty.
     */
    private Pais getPaisById(Long paisId) {
        for (Pais pais : mListaPaises) {
            if (pais.getId().equals(paisId)) {
                return pais;
            }
        }
        return null;
    }

    /**
     * Turns a spinner name back into a Pais. On duplicate names the first match wins; the result
     * is null before the countries load.
     */
    private Pais getPaisByName(String paisName) {
        for (Pais pais : mListaPaises) {
            if (pais.getName().equals(paisName)) {
                return pais;
            }
        }
        return null;
    }

    /**
     * Fetches the server configuration and, on success, rebuilds the two consent labels as HTML
     * with links taken from it. On failure, or with a null body, the labels keep their layout
     * text. The progress view is hidden whatever the outcome.
     */
    private void loadUrlRGPD(){
        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().configurations(getApplicationContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                GenericServerResponse.ServerResponseType resultCode = response.getResultCode();
                if (resultCode == GenericServerResponse.ServerResponseType.Success) {
                    ConfigurationsOut result = (ConfigurationsOut) response.getOutResult();
                    if (result != null) {
                        // The placeholder token inside the server text is replaced by the
                        // read-privacy URL before HTML parsing, so the link ends up wherever the
                        // token sat in that text.
                        mReadPrivacyCheck.setText(Html.fromHtml(result.getTextReadPrivacy().replace("#ValidacaoRgpdHyperlink#", result.getUrlReadPrivacy())));
                        mPrivacyCheck.setText(Html.fromHtml("Li e aceito os <a href='"+result.getUrlTermsAndConditions()+"'>Termos e Condições</a> do Ministério dos Negócios Estrangeiros e a <a href='"+result.getUrlPoliticPrivacy()+"'>Política de Privacidade</a> "));

                        // Without LinkMovementMethod the anchors would render but would not
                        // respond to taps.
                        mPrivacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
                        mReadPrivacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else if (resultCode == GenericServerResponse.ServerResponseType.NetworkError) {
                    showProgress(false);
                } else if (resultCode == GenericServerResponse.ServerResponseType.SessionExpired) {
                    showProgress(false);
                }
                // Reached for every result code, so the progress view is hidden even for codes
                // with no branch above.
                showProgress(false);
            }
        });

    }
    /**
     * Validates first, and on success hides the form behind the progress view and the keyboard
     * before sending the request. On a successful creation the progress view stays up, because
     * obterMensagemBoasVindas hides it and leaves the screen. Every failure path hides the
     * progress view and, apart from a success code with no body, shows a toast.
     */
    public void guardar(View view) {
        if (dadosEcraValidos()) {
            showProgress(true);
            RegisterActivity.hideKeyboardFrom(getApplicationContext(), mRegisterFormView);
            StaticRegistoViajanteUtils.getInstance().creatUser(getApplicationContext(), initInputServiceCreatUser(), new ServiceListener() {
                @Override
                public void taskDone(GenericServerResponse response) {
                    GenericServerResponse.ServerResponseType resultCode = response.getResultCode();
                    if (resultCode == GenericServerResponse.ServerResponseType.Success) {
                        CreatUserOut creatUserOut = (CreatUserOut) response.getOutResult();
                        if (creatUserOut != null) {
                            // A null success flag counts as failure, just like false.
                            if (creatUserOut.getSucess() != null && creatUserOut.getSucess()) {
                                /* CRIAR O UTILIZADOR COM SUCESSO */
                                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getApplicationContext());
                                // Email and password are read from the fields when the response
                                // arrives; the form stays hidden during the call, so they still
                                // hold what was submitted.
                                sharedPreferencesUtils.storeCredentials(mEmailTxt.getText().toString(), mPasswordTxt.getText().toString());
                                obterMensagemBoasVindas();
                            } else {
                                showProgress(false);
                                // The log uses a fixed fallback text when the server message is
                                // null; the toast shows the message as received.
                                Log.e(TAG, creatUserOut.getMessage() != null ? creatUserOut.getMessage() : "Erro sem mensagem ao criar o utilizador");
                                Context context = getApplicationContext();
                                int duration = Toast.LENGTH_LONG;
                                Toast toast = Toast.makeText(context, creatUserOut.getMessage(), duration);
                                toast.show();
                            }
                        } else {
                            // A success code with no body only hides the progress view, with no
                            // message to the user.
                            showProgress(false);
                        }
                    } else if (resultCode == GenericServerResponse.ServerResponseType.NetworkError) {
                        Context context = getApplicationContext();
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.no_internet_connection), duration);
                        toast.show();
                        showProgress(false);
                    } else if (resultCode == GenericServerResponse.ServerResponseType.SessionExpired) {
                        Context context = getApplicationContext();
                        int duration = Toast.LENGTH_LONG;

                        Toast toast = Toast.makeText(context, getResources().getString(R.string.expired_session), duration);
                        toast.show();
                        showProgress(false);
                    } else {
                        Context context = getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, getResources().getString(R.string.couldnt_create_user), duration);
                        toast.show();
                        showProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Copies the form into a CreatUserIn. Username and password are set only when non-empty, while
     * email is always set. The photo is compressed and attached only when one was taken. The
     * document type is sent as the enum constant's name and left unset for DEFAULT or an unmatched
     * value. Each consent flag is copied from its box.
     */
    private CreatUserIn initInputServiceCreatUser() {
        CreatUserIn creatUserIn = new CreatUserIn();

        if (!mEmailTxt.getText().toString().isEmpty()) {
            creatUserIn.setUsername(mEmailTxt.getText().toString());
        }

        if (!mPasswordTxt.getText().toString().isEmpty()) {
            creatUserIn.setPassword(mPasswordTxt.getText().toString());
        }

        creatUserIn.setEmail(mEmailTxt.getText().toString());

        if (mFotoTaken && mFotoBitmap != null) {
            creatUserIn.setFoto(ImageUtils.compressPic(mFotoBitmap));
        }

        creatUserIn.setMoradaCampo1(mMoradaLinha1Txt.getText().toString());
        creatUserIn.setMoradaCampo2(mMoradaLinha2Txt.getText().toString());

        // The nationality spinner holds names only, so the selection is matched back to a Pais;
        // with no match, the fixed id 1 is sent instead.
        Pais pais = getPaisByName((String) mNacionalidadeSpinner.getSelectedItem());
        creatUserIn.setNacionalidade(pais != null ? pais.getId() : 1L);

        creatUserIn.setName(mNomeTxt.getText().toString());
        creatUserIn.setNumeroDocumento(mNumeroDocumentoTxt.getText().toString());
        creatUserIn.setTelefone(mTelefoneTxt.getText().toString());

        // fromValue can give null here, hence the null test before the DEFAULT comparison.
        TipoDocumento documento = TipoDocumento.fromValue((String) mTipoDocumentoSpinner.getSelectedItem());
        if (documento != null && !TipoDocumento.DEFAULT.equals(documento)) {
            creatUserIn.setTipoDocumento(documento.name());
        }
        creatUserIn.setCidadaoPortugues(mNationalCitizenCheck.isChecked());

        creatUserIn.setAnonymous(mCheckAnonymous.isChecked());
        creatUserIn.setPrivacyPolicy(mPrivacyCheck.isChecked());
        creatUserIn.setReadPrivacyPolicy(mReadPrivacyCheck.isChecked());
        creatUserIn.setMyData(mcheckDados.isChecked());

        return creatUserIn;
    }

    /**
     * Lower-cases the email whenever focus enters or leaves the field, so mixed-case input is
     * normalised once the user moves on.
     */
    private void initListeners() {
        mEmailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!mEmailTxt.getText().toString().isEmpty()) {
                    String newString = mEmailTxt.getText().toString().toLowerCase();
                    mEmailTxt.setText(newString);
                }
            }

        });
    }

    /**
     * Binds every view field. It must run after setContentView and before any code that touches
     * these fields, which onCreate ensures by its order.
     */
    private void initViews() {
        mProgressView = findViewById(R.id.register_progress);
        mRegisterFormView = findViewById(R.id.register_form);
        mPersonFace = (ImageView) findViewById(R.id.personFace);
        mNomeTxt = (EditText) findViewById(R.id.nomeTxt);
        mPasswordTxt = (EditText) findViewById(R.id.passwordTxt);
        mPasswordConfirmarTxt = (EditText) findViewById(R.id.passwordConfirmarTxt);
        mNacionalidadeSpinner = (Spinner) findViewById(R.id.nacionalidadeSpinner);
        mTipoDocumentoSpinner = (Spinner) findViewById(R.id.tipoDocumentoSpinner);
        mNumeroDocumentoTxt = (EditText) findViewById(R.id.numeroDocumentoTxt);
        mTelefoneTxt = (EditText) findViewById(R.id.telefoneTxt);
        mEmailTxt = (EditText) findViewById(R.id.emailTxt);
        mMoradaLinha1Txt = (EditText) findViewById(R.id.moradaLinha1Txt);
        mMoradaLinha2Txt = (EditText) findViewById(R.id.moradaLinha2Txt);
        mNationalCitizenCheck = (CheckBox) findViewById(R.id.nationalCitizenCheck);
        mCheckAnonymous = (CheckBox) findViewById(R.id.checkAnonymous);
        mPrivacyCheck = (CheckBox) findViewById(R.id.checkPrivacy);
        mReadPrivacyCheck = (CheckBox) findViewById(R.id.checkReadPrivacy);
        mcheckDados = (CheckBox) findViewById(R.id.checkDados);
        mBtnSave = (Button) findViewById(R.id.btnSave);
    }

    /**
     * Loads the countries asynchronously. It fills the nationality spinner with their names in the
     * order the server returns them, since no sorting happens here. The progress view is hidden
     * whatever the result.
     */
    private void loadPaises() {
        showProgress(true);

        StaticRegistoViajanteUtils.getInstance().listaPaises(getApplicationContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                GenericServerResponse.ServerResponseType resultCode = response.getResultCode();
                if (resultCode == GenericServerResponse.ServerResponseType.Success) {
                    // Replaces the whole list, so later lookups see only the server's countries.
                    mListaPaises = (List<Pais>) response.getOutResultArray();
                    if (mListaPaises != null) {
                        Log.v(TAG, "Retornou " + mListaPaises.size() + " paises");
                        List<String> sortedListPaises = new ArrayList<>();
                        for (Pais pais : mListaPaises) {
                            sortedListPaises.add(pais.getName());
                        }
                        // criar adapter para o spinner
                        ArrayAdapter spinner_adapter = new ArrayAdapter(
                                getApplicationContext(),
                                R.layout.spinner_item,
                                sortedListPaises.toArray());
                        mNacionalidadeSpinner.setAdapter(spinner_adapter);

                    } else {
                        // Keeps the list non-null after a null body, so name lookups return null
                        // instead of failing.
                        mListaPaises = new ArrayList<>();
                    }
                } else if (resultCode == GenericServerResponse.ServerResponseType.NetworkError) {
                    showProgress(false);
                } else if (resultCode == GenericServerResponse.ServerResponseType.SessionExpired) {
                    showProgress(false);
                }
                showProgress(false);
            }
        });
    }

    /**
     * Runs only after a successful creation. It starts from the account_created text and, on
     * success, uses the intro text of the first content item instead. On a failure code it clears
     * the singleton's login flag and user, and for network or session errors it also shows a
     * toast. In every case it then closes this screen and opens InfoActivity with the chosen text.
     */
    private void obterMensagemBoasVindas() {
        // Obtém a mensagem de boas vindas
        StaticRegistoViajanteUtils.getInstance().mensagemBoasVindas(getApplicationContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                // Acedemos à informação de retorno através do objeto GenericServerResponse
                GenericServerResponse.ServerResponseType resultCode = response.getResultCode();
                String textoBemVindo = RegisterActivity.this.getResources().getString(R.string.account_created);
                if (resultCode == GenericServerResponse.ServerResponseType.Success) {
                    // An empty or null list keeps the default text; only the first item is read.
                    List conteudo = response.getOutResultArray();
                    if(conteudo!=null && !conteudo.isEmpty()){
                        textoBemVindo = ((Conteudo)conteudo.get(0)).getIntrotext();
                    }
                } else if (resultCode == GenericServerResponse.ServerResponseType.NetworkError) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Context context = getApplicationContext();
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.no_internet_connection), duration);
                    toast.show();
                    showProgress(false);
                } else if (resultCode == GenericServerResponse.ServerResponseType.SessionExpired) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Context context = getApplicationContext();
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(context, getResources().getString(R.string.expired_session), duration);
                    toast.show();
                    showProgress(false);
                } else {
                    // Unknown codes reset the login state without a message, then still fall
                    // through to the welcome screen below.
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    showProgress(false);
                }

                //Lançamos outra activity
                RegisterActivity.this.finish();
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                // The text is passed under this key, so the receiving screen must read the same
                // key.
                intent.putExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT", textoBemVindo);
                startActivity(intent);

                showProgress(false);

            }

        });
    }

    /* -- CAMERA EVENT */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the camera, the image is read back from the file path that
        // createExternalStoragePublicPicture gives. This is the same call that built EXTRA_OUTPUT
        // in takePicture, so both calls must yield the same file, and the result intent is not
        // used. The picture is decoded near the view's size, center-cropped to exactly that size,
        // and shown as a rounded drawable with a border.
        if (requestCode == REQUEST_CAMERA_CAPTURE && resultCode == RESULT_OK) {
            File createExternalStoragePublicPicture = ImageUtils.createExternalStoragePublicPicture(getApplicationContext());
            if (createExternalStoragePublicPicture != null && createExternalStoragePublicPicture.exists()) {
                Log.d(TAG, createExternalStoragePublicPicture.getPath());
                Bitmap picture = ImageUtils.getPic(this, Uri.fromFile(createExternalStoragePublicPicture), mPersonFace.getWidth(), mPersonFace.getHeight());
                if (picture != null) {
                    mFotoBitmap = ThumbnailUtils.extractThumbnail(picture, mPersonFace.getWidth(), mPersonFace.getHeight());
                    Drawable bitmap = ImageUtils.createRoundedBitmapDrawableWithBorder(mFotoBitmap, getResources());
                    mPersonFace.setImageDrawable(bitmap);
                    mFotoTaken = true;
                }
            }
        } else if (requestCode == REQUEST_GALLERY_PICK && resultCode == RESULT_OK) {
            // A gallery result carries the chosen image's URI in the returned intent rather than a
            // file path.
            Uri selectedImageUri = data.getData();
            Log.d(TAG, selectedImageUri.toString());
            Bitmap picture = ImageUtils.getPic(this, selectedImageUri, mPersonFace.getWidth(), mPersonFace.getHeight());
            if (picture != null) {
                mFotoBitmap = ThumbnailUtils.extractThumbnail(picture, mPersonFace.getWidth(), mPersonFace.getHeight());
                Drawable bitmap = ImageUtils.createRoundedBitmapDrawableWithBorder(mFotoBitmap, getResources());
                mPersonFace.setImageDrawable(bitmap);
                mFotoTaken = true;
            }
        }
        // Called after handling, for every request code, including ones this activity does not
        // recognise.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout and views must exist before the listeners, loads and spinner
        // setup below use them.
        super.onCreate(savedInstanceState);
        // Definir o layout da actividade consoante o esquema XML
        setContentView(R.layout.activity_register);

        // Associar os elementos de UI com as variáveis
        initViews();

        // Associar ações aos eventos de UI
        initListeners();

        // Preenche o spinner dos países
        loadPaises();

        // Checked before any photo request; takePicture reads it.
        deviceHasCameraFlag = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

        //Preenche o spinner de tipos de documentos
        List<String> sortedListaDocumentos = new ArrayList<>();
        // The document spinner lists the descriptions of all TipoDocumento constants in
        // declaration order; validation maps the selected description back with fromValue.
        TipoDocumento[] tiposDocumentos = TipoDocumento.values();
        for (TipoDocumento tipoDocumento : tiposDocumentos) {
            sortedListaDocumentos.add(tipoDocumento.getDescricao());
        }
        ArrayAdapter spinner_adapter = new ArrayAdapter(
                getApplicationContext(),
                R.layout.spinner_item,
                sortedListaDocumentos.toArray());
        mTipoDocumentoSpinner.setAdapter(spinner_adapter);

        // Runs alongside loadPaises; both show the progress view when they start and hide it when
        // they finish.
        loadUrlRGPD();

        // The button starts disabled until changePrivacy sees all three consent boxes checked.
        mBtnSave.setEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.button_grey_bg_border);
        mBtnSave.setBackground(drawable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the camera permission code, an empty result or any single denial returns without
        // taking a picture; only a full grant reaches the call to takePicture. Example: CAMERA
        // granted and WRITE_EXTERNAL_STORAGE denied stops at the second entry.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An interaction cancelled by the user gives empty arrays: nothing was granted.
                if (grantResults.length == 0) {
                    return;
                }
                Map<String, Integer> perms = new HashMap<>();
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                    if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                        return;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Reached after a full grant, and also after the default branch for other codes, since
        // that branch does not return.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With the permissions now granted, the repeated takePicture finds nothing missing and
        // shows the camera or gallery dialog.
        takePicture(mRegisterFormView);
    }

    @Override
    protected void onStart() {
        // The connection is checked on every start, including a return from another screen; with
        // no connection a blocking popup is shown.
        super.onStart();
        if (!CheckConnectionNetwork()) {
            showAlertPopupError(getResources().getString(R.string.no_internet_connection));
        }
    }

    /* -- [NETWORK] -- */

    /**
     * Verifica se existe ligação de internet
     */
    private boolean CheckConnectionNetwork() {
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts here as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected;
    }

    /* -- [MESSAGES] -- */

    /**
     * Mostra uma caixa de texto em forma de popup
     */
    private void showAlertPopupError(String message) {
        // Criação de um objeto da classe AlertDialog.Builder
        final AlertDialog.Builder aviso = new AlertDialog.Builder(this);
        // Definir o título na caixa de diálogo
        aviso.setTitle("Registo viajante");
        // Definir a mensagem da caixa de diálogo
        aviso.setMessage(message);
        // Definir controlador de eventos para o botão positivo
        aviso.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RegisterActivity.this.finish();
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                startActivity(intent);
            }
        });
        aviso.setCancelable(false);

        // Associar o ícone à caixa de diálogo
        aviso.setIcon(R.drawable.mne_cuts_26);
        // Apresentar a caixa de diálogo
        aviso.show();
    }

    /**
     * Mostra o progresso do registo
     */
    private void showProgress(final boolean show) {
        // Esta função destina-se a API 13+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Uses the platform's short animation duration, so both fades take the same time.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mRegisterFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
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
            // Without the animation API the views are simply switched.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Does nothing on a device without a camera. It gathers whichever of the camera, write-storage
     * and read-storage permissions are missing and requests them in one call, then returns;
     * onRequestPermissionsResult calls back here after a full grant. With all three held, it
     * offers a choice between the gallery and the camera.
     */
    public void takePicture(final View view) {
        if (deviceHasCameraFlag) {
            List<String> permissionsList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
            Log.v(TAG, "Com camera, vai tirar fotografia");

            try {
                AlertDialog.Builder aviso = new AlertDialog.Builder(this);
                aviso.setTitle("").setMessage("Selecione a opção pretendia")
                        .setNegativeButton("Galeria", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The gallery pick is limited to images in external media and
                                // returns with request code 0.
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                galleryIntent.setType("image/*");
                                startActivityForResult(galleryIntent, REQUEST_GALLERY_PICK);
                            }
                        })
                        .setPositiveButton("Tirar fotografia", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // When no app can handle the capture intent, nothing happens and
                                // no message is shown.
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    // The camera app writes the full image to this file, which
                                    // onActivityResult later reads through the same helper call.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.createExternalStoragePublicPicture(getApplicationContext())));
                                    startActivityForResult(takePictureIntent, REQUEST_CAMERA_CAPTURE);
                                }
                            }
                        }).setIcon(R.drawable.mne_cuts_26).show();
            } catch (Exception ex) {
                // Any exception while building or showing the dialog is only logged; the user sees
                // nothing.
                Log.e(TAG, "Erro ao obter imagem", ex);
            }
        }

    }

}
