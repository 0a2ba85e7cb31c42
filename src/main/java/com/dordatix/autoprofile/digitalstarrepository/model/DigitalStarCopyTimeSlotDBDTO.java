/*
 * Extends the slot bounds with a row id, outgoing and incoming call counts and an updated flag.
 */
package com.dordatix.autoprofile.digitalstarrepository.model;

public class DigitalStarCopyTimeSlotDBDTO extends DigitalStarCopyTimeSlot {
    /**
     * Left at 0 by the constructor until setId assigns it.
     */
    private long id;
    private int outgoingCallCount;
    private int incomingCallCount;
    private boolean updated;

    /**
     * Bounds arrive as int and widen to long in the superclass, so this constructor cannot take
     * bounds above Integer.MAX_VALUE even though the stored fields could hold them.
     */
    public DigitalStarCopyTimeSlotDBDTO(int upperSlot, int lowerSlot, int outgoingCallCount, int incomingCallCount, boolean updated) {
        super(upperSlot, lowerSlot);
        this.outgoingCallCount = outgoingCallCount;
        this.incomingCallCount = incomingCallCount;
        this.updated = updated;
    }

    public long getId() {
        return id;
    }

    public int getIncomingCallCount() {
        return incomingCallCount;
    }

    public int getOutgoingCallCount() {
        return outgoingCallCount;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIncomingCallCount(int incomingCallCount) {
        this.incomingCallCount = incomingCallCount;
    }

    public void setOutgoingCallCount(int outgoingCallCount) {
        this.outgoingCallCount = outgoingCallCount;
    }

    public void setUpdated(boolean shown) {
        this.updated = shown;
    }
}
