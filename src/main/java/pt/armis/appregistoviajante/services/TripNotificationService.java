/*
 * Shows a notification about a trip awaiting confirmation whenever it receives an intent whose
 * action is ACTION_TRIP. onHandleIntent builds a PendingIntent that opens SplashScreenActivity,
 * gets a channel id from initNotificationChannel and an icon from getNotificationIcon, then posts
 * the notification. Intents with any other action produce no notification, although the trip extra
 * is still read first.
 */
package pt.armis.appregistoviajante.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.presentation.SplashScreenActivity;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripContent;

public class TripNotificationService extends IntentService {

    public static final String ACTION_TRIP = "pt.armis.appregistoviajante.services.ACTION_TRIP";
    public static final String EXTRA_TRIP_ITEM =
            "pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM";

    public TripContent.TripItem mTripItem;
    public String mAction = "";

    public TripNotificationService() {
        super(TripNotificationService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mTripItem = (TripContent.TripItem) intent.getExtras().getSerializable(EXTRA_TRIP_ITEM);

        mAction = intent.getAction();
        if (ACTION_TRIP.equals(mAction)){
            Intent showTaskIntent = new Intent(this, SplashScreenActivity.class);
            // The request code keeps the low 28 bits of the current time, so it is always a
            // non-negative int; for example, a time whose low bits are 0xABCDEF gives request code
            // 11259375. FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent that
            // already exists.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this,
                    (int)(System.currentTimeMillis() & 0xfffffff),
                    showTaskIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            NotificationManager manager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            String channelId = initNotificationChannel(manager);

            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setTicker("")
                    .setWhen(2131296980L)
                    .setAutoCancel(true)
                    .setContentTitle("Registo viajante")
                    .setDefaults(Notification.DEFAULT_VIBRATE
                            | Notification.DEFAULT_LIGHTS
                            | Notification.DEFAULT_SOUND)
                    .setWhen(0)
                    .setContentText("Tem uma viagem por confirmar.")
                    .build();
            // Because the id is fixed at 0, each new trip notification replaces the one already
            // shown instead of stacking beside it.
            manager.notify(0, notification);
        }
    }

    /**
     * Returns null below Android O or when the manager is null. On O and later it registers the
     * channel on every call, and re-creating an existing channel id keeps any settings the user
     * has changed.
     */
    private String initNotificationChannel(NotificationManager manager) {
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null)
        {
            channelId = "Quadrante";

            // The user-visible name of the channel.
            CharSequence name = "Quadrante channel";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(name.toString());
            channel.enableVibration(false);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        return channelId;
    }

    /** Get the notification icon */
    private int getNotificationIcon() {
        // Chooses the ic_stat drawable on Lollipop and later and the other drawable on older
        // versions.
        boolean useWhiteIcon =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_mne_cuts_26 : R.drawable.mne_cuts_26;

    }
}
