/*
 * Holds one VPN server's city, country code, name, profile path and its distance in kilometers and
 * miles, each set through its own setter and read back unchanged.
 */
package com.valtavo.limevpn.model;

import java.io.Serializable;

/**
 * Ordering uses the distance in miles alone; city, name, country code and profile path play no
 * part.
 */
public class VpnServer implements Serializable, Comparable<VpnServer>
{
    private String city;
    private String countryCode;
    private String name;
    private String ovpnPath;
    /**
     * Distances stay 0.0 until set.
     */
    private double kilometers = 0.0;
    /**
     * Only miles is read by compareTo; kilometers is kept separately and never derived from it.
     */
    private double miles = 0.0;


    public String getCity()
    {
        return city;
    }

    public double getKilometers()
    {
        return kilometers;
    }

    public double getMiles()
    {
        return miles;
    }

    public String getOvpnPath()
    {
        return ovpnPath;
    }

    public String getName()
    {
        return name;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    // The value is ignored
    public void setUnused(String str)
    {

    }

    public void setMiles(double miles)
    {
        this.miles = miles;
    }

    public void setOvpnPath(String ovpnPath)
    {
        this.ovpnPath = ovpnPath;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setKilometers(double kilometers)
    {
        this.kilometers = kilometers;
    }

    /**
     * With two servers at 12.5 and 4.0 miles, the 4.0 one sorts first; two servers at equal miles
     * compare as 0 even if their names differ.
     */
    @Override
    public int compareTo(VpnServer other)
    {
        // Orders by miles only.
        return Double.compare(this.getMiles(), other.getMiles());
    }
}
