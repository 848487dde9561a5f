/*
 * Holds an employee id and name; toString returns the name so the object displays by name.
 */
package com.calmeto.model;

public class Employee {

    String empId;

    public String getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    String empName;
    @Override
    public String toString() {

        return empName;
    }
}
