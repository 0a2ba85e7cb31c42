/*
 * Checks and formats phone numbers that are stored whole, with no area code split.
 * createPhoneNumber accepts only nine digits, or eleven digits starting with 51. Masking always
 * uses the ten-character nnnnn-nnnn pattern. areEquivalent compares the trailing digits over the
 * full length of the shorter number, with no cap.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class PeruPhoneMaskHandler extends PhoneMaskHandler {

    @Override
    public PhoneStatus createPhoneNumber(PhoneMaskHandler.PhoneNumber phoneNumber, String number)
    {
        // Each branch below sets validity explicitly, so the constructor's first flag only stands
        // until then.
        PhoneMaskHandler.PhoneStatus phoneStatus = new PhoneMaskHandler.PhoneStatus(true, false, false);

        String cleanNumbers = getCleanNumbers(number);
        // Examples: "987654321" is valid and stored as is, "98765432" is too short, and ten or
        // twelve digits go to the final else as invalid.
        if(cleanNumbers.length() < 9)
        {
            phoneStatus.setValid(false);
        }
        else if(cleanNumbers.length() == 9)
        {
            phoneStatus.setValid(true);
            phoneNumber.setNumber(cleanNumbers);
        }
        else if(cleanNumbers.length() == 11)
        {
            // "51987654321" is valid and stored with its 51 prefix; "12987654321" has the right
            // length but is rejected.
            if("51".equals(cleanNumbers.substring(0,2)))
            {
                phoneStatus.setValid(true);
                phoneNumber.setNumber(cleanNumbers);
            }
            else
            {
                phoneStatus.setValid(false);
            }
        }
        else
        {
            phoneStatus.setValid(false);
        }

        return phoneStatus;
    }

    @Override
    public int getPhoneLength(String number) {
        // Returns a fixed nine for any input string.
        return 9;
    }

    @Override
    public boolean areEquivalent(String first, String second) {
        // Identical strings short-circuit before the trailing-digit loop.
        if(first.compareTo(second) == 0)
            return true;

        // compare from the end, over the length of the shorter number
        int len = first.length() <= second.length() ? first.length() : second.length();

        // Example: "987654321" vs "51987654321" gives a shorter length of 9, so i runs 1..9 and
        // the last nine digits are compared.
        for (int i = 1; i <= len; i++)
            if (first.charAt(first.length() - i) != second.charAt(second.length() - i))
                return false;

        return true;
    }

    @Override
    public int getPrefixPhoneLength(String phoneNumer)
    {
        // No prefix is split off, so the prefix length is 0 and the phone code is empty.
        return 0;
    }

    @Override
    public String getPhoneCode(String phoneNumer)
    {
        return "";
    }

    @Override
    public int getMsisdnSize(String phoneNumber) {
        // The MSISDN size is the length of the string passed in.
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
