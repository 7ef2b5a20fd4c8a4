// Stand-in for ShareSDK's WechatMoments platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
}
