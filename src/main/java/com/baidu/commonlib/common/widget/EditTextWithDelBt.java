/*
 * Compound input field that inflates its own layout into itself once XML inflation finishes, then
 * wires a delete button to the inner EditText. The order is fixed: onFinishInflate inflates the
 * layout, initViews finds the child views and installs a text watcher, and setListeners wires the
 * clicks and focus. The button is visible only while the trimmed text is non-empty, and it hides
 * when focus is lost. Most setters forward to the inner EditText and are ignored before it exists.
 */
package com.baidu.commonlib.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.commonlib.R;

/**
 * EditTextWithDelBt
 */
public class EditTextWithDelBt extends LinearLayout {

    public EditText editText;
    public ImageView deleteButton;

    public EditTextWithDelBt(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    /**
     * 初始化控件, 在加载自定义组件整体布局时调用
     */
    public void initViews() {
        deleteButton = (ImageView) findViewById(R.id.edit_text_bt);
        // The button starts hidden, and its visibility then follows the trimmed text, so
        // whitespace-only text such as three spaces counts as empty.
        deleteButton.setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.edit_text_ext);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s: after each change, blank text hides the
                // button and anything else shows it, even without focus.
                if (editText.getText().toString().trim().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(watcher);
    }

    /**
     * 获取输入框
     * @return EditText
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 获取输入字符串
     * @return 输入字符串
     */
    public String getInputText() {
        // Needs initViews to have run, because editText is null before then.
        return editText.getText().toString();
    }

    /**
     * 设置提示字符串
     * @param hint 提示字符串
     */
    public void setHint(CharSequence hint) {
        // Needs initViews to have run, because editText is null before then.
        editText.setHint(hint);
    }

    /**
     * 设置text
     * @param charSequence CharSequence
     */
    public void setText(CharSequence charSequence) {
        // Before inflation completes, editText is null and the call is ignored; afterwards, the
        // watcher updates the button.
        if (editText != null) {
            editText.setText(charSequence);
        }
    }

    /**
     * 设置text
     * @param resid int
     */
    public void setText(int resid) {
        if (editText != null) {
            editText.setText(resid);
        }
    }

    /**
     * 设置输入法选项
     * @param option int
     */
    public void setImeOptions(int option) {
        if (editText != null) {
            editText.setImeOptions(option);
        }
    }

    /**
     * 设置按键监听
     * @param listener OnKeyListener
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // The key listener goes to the inner EditText instead of this layout, so keys are seen
        // from the field; before inflation, the listener is dropped.
        if (editText != null) {
            editText.setOnKeyListener(listener);
        }
    }

    /**
     * 设置各点击事件
     */
    public void setListeners() {
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, which hides the button.
                editText.setText("");
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap reveals the button again for non-blank text but never hides it.
                if (!editText.getText().toString().trim().equals("")) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Losing focus always hides the button, while gaining focus shows it only for
                // non-blank text.
                if (!focus) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    if (!editText.getText().toString().trim().equals("")) {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        // The layout is inflated after super returns, and it must come before initViews and
        // setListeners, which look up its child views by id; reversing that order would find no
        // views.
        super.onFinishInflate();
        //加载组件整体布局
        LayoutInflater.from(getContext()).inflate(R.layout.edit_text_view_with_del_bt, this);
        //初始化
        initViews();
        //设置各点击事件
        setListeners();
    }
}
