/*
 * Mutable bean for one news message, holding language, date, reference id, text, message id and
 * type id in package-visible fields set through setters. Every field except msgId has a public
 * getter.
 */
package app.news;

public class NewsMessage {

	String lang;
	String date;
	String refid;
	String msg;
	String msgId;
	public String getDate() {
		return date;
	}
	public String getLang() {
		return lang;
	}
	public String getMsg() {
		return msg;
	}
	public String getRefid() {
		return refid;
	}
	public String getTypeId() {
		return typeId;
	}
	String typeId ;
	
	public void setDate(String date) {
		this.date = date;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public void setRefid(String refid) {
		this.refid = refid;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	
	
}
