/*
 * Holds one category with its id, name, parent id and sort id, plus a subcategory list that the
 * constructor creates empty.
 */
package com.talletia.weidian.bean;

import java.util.ArrayList;

public class Category {
    public String categoryId = null;
    public String categoryName = null;
    public String categoryParentId = null;
    public String categorySortId = null;
    public ArrayList<SubCategory> subcategory = null;

    public Category() {
        subcategory = new ArrayList<SubCategory>();
    }
}
