/*
 * Supplies the database settings for the scan-result store: the file name and schema version are
 * fixed here, while context, upgrade listener and storage path are passed unchanged to the
 * DbUtils.DaoConfig base.
 */
package com.jallaren.antivirus.scan.resultdb;

import android.content.Context;

import com.jallaren.db.DbUtils;

public class ResultDbConfig extends DbUtils.DaoConfig {

	public ResultDbConfig(Context context) {
		super(context);
	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	@Override
	public String getDbName() {
		return "cloudapkinfo.db";
	}

	@Override
	public DbUtils.DbUpgradeListener getDbUpgradeListener() {
		return super.getDbUpgradeListener();
	}

	/**
	 * Returns a constant, so setDbVersion below does not change what this getter reports;
	 * setDbName relates to getDbName in the same way.
	 */
	@Override
	public int getDbVersion() {
		return 5;
	}

	@Override
	public String getSdCardPath() {
		return super.getSdCardPath();
	}

	@Override
	public void setDbName(String dbName) {
		super.setDbName(dbName);
	}

	@Override
	public void setDbUpgradeListener(DbUtils.DbUpgradeListener listener) {
		super.setDbUpgradeListener(listener);
	}

	@Override
	public void setDbVersion(int version) {
		super.setDbVersion(version);
	}

	@Override
	public void setSdCardPath(String path) {
		super.setSdCardPath(path);
	}

}
