package com.calmeto.model;

/** A state in the dealer form's state spinner; the spinner shows its name. */
public class ModelSpinnerState {

    private final String state_id;
    private final String name;

    public ModelSpinnerState(String state_id, String name) {
        this.state_id = state_id;
        this.name = name;
    }

    public String getState_id() {
        return state_id;
    }

    @Override
    public String toString() {
        return name;
    }
}
