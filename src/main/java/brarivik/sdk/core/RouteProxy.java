/*
 * Holds proxy_uri, the endpoint BrarivikClient connects to in routed mode.
 */
package brarivik.sdk.core;

public class RouteProxy {
	public String proxy_uri;

	public String getProxy_uri() {
		return proxy_uri;
	}

	public void setProxy_uri(String proxy_uri) {
		this.proxy_uri = proxy_uri;
	}
}
