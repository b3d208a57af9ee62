/*
 * Plain holder for one tip as read from the server.
 */
package ir.jalvetia.board;

public class TipItem {
	
	public String title;
	public String content;
	public String image;
	public String category;
	
}
