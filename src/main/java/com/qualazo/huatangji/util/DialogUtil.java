package com.qualazo.huatangji.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 通用对话框
 */
public class DialogUtil {

    /**
     * Receives the choice made in a dialog of this class, with the dialog itself.
     */
    public interface OnAlertSelectId {
        void onClick(int whichButton, Object dialog);
    }

    /**
     * Receives the chosen date; month runs from 1 to 12.
     */
    public interface OnDateSelectedListener {
        void onSelected(int year, int month, int day);
    }

    /**
     * Builds (does not show) a confirm dialog. The listener gets whichButton 1 for 确定 and 0 for 取消.
     */
    public static Dialog showDialog(String title, String message, Context context,
                                    DialogInterface.OnCancelListener cancelListener, final OnAlertSelectId alertDo) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDo.onClick(1, dialogInterface);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDo.onClick(0, dialogInterface);
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
    }

    /**
     * Shows a list of items (items, or the string array arrayRes when items is null). The listener
     * gets the index of the item chosen; the cancel button, shown when cancel is not null, gives
     * the index items.length.
     */
    public static Dialog showListAlert(Context context, String title, String[] items, String cancel,
                                       final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener,
                                       int arrayRes) {
        final String[] list = items != null ? items : context.getResources().getStringArray(arrayRes);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        alertDo.onClick(which, dialogInterface);
                    }
                })
                .setOnCancelListener(cancelListener);
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDo.onClick(list.length, dialogInterface);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows a date picker starting at today.
     */
    public static Dialog showDateAlert(Context context, final OnDateSelectedListener listener, String title) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                listener.onSelected(year, monthOfYear + 1, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }
}
