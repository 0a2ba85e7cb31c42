/*
 * Checks and formats phone numbers that are stored whole, with no area code split.
 * createPhoneNumber accepts the digits from getCleanNumbers only when there are nine of them, ten
 * starting with 0, or twelve starting with 593. Masking always uses the ten-character nnnnn-nnnn
 * pattern. areEquivalent matches two numbers on at most their last nine digits, the cap returned
 * by getPhoneLength.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class EquadorPhoneMaskHandler extends PhoneMaskHandler {

    @Override
    public PhoneStatus createPhoneNumber(PhoneMaskHandler.PhoneNumber phoneNumber, String number)
    {
        // Each branch below sets validity explicitly, so the constructor's first flag only stands
        // until then.
        PhoneMaskHandler.PhoneStatus phoneStatus = new PhoneMaskHandler.PhoneStatus(true, false, false);

        String cleanNumbers = getCleanNumbers(number);
        // Examples: "991234567" (9 digits) and "0991234567" (10, leading 0) are valid and stored
        // as given, "123" is invalid, and any 11-digit input falls to the final else.
        if(cleanNumbers.length() < 9)
        {
            phoneStatus.setValid(false);
        }
        else if(cleanNumbers.length() == 9)
        {
            phoneStatus.setValid(true);
            phoneNumber.setNumber(cleanNumbers);
        }
        else if(cleanNumbers.length() == 10 && cleanNumbers.charAt(0) == '0')
        {
            phoneStatus.setValid(true);
            phoneNumber.setNumber(cleanNumbers);
        }
        else if(cleanNumbers.length() == 12 && "593".equals(cleanNumbers.substring(0,3)))
        {
            phoneStatus.setValid(true);
            phoneNumber.setNumber(cleanNumbers);
        }
        else
        {
            phoneStatus.setValid(false);
        }

        return phoneStatus;
    }

    @Override
    public int getPhoneLength(String number) {
        // Returns a fixed nine for any input; areEquivalent uses it to cap how many trailing
        // digits it compares.
        return 9;
    }

    @Override
    public boolean areEquivalent(String first, String second) {
        if(first.compareTo(second) == 0)
            return true;

        // compare from the end, over the shorter number's length, up to the nine-digit phone length
        int len = first.length() <= second.length() ? first.length() : second.length();

        // Example: "0991234567" against "593991234567" gives a shorter length of 10, capped at 9,
        // and both end in "991234567", so the result is true.
        for (int i = 1; i <= Math.min(len, getPhoneLength(first)); i++)
            if (first.charAt(first.length() - i) != second.charAt(second.length() - i))
                return false;

        return true;
    }

    @Override
    public int getPrefixPhoneLength(String phoneNumer)
    {
        // No part of the number is treated as a prefix, so the prefix length is 0 and the phone
        // code is empty.
        return 0;
    }

    @Override
    public String getPhoneCode(String phoneNumer)
    {
        return "";
    }

    @Override
    public int getMsisdnSize(String phoneNumber) {
        // The MSISDN size is just the length of whatever string is passed in.
        return phoneNumber.length();
    }

    @Override
    protected ArrayList<MaskItem> getCurrentMask(String phoneNumber)
    {
        // 10 is the character count of "nnnnn-nnnn": nine digits plus the dash.
        maxSize = 10;
        return createMask("nnnnn-nnnn");
    }

    @Override
    protected ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String phoneNumber)
    {
        maxSize = 10;
        return createMask("nnnnn-nnnn");
    }

    @Override
    public int getMinMaskedPhoneLength() {
        // Matches the ten characters of a fully filled mask.
        return 10;
    }
}
