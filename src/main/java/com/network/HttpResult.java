/*
 * Holds one request's outcome. errcode, total and errmsg are package-private, so only code in
 * com.network can set them, and total stays -1 until it is assigned.
 */
package com.network;

/**
 * 请求结果：ret 为 code==10000；data 为解析后的 HashMap / ArrayList，回复中没有 data 时为原始字符串
 */
public class HttpResult {
	int errcode;
	int total = -1;
	String errmsg;
	private boolean ret;
	private Object data;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public int getTotal() {
		return total;
	}
}
