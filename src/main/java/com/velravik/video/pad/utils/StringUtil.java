package com.velravik.video.pad.utils;

public class StringUtil {
	
	//获取缩略账号名称
	public static String getThumbAccName(String ownerName) {
		String maskedName = "";
		if (PatternMatchUtil.isEmailAddress(ownerName)) {
			int spiltFirstIndex = ownerName.indexOf("@");
			int spiltLastIndex = ownerName.lastIndexOf(".");
			String firstString = ownerName.substring(0, spiltFirstIndex + 1);
			String lastString = ownerName.substring(spiltLastIndex);
			StringBuffer nameBuf = new StringBuffer();
			int size = ownerName.length() - firstString.length()
					- lastString.length();
			nameBuf.append(firstString);
			for (int j = 0; j < size; j++) {
				nameBuf.append("*");
			}
			nameBuf.append(lastString);
			maskedName = nameBuf.toString();
		} else {
			// Other names keep the first and last four characters, e.g. "abcdefghijk" gives
			// "abcd***hijk". Shorter names keep fewer characters so that at least one is masked.
			int keep = Math.min(4, (ownerName.length() - 1) / 2);
			String head = ownerName.substring(0, keep);
			String tail = ownerName
					.substring(ownerName.length() - keep);
			StringBuffer nameBuf = new StringBuffer();
			nameBuf.append(head);
			for (int j = 0; j < ownerName.length() - 2 * keep; j++) {
				nameBuf.append("*");
			}
			nameBuf.append(tail);
			maskedName = nameBuf.toString();
		}
		return maskedName;
	}

}
