/*
 * Turns call-state callbacks into actions on a shared RegionFloatWindow. Ringing and outgoing
 * calls set a mode and may show the window. Off-hook after ringing switches it to mode 2 and hides
 * it. Idle resets the mode to 0, cancels any pending protocol request and hides the window. The
 * ringing flag decides whether off-hook acts: an incoming call sets it and an outgoing call clears
 * it. A number reaches the window only after normalization and the device, content, product and
 * setting checks. Every callback returns false.
 */
package com.jallaren.antivirus.protection.protectionphone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jallaren.antivirus.appprotocol.processor.BaseProcessor;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.protection.RegionFloatWindow;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;
import com.jallaren.antivirus.util.ProductUtil;
import com.jallaren.system.DeviceInfo;
import com.jallaren.system.phone.PhoneStateListener;

/**
 * 防窃听监听电话
 *
 */
public class PhoneStateHandler implements PhoneStateListener{
	
	

	private BaseProcessor protocol;
	private RegionFloatWindow floatWindow;

	/**
	 * The flag is not cleared on idle; it stays true after an incoming call until an outgoing call
	 * resets it.
	 */
	boolean ringing = false;
	
	private Context context;
	private long lastEventTime = System.currentTimeMillis();
	private String phoneNumber = "";
	public PhoneStateHandler(Context context){
		this.context = context;
		floatWindow = RegionFloatWindow.getInstance(this.context);
	}
	

	@Override
	public int getPriority() {
		return 80;
	}

	@Override
	public boolean onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			LogUtil.logDebug("ProtectionPhoneStateReceiver", "CALL_STATE_IDLE phoneNumber " + phoneNumber);
			if (ringing && floatWindow.getMode() == 2) {
				 
			} 
			floatWindow.setMode(0);
			if(protocol != null){
				protocol.cancelRequest();
			}
			floatWindow.hide();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			LogUtil.logDebug("ProtectionPhoneStateReceiver", "CALL_STATE_OFFHOOK");
			if (ringing) {
				floatWindow.setMode(2);
				floatWindow.hide();
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			ringing = true;
			lastEventTime = System.currentTimeMillis();
			this.phoneNumber = incomingNumber;
			floatWindow.setMode(1);
			onIncomingNumber(incomingNumber);//判断是否需要显示浮窗
			LogUtil.logDebug("ProtectionPhoneStateReceiver", "CALL_STATE_RINGING");
			break;
		default:
			break;	
		}
		return false;
	}

	@Override
	public boolean onOutgoingCall(String phoneNumber) {
		ringing = false;
		this.phoneNumber = phoneNumber;
		LogUtil.logDebug("ProtectionPhoneStateReceiver", "CALL_STATE_GOING");
		// Mode 9 marks an outgoing call, and the window is shown with type 5 instead of the 0 used
		// for ringing.
		floatWindow.setMode(9);
		handleIncomingNumber(phoneNumber,5);
		return false;
	}

	@Override
	public boolean onCallEvent(String phoneNumber, int event) {
		return false;
	}
	
	private boolean onIncomingNumber(String number) {
		handleIncomingNumber(number,0);
		return false;
	}
	
	/**
	 * After normalization, a number is rejected if it is empty or holds "*" or "#", if the device
	 * is unsupported, or if the product is disabled. The setting read below defaults to true when
	 * it has never been saved.
	 */
	private boolean handleIncomingNumber(String number,int type) {
		boolean show = false;
		if(!TextUtils.isEmpty(number)){
			number = AppHelper.identityString(number);
    		number = normalizePhoneNumber(number);
    		
    		if (!DeviceInfo.isSupported(context)
    				|| TextUtils.isEmpty(number) || number.contains("*")
    				|| number.contains("#")||ProductUtil.isDisabled(context)) {
    			return false;
    		}
    		
    		LogUtil.logDebug("ProtectionPhoneStateReceiver", "recicve phone num :" + number);
    		
    		boolean prevent_eavesdropping_protection = NQSPFManager.getInstance(
    				context).settingTagPrefs.getBoolean(
    				EnumSettingTag.prevent_eavesdropping_protection, Boolean.valueOf(true));
    		if (prevent_eavesdropping_protection) {//防窃听功能是开启的
    			floatWindow.show("", "", type);
    		}
  
		}
		return show;
	}
	
	/**
	 * For example, "+86138-0000-1111" becomes "138-0000-1111" and then "13800001111". A dash in
	 * the first position alone does not trigger dash removal, because indexOf must be greater than
	 * 0.
	 */
	private String normalizePhoneNumber(String paramString)
	{
		String str = paramString.trim();
		if (!TextUtils.isEmpty(str))
		{
			if (str.startsWith("+86"))
			{
				str = str.replace("+86", "");
			}
			if (str.startsWith("+"))
			{
				str = str.replace("+", "");
			}
			if (str.indexOf("-") > 0)
				str = str.replace("-", "");
		}
		return str;
	}

	
}
