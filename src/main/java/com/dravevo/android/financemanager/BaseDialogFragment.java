package com.dravevo.android.financemanager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public abstract class BaseDialogFragment extends DialogFragment {

    protected ProgressDialog progressDialog;

    public BaseDialogFragment() {
    }

    /**
     * Subclasses call this first and inflate their own view; it only creates the progress dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract void onDelete();

    protected void showDeletePrompt() {
        BaseEditActivity.showDeletePrompt(getActivity(), new Runnable() {
            public void run() {
                onDelete();
            }
        });
    }

    /**
     * Starts from the Date in the tag (today if none) and sets both the tag and the text on pick.
     */
    protected void openDatePicker(EditText editText) {
        BaseEditActivity.openDatePicker(getActivity(), editText);
    }
}
