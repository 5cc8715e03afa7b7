/*
 * A mutable bean whose getters and setters Lombok generates for the annotated private fields. uid
 * is public with no accessors, and vendor has only a setter, so its value cannot be read back
 * through this class. AppXmlParser fills items from the catalogue XML and drops any without a
 * package name.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import lombok.Getter;
import lombok.Setter;

/**
 * One app of the catalogue, a row of table apps2; icon is the loaded picture and is not stored.
 */
public class AppItem {
    public int uid;
    @Getter @Setter private String updateTime;
    @Getter @Setter private String category;
    @Getter @Setter private String provider;
    @Getter @Setter private double score;
    @Getter @Setter private String iconUrl;
    @Getter @Setter private Drawable icon;
    @Getter @Setter private String title;
    @Getter @Setter private String subject;
    @Getter @Setter private String size;
    @Getter @Setter private String details;
    @Getter @Setter private int versionCode;
    @Getter @Setter private String versionName;
    @Getter @Setter private String url;
    @Getter @Setter private String images;
    @Getter @Setter private String packageName;
    @Getter @Setter private String md5;
    @Getter @Setter private String product;
    @Setter private int vendor;
}
