package cn.lanroren.anyhealthee.model;

/**
 * 运动GIF动画
 */
public class CardGifItem {
	private String icon;// 运动图标
	private String gifUrl;// GIF动画地址
	private String ydmc;// 运动名称
	private String ydl;
	private String notice;

	public String getsGIFUrl() {
		return gifUrl;
	}

	public String getsICON() {
		return icon;
	}

	public String getsYDL() {
		return ydl;
	}

	public String getsYDMC() {
		return ydmc;
	}

	/**
	 * sZYSX reads the notice field; the other s-prefixed accessors map to icon, gifUrl, ydl and
	 * ydmc.
	 */
	public String getsZYSX() {
		return notice;
	}

	public void setsGIFUrl(String sGIFUrl) {
		gifUrl = sGIFUrl;
	}

	public void setsICON(String sICON) {
		icon = sICON;
	}

	public void setsYDL(String sYDL) {
		ydl = sYDL;
	}

	public void setsYDMC(String sYDMC) {
		ydmc = sYDMC;
	}

	public void setsZYSX(String zYSX) {
		notice = zYSX;
	}

}
