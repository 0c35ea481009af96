/*
 * Keeps the XML software lists in the app's files directory in step with the ProtectionManager
 * database. saveAndSync writes a list through writeXmlFile and buildXml. For the three software
 * tags it then rereads the file through loadMap and replaces that category's type-0 rows in one
 * transaction. updateInstalledApps rebuilds the installed flags from PackageManager, and loadFurls
 * parses the Furls file into a set. Two numbering schemes meet here: getFileName takes a file
 * index from 0 to 4, while ProtectionManager rows use the protection categories 1, 2 and 4.
 */
package com.jallaren.antivirus.protection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.jallaren.antivirus.adapter.FeatureSwitch;
import com.jallaren.antivirus.cloud.model.bean.SoftwareItem;
import com.jallaren.antivirus.cloud.xml.parser.SoftwareListParser;
import com.jallaren.antivirus.cloud.xml.parser.XmlConstants;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ProtectionDataManager
{
	/**
	 * Maps a file index to a name under getFilesDir(). Indexes 0 to 2 are the P, F and G software
	 * libraries, 3 is Furls, and 4 is a buy-URL list whose name depends on
	 * FeatureSwitch.isChineseVersion(). Any other index falls back to the index-0 name, so 7 gives
	 * /PSoftwarelib.xml.
	 */
	private static String getFileName(int category)
	{
		String fileName = "/PSoftwarelib.xml";
		
		switch(category) 
		{
		case 0:
			fileName = "/PSoftwarelib.xml";
			break;
		case 1:
			fileName = "/FSoftwarelib.xml";
			break;
		case 2:
			fileName = "/GSoftwarelib.xml";
			break;
		case 3:
			fileName = "/Furls.xml";
			break;
		case 4:
			if(FeatureSwitch.isChineseVersion())
			{
				fileName = "/FBuyUrls_cn.xml";
			}
			else
			{
				fileName = "/FBuyUrls.xml";
			}
			break;
		}
		
		return fileName;
	}
	
	/**
	 * Root and child element names come from tag, compared case-insensitively, and any unmatched
	 * tag is written as Furls/Furl. Attributes are chosen separately: only the tag Furls gets url
	 * alone, EBuyUrls gets url, name and class, and every other tag gets the package, class and
	 * three flag attributes. Returns writer.toString() on success, or null after any exception.
	 */
	private static String buildXml(List urls, String version, String tag, Writer writer)
	{
		String result = null;

		XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			if(tag.equalsIgnoreCase("PSoftwarelib"))
			{
				// The newline and tab text nodes only lay out the file with one child per line.
				serializer.text("\n");
				serializer.startTag("", "PSoftwarelib");
			}
			else if (tag.equalsIgnoreCase("FSoftwarelib"))
			{
				serializer.text("\n");
				serializer.startTag("", "FSoftwarelib");
			}
			else if (tag.equalsIgnoreCase("GSoftwarelib"))
			{
				serializer.text("\n");
				serializer.startTag("", "GSoftwarelib");
			}
			else if (tag.equalsIgnoreCase("EBuyUrls"))
			{
				serializer.text("\n");
				serializer.startTag("", "EBuyUrls");
			}
			else
			{
				serializer.text("\n");
				serializer.startTag("", "Furls");
			}
			serializer.attribute("", "version", version);
			

			Iterator iterator = urls.iterator();
			SoftwareItem urlBean = null;
			while (iterator.hasNext())
			{
				urlBean = (SoftwareItem) iterator.next();
				if(tag.equalsIgnoreCase("PSoftwarelib"))
				{
					serializer.text("\n");
					serializer.text("\t");
					serializer.startTag("", "PSoftware");
				}
				else if (tag.equalsIgnoreCase("FSoftwarelib"))
				{
					serializer.text("\n");
					serializer.text("\t");
					serializer.startTag("", "FSoftware");
				}
				else if (tag.equalsIgnoreCase("GSoftwarelib"))
				{
					serializer.text("\n");
					serializer.text("\t");
					serializer.startTag("", "GSoftware");
				}
				else if (tag.equalsIgnoreCase("EBuyUrls"))
				{
					serializer.text("\n");
					serializer.text("\t");
					serializer.startTag("", "EBuyUrl");
				}
				else
				{
					serializer.text("\n");
					serializer.text("\t");
					serializer.startTag("", "Furl");
				}
				
				if(tag.equalsIgnoreCase("Furls"))
				{
					serializer.attribute("", XmlConstants.ATTR_URL, urlBean.getUrl());
				}
				//for EBuyUrls
				else if(tag.equalsIgnoreCase("EBuyUrls"))
				{
					serializer.attribute("", XmlConstants.ATTR_URL, urlBean.getUrl());
					serializer.attribute("", "name", urlBean.getPkgName());
					serializer.attribute("", "class", urlBean.getClassName());
				}
				else
				{
					serializer.attribute("", "pkgName", urlBean.getPkgName());
					serializer.attribute("", "class", urlBean.getClassName());
					// String concatenation turns each flag value into its text form.
					serializer.attribute("", "isAdd", urlBean.getIsAdd() + "");
					serializer.attribute("", "isDelete", urlBean.getIsDelete() + "");
					serializer.attribute("", "isNeedReport", urlBean.getIsNeedReport() + "");
				}
				
				if(tag.equalsIgnoreCase("PSoftwarelib"))
				{
					serializer.endTag("", "PSoftware");
				}
				else if (tag.equalsIgnoreCase("FSoftwarelib"))
				{
					serializer.endTag("", "FSoftware");
				}
				else if (tag.equalsIgnoreCase("GSoftwarelib"))
				{
					serializer.endTag("", "GSoftware");
				}
				else if (tag.equalsIgnoreCase("EBuyUrls"))
				{
					serializer.endTag("", "EBuyUrl");
				}
				else
				{
					serializer.endTag("", "Furl");
				}
			}

			if(tag.equalsIgnoreCase("PSoftwarelib"))
			{
				serializer.text("\n");
				serializer.endTag("", "PSoftwarelib");
			}
			else if (tag.equalsIgnoreCase("FSoftwarelib"))
			{
				serializer.text("\n");
				serializer.endTag("", "FSoftwarelib");
			}
			else if (tag.equalsIgnoreCase("GSoftwarelib"))
			{
				serializer.text("\n");
				serializer.endTag("", "GSoftwarelib");
			} else if (tag.equalsIgnoreCase("EBuyUrls"))
			{
				serializer.text("\n");
				serializer.endTag("", "EBuyUrls");
			}
			else
			{
				serializer.text("\n");
				serializer.endTag("", "Furls");
			}
			serializer.endDocument();

			// writeXmlFile tests this result only for null, to tell a failed build from a finished
			// one.
			result = writer.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parses the Furls file (index 3). It returns null when the file is missing or cannot be
	 * parsed, whereas loadMap gives an empty map for a missing file.
	 */
	public static HashSet loadFurls(Context context)
	{
		return ProtectionDataManager.loadSet(context, 3);
	}

	/**
	 * Categories 2, 1 and 4 read file indexes 0, 1 and 2; any other category does nothing. A
	 * missing file gives an empty map, which still empties the category; a file that cannot be
	 * parsed gives null, which leaves it as it is. The delete and all saves share one transaction,
	 * so a failure partway leaves the old rows in place.
	 */
	private static synchronized void syncCategory(Context context, int category)
	{
		// the protection category is mapped to the file index used by getFileName
		HashMap map = null;
		// For example, category 2 reads index 0, /PSoftwarelib.xml, which is the file saveAndSync
		// writes for the PSoftwarelib tag.
		if(category == 2)
		{
			map = loadMap(context, 0);
			LogUtil.logDebug("ProtectionDataManager", "CATEGORY_ACCOUNT size=" + (map == null ? -1 : map.size()));
		}
		else if(category == 1)
		{
			map = loadMap(context, 1);
			LogUtil.logDebug("ProtectionDataManager", "CATEGORY_PAYMENT size=" + (map == null ? -1 : map.size()));
		}
		else if(category == 4)
		{
			map = loadMap(context, 2);
			LogUtil.logDebug("ProtectionDataManager", "CATEGORY_GAME size=" + (map == null ? -1 : map.size()));
		}

		if (map != null && map.keySet() != null)
		{
			ProtectionManager.getInstance(context).beginTransaction();
			try
			{
				// Only type-0 rows of the category are deleted, so entries saved with other types
				// survive a sync, such as type 2 from the delete dialog.
				ProtectionManager.getInstance(context).deleteByCategoryAndType(category, 0);

				String key;
				Iterator iterator = map.keySet().iterator();

				while (iterator.hasNext())
				{
					key = (String) iterator.next();
					// Saved as type 0, with the installed flag and needReport both 0, in the
					// argument order that DialogButtonListener's call also uses.
					ProtectionManager.getInstance(context).saveEntry(((SoftwareItem) map.get(key)).getPkgName(), category, 0, 0, 0);
				}
				ProtectionManager.getInstance(context).setTransactionSuccessful();

				LogUtil.logDebug("ProtectionDataManager", "setTransactionSuccessful");
			}
			finally
			{
				// endTransaction runs even after an exception, so the database is not left inside
				// an open transaction.
				ProtectionManager.getInstance(context).endTransaction();

				LogUtil.logDebug("ProtectionDataManager", "endTransaction");
			}
		}
	}
	
	/**
	 * Forwards to ProtectionManager.updateInstalled with category as the second argument, the slot
	 * that updateInstalledApps fills with 1.
	 */
	public static void deleteItem(Context context, String packageName, int category)
	{
		ProtectionManager.getInstance(context).updateInstalled(packageName, category);
	}
	
	/**
	 * Returns silently on a null or empty list or an empty path or tag, and without a sync when
	 * the file could not be written. The sync reads back from
	 * getFilesDir() by index, so it only sees the new list if filePath is that same file. Furls
	 * and EBuyUrls are written but never synced.
	 */
	public static void saveAndSync(Context context, List urls, String version, String filePath, String tag)
	{
		if(urls == null || urls.size() < 1 || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(tag))
		{
			return;
		}
		
		if(!ProtectionDataManager.writeXmlFile(urls, version, filePath, tag))
		{
			return;
		}
		
		// Tags map to protection categories: PSoftwarelib to 2, FSoftwarelib to 1 and GSoftwarelib
		// to 4, the reverse of syncCategory's lookup.
		if(tag.equalsIgnoreCase("PSoftwarelib"))
		{
			syncCategory(context, 2);
		}
		else if(tag.equalsIgnoreCase("FSoftwarelib"))
		{
			syncCategory(context, 1);
		}
		else if(tag.equalsIgnoreCase("GSoftwarelib"))
		{
			syncCategory(context, 4);
		}
	}
	
	/**
	 * FileOutputStream truncates any existing file, so a failure inside buildXml can leave it
	 * partly written. I/O errors are only printed; false tells the caller that the write failed.
	 */
	public static boolean writeXmlFile(List urls, String version, String filePath, String tag)
	{
		AppHelper.createFileIfMissing(filePath);

		FileOutputStream outputStream = null;
		boolean written = false;

		try
		{
			File file = new File(filePath);
			outputStream = new FileOutputStream(file);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			BufferedWriter bw = new BufferedWriter(outputStreamWriter);

			// bw is closed here only on success. On an exception, the finally block closes just
			// the raw stream, and anything still buffered is dropped.
			String xml = buildXml(urls, version, tag, bw);
			bw.flush();
			bw.close();
			// Success needs the flush and close to finish and buildXml to return non-null;
			// buildXml returns null when serializing failed.
			written = xml != null;
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return written;
	}
	
	private static HashSet loadSet(Context context, int category)
	{
		String fileName = getFileName(category);
		
		return loadSetFromFile(context, fileName, category);
	}
	
	/**
	 * Any failure, from opening the file to parsing it, returns null. The stream is closed in
	 * finally even when parsing throws. The category passed to the parser is the file index, 3 for
	 * Furls.
	 */
	private static HashSet loadSetFromFile(Context context, String fileName, int category)
	{
		HashSet set = null;
		
		InputStream input;
		try
		{
			// The path is built by plain string concatenation, which is why each file name starts
			// with a slash.
			input = new FileInputStream(context.getFilesDir() + fileName);
			try
			{
				set = SoftwareListParser.parseSet(input, category);
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception e)
		{
			set = null;
		}

		return set;
	}
	
	/**
	 * Clears the installed-app rows, then marks each launchable app installed. Apps without
	 * a launch intent are skipped, and so are apps whose APK size matches a stored virus result.
	 * It runs as one transaction, so if anything throws, the clear is rolled back.
	 */
	public static synchronized void updateInstalledApps(Context context)
	{
		LogUtil.logDebug("ProtectionDataManager", "begin updateInstalledApps");
		ProtectionManager.getInstance(context).beginTransaction();

		try
		{
			ProtectionManager.getInstance(context).clearInstalled();

			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);

			long size = 0;
			for (ApplicationInfo packageInfo : packages)
			{
				if(packageManager.getLaunchIntentForPackage(packageInfo.packageName) == null)
				{
					continue;
				}

				File file = new File(packageInfo.publicSourceDir);

				// File.length() gives 0 for a missing APK path, so such an app is skipped only if
				// a virus result with size 0 is stored.
				size = file.length();

				if (VirusResultStore.existsWithSize(context, packageInfo.packageName, size))
				{
					continue;
				}

				ProtectionManager.getInstance(context).updateInstalled(packageInfo.packageName, 1);
			}

			ProtectionManager.getInstance(context).setTransactionSuccessful();
		}
		finally
		{
			ProtectionManager.getInstance(context).endTransaction();
		}
		LogUtil.logDebug("ProtectionDataManager", "end updateInstalledApps");
	}
	
	/**
	 * Takes a file index, not a protection category; syncCategory does the conversion.
	 */
	private static HashMap loadMap(Context context, int category)
	{
		String fileName = getFileName(category);
		
		return loadMapFromFile(context, fileName, category);
	}
	
	/**
	 * A missing file leaves the empty map; a parse that throws gives null, so a sync does not take
	 * an unreadable list for an empty one.
	 */
	private static HashMap loadMapFromFile(Context context, String fileName, int category)
	{
		HashMap map = new HashMap();
		
		try
		{
			File file = new File(context.getFilesDir() + fileName);
			if (file.exists())
			{
				InputStream input = new FileInputStream(context.getFilesDir()
					+ fileName);
				try
				{
					map = SoftwareListParser.parseMap(input, category);
				}
				finally
				{
					input.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			map = null;
		}

		return map;
	}
}
