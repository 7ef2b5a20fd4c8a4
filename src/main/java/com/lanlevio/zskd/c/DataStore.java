/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.lanlevio.zskd.c;

/**
 * FullActivity 的数据存放
 */
public class DataStore {

	public DataStore() {
	}
}
