package com.drabevia.sdk.mduisdk.common;

/**
 * One outlink ad as the ad server lists it.
 */
public class OutLinkData {
    /**
     * fastjson fills these public fields by name, so they must match the server's JSON keys.
     */
    public String id;
    public String title;
    public String linkUrl;
}
