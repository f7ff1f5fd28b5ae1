/*
 * Declares work to run at start and at finish.
 */
package com.lannoro.vis.applications.resources.interfaces;

public interface IStartingEngding {

    /**
     * 在开始时需要一直执行的功能
     */
    void start();

    /**
     * 在结束时一定需要执行的功能
     */
    void finish();
}
