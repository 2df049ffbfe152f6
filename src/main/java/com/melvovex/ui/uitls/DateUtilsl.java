package com.melvovex.ui.uitls;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilsl {

	/**
	 * Unix 时间 (秒) 转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateToString(String time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000));
	}
}
