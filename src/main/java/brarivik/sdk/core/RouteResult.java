/*
 * Routing reply parsed from JSON by HttpRouteClient; createSession connects to the proxy_uri
 * inside proxy_identity.
 */
package brarivik.sdk.core;

public class RouteResult {
	private int ok;
	private RouteProxy proxy_identity;

	public int getOk() {
		return ok;
	}

	public void setOk(int ok) {
		this.ok = ok;
	}

	public RouteProxy getProxy_identity() {
		return proxy_identity;
	}

	public void setProxy_identity(RouteProxy proxy_identity) {
		this.proxy_identity = proxy_identity;
	}
}
