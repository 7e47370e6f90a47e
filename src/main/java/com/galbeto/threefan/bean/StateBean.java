package com.galbeto.threefan.bean;

/**
 * A state row of the location dialogs, sorted by name (case-insensitive) so the letter index finds each
 * initial's block.
 */
public class StateBean implements Comparable<StateBean> {
    private String name;
    private int sttId;
    private String firstSpell;
    private boolean selected;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSttId() { return sttId; }
    public void setSttId(int sttId) { this.sttId = sttId; }
    public String getFirstSpell() { return firstSpell; }
    public void setFirstSpell(String firstSpell) { this.firstSpell = firstSpell; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int compareTo(StateBean o) { return name.compareToIgnoreCase(o.name); }
}
