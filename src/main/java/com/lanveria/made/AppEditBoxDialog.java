/*
 * Shows a full-screen, half-transparent text-entry dialog whose keyboard type, return key,
 * OK-button label and optional digit grouping are chosen from integer codes passed to the
 * constructor. onCreate first inflates one of two layouts, then builds the input type from the
 * mode and flag codes, sets IME options, wires the listeners, adds a grouping watcher and a length
 * filter, and sets the title and initial text last so that text passes through them. OK, the IME
 * action key and the field's back key end the dialog through inputDone or inputCancel, which hide
 * the keyboard, dismiss, and post the text with 1 or an empty string with 0 to AppActivity's Lua
 * thread. The two inner watchers rewrite the text after each edit, inserting a space every four
 * digits or in a 3-4-4 pattern, and inputDone strips those spaces again before reporting.
 */
package com.lanveria.made;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanveria.engineddz.tv.R;

/**
 * The view fields stay null until onCreate has run selectLayoutEx, so every private helper that
 * touches them, and close(), depends on onCreate having run first.
 */
public class AppEditBoxDialog extends Dialog {
    public static final String EX_DICT_TABLE_NAME = "inputEditExTable";
    public static final String EX_DICT_KEY_LAYOUTEX = "layoutEx";
    public static final String EX_DICT_KEY_MODEEX = "modeEx";
    /**
     * Layout codes read by selectLayoutEx; any value other than these two also gives the
     * full-width layout.
     */
    public static final int EX_LAYOUT_LINEARLAYOUT_FULL_WIDTH = 1;
    public static final int EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH = 2;
    /**
     * Extra input codes read by selectInputModeEx, setInputMaxLength and checkInputModeEx; 0 or
     * any unknown value adds no watcher, no extra length and no space stripping.
     */
    public static final int EX_INPUT_TYPE_NOT_USE = 0;
    public static final int EX_INPUT_TYPE_NUMBER = 1;
    public static final int EX_INPUT_TYPE_PHONE_NUMBER = 2;
    
    /**
     * Return-key codes mapped in onCreate to an IME action and an OK-button label; a code outside
     * 0 to 4 hides the OK button.
     */
    public static final int kKeyboardReturnTypeDefault = 0;
    public static final int kKeyboardReturnTypeDone = 1;
    public static final int kKeyboardReturnTypeSend = 2;
    public static final int kKeyboardReturnTypeSearch = 3;
    public static final int kKeyboardReturnTypeGo = 4;

    /**
     * Mode codes mapped in onCreate to an InputType class and variation; a code outside 0 to 6
     * leaves the mode part of the input type at 0.
     */
    public static final int kEditBoxInputModeAny = 0;
    public static final int kEditBoxInputModeEmailAddr = 1;
    public static final int kEditBoxInputModeNumeric = 2;
    public static final int kEditBoxInputModePhoneNumber = 3;
    public static final int kEditBoxInputModeUrl = 4;
    public static final int kEditBoxInputModeDecimal = 5;
    public static final int kEditBoxInputModeSingleLine = 6;

    /**
     * Indicates that the text entered is confidential data that should be
     * obscured whenever possible.
     */
    public static final int kEditBoxInputFlagPassword = 0;

    /**
     * Indicates that the text entered is sensitive data that the
     * implementation must never store into a dictionary or table for use in
     * predictive, auto-completing, or other accelerated input schemes. A
     * credit card number is an example of sensitive data.
     */
    public static final int kEditBoxInputFlagSensitive = 1;

    /**
     * Capitalize the first letter of each word, mapped to TYPE_TEXT_FLAG_CAP_WORDS.
     */
    public static final int kEditBoxInputFlagInitialCapsWord = 2;

    /**
     * Capitalize the first word of each sentence.
     */
    public static final int kEditBoxInputFlagInitialCapsSentence = 3;
    /**
     * Capitalize every character, mapped to TYPE_TEXT_FLAG_CAP_CHARACTERS.
     */
    public static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    /**
     * Shows the text in clear, but setExtraKeyListener still limits it to digits and ASCII
     * letters, as it does for the password flag.
     */
    public static final int kEditBoxInputFlagVisiblePassword = 5;

