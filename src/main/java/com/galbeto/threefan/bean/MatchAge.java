package com.galbeto.threefan.bean;

import java.io.Serializable;

/**
 * Age range of the filter.
 */
public class MatchAge implements Serializable {
    private int min;
    private int max;

    public int getMin() { return min; }
    public void setMin(int min) { this.min = min; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }
}
