/*
 * Carries no fields or behaviour; only a no-argument constructor.
 */
package com.talletia.weidian.bean;

/**
 * 个人资料
 */
public class ProfileInfo {

	public ProfileInfo() {

	}
}
