package com.galbeto.threefan.websocket;

/**
 * A failed send or an unreadable frame. Codes 1 to 3 are network errors (1: sent while not
 * connected), 11 is a frame that is not valid JSON.
 */
public class ErrorResponse {

    private String responseText;
    private int errorCode;
    private Throwable cause;
    private String description;

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
