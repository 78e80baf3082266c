/*
 * Holds one name and value pair; ApiRequestTask.buildQuery reads these to form-encode a POST body
 * in list order.
 */
package com.valtavo.limevpn.api;

public class NameValuePair
{
    String name = "";
    String value = "";

    public NameValuePair (String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
    public String getValue() {
        return value;
    }
}
