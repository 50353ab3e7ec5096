/*
 * Holds the configuration reply: links to the terms and conditions and privacy pages, plus a
 * privacy text, each a String written through a setter and read through a getter.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

public class ConfigurationsOut implements GenericOut {

    /**
     * Each value stays null until its setter runs, so readers must handle a missing link or text.
     */
    private String urlTermsAndConditions;
    private String urlPoliticPrivacy;
    private String urlReadPrivacy;
    private String textReadPrivacy;

    public String getUrlTermsAndConditions() {
        return urlTermsAndConditions;
    }

    public void setUrlTermsAndConditions(String urlTermsAndConditions) {
        this.urlTermsAndConditions = urlTermsAndConditions;
    }

    public String getUrlPoliticPrivacy() {
        return urlPoliticPrivacy;
    }

    public void setUrlPoliticPrivacy(String urlPoliticPrivacy) {
        this.urlPoliticPrivacy = urlPoliticPrivacy;
    }

    public String getUrlReadPrivacy() {
        return urlReadPrivacy;
    }

    public void setUrlReadPrivacy(String urlReadPrivacy) {
        this.urlReadPrivacy = urlReadPrivacy;
    }

    public String getTextReadPrivacy() {
        return textReadPrivacy;
    }

    public void setTextReadPrivacy(String textReadPrivacy) {
        this.textReadPrivacy = textReadPrivacy;
    }
}
