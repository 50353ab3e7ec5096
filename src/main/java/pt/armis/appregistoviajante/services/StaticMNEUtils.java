/*
 * Loads consular-post contact data and builds map marker bitmaps for it, keeping everything in
 * static state behind a lazily created singleton. getInstance first reads the contacts JSON from
 * internal storage, falling back to a bundled raw resource. It may then start a background refresh
 * from the contacts service, which rewrites that file and the last-update preference, and it then
 * collects the image references. Finally it launches a background task that fills a map from image
 * file name to marker bitmap. Marker images come from bundled assets, replaced by same-named
 * images stored in the database, and missing ones are downloaded into the database while a scaled
 * pin stands in.
 */
package pt.armis.appregistoviajante.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.services.async.TaskManager;
import pt.armis.appregistoviajante.services.inout.Contactsapiv2;
import pt.armis.appregistoviajante.services.inout.Features;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceAsync;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

public class StaticMNEUtils {

    private static StaticMNEUtils mStaticMNEUtils;

    /**
     * Days added to the stored last-update date before comparing with now; at zero, any stored
     * date earlier than the current moment triggers a refresh when a network connection exists.
     */
    private static final int DAYS_SINCRONIZE_DATA_FROM_SERVICES = 0;

    public static final String PREFS_NAME = "RegistoViajantePreferences";

    /**
     * Preference key holding the date of the last contacts refresh as a string from DataUtils; it
     * is also written on the very first run, so that run does not fetch.
     */
    private static final String PREFS_LAST_DATA_UPDATE_DATE = "serviceLastDataUpdateDate";

    private static final String PREFS_LAST_IMAGE_UPDATE_DATE = "serviceLastImageUpdateDate";

    /**
     * Internal-storage file holding the last successfully fetched contacts data as JSON;
     * initDataFromStorage reads it before the bundled resource.
     */
    private static final String INTERNAL_STORAGE_CONTACTSAPI_FILE_NAME = "contactsapiv2.json";

    /**
     * Parsed contacts data shared by all callers; set from storage or the bundled resource at
     * startup and replaced whenever a service fetch succeeds.
     */
    private static Contactsapiv2 contactsapiv2;

    /**
     * Lista das imagens dos contactos
     */
    private static List<String> contactsCountries;

    /**
     * Marker bitmaps keyed by image file name, the text after the last slash of a feature's image
     * reference; filled by the icon background task and read through the getter.
     */
    private static Map<String, Bitmap> contactsCountriesSmallImages;

    private static final String TAG = "PREPAREDATA";

    /**
     * Set at the end of the first getInstance call; together with the two flags below it drives
     * isInitialized.
     */
    private static boolean initGlobalExecuted = false;

    private static boolean initImagesFromServicesExecuted = false;

    /**
     * Set by the background task in initGoogleMapIcons after its loop, so it becomes true only
     * after getInstance has returned.
     */
    private static boolean initGoogleMapIconsExecuted = false;

    /***
     * Construtor privado
     */
    private StaticMNEUtils() {
    }

    /**
     * Creates the singleton on the first call and runs startup in this order: load stored data,
     * possibly start an async refresh, collect image references, then start the icon task. The
     * instance is assigned before these steps, so the icon task's own getInstance calls from its
     * background thread get this instance and do not start a second setup. Later calls return it
     * unchanged.
     */
    public static StaticMNEUtils getInstance(Context context) {
        if (mStaticMNEUtils == null) {
            mStaticMNEUtils = new StaticMNEUtils();
            mStaticMNEUtils.initDataFromStorage(context);
            // The refresh is asynchronous, so the remaining startup steps still work on the data
            // loaded just before.
            mStaticMNEUtils.checkDataFromServices(context);
            // Needs contactsapiv2 already loaded by initDataFromStorage.
            mStaticMNEUtils.initCountries();
            initImagesFromServicesExecuted = true;
            initGoogleMapIcons(context);
            initGlobalExecuted = true;
        }
        return mStaticMNEUtils;
    }

