/*
 * Single-button dialog built like CustomDialog but without a close icon. Each constructor stores
 * its texts and calls setCustomView. That method inflates singlecustomdialog, fills the title,
 * message and positive button when the texts are non-empty and installs the view through the
 * superclass. The fluent setters rely on those view references. The empty setContentView override
 * keeps the inflated layout in place.
 */
package zendevo.zallevan.com.data.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import zendevo.zallevan.com.netlib.R;

public class SingleBtnDialog extends Dialog {

	private TextView titleTxv;
	private TextView msgTxv;
	private TextView positiveTxv;
	private String title;
	private String content;
	private String left;
	private String right;

	/**
	 * Title, content and left are null here, so the layout's default texts remain.
	 */
	public SingleBtnDialog(Context context) {
		super(context, R.style.rational_dialog);
		this.setCustomView();
	}

	public SingleBtnDialog(Context context, boolean cancelable,
							DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.rational_dialog);
		this.setCancelable(cancelable);
		this.setOnCancelListener(cancelListener);
		this.setCustomView();
	}

	public SingleBtnDialog(Context context, int theme) {
		super(context, R.style.rational_dialog);
		this.setCustomView();
	}

	public SingleBtnDialog(Context context, String title, String content,
						   String left, String right) {
		super(context, R.style.rational_dialog);
		// Assigned before setCustomView, which reads them.
		this.title = title;
		this.content = content;
		this.left = left;
		this.right = right;
		this.setCustomView();
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.singlecustomdialog, null);

		titleTxv = (TextView) mView.findViewById(R.id.title);
		if (!TextUtils.isEmpty(title)) {
			titleTxv.setText(title);
		}
		msgTxv = (TextView) mView.findViewById(R.id.message);
		if (!TextUtils.isEmpty(content)) {
			msgTxv.setText(content);
		}
		positiveTxv = (TextView) mView.findViewById(R.id.positiveButton);
		if (!TextUtils.isEmpty(left)) {
			positiveTxv.setText(left);
		}

		// Goes to the superclass because the local override ignores its argument.
		super.setContentView(mView);
	}

	@Override
	public void setContentView(View view) {
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTxv.setText(title);
	}

	@Override
	public void setTitle(int titleid) {
		// Resolves the resource id and delegates to the CharSequence overload.
		setTitle(getContext().getString(titleid));
	}

	public SingleBtnDialog setMessage(CharSequence msg) {
		msgTxv.setText(msg);
		return this;
	}

	public SingleBtnDialog setPositiveText(CharSequence text) {
		positiveTxv.setText(text);
		return this;
	}

	/**
	 * Attached to the TextView itself, so the dialog closes only if the listener dismisses it.
	 */
	public SingleBtnDialog setOnPositiveListener(View.OnClickListener listener) {
		positiveTxv.setOnClickListener(listener);
		return this;
	}
}
