/*
 * Socket message with action, id, content and code; toString renders it as JSON.
 */
package brarivik.sdk.core;

import com.alibaba.fastjson.JSONObject;

public class ActionResult {
	public String action;
	public int id;
	public String content;
	public int code;
	
	@Override
	public String toString() {
		return JSONObject.toJSONString(this);
	}
}
