/*
 * Holds one filter checkbox's label, which is also the value sent in the filter JSON, and whether
 * it is ticked; the adapter updates it in place.
 */
package com.talverio.filter;

public class FilterModel {
    public String chckbxval;
    public boolean isSelected;

    public FilterModel(String chckbxval, boolean isSelected) {
        this.chckbxval = chckbxval;
        this.isSelected = isSelected;
    }

    public String getchckbxval() {
        return chckbxval;
    }

    public void setchckbxval(String chckbxval) {
        this.chckbxval = chckbxval;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


}
