/*
 * Validates and masks Colombian mobile numbers. createPhoneNumber accepts ten digits starting with
 * 3, or twelve digits starting with 573, in which case 57 becomes the area code and the remaining
 * ten digits the number. areEquivalent needs at least ten characters on each side and compares
 * them from the end. The fixed phone length is 10, and a single 11-character mask is used.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class ColombiaPhoneMaskHandler extends PhoneMaskHandler {
  @Override
  public PhoneStatus createPhoneNumber(PhoneNumber phoneNumber, String stringComplete) {
    PhoneStatus phoneStatus = new PhoneStatus(true, false, false);

    String cleanNumbers = getCleanNumbers(stringComplete);

    // Example: "3001234567" is valid as is. "573001234567" is stored as area code "57" with number
    // "3001234567".
    if (cleanNumbers.length() == 10 && cleanNumbers.charAt(0) == '3') {
      // 3XXXXXXXXX -> Comeca com 3 (celular)
      phoneStatus.setValid(true);
      phoneStatus.setShouldConfirm(false);
      phoneNumber.setNumber(cleanNumbers);
    } else if (cleanNumbers.length() == 12 && "573".equals(cleanNumbers.substring(0, 3))) {
      // 573XXXXXXXXX
      phoneStatus.setValid(true);
      phoneNumber.setAreaCode(cleanNumbers.substring(0, 2));
      phoneNumber.setNumber(cleanNumbers.substring(2));
    } else {
      // Any other length or prefix is invalid, and the number is left unset.
      phoneStatus.setValid(false);
    }

    return phoneStatus;
  }

  @Override public int getPrefixPhoneLength(String phoneNumber) {
    return 0;
  }

  @Override public boolean areEquivalent(final String onePhone, final String anotherPhone) {
    // This length guard comes before the equality test, so two identical short strings are still
    // not equivalent.
    if (onePhone.length() < 10 || anotherPhone.length() < 10){
      // Evita retornar True quando numero enviado e curto
      return false;
    }
    if (onePhone.compareTo(anotherPhone) == 0){
      return true;
    }
    // Compares from the end over the length of the shorter string, so a leading '57' on one
    // side is ignored.
    int size = (onePhone.length() <= anotherPhone.length()) ? onePhone.length() : anotherPhone.length();
    for (int i = 1; i <= size; i++) {
      if (onePhone.charAt(onePhone.length() - i) != anotherPhone.charAt(anotherPhone.length() - i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The MSISDN size is the raw string length.
   */
  @Override public int getMsisdnSize(String phoneNumber) {
    return phoneNumber.length();
  }

  @Override public int getPhoneLength(String phoneNumber) {
    return 10;
  }

  @Override public String getPhoneCode(String phoneNumber) {
    return "";
  }

  /**
   * maxSize 11 is the length of "nnnnnn-nnnn", and the same pattern is used with or without a
   * prefix.
   */
  @Override protected ArrayList<MaskItem> getCurrentMask(String stringComplete) {
    maxSize = 11;
    return createMask("nnnnnn-nnnn");
  }

  @Override public int getMinMaskedPhoneLength() {
    return 11;
  }

  @Override protected ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String stringComplete) {
    maxSize = 11;
    return createMask("nnnnnn-nnnn");
  }
}
