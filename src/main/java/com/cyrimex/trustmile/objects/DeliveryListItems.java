/*
 * Holds one delivery row: description, status, courier, tracking number, id and two flags, all
 * kept as strings. An object is either built empty and filled through setters, or built in one
 * step by the seven-argument constructor.
 */
package com.cyrimex.trustmile.objects;

public class DeliveryListItems {
    private String parcel_description;

    /**
     * Every field stays null until its setter is called.
     */
    public DeliveryListItems() {
    }

    private String delivery_status;
    private String courier_name;
    private String tracking_number;
    private String delivery_id;
    /**
     * The feedback and delivered flags are strings, not booleans, so callers compare text values.
     */
    private String feedback_left;
    private String is_delivered;

    /**
     * All seven arguments are Strings and are matched by position, so swapping two of them, such
     * as tracking number and delivery id, still compiles. Keep the order: description, status,
     * courier, tracking, id, feedback, delivered.
     */
    public DeliveryListItems(String parcel_description, String delivery_status, String courier_name, String tracking_number, String delivery_id, String feedback_left, String is_delivered) {
        this.parcel_description = parcel_description;
        this.delivery_status = delivery_status;
        this.courier_name = courier_name;
        this.tracking_number = tracking_number;
        this.delivery_id = delivery_id;
        this.feedback_left = feedback_left;
        this.is_delivered = is_delivered;
    }

    public String getParcel_description() {
        return parcel_description;
    }

    public void setParcel_description(String parcel_description) {
        this.parcel_description = parcel_description;
    }

    public String getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(String delivery_status) {
        this.delivery_status = delivery_status;
    }

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getTracking_number() {
        return tracking_number;
    }

    public void setTracking_number(String tracking_number) {
        this.tracking_number = tracking_number;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getFeedback_left() {
        return feedback_left;
    }

    public void setFeedback_left(String feedback_left) {
        this.feedback_left = feedback_left;
    }

    public String getIs_delivered() {
        return is_delivered;
    }

    public void setIs_delivered(String is_delivered) {
        this.is_delivered = is_delivered;
    }
}
