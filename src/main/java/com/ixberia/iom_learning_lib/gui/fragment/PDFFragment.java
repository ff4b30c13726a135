/*
 * Shows a PDF from either a file path or a bundled asset in a vertically scrolling PDFView. When
 * sharing is enabled and the PDF is a file, it also offers a menu action that hands the file to
 * another app. The factory methods store one of the two sources in the arguments, and onCreateView
 * reads them back through getResourcePath and getAssetName to pick the loader. onCreateOptionsMenu
 * and showShareChooser both go through allowShare, so the share item only appears, and only acts,
 * for file-backed PDFs.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixberia.android_base_lib.util.Logger;
import com.ixberia.iom_learning_lib.IOMApplication;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.R2;
import com.ixberia.iom_learning_lib.gui.fragment.dialog.EventAlertDialogFragment;
import com.ixberia.iom_learning_lib.util.AnalyticsHelper;

import java.io.File;

/**
 * Allows to show PDF resource fragments
 */
public class PDFFragment extends URLResourceFragment {

    private static final String KEY_PDF_SOURCE = "KEY_PDF_SOURCE";
    @BindView(R2.id.pdfView)
    protected PDFView pdfView;

    /**
     * Stores the path as the file source with no asset, so getResourcePath is non-null: the PDF
     * loads from disk and sharing may be offered.
     */
    public static PDFFragment newInstanceFromFile(String source) {
        PDFFragment fragment = new PDFFragment();
        URLResourceFragment.putArguments(fragment, source, null, null);
        return fragment;
    }

    /**
     * Stores only the asset path, so getResourcePath stays null, which selects fromAsset in
     * onCreateView and keeps allowShare false.
     */
    public static PDFFragment newInstanceFromAsset(String assetPath) {
        PDFFragment fragment = new PDFFragment();
        URLResourceFragment.putArguments(fragment, null, assetPath, null);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the share item is never added.
        setHasOptionsMenu(true);
        AnalyticsHelper.setFragmentName("PDF", this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pdfView is read only after this call has returned the inflated layout.
        View result = super.onCreateView(inflater, container, savedInstanceState);

        final PDFView.Configurator configurator;
        // A file path takes precedence over an asset name when both are set.
        if (getResourcePath() != null) {
            configurator = pdfView.fromFile(new File(getResourcePath()));
        } else {
            configurator = pdfView.fromAsset(getAssetName());
        }

        // Pages scroll vertically, double-tap zoom is on, the view opens at page index 0 and
        // annotations are not drawn; load() starts rendering.
        configurator.enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .load();

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.share) {
            showShareChooser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showShareChooser() {
        try {
            if (allowShare()) {
                Logger.i(this, getResourcePath());
                final String authority = getString(R.string.file_share_authority);
                final File file = new File(getResourcePath());
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority, and the catch below logs that case instead
                // of letting it escape.
                final Uri pdfURI = FileProvider.getUriForFile(getActivity(), authority, file);
                if (pdfURI != null) {
                    // The MIME type is taken from the content resolver for the provider URI, and
                    // the read-grant flag lets the receiving app open that content URI.
                    final Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                            .setType(getActivity().getContentResolver().getType(pdfURI))
                            .setStream(pdfURI)
                            .getIntent()
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // When no installed app can receive the share, a dialog informs the user,
                    // because startActivity would otherwise throw ActivityNotFoundException.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        EventAlertDialogFragment.newInstance(R.style.AppTheme_Dialog, 0, null, getString(R.string.microcast_no_other_apps_to_open_title), R.string.alert_ok, null).show(getChildFragmentManager(), null);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(getTag(), "The selected file can't be shared: " + getResourcePath());
        }
    }

    private boolean allowShare() {
        // Sharing needs both the application-wide switch and a file path, so an asset-backed PDF
        // never offers it.
        return IOMApplication.ALLOW_SHARE && getResourcePath() != null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is inflated only when sharing is allowed, so onOptionsItemSelected can
        // receive R.id.share only in that case.
        if (allowShare()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_fragment_pdf, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getLayoutRid() {
        return R.layout.fragment_pdf;
    }
}
