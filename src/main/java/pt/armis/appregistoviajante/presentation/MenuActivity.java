/*
 * Shows a menu that reports the user's choice to the activity that started it: each choice
 * finishes with RESULT_OK and an intent whose SELECTED_MENU extra holds a MENU value. On create it
 * marks the entry passed in SELECTED_MENU and shows either the logged-in user's name, locality and
 * photo or a login button, based on the StaticRegistoViajanteUtils singleton. Profile editing is
 * started for a result, and its return always finishes the menu, turning a LOGIN answer into
 * LOGOUT.
 */
package pt.armis.appregistoviajante.presentation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.ImageUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.LogoutIn;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

public class MenuActivity extends AppCompatActivity {

    /**
     * Key used both for the incoming extra that marks the current entry and for the outgoing
     * result that names the chosen one.
     */
    public static final String SELECTED_MENU = "selectedMenu";
    /**
     * Request code matched in onActivityResult to recognise the return from EditProfileActivity.
     */
    public static final int REQUEST_EDIT_PROFILE = 1;
    private static final String TAG = MenuActivity.class.getName();
    private ImageView selectedViagens;
    private ImageView selectedInformacoes;
    private ImageView selectedRedeConsular;
    private View mUserSection;
    private TextView mNomeTxt;
    private TextView mLocalidadeTxt;
    private ImageView mFaceImage;
    private View mLoginBtn;
    private View mLogoutBtn;

    private LandingScreenActivity landingScreen;

    public MenuActivity() {
        super();
    }

    public MenuActivity(LandingScreenActivity landingScreenActivity) {
        super();
        this.landingScreen = landingScreenActivity;
    }

    /**
     * The integer values travel as bundle ints. fromValue maps them back by scanning all
     * constants, and an unknown value such as 7 gives DEFAULT.
     */
    public enum MENU {
        DEFAULT(-1), VIAGENS(0), INFORMACOES(1), REDE_CONSULAR(2), LOGIN(3), LOGOUT(4);

        private int value;

        MENU(int value) {
            this.value = value;
        }

        public static MENU fromValue(int value) {
            for (MENU menu : MENU.values()) {
                if (menu.getValue() == value) {
                    return menu;
                }
            }
            return DEFAULT;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reports REDE_CONSULAR (value 2) to the caller and closes the menu.
     */
    public void contactos(View view) {
        Intent phonebook_intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_MENU, MENU.REDE_CONSULAR.getValue());
        phonebook_intent.putExtras(bundle);
        setResult(RESULT_OK, phonebook_intent);
        finish();
    }

    /**
     * Started for a result so onActivityResult can close the menu and, if needed, report a logout.
     */
    public void editarPerfil(View view) {
        startActivityForResult(new Intent(this,EditProfileActivity.class), REQUEST_EDIT_PROFILE);
    }

    public void informacoes(View view) {
        Intent phonebook_intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_MENU, MENU.INFORMACOES.getValue());
        phonebook_intent.putExtras(bundle);
        setResult(RESULT_OK, phonebook_intent);
        finish();
    }

    private void initMenuLogic() {
        MENU menu = MENU.DEFAULT;

        // The extra must be stored as an int: get() returns Object and the cast unboxes an
        // Integer.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(SELECTED_MENU) != null) {
            menu = MENU.fromValue((int) getIntent().getExtras().get(SELECTED_MENU));
        }

        // All three markers are hidden first and at most one is shown; DEFAULT, LOGIN and LOGOUT
        // show none.
        this.selectedViagens.setVisibility(View.GONE);
        this.selectedInformacoes.setVisibility(View.GONE);
        this.selectedRedeConsular.setVisibility(View.GONE);

