/*
 * Subcategory id, name, parent and sort ids; only the parent id defaults to empty rather than
 * null.
 */
package com.talletia.weidian.bean;

public class SubCategory {

    public String subCategoryId = null;
    public String subCategoryName = null;
    public String subCategoryParentId = "";
    public String subCategorySortId = null;
}
