/*
 * Process-wide holder of state shared between screens, reached through the single eagerly created
 * instance. Each field is a plain reference with no copying or locking, so a value one screen sets
 * is what any other screen reads afterwards. Cached values stay until a caller sets them back to
 * null, as sign-out in MyFargment and the test teardown do.
 */
package com.melvovex.ui.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局共享的数据 (单例)
 */
public class DataBaseEntity {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static DataBaseEntity instance = new DataBaseEntity();

	/** 打开的界面, MainActivity 和 MyDialog 关闭它们 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private List<Map<String, Object>> list;
	private int width, height;
	private Context context;
	private Activity activity;
	/** 缓存的用户信息 */
	private JSONObject object;
	/** 推广奖励的第一页 */
	private JSONArray awardArr;
	private String ref_url;

	public static DataBaseEntity getInstance() {
		return instance;
	}

	/**
	 * Returns the live list itself, so callers add, remove and clear screens on it directly.
	 */
	public ArrayList<Activity> getActivities() {
		return activities;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public JSONObject getObject() {
		return object;
	}

	public void setObject(JSONObject object) {
		this.object = object;
	}

	public JSONArray getAwardArr() {
		return awardArr;
	}

	public void setAwardArr(JSONArray awardArr) {
		this.awardArr = awardArr;
	}

	public void setRef_url(String ref_url) {
		this.ref_url = ref_url;
	}
}
