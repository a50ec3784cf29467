/*
 * Lets the user pick a purchase quantity through an editable number field and minus/add buttons,
 * and reports the confirmed value to the caller's Handler. The stock arrives as a string and is
 * parsed again at each check. A TextWatcher keeps mNum in sync with the field and updates the
 * button looks, so minus and add only rewrite the text and rely on the watcher for the rest.
 * Confirm checks mNum against the stock and against one, then posts a Message with what 215 and
 * the quantity as obj before dismissing; cancel only dismisses.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talletia.weidian.R;

/**
 * @function 购买商品选择数量
 */
public class GoodNumerDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Stock as text; it is parsed with Integer.parseInt at each comparison, so a non-numeric value
	 * makes those comparisons throw.
	 */
	protected String mStockString;
	private Button btn_common_dialog_negative;
	private Button btn_common_dialog_positive;
	private EditText et_num;
	private ImageButton ib_minus;
	private ImageButton ib_add;
	private Handler mhandler;
	private View mDialogView;
	private Context context;

	/**
	 * Quantity last parsed from the field; text that fails to parse leaves it at its previous
	 * value.
	 */
	private int mNum = 1;

	public GoodNumerDialog(final Context context, Handler handler, String stock, int num) {
		super(context, R.style.Dialog_common);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_good_num, null);
		setContentView(mDialogView);
		this.context = context;
		mhandler = handler;
		mNum = num;
		mStockString = stock;

		btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
		btn_common_dialog_negative.setOnClickListener(this);
		btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
		btn_common_dialog_positive.setOnClickListener(this);

		ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);

		ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
		ib_minus.setOnClickListener(this);

		// Minus starts disabled for a starting quantity of 0 or 1; the add button's look is not
		// set here, because the watcher is added after the initial setText and only reacts to
		// later edits.
		if (num < 2) {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
			ib_minus.setEnabled(false);
		} else {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
			ib_minus.setEnabled(true);
		}

		et_num = (EditText) mDialogView.findViewById(R.id.et_num);

		et_num.setFocusable(true);
		et_num.setText(mNum + "");

		// Puts the cursor after the digits so typing appends; for "3" the selection lands at index
		// 1.
		CharSequence text = et_num.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Posted so the keyboard request runs once the view is attached to a window, when
		// showSoftInput can take effect.
		et_num.post(new Runnable() {

			@Override
			public void run() {
				// 弹出软键盘
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(et_num, 0);
			}
		});
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Runs on every edit, including the setText calls made by the buttons. With
					// stock "5": text "1" disables minus, "5" greys add, and "7" also greys add
					// but confirm will then reject it.
					int oldnum = Integer.parseInt(et_num.getText().toString());
					mNum = oldnum;
					if (oldnum < 2) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					} else {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
						ib_minus.setEnabled(true);
					}

					// Add is only redrawn here, never disabled, so a press at the limit still
					// reaches onClick, which shows the stock toast.
					if (oldnum >= Integer.parseInt(mStockString)) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
					} else {
						ib_add.setBackgroundResource(R.drawable.bt_add_num);
					}
				} catch (Exception e) {
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		// If the field does not parse, the switch is skipped; only cancel and confirm react, in the
		// catch block.
		try {
			int oldnum = Integer.parseInt(et_num.getText().toString());
			switch (v.getId()) {
			case R.id.ib_minus:
				if (!et_num.getText().toString().equals("1")) {
					// Setting the text fires the watcher, which updates mNum and both button
					// looks.
					et_num.setText(oldnum - 1 + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				break;

			case R.id.ib_add:
				// With stock "5", a field of 4 becomes 5; at 5 the stock toast is shown instead.
				if (oldnum + 1 <= Integer.parseInt(mStockString)) {
					et_num.setText(oldnum + 1 + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				} else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_negative:
				dismiss();
				break;
			case R.id.btn_positive:
				// Checks mNum, not the field text, in this order: above stock, then positive,
				// otherwise the below-one toast; with stock 5 and mNum 0 the below-one message is
				// shown.
				if (mNum > Integer.parseInt(mStockString)) {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
				} else if (mNum > 0) {
					setGoodNumberBack();
					dismiss();
				} else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Reached when the field text did not parse: confirm reports the below-one message and
			// cancel still closes.
			if (v.getId() == R.id.btn_negative) {
				dismiss();
			} else if (v.getId() == R.id.btn_positive) {
				Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setGoodNumberBack() {
		// The caller's handler receives what 215 with the quantity boxed as an Integer in obj;
		// mhandler must be non-null by the time confirm is pressed.
		Message msg = new Message();
		msg.what = 215;
		msg.obj = mNum;
		mhandler.sendMessage(msg);
	}
}
