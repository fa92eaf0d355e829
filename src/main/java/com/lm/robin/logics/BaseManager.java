/*
 * Base for the logic managers: holds a BaseLogic for requests and a Page that tracks the page
 * number, page count and a page size of 10.
 */
package com.lm.robin.logics;

import com.bm.corelibs.logic.BaseLogic;

public class BaseManager {

	protected BaseLogic logic = new BaseLogic();
	protected Page page = new Page();

	/**
	 * Only the page count is set here; the page number is left as it is.
	 */
	public void setMaxPage(int pageCount) {
		page.pageCount = pageCount;
	}

	public static class Page {
		public int pageNo = 0;
		public int pageCount = 0;
		public int pageSize = 10;
	}
}
