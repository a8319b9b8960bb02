/*
 * Plain holder for one text message: its body and sender number, which the presenter shows or
 * reports, plus its id and date, which have only setters.
 */
package com.lenovo.calendar.analytical.events;

public class SmsMessage {
	
	//message body.
	String body;
	long date;
	//sms id.
	long smsId;
	//who send the message.
	String number;
	
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setSmsId(long id) {
		smsId = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setDate(long date) {
		this.date = date;
	}
}
