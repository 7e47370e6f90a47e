package com.galbeto.threefan.bean;

/**
 * A country row of the location dialogs, sorted by name (case-insensitive) so the letter index finds each
 * initial's block.
 */
public class CountryBean implements Comparable<CountryBean> {
    private String name;
    private String code;
    private int couId;
    private String firstSpell;
    private boolean selected;

    public CountryBean(String name, String code, int couId, String firstSpell) {
        this.name = name;
        this.code = code;
        this.couId = couId;
        this.firstSpell = firstSpell;
    }

    public String getName() { return name; }
    public int getCouId() { return couId; }
    public String getFirstSpell() { return firstSpell; }
    public void setFirstSpell(String firstSpell) { this.firstSpell = firstSpell; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int compareTo(CountryBean o) { return name.compareToIgnoreCase(o.name); }
}
