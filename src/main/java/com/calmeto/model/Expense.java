/*
 * Holds monthly and daily totals for general expenses and for fuel, each a Gson-mapped string
 * whose JSON key equals its field name. Amounts stay as text, so any sum or comparison needs
 * parsing first. A key absent from the JSON leaves its field null.
 */
package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Expense {

    @SerializedName("monthlyExpense")
    @Expose
    private String monthlyExpense;

    @SerializedName("dailyExpenseAmount")
    @Expose
    private String dailyExpenseAmount;

    /**
     * Fields and accessors are interleaved here; declaration order has no effect on Gson, which
     * maps by the annotation keys.
     */
    @SerializedName("monthlyFuelExpense")
    @Expose
    private String monthlyFuelExpense;

    public String getMonthlyFuelExpense() {
        return monthlyFuelExpense;
    }

    public void setMonthlyFuelExpense(String monthlyFuelExpense) {
        this.monthlyFuelExpense = monthlyFuelExpense;
    }

    @SerializedName("dailyFuelAmount")
    @Expose
    private String dailyFuelAmount;

    public String getDailyFuelAmount() {
        return dailyFuelAmount;
    }

    public void setDailyFuelAmount(String dailyFuelAmount) {
        this.dailyFuelAmount = dailyFuelAmount;
    }




    public String getMonthlyExpense() {
        return monthlyExpense;
    }

    public void setMonthlyExpense(String monthlyExpense) {
        this.monthlyExpense = monthlyExpense;
    }

    public String getDailyExpenseAmount() {
        return dailyExpenseAmount;
    }

    public void setDailyExpenseAmount(String dailyExpenseAmount) {
        this.dailyExpenseAmount = dailyExpenseAmount;
    }
}
