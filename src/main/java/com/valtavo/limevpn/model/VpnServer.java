package com.valtavo.limevpn.model;

import java.io.Serializable;

/**
 * Ordering uses longitude alone; ip, name, country and hostname play no part.
 */
public class VpnServer implements Serializable, Comparable<VpnServer>
{
    private String ip;
    private String country;
    private String name;
    private String hostname;
    /**
     * Coordinates stay 0.0 until set.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;


    public String getIp()
    {
        return ip;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public String getHostname()
    {
        return hostname;
    }

    public String getName()
    {
        return name;
    }

    public String getCountry()
    {
        return country;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    // The value is ignored
    public void setUnused(String str)
    {

    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    @Override
    public int compareTo(VpnServer other)
    {
        // Orders by longitude only.
        return Double.compare(this.getLongitude(), other.getLongitude());
    }
}
