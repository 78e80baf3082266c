package com.valtavo.limevpn.ipcheck;

import e.b.f.f_2;
import e.b.f.g_2;

import j.s;
import j.x.a.a_2;

public class IpClient
{
    /**
     * Built on the first getClient call and reused by every later call.
     */
    private static s client = null;


    // Lazily builds the shared client for the public IP lookup endpoint
    public static s getClient()
    {
        // Only the first call builds; later calls return the same instance.
        if(client == null)
        {
            g_2 builder = new g_2();
            builder.b();
            f_2 httpClient = builder.a();

            s.b_2 builder2 = new s.b_2();
            builder2.a("http://whatismyip.akamai.com/");
            builder2.a(a_2.a(httpClient));
            client = builder2.a();
        }

        return client;
    }
}
