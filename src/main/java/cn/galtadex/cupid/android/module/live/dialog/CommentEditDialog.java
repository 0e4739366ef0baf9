/*
 * A comment editor dialog. Opening it focuses the text field and raises the soft keyboard. When
 * the keyboard hides, the content is hidden and the dialog is dismissed 200 ms later. Send passes
 * the trimmed, non-empty text to the ValueCallback but leaves the dialog open, and the caller
 * empties it with clear(). Input is capped at 30 units, with wide characters counting two. An
 * InputFilter trims each edit, and a TextWatcher then deletes characters before the cursor. Both
 * show the same toast when text is cut.
 */
package cn.galtadex.cupid.android.module.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.utils.KeyboardManager;
import cn.galtadex.cupid.android.utils.ObjectUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

@BindView(R.layout.dialog_live_editcomment)
public class CommentEditDialog extends BaseDialog implements View.OnClickListener, KeyboardManager.KeyboardStateListener {

    @BindView(R.id.et_content)
    private EditText editContent;
    private KeyboardManager keyboardHelper;

    private Handler handler = new Handler();

    private ValueCallback<String> callback;
    private Context context;

    /**
     * Expects context to be an Activity, since it is cast for KeyboardManager. Expects
     * super(context) to have already built contentView and bound editContent, because both are
     * used right after it.
     */
    public CommentEditDialog(Context context, ValueCallback<String> callback) {
        super(context);
        this.context = context;
        this.callback = callback;

        keyboardHelper = new KeyboardManager((Activity) context, contentView);
        // A click on the content view hides the keyboard. That leads through onKeyboardHidden to
        // the delayed dismiss.
        contentView.setOnClickListener(this);

        CommentTextWatcher watcher = new CommentTextWatcher(editContent);
        editContent.addTextChangedListener(watcher);
        // setFilters replaces any filters set in the layout, so TextLengthFilter is the only
        // InputFilter on the field.
        InputFilter[] filters = new InputFilter[]{new TextLengthFilter()};
        editContent.setFilters(filters);
    }

    @Override
    protected View createContentView() {
        return ViewInjector.inject(this);
    }

    @OnClick(R.id.tv_send)
    private void send() {
        // Trimming first means text made only of spaces counts as empty and is not sent.
        String text = editContent.getText().toString().trim();
        if (ObjectUtils.isEmpty(text))
            return;
        // After sending, the dialog stays open and the text stays in the field until clear() is
        // called.
        if (callback != null)
            callback.onResult(text);
    }