    /***
     * Verifica se os dados estaticos estão inicializados
     */
    public static boolean isInitialized() {
        // The first two flags are set synchronously inside getInstance, so this stays false until
        // the icon background task has finished.
        return initGlobalExecuted && initImagesFromServicesExecuted && initGoogleMapIconsExecuted;
    }

    /***
     * Obtem a imagem de um posto consular a partir do server e guarda-a na db
     *
     * @param context - contexto da App
     */
    private static void initImageFromServices(final Context context, final String imageName) {
        Log.d(TAG, "initImageFromServices started");
        // Obtem a imagem em background
        AsyncTask<Void, Void, GenericServerResponse> asyncTask = new AsyncTask<Void, Void, GenericServerResponse>() {

            @Override
            protected GenericServerResponse doInBackground(Void... voids) {
                Bitmap image;
                InputStream inputStream = null;
                // converter a imagem
                try {
                    String url = imageName;
                    // Image references may omit the scheme and start with two slashes; the https
                    // scheme is prepended so URL can open them.
                    if (url.startsWith("//")) {
                        url = "https:" + url;
                    }
                    // The database key is the text after the last slash, e.g. dir/x.png gives
                    // x.png; with no slash, lastIndexOf returns -1 and the whole string is used.
                    // This matches the key computed in initGoogleMapIcons.
                    String fileName = imageName.substring(imageName.lastIndexOf("/") + 1);
                    inputStream = new URL(url).openStream();   // Download Image from URL
                    image = BitmapFactory.decodeStream(inputStream);

                    // apaga a antiga
                    AppRegistoViajanteDbHelper.getInstance(context).deletePostoConsularDB(fileName);
                    // insere a nova
                    AppRegistoViajanteDbHelper.getInstance(context).insertPostoConsularDB(fileName, image);
                } catch (IOException e) {
                    Log.e(TAG, "Erro ao ler imagem do serviço", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Erro ao ler imagem do serviço", e);
                        }
                    }
                }
                Log.d(TAG, "initImageFromServices ended");
                // The result is unused; the task works only through its database writes.
                return null;
            }
        };
        // The method returns before the download finishes.
        TaskManager.launchTask(asyncTask);
    }

    /***
     * Inicia a lista de paises a partir do server
     *
     * @param context - contexto da App
     */
    private static void initDataFromServices(final Context context) {
        Log.d(TAG, "initDataFromServices started");
        // Obtem os dados do server
        ServiceListener serviceListener = new ServiceListener() {
            @Override
            public void taskDone(GenericServerResponse response) {
                // caso não seja erro
                if (response.getResultCode() == GenericServerResponse.ServerResponseType.Success) {
                    // Replacing the shared reference lets later getContactsapiv2 callers see the
                    // new data at once; the marker map is not rebuilt here.
                    contactsapiv2 = (Contactsapiv2) response.getOutResult();

                    FileOutputStream fos = null;
                    try {
                        // MODE_PRIVATE overwrites the file that initDataFromStorage reads on the
                        // next startup.
                        fos = context.openFileOutput(INTERNAL_STORAGE_CONTACTSAPI_FILE_NAME, Context.MODE_PRIVATE);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.writeValue(fos, contactsapiv2);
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
                    // The date is written after the file write is attempted, whether or not the
                    // write succeeded.
                    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                    editor.putString(PREFS_LAST_DATA_UPDATE_DATE, DataUtils.getDateAsString());
                    editor.commit();

                    Log.v(TAG, "Obteve dados do serviço com sucesso");
                    Log.d(TAG, "initDataFromServices ended");
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.InvalidCredentials) {
                    Log.e(TAG, "Credenciais inválidas");
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.SessionExpired) {
                    Log.e(TAG, "Sessão expirada");
                } else if (response.getResultCode() == GenericServerResponse.ServerResponseType.NetworkError) {
                    Log.e(TAG, "Sem rede");
                } else {
                    Log.e(TAG, "Erro inesperado");
                }
            }
        };
        // ServiceAsync gets the listener, an empty Contactsapiv2, the contacts URL from AppUrls
        // and the context; on success the listener casts the response's out result to
        // Contactsapiv2.
        AsyncTask<Void, Void, GenericServerResponse> asyncTask = ServiceAsync.GenericAsync(
                serviceListener, null, new Contactsapiv2(), AppUrls.getContactsAPIV2(), context);
        TaskManager.launchTask(asyncTask);
    }

    /***
     * Inicia as imagens dos icones do mapa
     *
     * @param context - contexto da App
     */
    private static void initGoogleMapIcons(final Context context) {
        Log.d(TAG, "initGoogleMapIcons started");
        AsyncTask<Void, Void, GenericServerResponse> asyncTask = new AsyncTask<Void, Void, GenericServerResponse>() {

            @Override
            protected GenericServerResponse doInBackground(Void... voids) {
                // estrutura local dos paises com imagens pequenas
                StaticMNEUtils.getInstance(context).getContactsCountriesSmallImages().clear();
                Contactsapiv2 contactsapiv2 = StaticMNEUtils.getInstance(context).getContactsapiv2();
                // caso exista contactsapiv2
                if ((contactsapiv2 != null) && (contactsapiv2.getFeatures() != null) && (contactsapiv2.getFeatures().length > 0)) {
                    // todos os consulados
                    Map<String, Bitmap> postoConsularesDb = getInstance(context).getReadPostosConsularesDB(context);
                    // itera os paises
                    for (Features features : contactsapiv2.getFeatures()) {
                        // caso exista geometria
                        if ((features.getGeometry() != null) && (features.getGeometry().getCoordinates() != null) &&
                                (features.getGeometry().getCoordinates().length > 1)) {

                            String fileName = features.getProperties().getImage().substring(features.getProperties().getImage().lastIndexOf("/") + 1);
                            // obtem a imagem
                            Bitmap image = postoConsularesDb.get(fileName);
                            // There are three cases. A feature with an empty image reference gets
                            // the plain pin. A reference with no bitmap in the map gets the pin
                            // and starts a download into the database, where later builds pick it
                            // up. Otherwise the stored marker is used.
                            if ((features.getProperties().getImage() != null) && (features.getProperties().getImage().isEmpty())) {
                                Bitmap pinImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin);
                                int width = pinImage.getWidth();
                                int height = pinImage.getHeight();
                                // The pin is scaled to its dp-converted size and then resized to
                                // 80 percent of its decoded size; e.g. a 100 by 120 pin at density
                                // 2 becomes 200 by 240 and is then resized to 80 by 96.
                                Bitmap b = Bitmap.createScaledBitmap(pinImage, StaticMNEUtils.dipToPixels(context, width), StaticMNEUtils.dipToPixels(context, height), false);
                                // mete a dimensão correcta
                                b = ImageUtils.resize(b, (int) (width * 0.8F), (int) (height * 0.8F));
                                StaticMNEUtils.getInstance(context).getContactsCountriesSmallImages().put(fileName, b);
                            } else if (image == null) {
                                getInstance(context).checkImageFromServices(context, features.getProperties().getImage());
                                Bitmap pinImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin);
                                int width = pinImage.getWidth();
                                int height = pinImage.getHeight();
                                Bitmap b = Bitmap.createScaledBitmap(pinImage, StaticMNEUtils.dipToPixels(context, width), StaticMNEUtils.dipToPixels(context, height), false);
                                // mete a dimensão correcta
                                b = ImageUtils.resize(b, (int) (width * 0.8F), (int) (height * 0.8F));
                                // caso não exista
                                StaticMNEUtils.getInstance(context).getContactsCountriesSmallImages().put(fileName, b);
                            } else {
                                StaticMNEUtils.getInstance(context).getContactsCountriesSmallImages().put(fileName, image);
                            }
                        }
                    }
                }
                // Set only here, after the loop, so isInitialized stays false while markers are
                // being built.
                initGoogleMapIconsExecuted = true;
                Log.d(TAG, "initGoogleMapIcons ended");
                return null;
            }
        };
        TaskManager.launchTask(asyncTask);
    }

    /**
     * Composes a marker on a blank canvas of the pin's dp-converted size: the given image is
     * scaled to about two thirds of the pin and drawn near the top, the pin is drawn over it, and
     * the result is resized. Example with a 100 by 120 pin at density 2: the canvas is 200 by 240,
     * the image is 134 by 158 drawn at (34, 26), and the result is resized to 80 by 96.
     */
    public static Bitmap mapMarkerWithBackground(Context context, Bitmap image) {
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin);
        int width = img.getWidth();
        int height = img.getHeight();
        Bitmap baloonImg = Bitmap.createScaledBitmap(img, StaticMNEUtils.dipToPixels(context, width), StaticMNEUtils.dipToPixels(context, height), false);
        Bitmap resultImg = Bitmap.createBitmap(StaticMNEUtils.dipToPixels(context, width),
                StaticMNEUtils.dipToPixels(context, height), Bitmap.Config.ARGB_8888);
        Bitmap secondImageScaled = Bitmap.createScaledBitmap(image, StaticMNEUtils.dipToPixels(context, (int) (width * 0.67F)), StaticMNEUtils.dipToPixels(context, (int) (height * 0.66F)), false);
        Canvas canvas = new Canvas(resultImg);
        canvas.drawBitmap(secondImageScaled, StaticMNEUtils.dipToPixels(context, (int) (width * 0.175F)), StaticMNEUtils.dipToPixels(context, (int) (height * 0.11F)), null);
        // The pin is drawn last so it covers the image wherever they overlap.
        canvas.drawBitmap(baloonImg, 0, 0, null);
        return ImageUtils.resize(resultImg, (int) (width * 0.8F), (int) (height * 0.8F));
    }

    /**
     * This method converts dip unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dip (density dependent pixels) unit.
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dipToPixels(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast truncates, e.g. 17 dp at
        // density 1.5 is 25.5 and becomes 25.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /***
     * Verifica se necessário sincronizar os dados com o servidor
     *
     * @param context - context da aplicação
     */
    private void checkDataFromServices(Context context) {
        // On the first run there is no stored date, so the current date is saved and no fetch
        // happens; data then comes from the stored file or the bundled resource. On later runs
        // DAYS_SINCRONIZE_DATA_FROM_SERVICES days are added to the stored date, and a fetch
        // happens only when that moment is before now and a connection exists.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Obtem a data do último update à lista de paisas
        String lastUpdateDate = settings.getString(PREFS_LAST_DATA_UPDATE_DATE, null);
        // caso exista update
        if (lastUpdateDate != null) {
            Calendar lastUpdateDateCalendar = Calendar.getInstance();
            lastUpdateDateCalendar.setTime(DataUtils.convertToDateFromString(lastUpdateDate));
            lastUpdateDateCalendar.add(Calendar.DAY_OF_YEAR, DAYS_SINCRONIZE_DATA_FROM_SERVICES);
            if (lastUpdateDateCalendar.before(Calendar.getInstance())) {
                if (Networking.hasInternetConnection(context)) {
                    initDataFromServices(context);
                }
            }
        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_LAST_DATA_UPDATE_DATE, DataUtils.getDateAsString());
            editor.commit();
        }
    }

    /**
     * Without a connection nothing happens, and the icon task keeps the pin for that entry.
     */
    public void checkImageFromServices(Context context, String imageUrl) {
        if (Networking.hasInternetConnection(context)) {
            initImageFromServices(context, imageUrl);
        }
    }

    /**
     * Created lazily so the icon task and all callers share one map.
     */
    public Map<String, Bitmap> getContactsCountriesSmallImages() {
        if (contactsCountriesSmallImages == null) {
            contactsCountriesSmallImages = new HashMap<>();
        }
        return contactsCountriesSmallImages;
    }

    /**
     * Getter para todos os consulados
     *
     * @return - todos os consulados
     */
    public Contactsapiv2 getContactsapiv2() {
        return contactsapiv2;
    }

    /**
     * Looks up one image by file name, first in the consulados asset folder and then in the
     * database, whose image wins when present. Returns null when neither has it. If the folder is
     * not empty but lacks this file, open throws, the error is logged and the database is still
     * consulted.
     */
    public Bitmap getImageConsuladoFromStorage(final Context ctx, String fileName) {
        Bitmap image = null;
        try {
            AssetManager assetManager = ctx.getAssets();
            String[] files = assetManager.list("consulados");
            // caso exista as imagens
            if (files != null && files.length > 0) {
                InputStream inputStream = assetManager.open("consulados/" + fileName);
                // caso exista a imagem
                if (inputStream != null) {
                    image = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Erro ao obter imagens dos consulados dos assets", e);
        }

        // mostra na db
        if (AppRegistoViajanteDbHelper.getInstance(ctx).isPostosConsularesDBStarted()) {
            Bitmap imageDb = AppRegistoViajanteDbHelper.getInstance(ctx).readImageConsuladoDB(fileName);
            // caso exista informacao na db
            if (imageDb != null) {
                image = imageDb;
            }
        }
        return image;
    }

    /**
     * Builds the full file-name-to-marker map. Each asset in consulados is decoded, resized to 200
     * by 200, compressed and wrapped by mapMarkerWithBackground. Database entries are then copied
     * over, replacing assets with the same name; they go in as stored, without the marker
     * wrapping. An IOException ends the asset loop but keeps the entries already added.
     */
    public Map<String, Bitmap> getReadPostosConsularesDB(final Context ctx) {
        Map<String, Bitmap> dados = new HashMap<>();
        try {
            AssetManager assetManager = ctx.getAssets();
            String[] files = assetManager.list("consulados");
            // caso exista as imagens
            if (files != null && files.length > 0) {
                for (String fileName : files) {
                    InputStream inputStream = assetManager.open("consulados/" + fileName);
                    // caso exista a imagem
                    if (inputStream != null) {
                        // criar baloas com imagem
                        Bitmap image = StaticMNEUtils.getInstance(ctx).mapMarkerWithBackground(ctx, ImageUtils.compressBitmap(ImageUtils.resize(BitmapFactory.decodeStream(inputStream), 200, 200)));
                        inputStream.close();
                        dados.put(fileName, image);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Erro ao obter imagens dos consulados dos assets", e);
        }

        // mostra na db
        if (AppRegistoViajanteDbHelper.getInstance(ctx).isPostosConsularesDBStarted()) {
            Map<String, Bitmap> datasDb = AppRegistoViajanteDbHelper.getInstance(ctx).readPostosConsularesDB();
            // caso exista informacao na db
            if ((datasDb != null) && !datasDb.isEmpty()) {
                for (String key : datasDb.keySet()) {
                    dados.put(key, datasDb.get(key));
                }
            }
        }
        return dados;
    }

    /***
     * Inicia a lista de paises
     */
    private void initCountries() {
        // Collects each non-empty image reference in feature order, keeping duplicates. Relies on
        // contactsapiv2, which getInstance loads just before.
        contactsCountries = new ArrayList<String>();
        for (Features features : contactsapiv2.getFeatures()) {
            if (!features.getProperties().getImage().isEmpty()) {
                contactsCountries.add(features.getProperties().getImage());
            }
        }
    }

    /***
     * Inicia a lista de paises a partir do internal storage e caso não exista
     * a partir dos resources
     *
     * @param context - context da aplicação
     */
    private void initDataFromStorage(Context context) {
        // Prefers the file saved by the last successful service fetch; if it is absent or cannot
        // be read, contactsapiv2 stays null and the bundled raw resource is parsed instead.
        Log.d(TAG, "initDataFromStorage started");
        FileInputStream fis = null;
        try {
            // When no fetch has yet saved the file, this throws FileNotFoundException, which is
            // handled below as the normal no-file case.
            fis = context.openFileInput(INTERNAL_STORAGE_CONTACTSAPI_FILE_NAME);
            if (fis != null) {
                ObjectMapper objectMapper = new ObjectMapper();
                contactsapiv2 = objectMapper.readValue(fis, Contactsapiv2.class);
            }
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Não tem ficheiro de contactsapiv2 na internal storage");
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

        if (contactsapiv2 == null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().openRawResource(R.raw.contactsapiv2);
                ObjectMapper objectMapper = new ObjectMapper();
                contactsapiv2 = objectMapper.readValue(inputStream, Contactsapiv2.class);
                Log.v(TAG, "Dados consulados obtidos da storage");

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar fichero");
                    }
                }
            }
        }
        Log.d(TAG, "initDataFromStorage ended");
    }
}
