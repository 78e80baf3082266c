/*
 * Declares one Retrofit GET on the base URL itself, with the body left untyped.
 */
package com.valtavo.limevpn.ipcheck;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IpApi
{
    @GET(".")
        Call<Object> fetchIp();
}
