/*
 * Single shared holder of the app's preference files: one PrefsHelper for each named
 * SharedPreferences file, opened once. The nested enums list key names. PrefsHelper turns a key
 * object into a string with toString, so each stored key is the enum constant's name. Reordering
 * constants is therefore harmless, but renaming or removing one makes its saved value unreachable.
 */
package com.jallaren.antivirus.util;

import android.content.Context;

public class NQSPFManager {
	private static NQSPFManager sInstance = null;
	private Context context;

	/**
	 * Holds the "jallaren" file, read by AlarmScheduler with EnumJallaRen keys.
	 */
	public final PrefsHelper jallarenPrefs;
	public final PrefsHelper contactPrefs;
	/**
	 * Holds the "imconfig" file, read and written through IMConfigStore with EnumIMConfig keys.
	 */
	public final PrefsHelper imConfigPrefs;
	public final PrefsHelper settingTagPrefs;
	public final PrefsHelper cloudPassagePrefs;
	public final PrefsHelper defaultPrefs;
	public final PrefsHelper antiRadiationPrefs;
	public final PrefsHelper accountPrefs;
	public final PrefsHelper leakShowConfigPrefs;

	/**
	 * next_dialycheck_time is stored as a formatted date string and next_update_avwhitelist_time
	 * as a long, so each must be read with the matching getter.
	 */
	public static enum EnumJallaRen {
		last_cloud_passage_time, next_cloud_passage_time, last_dialy_task_time, next_dialy_task_time, upload_suspect_2_server_url, isFirstRun, isFirstNotificationforInstall, oldversionCode, currentversioncode, uid, usertype, levelname, isregistered, balance, score, increasespeed, serviceExpiredTime, expiredtime, purchasedvirusversion, latestvirusversion, virusforecast_nextupdate_index, virusforecast_update_time, virusforecast_update_num, next_dialycheck_time, last_dialycheck_time, last_freeuserinfocheck_time, next_freeuserinfocheck_time, last_freedatacheck_time, next_freedatacheck_time, next_softupdate_dialycheck_time, last_softupdate_dialycheck_time, next_period_scan_time, last_period_scan_time, first_cloud_scan_time, notificationTitle, softUpdateMassage, softForceUpdateMassage, softUpdateMainTitle, softUpdateSubTitle, softExitState, cloudscanstate, appsize, newinstallapk, active_time, first_active_time, schedule_scan_need_retry, cloud_report_apk_need_retry, connect_when_uninstall, sms_center_code, imei_value, installedNQProduct, appupdateisupdatecoopid, install_nq_time, last_examination_fraction, last_examination_time, ServerDomain, isCheckKillApp, nq_first_run, Pref_error_report_id, feedback_content, feedback_email, feedback_phone, new_version_url, scan_scan_count, local_white_list_version, next_update_avwhitelist_time, last_update_avwhitelist_time, scan_virus_type, last_security_check_danger_count, virus_tip
	};

	public static enum EnumIMConfig {
		ShowFirstPage, IsRunMonitor, virusDBVer, newVirusDBVer, newVirusDBPath, chanelid, installReferrrer, notRemind, IsDetectionWifiSecurity, IsStrictSafeLevel, virusDBUpdateTime, direct_update, manual_free_update, update_config_save_time, leak_check_done, exit_mainhome_times
	};

	public static enum EnumDefault {
		status_bar, auto_start_protect, regular_scans, airpush_swich_on
	};

	public static enum EnumSettingTag {
		finance_account_protection, finance_account_protection_tip, prevent_eavesdropping_protection, auto_update_virusdb_status, auto_update_virusdb_only_wifi, auto_update_virusdb_success_notify,

		region_float_window_x, region_float_window_y, region_show_state,

		p_lib_version, f_lib_version, furls_version,
	};

	public static enum EnumContact {
		/**
		 * The constant password also appears in EnumAccount; both become the key "password", so
		 * they would clash only if used on the same file.
		 */
		bpfile_card, contacts_network_num, contacts_restore_num, contacts_backup_time, contacts_restore_time, is_first_backup, need_auto_backup, contactChanged, next_remind_time, contact_num, user_bak, user, password,
	};

	public static enum EnumAccount {
		account_type, account_name, username, password,
	};

	public static enum EnumCloudPassage {
		scan_id, apn, cloud_start_time, local_scanning_usetime, chain_establish_conn_usetime, convey_post_usetime, wait_reply_usetime, cloud_status_code, scan_type, cloud_cancel_tag, cloud_end_time
	};

	public static enum EnumAntiRadiation {
		remote_answer_vibrate, isFirstUseCallOutVibrate,
	};

	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls still share one
	 * instance. The application context is stored, so no activity context is kept alive.
	 */
	public static synchronized NQSPFManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new NQSPFManager(context.getApplicationContext());
		}

		return sInstance;
	}

	/**
	 * The file names given here decide where data lives on disk, so changing one abandons the
	 * values already saved under it.
	 */
	private NQSPFManager(Context contxt) {
		this.context = contxt;
		jallarenPrefs = new PrefsHelper(context, "jallaren");
		contactPrefs = new PrefsHelper(context, "nq_contact");
		imConfigPrefs = new PrefsHelper(context, "imconfig");
		settingTagPrefs = new PrefsHelper(context, "setting_tag");
		cloudPassagePrefs = new PrefsHelper(context, "CloudPassageLog");
		defaultPrefs = new PrefsHelper(context, "default");
		antiRadiationPrefs = new PrefsHelper(context, "antiradiation");
		accountPrefs = new PrefsHelper(context, "account");
		leakShowConfigPrefs = new PrefsHelper(context, "leak_show_config");
	}
}
