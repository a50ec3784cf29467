/*
 * Holds a contact's name in one private field with no accessors.
 */
package com.talletia.weidian.util;

public class ItemContacts {

	// 姓名
	private String name;

}
