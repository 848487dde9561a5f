package com.calmeto.model;

/**
 * Generic wrapper for every API reply. The type parameter is named "model" and is not the package
 * name.
 */
public class BaseRetroResponse<model> {

    private String message;
    private boolean status;
    private model result;

    public String getMessage() {
        return message;
    }

    /**
     * Defaults to false when the key is missing, so a reply without a status reads as failure.
     */
    public boolean getStatus() {
        return status;
    }

    public model getResult() {
        return result;
    }

}
