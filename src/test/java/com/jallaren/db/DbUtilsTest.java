package com.jallaren.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallaren.antivirus.scan.resultdb.ResultDbConfig;
import com.jallaren.antivirus.scan.resultdb.VirusResultItem;
import com.jallaren.db.sqlite.Selector;
import com.jallaren.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * DbUtils driven the way VirusResultStore drives it, on the result database.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

	private DbUtils utils;

	@Before
	public void setUp() {
		utils = DbUtils.create(new ResultDbConfig(RuntimeEnvironment.getApplication()));
		// Start each test from an empty table, whatever an earlier test left.
		utils.dropTable(VirusResultItem.class);
	}

	private static VirusResultItem item(String packageName, String fullPath, long size) {
		VirusResultItem item = new VirusResultItem();
		item.setPackageName(packageName);
		item.setFullPath(fullPath);
		item.setDesc("desc of " + packageName);
		item.setDeleted(true);
		item.setType(2);
		item.setClassify("payment");
		item.setFilesize(size);
		return item;
	}

	@Test
	public void saveThenFindByWhere() {
		VirusResultItem a = item("com.a", null, 5000000000L);
		utils.save(a);
		utils.save(item("com.b", "/sdcard/b.apk", 7));
		assertTrue(a.getId() > 0);

		WhereBuilder b = WhereBuilder.b();
		b.and("fullPath", "=", null);
		b.and("packageName", "=", "com.a");
		List<VirusResultItem> found = utils.findAll(Selector.from(VirusResultItem.class).where(b));
		assertEquals(1, found.size());
		VirusResultItem row = found.get(0);
		assertEquals(a.getId(), row.getId());
		assertNull(row.getFullPath());
		assertEquals("desc of com.a", row.getDesc());
		assertTrue(row.isDeleted());
		assertFalse(row.isNativeEngineVirus());
		assertEquals(2, row.getType());
		assertEquals("payment", row.getClassify());
		assertEquals(5000000000L, row.getFilesize());

		WhereBuilder bySize = WhereBuilder.b();
		bySize.and("filesize", "=", Long.valueOf(7));
		assertEquals("com.b", ((VirusResultItem) utils.findAll(Selector.from(VirusResultItem.class).where(bySize)).get(0)).getPackageName());
		assertEquals(2, utils.findAll(Selector.from(VirusResultItem.class)).size());
	}

	@Test
	public void deleteRemovesOnlyMatchingRows() {
		utils.save(item("com.a", "/sdcard/a1.apk", 1));
		utils.save(item("com.a", "/sdcard/a2.apk", 2));
		utils.save(item("com.b", "/sdcard/b.apk", 3));

		WhereBuilder b = WhereBuilder.b();
		b.and("packageName", "=", "com.a");
		utils.delete(VirusResultItem.class, b);

		List<VirusResultItem> left = utils.findAll(Selector.from(VirusResultItem.class));
		assertEquals(1, left.size());
		assertEquals("com.b", left.get(0).getPackageName());
	}

	@Test
	public void dropTableEmptiesAndTableComesBack() {
		utils.save(item("com.a", "/sdcard/a.apk", 1));
		utils.dropTable(VirusResultItem.class);
		assertEquals(0, utils.findAll(Selector.from(VirusResultItem.class)).size());
		utils.save(item("com.c", "/sdcard/c.apk", 1));
		assertEquals(1, utils.findAll(Selector.from(VirusResultItem.class)).size());
	}
}
