/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.calmeto.making.adapter;

public class CategoriesPagerAdapter {
}
