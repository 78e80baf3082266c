package com.valtavo.limevpn.ipcheck;

import j.b_2;
import j.y.d_2;

/**
 * Declares one call, fetchIp, which takes no arguments and returns Object.
 */
public interface IpApi
{
    @d_2(".")
        b_2<Object> fetchIp();
}
