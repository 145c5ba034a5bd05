/*
 * Builds a choice dialog anchored to the bottom of the screen. builder() inflates the layout and
 * creates the Dialog; setTitle, the two cancel setters and addSheetItem then configure it, and
 * show() displays it. All of these use the views or the Dialog that builder() creates, so
 * builder() must run first. Each item reports its 1-based position to its listener and then
 * dismisses the dialog, while the cancel view dismisses it with no callback.
 */
package com.evrolia.haochuanda.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolia.haochuanda.R;

/**
 * 从屏幕底部弹出的操作选单：标题、若干选项和“取消”；选中第几项（从1数起）就回调onClick(第几项)。
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.actionsheet_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.actionsheet_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.actionsheet_content);
		view.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		// Android refuses window feature requests made after content is set, so the title feature
		// is dropped before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Bottom gravity with full width and wrapped height lets the sheet span the lower edge of
		// the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String[] items, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		for (int i = 0; i < items.length; i++) {
			// Positions start at 1: with items {"A", "B"}, tapping B calls onClick(2).
			final int which = i + 1;
			TextView item = (TextView) LayoutInflater.from(context).inflate(
					R.layout.actionsheet_item, lLayout_content, false);
			item.setText(items[i]);
			item.setTextColor(Color.parseColor(color.color));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(which);
					dialog.dismiss();
				}
			});
			// Items are appended, so a second call adds its items after the first call's, and
			// their numbering starts again at 1.
			lLayout_content.addView(item);
		}
		return this;
	}

	public void show() {
		dialog.show();
	}
}
