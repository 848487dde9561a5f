package com.calmeto.utils;

/**
 * Marker interface with no methods to implement.
 */
public interface CategoryClickListener {
}
