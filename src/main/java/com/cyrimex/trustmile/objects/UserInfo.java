/*
 * Carries user data for several forms. Each constructor fills only its own group of fields, such
 * as identity, sign-up details, address or profile, and leaves the rest null. The class exposes
 * only getters, so callers must pick the constructor that sets the fields they will read.
 */
package com.cyrimex.trustmile.objects;

public class UserInfo {

    String fullName;
    String email;
    String password;
    String profileImgUrl;
    String userId;
    String businessName;
    String contactNumber;
    String hashCode;
    String confirmPassword;
    String addressLineOne;
    String addressLienTwo;
    String suburb;
    String state;
    String postCode;
    String cityName;
    String vicName;

    /**
     * Sets the id, name, email, business name and hash code; the password and address fields stay
     * null.
     */
    public UserInfo(String userId, String fullName, String email, String businessName, String hashCode) {
        this.userId = userId;
        this.fullName = fullName;
        this.email = email;
        this.businessName = businessName;
        this.contactNumber=contactNumber;
        this.hashCode = hashCode;
    }

    /**
     * Sign-up form taking six strings in the order name, business, contact, email, password,
     * confirm, which differs from the field order. Only the argument count tells it apart from the
     * seven-string address constructor.
     */
    public UserInfo(String fullName, String businessName, String contactNumber, String email, String password, String confirmPassword) {
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.contactNumber = contactNumber;
        this.businessName = businessName;
        this.confirmPassword = confirmPassword;
    }

    /**
     * Address-only form; every identity field, including the user id, stays null.
     */
    public UserInfo(String addressLineOne, String addressLienTwo, String suburb, String state, String postCode, String cityName, String vicName) {
        this.addressLineOne = addressLineOne;
        this.addressLienTwo = addressLienTwo;
        this.suburb = suburb;
        this.state = state;
        this.postCode = postCode;
        this.cityName = cityName;
        this.vicName = vicName;
    }

    /**
     * Four-string form for name, email, password and profile image link.
     */
    public UserInfo(String fullName, String email, String password, String profileImgUrl)
    {
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.profileImgUrl = profileImgUrl;
    }


    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getHashCode() {
        return hashCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getAddressLineOne() {
        return addressLineOne;
    }

    public String getAddressLienTwo() {
        return addressLienTwo;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getState() {
        return state;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getVicName() {
        return vicName;
    }

    public String getProfileImgUrl(){ return profileImgUrl;}
}
