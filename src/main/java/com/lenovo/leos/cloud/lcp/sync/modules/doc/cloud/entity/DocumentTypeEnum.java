package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity;

public enum DocumentTypeEnum {
	PDF("pdf"), WORD("doc" , "docx"), EXCEL("xls" , "xlsx"), PPT("ppt" , "pptx"), TXT("txt" , "text"), EPUB("epub"), UMD("umd"), HTML("html" , "htm");
	private DocumentTypeEnum(String firstName) {
		this.firstName = firstName;
	}
	private DocumentTypeEnum(String firstName, String secondName) {
		this.firstName = firstName;
		this.secondName = secondName;
	}
	private String firstName;
	private String secondName;
	
	/**
	 * Matches exactly and case-sensitively against either extension name, so "PDF" or "docx " find
	 * nothing. Returns null when no constant matches, including for a null extension.
	 */
	public static DocumentTypeEnum fromExtension(String extension) {
		for (DocumentTypeEnum c : DocumentTypeEnum.values()) {
			if ((c.getFirstName() != null && c.getFirstName().equals(extension)) ||
					(c.getSecondName() != null && c.getSecondName().equals(extension))) {
				return c;
			}
		}
		return null;
	}
	
	public String getFirstName() {
		return firstName;
	}
	/**
	 * Constants are shared, so changing a name here changes what fromExtension matches everywhere.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getSecondName() {
		return secondName;
	}
	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}
	/**
	 * Both extensions of a type share one MIME type. Every constant has a case; default is reached
	 * only by a constant added later.
	 */
	public String getApplicationType() {
		String type = "";
		switch (this) {
		case PDF:
			type = "application/pdf";
			break;
		case WORD:
			type = "application/msword";
			break;
		case EXCEL:
			type = "application/vnd.ms-excel";
			break;
		case PPT:
			type = "application/vnd.ms-powerpoint";
			break;
		case TXT:
			type = "text/plain";
			break;
		case EPUB:
			type = "application/epub";
			break;
		case UMD:
			type = "application/umd";
			break;
		case HTML:
			type = "text/html";
			break;
		default:
			type = "text/plain";
			break;
		}
		return type;
	}
}
