/*
 * Gets getOutLink's outcome: the parsed outlink list, or why it failed.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.common.OutLinkData;

import java.util.List;

public interface GetLinkAdListListener {
    void onLoadAdSuccess(List<OutLinkData> outLinks);

    void onLoadAdFailure(String msg);
}
