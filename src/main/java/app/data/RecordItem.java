/*
 * Public-field holder for one list row; level starts at 0 and selected at false.
 */
package app.data;

public class RecordItem {

    public String title;
    public String subtitle;
    public String imageUrl;
    public int count;

    public int level = 0;
    public boolean selected = false;


}
