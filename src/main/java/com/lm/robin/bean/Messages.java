package com.lm.robin.bean;

/**
 * 私信
 */
public class Messages {
}
