package com.lm.robin.bean;

/**
 * 版本信息
 */
public class VersionBean {
}
