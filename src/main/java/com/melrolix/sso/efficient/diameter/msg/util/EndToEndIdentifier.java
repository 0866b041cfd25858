package com.melrolix.sso.efficient.diameter.msg.util;

import java.util.Random;

/**
 * Generates end-to-end identifiers made up of the current time and an
 * increasing counter.  The upper bits hold the lower 12 bits of the current
 * time (seconds since Jan.1, 1970) and the lower 20 bits hold the counter.
 */
public class EndToEndIdentifier
{
    /**
     * Shared by all instances so that each counter starts at a different random point.
     */
    private static final Random random = new Random();
    
    private final Object sync = new Object();
    private final int max;
    
    private long nextNumber;

    /**
     * Class constructor and the only constructor;  providing the
     * maximum position of the counter.  The initialization
     * method ({@link #reset()}) is invoked from here.
     *
     * @param max the maximum counter position, must be positive
     */
    public EndToEndIdentifier(int max) {
        if (max <= 0) throw new IllegalArgumentException("Must be positive");
        this.max = max;
        reset();
    }
    
    /**
     * Resets the end-to-end field to a random value between zero (0) and {@link #max}.
     * This method is automatically called from within the constructor.
     */
    public final void reset() {
        synchronized (sync) {
            // Start value lies in 0 to max - 1.
            nextNumber = random.nextInt(max);
        }
    }

    /**
     * Returns the next end-to-end value.  The upper bits come from the lower
     * 12 bits of the number of seconds since January 1, 1970.  The last 20 bits
     * are taken from the counter.
     *
     * @return the next end-to-end value
     */
    public long get() {
        // Increment, wrap and time merge happen under one lock so concurrent callers never get the
        // same counter value.
        synchronized (sync) {
            nextNumber += 1;
            if (nextNumber == max) {
                nextNumber = 0;
            }
            int i = (int) (System.currentTimeMillis() / 1000L);
            // The int shift keeps only the low 12 bits of the seconds; for example counter 5 with
            // seconds 0x12345 gives 0x34500005, read as an unsigned 32-bit value.
            return ((i << 20) & 0xFFFFFFFFL) | (nextNumber & 0x000FFFFF);
        }
    }
}
