/*
 * Mutable pair of long bounds describing one time slot.
 */
package com.dordatix.autoprofile.digitalstarrepository.model;

public class DigitalStarCopyTimeSlot {

    private long upperSlot;
    private long lowerSlot;

    /**
     * Takes the upper bound first and the lower second, so swapping the arguments inverts the
     * slot, and no check ties one bound to the other.
     */
    public DigitalStarCopyTimeSlot(long upperSlot, long lowerSlot) {
        this.upperSlot = upperSlot;
        this.lowerSlot = lowerSlot;
    }

    public long getLowerSlot() {
        return lowerSlot;
    }

    public long getUpperSlot() {
        return upperSlot;
    }

    public void setLowerSlot(long lowerSlot) {
        this.lowerSlot = lowerSlot;
    }

    public void setUpperSlot(long upperSlot) {
        this.upperSlot = upperSlot;
    }
}
