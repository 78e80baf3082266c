/*
 * Receives the response body of an ApiRequestTask, or null when the request failed.
 */
package com.valtavo.limevpn.api;

public interface ResultCallback
{
    void onResult(String  result);
}
