/*
 * Holds the SQLite schema and query strings for a table that links an article reference to photo
 * URIs, several rows per article allowed. The lookup and update strings each take bound parameters
 * in the order of their "?" marks.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface ArticlePhotoTable extends BaseColumns {
    // Article photos. Only for PDA purposes

    //----------------------------- HELPER BLOCK BEGIN -----------------------------
    String TABLE_NAME = "article_photos";

    String DB_ARTICLE_REF = "aph_article_ref";
    String DB_PHOTO_URI = "aph_uri";

    /**
     * Both data columns are "not null", so an insert that leaves out either the article reference
     * or the URI fails.
     */
    String createTable = "create table if not exists " + TABLE_NAME
            + " (_id integer primary key"                                    //  [00]
            + "," + DB_ARTICLE_REF + " text not null"                        //  [01]
            + "," + DB_PHOTO_URI + " text not null"                          //  [02]
            + ")";

    String selectByArticleRef = "select * from " + TABLE_NAME + " where " + DB_ARTICLE_REF + "=?";

    //----------------------------- HELPER BLOCK END -----------------------------

    //----------------------------- SELECT BLOCK BEGIN -----------------------------
    String selectByRecordID = "select * from " + TABLE_NAME + " where _id=?";

    /**
     * Takes every row without a filter, so an export gets all photos at once.
     */
    String selectForExport = "select * from " + TABLE_NAME;
    //----------------------------- SELECT BLOCK END -----------------------------

    //----------------------------- UPDATE BLOCK BEGIN -----------------------------
    String updateArticlePwskRef = "update " + TABLE_NAME + " set " + DB_ARTICLE_REF + "=? where " + DB_ARTICLE_REF + "=?";
    //----------------------------- UPDATE BLOCK END -----------------------------
}
