/*
 * Holds one page of query results: a page size fixed at construction, a 1-based page number, the
 * total record count and the records on the current page. It computes the page count from the size
 * and the total.
 */
package com.tordevo.plugin.spring.comp;

import java.util.List;

/**
 * 分页信息
 */
public class Page<T> {

	/**
	 * There is no setter, so the size can only be set through a constructor.
	 */
	private int pageSize;

	// 从1开始
	private int pageNum = 1;

	private int recordCount;

	/**
	 * Stays null until setRecords is called.
	 */
	private List<T> records;

	public Page(int pageSize) {
		this.pageSize = pageSize;
	}

	public Page(int pageSize, int pageNum) {
		this.pageSize = pageSize;
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public List<T> getRecords() {
		return records;
	}

	public void setRecords(List<T> records) {
		this.records = records;
	}

	// 总页数
	public int getPageCount() {
		// Rounds up: 21 records with a size of 10 give (21+9)/10 = 3 pages, 0 records give 0, and
		// a size of 0 or less gives 0 instead of dividing by zero.
		return pageSize <= 0 ? 0 : (recordCount + pageSize - 1) / pageSize;
	}
}
