package delicacy.system.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import delicacy.common.CommonUtils;
import delicacy.common.DatabaseSchema;
import delicacy.common.Table;
import delicacy.system.bean.BaseFileTransferProgress;

// Rows of file_transfer_progress through its DAO; every row carries a key prefix of its own
class FileTransferProgressDbTest {

	@BeforeAll
	static void systemTables() throws Exception {
		DatabaseSchema.checkSystemTables(Table.generateTable(Paths.get(FileTransferProgressDbTest.class.getResource("/delicacy/system/system-schema.xml").toURI()).toString()));
	}

	static String prefix() {
		return "t7d" + System.nanoTime();
	}

	static List<Integer> saveRows(String p, int n) throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			FileTransferProgress dao = new FileTransferProgress();
			dao.setFileTransferKey(p + i);
			dao.setStatus(i % 2);
			dao.setFileKey("f" + i);
			assertEquals(1, dao.save());
			ids.add(dao.getFileTransferProgressId());
		}
		return ids;
	}

	static Map<String, Object> row(Integer id) throws Exception {
		return CommonUtils.selectOne("select file_transfer_key, file_key, status from file_transfer_progress where file_transfer_progress_id = ?", id);
	}

	@Test
	void saveAndReadBackWithACondition() throws Exception {
		String p = prefix();
		List<Integer> ids = saveRows(p, 3);
		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("=", p + 1);
		BaseFileTransferProgress b = dao.executeQueryOneRow();
		assertEquals(ids.get(1), b.getFileTransferProgressId());
		assertEquals("{\"fileTransferProgressId\":" + ids.get(1) + ",\"fileTransferKey\":\"" + p + "1\",\"fileKey\":\"f1\",\"status\":1}", b.toJSON());
	}

	@Test
	void keysLoadAndUpdateOfChangedColumns() throws Exception {
		String p = prefix();
		List<Integer> ids = saveRows(p, 3);
		assertTrue(ids.get(0) < ids.get(1) && ids.get(1) < ids.get(2));
		FileTransferProgress dao = new FileTransferProgress();
		dao.setFileTransferProgressId(ids.get(2));
		assertTrue(dao.load());
		assertEquals(p + 2, dao.getFileTransferKey());
		assertEquals(0, dao.update());
		// a column changed by someone else is kept: the update sets only the DAO's changed column
		CommonUtils.executeUpdate("update file_transfer_progress set file_key = ? where file_transfer_progress_id = ?", "other", ids.get(2));
		dao.setStatus(7);
		assertEquals(1, dao.update());
		assertEquals(Map.of("fileTransferKey", p + 2, "fileKey", "other", "status", 7), row(ids.get(2)));
		dao = new FileTransferProgress();
		dao.setFileTransferProgressId(-1);
		assertFalse(dao.load());
	}

	@Test
	void saveOrUpdateByKeyAndByColumn() throws Exception {
		String p = prefix();
		List<Integer> ids = saveRows(p, 2);
		BaseFileTransferProgress b = new BaseFileTransferProgress();
		b.setFileTransferProgressId(ids.get(0));
		b.setStatus(9);
		assertEquals(1, new FileTransferProgress().saveOrUpdate(b));
		assertEquals(Map.of("fileTransferKey", p + 0, "fileKey", "f0", "status", 9), row(ids.get(0)));
		b = new BaseFileTransferProgress();
		b.setFileTransferKey(p + "n");
		b.setStatus(3);
		assertEquals(1, new FileTransferProgress().saveOrUpdate(b));
		assertNotNull(b.getFileTransferProgressId());
		b = new BaseFileTransferProgress();
		b.setFileTransferKey(p + "n");
		b.setStatus(4);
		assertEquals(1, new FileTransferProgress().saveOrUpdate(b, "file_transfer_key"));
		assertEquals(List.of(Map.of("status", 4)), CommonUtils.executeQuery("select status from file_transfer_progress where file_transfer_key = ?", p + "n"));
	}

	@Test
	void pagingCountingAndDeleting() throws Exception {
		String p = prefix();
		List<Integer> ids = saveRows(p, 5);
		Set<String> seen = new TreeSet<>();
		for (int page = 1; page <= 3; page++) {
			FileTransferProgress dao = new FileTransferProgress();
			dao.setConditionFileTransferKey("like", p + "%");
			dao.setCurrentPage(page);
			dao.setPageLines(2);
			List<BaseFileTransferProgress> l = dao.conditionalLoad();
			assertEquals(page < 3 ? 2 : 1, l.size());
			assertEquals(5, dao.getTotalLines());
			assertEquals(3, dao.getTotalPages());
			l.forEach(b -> seen.add(b.getFileTransferKey()));
		}
		assertEquals(Set.of(p + 0, p + 1, p + 2, p + 3, p + 4), seen);

		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("like", p + "%");
		dao.setConditionStatus("=", 1);
		assertEquals(2, dao.countRows());
		assertTrue(dao.isExist());
		dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("=", p + "x");
		assertEquals(0, dao.countRows());
		assertFalse(dao.isExist());

		dao = new FileTransferProgress();
		dao.setFileTransferProgressId(ids.get(0));
		assertEquals(1, dao.delete());
		assertEquals(0, new FileTransferProgress().conditionalDelete());
		dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("like", p + "%");
		dao.setConditionStatus("=", 1);
		assertEquals(2, dao.conditionalDelete());
		assertEquals(List.of(Map.of("fileTransferKey", p + 2), Map.of("fileTransferKey", p + 4)),
				CommonUtils.executeQuery("select file_transfer_key from file_transfer_progress where file_transfer_key like ? order by 1", p + "%"));
	}

	@Test
	void pageCountsOfConditionsWithTheSameHashSum() throws Exception {
		String p = prefix();
		saveRows(p, 5);
		// hash(p + "$") + 1 == hash(p + "%") + 0: a sum of the condition hashes gives both one cache entry
		int[] totals = new int[2];
		for (int i = 0; i < 2; i++) {
			FileTransferProgress dao = new FileTransferProgress();
			dao.setConditionFileTransferKey("like", p + (i == 0 ? "%" : "$"));
			dao.addCondition("status", "=", i);
			dao.setCurrentPage(1);
			dao.conditionalLoad();
			totals[i] = dao.getTotalLines();
		}
		assertArrayEquals(new int[] { 3, 0 }, totals);
	}

	@Test
	void selectODataBindsTheFilterValues() throws Exception {
		String p = prefix();
		saveRows(p, 6);
		BaseFileTransferProgress bean = new BaseFileTransferProgress();
		bean.setSelectFields("file_transfer_key,file_key");
		bean.setConditions("status eq 1 and file_key ne 'f1'");
		bean.setOrderBy__("file_transfer_key desc");
		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("like", p + "%");
		assertEquals(List.of(Map.of("fileTransferKey", p + 5, "fileKey", "f5"), Map.of("fileTransferKey", p + 3, "fileKey", "f3")), dao.selectOData(bean));
	}

	@Test
	void saveList() throws Exception {
		String p = prefix();
		List<BaseFileTransferProgress> l = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			BaseFileTransferProgress b = new BaseFileTransferProgress();
			b.setFileTransferKey(p + i);
			b.setTransferPercent(new BigDecimal("12.5"));
			b.setIsUpload(i == 1);
			l.add(b);
		}
		assertEquals(3, new FileTransferProgress().save(l));
		assertEquals(List.of(Map.of("fileTransferKey", p + 0, "transferPercent", new BigDecimal("12.5000"), "isUpload", false),
				Map.of("fileTransferKey", p + 1, "transferPercent", new BigDecimal("12.5000"), "isUpload", true),
				Map.of("fileTransferKey", p + 2, "transferPercent", new BigDecimal("12.5000"), "isUpload", false)),
				CommonUtils.executeQuery("select file_transfer_key, transfer_percent, is_upload from file_transfer_progress where file_transfer_key like ? order by 1", p + "%"));
	}
}
