/*
 * Immutable holder of one country's id, name and ISO code, set in the constructor and read through
 * getters.
 */
package com.cyrimex.trustmile.objects;

/**
 * One entry of country.json.
 */
public class CountryInfo {
    private String countryId;
    private String countryName;
    private String countryIsoCode;

    /**
     * No argument is checked, so null values pass through to the getters.
     */
    public CountryInfo(String countryId, String countryName, String countryIsoCode) {
        this.countryId = countryId;
        this.countryName = countryName;
        this.countryIsoCode = countryIsoCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }
}
