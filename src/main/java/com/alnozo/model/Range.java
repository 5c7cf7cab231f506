/*
 * Holds a start and end as longs, both 0 until a caller assigns them.
 */
package com.alnozo.model;

public class Range {
    public long start, end;

    public Range() {
    }
}
