/*
 * Opens the report-reason dialog from the detail screen's report link. The dialog targets the
 * detail fragment with request code 1, so the entered reason returns through its onActivityResult
 * to submitReport; no report text is passed, so the field starts empty.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.view.View;

class ReportButtonClickListener implements View.OnClickListener {

    final MovieDetailFragment fragment;

    ReportButtonClickListener(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        MovieDetailFragment.ReportReasonDialogFragment dialog = new MovieDetailFragment.ReportReasonDialogFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_MESSAGE_STRING", "通報理由を入力してください");
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, 1);
        dialog.show(fragment.getFragmentManager(), MovieDetailFragment.ReportReasonDialogFragment.class.getSimpleName());
    }
}
