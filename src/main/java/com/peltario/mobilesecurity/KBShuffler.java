package com.peltario.mobilesecurity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KBShuffler {

	Context context;
	public KBShuffler(Context context){
		this.context=context;
	}
	/**
	 * Scrambles a key by replacing each of its digits with another digit
	 * 
	 * @param key
	 *            key which needs to be scrumbled
	 * @return Scrumbled key
	 */
	public String scrumble(String key) {
		char[] marr;

		marr = key.toCharArray();

		for (int t = 0; t < marr.length; t++) {
			System.out.println(" " + marr[t]);
		}

		int length = marr.length;
		System.out.println("Length: " + length);
		String sgg = "";

		for (int t = 0; t < length; t++) {

			marr[t] = KBShuffler.replace(marr[t]);

			sgg = String.valueOf(marr);
			System.out.println(sgg);

		}

		return sgg;
	}

	/**
	 * Maps each digit to another digit; other characters are returned unchanged
	 * @param contentString the character to replace
	 * @return the replacement character
	 */
	private static char replace(char contentString) {
		switch (contentString) {
		case '0':
			return '3';

		case '1':
			return '5';

		case '2':
			return '7';

		case '3':
			return '9';

		case '4':
			return '1';

		case '5':
			return '8';

		case '6':
			return '0';

		case '7':
			return '4';

		case '8':
			return '6';

		case '9':
			return '2';

		default:
			break;
		}
		return contentString;
	}

	/**
	 * Reorders the first ten characters of a key
	 * 
	 * @param key
	 *            the key to shuffle
	 * @return the shuffled key
	 */
	public String shuffleData(String key) {

		String shuffledData = "";
		shuffledData += key.charAt(7);
		shuffledData += key.charAt(1);
		shuffledData += key.charAt(8);
		shuffledData += key.charAt(9);
		shuffledData += key.charAt(2);
		shuffledData += key.charAt(0);
		shuffledData += key.charAt(5);
		shuffledData += key.charAt(4);
		shuffledData += key.charAt(3);
		shuffledData += key.charAt(6);

		return shuffledData;

	}

	/**
	 * Builds a code from the current day and month and a device identifier
	 * 
	 * @return shuffled code of the device
	 */
	public String getShuffle() {

		String finalString = "";
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("ddMM");
		String currentDate = sdf.format(dt);
		String value = "";

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
			value = "25";
			value = value + android.os.Build.BOARD.length() % 10;
			value = value + android.os.Build.BRAND.length() % 10;
			value = value + android.os.Build.CPU_ABI.length() % 10;
			value = value + android.os.Build.DEVICE.length() % 10;
			value = value + android.os.Build.DISPLAY.length() % 10;
			value = value + android.os.Build.HOST.length() % 10;
			value = value + android.os.Build.ID.length() % 10;
			value = value + android.os.Build.MANUFACTURER.length() % 10;
			value = value + android.os.Build.MODEL.length() % 10;
			value = value + android.os.Build.PRODUCT.length() % 10;
			value = value + android.os.Build.TAGS.length() % 10;
			value = value + android.os.Build.TYPE.length() % 10;
			value = value + android.os.Build.USER.length() % 10; // 13 digits
			value = value + "4";

		}
		else{
			TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			value = mngr.getDeviceId();

		}
		String imeiShort = value.substring(0, 4);
		String prifixString = "25";
		imeiShort = imeiShort.concat(prifixString);
		finalString = currentDate.concat(imeiShort);
		return finalString;
	}

}
