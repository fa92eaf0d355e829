package com.lm.robin.bean;

/**
 * 话题
 */
public class Topic {
}
