/*
 * Computes the page count from page size and total.
 */
package com.lannoro.vis.applications.resources.utils;

/**
 * 分页：每页条数与总条数得出页数
 */
public class Pageable {
    private final int pageSize;
    private final int total;

    public Pageable(int pageSize, int total) {
        this.pageSize = pageSize;
        this.total = total;
    }

    /**
     * Rounds up: 25 items at 10 per page give 3 pages, and 0 items give 0. pageSize must be
     * positive.
     */
    public int getPages() {
        return (total + pageSize - 1) / pageSize;
    }
}
