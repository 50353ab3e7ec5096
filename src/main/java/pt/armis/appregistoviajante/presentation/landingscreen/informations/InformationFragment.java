/*
 * Shows travel information in three tabs (alerts, advice and a searchable country list), each
 * backed by a list of Conteudo items. Each list is read first from a JSON cache file in internal
 * storage, or else from a bundled raw JSON resource. It is then bound to a RecyclerView or to the
 * country AutoCompleteTextView. On start, a refresh chain runs alerts, then advice, then
 * countries: each step checks a last-update date in shared preferences, fetches from the service
 * when due and online, rewrites the cache, reloads its tab and only then checks the next list. A
 * chosen country, whether tapped in the suggestions or handed over through
 * CountryInfoUtilsSingleton before resume, has its HTML text cleaned and rendered in a scrollable
 * detail panel.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.informations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.CountryInfoUtilsSingleton;
import pt.armis.appregistoviajante.services.DataUtils;
import pt.armis.appregistoviajante.services.HRArrayAdapter;
import pt.armis.appregistoviajante.services.HtmlUtils;
import pt.armis.appregistoviajante.services.Networking;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.Conteudo;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

/**
 * The host activity must implement OnFragmentRequestInteractionListener, or attaching throws. The
 * UI listeners and the service callbacks share the same instance fields: the three content lists,
 * the country lookup structures, and the view references set in initViews. A callback that arrives
 * later therefore sees whatever the most recent load left in them.
 */
public class InformationFragment extends Fragment {


    // region Attributes
    private static final String TAG = "INFORMATION";

    // region Local Storage var
    private static final String INTERNAL_STORAGE_LISTAALERTAS_FILE_NAME = "listaAlertas";
    /**
     * Together with the alerts name above, these name the private cache files used by
     * openFileOutput and openFileInput. Each service writer and its storage reader must use the
     * same name, or fresh data is written but never read back.
     */
    private static final String INTERNAL_STORAGE_LISTAINFOVIAGEM_FILE_NAME = "listaInfoViagem";
    private static final String INTERNAL_STORAGE_LISTAINFOPAIS_FILE_NAME = "listaInfoPais";

    /**
     * Appended after each line read from a raw resource so the rebuilt JSON keeps its line breaks;
     * the last one is trimmed again after reading.
     */
    private static final String NEW_LINE = "\n";

    // Dias passados para correr os serviços de sincronização
    private static final int DAYS_SINCRONIZE_DATA_FROM_SERVICES = 0;

    /**
     * Keys in the RegistoViajantePreferences store that hold the date of the last fetch for each
     * list. The value is written by DataUtils.getDateAsString and parsed back by
     * DataUtils.convertToDateFromString in the check methods.
     */
    private static final String PREFS_LAST_DATA_ALERTAS_UPDATE_DATE = "serviceLastInformationAlertasUpdateDate";
    private static final String PREFS_LAST_DATA_INFOVIAGEM_UPDATE_DATE = "serviceLastInformationInfoViagemUpdateDate";
    private static final String PREFS_LAST_DATA_PAIS_UPDATE_DATE = "serviceLastInformationInfoPaisUpdateDate";

    // endregion

    // region Colors
    private int COLOR_BTN_SELECTED,COLOR_BTN_NOT_SELECTED;
    // endregion

    // region VIEWS
    private LinearLayout alertasLayout,conselhosLayout, paisesLayout,paisInfoLayout;
    /**
     * Scrolled back to the top whenever a country is rendered, so a long earlier text does not
     * leave the new one opened part-way down.
     */
    private ScrollView paisInfoScroll;
    private Button alertasBtn,conselhosBtn,paisesBtn;
    private RecyclerView mAlertView;
    private RecyclerView mConselhoView;
    /**
     * Public and swapped by showProgress, which always leaves one of these two views visible and
     * the other gone.
     */
    public View mProgressView;
    public View mInformationForm;
    /**
     * The date line shows the modified date, or the created date when no modified date is set,
     * formatted by DataUtils.
     */
    private TextView paisNome,paisDate,paisDetail;
    /**
     * Its suggestion list comes from adapterPaises; it gets both a click toggle and an item
     * listener in initListeners.
     */
    private AutoCompleteTextView mPesquisaPaistextView;
    // endregion

    // region Pesquisa Pais
    private List<String> mCountriesNamesOnly = new ArrayList<>();
    /**
     * Built by iniciaPaises from listaPaises, mapping each country title to its content item. It
     * resolves a tapped suggestion or a name handed over in onResume. With duplicate titles the
     * last item wins in the map, while mCountriesNamesOnly keeps every copy.
     */
    private Map<String, Conteudo> mCountriesInfo = new HashMap<>();
    /**
     * Recreated on each iniciaPaises call over mCountriesNamesOnly; the item listener reads the
     * clicked title through it.
     */
    private HRArrayAdapter<String> adapterPaises;
    /**
     * Tracks only the toggles made by the field's own click listener. If the suggestion list
     * closes by other means the flag stays true, so the next click only dismisses and the one
     * after reopens it.
     */
    private boolean mPesquisaPaisLastStateOpen = false;
    // endregion

