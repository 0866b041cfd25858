/*
 * Gives typed access to the AVPs of an AA message (command code 265, application id 1) and renders
 * the message as a one-line log string. Each getter asks find for an AVP by its numeric code,
 * wraps it in the matching typed AVP class and returns its value, or returns null when find
 * returns null. Each setter appends a new typed AVP to avps under the same code. getMessage builds
 * its summary from the header fields and from those getters, so the codes used by getters and
 * setters must stay in step.
 */
package com.melrolix.sso.efficient.diameter.msg.support;

import com.melrolix.sso.efficient.diameter.msg.Message;
import com.melrolix.sso.efficient.diameter.msg.avp.AVP;
import com.melrolix.sso.efficient.diameter.msg.avp.AVPOctetString;
import com.melrolix.sso.efficient.diameter.msg.avp.AVPUTF8String;
import com.melrolix.sso.efficient.diameter.msg.avp.AVPUnsigned32;
import com.melrolix.sso.efficient.diameter.msg.avp.AvpEnumerated;
import com.melrolix.sso.efficient.diameter.msg.avp.InvalidAVPLengthException;

/**
 * AA request/answer message (command code 265, application id 1).
 */
public class AAMessage extends Message
{    
    /**
     * Builds an empty AA message by filling in the AA command code and application id on the
     * header that super() prepares; the other header fields keep whatever the base class gives
     * them.
     */
    public AAMessage()
    {
        super();
        hdr.commandCode = 265;
        hdr.applicationId = 1;
    }
    
    /**
     * Views an existing Message as an AA message through super(msg); no command code check is done
     * here, so MessagePrintUtil tests for 265 before calling it.
     */
    public AAMessage(Message msg)
    {
        super(msg);
    }

    /**
     * Returns the AVP with code 1 decoded as UTF-8 text, or null when find locates no AVP with
     * that code.
     */
    public String getUserName() {
        AVP avp = find(1);
        if (avp != null) {
            AVPUTF8String utf8 = new AVPUTF8String(avp);
            return utf8.getValue();
        }
        else
            return null;
    }

    /**
     * Appends a new code-1 AVP on every call; nothing here removes an earlier one, so two calls
     * leave two user name AVPs and getUserName returns whichever one find picks.
     */
    public void setUserName(String userName) {
        avps.add(new AVPUTF8String(1, userName));
    }
    
