/*
 * Builds themed dialogs from the favorite layout. Builder collects the title, message, content
 * view and button settings, and create() inflates the layout, fills or hides each part, wires the
 * buttons and installs the layout as the dialog's content. The setters only store values and
 * return the builder, so they can be chained in any order before create().
 */
package com.ralbenia.elcloud.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenia.elcloud.fbie.R;

/**
 * The favourites dialogs: a title, a message or content view, and up to two buttons that leave
 * dismissing to their listeners.
 */
public class FavoriteDialog extends Dialog {

	public FavoriteDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each create() call makes a new dialog and a new layout from the stored settings.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private ViewGroup.LayoutParams contentParams;
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int resId) {
			title = context.getString(resId);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource is resolved to a string at once, with the builder's context.
		 */
		public Builder setMessage(int resId) {
			return setMessage(context.getString(resId));
		}

		public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
			positiveText = textRes;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
			negativeText = textRes;
			negativeListener = listener;
			return this;
		}

		public Builder setContentView(View v, ViewGroup.LayoutParams params) {
			contentView = v;
			contentParams = params;
			return this;
		}

		/**
		 * The default params make the content fill the width and take only the height it needs.
		 */
		public Builder setContentView(View v) {
			return setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		public FavoriteDialog create() {
			final FavoriteDialog dialog = new FavoriteDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.favorite, null);
			((TextView) layout.findViewById(R.id.favorite_title)).setText(title);
			TextView msg = (TextView) layout.findViewById(R.id.favorite_message);
			// With no message, the message view is set to GONE, so it takes no space in the
			// layout.
			if (message != null)
				msg.setText(message);
			else
				msg.setVisibility(View.GONE);
			// The content is added to the favorite_content container with the params given to
			// setContentView.
			if (contentView != null)
				((LinearLayout) layout.findViewById(R.id.favorite_content)).addView(contentView, contentParams);
			setButton(dialog, (Button) layout.findViewById(R.id.favorite_positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.favorite_negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final FavoriteDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button without a listener is hidden, and its text resource is then never used; a
			// dialog with only a positive listener shows a single button.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener receives this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, as
					// it would from a standard dialog button.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