    // region Vars
    private List<Conteudo> listaAlertas = null;
    /**
     * Null until first loaded. The storage loaders fall back to the raw resource only while their
     * list is still null.
     */
    private List<Conteudo> listaConselhos = null;
    private List<Conteudo> listaPaises = null;
    /**
     * Alias of the advice item that duplicates the countries tab; iniciaConselhos drops it,
     * ignoring case.
     */
    private static final String CONSELHO_TO_REMOVE = "lista-de-paises";
    // endregion

    public static final String[] CUSTOM_HTML_TAG_TO_REMOVE = {
          Pattern.quote("{/")+"sliders"
    };

    /**
     * Paired by index with CUSTOM_HTML_TAG_TO_REPLACE_BY, so both arrays must keep the same length
     * and order. The patterns are quoted so the braces match literally. Example: {slider Visas}
     * becomes <h4><strong> Visas</strong></h4>. Every closing brace in the text is replaced, not
     * only those ending a slider marker.
     */
    public static final String[] CUSTOM_HTML_TAG_TO_REPLACE = {
            Pattern.quote("{slider"),
            Pattern.quote("}")
    };

    /**
     * Replacement text for the pattern at the same index above; the pair turns each slider marker
     * into a bold level-four heading before Html.fromHtml parses the text.
     */
    public static final String[] CUSTOM_HTML_TAG_TO_REPLACE_BY = {
            "<h4><strong>",
            "</strong></h4>"
    };

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnFragmentRequestInteractionListener mListener;


    // endregion

    public InformationFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no arguments; all content comes from storage and the services after
     * the view is created.
     */
    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    // region Métodos
    private void initViews(View v) {
        // Must run on the freshly inflated view before initListeners, showProgress and the storage
        // loaders, because all of them dereference these fields.
        alertasLayout = (LinearLayout) v.findViewById(R.id.alertasLayout);
        conselhosLayout = (LinearLayout) v.findViewById(R.id.conselhosLayout);
        paisesLayout = (LinearLayout) v.findViewById(R.id.paisesLayout);
        paisInfoLayout = (LinearLayout) v.findViewById(R.id.paisInfoLayout);
        paisInfoScroll = (ScrollView) v.findViewById(R.id.paisInfoScroll);


        alertasBtn = (Button) v.findViewById(R.id.alertasBtn);
        conselhosBtn = (Button) v.findViewById(R.id.conselhosBtn);
        paisesBtn = (Button) v.findViewById(R.id.paisesBtn);


        paisNome = (TextView) v.findViewById(R.id.paisNome);
        paisDate = (TextView) v.findViewById(R.id.paisDate);
        paisDetail = (TextView) v.findViewById(R.id.paisDetail);
        // Lets the user select and copy the rendered country text.
        paisDetail.setTextIsSelectable(true);

        mAlertView = (RecyclerView) v.findViewById(R.id.listAlerts);
        mConselhoView = (RecyclerView) v.findViewById(R.id.listConselhos);

        mInformationForm = v.findViewById(R.id.informationForm);
        mProgressView = v.findViewById(R.id.information_progress);

        // The search field is both the filter for country names and the trigger for showing a
        // country's details.
        mPesquisaPaistextView = (AutoCompleteTextView) v.findViewById(R.id.searchByCountryAutoComplete);
    }

