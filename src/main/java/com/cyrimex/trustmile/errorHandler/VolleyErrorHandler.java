package com.cyrimex.trustmile.errorHandler;

/**
 * Declared as a field type by the request classes; it holds nothing yet.
 */
public class VolleyErrorHandler {
}
