/*
 * Builds a dialog that shows free internal and external storage, each with a usage bar, along with
 * internal, external and refresh rows whose click listeners hold this dialog. updateStorageInfo
 * reads FileUtils again on every call and is run by the constructor and by refresh. Whether a
 * listener was passed decides whether the dialog can be cancelled and whether the current install
 * location is tagged.
 */
package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.InstallLocation;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Strings;

public final class StorageDialog extends AlertDialog {
    
    /** Listener supplied by the caller */
    final ActionListener listener;
    
    /** True when no listener was given; the dialog is then cancelable */
    private final boolean cancelable;
    
    /** Content view */
    private final ViewGroup content;
    
    public StorageDialog(Activity a, ActionListener listener) {
        super(a);
        
        // Without a listener, back and outside touches can dismiss the dialog; with one, they
        // cannot.
        cancelable = listener == null;
        this.listener = listener;
        
        content = (ViewGroup) getLayoutInflater().inflate(R.layout.storage_dialog, null);
        content.findViewById(R.id.internal).setOnClickListener(new InternalStorageClickListener(this));
        content.findViewById(R.id.external).setOnClickListener(new ExternalStorageClickListener(this));
        content.findViewById(R.id.refresh).setOnClickListener(new RefreshClickListener(this));

        setView(content);
        setTitle(R.string.storage_title);
        setCancelable(cancelable);
        // Filled before the dialog is shown, so the first display already has real figures.
        updateStorageInfo();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
    }
    
    public final void refresh() {
        updateStorageInfo();
    }
    
    /** Updates display text with current storage info */
    final void updateStorageInfo() {
        
        boolean isInternal = FileUtils.getInstallLocation() == InstallLocation.INTERNAL_FILE_SYSTEM;
        boolean isExternal = FileUtils.isExternalStorageAvailable();
        
        // When external storage is unavailable, its row is hidden and its labels and bar are left
        // as they were.
        content.findViewById(R.id.external).setVisibility(isExternal ? View.VISIBLE : View.GONE);
        
        // Divides bytes by 1048576 to get megabytes; for example, 524288000 bytes gives 500.0.
        float scale = 1024 * 1024f;
        float internalAvailableMb = FileUtils.getInternalAvailableBytes() / scale;
        float internalTotalAvailableMb = FileUtils.getInternalTotalBytes() / scale;
        // The current tag marks the row of the present install location, and only when the dialog
        // is cancelable.
        String currentTag = isInternal && cancelable ? Strings.get(R.string.storage_current) : "";
        ((TextView) content.findViewById(R.id.internal_space)).setText(
                Strings.format(R.string.storage_internal_label, new Object[]{internalAvailableMb, currentTag}));
        ProgressBar progress = ((ProgressBar) content.findViewById(R.id.internal_progress_bar));
        // The bar shows used space: with 1000.7 MB total and 250.9 MB free, max is 1000 and
        // progress is 1000 - 250 = 750, because each value is truncated before subtraction.
        progress.setMax((int) internalTotalAvailableMb);
        progress.setProgress((int) internalTotalAvailableMb - (int) internalAvailableMb);
        
        if (isExternal) {
            float externalAvailableMb = FileUtils.getExternalAvailableBytes() / scale;
            float externalTotalAvailableMb = FileUtils.getExternalTotalBytes() / scale;
            currentTag = !isInternal && cancelable ? Strings.get(R.string.storage_current) : "";
            ((TextView) content.findViewById(R.id.external_space)).setText(
                    Strings.format(R.string.storage_external_label, new Object[]{externalAvailableMb, currentTag}));
            progress = ((ProgressBar) content.findViewById(R.id.external_progress_bar));
            progress.setMax((int) externalTotalAvailableMb);
            progress.setProgress((int) externalTotalAvailableMb - (int) externalAvailableMb);
        }
        
    }

}
