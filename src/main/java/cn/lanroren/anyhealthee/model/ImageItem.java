/*
 * Holds an image as a Base64 string and as a byte array, plus type, code and info; nothing here
 * converts between the two forms.
 */
package cn.lanroren.anyhealthee.model;

public class ImageItem {
	private String type;
	private int code;
	private String info;
	private String bitmapBase64;
	/**
	 * The getter and setter pass this array reference through without copying, so edits by a
	 * caller show up here.
	 */
	private byte[] btBitmap;
	
	public String getBitmapBase64() {
		return bitmapBase64;
	}
	public byte[] getBtBitmap() {
		return btBitmap;
	}
	public int getCode() {
		return code;
	}
	public String getInfo() {
		return info;
	}
	public String getType() {
		return type;
	}
	public void setBitmapBase64(String bitmapBase64) {
		this.bitmapBase64 = bitmapBase64;
	}
	public void setBtBitmap(byte[] btBitmap) {
		this.btBitmap = btBitmap;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
