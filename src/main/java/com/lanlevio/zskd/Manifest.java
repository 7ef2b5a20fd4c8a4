/*
 * Defines one string constant naming the app's push-message permission.
 */
package com.lanlevio.zskd;

/**
 * Manifest 资源文件
 */
public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.lanlevio.zskd.permission.JPUSH_MESSAGE";
  }
}
