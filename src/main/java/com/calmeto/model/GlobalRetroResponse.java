package com.calmeto.model;

import java.util.ArrayList;

/**
 * Reply wrapper whose result is a list of rows: {"status": .., "message": .., "result": [..]}.
 */
public class GlobalRetroResponse<T> {

    private String message;
    private boolean status;
    private ArrayList<T> result;

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public ArrayList<T> getResult() {
        return result;
    }
}
