package com.valtavo.limevpn.model;

import java.io.Serializable;

public class ServerLocation implements Serializable, Comparable<ServerLocation>
{
    private String name;
    private String city;
    /**
     * Coordinates stay 0.0 until set.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;


    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public String getName()
    {
        return name;
    }

    public String getCity()
    {
        return city;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    @Override
    public int compareTo(ServerLocation other)
    {
        // Orders by longitude only.
        return Double.compare(this.getLongitude(), other.getLongitude());
    }
}
