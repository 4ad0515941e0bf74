/*
 * Holds one double as a Value with type code 4, comparing by bit pattern so equality agrees with
 * hashCode.
 */
package com.elnovex.dom;

public final class DoubleValue extends Value {
    private final double mValue;

    public DoubleValue(double value) {
        mValue = value;
    }

    @Override
    public final int getType() {
        return 4;
    }

    @Override
    public double getDouble() {
        return mValue;
    }

    @Override
    public int hashCode() {
        // Folds the 64 bits into 32 by XORing the high half into the low half, the same formula
        // Double.hashCode uses.
        long v = Double.doubleToLongBits(mValue);
        return (int) (v ^ (v >>> 32));
    }

    @Override
    public boolean equals(Object ob) {
        if (ob instanceof DoubleValue) {
            DoubleValue b = (DoubleValue) ob;
            // Bit comparison makes NaN equal to NaN and keeps 0.0 and -0.0 apart, unlike ==.
            return Double.doubleToLongBits(mValue) == Double
                    .doubleToLongBits(b.mValue);
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mValue + "]";
    }
}
