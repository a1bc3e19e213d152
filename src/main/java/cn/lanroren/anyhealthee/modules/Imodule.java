/*
 * Declares a module contract: init, unInit, and Open with a name and mask.
 */
package cn.lanroren.anyhealthee.modules;

public interface Imodule {
	

	/**
	 * 初始化
	 * 
	 */

	public void init();

	/**
	 * 反初始化
	 * 
	 */
	public void unInit();

	/**
	 * 开启接口
	 * 
	 */
	public void Open(String ModuleName, int Mask);
}
