package com.calmeto.model;

/**
 * A leave row as the leave endpoints return it: a leave type (getLeaveType), an allotment
 * (getAssignedLeaveList) or an application (getLeaveDetails). The spinner shows the type name.
 */
public class Leave extends LeaveDetails {

    String fld_leave_type_id;
    String fld_from_date;
    String fld_to_date;
    String fld_reason;
    String fld_status;

    public String getFldLeaveTypeId() {
        return fld_leave_type_id;
    }

    public String getFldFromDate() {
        return fld_from_date;
    }

    public String getFldToDate() {
        return fld_to_date;
    }

    public String getFldReason() {
        return fld_reason;
    }

    public String getFldStatus() {
        return fld_status;
    }

    @Override
    public String toString() {
        return fld_leave_type;
    }
}
