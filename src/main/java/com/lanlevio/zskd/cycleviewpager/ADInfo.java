/*
 * Holds a banner's url and content text, both starting as empty strings.
 */
package com.lanlevio.zskd.cycleviewpager;

/**
 * 广告(banner)信息
 */
public class ADInfo {

	String url = "";
	String content = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
