package com.galbeto.threefan.bean;

/**
 * A city row of the location dialogs, sorted by name (case-insensitive) so the letter index finds each
 * initial's block.
 */
public class CityBean implements Comparable<CityBean> {
    private String name;
    private int citId;
    private String firstSpell;
    private boolean selected;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCitId() { return citId; }
    public void setCitId(int citId) { this.citId = citId; }
    public String getFirstSpell() { return firstSpell; }
    public void setFirstSpell(String firstSpell) { this.firstSpell = firstSpell; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int compareTo(CityBean o) { return name.compareToIgnoreCase(o.name); }
}
