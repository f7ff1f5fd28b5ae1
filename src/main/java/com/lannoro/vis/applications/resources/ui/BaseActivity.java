package com.lannoro.vis.applications.resources.ui;

/**
 * 播放器、启动页、欢迎页的基类：即 resources.base.BaseActivity。
 */
public class BaseActivity extends com.lannoro.vis.applications.resources.base.BaseActivity {
}
