/*
 * An empty fragment that adds nothing to BaseFragment's behavior.
 */
package com.talletia.weidian.activity;

public class MainFragment extends BaseFragment {}
