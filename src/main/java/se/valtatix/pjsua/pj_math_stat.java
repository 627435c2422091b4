package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_math_stat
 */
public class pj_math_stat extends Structure {
    /**
     * The count
     */
    public /* pj_int32_t */int n;
    /**
     * Maximum value
     */
    public /* pj_int32_t */int max;
    /**
     * Minimum value
     */
    public /* pj_int32_t */int min;
    /**
     * Latest value
     */
    public /* pj_int32_t */int last;
    /**
     * Mean
     */
    public /* pj_int32_t */int mean;
    /**
     * fmean_ and m2_ have no getters; read the public fields directly.
     */
    public /* volatile float */float fmean_;
    public /* volatile double */double m2_;

    public pj_math_stat() {
    }

    /**
     * Order must match the native layout. With 8-byte double alignment, the five ints take offsets
     * 0 to 16, fmean_ sits at 20, m2_ at 24, and the size is 32.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("n", "max", "min", "last", "mean", "fmean_", "m2_");
    }

    /**
     * Arguments follow the same order as getFieldOrder.
     */
    public pj_math_stat(final /* pj_int32_t */int n, final /* pj_int32_t */int max, final /* pj_int32_t */int min,
            final /* pj_int32_t */int last, final /* pj_int32_t */int mean, final /* volatile float */float fmean_,
            final /* volatile double */double m2_) {
        this.n = n;
        this.max = max;
        this.min = min;
        this.last = last;
        this.mean = mean;
        this.fmean_ = fmean_;
        this.m2_ = m2_;
    }

    public static class ByReference extends pj_math_stat implements Structure.ByReference {
    }

    public static class ByValue extends pj_math_stat implements Structure.ByValue {
    }

    /**
     * @return the last
     */
    public int getLast() {
        return last;
    }

    /**
     * @return the max
     */
    public int getMax() {
        return max;
    }

    /**
     * @return the mean
     */
    public int getMean() {
        return mean;
    }

    /**
     * @return the min
     */
    public int getMin() {
        return min;
    }
}
