/*
 * Validates, extracts and masks Brazilian numbers made of a two-digit area code and a nine-digit
 * phone. createPhoneNumber first rejects digit counts through isInvalidSize. It then calls
 * getPhone, which finds a nine-digit number starting with 6–9 by looking after a closing
 * parenthesis, then at the last space-separated tokens, then at the last nine digits of the whole
 * text. Leading-zero and length rules decide validity, confirmation and the area code.
 * getMsisdnSize is the fixed prefix length 2 plus the phone length 9, which is 11.
 */
package br.com.fenrofen.rbt.data.phone;

import com.fenrofen.lib.ui.views.listeners.MaskItem;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class BrazilPhoneMaskHandler extends PhoneMaskHandler {
    @Override
    public String getPhoneCode(String phoneNumber){
        // Takes the first two characters, so the input needs at least two of them.
        return phoneNumber.substring(0, 2);
    }
    @Override
    public boolean areEquivalent(final String onePhone, final String anotherPhone) {
        // Only the last 11 characters are compared, so "5511987654321" and "11987654321" are
        // equivalent. Any side shorter than 11 is never equivalent.
        return onePhone.length() >= 11
                && anotherPhone.length() >= 11
                && onePhone.substring(onePhone.length() - 11).compareTo(anotherPhone.substring(anotherPhone.length() - 11)) == 0;
    }

    @Override
    protected ArrayList<MaskItem> getCurrentMask(String stringComplete) {
        // maxSize 15 is the length of "(nn) nnnnn-nnnn". The 14-character eight-digit mask is used
        // for up to 10 input characters.
        maxSize = 15;
        if (stringComplete.length() > 10) return createMask("(nn) nnnnn-nnnn");
        return createMask("(nn) nnnn-nnnn");
    }

    @Override
    protected ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String stringComplete) {
        // maxSize 10 fits "nnnnn-nnnn". The shorter mask applies up to 8 characters.
        maxSize = 10;
        if(stringComplete.length() > 8) return createMask("nnnnn-nnnn");
        return createMask("nnnn-nnnn");
    }

    /**
     * Only a first digit of 9, 8, 7 or 6 passes.
     */
    private boolean isCellPhone(String phone){
        return phone.startsWith("9") || phone.startsWith("8") || phone.startsWith("7") || phone.startsWith("6");
    }

    /**
     * Returns nine digits or null. When the text has no closing parenthesis, split returns the
     * whole text as one element, so the first branch then cleans the entire input. Example:
     * "OPERADORA (11) 98765-4321" gives exactly 9 digits after the parenthesis, which is not more
     * than nine, so that step yields null. The space step then finds "987654321".
     */
    public String getPhone(String text) {
        String auxPhone = null;

        // O número costuma ficar entre parenteses no final da string. Formatos possiveis sao:
        //  OPERADORA (XX) 9XXXX-XXXX ou OPERADORA (XX) 9XXXXXXXX ou 0XX (XX) 8XXXXXXXX
        String[] dividedByParenteses = text.split("\\)");
        if (dividedByParenteses.length > 0) {
            // Remove parenseses e espaços
            auxPhone = getCleanNumbers(dividedByParenteses[dividedByParenteses.length - 1]);
            if (auxPhone.length() > 9) {
                // Usa os 9 ultimos numeros
                auxPhone = auxPhone.substring(auxPhone.length() - 9);
                if (!isCellPhone(auxPhone)) {
                    auxPhone = null;
                }
            } else {
                auxPhone = null;
            }
        } else if (dividedByParenteses.length > 1) {
            auxPhone = getCleanNumbers(dividedByParenteses[dividedByParenteses.length - 1]);
            // Telefone deve ter 9 digitos e iniciar com 9, 8, 7 ou 6
            if (auxPhone.length() != 9 || !isCellPhone(auxPhone)) {
                auxPhone = null;
            }
        }

        if (auxPhone == null) {
            // Ultima tentativa considerando que o numero está no final da string: Formatos possiveis sao:
            //  OPERADORA XX 9XXXX-XXXX ou OPERADORA XX 9XXXXXXXX ou OPERADORA 0XX XX 8XXXXXXXX
            String[] dividedBySpace = text.split(" ");
            // With "OPERADORA 11 98765 4321" the last token has 4 digits. The 5-digit token before
            // it is joined to it, giving "987654321".
            if (dividedBySpace.length > 1) {
                auxPhone = getCleanNumbers(dividedBySpace[dividedBySpace.length - 1]);
                if (auxPhone.length() == 9) {
                    // OPERADORA XX 9XXXX-XXXX
                    if (!isCellPhone(auxPhone)) auxPhone = null;
                } else if (auxPhone.length() == 4) {
                    auxPhone = getCleanNumbers(dividedBySpace[dividedBySpace.length-2]);
                    if (auxPhone.length() == 5) {
                        auxPhone = auxPhone + getCleanNumbers(dividedBySpace[dividedBySpace.length-1]);
                        if (!isCellPhone(auxPhone)) auxPhone = null;
                    } else {
                        auxPhone = null;
                    }
                } else {
                    auxPhone = null;
                }
            }
        }

        if (auxPhone == null) {
            // Sem resultados ainda, tenta buscar a stringo
            auxPhone = getCleanNumbers(text);
            // Expects at least nine digits in text. createPhoneNumber guarantees this through
            // isInvalidSize before calling.
            auxPhone = auxPhone.substring(auxPhone.length() - 9);
            if (!isCellPhone(auxPhone)) auxPhone = null;
        }

        return auxPhone;
    }

    @Override
    public int getMsisdnSize(String phoneNumber) {
        return getPrefixPhoneLength(phoneNumber) + getPhoneLength(phoneNumber);
    }

    /**
     * Rejects fewer than 9 or more than 18 digits, and also 10, 15 and 17. The accepted counts are
     * 9, 11, 12, 13, 14, 16 and 18.
     */
    public static boolean isInvalidSize(String phoneNumber) {
        return phoneNumber.length() == 17
                || phoneNumber.length() == 15
                || phoneNumber.length() == 10
                || phoneNumber.length() < 9
                || phoneNumber.length() > 18;
    }

    @Override
    public PhoneStatus createPhoneNumber(PhoneNumber phoneNumber, String text) {
        PhoneStatus phoneStatus = new PhoneStatus(true, false, false);

        String cleanNumbers = getCleanNumbers(text);

        // Valida tamanho do numero
        if (isInvalidSize(cleanNumbers)) {
            phoneStatus.setValid(false);
            return phoneStatus;
        }

        String confirmedPhone = getPhone(text);
        if (confirmedPhone == null) {
            // Nao conseguiu identificar o numero
            phoneStatus.setValid(false);
            return phoneStatus;
        } else if (((cleanNumbers.length() == 18 || cleanNumbers.length() == 16
                || cleanNumbers.length() == 14 || cleanNumbers.length() == 13
                || cleanNumbers.length() == 11) && (cleanNumbers.charAt(cleanNumbers.length() - 11) == '0'))) {
            // 18,16,14,13 ou 11 digitos mas 0 no inicio dos 11 ultimos digitos
            phoneStatus.setValid(false);
            return phoneStatus;
        }

        // For 12 digits, charAt(length - 12) is the first digit. A non-zero first digit asks for
        // both confirmation and editing.
        if (cleanNumbers.length() == 12
                && cleanNumbers.charAt(cleanNumbers.length() - 12) != '0') {
            // Possivel celular antigo 9-3333-3333 recebido
            phoneStatus.setShouldConfirm(true);
            phoneStatus.setShouldEditPhoneNumber(true);
        }

        // Nine digits carry no area code, so only confirmation is requested. Any longer accepted
        // input takes the two digits before the last nine as the area code. For example,
        // "011987654321" gives "11".
        if (cleanNumbers.length() == 9) {
            // Somente o numero, sem DDD
            phoneStatus.setShouldConfirm(true);
        } else {
            // DDD de 2 digitos antes dos 9 digitos do numero
            phoneNumber.setAreaCode(cleanNumbers.substring(cleanNumbers.length() - 11, cleanNumbers.length() - 9));
        }

        // The stored number comes from getPhone's parse of the text, not from a suffix of
        // cleanNumbers.
        phoneNumber.setNumber(confirmedPhone);
        return phoneStatus;
    }

    @Override
    public int getMinMaskedPhoneLength() {
        return 14;//(11)11111-1111
    }

    @Override
    public int getPhoneLength(String phoneNumber) {
        return 9;
    }

    @Override
    public int getPrefixPhoneLength(String phoneNumber) {
        return 2;
    }
}
