/*
 * Maps numeric AVP codes to readable attribute names for display. The codes map is filled once in
 * the static initializer. It covers several base AVPs, such as 263 and 268, plus code 1 and codes
 * 1860 to 1871 as used by AAMessage.
 */
package com.melrolix.sso.efficient.diameter.msg.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A whole lot of protocol constants.
 */
public final class ProtocolConstants
{
    /**
     * Raw map whose keys are Integer codes, autoboxed from the int literals below.
     */
    public static final Map codes;
    
    static {
    	codes = new HashMap();
    	codes.put(263, "SessionId");
    	codes.put(268, "ResultCode");
    	codes.put(264, "OriginHost");
    	codes.put(296, "OriginRealm");
    	codes.put(278, "OriginStateId");
        codes.put(1, "UserName");
        codes.put(2, "UserPassword");
        codes.put(1860, "PasswordType");
        codes.put(1861, "UserRealName");
        codes.put(1862, "UserProvince");
        codes.put(1863, "UserBrand");
        codes.put(1864, "UserStatus");
        codes.put(1865, "Data");
        codes.put(1866, "AuthTimes");
        codes.put(1867, "AuthThreshold");
        codes.put(1868, "NickName");
        codes.put(1869, "FetionStatus");
        codes.put(1870, "139MailStatus");
        codes.put(1871, "Operate");
    }
    
    /**
     * The int argument is autoboxed to Integer, so it matches the stored keys; getAttrName(1866)
     * returns AuthTimes, and a code not in the map returns null.
     */
    public static String getAttrName(int code) {
        return (String) codes.get(code);
    }
}
