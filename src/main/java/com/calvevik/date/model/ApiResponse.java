/*
 * Turns the result of a Retrofit call into one immutable value: either a thrown error, stored as
 * code 500 with its message, or an HTTP response. On success the body is kept; otherwise the error
 * text is read, and callers test isSuccessful before reading data or errorMessage.
 */
package com.calvevik.date.model;

import java.io.IOException;

import retrofit2.Response;

public class ApiResponse<T> {
    /**
     * HTTP response code, or 500 for exceptions
     */
    public final int code;
    public final String errorMessage;
    public final T data;

    /**
     * errorMessage is null when the throwable carries no message.
     */
    public ApiResponse(Throwable error) {
        code = 500;
        data = null;
        errorMessage = error.getMessage();
    }

    public ApiResponse(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            data = response.body();
            errorMessage = null;
        } else {
            String message;

            // Reading the error body as a string consumes it, and an IOException falls through to
            // the status message.
            if (response.errorBody() != null) {
                try {
                    message = response.errorBody().string();
                } catch (IOException ignored) {
                    message = null;
                }
            } else {
                message = null;
            }

            // Missing or blank body text is replaced by response.message(), the HTTP reason
            // phrase.
            if (message == null || message.trim().length() == 0) {

                message = response.message();

            }
            errorMessage = message;
            data = null;
        }
    }

    /**
     * Works only from the stored code, so a wrapped exception (500) never counts as success.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
