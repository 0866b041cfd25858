package com.melrolix.sso.efficient.diameter.msg.util;

import java.util.Random;

/**
 * The hop-by-hop identifier allows one to match answers with requests on every
 * single hop.  The value is simply an increasing counter.
 * <p>
 * All requests get an unsigned number below a configurable
 * maximum, then it wraps back around in a loop as follows :  0, 1, 2, 3, ...
 * Maximum - 1, 0, 1, ....
 */
public class HopByHopIdentifier
{
    /**
     * Current value of the hop-by-hop counter.  The number increases each time someone
     * requests a new field (via {@link #get()}), and the field is
     * reset every time its value equals {@link #max}.
     */
    private long nextNumber;
    
    /**
     * The value at which the counter wraps back to zero.
     */
    private final int max;
    
    /**
     * Source of the random start value.
     */
    private static final Random random = new Random();
    
    /**
     * Lock guarding the counter.
     */
    private final Object sync = new Object();
    
    /**
     * Class constructor and the only constructor;  providing the
     * maximum position of the field or counter.  Once the counter
     * hits the maximum, it will wrap back around to zero.  The
     * initialization method ({@link #reset()}) is invoked from here.
     *
     * @param max the maximum field position, must be positive
     */
    public HopByHopIdentifier(int max) {
        // Zero or negative max is rejected because Random.nextInt needs a positive bound.
        if (max <= 0) throw new IllegalArgumentException("Must be positive");
        this.max = max;
        reset();
    }
    
    /**
     * Resets the fields to a (random) value between zero (0) and {@link #max}.
     * This method is automatically called from within the constructor.
     */
    public final void reset() {
        synchronized (sync) {
            // Random start means that several instances, or a restarted process, do not all begin
            // numbering at the same value.
            nextNumber = random.nextInt(max);
        }
    }

    /**
     * Returns the next available field position, a value from 0 up to {@link #max} - 1.
     *
     * @return the next field position, can be zero but never negative
     */
    public long get() {
        synchronized (sync) {
            // Incrementing before returning means the random start value itself is never handed
            // out; the first call returns start + 1, or 0 if that equals max.
            nextNumber += 1;
            if (nextNumber == max) {
                nextNumber = 0;
            }
            return nextNumber;
        }
    }
}
