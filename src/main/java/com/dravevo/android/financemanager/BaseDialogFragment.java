package com.dravevo.android.financemanager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dravevo.android.financemanager.common.Util;

import java.util.Calendar;
import java.util.Date;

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
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.label_delete);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.msg_delete_confirm);
        alertDialogBuilder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onDelete();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Starts from the Date in the tag (today if none) and sets both the tag and the text on pick.
     */
    protected void openDatePicker(final EditText editText) {
        final Calendar cal = Calendar.getInstance();
        if (editText.getTag() != null) {
            cal.setTime((Date) editText.getTag());
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                cal.set(year, month, dayOfMonth);
                Date date = cal.getTime();
                editText.setTag(date);
                editText.setText(Util.formatDate(date, "dd-MMM-yyyy"));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
