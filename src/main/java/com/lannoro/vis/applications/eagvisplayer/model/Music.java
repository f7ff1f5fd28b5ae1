package com.lannoro.vis.applications.eagvisplayer.model;

/**
 * 音乐列表项（列表片段里只作元素类型）
 */
public class Music {
}
