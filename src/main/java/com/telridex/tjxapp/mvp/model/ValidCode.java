package com.telridex.tjxapp.mvp.model;

/**
 * 发送验证码的结果
 */
public class ValidCode {

}
