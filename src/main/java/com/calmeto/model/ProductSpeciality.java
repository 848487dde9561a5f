package com.calmeto.model;

/** Row type of getProductSpecialityImages; no caller in the code reads its members. */
public class ProductSpeciality {
}
