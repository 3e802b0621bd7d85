/*
 * Static helpers for the UI code: string emptiness, int array search and joining, random numbers,
 * alert dialogs, raw resource reading and dp-to-pixel conversion.
 */
package com.galvavio.mincbuilding.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class Tools {

    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    public static boolean arrContains(int[] arr, int ch) {
        if (arr == null || arr.length == 0) {
            return false;
        }
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == ch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns n distinct values drawn by getRandom(min, max), or an empty array when n is 0 or
     * less or exceeds max - min. For example, min 0 and max 5 allow up to 5 values from 0 to 5.
     */
    public static int[] arrayRandom(int min, int max, int n) {
        if (n <= 0) {
            return new int[] {};
        }
        if (n > (max - min)) {
            return new int[] {};
        }
        int[] temp = new int[n];
        int count = 0;
        while (true) {
            if (count >= temp.length) {
                break;
            }
            int num = getRandom(min, max);
            // Only the first count slots are checked, so the zeros in unfilled slots do not block
            // drawing 0.
            if (arrContains(Arrays.copyOf(temp, count), num)) {
                continue;
            }
            temp[count] = num;
            count++;
        }
        return temp;
    }

    /**
     * The result is in [min, max] inclusive. With 0 and 10, rounding gives 0 only below 0.5 and 10
     * only from 9.5, so the endpoints are half as likely as inner values.
     */
    public static int getRandom(int min, int max) {
        return (int) Math.round(Math.random() * (max - min) + min);
    }

    /**
     * Joins with commas and no spaces: {1, 2, 3} gives "1,2,3", and an empty array gives "".
     */
    public static String arr2Str(int[] ints) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<ints.length;i++){
            if(i>0){
                sb.append(",");
            }
            sb.append(ints[i]);
        }
        return sb.toString();
    }

    public static void showDialog(Context context, boolean cancelable,int title,int mes,int positiveBtnMsg,int negativeBtnMsg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        // The context must be an Activity, since it is cast to one; a finishing activity gets no
        // dialog.
        if (context == null || ((Activity)context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(mes)
                .setPositiveButton(positiveBtnMsg, positiveListener)
                .setNegativeButton(negativeBtnMsg, negativeListener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        if (context != null && !((Activity) context).isFinishing()) {
            builder.create().show();
        }
    }


    /**
     * Reads the raw resource as UTF-8, line by line, and joins the lines without separators, so
     * line breaks are dropped. The finally block closes the stream even when reading throws.
     */
    public static String readJsonDataFromFile(Context context,int rawResId) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
            String line = null;
            while ((line = bufferedReader.readLine())!=null){
                builder.append(line);
            }
        } finally {
            if(null!=in){
                in.close();
            }
        }
        return new String(builder);
    }

    /**
     * The result is truncated toward zero: 10 dp at density 1.5 gives 15 px.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
