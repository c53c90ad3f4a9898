/*
 * Holder for a VadItem array; LatticeItem exposes one as vad.
 */
package brarivik.sdk.core;

public class VadArray {
	private VadItem[] ws;

	public VadItem[] getWs() {
		return ws;
	}

	public void setWs(VadItem[] ws) {
		this.ws = ws;
	}
}
