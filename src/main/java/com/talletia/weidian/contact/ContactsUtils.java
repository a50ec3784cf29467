/*
 * Filters a contact list by a typed query and returns the matches as a new list in their original
 * order; the given list is only read.
 */
package com.talletia.weidian.contact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 联系人搜索
 */
public class ContactsUtils {

    /**
     * 数字按号码匹配，其他按姓名、简拼、全拼匹配
     */
    public static ArrayList<SortModel> onSearch(String input, ArrayList<SortModel> all) {
        ArrayList<SortModel> result = new ArrayList<SortModel>();
        // Spaces and hyphens are removed from the query and from stored numbers, so "138-0013"
        // matches a stored "138 0013 8000".
        String str = input.replaceAll("[\\s-]", "");
        if (str.length() == 0) {
            return result;
        }
        // A query of only digits and plus signs searches numbers alone; anything else matches the
        // name case-sensitively and both spellings case-insensitively.
        boolean isNumber = str.matches("[0-9+]+");
        String upper = str.toUpperCase(Locale.US);
        for (SortModel model : all) {
            if (isNumber) {
                if (model.number != null && model.number.replaceAll("[\\s-]", "").contains(str)) {
                    result.add(model);
                }
            } else if ((model.name != null && model.name.contains(str))
                    || model.sortToken.simpleSpell.toUpperCase(Locale.US).contains(upper)
                    || model.sortToken.wholeSpell.toUpperCase(Locale.US).contains(upper)) {
                result.add(model);
            }
        }
        return result;
    }
}
