package com.w3i.offerwall;

/**
 * The common type of the currency listeners.
 */
public interface W3iListener {
}
