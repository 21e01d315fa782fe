package com.cyrimex.trustmile.objects;

/**
 * Declared as the element type of UserDetailsMap's marker list; it holds nothing yet.
 */
public class MyMarkerData {
}
