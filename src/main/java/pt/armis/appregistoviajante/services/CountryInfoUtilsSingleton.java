/*
 * Holds one process-wide selected country, an id and a name, in a lazily created single instance.
 * The static add methods create the instance on first use and then set one field. This lets the id
 * and the name be set separately, and each call overwrites the earlier value of its field.
 */
package pt.armis.appregistoviajante.services;

public class CountryInfoUtilsSingleton {

    private static CountryInfoUtilsSingleton instance;

    private Long countryId;
    private String countryName;

    public static CountryInfoUtilsSingleton getInstance() {
        if (instance == null) {
            instance = new CountryInfoUtilsSingleton();
        }
        return instance;
    }

    public static void addCountryId(Long countryId) {
        if (instance == null) {
            instance = new CountryInfoUtilsSingleton();
        }
        getInstance().setCountryId(countryId);
    }

    public static void addCountryName(String countryName) {
        if (instance == null) {
            instance = new CountryInfoUtilsSingleton();
        }
        getInstance().setCountryName(countryName);
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

}
