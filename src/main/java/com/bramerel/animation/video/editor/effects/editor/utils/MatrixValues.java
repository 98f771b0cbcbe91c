package com.bramerel.animation.video.editor.effects.editor.utils;

/**
 * Holds an array of 9 float values.
 */
public final class MatrixValues {
    public float[] values = new float[9];

    public MatrixValues() {
    }

    /**
     * Copies element by element. A longer array throws ArrayIndexOutOfBoundsException, and a
     * shorter one leaves the rest zero.
     */
    public MatrixValues(float[] values) {
        this();
        int i = 0;
        for (float it : values) {
            this.values[i++] = it;
        }
    }

    /**
     * Returns a copy of the values.
     */
    public final float[] copyValues() {
        float[] newArray = new float[9];
        System.arraycopy(values, 0, newArray, 0, 9);
        return newArray;
    }
}