    private final String mTitle;
    /**
     * Initial text of the field; it is set last in onCreate so it is formatted by any grouping
     * watcher and cut by the length filter.
     */
    private final String mMessage;
    private final int mInputMode;
    /**
     * Flag code; 0 is kEditBoxInputFlagPassword, so a zero flag gives a password field restricted
     * to letters and digits.
     */
    private final int mInputFlag;
    private final int mReturnType;
    /**
     * Maximum length; 0 or less adds no filter, and with a grouping mode setInputMaxLength widens
     * it to leave room for separators.
     */
    private final int mMaxLength;

    /**
     * Filled by whichever layout method selectLayoutEx calls; mCancelButton is kept as a plain
     * View since only its click listener is used.
     */
    private EditText mInputEditText;
    private View mCancelButton;
    private Button mOkButton;
    private TextView mTextViewTitle;

    /**
     * Stored as fields because the password key listener's getInputType reads both parts after
     * onCreate has computed them.
     */
    private int mInputModeContraints;
    private int mInputFlagConstraints;
    private boolean mIsMultiline;
    /**
     * Both constructors overwrite these defaults with their arguments.
     */
    private int mLayoutTypeEx = 0;
    private int mInputModeEx = 0;

    //
    //
    // Constructor
    //
    public AppEditBoxDialog(Context pContext, String pTitle, String pContent,
            int pInputMode, int pInputFlag, int pReturnType, int nMax) {
        // Delegates with the relative, not-full-width layout and no digit grouping.
        this(pContext, pTitle, pContent, pInputMode, pInputFlag, pReturnType,
                nMax, EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH,
                EX_INPUT_TYPE_NOT_USE);
    }

    public AppEditBoxDialog(Context pContext, String pTitle, String pContent,
            int pInputMode, int pInputFlag, int pReturnType, int nMax,
            int layoutTypeEx, int inputModeEx) {
        // The translucent full-screen theme lets the half-transparent background set in onCreate
        // dim whatever is behind the dialog.
        super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mTitle = pTitle;
        this.mMessage = pContent;
        this.mInputMode = pInputMode;
        this.mInputFlag = pInputFlag;
        this.mReturnType = pReturnType;
        mMaxLength = nMax;
        mLayoutTypeEx = layoutTypeEx;
        mInputModeEx = inputModeEx;
    }

    //
    //
    // Inherited Function
    //
    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        /* Set background black transparent */
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

        /* Hide status bar */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /* Using different layout by mLayoutTypeEx */
        selectLayoutEx(mLayoutTypeEx);

        /*
         * InputMethod Display mode Part 1>>>
         */
        int displayModeFlag = mInputEditText.getImeOptions();
        // mInputEditText is first used just above, so selectLayoutEx must stay ahead of this
        // block; NO_EXTRACT_UI keeps the keyboard from replacing the screen with its own extract
        // editor, as it otherwise may in landscape.
        displayModeFlag |= EditorInfo.IME_FLAG_NO_EXTRACT_UI; /* 设置输入法是否使用全屏，横屏的时候使用 */
        mInputEditText.setImeOptions(displayModeFlag);

        /*
         * Setup content mode
         */
        displayModeFlag = mInputEditText.getImeOptions(); /*
                                                           * Save after "set"
                                                           * call
                                                           */

        switch (this.mInputMode) {
        // Any-text mode also allows line breaks through the multi-line flag, unlike
        // kEditBoxInputModeSingleLine, which is plain text.
        case kEditBoxInputModeAny:
            this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            break;

        case kEditBoxInputModeEmailAddr:
            this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;

        // Numeric accepts a sign; the decimal mode below adds the decimal point on top of that.
        case kEditBoxInputModeNumeric:
            this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;

        case kEditBoxInputModePhoneNumber:
            this.mInputModeContraints = InputType.TYPE_CLASS_PHONE;
            break;

        case kEditBoxInputModeUrl:
            this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_URI;
            break;

        case kEditBoxInputModeDecimal:
            this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
        case kEditBoxInputModeSingleLine:
            this.mInputModeContraints = InputType.TYPE_CLASS_TEXT;
            break;
        }

