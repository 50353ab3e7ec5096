/*
 * Decides the first screen after launch. Without an active network it shows a blocking error
 * dialog whose only button leads to StartActivity. With no stored login it waits one second and
 * opens StartActivity. With a stored login it signs in again through the
 * StaticRegistoViajanteUtils singleton, using the saved credentials. The login callback records
 * the outcome (success flag and user) on that singleton, then opens EditProfileActivity or
 * LandingScreenActivity depending on the user's privacy-policy state, or shows the error dialog.
 */
package pt.armis.appregistoviajante.presentation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.LoginOut;
import pt.armis.appregistoviajante.services.inout.LoginPreferencesDTO;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * An activity that displays UI for the "being signed in" state, in which
 * the user waits for their data to load. The activity will automatically
 * sign them in normally when they relaunch the application; otherwise,
 * they will start from the StartActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getName();
    private static final String msgError = "Algo correu mal, por favor tente mais tarde!";

    /**
     * Filled by loadLoginDetails from the stored preferences. They stay null when no login is
     * stored, and are passed to login as they are.
     */
    private String storedEmail, storedPassword;
    /**
     * Created only after the network check passes, so it stays null on the no-connection path;
     * autoLogin and loadLoginDetails need it set.
     */
    private SharedPreferencesUtils utils;
    public  View mProgressView;
    public  View mStartForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and the user is sent to StartActivity. This
        // activity is not finished on that path.
        try {
            super.onCreate(savedInstanceState);
            setTheme(R.style.FullscreenTheme);
            setContentView(R.layout.activity_splash_screen);

            mProgressView = findViewById(R.id.mProgressView);
            mStartForm = findViewById(R.id.mStartForm);

            // The connectivity check comes first. On failure the error dialog is the only way
            // forward, because it cannot be cancelled.
            if (!CheckConnectionNetwork()){
                showAlertPopupError(getResources().getString(R.string.no_internet_connection));
            }else{
                utils = new SharedPreferencesUtils(getApplicationContext());

                if (utils.hasStoredLogin()) {
                    autoLogin();
                }else{
                    // Handler() binds to the looper of the thread running onCreate, which is the
                    // UI thread, so the redirect runs there after 1000 ms and the splash stays
                    // visible about one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // No stored login: go to the start screen
                            Intent intent = new Intent(SplashScreenActivity.this, StartActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "errorMsg", ex);

            startActivity(new Intent(getApplicationContext(), StartActivity.class));
        }

        // Runs on every path through onCreate, including after the catch, so the progress view
        // shows while a redirect or login is pending.
        showProgress(true);
    }

    /**
     * Fades the progress view over the system short animation time. Visibility is set before the
     * fade and again when it ends, so the view takes part in layout while fading and ends fully
     * shown or gone. Below API 13 it only toggles visibility.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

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
        }
    }

    /**
     * Copies the saved username and password into fields, and leaves them untouched when no login
     * is stored.
     */
    private void loadLoginDetails() {
        if (utils.hasStoredLogin()) {
            LoginPreferencesDTO loginDetails = utils.getLoginDetails();

            storedEmail = loginDetails.getUsername();
            storedPassword = loginDetails.getPassword();
        }
    }

    /**
     * Signs in with the stored credentials. Each branch of taskDone hides the progress view and
     * then either opens the next screen or shows the blocking error dialog.
     */
    private void autoLogin() {
        showProgress(true);
        loadLoginDetails();

        StaticRegistoViajanteUtils staticRegistoViajanteUtils = StaticRegistoViajanteUtils.getInstance();

        staticRegistoViajanteUtils.login(this, storedEmail, storedPassword, new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse loginResponse) {
                // A Success result code only means the call completed; the login outcome is still
                // checked from the LoginOut payload.
                if (loginResponse.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    LoginOut in = (LoginOut) loginResponse.getOutResult();

                    // getWasSuccessful() is a Boolean, so it is null-checked before unboxing. A
                    // Success response whose flag is false or null fails as any other refusal.
                    if (in != null && in.getWasSuccessful() != null && in.getWasSuccessful()) {
                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(true);
                        StaticRegistoViajanteUtils.getInstance().setUtilizador(in.getUtilizador());
                        utils.forceTripRequest();

                        showProgress(false);

                        Utilizador user = in.getUtilizador();

                        user.getPrivacyPolicy();

                        // The profile screen opens when the policy flag is null or false, or when
                        // no acceptance date is stored. For example, a flag of true with a null
                        // date still goes to EditProfileActivity. Only a true flag together with a
                        // date reaches LandingScreenActivity.
                        if ( user.getPrivacyPolicy() == null || !user.getPrivacyPolicy() || user.getDatePrivacyPolicy() == null) {
                            Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(getApplicationContext(), LandingScreenActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Each failure branch clears the shared login flag and user, so the
                        // singleton never holds a user after a failed attempt.
                        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);

                        showProgress(false);

                        showAlertPopupError(msgError);
                    }
                } else if (loginResponse.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();

                    showAlertPopupError(msgError);

                    showProgress(false);
                } else if (loginResponse.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.expired_session), Toast.LENGTH_LONG).show();

                    showProgress(false);

                    showAlertPopupError(msgError);
                } else {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);

                    showProgress(false);

                    showAlertPopupError(msgError);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch. Its one button finishes this
     * activity and opens StartActivity, so every error path on this screen ends there.
     */
    private void showAlertPopupError(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Registo viajante")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        finish();
                        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.mne_cuts_26)
                .show();
    }

    /**
     * Uses the NetworkInfo API: it returns false when there is no active network (null) or the
     * active one is not connected.
     */
    private boolean CheckConnectionNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
