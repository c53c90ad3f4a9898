/*
 * Session request settings. The shown client reads only engine, which selects the routing target
 * and turns on status polling when it is ist. action starts as start, which equals the START
 * constant.
 */
package brarivik.sdk.core;

public class BrarivikRequest {
	
	private String appKey;
	private String aue;
	private String engine;
	private int rate;
	
	private String action = "start";
	
	public static final String START = "start";
	public static final String END = "end";
	
	public String getAue() {
		return aue;
	}

	public void setAue(String aue) {
		this.aue = aue;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
