package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

/**
 * Consular posts of the contacts API, as GeoJSON features.
 */
public class Contactsapiv2 implements GenericOut {

    private Features[] features;

    public Features[] getFeatures() {
        return features;
    }

    public void setFeatures(Features[] features) {
        this.features = features;
    }
}
