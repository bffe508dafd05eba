/*
 * Pairs each device kind with a text name and an integer code from 0 to 4.
 */
package com.vallazo.fs.constants

enum class DeviceType constructor(var desc: String, var value: Int) {
    UNDEFINED("Undefined", 0),//未定义
    ANDROID("Android", 1),//Android设备
    IOS("Ios", 2),//Ios设备
    PORTAL_SITE("PortalSite", 3),//注册门户站点
    ADMIN_SITE("AdminSite", 4),//管理站点
}
