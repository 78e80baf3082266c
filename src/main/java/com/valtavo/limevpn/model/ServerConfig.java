package com.valtavo.limevpn.model;

/**
 * Plain holder whose public fields can be changed after construction.
 */
public class ServerConfig
{
    public String host;
    public String username;
    public String password;
    public String protocol;

    public ServerConfig(String host, String username, String password, String protocol)
    {
        this.host = host;
        this.username = username;
        this.password = password;
        this.protocol = protocol;
    }
}
