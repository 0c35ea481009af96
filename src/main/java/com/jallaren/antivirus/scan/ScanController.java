/*
 * Runs each scan on its own thread: start() launches ScanRunner, and runScan builds one ApkInfo
 * per app and one ResultItem per threat. It then hands the ApkInfo list to ScanTask on the main
 * thread and waits for onCloudResult or onCloudError to finish the scan. All controllers share the
 * static runningCount and state, which change only under the class lock. Every event is packed
 * into a ListenerCall, so the listener is looked up when the call is delivered. start() does not
 * reset counters or lists, so init() is needed between scans.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.util.ProductUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One scan: the installed apps (for scan type 6 only the apps queued for the background scan),
 * then the files on external storage (not for type 6), each checked by the ScanEngine
 * engine, then the cloud check of the apps. Found threats go to scanResults and to the result
 * database. Listener calls are posted to the handler given with the listener, or made on the
 * scan thread when there is none. A scan stopped with setScanning(false) or destroy() ends
 * without onScanEnd.
 */
public class ScanController implements CloudCallback {

	/**
	 * The engine's answer for one file, as ScanEngine.parseCheckResult reads it.
	 */
	public static class VirusEngineCheckFile {
		private int err;
		private String certHash;
		/**
		 * Set by the parser but never read here; scanFile decides only by err, virusName and
		 * ripper.
		 */
		private boolean isVirus;
		/**
		 * scanFile treats a negative value without a virus name as a "duplicate_dex" hit.
		 */
		private int ripper;
		private String nickname;
		private String virusDescription;
		private String virusName;
		private int whiteList;

		public int getErr() {
			return err;
		}

		public void setErr(int err) {
			this.err = err;
		}

		public String getCertHash() {
			return certHash;
		}

		public void setCertHash(String certHash) {
			this.certHash = certHash;
		}

		public void setIsVirus(boolean isVirus) {
			this.isVirus = isVirus;
		}

		public int getRipper() {
			return ripper;
		}

		public void setRipper(int ripper) {
			this.ripper = ripper;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getVirusDescription() {
			return virusDescription;
		}

		public void setVirusDescription(String virusDescription) {
			this.virusDescription = virusDescription;
		}

		public String getVirusName() {
			return virusName;
		}

		public void setVirusName(String virusName) {
			this.virusName = virusName;
		}

		public void setWhiteList(int whiteList) {
			this.whiteList = whiteList;
		}
	}

	/** Scan type of the background scan of newly installed apps. */
	static final int TYPE_BACKGROUND = 6;

	/** Category and details texts, in the order of EnumVirusEngine. */
	private static final int[] CLASSIFY_NAMES = { R.string.scan_virus_classify_other,
			R.string.scan_virus_classify_payment, R.string.scan_virus_classify_privacy,
			R.string.scan_virus_classify_remote, R.string.scan_virus_classify_spread,
			R.string.scan_virus_classify_expense, R.string.scan_virus_classify_system,
			R.string.scan_virus_classify_fraud, R.string.scan_virus_classify_rogue,
			R.string.scan_virus_classify_warning };
	/**
	 * Indexed by the same EnumVirusEngine ordinal as CLASSIFY_NAMES, so both arrays must keep the
	 * enum's order and length, or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] CLASSIFY_DETAILS = { R.string.scan_virus_details_other,
			R.string.scan_virus_details_payment, R.string.scan_virus_details_privacy,
			R.string.scan_virus_details_remote, R.string.scan_virus_details_spread,
			R.string.scan_virus_details_expense, R.string.scan_virus_details_system,
			R.string.scan_virus_details_fraud, R.string.scan_virus_details_rogue,
			R.string.scan_virus_details_warning };

	/**
	 * Event codes carried in ListenerCall.what; ListenerCall.run maps each code to one
	 * ScanListener method.
	 */
	private static final int CALL_BEGIN = 0;
	private static final int CALL_PACKAGE = 1;
	private static final int CALL_FILES = 2;
	private static final int CALL_CLOUD = 3;
	private static final int CALL_CLOUD_DONE = 4;
	private static final int CALL_END = 5;
	private static final int CALL_ERR = 6;
	private static final int CALL_ITEM = 7;

