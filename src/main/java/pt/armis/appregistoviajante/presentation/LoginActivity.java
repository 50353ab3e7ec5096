/*
 * Validates an email and password, sends them through the shared StaticRegistoViajanteUtils
 * singleton, and sends the user to the landing screen or to profile editing depending on
 * privacy-policy acceptance. onCreate wires the form, creates the preferences helper and prefills
 * stored credentials, and onStart warns when there is no network. The login callback stores the
 * outcome and the user on the singleton, saves or clears credentials according to the checkbox,
 * and forces a trip request. A password-recovery dialog calls the same singleton with its own
 * callback. showProgress swaps the form for a spinner while a request runs.
 */
package pt.armis.appregistoviajante.presentation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.LoginOut;
import pt.armis.appregistoviajante.services.inout.LoginPreferencesDTO;
import pt.armis.appregistoviajante.services.inout.RecuperarPasswordIn;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String PREFS_LAST_LOGIN_USERNAME = "serviceLastLoginUsername";
    private static final String PREFS_LAST_LOGIN_PASSWORD = "serviceLastLoginPassword";
    /**
     * When ticked, a successful login stores the typed credentials; when unticked, a successful
     * login clears them. It is ticked at start if credentials were already stored.
     */
    private CheckBox mGuardarDadosCheck;
    /**
     * Created in onCreate before initValues, because carregarDadosLogin reads stored credentials
     * through it.
     */
    private SharedPreferencesUtils sharedPreferencesUtils;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Clear errors left by a previous attempt so only the current problems are shown.
        this.mEmailView.setError(null);
        this.mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = this.mEmailView.getText().toString();
        String password = this.mPasswordView.getText().toString();

        // The password checks run before the email checks, so when both fail focusView ends on the
        // email field. Example: empty email and password "ab" set both errors and focus the email
        // field.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            this.mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = this.mPasswordView;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            this.mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = this.mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            this.mEmailView.setError(getString(R.string.error_field_required));
            focusView = this.mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            this.mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = this.mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);

            // Hide the soft keyboard using the window's token so it does not cover the spinner or
            // later messages; flag 0 adds no conditions.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);

            // The request is asynchronous and its outcome arrives in taskDone; until then the form
            // stays hidden behind the progress view.
            StaticRegistoViajanteUtils.getInstance().login(LoginActivity.this, email, password, new ServiceListener() {

                @Override
                public void taskDone(GenericServerResponse genericServerResponse) {

                    // Success only means the server answered. Whether the credentials were
                    // accepted is in LoginOut.wasSuccessful, a Boolean object, so it is checked
                    // for null before unboxing.
                    if (genericServerResponse.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                        LoginOut result = (LoginOut) genericServerResponse.getOutResult();

                        if (result != null && result.getWasSuccessful() != null && result.getWasSuccessful()) {
                            // The singleton is updated before navigating so screens started next,
                            // such as MenuActivity's initUserInfo, see the logged-in user.
                            StaticRegistoViajanteUtils.getInstance().setLoginSucesso(true);
                            StaticRegistoViajanteUtils.getInstance().setUtilizador(result.getUtilizador());

                            // Credentials are saved or cleared only after the server accepts the
                            // login, so a failed attempt never changes what is stored.
                            guardaDadosLogin();
                            sharedPreferencesUtils.forceTripRequest();

                            LoginActivity.this.showProgress(false);

                            final Utilizador utilizador = result.getUtilizador();

                            utilizador.getPrivacyPolicy();

                            // The landing screen is chosen only when the policy flag is true and
                            // an acceptance date exists. A null or false flag, or a missing date,
                            // leads to EditProfileActivity. finish() does not end this method, so
                            // startActivity still runs, and the login screen leaves the back
                            // stack.
                            if (utilizador.getPrivacyPolicy() != null && utilizador.getPrivacyPolicy() &&
                                    utilizador.getDatePrivacyPolicy() != null) {
                                Intent i = new Intent(getApplicationContext(), LandingScreenActivity.class);
                                LoginActivity.this.finish();
                                startActivity(i);
                            } else {
                                final Intent i = new Intent(getApplicationContext(), EditProfileActivity.class);
                                LoginActivity.this.finish();
                                startActivity(i);
                            }

                        } else {
                            // Answered, but not signed in: the same as refused credentials.
                            StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                            // Clearing the user keeps the singleton consistent with the false
                            // login flag, which MenuActivity checks before reading the user.
                            StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                            mPasswordView.setError(getString(R.string.error_incorrect_password));
                            mPasswordView.requestFocus();
                            LoginActivity.this.showProgress(false);
                        }

                    } else if (genericServerResponse.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        LoginActivity.this.showProgress(false);
                    } else if (genericServerResponse.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.expired_session), Toast.LENGTH_LONG).show();
                        LoginActivity.this.showProgress(false);
                    } else {
                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                        mPasswordView.setError(getString(R.string.error_incorrect_password));
                        mPasswordView.requestFocus();
                        LoginActivity.this.showProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Fills both fields and ticks the checkbox when credentials are stored. The tick matters: an
     * unticked box would clear the stored credentials on the next successful login.
     */
    private void carregarDadosLogin() {

        if (sharedPreferencesUtils.hasStoredLogin()) {
            LoginPreferencesDTO credenciais = sharedPreferencesUtils.getLoginDetails();

            mGuardarDadosCheck.setChecked(true);
            mEmailView.setText(credenciais.getUsername());
            mPasswordView.setText(credenciais.getPassword());
        }
    }

    /**
     * Reads the fields when the login callback runs, not when the attempt started; the form is
     * hidden in between.
     */
    private void guardaDadosLogin() {
        if (mGuardarDadosCheck.isChecked()) {
            sharedPreferencesUtils.storeCredentials(mEmailView.getText().toString(), mPasswordView.getText().toString());
        } else {
            sharedPreferencesUtils.clearStoredCredentials();
        }
    }

    private void initValues() {

        carregarDadosLogin();

        // Lowercases the email whenever focus changes in either direction and the field is
        // non-empty, e.g. "ABC" becomes "abc", so stored and sent usernames are lowercase after
        // the user leaves the field.
        mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!mEmailView.getText().toString().isEmpty()) {
                    mEmailView.setText(mEmailView.getText().toString().toLowerCase());
                }
            }
        });
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS and requires the whole string to match, not just a
     * part.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 3;
    }

    /**
     * Validates the email like attemptLogin (errors on the email field only) and asks for
     * confirmation in a dialog before sending a recovery request.
     */
    public void lembrarPalavraPasse(View view) {

        final String email = this.mEmailView.getText().toString();

        if (TextUtils.isEmpty(email)) {
            this.mEmailView.setError(getString(R.string.error_field_required));
        } else if (!isEmailValid(email)) {
            this.mEmailView.setError(getString(R.string.error_invalid_email));
        } else {

            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Registo viajante")
                    .setMessage("Deseja recuperar a password para o email :\n" + this.mEmailView.getText().toString())
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The username is read again when Yes is pressed, so it is the field's current
                    // text.
                    RecuperarPasswordIn recuperarPasswordIn = new RecuperarPasswordIn();
                    recuperarPasswordIn.setUsername(mEmailView.getText().toString());

                    showProgress(true);
                    StaticRegistoViajanteUtils.getInstance().recuperarPassword(getApplicationContext(), recuperarPasswordIn, new ServiceListener() {

                        @Override
                        public void taskDone(GenericServerResponse genericServerResponse) {

                            // On success only a toast is shown; the spinner is hidden by the call
                            // after this chain, which runs for every outcome.
                            if (genericServerResponse.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_recovery_email_sent), Toast.LENGTH_LONG).show();
                            } else if (genericServerResponse.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                                // A failed recovery request also resets the singleton's login flag
                                // and user.
                                StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                                showProgress(false);
                            } else if (genericServerResponse.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                                StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.expired_session), Toast.LENGTH_LONG).show();
                                showProgress(false);
                            } else {
                                StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                                StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                                mPasswordView.setError(getString(R.string.error_incorrect_password));
                                mPasswordView.requestFocus();
                                showProgress(false);
                            }
                            // Runs for every outcome, so the spinner is hidden even on success;
                            // the branches above that also hide it simply repeat it.
                            showProgress(false);
                        }
                    });
                }
            })
                    .setIcon(R.drawable.mne_cuts_26)
                    .show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        this.mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

        this.mPasswordView = (EditText) findViewById(R.id.password);

        this.mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits on the custom R.id.login editor action or on IME_NULL, such as the Enter
                // key, and returns true to consume the event; other actions return false so the
                // default handling runs.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Must exist before initValues, which reads stored credentials through it.
        sharedPreferencesUtils = new SharedPreferencesUtils(getApplicationContext());

        Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        emailSignInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        this.mLoginFormView = findViewById(R.id.login_form);
        this.mProgressView = findViewById(R.id.login_progress);

        this.mGuardarDadosCheck = (CheckBox) findViewById(R.id.guardarDadosCheck);

        // Runs last because carregarDadosLogin writes to the email, password and checkbox views,
        // which must already be found.
        initValues();
    }


    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use the system's short animation time.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade and again when it ends. setListener replaces any
            // earlier listener on the view's animator, so when calls overlap the last requested
            // state is what remains.
            this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            this.mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The spinner does the opposite of the form: shown and faded in while a request runs,
            // faded out and gone otherwise.
            this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // The network check runs on every start, before super.onStart. It only shows a warning;
        // logging in stays possible.
        if (!CheckConnectionNetwork()) {
            showAlertPopupError(getResources().getString(R.string.no_internet_connection));
        }
        super.onStart();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, so both null and a
     * not-connected network count as offline.
     */
    private boolean CheckConnectionNetwork() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its only button does nothing beyond
     * the dialog closing itself.
     */
    private void showAlertPopupError(String textError) {

        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Registo viajante")
                .setMessage(textError)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Closes the screen without setting a result.
     */
    public void voltar(View view) {
        this.finish();
    }
}
