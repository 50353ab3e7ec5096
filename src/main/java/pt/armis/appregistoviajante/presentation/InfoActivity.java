/*
 * Shows an HTML text received in the launching intent's extra and, when the user continues,
 * returns RESULT_OK to the caller. onCreate inflates the layout, finds the text view, and parses
 * the extra as HTML only when it is present and non-empty. Otherwise the layout's own text stays.
 */
package pt.armis.appregistoviajante.presentation;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pt.armis.appregistoviajante.R;

public class InfoActivity extends AppCompatActivity {

    private TextView mInfoTxt;

    public void continuar(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void initViews() {
        mInfoTxt = (TextView) findViewById(R.id.infoTxt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        initViews();

        String info = getIntent().getStringExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT");

        if (info != null && !info.isEmpty()) {

            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24, so
            // older devices use the single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mInfoTxt.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mInfoTxt.setText(Html.fromHtml(info));
            }
        }
    }
}
