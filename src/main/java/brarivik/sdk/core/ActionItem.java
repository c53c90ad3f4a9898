/*
 * Mutable holder for one text request: an int id, the action name and a parameter string, each
 * with a getter and setter.
 */
package brarivik.sdk.core;

/**
 * 文本请求：begin、end、query
 */
public class ActionItem {
	private int id;
	private String action;
	private String param;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
