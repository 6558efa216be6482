/*
 * Declares an empty public class with no fields, methods or annotations.
 */
package com.lanvalix.fsc.destiny.client.rest;

public class CatalogViewServiceInterceptor {
}
