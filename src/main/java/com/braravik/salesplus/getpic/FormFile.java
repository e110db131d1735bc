/*
 * Bundles one file for PalUploadThread: formname becomes the part name, filname the filename,
 * contentType the part header, and data is written raw as the body.
 */
package com.braravik.salesplus.getpic;

/**
 * 上传的一个文件：文件名、内容、表单字段名、内容类型
 */
public class FormFile {
	private String filname;
	private byte[] data;
	private String formname;
	private String contentType;

	public FormFile(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
