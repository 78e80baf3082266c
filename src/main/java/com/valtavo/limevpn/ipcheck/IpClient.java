/*
 * Provides a single Retrofit instance, built on first use, for the IpApi endpoint, using a lenient
 * Gson converter.
 */
package com.valtavo.limevpn.ipcheck;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IpClient
{
    private static Retrofit client = null;


    // Lazily builds the shared client for the public IP lookup endpoint
    public static Retrofit getClient()
    {
        if(client == null)
        {
            GsonBuilder builder = new GsonBuilder();
            // Lenient parsing lets Gson accept bodies that are not strict JSON, such as a bare
            // unquoted value.
            builder.setLenient();
            Gson gson = builder.create();

            Retrofit.Builder builder2 = new Retrofit.Builder();
            builder2.baseUrl("http://whatismyip.akamai.com/");
            builder2.addConverterFactory(GsonConverterFactory.create(gson));
            client = builder2.build();
        }

        return client;
    }
}
