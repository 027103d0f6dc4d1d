/*
 * Data-access contract in which records, keys and results all pass as strings, with paging and
 * ordering supplied to find.
 */
package delicacy.common;

public interface GenericDao {
	public String find(String jsonData, int currentPage, int pageLines, String orderBy) throws Exception;
	public String findUsingKey(String keyValue) throws Exception;
	public String save(String jsonData) throws Exception;
	public String update(String jsonData) throws Exception;
	public String delete(String jsonData) throws Exception;
	public String saveOrUpdate(String jsonData) throws Exception;
}
