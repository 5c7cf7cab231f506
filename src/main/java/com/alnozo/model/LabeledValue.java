/*
 * Pairs a float weight with a label; toString prints the weight first, e.g. "2.5 Disk".
 */
package com.alnozo.model;

public class LabeledValue {
    public float weight;
    public String label;

    @Override
    public String toString() {
        return weight + " " + label;
    }
}
