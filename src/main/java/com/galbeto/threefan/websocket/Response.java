/*
 * Raw response text paired with a mutable, typed parsed entity.
 */
package com.galbeto.threefan.websocket;

public interface Response<T> {

    T getResponseEntity();

    String getResponseText();

    void setResponseEntity(T responseEntity);

    void setResponseText(String responseText);
}