        // Adds the multi-line flag to whatever mode was chosen; mIsMultiline defaults to false.
        if (this.mIsMultiline) {
            this.mInputModeContraints = this.mInputModeContraints
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        /*
         * A kind of flag
         */
        switch (this.mInputFlag) {
        // The password flag carries its own TYPE_CLASS_TEXT bits, which are ORed with the mode's
        // class when the type is set below.
        case kEditBoxInputFlagPassword:
            this.mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            break;

        // Sensitive input only turns off suggestions and keeps the mode's class.
        case kEditBoxInputFlagSensitive:
            this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            break;

        case kEditBoxInputFlagInitialCapsWord:
            this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;

        case kEditBoxInputFlagInitialCapsSentence:
            this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;

        case kEditBoxInputFlagInitialCapsAllCharacters:
            this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;

        case kEditBoxInputFlagVisiblePassword:
            this.mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            break;
        }
        // The final type is the bitwise OR of both parts; for example mode Numeric with flag
        // Sensitive gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED |
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        this.mInputEditText.setInputType(this.mInputModeContraints
                | this.mInputFlagConstraints);

        /*
         * Extra for >>>>>>Pwd and flag:secure editbox
         */
        setExtraKeyListener();

        /*
         * InputMethod Display mode Part 2: ok btn<<<
         */
        int btnStringId = R.string.btn_done; /* default "done" */
        // displayModeFlag still holds the options read back after NO_EXTRACT_UI was set, so ORing
        // the action in keeps that flag.
        switch (this.mReturnType) {
        case kKeyboardReturnTypeDefault:
            // No IME action is requested, but the OK button still reads "done".
            displayModeFlag |= EditorInfo.IME_ACTION_NONE;
            btnStringId = R.string.btn_done;
            break;

        case kKeyboardReturnTypeDone:
            displayModeFlag |= EditorInfo.IME_ACTION_DONE;
            btnStringId = R.string.btn_done;
            break;
        case kKeyboardReturnTypeSend:
            displayModeFlag |= EditorInfo.IME_ACTION_SEND;
            btnStringId = R.string.btn_send;
            break;

        case kKeyboardReturnTypeSearch:
            displayModeFlag |= EditorInfo.IME_ACTION_SEARCH;
            btnStringId = R.string.btn_search;
            break;

        case kKeyboardReturnTypeGo:
            displayModeFlag |= EditorInfo.IME_ACTION_GO;
            btnStringId = R.string.btn_go;
            break;
        // btnStringId keeps its btn_done default here, so the hidden button still has its text set
        // below.
        default:
            /*
             * Unknown return type: no action, hide the ok button
             */
            displayModeFlag |= EditorInfo.IME_ACTION_NONE;
            mOkButton.setVisibility(View.GONE);
        }
        // Written once, after the action bits are added, so the NO_EXTRACT_UI flag and the action
        // reach the field together.
        this.mInputEditText.setImeOptions(displayModeFlag);
        mOkButton.setText(this.getContext().getResources()
                .getString(btnStringId));

        /*
         * Add listener 快捷键监听
         */
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            // Runs after the dialog is on screen, when the field can take focus and the keyboard
            // can attach; selecting all lets the first keystroke replace the initial text.
            @Override
            public void onShow(final DialogInterface pDialog) {
                AppEditBoxDialog.this.mInputEditText.requestFocus();

                // Selects all content
                Selection.selectAll(mInputEditText.getText());

                AppEditBoxDialog.this.openKeyboard();
            }
        });

        // Any real IME action ends input; IME_NULL, which comes with the Enter key, ends it only
        // on the key-down event, so the matching key-up does not call inputDone a second time.
        this.mInputEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView pView,
                    final int pActionID, final KeyEvent pEvent) {
                /*
                 * For IME_NULL only the ACTION_DOWN key event finishes input
                 */
                if ((pActionID != EditorInfo.IME_NULL)
                        || ((pActionID == EditorInfo.IME_NULL)
                                && (pEvent != null) && (pEvent.getAction() == KeyEvent.ACTION_DOWN))) {
                    AppEditBoxDialog.this.inputDone();
                    return true;
                }
                return false;
            }
        });

        /* Find out when user presses back button. */
        this.mInputEditText.setOnKeyListener(new View.OnKeyListener() {
            // The back key on the focused field cancels and consumes the event; every other key
            // returns false and gets default handling.
            @Override
            public boolean onKey(final View pView, final int pKeyCode,
                    final KeyEvent pEvent) {
                /* If user presses the back button, close the IME. */
                if (pKeyCode == KeyEvent.KEYCODE_BACK) {
                    AppEditBoxDialog.this.inputCancel();
                    return true;
                }
                return false;
            }
        });

        /*
         * 按钮 "OK"和"Cancel"
         */
        setBtnsOnclickListener();

        /*
         * Extra Input Mode settings
         */
        selectInputModeEx(mInputModeEx);

        /*
         * Set MaxLength
         */
        setInputMaxLength();

        /* Set Text */
        this.mTextViewTitle.setText(this.mTitle);
        // Set last so the initial message passes through the watcher and length filter added
        // above; in number mode '12345678' is shown as '1234 5678', with the cursor placed after
        // the final 8.
        this.mInputEditText.setText(this.mMessage);
    }

    /**
     * The buttons end input through the same two handlers as the IME action and the back key, so
     * the native callback behaves alike whichever way the user leaves.
     */
    private void setBtnsOnclickListener() {
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDone();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCancel();
            }
        });
    }

    /**
     * 使用特殊方式接收键盘输入
     */
    private void setExtraKeyListener() {
        // Applies only to the two password flags; replaces the field's key listener so typed
        // characters outside chars are rejected.
        if (mInputFlag == kEditBoxInputFlagVisiblePassword
                || mInputFlag == kEditBoxInputFlagPassword) {
            mInputEditText.setKeyListener(new NumberKeyListener() {
                private final char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                        .toCharArray();

                // setKeyListener takes the field's input type from the listener, so returning the
                // same combined value keeps the type onCreate set just before.
                @Override
                public int getInputType() {
                    return mInputModeContraints | mInputFlagConstraints;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return chars;
                }

            });
        }
    }

    /**
     * Inflates the layout and fills all four view fields, so it must run before anything else in
     * onCreate touches a view.
     */
    private void selectLayoutEx(int layoutTypeEx) {
        switch (layoutTypeEx) {
        case EX_LAYOUT_LINEARLAYOUT_FULL_WIDTH:
            useLinearLayoutFullWidth();
            break;
        case EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH:
            useRelativeLayoutNotFullWidth();
            break;
        default:
            useLinearLayoutFullWidth();
            break;
        }
    }

    /**
     * Widens the limit by the separators the watcher will insert so a full entry is not cut off.
     * Number mode: 16 becomes 16 + 15/4 = 19, enough for '1234 5678 9012 3456', while 4 stays 4
     * because no space follows the last group. Phone mode: 11 becomes 11 + 11/4 = 13, enough for
     * '123 4567 8901', and 3 stays 3.
     */
    private void setInputMaxLength() {
        if (mMaxLength > 0) {
            int checkLength = mMaxLength;
            switch (mInputModeEx) {
            case EX_INPUT_TYPE_NUMBER:
                if (checkLength > 4)
                    checkLength += (mMaxLength - 1) / 4;
                break;
            case EX_INPUT_TYPE_PHONE_NUMBER:
                if (checkLength > 3)
                    checkLength += mMaxLength / 4;
                break;
            }

            // This filter array replaces any filters the layout gave the field.
            mInputEditText
                    .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                            checkLength) });
        }
    }

    /**
     * Only the two grouping modes add a watcher; mode 0 or any other code leaves text as typed.
     */
    private void selectInputModeEx(int inputModeEx) {
        switch (inputModeEx) {
        case EX_INPUT_TYPE_NUMBER:
            mInputEditText.addTextChangedListener(new NumberInputDivisionWatcher(
                    mInputEditText, NumberInputDivisionWatcher.DEFAULT_SEPARATING_CHARACTER));
            break;
        case EX_INPUT_TYPE_PHONE_NUMBER:
            mInputEditText.addTextChangedListener(new PhoneInputDivisionWatcher(
                    mInputEditText, PhoneInputDivisionWatcher.DEFAULT_SEPARATING_CHARACTER));
            break;
        }
    }

    /**
     * Inflated with a null parent and then set as the dialog's whole content; the full-width
     * layout must contain the same four view ids as the other one.
     */
    private void useLinearLayoutFullWidth() {
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.editbox_dialog_layout_full_width, null);
        mTextViewTitle = (TextView) contentView.findViewById(R.id.editbox_title);
        mInputEditText = (EditText) contentView.findViewById(R.id.editbox_input_edittext);
        mOkButton = (Button) contentView.findViewById(R.id.editbox_ok_button);
        mCancelButton = contentView.findViewById(R.id.editbox_cancel_button);

        setContentView(contentView);
    }

    /**
     * Same lookups as the full-width variant, from the not-full-width layout; a missing id would
     * leave a field null and fail later in onCreate.
     */
    private void useRelativeLayoutNotFullWidth() {
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.editbox_dialog_layout_not_full, null);
        mTextViewTitle = (TextView) contentView.findViewById(R.id.editbox_title);
        mInputEditText = (EditText) contentView.findViewById(R.id.editbox_input_edittext);
        mOkButton = (Button) contentView.findViewById(R.id.editbox_ok_button);
        mCancelButton = contentView.findViewById(R.id.editbox_cancel_button);

        setContentView(contentView);
    }

    /*
     * 打点处理 每4位数字插入一个分隔符
     */
    private class NumberInputDivisionWatcher implements TextWatcher {
        /**
         * Also read by checkInputModeEx, which strips this character from the result.
         */
        private static final char DEFAULT_SEPARATING_CHARACTER = ' ';
        /**
         * Text this watcher last wrote; it detects the watcher's own setText echo and shows what a
         * single-character delete removed.
         */
        private String mLastStr = null;
        private char mSeparatingCh = DEFAULT_SEPARATING_CHARACTER;
        private EditText mEditText;

        public NumberInputDivisionWatcher(EditText editText, char seprating_ch) {
            mEditText = editText;
            mSeparatingCh = seprating_ch;
        }

        public char getSeparatingCh() {
            return mSeparatingCh;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        /**
         * Rebuilds the whole text on each change: drops every separator, reinserts one after each
         * fourth kept character, and moves the cursor by the net number of separators added before
         * it.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String newStr = s.toString();
            // setText below re-enters this method with identical text, which returns here instead
            // of looping.
            if (mLastStr != null && mLastStr.equals(newStr))
                return;

            // Cursor position just after the edit in newStr; typing one character at index 4 gives
            // 5.
            int selectStart_last = start + count;
            int selectStart_cur = selectStart_last;

            /* Find char that for delete */
            int pos_del = -1;
            int newStrLen = newStr.length();
            // Only a single-character backspace past index 1 is examined. If the removed
            // character, still in mLastStr at start, was a separator, pos_del marks the digit
            // before it so backspacing over a space also removes that digit; if a separator is now
            // left before the cursor, pos_del marks it so it is skipped.
            if (mLastStr != null && before == 1 && count == 0 && start > 1) {
                char lastDelCh = mLastStr.charAt(start);
                if (lastDelCh == mSeparatingCh) {
                    pos_del = start - 1;
                } else {
                    if (newStr.charAt(start - 1) == mSeparatingCh) {
                        pos_del = start - 1;
                    }
                }
            }

            /* Insert new char and remove it if delete a number char */
            int index_data = 0;
            String dataPure = "";
            int insertCount = 0;
            int insertBackCount = 0;
            int deleteCount = 0;
            // deleteCount counts separators dropped and insertCount separators added so far;
            // reaching selectStart_last shifts the cursor by their difference at that point.
            for (index_data = 0; index_data < newStrLen; index_data++) {
                /* move cursor */
                if (index_data == pos_del) /* 删除数字 光标向前移动 */
                {
                    // The skipped character is not copied and the cursor steps back one; from
                    // '1234 5' with the cursor at 5, backspacing the space yields '1235' with the
                    // cursor at 3.
                    selectStart_cur--;
                    continue;
                }
                if (index_data == selectStart_last) {
                    selectStart_cur += insertCount - deleteCount;
                }

                /* insert or remove */
                char curCh = newStr.charAt(index_data);

                if (curCh == mSeparatingCh) { /* 空格 */
                    deleteCount++;
                } else {
                    dataPure += curCh;
                    insertBackCount++;
                    // The index check avoids a trailing separator; typing '5' after '1234' adds a
                    // space after '4', giving '1234 5'.
                    if (insertBackCount % 4 == 0 && index_data < newStrLen - 1) {
                        // 0000 0000 9000 0
                        // 0000 0000 9000
                        boolean bInsert = true;
                        // Deleting the final character: from '1234 5' removing '5' leaves '1234 '
                        // with pos_del 4 at the end, so no space follows '4' and the result is
                        // '1234' with the cursor at 4.
                        if (pos_del == newStrLen - 1)
                            bInsert = !(index_data == pos_del - 1);

                        if (bInsert) { /* 最后一个删除移动需要防止末尾带空格 */
                            dataPure += mSeparatingCh;
                            insertCount++;
                        }
                    }
                }
            }
            /* cursor at the end of text */
            if (index_data == selectStart_last) {
                selectStart_cur += insertCount - deleteCount;
            }

            // Stored before setText so the re-entrant call sees equal text and returns.
            mLastStr = dataPure;
            mEditText.setText(mLastStr);

            // setSelection throws when the computed position lies outside the new text, and all
            // text is selected instead.
            try {
                mEditText.setSelection(selectStart_cur);
            } catch (Exception e) {
                mEditText.selectAll();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /*
     * 手机号处理 按3-4-4插入分隔符
     */
    private class PhoneInputDivisionWatcher implements TextWatcher {
        /**
         * Same algorithm as NumberInputDivisionWatcher, with only the separator rule changed; this
         * default is the character checkInputModeEx strips in phone mode.
         */
        private static final char DEFAULT_SEPARATING_CHARACTER = ' ';
        private String mLastStr = null;
        private char mSeparatingCh = DEFAULT_SEPARATING_CHARACTER;
        private EditText mEditText;

        public PhoneInputDivisionWatcher(EditText editText, char seprating_ch) {
            mEditText = editText;
            mSeparatingCh = seprating_ch;
        }

        public char getSeparatingCh() {
            return mSeparatingCh;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The echo guard, cursor tracking and delete handling below match the number watcher
            // step for step.
            String newStr = s.toString();
            if (mLastStr != null && mLastStr.equals(newStr))
                return;

            int selectStart_last = start + count;
            int selectStart_cur = selectStart_last;

            /* Find char that for delete */
            int pos_del = -1;
            int newStrLen = newStr.length();
            if (mLastStr != null && before == 1 && count == 0 && start > 1) {
                char lastDelCh = mLastStr.charAt(start);
                if (lastDelCh == mSeparatingCh) {
                    pos_del = start - 1;
                } else {
                    if (newStr.charAt(start - 1) == mSeparatingCh) {
                        pos_del = start - 1;
                    }
                }
            }

            /* Insert new char and remove it if delete a number char */
            int index_data = 0;
            String dataPure = "";
            int insertCount = 0;
            int insertBackCount = 0;
            int deleteCount = 0;
            for (index_data = 0; index_data < newStrLen; index_data++) {
                /* move cursor */
                if (index_data == pos_del) /* 删除数字 光标向前移动 */{
                    selectStart_cur--;
                    continue;
                }
                if (index_data == selectStart_last) {
                    selectStart_cur += insertCount - deleteCount;
                }

                /* insert or remove */
                char curCh = newStr.charAt(index_data);
                if (curCh == mSeparatingCh) { /* 空格 */
                    deleteCount++;
                } else {
                    dataPure += curCh;
                    insertBackCount++;
                    // (insertBackCount - 3) % 4 is 0 after the 3rd, 7th and 11th kept digit,
                    // giving 3-4-4 groups: '12345678901' becomes '123 4567 8901'. Counts below 3
                    // give negative remainders, never 0.
                    if ((insertBackCount - 3) % 4 == 0 && index_data < newStrLen - 1) {
                        // 0000 0000 9000 0
                        // 0000 0000 9000
                        boolean bInsert = true;
                        // Same guard as the number watcher against leaving a separator at the end
                        // after deleting the last character.
                        if (pos_del == newStrLen - 1)
                            bInsert = !(index_data == pos_del - 1);

                        if (bInsert) { /* 最后一个删除移动需要防止末尾带空格 */
                            dataPure += mSeparatingCh;
                            insertCount++;
                        }
                    }
                }
            }
            /* cursor at the end of text */
            if (index_data == selectStart_last) {
                selectStart_cur += insertCount - deleteCount;
            }

            mLastStr = dataPure;
            mEditText.setText(mLastStr);

            try {
                mEditText.setSelection(selectStart_cur);
            } catch (Exception e) {
                mEditText.selectAll();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 返回该输入框处理过的字符串 需要跟进 InputModeEx 处理 空格清除
     * 
     * @param originStr 原字符串
     * @return 返回处理后的字符串 不需要处理情况下，返回原字符串
     */
    private String checkInputModeEx(String originStr) {
        // Removes every space the matching watcher may have inserted, so '1234 5678' becomes
        // '12345678'; replaceAll takes a regex, and a single space matches itself. Other modes
        // return the text unchanged, spaces included.
        String ret_str = "";
        switch (mInputModeEx) {
        case EX_INPUT_TYPE_NUMBER:
            ret_str = originStr.replaceAll(String.valueOf(NumberInputDivisionWatcher.DEFAULT_SEPARATING_CHARACTER),
                    "");
            break;
        case EX_INPUT_TYPE_PHONE_NUMBER:
            ret_str = originStr.replaceAll(String.valueOf(PhoneInputDivisionWatcher.DEFAULT_SEPARATING_CHARACTER),
                    "");
            break;
        default:
            ret_str = originStr;
            break;
        }
        return ret_str;
    }

    /**
     * 提交输入内容并关闭对话框
     */
    private void inputDone() {
        // Read before dismiss; the stripped copy is final so the runnable below can capture it.
        String tempStr = mInputEditText.getText().toString();
        final String returnStr = checkInputModeEx(tempStr);
        // The keyboard is hidden before dismiss, while the field still belongs to a window and has
        // a token.
        this.closeKeyboard();
        this.dismiss();
        /* Perform native callback */
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.nativeCloseIme(returnStr, 1);
            }
        });
    }

    /**
     * 取消输入并关闭对话框
     */
    private void inputCancel() {
        // Cancel posts an empty string with 0, then hides the keyboard and dismisses.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.nativeCloseIme("", 0);
            }
        });
        this.closeKeyboard();
        this.dismiss();
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard explicitly; called from the show listener, after the field
        // has requested focus.
        imm.showSoftInput(this.mInputEditText, 0);
    }

    private void closeKeyboard() {
        final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, which is why callers hide the keyboard before dismissing.
        imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);
    }

    /**
     * Ends the dialog without any native callback, unlike inputDone and inputCancel.
     */
    public void close() {
        this.closeKeyboard();
        this.dismiss();
    }

}