	/** Controllers whose local (engine) phase is running. */
	private static int runningCount = 0;
	/** 0 idle, 1 local phase, 2 waiting for the cloud. */
	private static int state = 0;

	/**
	 * Application context, so a scan thread that runs a long time does not keep an activity alive.
	 */
	final Context context;
	/**
	 * Read only when a ListenerCall runs; destroy() nulls it, which turns calls that are already
	 * queued into no-ops.
	 */
	public ScanListener listener;
	/**
	 * When this is null, listener calls run at once on the thread that posts them.
	 */
	public Handler handler;
	/**
	 * cancelCloud cancels it whenever it is set.
	 */
	CloudScanController cloudScanner;

	/** ApkInfo of every app scanned; sent to the cloud, which fills in its verdicts. */
	public ArrayList apkInfos = new ArrayList();
	/** ResultItems found. */
	public ArrayList scanResults = new ArrayList();
	/** Viruses found (resultType 0). */
	public int virusCount;
	/** Risky and pirated apps found (resultType 1). */
	public int privacyCount;

	private int scanType;
	/**
	 * Volatile because the scan thread polls it between items while other threads clear it through
	 * setScanning or destroy.
	 */
	private volatile boolean scanning;
	/**
	 * True from the hand-off to ScanTask until endScan or cancelCloud runs; cloud callbacks that
	 * arrive while it is false are ignored.
	 */
	private boolean cloudPending;
	private long startTime;
	private long scanDuration;

