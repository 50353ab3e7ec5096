/*
 * Reports whether the device has an active network that is connected, as read from the system's
 * connectivity service through the given Context.
 */
package pt.armis.appregistoviajante.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks shared by the screens that work offline.
 */
public class Networking {

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which reads as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
