/*
 * Turns a string of phone digits into display text by placing literal mask characters between the
 * digits. It also declares the rules for each phone format that subclasses must supply. createMask
 * reads a pattern in which 'N' or 'n' marks a digit slot and records every other character with
 * its index. putMask then walks the output positions, writing a literal where one is recorded and
 * otherwise the next digit. applyMask and applyMaskWithoutPrefix take the mask from the subclass
 * and limit the digits with maxSize, which subclasses set. PhoneNumber carries the parts of a
 * number between Android components, and PhoneStatus carries validation flags.
 */
package com.fenrofen.lib.ui.views.listeners;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public abstract class PhoneMaskHandler {

    /**
     * Number of digits a masked value may hold; putMask allows this many digits plus one slot per
     * mask item. It stays zero unless a subclass assigns it.
     */
    protected int maxSize;

    public abstract PhoneStatus createPhoneNumber(PhoneNumber setupActualPhoneNumber, String typedHomeCode);
    public abstract boolean areEquivalent(String phone, String otherPhone);
    public abstract int getMinMaskedPhoneLength();
    public abstract int getMsisdnSize(String carrierCode);
    public abstract int getPrefixPhoneLength(String phoneAreaCode);
    public abstract int getPhoneLength(String phoneAreaCode);
    public abstract String getPhoneCode(String phoneNumber);
    protected abstract ArrayList<MaskItem> getCurrentMask(String phoneNumber);
    protected abstract ArrayList<MaskItem> getCurrentMaskWithoutPrefix(String phone);

    /**
     * Items come out in ascending position order, which putMask relies on because it only checks
     * the next unused item. Example: "(NN) NNNN" yields '(' at 0, ')' at 3 and ' ' at 4.
     */
    public ArrayList<MaskItem> createMask(String mask) {
        ArrayList<MaskItem> chars = new ArrayList<>();
        char[] inputChars = mask.toCharArray();

        for (int i = 0; i < inputChars.length; i++) {
            if (inputChars[i] != 'N' && inputChars[i] != 'n') {
                chars.add(new MaskItem(inputChars[i], i));
            }
        }
        return chars;
    }

    /**
     * Keeps only digits, so "(11) 98-7" becomes "11987"; null maps to an empty string.
     */
    public static String getCleanNumbers(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("\\D+","");
    }

    public int getMaxSize() {
        return maxSize;
    }

    public String applyMask(String phone) {
        return putMask(getCurrentMask(phone), phone, maxSize);
    }

    public String applyMaskWithoutPrefix(String phone) {
        return putMask(getCurrentMaskWithoutPrefix(phone), phone, maxSize);
    }

    /**
     * Builds the output one position at a time: when the next mask item sits at position i its
     * literal is written, otherwise the next digit is. Example with '(' at 0, ')' at 3, ' ' at 4
     * and text "123": i=0 gives '(', i=1 '1', i=2 '2', i=3 ')', i=4 ' ', i=5 '3', so the result is
     * "(12) 3".
     */
    public String putMask(ArrayList<MaskItem> currentMask, String text, int maxSize) {
        char[] valueChars = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        int maskPos = 0;
        // Upper bound on the output length: every digit slot plus every literal.
        int numberOfChars = maxSize + currentMask.size();
        for (int i = 0; i < numberOfChars; i++) {
            if (maskPos < currentMask.size() && currentMask.get(maskPos).position == i) {
                builder.append(currentMask.get(maskPos).character);
                maskPos++;
            } else {
                builder.append(valueChars[index]);
                index++;
                // Stops right after the last digit, so literals that would follow it are not
                // added; with the same mask, "12" gives "(12" rather than "(12) ".
                if (index > valueChars.length - 1) {
                    break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Mutable holder for the parts of a phone number, passed between Android components as a
     * Parcelable.
     */
    public static class PhoneNumber implements Parcelable {
        public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
            @Override
            public PhoneNumber createFromParcel(Parcel in) {
                return new PhoneNumber(in);
            }

            @Override
            public PhoneNumber[] newArray(int size) {
                return new PhoneNumber[size];
            }
        };
        private String number;
        private String ctCode;
        private String areaCode;
        private String carrierCode;

        public PhoneNumber(){}

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other mixes up the fields.
         */
        protected PhoneNumber(Parcel in) {
            number = in.readString();
            ctCode = in.readString();
            areaCode = in.readString();
            carrierCode = in.readString();
        }

        public String getAreaCode() {
            return areaCode;
        }

        public String getCarrierCode() {
            return carrierCode;
        }

        public String getCtCode() {
            return ctCode;
        }

        public String getNumber() {
            return number;
        }

        /**
         * This is plain string concatenation, so a null part becomes the text "null".
         */
        public String getNumberPlusAreaCode() {
            return areaCode + number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setCtCode(String ctCode) {
            this.ctCode = ctCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setCarrierCode(String carrierCode) {
            this.carrierCode = carrierCode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(number);
            dest.writeString(ctCode);
            dest.writeString(areaCode);
            dest.writeString(carrierCode);
        }
    }

    /**
     * Result flags returned by createPhoneNumber; each of the three can be changed after
     * construction through its setter.
     */
    public static class PhoneStatus {
        private boolean isValid;
        private boolean shouldConfirm;
        private boolean shouldEditPhoneNumber;

        public PhoneStatus(boolean isValid, boolean shouldConfirm, boolean shouldEditPhoneNumber) {
            this.isValid = isValid;
            this.shouldConfirm = shouldConfirm;
            this.shouldEditPhoneNumber = shouldEditPhoneNumber;
        }

        public void setShouldEditPhoneNumber(boolean shouldEditPhoneNumber) {
            this.shouldEditPhoneNumber = shouldEditPhoneNumber;
        }

        public boolean shouldEditPhoneNumber() {
            return shouldEditPhoneNumber;
        }

        public void setShouldConfirm(boolean shouldConfirm) {
            this.shouldConfirm = shouldConfirm;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }

        public boolean isValid() {
            return isValid;
        }

        public boolean shouldConfirm() {
            return shouldConfirm;
        }
    }
}
