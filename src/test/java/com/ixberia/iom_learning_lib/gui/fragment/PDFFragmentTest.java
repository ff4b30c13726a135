/*
 * Robolectric tests for PDF screens built from a file path or an asset. Each test adds the
 * fragment to HostActivity, runs background loading inline, drains the main looper and then fills
 * a fresh options menu to inspect it. The tests check that the document reaches the renderer, that
 * only file-backed PDFs offer sharing and only while ALLOW_SHARE is true, and what sharing does
 * depending on the file's folder and on whether any app accepts a PDF.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.ixberia.iom_learning_lib.HostActivity;
import com.ixberia.iom_learning_lib.IOMApplication;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.gui.fragment.dialog.EventAlertDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PDFFragmentTest {
    private final HostActivity host = Robolectric.setupActivity(HostActivity.class);
    private PDFFragment fragment;

    /**
     * FileProvider keeps the folders of the first test's app in a static cache; each test has its own.
     */
    @Before
    public void clearFileProviderCache() throws Exception {
        // The field is private, so it is reached by reflection.
        final Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Menu show(PDFFragment pdfFragment) {
        // The PDF is opened in the calling thread, up to the native renderer, which the JVM lacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Kept so tests can reach the shown fragment's child fragments.
        fragment = pdfFragment;
        host.show(fragment);
        // Runs whatever the fragment posted to the main thread before the menu is read.
        ShadowLooper.idleMainLooper();
        return menu();
    }

    private Menu menu() {
        // A PopupMenu is used only as a source of an empty Menu; it is never shown, so it needs no
        // anchor.
        final Menu menu = new PopupMenu(host, null).getMenu();
        // The activity passes the call on to its fragments, so the menu reflects the flags as they
        // are at this moment.
        host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private File file(String folder) throws Exception {
        final File file = new File(new File(host.getDataDir(), folder), "doc.pdf");
        file.getParentFile().mkdirs();
        // Only a PDF header is written; the file just has to exist, since rendering fails here
        // anyway.
        return Files.write(file.toPath(), "%PDF-1.4".getBytes()).toFile();
    }

    private void share(Menu menu) {
        host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.share));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The document source was opened and handed to the renderer, which alone fails here.
     */
    private static void assertOpenedForRendering() {
        assertTrue(ShadowLog.getLogsForTag("PDFView").get(0).throwable instanceof UnsatisfiedLinkError);
    }

    @Test
    public void fileBackedPdfLoadsTheFileAndOffersShareWhileAllowed() throws Exception {
        final Menu menu = show(PDFFragment.newInstanceFromFile(file("files").getPath()));
        assertOpenedForRendering();
        assertNotNull(menu.findItem(R.id.share));

        // ALLOW_SHARE is static, so it is restored before the assertion; otherwise a failing
        // assert would leave sharing off for later tests.
        IOMApplication.ALLOW_SHARE = false;
        final Menu notAllowed = menu();
        IOMApplication.ALLOW_SHARE = true;
        assertNull(notAllowed.findItem(R.id.share));
    }

    @Test
    public void assetPdfLoadsTheAssetAndHasNoShare() {
        final Menu menu = show(PDFFragment.newInstanceFromAsset("sample.pdf"));
        assertOpenedForRendering();
        assertNull(menu.findItem(R.id.share));
    }

    @Test
    public void shareSendsContentUriWithReadGrant() throws Exception {
        // A viewer registered for ACTION_SEND of application/pdf gives the share intent a target;
        // without one, the alert path of the last test is taken.
        final ComponentName viewer = new ComponentName("other.app", "other.app.Viewer");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        share(show(PDFFragment.newInstanceFromFile(file("files").getPath())));

        final Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("application/pdf", intent.getType());
        // A file in the data directory's files folder appears under files/ after the provider
        // authority.
        assertEquals(Uri.parse("content://" + host.getString(R.string.file_share_authority) + "/files/doc.pdf"),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareWithoutAppShowsAlertAndOutsideProviderPathsIsLogged() throws Exception {
        // No app accepts the send here, so the fragment shows the alert as a child fragment.
        share(show(PDFFragment.newInstanceFromFile(file("cache").getPath())));
        assertTrue(((EventAlertDialogFragment) fragment.getChildFragmentManager().getFragments().get(0))
                .getDialog().isShowing());

        // A file in a folder the provider does not map is expected to be logged and to open no
        // alert.
        share(show(PDFFragment.newInstanceFromFile(file("other").getPath())));
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("The selected file can't be shared")));
    }
}
