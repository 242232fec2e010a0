/*
 * Holds the values read back from an encrypted file's metadata: a token, an int block and an
 * extension. There are no setters, so the values stay as constructed.
 */
package net.telrino.model;

public class EncryptMeta {

	private String token;
	private int block;
	private String extention;
	private String fileInfo;

	public EncryptMeta(String token, int block, String extention) {
		this.token = token;
		this.block = block;
		this.extention = extention;
	}

	public EncryptMeta(String token, int block, String extention, String fileInfo) {
		this(token, block, extention);
		this.fileInfo = fileInfo;
	}

	public String getToken() {
		return token;
	}

	public int getBlock() {
		return block;
	}

	public String getExtention() {
		return extention;
	}
}
