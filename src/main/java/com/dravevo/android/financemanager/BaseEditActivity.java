/*
 * Supplies the shared dialogs of edit screens: a discard-changes confirmation that leaves through
 * goBack, a delete confirmation that runs onDelete, and a date picker bound to an EditText. The
 * static showDeletePrompt and openDatePicker accept any Context, so dialog fragments reuse them
 * with their host activity, while the instance versions pass this. A picked date travels in the
 * EditText tag as a Date, and the text holds only its display form.
 */
package com.dravevo.android.financemanager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dravevo.android.financemanager.common.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Edit screens ask before leaving while canGoBack is false; goBack() leaves without asking.
 */
public abstract class BaseEditActivity extends BaseActivity {

    /**
     * This class never reads it; subclasses check it themselves before calling showPrompt.
     */
    protected boolean canGoBack = false;

    protected void showPrompt() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.label_confirm);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.msg_discard_changes);
        alertDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes leaves through goBack rather than calling finish directly, so a subclass
                // override of goBack also applies here.
                goBack();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No only closes the dialog; the screen and its edits stay as they were.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Leaves without prompting. It is protected and non-final, so subclasses can add work on exit.
     */
    protected void goBack() {
        finish();
    }

    protected void showDeletePrompt() {
        showDeletePrompt(this, new Runnable() {
            public void run() {
                onDelete();
            }
        });
    }

    /**
     * Also used by BaseDialogFragment; the delete button runs onDelete.
     */
    static void showDeletePrompt(Context context, final Runnable onDelete) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.label_delete);
        // Cancelable, so Back or a tap outside dismisses the prompt without running the delete.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.msg_delete_confirm);
        alertDialogBuilder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onDelete.run();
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
    protected void openDatePicker(EditText editText) {
        openDatePicker(this, editText);
    }

    static void openDatePicker(Context context, final EditText editText) {
        // The calendar is final so the listener can reuse it. Because only year, month and day are
        // set on pick, the hour and minute of the starting value carry over into the saved Date.
        final Calendar cal = Calendar.getInstance();
        if (editText.getTag() != null) {
            // The tag must hold a java.util.Date; any other type fails this cast.
            cal.setTime((Date) editText.getTag());
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker reports a zero-based month, which is what Calendar expects, so it
                // passes through unchanged; for example, picking the third month gives 2.
                cal.set(year, month, dayOfMonth);
                Date date = cal.getTime();
                editText.setTag(date);
                // The tag keeps the exact Date for saving. The text shows a two-digit day, an
                // abbreviated month name and a four-digit year, separated by dashes.
                editText.setText(Util.formatDate(date, "dd-MMM-yyyy"));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
