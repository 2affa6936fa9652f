/*
 * Two-button dialog with a close icon. Every constructor stores its texts and then calls
 * setCustomView. That method inflates the layout, fills the title, message and button texts when
 * they are non-empty, wires the close icon to dismiss and installs the view. The fluent setters
 * then change texts and click listeners. They depend on the view references that setCustomView
 * assigned, which is why each constructor calls it. setContentView is overridden to do nothing, so
 * the inflated layout cannot be replaced from outside.
 */
package zendevo.zallevan.com.data.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zendevo.zallevan.com.netlib.R;

public class CustomDialog extends Dialog {

	private TextView titleTxv;
	private TextView msgTxv;
	private TextView positiveTxv;
	private TextView negativeTxv;
	private String title;
	private String content;
	private String left;
	private String right;

	public CustomDialog(Context context) {
		super(context, R.style.rational_dialog);
		// Here title, content, left and right are null, so the layout's own texts stay in place.
		this.setCustomView();
	}

	public CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.rational_dialog);
		this.setCancelable(cancelable);
		this.setOnCancelListener(cancelListener);
		this.setCustomView();
	}

	public CustomDialog(Context context, int theme) {
		super(context, R.style.rational_dialog);
        this.setCustomView();
    }
	
	public CustomDialog(Context context, String title, String content,
			String left, String right) {
		super(context, R.style.rational_dialog);
		// The fields must be set before setCustomView runs, because it reads them.
		this.title = title;
		this.content = content;
		this.left = left;
		this.right = right;
		this.setCustomView();
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.customdialog, null);

		titleTxv = (TextView) mView.findViewById(R.id.title);
		if (!TextUtils.isEmpty(title)) {
			titleTxv.setText(title);
		}
		msgTxv = (TextView) mView.findViewById(R.id.message);
		if (!TextUtils.isEmpty(content)) {
			msgTxv.setText(content);
		}
		// The left text goes to the positive button and the right text to the negative button.
		positiveTxv = (TextView) mView.findViewById(R.id.positiveButton);
		if (!TextUtils.isEmpty(left)) {
			positiveTxv.setText(left);
		}
		negativeTxv = (TextView) mView.findViewById(R.id.negativeButton);
		if (!TextUtils.isEmpty(right)) {
			negativeTxv.setText(right);
		}
		
		iv_close = (ImageView)mView.findViewById(R.id.iv_close);
		
		// The close icon only dismisses the dialog; no cancel listener is involved.
		iv_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CustomDialog.this.dismiss();
			}
			
			
		});
		
		// Calls the superclass directly because this class's own setContentView ignores its
		// argument.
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
		// Resolves the string resource, then delegates to the CharSequence overload.
		setTitle(getContext().getString(titleid));
	}

	/**
	 * Returns this so that calls can be chained after construction.
	 */
	public CustomDialog setMessage(CharSequence msg) {
		msgTxv.setText(msg);
		return this;
	}

	public CustomDialog setPositiveText(CharSequence text) {
		positiveTxv.setText(text);
		return this;
	}

	public CustomDialog setNegativeText(CharSequence text) {
		negativeTxv.setText(text);
		return this;
	}

	/**
	 * The listener is attached straight to the TextView, so the dialog stays open unless the
	 * listener dismisses it.
	 */
	public CustomDialog setOnPositiveListener(View.OnClickListener listener) {
		positiveTxv.setOnClickListener(listener);
		return this;
	}

	public CustomDialog setOnNegativeListener(View.OnClickListener listener) {
		negativeTxv.setOnClickListener(listener);
		return this;
	}

	/**
	 * Assigned in setCustomView; used only to dismiss the dialog.
	 */
	private ImageView iv_close;
}
