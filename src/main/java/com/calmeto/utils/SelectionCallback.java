/*
 * Callback that reports an item being selected or deselected, with its position and the current
 * cart count.
 */
package com.calmeto.utils;

public interface SelectionCallback {

    void onItemSelected(int position, int cartCount);

    void onItemDeSelected(int position, int cartCount);

}
