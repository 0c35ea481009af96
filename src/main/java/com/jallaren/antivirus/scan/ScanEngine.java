/*
 * Wraps one native ScanFunc. It loads the virus databases, applies new database or white-list
 * files, and turns each file check's JSON answer into a virus name. Engine work runs in methods
 * synchronized on the singleton. Refresh and update paths also take the static LOCK, always after
 * the instance monitor, and call LOCK.notify() when done. Scanners call refreshVirusDb before
 * checking. The last parsed check is shared state, so callers read getVirusDescription and
 * getNickname under the same lock as the scanFile call that produced it.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one native scan engine for the whole process. All engine calls go through synchronized
 * methods on this one instance.
 */
public class ScanEngine
{
    /**
     * Null before the first load, after releaseEngine, and after a load that threw; non-null but
     * not loaded after a load that returned non-zero.
     */
    private ScanFunc engine;
    private boolean engineLoaded = false;
    private Context context;
	/**
	 * Handed to each new ScanFunc at construction; setObserver and clearObserver also update the
	 * engine that is already live.
	 */
	private ScanObserver observer;
	/**
	 * The imConfigPrefs store read for the new database path and version and for the current
	 * version.
	 */
	private PrefsHelper prefs;
	/**
	 * Result of the latest scanFile call, replaced on every call.
	 */
	private ScanController.VirusEngineCheckFile checkResult;

	/**
	 * Notified after every refresh or update, and always taken while the instance monitor is
	 * already held.
	 */
	private static Object LOCK = new Object();
	private static ScanEngine instance = null;
	/**
	 * Creates the instance on first call only. Later calls ignore their context argument.
	 */
	public static synchronized ScanEngine getInstance(Context context){
		// Synchronized on the class, so two first callers cannot create two engines.
		if(instance==null){
			instance = new ScanEngine(context);
		}
		return instance;
	}
	private ScanEngine(Context context){
		// Keeps the application context, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		prefs = NQSPFManager.getInstance(this.context).imConfigPrefs;
	}
	
	/**
	 * The engine can be non-null after a load that returned non-zero, so the loaded flag is
	 * checked as well.
	 */
	final boolean isReady(){
    	return engine != null && engineLoaded;
    }
		