	public ScanController(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Class-locked so the read sees the counter as the scan threads last changed it.
	 */
	public static synchronized int getRunningCount() {
		return runningCount;
	}

	public static synchronized int getState() {
		return state;
	}

	/**
	 * Clears the counters and lists of an earlier scan.
	 */
	public void init() {
		virusCount = 0;
		privacyCount = 0;
		// New lists are created rather than cleared, so a caller still holding the old lists keeps
		// those results intact.
		scanResults = new ArrayList();
		apkInfos = new ArrayList();
		scanDuration = 0;
	}

	public void setScanListener(ScanListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	public void setScanType(int type) {
		scanType = type;
	}

	/**
	 * false stops a running scan (the cloud check too); no further listener call comes.
	 */
	public void setScanning(boolean scanning) {
		this.scanning = scanning;
		if (!scanning) {
			cancelCloud();
		}
	}

	public void start() {
		// Set before the thread exists, so runScan's first checks already see the scan as running.
		scanning = true;
		startTime = System.currentTimeMillis();
		scanDuration = 0;
		// Counted before the thread starts, so getRunningCount is non-zero as soon as start
		// returns; endLocalPhase undoes the increment.
		synchronized (ScanController.class) {
			runningCount++;
			state = 1;
		}
		// One plain thread per scan; it ends when runScan returns.
		new Thread(new ScanRunner(this)).start();
	}

	/**
	 * Stops the scan and drops the listener. The results stay readable.
	 */
	public void destroy() {
		// scanning is cleared first, which stops the scan loops and makes late cloud callbacks
		// return early. Dropping the handler makes later events run directly, and with no listener
		// they do nothing.
		scanning = false;
		listener = null;
		handler = null;
		cancelCloud();
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Time of the local phase in ms; 0 while it runs, unless stopTiming was called.
	 */
	public long getScanDuration() {
		return scanDuration;
	}

	public void stopTiming() {
		// Keeps the first value measured. For example, started at 1000 ms and called at 4000 ms
		// with a duration of 0, it stores 3000. endLocalPhase still overwrites the value later.
		if (scanDuration == 0) {
			scanDuration = System.currentTimeMillis() - startTime;
		}
	}

	/**
	 * Checks one file with the engine. Returns the virus name, or null when clean or when the
	 * engine cannot be loaded.
	 */
	public String checkFile(String path) {
		ScanEngine engine = ScanEngine.getInstance(context);
		// Loads the engine, or applies a pending database, first; false means there is no usable
		// engine, and that is reported as a clean null.
		if (!engine.refreshVirusDb()) {
			return null;
		}
		// Only the returned name is used and no detail getters follow, so scanFile's own lock is
		// enough here. A file check passes an empty package name.
		return engine.scanFile(path, new File(path).getName(), "", false, isApk(path));
	}

	/**
	 * Checks one installed app. Returns its virus item, or null when clean, not installed or
	 * when the engine cannot be loaded.
	 */
	public VirusItem scanPackage(String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			// Flags 0: only the basic PackageInfo with its applicationInfo is needed.
			info = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		ScanEngine engine = ScanEngine.getInstance(context);
		if (info.applicationInfo == null || !engine.refreshVirusDb()) {
			return null;
		}
		// checkApp's ResultItem is returned as its VirusItem supertype. Unlike in a full scan, it
		// is not added to scanResults and not saved.
		return checkApp(engine, pm, info.applicationInfo);
	}

	final void runScan() {
		// Posted before the engine check, so a listener always sees onScanBegin before any
		// onScanErr.
		post(CALL_BEGIN);
		ScanEngine engine = ScanEngine.getInstance(context);
		if (!engine.refreshVirusDb()) {
			// The local phase also ends on failure, which undoes start's runningCount increment
			// and records the duration.
			endLocalPhase();
			// A scan that was already stopped gets no error event.
			if (scanning) {
				scanning = false;
				post(CALL_ERR, 1);
			}
			return;
		}

		PackageManager pm = context.getPackageManager();
		post(CALL_PACKAGE);
		// For type 6 an empty or fully uninstalled queue gives an empty list; with the file phase
		// skipped, apkInfos stays empty and the scan ends without the cloud step.
		List packages = listPackages(pm);
		// scanning is checked again before each app, so a stop takes effect between apps and not
		// inside one engine call.
		for (int i = 0; i < packages.size() && scanning; i++) {
			ApplicationInfo app = ((PackageInfo) packages.get(i)).applicationInfo;
			// Apps without an APK path are skipped entirely: no ApkInfo is made and no item event
			// is posted.
			if (app == null || app.sourceDir == null) {
				continue;
			}
			ResultItem item = checkApp(engine, pm, app);
			String label = app.loadLabel(pm).toString();
			String virusName = item != null ? item.virusName : null;

			ApkInfo apk = new ApkInfo();
			// The id is the position the entry is about to take, so after init() the ids run 0, 1,
			// 2 in list order.
			apk.setId(String.valueOf(apkInfos.size()));
			apk.setName(label);
			apk.setPkgName(app.packageName);
			apk.setInstallPath(app.sourceDir);
			apk.setInstallTime(CloudSession.getFileTime(app.sourceDir));
			// A clean app gets an empty string rather than null.
			apk.setLocalScanVirusName(virusName != null ? virusName : "");
			apkInfos.add(apk);

			if (item != null) {
				// the local verdict, read as the cloud's (BackgroundScanHandler, CloudMonitorVirusTip)
				// until a cloud reply replaces it
				apk.setSecurity("10");
				apk.setVirusName(virusName);
				apk.setVirusLabel(virusName);
				apk.setVirusPath(app.sourceDir);
				apk.setDestFileName(label);
				addResult(item);
			}
			// Every scanned app posts one item event of type 2, clean or not; the file loop below
			// uses type 1. A null virusName means the app is clean.
			post(CALL_ITEM, 2, app.packageName, label, virusName);
		}

		// Runs only for non-background scans, and only if the scan was not stopped during the app
		// loop.
		if (scanType != TYPE_BACKGROUND && scanning) {
			post(CALL_FILES);
			FileScanner files = new FileScanner();
			ArrayList roots = new ArrayList();
			// Only the primary external storage root is walked; FileScanner hands out PendingFile
			// entries one at a time.
			roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			files.addPaths(roots);
			while (scanning && files.hasNextFile()) {
				PendingFile file = files.nextFile();
				// Directories also come out of the scanner and are skipped; a null entry is
				// skipped too, and the loop ends only when hasNextFile is false or the scan stops.
				if (file == null || file.isDirectory) {
					continue;
				}
				String name = new File(file.path).getName();
				ResultItem item = checkPath(engine, file.path);
				if (item != null) {
					addResult(item);
				}
				post(CALL_ITEM, 1, file.path, name, item != null ? item.virusName : null);
			}
		}

		// Runs whether the loops finished or were stopped, so a stopped scan still gives back its
		// runningCount.
		endLocalPhase();
		// A stop during the local phase ends here without onScanEnd.
		if (!scanning) {
			return;
		}
		// With no apps to send, the cloud step is skipped and onScanEnd follows at once.
		if (apkInfos.isEmpty()) {
			endScan();
			return;
		}
		synchronized (ScanController.class) {
			state = 2;
		}
		// Set before the hand-off so the callbacks that later arrive from the main thread are
		// accepted.
		cloudPending = true;
		post(CALL_CLOUD);
		// Sends apkInfos from the main thread; the answer comes to onCloudResult or onCloudError.
		new Handler(Looper.getMainLooper()).post(new ScanTask(this));
	}

	/**
	 * 0 when the cloud answered: the apps it flags (a virus name, or security "10") are added
	 * to the results.
	 */
	public void onCloudResult(int result) {
		// Callbacks after a stop, a destroy or an earlier callback are dropped, because endScan
		// and cancelCloud clear cloudPending.
		if (!scanning || !cloudPending) {
			return;
		}
		// A non-zero result adds no items but is still passed on to onScanCloudDone.
		if (result == 0) {
			for (int i = 0; i < apkInfos.size(); i++) {
				ApkInfo apk = (ApkInfo) apkInfos.get(i);
				String virusName = apk.getVirusName();
				// Apps flagged locally still carry security "10" and their name from runScan
				// unless the reply changed them, so they pass this test again; addResult's
				// contains check decides whether a second item is kept.
				if (!TextUtils.isEmpty(virusName) || "10".equals(apk.getSecurity())) {
					addResult(createCloudItem(apk));
				}
			}
		}
		// The cloud-done event always comes before onScanEnd, which endScan posts.
		post(CALL_CLOUD_DONE, result);
		endScan();
	}

	public void onCloudError(int error) {
		if (!scanning || !cloudPending) {
			return;
		}
		post(CALL_CLOUD_DONE, error);
		endScan();
	}

	/**
	 * Overwrites scanDuration even if stopTiming already set it. state drops to 0 only when no
	 * other controller's local phase is still running, because state is shared.
	 */
	private void endLocalPhase() {
		scanDuration = System.currentTimeMillis() - startTime;
		synchronized (ScanController.class) {
			runningCount--;
			if (runningCount == 0) {
				state = 0;
			}
		}
	}

	/**
	 * cloudPending is cleared first, so any second cloud callback is ignored. state resets only if
	 * no local phase is running anywhere.
	 */
	private void endScan() {
		cloudPending = false;
		synchronized (ScanController.class) {
			if (runningCount == 0) {
				state = 0;
			}
		}
		// Cleared before the end event, so any later addResult call does nothing.
		scanning = false;
		post(CALL_END);
	}

	/**
	 * state is reset only when this controller was waiting on the cloud; a stop during the local
	 * phase leaves state to endLocalPhase.
	 */
	private void cancelCloud() {
		if (cloudPending) {
			cloudPending = false;
			synchronized (ScanController.class) {
				if (runningCount == 0) {
					state = 0;
				}
			}
		}
		if (cloudScanner != null) {
			cloudScanner.cancel();
		}
	}

	/**
	 * All installed apps, or for the background scan the installed ones among the queued
	 * package names.
	 */
	private List listPackages(PackageManager pm) {
		if (scanType != TYPE_BACKGROUND) {
			return pm.getInstalledPackages(0);
		}
		List packages = new ArrayList();
		// The queue holds one package name per line; blank entries, such as the one a trailing
		// newline leaves, are skipped.
		String[] queued = ProductUtil.loadBgScanApks(context).split("\n");
		for (int i = 0; i < queued.length; i++) {
			if (TextUtils.isEmpty(queued[i])) {
				continue;
			}
			try {
				packages.add(pm.getPackageInfo(queued[i], 0));
			} catch (PackageManager.NameNotFoundException e) {
				// uninstalled meanwhile
			}
		}
		return packages;
	}

	/**
	 * Adds a threat not yet listed, counts it and stores it in the result database.
	 */
	private void addResult(ResultItem item) {
		// Items found after a stop are neither listed nor saved; duplicates are judged by
		// ResultItem equality through contains.
		if (!scanning || scanResults.contains(item)) {
			return;
		}
		scanResults.add(item);
		// Other result types are listed and saved but counted in neither field.
		if (item.resultType == ResultItem.RESULTVIRUS) {
			virusCount++;
		} else if (item.resultType == ResultItem.RESULTRISKY) {
			privacyCount++;
		}
		// Saved as each threat is found, on the thread that found it, not in a batch at the end.
		VirusResultStore.saveItem(context, item);
	}

	private ResultItem checkApp(ScanEngine engine, PackageManager pm, ApplicationInfo app) {
		ResultItem item;
		// One lock over the check and the reads of its details, which refer to the last check.
		synchronized (engine) {
			// true selects the APK mode, and the package name is passed, unlike for plain files in
			// checkPath.
			String virusName = engine.scanFile(app.sourceDir, new File(app.sourceDir).getName(),
					app.packageName, false, true);
			if (virusName == null) {
				return null;
			}
			item = createItem(engine, virusName);
		}
		// The rest of the item comes from ApplicationInfo and ScanCommon, not from the engine, so
		// it is filled in outside the lock.
		item.type = VirusItem.VIRUS_PACKAGE;
		item.packageName = app.packageName;
		item.programName = app.loadLabel(pm).toString();
		item.fullPath = app.sourceDir;
		item.fileName = new File(app.sourceDir).getName();
		item.fileSize = ScanCommon.getPackageSize(context, app.packageName);
		return item;
	}

	private ResultItem checkPath(ScanEngine engine, String path) {
		ResultItem item;
		File file = new File(path);
		synchronized (engine) {
			// Whether a path is treated as an APK depends only on its extension; no package name
			// is passed.
			String virusName = engine.scanFile(path, file.getName(), "", false, isApk(path));
			if (virusName == null) {
				return null;
			}
			item = createItem(engine, virusName);
		}
		item.type = VirusItem.VIRUS_FILE;
		item.fullPath = path;
		item.fileName = file.getName();
		item.programName = file.getName();
		// File.length() gives 0 if the file has vanished since the check.
		item.fileSize = file.length();
		return item;
	}

	/**
	 * The engine's virus class gives the classify value and the category and details texts.
	 */
	private ResultItem createItem(ScanEngine engine, String virusName) {
		// Must run while the caller holds the engine lock, because the description and nickname
		// come from the engine's last scanFile call.
		ResultItem item = new ResultItem();
		item.virusName = virusName;
		item.description = engine.getVirusDescription();
		item.nickName = engine.getNickname();
		// Null or unknown class text maps to other, so an unrecognised class still gets category
		// and details texts.
		item.classify = toVirusEngine(item.description);
		item.category = context.getString(CLASSIFY_NAMES[item.classify.ordinal()]);
		item.desc = context.getString(CLASSIFY_DETAILS[item.classify.ordinal()]);
		item.resultType = ResultItem.RESULTVIRUS;
		return item;
	}

	private ResultItem createCloudItem(ApkInfo apk) {
		ResultItem item = new ResultItem();
		item.type = VirusItem.VIRUS_PACKAGE;
		item.resultType = ResultItem.RESULTVIRUS;
		// Marks the item as a cloud verdict rather than one from the native engine.
		item.isNativeEngineVirus = false;
		item.packageName = apk.getPkgName();
		item.programName = apk.getName();
		item.fullPath = apk.getInstallPath();
		item.fileName = new File(apk.getInstallPath()).getName();
		item.virusName = apk.getVirusName();
		item.category = context.getString(CLASSIFY_NAMES[item.classify.ordinal()]);
		item.desc = context.getString(CLASSIFY_DETAILS[item.classify.ordinal()]);
		item.fileSize = ScanCommon.getPackageSize(context, item.packageName);
		return item;
	}

	/**
	 * Case-insensitive linear match on the enum constant names; the null check in the loop
	 * condition sends a null class straight to other.
	 */
	private static EnumVirusEngine toVirusEngine(String virusClass) {
		EnumVirusEngine[] engines = EnumVirusEngine.values();
		for (int i = 0; virusClass != null && i < engines.length; i++) {
			if (engines[i].name().equalsIgnoreCase(virusClass)) {
				return engines[i];
			}
		}
		return EnumVirusEngine.other;
	}

	private static boolean isApk(String path) {
		// Lowercased first, so "A.APK" also counts as an APK.
		return path.toLowerCase().endsWith(".apk");
	}

	private void post(int what) {
		post(new ListenerCall(this, what, 0, 0, null, null, null));
	}

	private void post(int what, int value) {
		post(new ListenerCall(this, what, value, 0, null, null, null));
	}

	private void post(int what, int type, String path, String name, String virusName) {
		post(new ListenerCall(this, what, 0, type, path, name, virusName));
	}

	/**
	 * The handler is copied to a local, so a destroy() between the null check and the post cannot
	 * cause a null dereference.
	 */
	private void post(ListenerCall call) {
		Handler h = handler;
		if (h != null) {
			h.post(call);
		} else {
			// Without a handler the listener runs synchronously on the posting thread, which can
			// be the scan thread.
			call.run();
		}
	}

	private static class ScanRunner implements Runnable {
		final ScanController controller;

		ScanRunner(ScanController controller) {
			this.controller = controller;
		}

		public void run() {
			controller.runScan();
		}
	}

	/**
	 * One listener call; the listener is read when it runs, so a cleared listener gets nothing.
	 */
	private static class ListenerCall implements Runnable {
		final ScanController controller;
		final int what;
		final int value;
		final int type;
		final String path;
		final String name;
		final String virusName;

		ListenerCall(ScanController controller, int what, int value, int type, String path,
				String name, String virusName) {
			this.controller = controller;
			this.what = what;
			this.value = value;
			this.type = type;
			this.path = path;
			this.name = name;
			this.virusName = virusName;
		}

		public void run() {
			// Read at run time, so calls queued before destroy() are dropped silently.
			ScanListener l = controller.listener;
			if (l == null) {
				return;
			}
			switch (what) {
			case CALL_BEGIN:
				l.onScanBegin();
				break;
			case CALL_PACKAGE:
				l.onScanPackage();
				break;
			case CALL_FILES:
				l.onScanFiles();
				break;
			case CALL_CLOUD:
				l.onScanCloud();
				break;
			case CALL_CLOUD_DONE:
				l.onScanCloudDone(value);
				break;
			case CALL_END:
				l.onScanEnd();
				break;
			case CALL_ERR:
				l.onScanErr(value);
				break;
			case CALL_ITEM:
				// The found flag is derived from virusName; the last argument is always false
				// here.
				l.onScanItem(type, path, name, virusName, virusName != null, false);
				break;
			default:
				break;
			}
		}
	}
}
