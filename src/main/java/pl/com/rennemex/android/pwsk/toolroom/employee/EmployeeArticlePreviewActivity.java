/*
 * Shows an article card read-only. onCreate takes the header and details from ArticleContext and
 * either closes at once, when either lacks a pwsk reference, or sets the title and layout;
 * onResume then fills the data view. Back, the home arrow and the early close all end through
 * onMyBackPressed.
 */
package pl.com.rennemex.android.pwsk.toolroom.employee;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.databinding.EmployeeArticlePreviewBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;

/**
 * Read-only preview of an article card held by the employee. The card comes through
 * ArticleContext, filled by EmployeeArticlesListActivity before the launch.
 */
public class EmployeeArticlePreviewActivity extends PwskBaseActivity {

    /**
     * This stays null when onCreate closed the activity early, which is why onResume checks it.
     */
    private EmployeeArticlePreviewBinding binding;

    /**
     * This always reports RESULT_OK, so the starting activity cannot tell a normal close from an
     * early exit on missing data.
     */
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

        ArticleHeaderModel header = ArticleContext.getArticleHeader();
        ArticleDetailsModel details = ArticleContext.getArticleDetails();

        if (header.isNullPwskRef() || details.isNullPwskRef()) {
            onMyBackPressed();
        } else {
            setTitle(header.getName());
            binding = EmployeeArticlePreviewBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (binding != null) {
            // This runs on every resume, so the data view is refilled from ArticleContext each
            // time the screen comes back to the front.
            ArticleContext.isArticleDataVisible(this, false, binding.data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
