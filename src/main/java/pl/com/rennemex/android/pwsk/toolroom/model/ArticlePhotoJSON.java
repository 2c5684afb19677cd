/*
 * Holds the JSON key names for an article photo record: the table name, the photo id, the
 * article-detail reference and the image data.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ArticlePhotoJSON {
	public static final String JSON_TABLE_NAME=                      "NARZPRZFOTO";
	public static final String JSON_PHOTO_ID=                        "NARZPRZFOTO_PK";
	public static final String JSON_ARTICLE_DETAIL_REF=              "NARZPRZ_PK";
	public static final String JSON_PHOTO=                           "PHOTO_BASE_64";
}
