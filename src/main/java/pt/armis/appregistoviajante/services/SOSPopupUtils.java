/*
 * Finds the embassy or consulate closest to a given point. It scans every contact feature loaded
 * through StaticMNEUtils and measures each one with the great-circle distance helper. The nearest
 * one is packed into a four-string array for display. The helper and its degree/radian conversions
 * are stateless.
 */
package pt.armis.appregistoviajante.services;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

import pt.armis.appregistoviajante.services.inout.Features;

public class SOSPopupUtils
{
    public static String DEFAULT_SOS_TEL = "+351000000000";
    private static DecimalFormat df2 = new DecimalFormat( ".##" );
    private static String DEFAULT_EMBAIXADA_NAME = "Embaixada";

    /**
     * Returns {distance in km as text with a comma decimal separator, title, "lat,lon", SOS
     * phone}; with no features all four entries stay empty strings.
     */
    public static String[] obtemEmbaixadaMaisProxima( Context context, LatLng locationToSearch )
    {
        String[] embaixadaMaisProxima = new String[]{ "", "", "", "" };

        Features[] contactos = StaticMNEUtils.getInstance( context )
                                             .getContactsapiv2()
                                             .getFeatures();
        double distanciaMenor = -1;
        for( Features contacto : contactos )
        {
            // Coordinates are stored longitude first, so index 1 becomes latitude and index 0
            // longitude; a non-numeric value throws NumberFormatException.
            LatLng cooordenadasEmbaixadaConsulado = new LatLng(
                    Double.parseDouble( contacto.getGeometry()
                                                .getCoordinates()[1] ),
                    Double.parseDouble( contacto.getGeometry()
                                                .getCoordinates()[0] )
            );
            String nomeEmbaixada = contacto.getProperties()
                                           .getTitle();
            double distanciaATratar = distance( cooordenadasEmbaixadaConsulado.latitude,
                                                cooordenadasEmbaixadaConsulado.longitude,
                                                locationToSearch.latitude,
                                                locationToSearch.longitude,
                                                "K" );

            // -1 marks that nothing has been chosen yet, so the first contact always wins; the
            // strict comparison keeps the earlier contact on a tie.
            if( distanciaATratar < distanciaMenor || distanciaMenor == -1 )
            {
                distanciaMenor = distanciaATratar;
                // The ".##" pattern keeps up to two decimals with no forced leading zero, e.g.
                // 12.3456 becomes "12.35" then "12,35", and 0.5 becomes ",5".
                embaixadaMaisProxima[0] = df2.format( distanciaMenor )
                                             .replace( ".", "," );
                embaixadaMaisProxima[1] = nomeEmbaixada;
                embaixadaMaisProxima[2] = cooordenadasEmbaixadaConsulado.latitude + "," + cooordenadasEmbaixadaConsulado.longitude;
                embaixadaMaisProxima[3] = DEFAULT_SOS_TEL;
            }
        }

        return embaixadaMaisProxima;
    }

    // Great-circle distance: "K" gives kilometres, "N" nautical miles, anything else statute miles
    public static double distance( double lat1, double lon1, double lat2, double lon2, String unit )
    {
        double theta = lon1 - lon2;
        double dist = Math.sin( deg2rad( lat1 ) ) * Math.sin( deg2rad( lat2 ) ) + Math.cos( deg2rad( lat1 ) ) * Math.cos( deg2rad( lat2 ) ) * Math.cos( deg2rad( theta ) );
        dist = Math.acos( dist );
        dist = rad2deg( dist );
        // Converts arc degrees to statute miles: one degree is 60 nautical miles of 1.1515 miles
        // each, so 1 degree gives about 69.09 miles, which the "K" branch turns into about 111.2
        // km.
        dist = dist * 60 * 1.1515;

        if( "K".equals( unit ) )
        {
            dist *= 1.609344;
        }
        else if( "N".equals( unit ) )
        {
            dist *= 0.8684;
        }

        return ( dist );
    }

    private static double deg2rad( double deg )
    {
        return ( deg * Math.PI / 180.0 );
    }

    private static double rad2deg( double rad )
    {
        return ( rad * 180.0 / Math.PI );
    }

}
