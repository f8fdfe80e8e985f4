/*
 * Reads the stored privacy-acceptance flag, whose public key name is shared with the code that
 * writes it.
 */
package com.quarivik.commons.type.agreement;

import com.quarivik.dict.SharedPrefUtils;

public class UserPrivacy {
    public static final String HasAcceptPrivacyName = "current_has_accept_privacy";

    public static boolean hasAcceptPrivacy(){
        // A missing value or a value that is not a Boolean reads as false.
        if(SharedPrefUtils.get(HasAcceptPrivacyName) != null && SharedPrefUtils.get(HasAcceptPrivacyName) instanceof Boolean){
           return  (boolean) SharedPrefUtils.get(HasAcceptPrivacyName);
        }

        return false;
    }
}
