/*
 * Validates and masks Argentine phone numbers typed as free text. createPhoneNumber strips the
 * input to digits, accepts it only by length and leading-digit patterns, and stores the digits
 * unchanged as the number. getPrefixPhoneLength and areEquivalent both treat 10 digits as the core
 * phone length. The mask methods set the inherited maxSize to the character count of the chosen
 * pattern, dashes included.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class ArgentinaPhoneMaskHandler extends PhoneMaskHandler {

  @Override
  public PhoneStatus createPhoneNumber(PhoneNumber phoneNumber, String stringComplete) {
    PhoneStatus phoneStatus = new PhoneStatus(true, false, false);

    String cleanNumbers = getCleanNumbers(stringComplete);

    // Worked cases: "1122223333" (10 digits) is valid. "91122223333" (11) is valid because it
    // starts with 9. "541122223333" (12) is valid through 54. "111522223333" (12) is valid through
    // the 15 at positions 2–3. "5411152222333" is 13 digits without a leading 549, so it is
    // invalid.
    if (cleanNumbers.length() < 6) {
      // Caso '12-1234' ou qualquer coisa curta demais
      phoneStatus.setValid(false);
    } else if (cleanNumbers.length() >= 6 && cleanNumbers.length() <= 8) {
      // 6,7 ou 8 caracteres
      phoneStatus.setValid(true);
      // Six to eight digits lack an area code, so they are stored but flagged for the user to
      // confirm.
      phoneStatus.setShouldConfirm(true);
      phoneNumber.setNumber(cleanNumbers);
    } else if (cleanNumbers.length() == 10) {
      // 10 caracteres sem o codigo internacional: "11-2222-3333"
      phoneStatus.setValid(true);
      phoneNumber.setNumber(cleanNumbers);
    } else if (cleanNumbers.length() == 11) {
      // 11 caracteres: so e valido se comecar com '9'
      if (cleanNumbers.charAt(0) == '9') {
        phoneStatus.setValid(true);
        phoneNumber.setNumber(cleanNumbers);
      } else {
        // On any invalid branch the number is left unset, and the caller sees only the status.
        phoneStatus.setValid(false);
      }
    } else if (cleanNumbers.length() == 12
        && ("54".equals(cleanNumbers.substring(0, 2))
            || "15".equals(cleanNumbers.substring(2, 4)))) {
      // 12 caracteres: comeca com 54 ou tem 15 apos os dois primeiros digitos
      phoneStatus.setValid(true);
      phoneNumber.setNumber(cleanNumbers);
    } else if (cleanNumbers.length() == 13 && "549".equals(cleanNumbers.substring(0, 3))) {
      phoneStatus.setValid(true);
      phoneNumber.setNumber(cleanNumbers);
    } else if (cleanNumbers.length() == 14 && "54".equals(cleanNumbers.substring(0, 2))
        && "15".equals(cleanNumbers.substring(4, 6))) {
      // 54 + 2 digitos de area + 15 + numero
      phoneStatus.setValid(true);
      phoneNumber.setNumber(cleanNumbers);
    } else {
      phoneStatus.setValid(false);
    }

    return phoneStatus;
  }

  /**
   * Returns how far the digit count is from 10. Short numbers of 6, 7 and 8 digits get 4, 3 and 2,
   * padding each up to 10. Longer numbers of 11 to 14 digits get length minus 10. Every other
   * length, including 9 and 10, gives 0.
   */
  @Override public int getPrefixPhoneLength(String phoneNumber) {
    if (phoneNumber.length() < 10) {
      switch (phoneNumber.length()) {
        case 8:
          return 2;
        case 7:
          return 3;
        case 6:
          return 4;
        default:
          return 0;
      }
    } else {
      if (phoneNumber.length() == 11) {
        return 1;
      } else if (phoneNumber.length() == 12) {
        return 2;
      } else if (phoneNumber.length() == 13) {
        return 3;
      } else if (phoneNumber.length() == 14) {
        return 4;
      }
    }
    return 0;
  }

  /**
   * Identical strings match at once, before the digit-by-digit comparison from the end.
   */
  @Override public boolean areEquivalent(final String onePhone, final String anotherPhone) {
    if (onePhone.compareTo(anotherPhone) == 0) {
      return true;
    }
    // Compares from the last digit backwards over the shorter string, at most the ten-digit phone
    // length, so '1122223333', '01122223333' and '541122223333' match on their last 10 digits.
    int size = (onePhone.length() <= anotherPhone.length()) ? onePhone.length() : anotherPhone.length();
    for (int i = 1; i <= Math.min(size, getPhoneLength(onePhone)); i++) {
      if (onePhone.charAt(onePhone.length() - i) != anotherPhone.charAt(anotherPhone.length() - i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The MSISDN size is the whole string length, with no prefix arithmetic.
   */
  @Override public int getMsisdnSize(String phoneNumber) {
    return phoneNumber.length();
  }

  /**
   * Always 10, whatever is passed in. areEquivalent uses this value to cap how many trailing
   * digits it compares.
   */
  @Override public int getPhoneLength(String phoneNumber) {
    return 10;
  }

  @Override public String getPhoneCode(String phoneNumber) {
    return "";
  }

  /**
   * One fixed 12-character pattern, "nn-nnnn-nnnn", is used regardless of input.
   */
  @Override protected ArrayList<MaskItem> getCurrentMask(String stringComplete) {
    maxSize = 12;
    return createMask("nn-nnnn-nnnn");
  }

  @Override public int getMinMaskedPhoneLength() {
    return 11;
  }

  /**
   * The length of stringComplete picks the pattern, and maxSize is that pattern's character count:
   * 9 gives 11, 8 gives 9, 7 gives 8 and 6 gives 7. Any other length falls back to the
   * 12-character full mask.
   */
  @Override protected ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String stringComplete) {
    switch (stringComplete.length()) {
      case 9:
        maxSize = 11;
        return createMask("n-nnnn-nnnn");
      case 8:
        maxSize = 9;
        return createMask("nnnn-nnnn");
      case 7:
        maxSize = 8;
        return createMask("nnn-nnnn");
      case 6:
        maxSize = 7;
        return createMask("nn-nnnn");
      default:
        maxSize = 12;
        return createMask("nn-nnnn-nnnn");
    }
  }
}
