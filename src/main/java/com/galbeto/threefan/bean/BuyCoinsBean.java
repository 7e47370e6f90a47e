package com.galbeto.threefan.bean;

/**
 * One coin pack of the buy-coins grid; icon is a drawable id.
 */
public class BuyCoinsBean {
    private int count;
    private int icon;
    private String price;
    private String save;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSave() { return save; }
    public void setSave(String save) { this.save = save; }
}