	/**
	 * Ends the current engine before creating a new one. The loaded flag is set only when the load
	 * returns 0.
	 */
	private synchronized int reloadEngine(){
		// The old native engine is ended first, so a failed load leaves no engine, or an unloaded
		// one, rather than the previous engine.
		releaseEngine();
		int ret = loadEngine();
		if(ret==0){
			engineLoaded = true;
		}
		return ret;
	}
	/**
	 * Returns the native load result, 0 on success. If the native library is missing or loading
	 * throws, it returns -1 and leaves engine null. A failed db path setup is only logged, and
	 * loading is still attempted.
	 */
	private synchronized int loadEngine(){
		try {
			VirusDbPaths.initVirusDb(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int ret = -1;
		try
		{
			engine = new ScanFunc(observer); // 创建一个引擎对象，我们需要保存这个对象
			final String imei = AppHelper.getImei(context);
			ret = engine.avEngineLoad(VirusDbPaths.getVirusDbPaths(context), VirusDbPaths.getAndroidVirusDbPaths(context), VirusDbPaths.getTempZipDir(context), imei, 0); // 加载病毒库
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			engine = null;
			ret = -1;
		}catch(Exception e){
			e.printStackTrace();
			engine = null;
			ret = -1;
		}
		if(ret==0){
			StatFs tmp = new StatFs(VirusDbPaths.getTempZipDir(context));
			long blocksize = tmp.getBlockSize();
			long totalblocks = tmp.getBlockCount();
			// Example: 1000 free blocks of 4096 bytes give an availspace of 4,096,000 − 262,144 =
			// 3,833,856 bytes.
			long availableblocks = tmp.getAvailableBlocks();
			//设置虚拟程序解压缩最大可用空间为剩余空间 - 256K
			long availspace = availableblocks * blocksize - 256 * 1024;
			long totalspace = totalblocks * blocksize;
			// the engine takes ints: larger sizes are given as the largest int
			engine.avEngineSetTempDirInfo((int) Math.min(availspace, Integer.MAX_VALUE),
					(int) Math.min(totalspace, Integer.MAX_VALUE));
		}
		return ret;
	}
	private synchronized void releaseEngine(){
		if (engine != null)
		{
			// The native side is ended before the reference is dropped.
			engine.avEngineEnd(0);
			engine = null;
		}
		engineLoaded = false;
	}
	/**
	 * Holds both this monitor and LOCK. The update result is always reported; the load result is
	 * reported only after a successful update. Every path clears the observer and wakes one LOCK
	 * waiter.
	 */
	public synchronized int applyVirusDbWithCallback(ScanCallback cb, String virusDbPath, String version){
		synchronized(LOCK){
			int ret = applyVirusDb(virusDbPath, version);
			if(cb!=null)
				cb.onUpdateResult(ret);
			if(ret==0){
				ret = reloadEngine();
				if(cb!=null)
					cb.onLoadResult(ret);
			}
			// The observer is cleared only after both callbacks, so an observer set for this
			// update stays attached through the reload.
			clearObserver();
			LOCK.notify();
			return ret;
		}
	}
	/**
	 * Mirrors applyVirusDbWithCallback step for step, with applyWhiteList as the update step.
	 */
	public synchronized int applyWhiteListWithCallback(ScanCallback cb, String whiteListPath, String version){
		synchronized(LOCK){
			int ret = applyWhiteList(whiteListPath, version);
			if(cb!=null)
				cb.onUpdateResult(ret);
			if(ret==0){
				ret = reloadEngine();
				if(cb!=null)
					cb.onLoadResult(ret);
			}
			clearObserver();
			LOCK.notify();
			return ret;
		}
	}
	/**
	 * If no newer db is pending (same version, empty version or missing file), it only loads the
	 * engine when not ready. Otherwise it applies the pending db and reloads. Any non-zero step
	 * gives false.
	 */
	public synchronized boolean refreshVirusDb(){
		synchronized(LOCK){
			boolean ret = true; 
			final EnumIMConfig itemVer = EnumIMConfig.virusDBVer;
			final String newPath = prefs.getString(EnumIMConfig.newVirusDBPath);	//最新病毒库保存路径
			final String newVer = prefs.getString(EnumIMConfig.newVirusDBVer); //获取最新病毒库版本
			// This default version is used when none is stored yet.
			final String currVer = prefs.getString(itemVer, "2015050701"); //获取当前病毒库版本
			// matches() treats newVer as a regular expression, not a literal string.
			if(currVer.matches(newVer) || TextUtils.isEmpty(newVer) || !(new File(newPath).exists())){
				// A ready engine is reused, so a call before each scan costs only the prefs reads.
				if(!isReady()){
					int ret1 = loadEngine();
					if(ret1 == 0)
						engineLoaded = true;
					else
						ret = false;
				}
			}else{
				int ret1 = applyVirusDb(newPath, newVer);
				if(ret1 == 0){
					// applyVirusDb may already have reloaded; the engine is still released and
					// loaded once more, so it starts on the database just applied.
					releaseEngine();
					ret1 = loadEngine();
					if(ret1 == 0)
						engineLoaded = true;
					else
						ret = false;
				}else
					ret = false;
			}
			// Unlike the callback variants, this path leaves the observer in place.
			LOCK.notify();
			return ret;
		}
	}
	/**
	 * Tries the update on the existing engine, then reloads once and retries on failure. The
	 * version is stored only on success, and the file at newPath is deleted whatever the result.
	 */
	private int applyVirusDb(String newPath, String version){
		int ret = -1;
		// With no engine it loads once and updates; this branch has no retry.
		if(engine==null){
			ret = loadEngine();
			if(ret==0)
			ret = engine.avEngineUpdateDB(newPath);
		}else
		{
			ret = engine.avEngineUpdateDB(newPath); // 更新引擎
			if(ret!=0){
				// Retries once: a full reload, then the same update file again.
				ret = reloadEngine();
				if(ret==0)
					ret = engine.avEngineUpdateDB(newPath);
			}
		}
		if(0==ret){
			NQSPFManager.getInstance(context).imConfigPrefs.putString(EnumIMConfig.virusDBVer, version);
			LogUtil.logDebug("ScanController", "updateVirusDB v = " + version);
		}
		// The file is deleted even on failure, so a later refreshVirusDb finds it missing and only
		// loads the engine.
		FileUtil.deleteFile(newPath);
		return ret;
	}
	/**
	 * Same sequence as applyVirusDb, but the version goes to the white-list key in jallarenPrefs.
	 */
	private int applyWhiteList(String newPath, String version){
		int ret = -1;
		if(engine==null){
			ret = loadEngine();
			if(ret==0)
				ret = engine.avEngineUpdateDB(newPath);
		}else{
			ret = engine.avEngineUpdateDB(newPath);
			if(ret!=0){
				ret = reloadEngine();
				if(ret==0)
					ret = engine.avEngineUpdateDB(newPath);
			}
		}
		if(0==ret){
			NQSPFManager.getInstance(context).jallarenPrefs.putString(EnumJallaRen.local_white_list_version, version);
		}
		FileUtil.deleteFile(newPath);
		return ret;
	}

	/**
	 * Returns null when there is no engine, the result has a non-zero err, or nothing was found.
	 * The parsed result is kept for getVirusDescription and getNickname.
	 */
	public synchronized String scanFile(String fullPath, String fileName, String packageName, boolean isCloud, boolean isScanAndo)
    {
		String virusName = null;
		if (engine != null)  // 这里保证只有引擎正常创建并加载病毒库以后才进行引擎调用
        {
			// Example: isCloud and isScanAndo both false give 1|2|8 = 11.
			int scanFlag = 0;
			if (!isCloud)
				scanFlag |= 1;
			if (!isScanAndo) {
				scanFlag |= 2;
				scanFlag |= 8;
			}

			String result = "";
			LogUtil.logError("test", "---------3---" + scanFlag + fullPath); 
			try{
				// An exception yields an empty result. That fails JSON parsing and leaves err 0,
				// ripper 0 and virusName null, so the file counts as clean.
				result =  engine.avEngineCheckFile(fullPath, fileName, packageName, scanFlag);
			}catch(Exception e){
				e.printStackTrace();
				result = "";
			}
			LogUtil.logError("bai", result);
			// Stored even when err is non-zero, so the detail getters always describe this call.
			checkResult = parseCheckResult(result);	
			// Any non-zero err gives null, whatever name was parsed.
			if (checkResult.getErr() == 0)
			{
				virusName = checkResult.getVirusName();
				LogUtil.logError("bai", "certhash:" + checkResult.getCertHash()); 
				// No virus name together with a negative ripper value is reported as
				// "duplicate_dex".
				if(virusName==null && checkResult.getRipper()<0)
				{
					virusName = "duplicate_dex";
				}
			}
		}
		return virusName;
	}
	
	/**
	 * Also applies to the current engine. A later loadEngine passes the stored observer into the
	 * new ScanFunc.
	 */
	public void clearObserver(){
		observer = null;
		if(engine!=null)
			engine.setIScanFuncObserver(null);
	}
	public void setObserver(ScanObserver ob){
		observer = ob;
		if(engine!=null)
			engine.setIScanFuncObserver(ob);
	}
	
	/**
	 * Missing keys read as 0, false or "". The strings "null" and "" become null. Malformed or
	 * empty JSON leaves the fields unset.
	 */
	private ScanController.VirusEngineCheckFile parseCheckResult(String result) {
		// A new object on each call, so no field from an earlier check carries over.
		ScanController.VirusEngineCheckFile checkResult = new ScanController.VirusEngineCheckFile();
	
		try {
			JSONObject jsonObject = new JSONObject(result);
			checkResult.setErr(jsonObject.optInt("err"));
			checkResult.setCertHash(jsonObject.optString("CertHash"));
			checkResult.setIsVirus(jsonObject.optBoolean("IsVirus"));
			checkResult.setRipper(jsonObject.optInt("ripper"));
			if(!"null".equals(jsonObject.optString("NickName")) && !"".equals(jsonObject.optString("NickName")))
				checkResult.setNickname(jsonObject.optString("NickName"));
			else
				checkResult.setNickname(null);
			
			if(!"null".equals(jsonObject.optString("VirusClass")) && !"".equals(jsonObject.optString("VirusClass")))
				checkResult.setVirusDescription(jsonObject.optString("VirusClass"));
			else
				checkResult.setVirusDescription(null);
			
			if(!"null".equals(jsonObject.optString("VirusName")) && !"".equals(jsonObject.optString("VirusName")))
				checkResult.setVirusName(jsonObject.optString("VirusName"));
			else
				checkResult.setVirusName(null);
			
			checkResult.setWhiteList(jsonObject.optInt("WhiteList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return checkResult;
	}

	/**
	 * Refers to the last scanFile call. Returns null before any scan or when there is no engine.
	 */
	public String getVirusDescription()
	{
		// checkResult survives engine reloads; only a null engine hides it.
		if (engine != null && checkResult != null)
			return checkResult.getVirusDescription();
		return null;
	}

	public String getNickname()
	{
		if (engine != null && checkResult != null)
			return checkResult.getNickname();
		return null;
	}
}
