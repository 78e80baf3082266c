/*
 * Describes a server location by name and country code with its distance in kilometers and miles,
 * and sorts by miles.
 */
package com.valtavo.limevpn.model;

import java.io.Serializable;

public class ServerLocation implements Serializable, Comparable<ServerLocation>
{
    private String name;
    private String countryCode;
    /**
     * Distances stay 0.0 until set.
     */
    private double kilometers = 0.0;
    /**
     * Miles is what compareTo reads; kilometers is never checked against it, so the two can
     * disagree.
     */
    private double miles = 0.0;


    public double getKilometers()
    {
        return kilometers;
    }

    public double getMiles()
    {
        return miles;
    }

    public String getName()
    {
        return name;
    }

    public String getCountryCode()
    {
        return countryCode;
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

    public void setMiles(double miles)
    {
        this.miles = miles;
    }

    /**
     * A location 3.2 miles away sorts before one 10.0 miles away, and locations with no distance
     * set (0.0) sort ahead of any with a positive distance.
     */
    @Override
    public int compareTo(ServerLocation other)
    {
        // Orders by miles only.
        return Double.compare(this.getMiles(), other.getMiles());
    }
}
