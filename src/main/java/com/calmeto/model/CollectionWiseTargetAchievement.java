/*
 * Holds assigned target, total collected, pending target and percentage as floats behind getters;
 * nothing here computes pending or percentage from the other values.
 */
package com.calmeto.model;

public class CollectionWiseTargetAchievement {

    float assignedCollectionTarget;
    float TotalCollection;
    float pendingTarget;
    float percentage;

    public float getAssignedCollectionTarget() {
        return assignedCollectionTarget;
    }

    public float getTotalCollection() {
        return TotalCollection;
    }

    public float getPendingTarget() {
        return pendingTarget;
    }

    public float getPercentage() {
        return percentage;
    }
}
