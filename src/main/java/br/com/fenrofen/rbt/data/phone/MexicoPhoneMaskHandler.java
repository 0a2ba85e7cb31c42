/*
 * Parses and masks ten-digit numbers split into an area code and a local part. The area code has
 * two digits when the number starts with 33, 55 or 81 and three otherwise. createPhoneNumber,
 * getPhoneLength, getPhoneCode and getCurrentMask all decide the split through isTwoDigitsPrefix,
 * so they agree on it. Local numbers without an area code are told apart by length alone: eight
 * digits imply a two-digit code and seven a three-digit one. Two numbers are equivalent when their
 * last ten digits match.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class MexicoPhoneMaskHandler extends PhoneMaskHandler {

    @Override
    public PhoneMaskHandler.PhoneStatus createPhoneNumber(PhoneMaskHandler.PhoneNumber phoneNumber, String number)
    {
        PhoneMaskHandler.PhoneStatus phoneStatus = new PhoneMaskHandler.PhoneStatus(true, false, false);
        String cleanNumber = getCleanNumbers(number);

        // A null result from getCleanNumbers is treated as empty, so it falls into the invalid
        // branch below.
        if(cleanNumber == null)
            cleanNumber = "";

        // Seven or eight digits are taken as a local number with no area code; it is stored as is
        // and flagged for confirmation, and no area code is set.
        if(cleanNumber.length() < 7)
        {
            phoneStatus.setValid(false);
        }
        else if(cleanNumber.length() < 9)
        {
            phoneNumber.setNumber(cleanNumber);
            phoneStatus.setShouldConfirm(true);
        }
        else if(cleanNumber.length() == 9) //full numbers have ten digits
        {
            phoneStatus.setValid(false);
        }
        else
        {
            // Ten or more digits: only the last ten are kept, and the area code is 2 digits for 33,
            // 55 or 81 and 3 otherwise, e.g.
            // 5512345678 -> 55 + 12345678, 6641234567 -> 664 + 1234567.
            cleanNumber = cleanNumber.substring(cleanNumber.length() - 10);
            if(isTwoDigitsPrefix(cleanNumber)) {
                phoneNumber.setAreaCode(cleanNumber.substring(0,2));
                phoneNumber.setNumber(cleanNumber.substring(2));
            }
            else {
                phoneNumber.setAreaCode(cleanNumber.substring(0,3));
                phoneNumber.setNumber(cleanNumber.substring(3));
            }
        }

        return phoneStatus;
    }

    @Override
    public int getPhoneLength(String phoneNumber)
    {
        // The local part is 8 digits after a two-digit code and 7 after a three-digit one, so both
        // total ten.
        if(isTwoDigitsPrefix(phoneNumber))
            return 8;
        else
            return 7;
    }

    @Override
    public boolean areEquivalent(String first, String second)
    {
        boolean areEquivalent = false;
        // Both strings need at least ten characters: "525512345678" and "5512345678" match on
        // "5512345678", while two identical 9-digit strings are not equivalent.
        if(first != null && first.length() >= 10 && second != null && second.length() >= 10 && first.substring(first.length() - 10).compareTo(second.substring(second.length() - 10)) == 0)
        {
            areEquivalent = true;
        }
        return areEquivalent;
    }

    @Override
    public int getPrefixPhoneLength(String phoneNumer)
    {
        // Works on a number without its area code: eight digits (more than 7) pair with a
        // two-digit code and seven with a three-digit one, mirroring getPhoneLength.
        int prefixLength = 3;
        if(phoneNumer.length() > 7)
            prefixLength = 2;
        return prefixLength;
    }

    @Override
    public String getPhoneCode(String phoneNumber)
    {
        String phoneCode;
        // The caller must pass at least two or three characters, or substring throws
        // StringIndexOutOfBoundsException.
        if(isTwoDigitsPrefix(phoneNumber))
            phoneCode = phoneNumber.substring(0, 2);
        else
            phoneCode = phoneNumber.substring(0, 3);
        return phoneCode;
    }

    private boolean isTwoDigitsPrefix(String phoneNumber) {
        return phoneNumber.startsWith("33") || phoneNumber.startsWith("55") || phoneNumber.startsWith("81");
    }

    @Override
    public int getMsisdnSize(String phoneNumber) {
        // A full number is always ten digits, whatever string is passed.
        return 10;
    }

    @Override
    protected ArrayList<MaskItem> getCurrentMask(String phoneNumber)
    {
        // 14 is the length of both full masks: "(nn) nnnn-nnnn" and "(nnn) nnn-nnnn" each have 14
        // characters.
        maxSize = 14;
        ArrayList<MaskItem> mask;
        if(isTwoDigitsPrefix(phoneNumber)) {
            mask  = createMask("(nn) nnnn-nnnn");
        }
        else
        {
            mask = createMask("(nnn) nnn-nnnn");
        }
        return mask;
    }

    @Override
    protected ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String phoneNumber)
    {
        // 9 is the length of the longer local mask, "nnnn-nnnn"; "nnn-nnnn" has 8.
        maxSize = 9;
        ArrayList<MaskItem> mask;
        // Uses the same more-than-seven-digits rule as getPrefixPhoneLength to pick the
        // two-digit-code layout.
        if(phoneNumber.length() > 7)
            mask  = createMask("nnnn-nnnn");
        else
            mask = createMask("nnn-nnnn");
        return mask;
    }

    @Override
    public int getMinMaskedPhoneLength() {
        // Equals the 14 characters of a fully filled mask with area code.
        return 14;
    }
}
