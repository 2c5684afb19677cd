/*
 * Lists the photos of the current article and lets the user delete or rotate them by swiping. Each
 * onResume runs refresh, which reads article_photos for the article on a background thread and
 * then, on the UI thread, installs a new AlbumAdapter and updates the empty view and the title
 * count. Swiping right asks for confirmation, then deletes the database row and the image file,
 * and refreshes. Swiping left turns the image a further 90 degrees. That rotation lives only in
 * the adapter and resets on the next refresh. The menu opens PhotoCaptureActivity, and on return
 * onResume reloads the list, so a new photo appears. The dialog field is shared by the swipe
 * handler, onPause and back handling.
 */
package pl.com.rennemex.android.pwsk.toolroom.article.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.databinding.PwskPhotoItemBinding;
import pl.com.rennemex.android.pwsk.databinding.PwskRecyclerViewBinding;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticlePhotoModel;

public class PhotosListActivity extends PwskBaseActivity {

	private static final String TAG = PhotosListActivity.class.getSimpleName ();

	private PwskRecyclerViewBinding binding;
	private AlertDialog dialog;
	private Context context;

	/**
	 * The result is ignored on purpose, because the list is reloaded in onResume once the capture
	 * screen closes.
	 */
	private final ActivityResultLauncher <Intent> startActivity = registerForActivityResult (new ActivityResultContracts.StartActivityForResult (),
		result -> {});

	private RecyclerView getListView () {
		return binding.recycler;
	}

	private AlbumAdapter getListAdapter () {
		return (AlbumAdapter) getListView ().getAdapter ();
	}

	/**
	 * The confirmation dialog is closed before finish so it does not stay open while the activity
	 * closes.
	 */
	private void onMyBackPressed () {

		if (dialog != null && dialog.isShowing ())
			dialog.dismiss ();

		dialog = null;
		finish ();
	}

