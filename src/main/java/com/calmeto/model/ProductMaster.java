package com.calmeto.model;

/** Row type of getProductDetailRates; no caller in the code reads its members. */
public class ProductMaster {
}
