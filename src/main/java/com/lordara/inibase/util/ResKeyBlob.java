package com.lordara.inibase.util;

/**
 * Holds a response code, message and data. The data setter and getter keep the caller's array
 * itself, not a copy.
 */
public class ResKeyBlob {
	
	private String _rescode = null;
	private String _resmsg = null;
	private byte[] _resdata = null;
	
	
	/**
	 * @return the _rescode
	 */
	public String getRescode() {
		return _rescode;
	}
	/**
	 * @param _rescode the _rescode to set
	 */
	public void setRescode(String _rescode) {
		this._rescode = _rescode;
	}
	/**
	 * @return the _resdata
	 */
	public byte[] getResdata() {
		return _resdata;
	}
	/**
	 * @param _resdata the _resdata to set
	 */
	public void setResdata(byte[] _resdata) {
		this._resdata = _resdata;
	}
	/**
	 * @return the _resmsg
	 */
	public String getResmsg() {
		return _resmsg;
	}
	/**
	 * @param _resmsg the _resmsg to set
	 */
	public void setResmsg(String _resmsg) {
		this._resmsg = _resmsg;
	}

}
