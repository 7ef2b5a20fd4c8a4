// Stand-in for ShareSDK's Wechat platform.
package cn.sharesdk.wechat.friends;

public class Wechat {
}
