/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvidor;

public class URLOpener {}
