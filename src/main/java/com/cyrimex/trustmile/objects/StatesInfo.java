/*
 * Holds a state's values, fixed at construction and read only through getters.
 */
package com.cyrimex.trustmile.objects;

/**
 * One entry of state.json: the state's country id, name and abbreviation.
 */
public class StatesInfo {
    private String countryId;
    private String stateName;
    private String stateIsoCode;

    /**
     * Arguments go in country id, name, abbreviation order; swapping two of them still compiles,
     * since all are String.
     */
    public StatesInfo(String countryId, String stateName, String stateIsoCode) {
        this.countryId = countryId;
        this.stateName = stateName;
        this.stateIsoCode = stateIsoCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateIsoCode() {
        return stateIsoCode;
    }
}
