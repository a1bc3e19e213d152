/*
 * Describes one image: a sequence number, an int id, a media id and a local file path, each stored
 * and returned unchanged by its accessors.
 */
package cn.lanroren.anyhealthee.model;

/**
 * 一张图片的基本信息
 *
 */

public class BodyCheckItem {
	private int seq;// 图片序列
	private int id;// 编号
	private String mediaId;// 图片编号
	private String localFile;// 图片本地路径

	public int getID() {
		return id;
	}

	public String getLocalFile() {
		return localFile;
	}

	public String getMediaID() {
		return mediaId;
	}

	public int getSeq() {
		return seq;
	}

	public void setID(int iD) {
		id = iD;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public void setMediaID(String mediaID) {
		mediaId = mediaID;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

}
