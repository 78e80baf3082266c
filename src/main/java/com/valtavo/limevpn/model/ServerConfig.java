/*
 * Groups a server's country code, country, city and profile path as public fields, set by the
 * constructor and open to change afterwards.
 */
package com.valtavo.limevpn.model;

public class ServerConfig
{
    public String countryCode;
    public String country;
    public String city;
    public String ovpnPath;

    public ServerConfig(String countryCode, String country, String city, String ovpnPath)
    {
        this.countryCode = countryCode;
        this.country = country;
        this.city = city;
        this.ovpnPath = ovpnPath;
    }
}