    /**
     * Code 2 is read as an octet string but handed back as a String, with null when absent.
     */
    public String getUserPassword() {
        AVP avp = find(2);
        if (avp != null) {
            AVPOctetString octets = new AVPOctetString(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setUserPassword(String userPassword) {
        avps.add(new AVPOctetString(2, userPassword));
    }
    
    /**
     * The return type is Integer rather than int so that an absent AVP can yield null; the checked
     * exception may propagate from decoding the enumerated payload.
     */
    public Integer getPasswordType()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1860);
        if (avp != null) {
            AvpEnumerated octets = new AvpEnumerated(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    /**
     * The int is stored as an enumerated AVP under code 1860, the same code getPasswordType reads.
     */
    public void setPasswordType(int passwordType)
    {
        avps.add(new AvpEnumerated(1860, passwordType));
    }
    
    public String getUserRealName() {
        AVP avp = find(1861);
        if (avp != null) {
            AVPUTF8String utf8 = new AVPUTF8String(avp);
            return utf8.getValue();
        }
        else
            return null;
    }

    public void setUserRealName(String userRealName) {
        avps.add(new AVPUTF8String(1861, userRealName));
    }
    
    /**
     * Unsigned32 values come back as Long because the largest unsigned 32-bit value, 4294967295,
     * does not fit in an int.
     */
    public Long getUserProvince()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1862);
        if (avp != null) {
        	AVPUnsigned32 octets = new AVPUnsigned32(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    /**
     * Takes a long for the same unsigned range and appends a code-1862 AVP without replacing an
     * existing one.
     */
    public void setUserProvince(long userProvince)
    {
        avps.add(new AVPUnsigned32(1862, userProvince));
    }
    
    public Integer getUserBrand()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1863);
        if (avp != null) {
            AvpEnumerated octets = new AvpEnumerated(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setUserBrand(int userBrand)
    {
        avps.add(new AvpEnumerated(1863, userBrand));
    }
    
    public Integer getUserStatus()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1864);
        if (avp != null) {
            AvpEnumerated octets = new AvpEnumerated(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setUserStatus(int userStatus)
    {
        avps.add(new AvpEnumerated(1864, userStatus));
    }
    
    /**
     * Code 1865 is decoded as UTF-8 text in the same way as the user name.
     */
    public String getData() {
        AVP avp = find(1865);
        if (avp != null) {
            AVPUTF8String utf8 = new AVPUTF8String(avp);
            return utf8.getValue();
        }
        else
            return null;
    }

    public void setData(String data) {
        avps.add(new AVPUTF8String(1865, data));
    }
    
    /**
     * Reads code 1866 as an unsigned 32-bit count, null when absent.
     */
    public Long getAuthTimes()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1866);
        if (avp != null) {
        	AVPUnsigned32 octets = new AVPUnsigned32(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setAuthTimes(long authTimes)
    {
        avps.add(new AVPUnsigned32(1866, authTimes));
    }
    
    /**
     * Reads code 1867 as an unsigned 32-bit value, null when absent.
     */
    public Long getAuthThreshold()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1867);
        if (avp != null) {
        	AVPUnsigned32 octets = new AVPUnsigned32(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setAuthThreshold(long authThreshold)
    {
        avps.add(new AVPUnsigned32(1867, authThreshold));
    }
    
    public String getNickName() {
        AVP avp = find(1868);
        if (avp != null) {
            AVPUTF8String utf8 = new AVPUTF8String(avp);
            return utf8.getValue();
        }
        else
            return null;
    }

    public void setNickName(String nickName) {
        avps.add(new AVPUTF8String(1868, nickName));
    }
    
    /**
     * Reads code 1869 as an enumerated value, null when absent.
     */
    public Integer getFetionStatus()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1869);
        if (avp != null) {
            AvpEnumerated octets = new AvpEnumerated(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setFetionStatus(int fetionStatus)
    {
        avps.add(new AvpEnumerated(1869, fetionStatus));
    }
    
    public Integer getMailStatus139()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1870);
        if (avp != null) {
            AvpEnumerated octets = new AvpEnumerated(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setMailStatus139(int mailStatus139)
    {
        avps.add(new AvpEnumerated(1870, mailStatus139));
    }
    
    public Integer getOperate()
        throws InvalidAVPLengthException
    {
        AVP avp = find(1871);
        if (avp != null) {
            AvpEnumerated octets = new AvpEnumerated(avp);
            return octets.getValue();
        }
        else
            return null;
    }

    public void setOperate(int operate)
    {
        avps.add(new AvpEnumerated(1871, operate));
    }
    
    /**
     * The summary lists direction, application id, command code and the two identifiers, then
     * session id, origin host and realm, then each AA AVP that is present. Every optional getter
     * is called twice, once for the null test and once for the value. An InvalidAVPLengthException
     * from a malformed numeric AVP propagates out rather than being skipped. The user password and
     * data AVPs are never written.
     */
    @Override
    public String getMessage() throws Exception {
        StringBuffer sb = new StringBuffer();
        // isRequest picks the leading word; for a new AA request the text starts with request
        // appId:1 commandCode:265.
        sb.append(hdr.isRequest() ? "request" : "answer")
            .append(" appId:").append(hdr.applicationId)
            .append(" commandCode:").append(hdr.commandCode);
        sb.append(" hop:").append(hdr.hopByHopIdentifier)
            .append(" end:").append(hdr.endToEndIdentifier)
            .append(" avps:").append(" ");
        
        // These three values are appended with no presence check, unlike the AA fields below.
        sb.append(" sessionId:").append(getSessionId())
          .append(" originHost:").append(getHostId())
          .append(" originRealm:").append(getRealm());
        
        // Fields below are written only when present, in this fixed order, which differs from the
        // order of the getters above.
        if (getResultCode() != null)
            sb.append(" resultCode:").append(getResultCode());
        
        if (getUserName() != null)
            sb.append(" userName:").append(getUserName());
        
        if (getUserRealName() != null)
            sb.append(" userRealName:").append(getUserRealName());
        
        if (getNickName() != null)
            sb.append(" nickName:").append(getNickName());
        
        if (getAuthThreshold() != null)
            sb.append(" authThreshold:").append(getAuthThreshold());
        
        if (getAuthTimes() != null)
            sb.append(" authTimes:").append(getAuthTimes());

        if (getFetionStatus() != null)
            sb.append(" fetionStatus:").append(getFetionStatus());

        if (getMailStatus139() != null)
            sb.append(" mailStatus139:").append(getMailStatus139());

        if (getOperate() != null)
            sb.append(" operate:").append(getOperate());

        if (getPasswordType() != null)
            sb.append(" passwordType:").append(getPasswordType());

        if (getUserBrand() != null)
            sb.append(" userBrand:").append(getUserBrand());

        if (getUserProvince() != null)
            sb.append(" userProvince:").append(getUserProvince());

        if (getUserStatus() != null)
            sb.append(" userStatus:").append(getUserStatus());
        
        return sb.toString();
    }
}
