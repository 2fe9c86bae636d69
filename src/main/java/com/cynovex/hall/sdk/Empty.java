package com.cynovex.hall.sdk;

/**
 * 默认的空Sdk实现类
 * 这个类只纯粹的实现和ISdk接口相同的方法，方法中什么具体功能都没有
 */
public class Empty extends SdkImp
{

}
