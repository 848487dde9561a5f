package com.calmeto.greendaodb;

/**
 * Named only as the element type of a Gson TypeToken (FragmentNotifications); Gson writes the
 * list's runtime elements, so no field of its own is read.
 */
public class TblCartProducts {
}
