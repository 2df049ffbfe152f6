/*
 * Plain bean for one promotion-reward order row: name, order number, time and state. All are held
 * as strings and set and read with no checks or conversion.
 */
package com.melvovex.ui.user;

/**
 * 推广奖励订单
 */
public class AwardInfo {
	private String name;
	private String orderNum;
	private String time;
	private String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
