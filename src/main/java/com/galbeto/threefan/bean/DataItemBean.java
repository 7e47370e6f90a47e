package com.galbeto.threefan.bean;

import java.io.Serializable;

/**
 * A labelled value (gender, country/state/city, list choices): JSON {value, text}.
 */
public class DataItemBean implements Serializable {
    private String text;
    private int value;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
}
