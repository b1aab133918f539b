/*
 * Interpolates between two ARGB colors for property animators. Each color is split into alpha,
 * red, green and blue bytes, each channel is moved linearly by fraction, and the channels are
 * packed back into one int.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.animation.TypeEvaluator;

/**
 * 渐变色
 */
public class ColorEvaluator implements TypeEvaluator<Integer> {
    /**
     * 根据fraction值来计算当前的颜色。
     */
    private int getCurrentColor(int startColor, int endColor, float fraction) {
        int val = startColor;
        if (startColor < endColor) {
            // The compound assignment truncates the float product to int; from 16 to 48 at
            // fraction 0.5 this gives 16 + 16 = 32, and from 200 to 100 at 0.25 the else branch
            // gives 200 - 25 = 175.
            val += fraction * (endColor - startColor);
        } else {
            val -= fraction * (startColor - endColor);
        }
        return val;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = (Integer) startValue;
        // The unsigned shift keeps alpha within 0 to 255 even when the top bit makes the int
        // negative.
        int startA = (startInt & 0xff000000) >>> 24;
        int startR = (startInt & 0xff0000) >> 16;
        int startG = (startInt & 0xff00) >> 8;
        int startB = (startInt & 0xff);

        int endInt = (Integer) endValue;
        int endA = (endInt & 0xff000000) >>> 24;
        int endR = (endInt & 0xff0000) >> 16;
        int endG = (endInt & 0xff00) >> 8;
        int endB = (endInt & 0xff);

        // For fraction within 0 to 1 each channel stays within 0 to 255, so adding the shifted
        // values never carries into a neighbouring channel.
        int currentColor = (getCurrentColor(startA, endA, fraction) << 24)
                + (getCurrentColor(startR, endR, fraction) << 16)
                + (getCurrentColor(startG, endG, fraction) << 8)
                + getCurrentColor(startB, endB, fraction);
        return currentColor;

    }

}
