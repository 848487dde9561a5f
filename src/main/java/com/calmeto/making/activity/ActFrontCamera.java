package com.calmeto.making.activity;

/**
 * ActCamera with the front camera (the selfie).
 */
public class ActFrontCamera extends ActCamera {

    @Override
    protected boolean useFrontCamera() {
        return true;
    }
}
