/*
 * Carries a reply's message, status flag and typed result T through getters only, since nothing in
 * the class writes them.
 */
package com.calmeto.model;

/**
 * Generic wrapper for every API reply.
 */
public class BaseRetroResponse<T> {

    private String message;
    /**
     * Defaults to false when never set.
     */
    private boolean status;
    private T result;

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }

}
