/*
 * Pairs a dealer id and outlet name with dispatch amount and total paid, both strings, so callers
 * must parse them to work out any balance.
 */
package com.calmeto.model;

public class DealerwiseOutstanding {

    String dispatchAmount;
    String totalPaid;
    String fld_dealer_id;
    String fld_outlet_name;

    public String getDispatchAmount() {
        return dispatchAmount;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public String getFld_dealer_id() {
        return fld_dealer_id;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }
}
