/*
 * Plain bean holding a display name and the letters whose first character SortAdapter groups it
 * under.
 */
package com.lanlevio.zskd.px;

/**
 * 按首字母排序的列表项：名称和它的首字母
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
