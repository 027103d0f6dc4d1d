/*
 * Carries the page number, page size and an extra condition string for a paged query, and can
 * build itself from a map of named values.
 */
package delicacy.common;

import java.util.Map;

public class PaginationParameter {
	//当前页
	private int currentPage = 0;
	//每页记录数
	private int pageSize = 0;
	//追加的条件
	private String condition;
	
	/**
	 * Returns null when none of currentPage, pageSize, addtionalCondition or pageLines holds a
	 * non-null value; otherwise any missing number stays 0 and the condition stays null. pageLines
	 * is read after pageSize, so it wins when both are given: pageSize 10 and pageLines 25 give
	 * 25.
	 */
	public static PaginationParameter generateFromMap(Map<String,Object> params) {
		boolean found = false;
		int currentPage = 0;
		int pageSize = 0;
		String condition = null;
		Object val = null;
		if((val = params.get("currentPage")) != null) {
			currentPage = BaseHelpUtils.getIntValue(val);
			found = true;
		}
		if((val = params.get("pageSize")) != null) {
			pageSize = BaseHelpUtils.getIntValue(val);
			found = true;
		}
		if((val = params.get("addtionalCondition")) != null) {
			condition = BaseHelpUtils.getString(val);
			found = true;
		}
		if((val = params.get("pageLines")) != null) {
			pageSize = BaseHelpUtils.getIntValue(val);
			found = true;
		}
		if(!found)
			return null;
		PaginationParameter pp = new PaginationParameter();
		pp.setCondition(condition);
		pp.setCurrentPage(currentPage);
		pp.setPageSize(pageSize);
		return pp;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	
}
