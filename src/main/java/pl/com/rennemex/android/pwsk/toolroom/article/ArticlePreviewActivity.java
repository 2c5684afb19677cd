/*
 * Shows one article card from ArticleContext and offers edit, delete, locate and photo actions. An
 * intent extra selects either the header side or the detail side. onCreate finishes at once when
 * the required model has a null reference. Otherwise it sets each button's visibility from the
 * user's permission levels, the device type and the UHF code. Deletion runs on a background thread
 * inside a SQLite transaction and reports to the main-thread handler, which refreshes the serial
 * list and closes the screen on success or shows a toast on failure. onResume refreshes the data
 * and photo menu after child screens return.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.article.photo.PhotoCaptureActivity;
import pl.com.rennemex.android.pwsk.toolroom.article.photo.PhotosListActivity;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardItemBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityWarehouseModel;

public class ArticlePreviewActivity extends PwskBaseActivity {

    private final String TAG = "ArticlePreviewActivity";
    private Context context;
    private ToolCardItemBinding binding;
    private boolean onHeaderSide;
    private AlertDialog dialog;
    private MenuItem menuPhotoAlbumItem;

    /**
     * Shared by every child screen. The result is ignored, and onResume refreshes the view
     * instead.
     */
    private final ActivityResultLauncher<Intent> startActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            });

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ToolroomConstant.TOOL_CARD_DELETE_FAILURE -> {
                    if (msg.obj instanceof String text && !text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                }
                case ToolroomConstant.TOOL_CARD_DELETE_SUCCESSFUL -> {
                    // The serial list is rebuilt before leaving so the calling screen no longer
                    // shows the deleted detail.
                    ArticleContext.setArticleSerialListWithFilter(context, false);
                    onMyBackPressed();
                }
                default -> super.handleMessage(msg);
            }
        }
    };

    public void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        context = this;
        // Treated as the detail side when there is no intent or no extra.
        onHeaderSide = getIntent() != null && getIntent().getBooleanExtra(ArticleContext.tagOnHeaderSide, false);
        ArticleHeaderModel header = ArticleContext.getArticleHeader();
        ArticleDetailsModel details = ArticleContext.getArticleDetails();

        // && binds tighter than ||, so the header side needs only a header, while the detail side
        // needs both. For example, a null details reference closes the screen only when
        // onHeaderSide is false.
        if (header.isNullPwskRef() || !onHeaderSide && details.isNullPwskRef()) {
            onMyBackPressed();
        } else {
            if (!onHeaderSide) {
                // The photo menu exists only on the detail side, because photos are keyed by the
                // detail's reference.
                addMenuProvider(new MenuProvider() {

                    @Override
                    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                        getMenuInflater().inflate(R.menu.article_photos, menu);

                        menuPhotoAlbumItem = menu.findItem(R.id.action_photo_album);
                        if (menuPhotoAlbumItem != null) {
                            // The album item is shown only when article_photos has at least one
                            // row for this detail.
                            menuPhotoAlbumItem.setVisible(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_photos where aph_article_ref=?", new String[]{ArticleContext.getArticleDetails().getPwskRefString()}));
                        }
                    }

                    @Override
                    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.action_take_photo) {
                            startActivity.launch(new Intent(context, PhotoCaptureActivity.class));
                            return true;
                        } else if (menuItem.getItemId() == R.id.action_photo_album) {
                            startActivity.launch(new Intent(context, PhotosListActivity.class));
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }

            setTitle(header.getName());
            binding = ToolCardItemBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());

            binding.edit.setVisibility(getEditVisibility(header, details));
            binding.edit.setOnClickListener(v -> onEdit());

            // Delete is offered only when the detail's innerRef is non-zero.
            binding.delete.setVisibility(details.getInnerRef() == 0L ? View.GONE : View.VISIBLE);
            binding.delete.setOnClickListener(v -> onDelete());

            // Locate is hidden when the device is not UHF, on the header side, or when the detail
            // has no UHF code.
            binding.locate.setVisibility(!PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this)) || onHeaderSide || details.getUhfCode().isEmpty() ? View.GONE : View.VISIBLE);
            binding.locate.setOnClickListener(v -> onLocate());
        }
    }

    /**
     * Builds the edit rule from two permission levels. Header level 0 with details level 2 hides
     * the button only on a serial header side. Header level 0 with details level 1 also hides it
     * when the detail's innerRef is 0. With any other details level, header level 0 hides it.
     * Header level 1 with details level 2 hides it only for a serial header side whose header
     * innerRef is 0. Otherwise header level 1 follows the innerRef of the shown side. Any other
     * header level shows it. Example: header level 1, details level 1, header side, header
     * innerRef 0 gives GONE.
     */
    private int getEditVisibility(ArticleHeaderModel header, ArticleDetailsModel details) {
        switch (UserContext.getPermission().getArticleHeaderLevel()) {
            case 0 -> {
                if (UserContext.getPermission().getArticleDetailsLevel() == 2) {
                    return header.isSerial() && onHeaderSide ? View.GONE : View.VISIBLE;
                } else if (UserContext.getPermission().getArticleDetailsLevel() == 1) {
                    return header.isSerial() && onHeaderSide || details.getInnerRef() == 0L ? View.GONE : View.VISIBLE;
                } else {
                    return View.GONE;
                }
            }
            case 1 -> {
                if (UserContext.getPermission().getArticleDetailsLevel() == 2) {
                    if (onHeaderSide && header.isSerial() && header.getInnerRef() == 0L) {
                        return View.GONE;
                    } else {
                        return View.VISIBLE;
                    }
                } else if (onHeaderSide) {
                    return header.getInnerRef() == 0L ? View.GONE : View.VISIBLE;
                } else {
                    return details.getInnerRef() == 0L ? View.GONE : View.VISIBLE;
                }
            }
            default -> {
                return View.VISIBLE;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from an edit or photo screen, so changed data and new or deleted
        // photos are picked up here.
        ArticleContext.isArticleDataVisible(this, onHeaderSide, binding.data);

        if (menuPhotoAlbumItem != null) {
            menuPhotoAlbumItem.setVisible(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_photos where aph_article_ref=?", new String[]{ArticleContext.getArticleDetails().getPwskRefString()}));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDelete() {
        // The OK button starts a new single-thread executor on each confirmation, and the work
        // reports back only through handler messages.
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                .setMessage(R.string.tool_card_deletion_warning)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                    @Override
                    public void run() {
                        super.run();

                        ArticleHeaderModel header = ArticleContext.getArticleHeader();
                        ArticleDetailsModel details = ArticleContext.getArticleDetails();

                        // Every delete below shares this transaction, and any thrown exception
                        // skips setTransactionSuccessful, so all of them are rolled back together.
                        final SQLiteDatabase db = Database.getWritable();
                        db.beginTransaction();

                        // Each warehouse quantity row of this detail is removed with its cascade.
                        // A cascade that affects no rows aborts the whole deletion.
                        try (Cursor warehouse = new SQLAccess(db).rawQuery(TAG, "select * from quantities_warehouse where qw_card_item=?", new String[]{details.getPwskRefString()})) {
                            if (warehouse.moveToFirst()) {
                                do {
                                    if (new QuantityWarehouseModel(warehouse).deleteCascade(db) < 1) {
                                        throw new Exception(getString(R.string.tool_card_deletion_failure));
                                    }
                                } while (warehouse.moveToNext());
                            }

                            // If we are removing the last detail entry, remove header as well.
                            if (new SQLAccess(Database.getReadable()).countQueryRows(TAG, "select * from tool_card_details where tcd_card_master=?", new String[]{Long.toString(header.getPwskRef())}) < 2) {
                                // The count is taken before the detail row is deleted, so a result
                                // of 1 means this is the last detail. For example, with details 1
                                // and 2 the count is 2 and the header stays.
                                if (header.delete(db) < 1) {
                                    throw new Exception(getString(R.string.tool_card_deletion_failure));
                                }
                            }

                            // The detail is removed last. A result below 1 means no row matched,
                            // and everything is rolled back.
                            if (details.delete(db) < 1) {
                                throw new Exception(getString(R.string.tool_card_deletion_failure));
                            }

                            db.setTransactionSuccessful();
                            // The success message is posted before endTransaction runs in finally,
                            // so the handler may run before the commit finishes.
                            sendMessage(ToolroomConstant.TOOL_CARD_DELETE_SUCCESSFUL);
                        } catch (Exception ex) {
                            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
                            // The same text is logged and then passed to the handler, which shows
                            // it only when it is non-empty.
                            sendMessage(ToolroomConstant.TOOL_CARD_DELETE_FAILURE, PwskUtils.getExceptionMessage(ex));
                        } finally {
                            // Commits only if setTransactionSuccessful was reached, and otherwise
                            // rolls back.
                            db.endTransaction();
                        }
                    }
                })).setNeutralButton(android.R.string.cancel, null).show();
    }

    /**
     * Serial articles choose the editor by side: header editor or details editor. For other
     * articles, header level 0 opens the details editor only with details level 2. Header level 1
     * opens the full editor when the header's innerRef is non-zero. Otherwise it opens the details
     * editor when the detail's innerRef is non-zero or details level is 2. Any other level opens
     * the full editor. Some combinations launch nothing.
     */
    private void onEdit() {
        ArticleHeaderModel header = ArticleContext.getArticleHeader();
        ArticleDetailsModel details = ArticleContext.getArticleDetails();
        if (header.isSerial()) {
            if (onHeaderSide) {
                startActivity.launch(new Intent(this, ArticleEditHeaderActivity.class));
            } else {
                startActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
            }
        } else {
            switch (UserContext.getPermission().getArticleHeaderLevel()) {
                case 0 -> {
                    if (UserContext.getPermission().getArticleDetailsLevel() == 2) {
                        startActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
                    }
                }
                case 1 -> {
                    if (header.getInnerRef() != 0L) {
                        startActivity.launch(new Intent(this, ArticleEditActivity.class));
                    } else if (details.getInnerRef() != 0L || UserContext.getPermission().getArticleDetailsLevel() == 2) {
                        startActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
                    }
                }
                default -> startActivity.launch(new Intent(this, ArticleEditActivity.class));
            }
        }
    }

    private void onLocate() {
        // RFID mode 0 opens the TID locator, and any other value opens the EPC locator.
        startActivity.launch(new Intent(this, ToolroomUtils.getRfidMode(context) == 0 ? ArticleLocatingTIDActivity.class : ArticleLocatingEPCActivity.class));
    }
}
