/*
 * Holds a courier's display name and slug, both set by the constructor and replaceable through the
 * setters.
 */
package com.cyrimex.trustmile.objects;

public class CourierInfo {
    String courier_name;

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    String courier_slug;

    public String getCourier_slug() {
        return courier_slug;
    }

    public void setCourier_slug(String courier_slug) {
        this.courier_slug = courier_slug;
    }

    /**
     * Both values are stored as given, with no check for null or empty text.
     */
    public CourierInfo(String courier_name, String courier_slug) {
        this.courier_name = courier_name;
        this.courier_slug = courier_slug;
    }


}
