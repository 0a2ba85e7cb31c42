/*
 * Validates and masks eight-digit numbers for one Central American country, chosen by the ct code
 * given at construction. createPhoneNumber accepts a bare eight digits, or three dial-code digits
 * plus eight, when getContryCode maps those three digits to the same country that
 * CountryCodes.getByCt returns for ct. areEquivalent needs one side to start with that country's
 * dial code. With the default empty ct, getByCt gives null, so 11-digit input is never valid and
 * only identical strings are equivalent.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class CenamPhoneMaskHandler extends PhoneMaskHandler {
  private String ct;

  public CenamPhoneMaskHandler() {
    this.ct = "";
  }

  public CenamPhoneMaskHandler(String ct) {
    this.ct = ct;
  }

  @Override
  public PhoneStatus createPhoneNumber(PhoneNumber phoneNumber, String stringComplete) {
    PhoneStatus phoneStatus = new PhoneStatus(true, false, false);

    String cleanNumbers = getCleanNumbers(stringComplete);

    // Eight digits are accepted as they are, with no dial-code check.
    if (cleanNumbers.length() == 8) {
      // 8 digitos: numero sem o DDI
      phoneStatus.setValid(true);
      phoneStatus.setShouldConfirm(false);
      phoneNumber.setNumber(cleanNumbers);
    } else if (cleanNumbers.length() == 11) {
      // DDI de 3 digitos + 8 digitos do numero
      CountryCodes countryCodes = getContryCode(cleanNumbers.substring(0, 3));
      // The null check keeps an unknown prefix from matching when getByCt(ct) is also null.
      // Example: ct "gt" with "50212345678" maps 502 to GUATEMALA, which matches, so the input is
      // valid.
      if (countryCodes != null && countryCodes == CountryCodes.getByCt(ct)) {
        phoneStatus.setValid(true);
      } else {
        phoneStatus.setValid(false);
      }
      // The area code and number are split even when the status is invalid, so callers must check
      // validity before using them.
      phoneNumber.setAreaCode(cleanNumbers.substring(0, 3));
      phoneNumber.setNumber(cleanNumbers.substring(3));
    } else {
      phoneStatus.setValid(false);
    }

    return phoneStatus;
  }

  @Override public boolean areEquivalent(final String onePhone, final String anotherPhone) {
    if (onePhone.compareTo(anotherPhone) == 0) return true;
    CountryCodes country = CountryCodes.getByCt(ct);
    // At least one of the two strings must start with the configured dial code. Example: ct "cr"
    // with "50612345678" against "12345678" passes this gate, and the last 8 digits then match.
    if (country == null || (!onePhone.startsWith(String.valueOf(country.countryDialCode))
        && !anotherPhone.startsWith(String.valueOf(country.countryDialCode)))){
      return false;
    }
    int size = (onePhone.length() <= anotherPhone.length()) ? onePhone.length() : anotherPhone.length();
    // This compares from the end over the whole shorter string, so the dial code on the longer
    // side is ignored.
    for (int i = 1; i <= size; i++) {
      if (onePhone.charAt(onePhone.length() - i) != anotherPhone.charAt(anotherPhone.length() - i)) {
        return false;
      }
    }
    return true;
  }

  @Override public int getPrefixPhoneLength(String phoneNumber) {
    return 0;
  }

  @Override public int getMsisdnSize(String phoneNumber) {
    return phoneNumber.length();
  }

  @Override public int getPhoneLength(String phoneNumber) {
    return 8;
  }

  @Override public String getPhoneCode(String phoneNumber) {
    return "";
  }

  @Override protected ArrayList<MaskItem> getCurrentMask(String stringComplete) {
    maxSize = 9;
    return createMask("nnnn-nnnn");
  }

  @Override public int getMinMaskedPhoneLength() {
    return 9;
  }

  @Override protected ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String stringComplete) {
    maxSize = 9;
    return createMask("nnnn-nnnn");
  }

  /**
   * Returns null for text that is not a number and for any value outside the five cases, 502 to
   * 506.
   */
  private CountryCodes getContryCode(String country) {
    try {
      switch (Integer.parseInt(country)) {
        case 502:
          return CountryCodes.GUATEMALA;
        case 503:
          return CountryCodes.EL_SALVADOR;
        case 504:
          return CountryCodes.HONDURAS;
        case 505:
          return CountryCodes.NICARAGUA;
        case 506:
          return CountryCodes.COSTA_RICA;
      }
    } catch (NumberFormatException ignored) {
    }
    return null;
  }


}
