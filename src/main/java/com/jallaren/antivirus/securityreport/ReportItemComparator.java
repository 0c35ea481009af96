package com.jallaren.antivirus.securityreport;

import java.util.Comparator;

/**
 * This class is the default comparator for the contents of report, which
 * orders items by level and then by report id, both descending
 * 
 * 
 */
class ReportItemComparator implements Comparator {
	final SecurityReportManager manager;
	ReportItemComparator(SecurityReportManager manager) {
		this.manager = manager;
	}
	/**
	 * Returns 1 to place object1 after object2 (lower level, or same level with a lower report
	 * id), 0 for the same level and report id, else -1.
	 */
	public int compareItems(BaseReport object1, BaseReport object2) {
		int value = -1;
		int level1 = object1.getCurrentLevel().ordinal();
		int level2= object2.getCurrentLevel().ordinal();
		// level ordinal 2 is sorted as 3, on either side
		if(level1 == 2){
			level1 = 3;
		}
		if(level2 == 2){
			level2 = 3;
		}
		if (level1 <= level2){
			if(level1 < level2){
				value = 1;
			}else if(object1.getReportId() < object2.getReportId()){
				value = 1;
			}else if(object1.getReportId() == object2.getReportId()){
				value = 0;
			}
		}
		return value;
	}

	public int compare(Object object1, Object object2) {
		return compareItems((BaseReport) object1, (BaseReport) object2);
	}

}