	@Override
	protected void onCreate (@Nullable Bundle bundle) {
		super.onCreate (bundle);

		context = this;

		getOnBackPressedDispatcher ().addCallback (this, new OnBackPressedCallback (true) {
			@Override
			public void handleOnBackPressed () {
				onMyBackPressed ();
			}
		});

		addMenuProvider (new MenuProvider () {

			@Override
			public void onCreateMenu (@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
				getMenuInflater ().inflate (R.menu.take_picture, menu);
			}

			@Override
			public boolean onMenuItemSelected (@NonNull final MenuItem menuItem) {
				if (menuItem.getItemId () == R.id.action_take_photo) {

					startActivity.launch (new Intent (context, PhotoCaptureActivity.class));

					return true;

				} else
					return false;
			}
		});

		binding = PwskRecyclerViewBinding.inflate (getLayoutInflater ());
		binding.empty.setText (pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
		PwskUtils.applyEdgeToEdgeToView (binding.getRoot ());
		setContentView (binding.getRoot ());

		getListView ().setLayoutManager (new LinearLayoutManager (this, LinearLayoutManager.VERTICAL, false));
		getListView ().addItemDecoration (new PwskItemSpacingDecoration (this, LinearLayoutManager.VERTICAL, 12));

		// The drag flags are 0, and onMove returns false, so items cannot be reordered. Only left
		// and right swipes are handled.
		final ItemTouchHelper itemTouchHelper = new ItemTouchHelper (new ItemTouchHelper.SimpleCallback (0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
			@Override
			public boolean onMove (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {
				deleteOnSwipe (direction, viewHolder.getAbsoluteAdapterPosition ());
			}

			@Override
			public void onChildDraw (@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

				// The coloured background and icon are painted only while the finger is actively
				// swiping. The base onChildDraw runs afterwards so the item itself is drawn over
				// the background.
				if (isCurrentlyActive && (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)) {

					final PwskTouchSwipeDraw pwskTouchSwipeDraw = new PwskTouchSwipeDraw (viewHolder.itemView.getContext (), null, pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_clear, pl.com.rennemex.android.pwsk.R.drawable.pwsk_outline_rotate_90_degrees_cw_24);

					float itemViewTop = viewHolder.itemView.getTop (), itemViewBottom = viewHolder.itemView.getBottom (), itemViewLeft = viewHolder.itemView.getLeft (), itemViewRight = viewHolder.itemView.getRight ();

					// Centres the icon vertically. For example, with top 100, bottom 300 and an
					// icon 48 high, y = 100 + (200 - 48) * 0.5 = 176. The left indicator's height
					// is used for both directions.
					float y = itemViewTop + ((itemViewBottom - itemViewTop - pwskTouchSwipeDraw.getLeftSwipeIndicator ().getHeight ()) * .5f);

					// A positive dX is a right swipe, which leads to deletion. The strip grows
					// from the left edge by dX, and the icon sits getShift pixels in from that
					// edge.
					if (dX > 0) {

						canvas.drawRect (itemViewLeft, itemViewTop, itemViewLeft + dX, itemViewBottom, pwskTouchSwipeDraw.getPaint ());
						canvas.drawBitmap (pwskTouchSwipeDraw.getLeftSwipeIndicator (), itemViewLeft + pwskTouchSwipeDraw.getShift (), y, pwskTouchSwipeDraw.getPaint ());

					} else {

						// For a left swipe, dX is negative, so the strip runs from right + dX to
						// the right edge. The icon is right-aligned getShift pixels in, and it is
						// drawn only if a right indicator exists.
						canvas.drawRect (itemViewRight + dX, itemViewTop, itemViewRight, itemViewBottom, pwskTouchSwipeDraw.getPaint ());
						if (pwskTouchSwipeDraw.getRightSwipeIndicator () != null)
							canvas.drawBitmap (pwskTouchSwipeDraw.getRightSwipeIndicator (), itemViewRight - pwskTouchSwipeDraw.getShift () - pwskTouchSwipeDraw.getRightSwipeIndicator ().getWidth (), y, pwskTouchSwipeDraw.getPaint ());
					}

				}
				super.onChildDraw (canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

			}

		});
		itemTouchHelper.attachToRecyclerView (getListView ());
	}

	@Override
	protected void onPause () {
		super.onPause ();

		// Any open confirmation is dropped when the screen pauses, so a pending deletion is not
		// carried over.
		if (dialog != null && dialog.isShowing ())
			dialog.dismiss ();

		dialog = null;
	}

	@Override
	protected void onResume () {
		super.onResume ();

		refresh ();
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {

		if (item.getItemId () == android.R.id.home) {

			onMyBackPressed ();
			return true;

		} else
			return super.onOptionsItemSelected (item);
	}

	/**
	 * RIGHT opens the deletion confirmation. Any other direction, which here can only be LEFT,
	 * rotates the item instead.
	 */
	private void deleteOnSwipe (int direction, final int position) {

		if (direction == ItemTouchHelper.RIGHT) {

			dialog = new AlertDialog.Builder (PhotosListActivity.this, R.style.MyAlertDialog)
				.setTitle (pl.com.rennemex.android.pwsk.R.string.pwsk_photo_deletion_title)
				.setIcon (pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_clear)
				.setMessage (pl.com.rennemex.android.pwsk.R.string.pwsk_photo_deletion_question)
				.setCancelable (true)
				.setPositiveButton (pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialogInterface, i) -> Executors.newSingleThreadExecutor ().execute (
					() -> {

						// Uses the position captured at swipe time. getArticlePhoto returns null
						// for a position outside the current list.
						final ArticlePhotoModel articlePhotoModel = getListAdapter ().getArticlePhoto (position);

						try {
							// The image file is removed only when at least one database row was
							// deleted. The result of File.delete is deliberately ignored.
							if (articlePhotoModel.delete (Database.getWritable ()) > 0) {

								final File file = articlePhotoModel.getPhotoFile ();

								if (file != null)
									PwskUtils.ignore (file.delete ());

							} else {
								runOnUiThread (
									() -> Toast.makeText (context, pl.com.rennemex.android.pwsk.R.string.pwsk_database_failure, Toast.LENGTH_SHORT).show ()
								);
							}

							// The list is reloaded after both a successful and a zero-row
							// deletion, so the screen matches the database.
							runOnUiThread (PhotosListActivity.this::refresh);

						} catch (Exception e) {
							PwskTracer.logDebug (TAG, e.toString ());
							runOnUiThread (
								() -> Toast.makeText (context, PwskUtils.getExceptionMessage (e), Toast.LENGTH_SHORT).show ()
							);
						}
					}
				))
				.setNegativeButton (pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
				.show ();

		} else {
			getListAdapter ().incRotation (position);
		}

		// Rebinding the swiped item brings it back into view. It then shows the new rotation, or
		// the unchanged photo while the dialog waits for an answer.
		getListAdapter ().notifyItemChanged (position);
	}

	private void refresh () {

		// The old adapter is detached first. Until the background load finishes, getListAdapter
		// returns null and the list shows nothing.
		if (getListAdapter () != null)
			getListView ().setAdapter (null);

		final ExecutorService executorService = Executors.newSingleThreadExecutor ();
		executorService.execute
			(() -> {

				final ArrayList<ArticlePhotoModel> modelArrayList = new ArrayList <> ();

				// try-with-resources closes the cursor even if building a model throws. Rows are
				// filtered by the article reference as a string.
				try (final Cursor cursor = new SQLAccess (Database.getReadable ()).rawQuery (
					PhotosListActivity.class.getSimpleName (),
					"select * from article_photos where aph_article_ref=?",
					new String[] {ArticleContext.getArticleDetails ().getPwskRefString ()}
				)) {

					if (cursor.moveToFirst ()) {
						do {
							ArticlePhotoModel articlePhotoModel = new ArticlePhotoModel (cursor);

							/* interesting are only entries, where photo file name exists */
							if (!articlePhotoModel.getPhotoURI ().isEmpty ())
								modelArrayList.add (articlePhotoModel);

						} while (cursor.moveToNext ());
					}
				}

				// The adapter, empty view and title are changed on the UI thread, because views
				// must not be touched from the executor thread.
				runOnUiThread (() -> {
					getListView ().setAdapter (new AlbumAdapter (modelArrayList));

					final int itemCount = getListAdapter ().getItemCount ();

					binding.empty.setVisibility (itemCount == 0 ? View.VISIBLE : View.GONE);

					// With three photos the title becomes "[3] " followed by the album name. With
					// none, it is the album name alone and the empty view is shown.
					setTitle ((itemCount == 0 ? "" : "[" + itemCount + "] ") +
						getString (pl.com.rennemex.android.pwsk.R.string.pwsk_photo_album)
					);
				});
			});
	}

	/**
	 * Keeps its own copy of the photo models, plus a parallel rotations list in which index i
	 * holds the display rotation, in degrees, of photo i.
	 */
	private static class AlbumAdapter extends RecyclerView.Adapter <AlbumAdapter.AlbumRecyclerViewHolder> {

		private final ArrayList <ArticlePhotoModel> list;
		private final ArrayList <Float> rotations;

		@Override
		public AlbumRecyclerViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
			return new AlbumRecyclerViewHolder (
				PwskPhotoItemBinding.inflate (LayoutInflater.from (parent.getContext ()), parent, false)
			);
		}

		@Override
		public void onBindViewHolder (@NonNull AlbumRecyclerViewHolder holder, int position) {

			// An out-of-range position yields null, and the holder is left as it was.
			final ArticlePhotoModel articlePhotoModel = getArticlePhoto (position);

			if (articlePhotoModel != null
				&& !articlePhotoModel.getPhotoURI ().isEmpty ()
			)
				try {

					final File file = articlePhotoModel.getPhotoFile ();

					if (file != null) {

						// If the file cannot be decoded, a no-photo placeholder is shown instead.
						// The stored rotation is applied only to a decoded bitmap.
						final Bitmap bitmap = BitmapFactory.decodeFile (file.getPath ());
						if (bitmap != null) {

							holder.getPhotoImage ().setImageBitmap (bitmap);
							holder.getPhotoImage ().setRotation (getRotation (position));

						} else
							holder.getPhotoImage ().setImageDrawable (
								ContextCompat.getDrawable (holder.getPhotoImage ().getContext (), pl.com.rennemex.android.pwsk.R.drawable.pwsk_outline_no_photography_24)
							);
					}

				} catch (Exception e) {
					PwskTracer.logDebug (TAG, e.toString ());
				}
		}

		@Override
		public int getItemCount () {
			return list.size ();
		}

		/**
		 * Bounds-checked access that returns null instead of throwing for an invalid position.
		 */
		public ArticlePhotoModel getArticlePhoto (int position) {
			if (position >= 0 && position < getItemCount ())
				return list.get (position);

			return null;
		}

		/**
		 * Steps through 0, 90, 180 and 270 degrees and wraps around. For example, 270 + 90 = 360
		 * is not below 360, so it stores 0. A position outside the list changes nothing.
		 */
		public void incRotation (int position) {

			float r = getRotation (position) + 90;

			if (position >= 0 && position < rotations.size ())
				rotations.set (position, (r < 360) ? r : 0f);
		}

		/**
		 * Positions without an entry report 0 degrees, which is the unrotated state.
		 */
		private float getRotation (int position) {

			if (position >= 0 && position < rotations.size ())
				return rotations.get (position);

			return 0f;
		}

		/**
		 * Builds a new list from the given models and gives each one a starting rotation of 0, so
		 * both lists have the same length.
		 */
		public AlbumAdapter (ArrayList<ArticlePhotoModel> list) {
			super ();

			this.rotations = new ArrayList <> ();

			this.list = new ArrayList <> ();
			this.list.addAll (list);

			for (int i = 0 ; i < list.size () ; i++)
				rotations.add (0f);
		}

		/**
		 * Wraps the inflated photo item binding and exposes its image view for binding.
		 */
		public static class AlbumRecyclerViewHolder extends RecyclerView.ViewHolder {

			private final PwskPhotoItemBinding binding;

			public AlbumRecyclerViewHolder (@NonNull PwskPhotoItemBinding binding) {
				super (binding.getRoot ());
				this.binding = binding;
			}

			public ImageView getPhotoImage () {
				return binding.photoItem;
			}

		}

	}

}
