package com.calmeto.model;

/**
 * A leave type with the leaves allotted to the user and the leaves pending on it.
 */
public class LeaveDetails {

    String fld_leave_type;
    String fld_allo_leaves;
    String fld_pending_leaves;

    public String getFldLeaveType() {
        return fld_leave_type;
    }

    public String getFldAlloLeaves() {
        return fld_allo_leaves;
    }

    public String getFldPendingLeaves() {
        return fld_pending_leaves;
    }
}