    /**
     * Each tab button only swaps which section is visible. The country field gets a click toggle
     * for its suggestion list and an item listener that renders the chosen country.
     */
    private void initListeners() {
        alertasBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertas(v);
            }
        });

        conselhosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConselhos(v);
            }
        });

        paisesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaises(v);
            }
        });

        mPesquisaPaistextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the list when the flag says it is open; otherwise opens the full list and
                // hides the keyboard.
                if (mPesquisaPaisLastStateOpen) {
                    mPesquisaPaisLastStateOpen = false;
                    mPesquisaPaistextView.dismissDropDown();
                } else {
                    mPesquisaPaisLastStateOpen = true;
                    mPesquisaPaistextView.showDropDown();
                    // Fechar o teclado
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard so the opened suggestion list is not covered; the window
                    // token is taken from the activity's currently focused view.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        mPesquisaPaistextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Resolves the clicked row through the adapter's own getItem, then maps that title
                // to its content item. If the title is absent from mCountriesInfo, the detail
                // panel is left unchanged and only the keyboard and focus are handled.
                Conteudo noticia = mCountriesInfo.get(adapterPaises.getItem(position));
                if (noticia != null) {
                    paisInfoLayout.setVisibility(View.VISIBLE);
                    // Starts the new text at the top instead of keeping the scroll position of the
                    // previous country.
                    paisInfoScroll.smoothScrollTo(0, 0);
                    paisNome.setText(noticia.getTitle());

                    // A missing modified date falls back to the creation date.
                    if (noticia.getModified() != null)
                        paisDate.setText(DataUtils.getDateAsFriendlyString(noticia.getModified()));
                    else
                        paisDate.setText(DataUtils.getDateAsFriendlyString(noticia.getCreated()));
                    String sRet = "";

                    // The intro text wins when it is not empty, and the full text is used
                    // otherwise. If both are null or empty, the panel shows an empty body.
                    if (noticia.getIntrotext() != null && !noticia.getIntrotext().isEmpty()) {
                        sRet = noticia.getIntrotext();
                    } else if (noticia.getFulltext() != null && !noticia.getFulltext().isEmpty()) {
                        sRet = noticia.getFulltext();
                    }
                    // Pattern.quote makes replaceAll match these strings literally. This drops
                    // blocks that hold only a non-breaking space, which would otherwise render as
                    // blank lines.
                    sRet = sRet
                            .replaceAll(Pattern.quote("<div>&nbsp;</div>"), "")
                            .replaceAll(Pattern.quote("<p>&nbsp;</p>"), "")
                    ;

                    // Turns slider markers into headings, in array order; the opening marker is
                    // handled before the closing brace.
                    for (int iLoop = 0; iLoop < CUSTOM_HTML_TAG_TO_REPLACE.length; iLoop++) {
                        sRet = sRet.replaceAll(CUSTOM_HTML_TAG_TO_REPLACE[iLoop], CUSTOM_HTML_TAG_TO_REPLACE_BY[iLoop]);
                    }

                    // On API 24 and later, FROM_HTML_MODE_LEGACY keeps the same block spacing as
                    // the single-argument fromHtml used on older releases, which is deprecated
                    // from API 24. The parsed text then passes through HtmlUtils.linkifyHTML.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        paisDetail.setText(HtmlUtils.linkifyHTML(android.text.Html.fromHtml(sRet, android.text.Html.FROM_HTML_MODE_LEGACY)));
                    } else {
                        paisDetail.setText(HtmlUtils.linkifyHTML(android.text.Html.fromHtml(sRet)));
                    }
                    // LinkMovementMethod routes taps to the link spans; without it, the links
                    // would show but not respond.
                    paisDetail.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // Fechar o teclado
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Drops focus from the field once a country has been chosen.
                mPesquisaPaistextView.clearFocus();
            }
        });
    }


    /**
     * Método que mostra o layout de alertas
     *
     * @param v View
     */
    public void showAlertas(View v) {
        // The three show methods keep one rule: one section is VISIBLE, the other two are GONE,
        // and the matching button has COLOR_BTN_SELECTED. The View argument is not read, so
        // callers may pass null. The colours must be set by onCreateView first.
        alertasLayout.setVisibility(View.VISIBLE);
        conselhosLayout.setVisibility(View.GONE);
        paisesLayout.setVisibility(View.GONE);

        alertasBtn.setTextColor(COLOR_BTN_SELECTED);
        conselhosBtn.setTextColor(COLOR_BTN_NOT_SELECTED);
        paisesBtn.setTextColor(COLOR_BTN_NOT_SELECTED);
    }

    /**
     * Método que mostra o layout de conselhos
     *
     * @param v View
     */
    public void showConselhos(View v) {
        alertasLayout.setVisibility(View.GONE);
        conselhosLayout.setVisibility(View.VISIBLE);
        paisesLayout.setVisibility(View.GONE);

        alertasBtn.setTextColor(COLOR_BTN_NOT_SELECTED);
        conselhosBtn.setTextColor(COLOR_BTN_SELECTED);
        paisesBtn.setTextColor(COLOR_BTN_NOT_SELECTED);
    }

    /**
     * Método que mostra o layout de paises
     *
     * @param v View
     */
    public void showPaises(View v) {
        // Also called from onResume with a null View when another screen has asked to show a
        // country.
        alertasLayout.setVisibility(View.GONE);
        conselhosLayout.setVisibility(View.GONE);
        paisesLayout.setVisibility(View.VISIBLE);

        alertasBtn.setTextColor(COLOR_BTN_NOT_SELECTED);
        conselhosBtn.setTextColor(COLOR_BTN_NOT_SELECTED);
        paisesBtn.setTextColor(COLOR_BTN_SELECTED);
    }

    /**
     * Método que mostra o spiner para mostrar que está a carregar o processo
     *
     * @param show boolean
     */
    private void showProgress(final boolean show) {

        // From API 13, visibility is set at once and set again in each animation's end listener,
        // so the final state follows show. Alpha fades between 0 and 1 over the platform's short
        // animation time. Older releases only toggle visibility. Example: with show true, the form
        // ends GONE at alpha 0 and the progress view ends VISIBLE at alpha 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mInformationForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mInformationForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mInformationForm.setVisibility(show ? View.GONE : View.VISIBLE);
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
            mInformationForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Método que inicializa a listagem de alertas
     */
    private void iniciaAlertas() {
        // Binds whatever listaAlertas holds at call time. Each call creates a new adapter and
        // layout manager, so a reload after a fetch replaces the earlier display.
        MyAlertRecyclerViewAdapter myAlertRecyclerViewAdapter = new MyAlertRecyclerViewAdapter(listaAlertas);
        mAlertView.setAdapter(myAlertRecyclerViewAdapter);
        LinearLayoutManager alertsLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAlertView.setLayoutManager(alertsLinearLayoutManager);


    }

    /**
     * Copies listaConselhos without any item whose alias equals lista-de-paises, ignoring case.
     * Example: aliases a, Lista-De-Paises and b give a two-item list. listaConselhos must be
     * non-null here, because the loop reads it directly. The copy leaves the loaded list itself
     * untouched.
     */
    private void iniciaConselhos() {
        // Remover o conselho que é dos países para não ficar duplicado
        List<Conteudo> lista = new ArrayList<>();
        for (Conteudo c : listaConselhos){
            if (CONSELHO_TO_REMOVE.equalsIgnoreCase(c.getAlias()))
                continue;
            lista.add(c);
        }
        MyConselhoRecyclerViewAdapter myConselhoRecyclerViewAdapter = new MyConselhoRecyclerViewAdapter(lista);
        mConselhoView.setAdapter(myConselhoRecyclerViewAdapter);
        LinearLayoutManager conselhosLinearLayoutManager = new LinearLayoutManager(getActivity());
        mConselhoView.setLayoutManager(conselhosLinearLayoutManager);
    }

    private void iniciaPaises() {
        // Both structures are cleared first, so a reload after a fetch replaces the earlier
        // countries instead of adding to them.
        mCountriesNamesOnly.clear();
        mCountriesInfo.clear();

        // Each item adds its title to the suggestion names and to the lookup map under the same
        // key.
        for (Conteudo noticia : listaPaises) {
            mCountriesNamesOnly.add(noticia.getTitle());
            mCountriesInfo.put(noticia.getTitle(), noticia);
        }

        // The new adapter replaces any earlier one on the search field, which then filters the
        // fresh names.
        adapterPaises =
                new HRArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mCountriesNamesOnly);
        mPesquisaPaistextView.setAdapter(adapterPaises);

        // Hides the spinner shown in onCreateView. iniciaPaisesStorage is the last loader there
        // and also the last step of the refresh chain, so the form appears once the country list
        // is ready.
        showProgress(false);
    }

    /**
     * Método que carrega para memória local os dados da lista de alertas
     */
    private void carregaAlertasServico() {
        // First step of the refresh chain. On success it overwrites the cache, stamps the date,
        // reloads alerts from that cache and calls checkConselhosFromServices. On a network error
        // or expired session it clears the login state in StaticRegistoViajanteUtils, shows a
        // toast and hides the spinner. Any other result only hides the spinner. Only success
        // continues the chain.
        Log.v(TAG,"carregaAlertasServico started");
        StaticRegistoViajanteUtils.getInstance().listaAlertas(getContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse serverResponse) {

                if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    // Unchecked cast that assumes the response carries a list of Conteudo. The
                    // logged count treats null and empty alike as 0.
                    List<Conteudo> listaConteudos = (List<Conteudo>) serverResponse.getOutResultArray();
                    Log.v(TAG, "listaAlertas retornou " + (listaConteudos == null || listaConteudos.isEmpty() ? 0 : listaConteudos.size()) + " resultados.");

                    FileOutputStream fos = null;
                    try {
                        // MODE_PRIVATE replaces the whole cache file. A null list is written as
                        // JSON null, which reads back as null, so iniciaAlertasStorage falls back
                        // to the bundled resource. A detached fragment skips the write and the
                        // reload, as the countries path does.
                        if (getContext() != null) {
                            fos = getContext().openFileOutput(INTERNAL_STORAGE_LISTAALERTAS_FILE_NAME, Context.MODE_PRIVATE);
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.writeValue(fos, listaConteudos);
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Erro ao ler dados da internal storage", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao ler ficheiro");
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "Erro ao fechar o ficheiro de contactos", e);
                            }
                        }
                    }
                    // Checked again because the callback can arrive after the fragment has left
                    // its host; the date, the reload and the next check all need a context.
                    if (getContext() != null) {
                        SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // apply writes the date asynchronously; the advice fetch uses commit,
                        // which writes before returning.
                        editor.putString(PREFS_LAST_DATA_ALERTAS_UPDATE_DATE, DataUtils.getDateAsString());
                        editor.apply();

                        // Carregar os alertas para memória
                        iniciaAlertasStorage();
                        // The chain continues only from here, so advice is never checked in a pass
                        // where alerts were not fetched successfully.
                        checkConselhosFromServices();
                    }

                } else if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    // A network error is also treated as a logout: the login flag and the stored
                    // user are cleared before the toast.
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);
                } else if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.expired_session),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);

                } else {
                    showProgress(false);
                }
                Log.v(TAG,"carregaAlertasServico ended");
            }
        });
    }

    /**
     * Método que carrega para memória local os dados da lista de conselhos
     */
    private void carregaConselhosServico() {
        // Second step of the chain, with the same flow as the alerts fetch. It writes the advice
        // cache and its date key, reloads the advice list through iniciaConselhosStorage and then
        // calls checkPaisesFromServices.
        Log.v(TAG,"carregaConselhosServico started");
        StaticRegistoViajanteUtils.getInstance().listaInfoViajante(getContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse serverResponse) {

                if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    List<Conteudo> listaConteudos = (List<Conteudo>) serverResponse.getOutResultArray();
                    Log.v(TAG, "listaInfoViajante retornou " + (listaConteudos == null || listaConteudos.isEmpty() ? 0 : listaConteudos.size()) + " resultados.");

                    FileOutputStream fos = null;
                    try {
                        // A detached fragment skips the write and the reload, as the countries
                        // path does.
                        if (getContext() != null) {
                            fos = getContext().openFileOutput(INTERNAL_STORAGE_LISTAINFOVIAGEM_FILE_NAME, Context.MODE_PRIVATE);
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.writeValue(fos, listaConteudos);
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Erro ao ler dados da internal storage", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao ler ficheiro");
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "Erro ao fechar o ficheiro de contactos", e);
                            }
                        }
                    }
                    if (getContext() != null) {
                        SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(PREFS_LAST_DATA_INFOVIAGEM_UPDATE_DATE, DataUtils.getDateAsString());
                        // commit writes synchronously and returns a result that is not read here.
                        editor.commit();

                        // Carregar os conselhos para memória
                        iniciaConselhosStorage();


                        // Reached only after a successful advice fetch with a context present.
                        checkPaisesFromServices();
                    }

                } else if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);
                } else if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.expired_session),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);

                } else {
                    showProgress(false);
                }
                Log.v(TAG,"carregaConselhosServico ended");
            }
        });
    }

    /**
     * Método que carrega para memória local os dados da lista de países
     */
    private void carregaPaisesServico() {
        // Last step of the chain. It writes the countries cache and date, then iniciaPaisesStorage
        // rebuilds the search data and hides the spinner. No further check follows.
        Log.v(TAG,"carregaPaisesServico started");
        StaticRegistoViajanteUtils.getInstance().listaInfoPais(getContext(), new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse serverResponse) {

                if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    List<Conteudo> listaConteudos = (List<Conteudo>) serverResponse.getOutResultArray();
                    Log.v(TAG, "listaInfoPais retornou " + (listaConteudos == null || listaConteudos.isEmpty() ? 0 : listaConteudos.size()) + " resultados.");

                    FileOutputStream fos = null;
                    try {
                        if (getContext() != null) {
                            // MODE_PRIVATE truncates and replaces the existing file, so the cache
                            // holds only the latest response.
                            fos = getContext().openFileOutput(INTERNAL_STORAGE_LISTAINFOPAIS_FILE_NAME, Context.MODE_PRIVATE);
                            ObjectMapper mapper = new ObjectMapper();

                            mapper.writeValue(fos, listaConteudos);
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Erro ao ler dados da internal storage", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao ler ficheiro");
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "Erro ao fechar o ficheiro de contactos", e);
                            }
                        }
                    }
                    if (getContext() != null) {
                        SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(PREFS_LAST_DATA_PAIS_UPDATE_DATE, DataUtils.getDateAsString());
                        editor.apply();

                        // Carregar os países para memória
                        iniciaPaisesStorage();
                    }
                } else if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);
                } else if (serverResponse.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
                    StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.expired_session),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);

                } else {
                    showProgress(false);
                }
                Log.v(TAG,"carregaPaisesServico ended");
            }
        });
    }

    /**
     * Works on the plain text of an already parsed Spanned, where markup is gone and only literal
     * markers remain. It removes every match of each CUSTOM_HTML_TAG_TO_REMOVE pattern. Example:
     * Intro{/sliders} becomes Intro}, because the pattern stops before the closing brace.
     */
    private String filterCustomHtmlTags(Spanned htmlToFilter) {
        String fullHtmlBeforeFilter = htmlToFilter.toString();
        for (String sTagToRemove : CUSTOM_HTML_TAG_TO_REMOVE) {
            fullHtmlBeforeFilter = fullHtmlBeforeFilter.replaceAll(sTagToRemove, "");
        }
        return fullHtmlBeforeFilter;
    }

    /**
     * Método que carrega de um ficheiro local os dados da lista de alertas.
     * Caso não exista, é carregado do ficheiro listaalertas que está na pasta RES/RAW
     */
    private void iniciaAlertasStorage() {
        // Called from onCreateView and after each successful alerts fetch. The cache is read first
        // and the raw resource only while listaAlertas is still null. The field is not reset, so a
        // failed cache read keeps the list from an earlier call. The method ends by binding the
        // list through iniciaAlertas.
        Log.v(TAG,"iniciaAlertasStorage started");
        // Carregar os alertas em cache, se existir
        FileInputStream fis = null;
        InputStream is = null;
        try {
            // openFileInput throws FileNotFoundException while no fetch has written the cache;
            // that case is logged at verbose level and leads to the raw fallback.
            fis = getContext().openFileInput(INTERNAL_STORAGE_LISTAALERTAS_FILE_NAME);

            if (fis != null) {
                ObjectMapper mapper = new ObjectMapper();
                // Uses a default mapper, unlike the raw fallback, so an unknown property in the
                // cache fails the read. That failure surfaces as an IOException, since Jackson's
                // processing exceptions extend it.
                listaAlertas = mapper.readValue(fis, new TypeReference<List<Conteudo>>() {
                });
            }
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Não tem ficheiro de listaAlertas na internal storage");
        } catch (IOException e) {
            Log.e(TAG, "Erro ao ler ficheiro");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Erro ao fechar o ficheiro de alertas", e);
                }
            }
        }

        // Also taken when the cache holds JSON null, which reads back as null.
        if (listaAlertas == null) {
            try {
                is = getContext().getResources().openRawResource(R.raw.listaalertas);
                // Reads the bundled JSON line by line and rejoins the lines with NEW_LINE. The
                // trailing newline is then trimmed. Example: the lines [ and ] give [, newline, ],
                // newline, and the cut leaves [, newline, ].
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line = null;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append(NEW_LINE);
                }

                String sJSON = builder.toString();
                if (sJSON != null && sJSON.endsWith(NEW_LINE)) {
                    sJSON = sJSON.substring(0, sJSON.length() - 1);
                }

                ObjectMapper mapper = new ObjectMapper();
                // The bundled JSON may carry fields that Conteudo does not map, so unknown
                // properties are ignored. Dates are parsed with the yyyy-MM-dd HH:mm:ss pattern.
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mapper.getDeserializationConfig().setDateFormat(sdf);

                // Arrays.asList returns a fixed-size list backed by the parsed array, so adding or
                // removing items later would throw.
                listaAlertas = Arrays.asList(mapper.readValue(sJSON, Conteudo[].class));
                Log.v(TAG, "Dados alertas obtidos da storage");
            } catch (IOException e) {
                // A parse failure only prints the stack trace; the list stays null and is still
                // passed to iniciaAlertas.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar fichero");
                    }
                }
            }
        }
        // Binding runs whichever source succeeded, or with null if both failed.
        iniciaAlertas();
        Log.v(TAG,"iniciaAlertasStorage ended");
    }

    /**
     * Método que carrega de um ficheiro local os dados da lista de conselhos.
     * Caso não exista, é carregado do ficheiro listainfoviajante que está na pasta RES/RAW
     */
    private void iniciaConselhosStorage() {
        // Same cache-then-resource flow as the alerts loader, for the advice list and the
        // listainfoviajante resource. The result goes to iniciaConselhos, which needs a non-null
        // list.
        Log.v(TAG,"iniciaConselhosStorage started");

        // Carregar os conselhos em cache, se existir
        FileInputStream fis = null;
        InputStream is = null;
        try {
            fis = getContext().openFileInput(INTERNAL_STORAGE_LISTAINFOVIAGEM_FILE_NAME);

            if (fis != null) {
                ObjectMapper mapper = new ObjectMapper();
                listaConselhos = mapper.readValue(fis, new TypeReference<List<Conteudo>>() {
                });
            }
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Não tem ficheiro de listaconselhos na internal storage");
        } catch (IOException e) {
            Log.e(TAG, "Erro ao ler ficheiro");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Erro ao fechar o ficheiro de conselhos", e);
                }
            }
        }

        if (listaConselhos == null) {
            try {
                is = getContext().getResources().openRawResource(R.raw.listainfoviajante);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line = null;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append(NEW_LINE);
                }

                String sJSON = builder.toString();
                if (sJSON != null && sJSON.endsWith(NEW_LINE)) {
                    sJSON = sJSON.substring(0, sJSON.length() - 1);
                }

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mapper.getDeserializationConfig().setDateFormat(sdf);

                listaConselhos = Arrays.asList(mapper.readValue(sJSON, Conteudo[].class));
                Log.v(TAG, "Dados consulados obtidos da storage");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar ficheiro");
                    }
                }
            }
        }
        // Filters out the countries item and binds the rest.
        iniciaConselhos();
        Log.v(TAG,"iniciaConselhosStorage ended");
    }

    /**
     * Método que carrega de um ficheiro local os dados da lista de países.
     * Caso não exista, é carregado do ficheiro listainfopais que está na pasta RES/RAW
     */
    private void iniciaPaisesStorage() {
        // Same cache-then-resource flow for countries. Its iniciaPaises call is what hides the
        // spinner, which is why it is the last loader in onCreateView.
        Log.v(TAG,"iniciaPaisesStorage started");

        // Carregar os países em cache, se existir
        FileInputStream fis = null;
        InputStream is = null;
        try {
            fis = getContext().openFileInput(INTERNAL_STORAGE_LISTAINFOPAIS_FILE_NAME);

            if (fis != null) {
                ObjectMapper mapper = new ObjectMapper();
                listaPaises = mapper.readValue(fis, new TypeReference<List<Conteudo>>() {
                });
            }
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Não tem ficheiro de listapaises na internal storage");
        } catch (IOException e) {
            Log.e(TAG, "Erro ao ler ficheiro");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Erro ao fechar o ficheiro de contactos", e);
                }
            }
        }

        if (listaPaises == null) {
            try {
                is = getContext().getResources().openRawResource(R.raw.listainfopais);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line = null;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append(NEW_LINE);
                }

                String sJSON = builder.toString();
                if (sJSON != null && sJSON.endsWith(NEW_LINE)) {
                    sJSON = sJSON.substring(0, sJSON.length() - 1);
                }

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mapper.getDeserializationConfig().setDateFormat(sdf);

                listaPaises = Arrays.asList(mapper.readValue(sJSON, Conteudo[].class));
                Log.v(TAG, "Dados consulados obtidos da storage");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar fichero");
                    }
                }
            }
        }
        // Rebuilds the names and map, replaces the search adapter and hides the spinner.
        iniciaPaises();
        Log.v(TAG,"iniciaPaisesStorage ended");
    }

    /**
     * Decides whether the alerts fetch is due: the stored date plus
     * DAYS_SINCRONIZE_DATA_FROM_SERVICES days must lie before now, and a connection must exist.
     * With 0, a date stored at 10:00 and checked at 10:05 is due; with 1, it would wait until
     * 10:00 the next day. With no stored key, only the current date string is stored, and neither
     * a fetch nor the next check runs in that pass.
     */
    private void checkAlertasFromServices() {
        SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
        Calendar cal = Calendar.getInstance();
        String last = prefs.getString(PREFS_LAST_DATA_ALERTAS_UPDATE_DATE, null);
        if (last != null) {
            cal.setTime(DataUtils.convertToDateFromString(last));
            // Days are added on the day-of-year field, and Calendar rolls over into the next year
            // when needed.
            cal.add(Calendar.DAY_OF_YEAR, DAYS_SINCRONIZE_DATA_FROM_SERVICES);
            if (cal.before(Calendar.getInstance())) {
                // Temos de sincronizar os dados com o servidor
                if (Networking.hasInternetConnection(getContext()))
                    carregaAlertasServico();
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_LAST_DATA_ALERTAS_UPDATE_DATE, DataUtils.getDateAsString());
            editor.apply();
        }
    }

    /**
     * Same rule for advice, reached only from a successful alerts fetch. With no stored date it
     * only stores one, so checkPaisesFromServices is not reached in that pass.
     */
    private void checkConselhosFromServices() {
        SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
        Calendar cal = Calendar.getInstance();
        String last = prefs.getString(PREFS_LAST_DATA_INFOVIAGEM_UPDATE_DATE, null);
        if (last != null) {
            cal.setTime(DataUtils.convertToDateFromString(last));
            cal.add(Calendar.DAY_OF_YEAR, DAYS_SINCRONIZE_DATA_FROM_SERVICES);
            if (cal.before(Calendar.getInstance())) {
                // Temos de sincronizar os dados com o servidor
                if (Networking.hasInternetConnection(getContext()))
                    carregaConselhosServico();
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_LAST_DATA_INFOVIAGEM_UPDATE_DATE, DataUtils.getDateAsString());
            // commit, unlike the apply used for alerts, writes before returning.
            editor.commit();
        }
    }

    /**
     * Same rule for countries and the final check of the chain; a due fetch ends in
     * iniciaPaisesStorage.
     */
    private void checkPaisesFromServices() {
        SharedPreferences prefs = getContext().getSharedPreferences("RegistoViajantePreferences", Context.MODE_PRIVATE);
        Calendar cal = Calendar.getInstance();
        String last = prefs.getString(PREFS_LAST_DATA_PAIS_UPDATE_DATE, null);
        if (last != null) {
            cal.setTime(DataUtils.convertToDateFromString(last));
            cal.add(Calendar.DAY_OF_YEAR, DAYS_SINCRONIZE_DATA_FROM_SERVICES);
            if (cal.before(Calendar.getInstance())) {
                // Temos de sincronizar os dados com o servidor
                if (Networking.hasInternetConnection(getContext()))
                    carregaPaisesServico();
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_LAST_DATA_PAIS_UPDATE_DATE, DataUtils.getDateAsString());
            editor.commit();
        }
    }
    // endregion

    @Override
    public void onAttach(Context context) {
        // Fails fast with a RuntimeException when the host does not implement
        // OnFragmentRequestInteractionListener.
        super.onAttach(context);
        if (context instanceof OnFragmentRequestInteractionListener) {
            mListener = (OnFragmentRequestInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentRequestInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Starts the refresh chain on every start. onCreateView has already filled the lists from
     * storage, so fetched data replaces what is shown.
     */
    @Override
    public void onStart() {
        super.onStart();

        checkAlertasFromServices();
    }

    /**
     * Consumes a country name that another screen left in CountryInfoUtilsSingleton. It switches
     * to the countries tab, fills the search field and renders the item from mCountriesInfo, which
     * was filled before resume by iniciaPaisesStorage in onCreateView. The name must match a title
     * exactly; otherwise the detail panel is cleared and hidden.
     */
    @Override
    public void onResume() {
        CountryInfoUtilsSingleton ciusSingleton = CountryInfoUtilsSingleton.getInstance();
        // Se está ciusSingleton com PaisSelecionado, obter a info do país pretendido e carregar para a tela
        if (ciusSingleton.getCountryName() != null){
            showPaises(null);
            mPesquisaPaistextView.setText(ciusSingleton.getCountryName());
            String sRet ="";
            Conteudo noticia = mCountriesInfo.get(ciusSingleton.getCountryName());
            if (noticia != null) {
                paisInfoLayout.setVisibility(View.VISIBLE);
                paisInfoScroll.smoothScrollTo(0, 0);
                paisNome.setText(noticia.getTitle());

                if (noticia.getModified() != null)
                    paisDate.setText(DataUtils.getDateAsFriendlyString(noticia.getModified()));
                else
                    paisDate.setText(DataUtils.getDateAsFriendlyString(noticia.getCreated()));
                if (noticia.getIntrotext() != null && !noticia.getIntrotext().isEmpty()) {
                    sRet = noticia.getIntrotext();
                } else if (noticia.getFulltext() != null && !noticia.getFulltext().isEmpty()) {
                    sRet = noticia.getFulltext();
                }
                // Same cleanup and heading rewrite as the suggestion listener, so both entry
                // points render a country alike.
                sRet = sRet
                        .replaceAll(Pattern.quote("<div>&nbsp;</div>"), "")
                        .replaceAll(Pattern.quote("<p>&nbsp;</p>"), "")
                ;

                for (int iLoop = 0; iLoop < CUSTOM_HTML_TAG_TO_REPLACE.length; iLoop++) {
                    sRet = sRet.replaceAll(CUSTOM_HTML_TAG_TO_REPLACE[iLoop], CUSTOM_HTML_TAG_TO_REPLACE_BY[iLoop]);
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    paisDetail.setText(HtmlUtils.linkifyHTML(android.text.Html.fromHtml(sRet, android.text.Html.FROM_HTML_MODE_LEGACY)));
                } else {
                    paisDetail.setText(HtmlUtils.linkifyHTML(android.text.Html.fromHtml(sRet)));
                }
                paisDetail.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // An unknown name blanks every detail field and hides the panel, so no stale
                // country stays on screen.
                paisNome.setText(null);
                paisDetail.setText(null);
                paisDate.setText(null);
                paisInfoLayout.setVisibility(View.GONE);
            }
            mPesquisaPaistextView.clearFocus();
            // Reset so the hand-over is acted on only once, not on every later resume.
            ciusSingleton.setCountryName(null);
        }
        super.onResume();
    }

    /**
     * Steps run in a set order: colours, view lookup, listeners, spinner, then the three
     * synchronous storage loads. Each step depends on the fields set by the ones before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_information, container, false);

        // The theme-aware getColor exists from API 23; older releases use the deprecated
        // single-argument form. Both colours must be set before any show method runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            COLOR_BTN_SELECTED = getActivity().getResources().getColor(R.color.color_pink, getActivity().getTheme());
            COLOR_BTN_NOT_SELECTED = getActivity().getResources().getColor(R.color.text_color, getActivity().getTheme());
        } else {
            COLOR_BTN_SELECTED = getActivity().getResources().getColor(R.color.color_pink);
            COLOR_BTN_NOT_SELECTED = getActivity().getResources().getColor(R.color.text_color);
        }

        initViews(v);
        initListeners();

        // The spinner covers the form until iniciaPaises, called by the third loader below, hides
        // it.
        showProgress(true);

        // All three loads run synchronously on the main thread, so the view is returned with every
        // list already bound.
        iniciaAlertasStorage();
        iniciaConselhosStorage();
        iniciaPaisesStorage();

        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference once the fragment leaves its activity.
        mListener = null;
    }


    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface OnFragmentRequestInteractionListener {
        void onFragmentRequestInteraction(Uri uri);
    }

}
