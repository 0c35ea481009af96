/*
 * Stores virus scan results in the database that ResultDbConfig describes and turns stored rows
 * back into ResultItem objects. Each operation opens DbUtils with a new ResultDbConfig and catches
 * every Exception, prints it and continues, so a failed lookup returns false or an empty list
 * rather than throwing. loadVirusItems keeps only rows whose package is still installed or whose
 * file still exists. saveItem reads through it to find a matching entry, deletes that entry and
 * then inserts the merged result.
 */
package com.jallaren.antivirus.scan.resultdb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.db.DbUtils;
import com.jallaren.db.sqlite.Selector;
import com.jallaren.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirusResultStore {

	public VirusResultStore() {

	}

	/**
	 * Package rows are kept only if PackageManager still knows the package, and their programName
	 * is refreshed from the installed app label. File rows are kept only if the path exists, and
	 * rows of any other type are dropped. Skipped rows stay in the database.
	 */
	public static List loadVirusItems(Context context) {
		PackageManager mPManager = context.getPackageManager();
		List listResult = new ArrayList();
		List list = new ArrayList();
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			list = utils.findAll(Selector.from(VirusResultItem.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// findAll may return null, so list is checked again after the query.
		if(list != null && list.size() > 0) {
			for(int i=0,len=list.size();i<len;i++) {
				VirusResultItem item = (VirusResultItem)list.get(i);
				if(item.getType() == VirusItem.VIRUS_PACKAGE) {
					try {
						ApplicationInfo info = mPManager.getApplicationInfo(item.getPackageName(), PackageManager.GET_ACTIVITIES);
						item.setProgramName(info.loadLabel(mPManager).toString());
						addToList(listResult,item);
					} catch (NameNotFoundException notFoundException) {
						notFoundException.printStackTrace();
					}
				} else if(item.getType() == VirusItem.VIRUS_FILE) {
					if(AppHelper.fileExists(item.getFullPath())) {
						addToList(listResult,item);
					}
				}
			}
		}
		return listResult;
	}

	/**
	 * Removes every row for the package, whatever its path or size.
	 */
	public static void deleteByPackage(Context context, String packageName) {
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			WhereBuilder b = WhereBuilder.b();
			b.and("packageName", "=", packageName);
			utils.delete(VirusResultItem.class, b);
		} catch (Exception dbException) {
			dbException.printStackTrace();
		}
	}

	/**
	 * Copies the row's fields into a new ResultItem; a null list is ignored.
	 */
	private static void addToList(List list,VirusResultItem item) {
		if(list != null) {
			ResultItem rItem = new ResultItem(item.getPackageName(),item.getFullPath(),item.getVirusName(),item.getCategory(),item.getDescription(),
					item.getDesc(),item.getCloudsecurityDesc(),item.isDeleted(),item.getType(),item.getResultType(),item.isNativeEngineVirus(),
					item.getClassify(),item.getProgramName(),item.getFilesize());
			list.add(rItem);
		}
	}

	/**
	 * True only when a row matches both fullPath and packageName and also has the same file size;
	 * for example, the same path with a changed size returns false.
	 */
	public static boolean existsInDb(Context context, ResultItem item) {
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			WhereBuilder b = WhereBuilder.b();
			b.and("fullPath", "=", item.fullPath);
			b.and("packageName", "=", item.packageName);
			List list = utils.findAll(Selector.from(VirusResultItem.class).where(b));
			if(list != null && list.size() > 0) {
				for(int i=0,len=list.size();i<len;i++) {
					VirusResultItem rItem = (VirusResultItem)list.get(i);
					if(item.fileSize == rItem.getFilesize()) {
						return true;
					}
				}
			}
		} catch (Exception dbException) {
			dbException.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches on package name alone; any row with that package and exactly this size counts.
	 */
	public static boolean existsWithSize(Context context, String packageName, long size) {
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			WhereBuilder b = WhereBuilder.b();
			b.and("packageName", "=", packageName);
			List list = utils.findAll(Selector.from(VirusResultItem.class).where(b));
			if(list != null && list.size() > 0) {
				for(int i=0,len=list.size();i<len;i++) {
					VirusResultItem item = (VirusResultItem)list.get(i);
					if(item.getFilesize() == size) {
						return true;
					}
				}
			}
		} catch (Exception dbException) {
			dbException.printStackTrace();
		}
		return false;
	}

	/**
	 * Drops the whole table rather than deleting its rows.
	 */
	public static void clearAll(Context context) {
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			utils.dropTable(VirusResultItem.class);
		} catch (Exception dbException) {
			dbException.printStackTrace();
		}
	}

	/**
	 * Items with neither package nor path, and leak results, are not stored. For a native-engine
	 * item, an equal stored entry is removed first. If that entry came from the cloud (not native,
	 * and its cloud description is non-empty and not the text "null"), the stored entry is
	 * inserted again in place of the new one, so the cloud verdict is kept.
	 */
	public static void saveItem(Context context, ResultItem item) {
		if(item.packageName == null && item.fullPath == null) {
			return;
		}
		if(item.resultType == ResultItem.RESULTLEAK) {
			return;
		}
		// Matching goes through loadVirusItems, so only entries whose app or file still exists can
		// be found and replaced.
		List resultList = loadVirusItems(context);
		if(item.isNativeEngineVirus) {
			Iterator iter = resultList.iterator();
			while (iter.hasNext()) {
				ResultItem tarItem = (ResultItem)iter.next();
				if(tarItem.equals(item)) {
					// next check which one to keep if it's the same
					if(!tarItem.isNativeEngineVirus && tarItem.cloudsecurityDesc != null && tarItem.cloudsecurityDesc.length() > 0 && !tarItem.cloudsecurityDesc.equalsIgnoreCase("null")) {
						item = tarItem;
					}
					deleteItem(context,tarItem);
					// Only the first equal entry is handled.
					break;
				}
			}
		}
		// if no cloud desc found, mark this item as native engine found item
		if(!item.isNativeEngineVirus && (item.cloudsecurityDesc == null || (item.cloudsecurityDesc != null && item.cloudsecurityDesc.length() == 0)
				|| (item.cloudsecurityDesc != null && item.cloudsecurityDesc.equalsIgnoreCase("null")))) {
			// Example: a cloudsecurityDesc of "" or "NULL" sets the flag, while a non-empty
			// description such as "Trojan" leaves it false.
			item.isNativeEngineVirus = true;
		}
		insertItem(context,item);
	}

	/**
	 * Deletes every row that shares both the item's path and its package.
	 */
	private static void deleteItem(Context context,ResultItem item) {
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			WhereBuilder b = WhereBuilder.b();
			b.and("fullPath", "=", item.fullPath);
			b.and("packageName", "=", item.packageName);
			utils.delete(VirusResultItem.class, b);
		} catch (Exception dbException) {
			dbException.printStackTrace();
		}
	}

	/**
	 * Copies the item into a new row field by field. programName is not stored; loadVirusItems
	 * fills it in for package rows from the installed app label.
	 */
	private static void insertItem(Context context,ResultItem item) {
		try {
			DbUtils utils = DbUtils.create(new ResultDbConfig(context));
			VirusResultItem rItem = new VirusResultItem();
			rItem.setPackageName(item.packageName);
			rItem.setFullPath(item.fullPath);
			rItem.setVirusName(item.virusName);
			rItem.setCategory(item.category);
			rItem.setDescription(item.description);
			rItem.setDesc(item.desc);
			rItem.setCloudsecurityDesc(item.cloudsecurityDesc);
			rItem.setDeleted(item.isDeleted);
			rItem.setType(item.type);
			rItem.setResultType(item.resultType);
			rItem.setNativeEngineVirus(item.isNativeEngineVirus);
			rItem.setClassify(item.classify.toString());
			rItem.setFilesize(item.fileSize);
			utils.save(rItem);
		} catch (Exception dbException) {
			dbException.printStackTrace();
		}
	}
}
