/*
 * Receives init's outcome: a success text or the reason it failed.
 */
package com.drabevia.sdk.mduisdk;

public interface CommonCallBack {
    void onSuccess(String s);

    void onFailure(String s);
}
