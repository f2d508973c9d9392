/*
 * Holds one text row's content and whether it shows an arrow; hasArrow is false until set.
 */
package cn.m15.app.daozher.ui.activity;

public class TextItem{

	private String textContent;
	private boolean hasArrow;
	
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setHasArrow(boolean hasArrow) {
		this.hasArrow = hasArrow;
	}
	public boolean getHasArrow() {
		return hasArrow;
	}
}