        switch (menu) {

            case VIAGENS:
                this.selectedViagens.setVisibility(View.VISIBLE);
                break;
            case INFORMACOES:
                this.selectedInformacoes.setVisibility(View.VISIBLE);
                break;
            case REDE_CONSULAR:
                this.selectedRedeConsular.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initUserInfo() {

        // Relies on the flag LoginActivity sets together with the user. When it is true, the user
        // is read without a null check.
        if (StaticRegistoViajanteUtils.getInstance().isLoginSucesso()) {
            this.mLoginBtn.setVisibility(View.GONE);
            this.mLogoutBtn.setVisibility(View.VISIBLE);
            this.mUserSection.setVisibility(View.VISIBLE);

            final Utilizador utilizador = StaticRegistoViajanteUtils.getInstance().getUtilizador();

            this.mNomeTxt.setText(utilizador.getName());

            // Locality joins the two address fields with a comma, e.g. "A" and "B" give "A, B". A
            // null or empty second field leaves only the first.
            String localidade = utilizador.getMoradaCampo1();

            if (utilizador.getMoradaCampo2() != null && !utilizador.getMoradaCampo2().isEmpty()) {
                localidade += ", " + utilizador.getMoradaCampo2();
            }

            this.mLocalidadeTxt.setText(localidade);

            // A non-empty photo is decoded, passed through ImageUtils.resize with 60 by 60, then
            // centre-cropped by extractThumbnail to a square of menuPersonFaceSize (the pixel
            // dimension truncated to int), and finally drawn rounded with a border.
            if (utilizador.getFoto() != null && utilizador.getFoto().length > 0) {
                Bitmap bitmapMiniatura = BitmapFactory.decodeByteArray(utilizador.getFoto(), 0, utilizador.getFoto().length);
                bitmapMiniatura = ImageUtils.resize(bitmapMiniatura, 60, 60);
                bitmapMiniatura = ThumbnailUtils.extractThumbnail(bitmapMiniatura, (int) getResources().getDimension(R.dimen.menuPersonFaceSize), (int) getResources().getDimension(R.dimen.menuPersonFaceSize));

                this.mFaceImage.setImageDrawable(ImageUtils.createRoundedBitmapDrawableWithBorder(bitmapMiniatura, getResources()));
            }

        } else {
            this.mLoginBtn.setVisibility(View.VISIBLE);
            this.mLogoutBtn.setVisibility(View.GONE);
            this.mUserSection.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        this.selectedViagens = (ImageView) findViewById(R.id.selectedViagens);
        this.selectedInformacoes = (ImageView) findViewById(R.id.selectedInformacoes);
        this.selectedRedeConsular = (ImageView) findViewById(R.id.selectedRedeConsular);

        this.mUserSection = findViewById(R.id.userSection);
        this.mNomeTxt = (TextView) findViewById(R.id.nomeTxt);
        this.mLocalidadeTxt = (TextView) findViewById(R.id.localidadeTxt);
        this.mFaceImage = (ImageView) findViewById(R.id.faceImage);
        this.mLoginBtn = findViewById(R.id.loginBtn);
        this.mLogoutBtn = findViewById(R.id.logoutBtn);
    }

    public void login(View view) {
        Intent phonebook_intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_MENU, MENU.LOGIN.getValue());
        phonebook_intent.putExtras(bundle);
        setResult(RESULT_OK, phonebook_intent);
        finish();
    }

    /**
     * The logout request is sent but the menu finishes at once without waiting; the callback only
     * logs, whatever the result.
     */
    public void logout(View view) {

        LogoutIn logoutIn = new LogoutIn();

        StaticRegistoViajanteUtils.getInstance().logout(getApplicationContext(), logoutIn, new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse genericServerResponse) {
                Log.v(TAG, "Logout efetuado com sucesso");
            }
        });

        Intent phonebook_intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_MENU, MENU.LOGOUT.getValue());
        phonebook_intent.putExtras(bundle);
        setResult(RESULT_OK, phonebook_intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from profile editing closes the menu, whatever its result code. A LOGIN
        // answer is reported to this menu's caller as LOGOUT; otherwise this method sets no result
        // of its own.
        if (requestCode ==  REQUEST_EDIT_PROFILE) {

            if( data!=null && data.getExtras() != null && data.getExtras().get(MenuActivity.SELECTED_MENU) != null && MenuActivity.MENU.LOGIN.getValue() == (int) data.getExtras().get(MenuActivity.SELECTED_MENU) ) {
                // Logout
                Intent phonebook_intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(MenuActivity.SELECTED_MENU, MenuActivity.MENU.LOGOUT.getValue());
                phonebook_intent.putExtras(bundle);
                setResult(RESULT_OK, phonebook_intent);
            }

            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Views must be found before initMenuLogic and initUserInfo change their visibility.
        initViews();
        initMenuLogic();
        initUserInfo();
    }

    public void viagens(View view) {
        Intent phonebook_intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_MENU, MENU.VIAGENS.getValue());
        phonebook_intent.putExtras(bundle);
        setResult(RESULT_OK, phonebook_intent);
        finish();
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void voltarBtn(View view) {
        finish();
    }
}