    public void clear() {
        editContent.setText("");
        keyboardHelper.hideKeyboard(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onKeyboardHidden sets the content to GONE, so it is made visible again each time the
        // dialog is attached.
        contentView.setVisibility(View.VISIBLE);
        // The keyboard listener is set on every attach and removed in onDetachedFromWindow, so its
        // callbacks only reach a dialog that is on screen.
        keyboardHelper.setListener(this);
        editContent.requestFocus();
        // Focus is requested before showKeyboard so the keyboard opens for editContent.
        keyboardHelper.showKeyboard(editContent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyboardHelper.unregister();
        // Drops the delayed dismiss posted by onKeyboardHidden so it cannot run after detach.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }

    @Override
    public void onKeyboardHidden() {
        // The content goes GONE at once while the dismiss waits 200 ms on handler.
        // onAttachedToWindow makes the content visible again if the dialog is shown again.
        contentView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommentEditDialog.this.dismiss();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Clicks reach this method only from contentView, which registers it in the constructor.
        keyboardHelper.hideKeyboard(editContent);
    }

    /**
     * Checks length again after each edit, with its own measure in countLength rather than the
     * filter's.
     */
    private static class CommentTextWatcher implements TextWatcher {

        private EditText editText;
        private int maxLength = 30;
        private int selectionStart;
        private int selectionEnd;

        public CommentTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor positions are read before editing so that deletions can be taken from just
            // before the cursor.
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // The watcher detaches itself while it edits and calls setText, so those changes do
            // not re-enter afterTextChanged. It is added back at the end.
            editText.removeTextChangedListener(this);

            boolean overflow = false;
            if (!TextUtils.isEmpty(s.toString())) {
                // Delete characters before the cursor until the weighted length fits
                while (countLength(s.toString()) > maxLength) {
                    overflow = true;
                    // Each pass deletes the char before the cursor and moves both selection ends
                    // back by one. Example: 16 Chinese characters with the cursor at the end
                    // measure 32. One pass removes the sixteenth, leaving 30 units and the cursor
                    // at 15.
                    s.delete(--selectionStart, selectionEnd--);
                }
            }

            if (overflow) {
                ToastUtils.showToast("评论内容最多15个字");
            }

            // The edited Editable is written back, and the cursor goes to the adjusted start.
            editText.setText(s);
            editText.setSelection(selectionStart);
            editText.addTextChangedListener(this);
        }

        // Non-ASCII characters count as two units
        private int countLength(String str) {
            // Counts by char, so each half of a surrogate pair adds two units. Example: "ab中"
            // gives 1 + 1 + 2 = 4.
            int len = 0;
            for (int i = 0; i < str.toCharArray().length; i++) {
                if (str.toCharArray()[i] >= 0x2E80 && str.toCharArray()[i] <= 0xFE4F || str.toCharArray()[i] >= 0xA13F
                        && str.toCharArray()[i] <= 0xAA40 || str.toCharArray()[i] >= 0x0080) {
                    len += 2;
                } else {
                    len += 1;
                }
            }
            return len;
        }

    }

    /**
     * Caps the measured length of the field at maxLength, 30 by default, by trimming incoming
     * text. A null return from filter keeps the edit as typed, and any CharSequence returned
     * replaces the inserted text.
     */
    private static class TextLengthFilter implements InputFilter {

        private final int maxLength;

        TextLengthFilter() {
            this(30);
        }

        TextLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // len is the room left: the limit minus the measure of the current text, not counting
            // the span being replaced. Example: dest measuring 26 with nothing selected leaves len
            // 4.
            int len = maxLength - (measureLength(dest.toString()) - (dend - dstart));
            int replacement = measureLength(source.toString());
            CharSequence output = "";
            // When len is negative, the whole insertion is replaced by the empty string.
            if (len >= 0) {
                // If len covers the source's measure less start, null accepts the edit unchanged.
                // Otherwise the source is cut with truncate and the toast is shown.
                if (len >= replacement - start)
                    return null;
                else {
                    output = truncate(source.toString(), start, len + start);
                    ToastUtils.showToast("评论内容最多15个字");
                }
            }
            return output;
        }

        private CharSequence truncate(String str, int start, int length) {
            // Copies chars from start up to length, as char indices, when both the measure and the
            // char count reach length. Otherwise it returns the whole string.
            if (measureLength(str) >= length) {
                char[] tmp = str.toCharArray();
                if (tmp.length >= length) {
                    char[] output = new char[length - start];
                    System.arraycopy(tmp, start, output, 0, length - start);
                    return new String(output);
                }
            }
            return str;
        }

        private int measureLength(String str) {
            int i = 0;
            // Chars in the blocks that isWideChar accepts count two, and all others count one.
            // Example: "中a" measures 3.
            for (char c : str.toCharArray()) {
                if (isWideChar(c)) {
                    i += 2;
                } else {
                    i += 1;
                }
            }
            return i;
        }

        /**
         * Classifies a single char by its Unicode block, so non-ASCII characters outside these
         * blocks count as one unit here.
         */
        private boolean isWideChar(char ch) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
            return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS //CJK集成象形文字
                    || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS //CJK兼容象形文字
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A //3400-4DBF CJK扩展A,罕见用字
                    || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION //常用标点 2000-206F
                    || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION //3000-303F
                    || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS; //FF00-FFEF
        }

    }
}
