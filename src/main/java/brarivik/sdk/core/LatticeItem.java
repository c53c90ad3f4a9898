/*
 * Recognition record mapped to JSON. The fastjson ordinal values fix the serialized key order as
 * bg, ed, ei, ls, metadata, msgtype, sn, vad, ws, trans_en. Every setter except setTrans_en
 * returns this, so calls can be chained.
 */
package brarivik.sdk.core;

import com.alibaba.fastjson.annotation.JSONField;

public class LatticeItem {
	
	@JSONField(ordinal = 10)
	private int bg;
	
	@JSONField(ordinal = 20)
	private int ed;
	
	@JSONField(ordinal = 30)
	private int ei;
	
	@JSONField(ordinal = 40)
	private boolean ls;
	
	@JSONField(ordinal = 50)
	private String metadata;
	
	@JSONField(ordinal = 60)
	private String msgtype;
	
	@JSONField(ordinal = 70)
	private int sn;
	
	/**
	 * Public, and also reachable through getVad and setVad.
	 */
	@JSONField(ordinal = 80)
	public VadArray vad;
	
	/**
	 * Entries each hold a bg value and a cw array of ResultWordItem.
	 */
	@JSONField(ordinal = 90)
	private ResultItem[] ws;
	
	@JSONField(ordinal = 100)
	private String trans_en;

	public ResultItem[] getWs() {
		return ws;
	}

	public LatticeItem setWs(ResultItem[] ws) {
		this.ws = ws;
		return this;
	}

	public String getTrans_en() {
		return trans_en;
	}

	public void setTrans_en(String trans_en) {
		this.trans_en = trans_en;
	}

	public int getBg() {
		return bg;
	}

	public LatticeItem setBg(int bg) {
		this.bg = bg;
		return this;
	}

	public int getEd() {
		return ed;
	}

	public LatticeItem setEd(int ed) {
		this.ed = ed;
		return this;
	}

	public int getEi() {
		return ei;
	}

	public LatticeItem setEi(int ei) {
		this.ei = ei;
		return this;
	}

	public boolean isLs() {
		return ls;
	}

	public LatticeItem setLs(boolean ls) {
		this.ls = ls;
		return this;
	}

	public String getMetadata() {
		return metadata;
	}

	public LatticeItem setMetadata(String metadata) {
		this.metadata = metadata;
		return this;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public LatticeItem setMsgtype(String msgtype) {
		this.msgtype = msgtype;
		return this;
	}

	public int getSn() {
		return sn;
	}

	public LatticeItem setSn(int sn) {
		this.sn = sn;
		return this;
	}

	public VadArray getVad() {
		return vad;
	}

	public LatticeItem setVad(VadArray vad) {
		this.vad = vad;
		return this;
	}
}
