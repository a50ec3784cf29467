/*
 * Holds one business entry with its name and sort id, plus a subcategory list that starts empty.
 */
package com.talletia.weidian.bean;

import java.util.ArrayList;

public class Business {
    public String id = null;
    public String businessName = null;
    public String businessSortId = null;
    public ArrayList<SubCategory> subcategory = null;

    public Business() {
        subcategory = new ArrayList<SubCategory>();
    }
}
