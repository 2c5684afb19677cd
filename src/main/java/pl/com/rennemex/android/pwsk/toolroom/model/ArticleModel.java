/*
 * Pairs one article header with its details. The Cursor constructor builds both parts from the
 * same cursor at whatever row it is on, so that row must carry the columns of both parts.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;

public final class ArticleModel {
	private final ArticleHeaderModel header;
	private final ArticleDetailsModel details;

	public ArticleModel(final ArticleHeaderModel header, final ArticleDetailsModel details) {
		this.header = header;
		this.details = details;
	}

	public ArticleModel(final Cursor cursor) {
		this.header = new ArticleHeaderModel(cursor);
		this.details = new ArticleDetailsModel(cursor);
	}

	public ArticleHeaderModel getHeader() {
		return this.header;
	}

	public ArticleDetailsModel getDetails() {
		return this.details;
	}
}
