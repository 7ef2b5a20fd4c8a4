// Stand-in for ShareSDK's QQ platform.
package cn.sharesdk.tencent.qq;

public class QQ {
}
