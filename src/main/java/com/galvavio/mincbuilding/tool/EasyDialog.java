/*
 * Builds dialogs that show a caller-supplied view at full screen width on a transparent
 * background. The lazily created singleton exposes two pairs of overloads: one pair wraps an
 * AlertDialog and the other a ProgressDialog. Each is shown before its content and width are set.
 */
package com.galvavio.mincbuilding.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class EasyDialog {

	private static EasyDialog instance;

	public static EasyDialog getInstance(){
		if(instance==null){
			instance=new EasyDialog();
		}
		return instance;
	}

	/**
	 * Passes -1 for gravity and dimRes, so the window keeps its default placement and animation.
	 */
	public Dialog buildDialog(Context ctx, View layoutContent, boolean dismissOnOutside){

		return buildDialog(ctx,layoutContent,-1,-1,dismissOnOutside);
	}

	public Dialog buildDialog(Context ctx, View layoutContent, int gravity, int dimRes, boolean dismissOnOutside){
		// The dialog is shown, and thus on screen, by the time this method returns.
		AlertDialog dialog= new AlertDialog.Builder(ctx).create();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Any negative gravity leaves the window's default placement.
		if(gravity>=0){
			window.setGravity(gravity);
		}
		// dimRes is applied as a window animation style; values of 0 or less keep the default.
		if(dimRes>0){
			window.setWindowAnimations(dimRes);
		}
		// show() comes before setContentView because the dialog installs its own layout when first
		// shown, and that layout would replace a view set earlier.
		dialog.show();
		window.setContentView(layoutContent);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// Width is set to the display width in pixels, so the content spans the screen
		// horizontally.
		lp.width = displayMetrics.widthPixels;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(dismissOnOutside);
		return dialog;
	}

	public ProgressDialog buildProgressDialog(Context ctx, View layoutContent, boolean dismissOnOutside){

		return buildProgressDialog(ctx,layoutContent,-1,-1,dismissOnOutside);
	}

	public ProgressDialog buildProgressDialog(Context ctx, View layoutContent, int gravity, int dimRes, boolean dismissOnOutside){
		ProgressDialog dialog= new ProgressDialog(ctx);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		if(gravity>=0){
			window.setGravity(gravity);
		}
		if(dimRes>0){
			window.setWindowAnimations(dimRes);
		}
		dialog.show();
		window.setContentView(layoutContent);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		lp.width = displayMetrics.widthPixels;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(dismissOnOutside);
		return dialog;
	}

	public interface DialogListener{
		void clickOk(String text);
		void clickCancel();
	}

}
