/*
 * Holds the endpoint URLs as public static fields that any code can read or reassign.
 */
package com.valtavo.limevpn.api;

public class ApiUrls
{
    public static String billingUrl                      =                             "https://vpnservice.example/billing/api.php";
    public static String passwordResetUrl                =                             "https://staging.vpnservice.example/pwreset.php";
}
