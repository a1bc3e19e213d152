/*
 * Serializable holder of four public int fields and no behaviour.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class MyDietDataInfo implements Serializable {
	public int SSID;
	public int SSRL;
	public int SSSL;
	public int SSCB;
}
