/*
 * Links EditText fields to live indicators. setImg switches an ImageView between two drawables
 * depending on whether the field holds text. setCount caps the length and shows a "current/limit"
 * counter. Both move the cursor to the end, set the indicator once for the current text, then
 * attach a TextWatcher that keeps it updated. Each call adds another watcher, so calling again on
 * the same field adds a second listener.
 */
package com.lanlevio.mobile.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.zskd.R;

public class EditTextUtil {
	public static EditTextUtil edtUtil = null;
	public static EditTextUtil getInstance() {
		if (edtUtil == null) {
			edtUtil = new EditTextUtil();
		}
		return edtUtil;
	}

	public void setImg(final EditText edtInput, final ImageView imgInput) {
		Editable etext = edtInput.getText();
		Selection.setSelection(etext, etext.length());

		String content = edtInput.getText().toString();
		// The initial image is set here because the watcher only fires on later edits.
		if (content.length() > 0) {
			imgInput.setImageResource(R.drawable.img_resume_edit_1);
		} else {
			imgInput.setImageResource(R.drawable.img_resume_add);
		}
		edtInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = edtInput.getText().toString();
				if (content.length() > 0) {
					imgInput.setImageResource(R.drawable.img_resume_edit_1);
				} else if (content.length() == 0) {
					imgInput.setImageResource(R.drawable.img_resume_add);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	public void setCount(final EditText edtInput, final TextView txtInputCount, final int intWordLimit){
		Editable etext = edtInput.getText();
		Selection.setSelection(etext, etext.length());
		
		// setFilters replaces any filters already on the field. Typed or pasted text beyond
		// intWordLimit characters is cut off, and, for example, 8 characters with a limit of 20
		// shows "8/20".
		edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intWordLimit) }); 
		String content = edtInput.getText().toString();
		txtInputCount.setText(content.length() + "/" + intWordLimit);
		edtInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = edtInput.getText().toString();
				txtInputCount.setText(content.length() + "/" + intWordLimit); 
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});		
	}
}
