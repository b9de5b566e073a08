/*
 * Serializable holder for one fortune result: an integer score plus content, date, summary and
 * name strings, each read and written through a plain getter and setter with no checks or defaults
 * beyond Java's zero and null.
 */
package com.taltedex.calendar.lifeServices;

import java.io.Serializable;

public class FortuneInfo implements Serializable{
	private int score;
	private String content;
	private String date;
	private String summary;
	private String name;
	
	public int getScore() {
		return score;
	}
	public String getContent() {
		return content;
	}
	public String getDate() {
		return date;
	}
	public String getSummary() {
		return summary;
	}
	
	public String getName() {
		return name;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	
	
}
