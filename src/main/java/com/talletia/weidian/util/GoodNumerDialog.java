/*
 * Shows a quantity picker dialog that keeps the number between 1 and a stock count passed in as a
 * string, and posts the confirmed number to the caller's Handler. The constructor inflates the
 * layout, wires the four buttons to onClick, fills the EditText with the starting number and
 * installs a TextWatcher. Every change to the text, whether typed or made by the +/- buttons
 * through setText, passes through that watcher. The watcher parses the text into mNum and restyles
 * the buttons. onClick checks mNum when confirming and reads the current text when stepping;
 * setGoodNumberBack sends the result only after the confirm check passes.
 */
package com.talletia.weidian.util;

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
 *商品添加数量对话框
 */
public class GoodNumerDialog extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private Button btn_common_dialog_negative;
    private Button btn_common_dialog_positive;
    private EditText et_num;
    private ImageButton ib_add;
    private ImageButton ib_minus;
    private Context context;
    /**
     * Mirrors the last text that parsed as an int; text that fails to parse leaves it unchanged.
     */
    private int mNum = 1;
    private Handler mhandler = null;
    /**
     * The stock limit is kept as text and parsed again with Integer.parseInt at each check; a
     * non-numeric value makes those checks throw, and the catch blocks absorb the exception.
     */
    protected String mStockString;

    public GoodNumerDialog(Context context, final Handler handler, String stock, int number) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_good_num, null);
        setContentView(mDialogView);
        this.context = context;
        this.mhandler = handler;
        this.mNum = number;
        this.mStockString = stock;

        btn_common_dialog_negative = (Button) mDialogView
                .findViewById(R.id.btn_negative);
        btn_common_dialog_negative.setOnClickListener(this);

        btn_common_dialog_positive = (Button) mDialogView
                .findViewById(R.id.btn_positive);
        btn_common_dialog_positive.setOnClickListener(this);

        ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
        ib_add.setOnClickListener(this);

        ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
        ib_minus.setOnClickListener(this);
        // Minus starts grey and disabled for a starting number below 2, because stepping down from
        // 1 would go under the minimum of 1.
        if (mNum < 2) {
            ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
            ib_minus.setEnabled(false);
        } else {
            ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
            ib_minus.setEnabled(true);
        }

        et_num = (EditText) mDialogView.findViewById(R.id.et_num);
        et_num.setFocusable(true);
        et_num.setText("" + mNum);

        // Moves the caret to the end of the starting digits, so for "12" it sits at index 2 and
        // typing appends to the number.
        CharSequence text = et_num.getText();
        if (text instanceof Spannable) {
             Spannable spanText = (Spannable) text;
              Selection.setSelection(spanText, text.length());
        }

        // Posting runs the keyboard request after the view is attached, since the dialog window is
        // not yet shown while the constructor runs.
        et_num.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(et_num, 0);
            }
        });

        et_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText calls from the +/- buttons.
                // Example with stock "5": text "1" greys and disables minus and shows the normal
                // add icon, while text "5" enables minus and greys add. Add only changes its
                // drawable and is never disabled here; onClick enforces the stock bound on add.
                // Empty or non-numeric text throws, is caught, and leaves mNum and the buttons as
                // they were.
                try {
                    int oldnum = Integer.parseInt(et_num.getText().toString());
                    mNum = oldnum;
                if (oldnum < 2) {
                    ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
                    ib_minus.setEnabled(false);
                } else {
                    ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
                    ib_minus.setEnabled(true);
                }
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
        try {
            // Parsed before the switch, so an unparsable field such as an empty one jumps straight
            // to the catch, even for the cancel button; the catch therefore repeats the cancel and
            // confirm handling.
            int oldnum = Integer.parseInt(et_num.getText().toString());
            switch (v.getId()) {
                case R.id.btn_negative:
                    dismiss();
                    break;
                case R.id.btn_positive:
                    // Confirm checks mNum, not the text. With stock "3", a value of 4 shows the
                    // over-stock toast, 0 or less shows the below-one toast, and 1 to 3 is sent
                    // and the dialog closes.
                    if (mNum > Integer.parseInt(mStockString)) {
                        Toast.makeText(context,
                                context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT)
                                .show();
                    } else if (mNum > 0) {
                        setGoodNumberBack();
                        dismiss();
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.ib_minus:
                    // Comparing the text with "1" stops the value going below 1. The new text then
                    // passes through the TextWatcher, which updates mNum and the button states.
                    if (!(et_num.getText().toString().equals("1"))) {
                        et_num.setText("" + (oldnum - 1));
                        CharSequence text = et_num.getText();
                        if (text instanceof Spannable) {
                             Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                    break;
                case R.id.ib_add:
                    // Steps up only while the result stays within stock. With stock "5", text "4"
                    // becomes "5"; pressing again at "5" shows the over-stock toast instead.
                    if (oldnum + 1 <= Integer.parseInt(mStockString)) {
                        et_num.setText("" + (oldnum + 1));
                        CharSequence text = et_num.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                    else {
                        Toast.makeText(context,
                                context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        }catch(Exception e){
            // Reached when the text or the stock fails to parse. Cancel still closes, confirm
            // shows the below-one message, and +/- do nothing.
            if (v.getId() == R.id.btn_negative) {
                dismiss();
            } else if (v.getId() == R.id.btn_positive) {
                Toast.makeText(context,
                        context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Sends message what 215 with mNum boxed as an Integer in obj; the caller's Handler must
     * recognise that value to receive the quantity.
     */
    private void setGoodNumberBack() {
        Message msg = new Message();
        msg.what = 215;
        msg.obj = mNum;
        mhandler.sendMessage(msg);
    }
}
