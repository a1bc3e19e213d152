/*
 * Holds one banner: an image address, an int resource id for the image, a key and a link URL, each
 * exposed through plain getters and setters.
 */
package cn.lanroren.anyhealthee.model;

/**
 * 广告
 */
public class BannerItem {
	private String image;// 广告图片的地址
	private int image_ResId;// 广告图片对应的资源文件
	private String key;// 广告编号
	private String url;// 广告链接地址

	public String getImage() {
		return image;
	}

	public int getImage_ResId() {
		return image_ResId;
	}

	public String getKEY() {
		return key;
	}

	public String getURL() {
		return url;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImage_ResId(int image_ResId) {
		this.image_ResId = image_ResId;
	}

	public void setKEY(String key) {
		this.key = key;
	}

	public void setURL(String uRL) {
		url = uRL;
	}

}
