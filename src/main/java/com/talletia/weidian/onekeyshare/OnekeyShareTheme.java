/*
 * Two theme constants, CLASSIC and SKYBLUE, with no fields or behaviour.
 */
package com.talletia.weidian.onekeyshare;

public enum OnekeyShareTheme
{
	CLASSIC,SKYBLUE
}
