/*
 * Entry screen offering three routes: register, sign in, and continue as a guest. Each route is a
 * public method taking a View, the form used for layout click bindings. onCreate shows a
 * cross-fade to a progress view and onResume reverses it, so the form becomes visible each time
 * the activity comes back to the foreground. Other activities are started without finishing this
 * one, so back returns here.
 */
package pt.armis.appregistoviajante.presentation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticMNEUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.LoginPreferencesDTO;

public class StartActivity extends AppCompatActivity {
    private String storedEmail, storedPassword;
    private SharedPreferencesUtils utils;

    private void loadLoginDetails() {
        if (utils.hasStoredLogin()) {
            LoginPreferencesDTO loginDetails = utils.getLoginDetails();

            storedEmail = loginDetails.getUsername();
            storedPassword = loginDetails.getPassword();
        }
    }

    public  View mProgressView;
    public  View mStartForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.FullscreenTheme);
        setContentView(R.layout.activity_start);
        mProgressView = findViewById(R.id.mProgressView);
        mStartForm = findViewById(R.id.mStartForm);
        StaticMNEUtils.getInstance(this);
        // onResume always follows onCreate and hides the progress again, so on first display it
        // shows only briefly.
        showProgress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also clears the progress that signInGuest leaves shown when the user navigates back.
        showProgress(false);
    }

    public void register(View view) {
        startActivity(new Intent(StartActivity.this, RegisterActivity.class));
    }

    /**
     * Swaps the form and the progress view: one fades out while the other fades in over the short
     * animation time. The final visibility is applied again when each animation ends.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mStartForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mStartForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mStartForm.setVisibility(show ? View.GONE : View.VISIBLE);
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
            mStartForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void signIn(View view) {
        startActivity(new Intent(StartActivity.this, LoginActivity.class));
    }

    /**
     * Marks the session as a guest on the shared singleton before opening the landing screen. The
     * progress view stays shown until onResume runs on return.
     */
    public void signInGuest(View view) {
        showProgress(true);
        StaticRegistoViajanteUtils.getInstance().loginAsGuest();
        startActivity(new Intent(StartActivity.this, LandingScreenActivity.class));
    }
}
