package com.calmeto.model;

/** The user's sales target and what was achieved (getEmployeeAchievement); read 0 when absent. */
public class TargetAchievement {
    float assignedTarget;
    float totalAchievement;
    float pendingTarget;
    float percentage;

    public float getAssignedTarget() {
        return assignedTarget;
    }

    public float getTotalAchievement() {
        return totalAchievement;
    }

    public float getPendingTarget() {
        return pendingTarget;
    }

    public float getPercentage() {
        return percentage;
    }
}
