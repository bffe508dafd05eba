/*
 * Pairs each SMS-code purpose with a Chinese description and an integer value from 0 to 3.
 */
package com.vallazo.fs.constants

enum class SmsCodeBehavior constructor(var desc: String, var value: Int) {
    UNDEFINED("未定义", 0), //申请短信验证码的行为：
    REGISTER("注册", 1),    //注册
    FORGET_PWD("忘记密码", 2),    //忘记密码
    MODIFY_PHONE("修改手机号", 3),    //修改手机号
}
