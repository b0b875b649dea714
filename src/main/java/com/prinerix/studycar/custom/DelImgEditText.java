/*
 * Makes the right-hand compound drawable of a text field act as a clear button. init keeps the
 * icon, and a text watcher shows it in the right slot only while there is text. A finger lift over
 * that slot clears the text, which fires the watcher and hides the icon again.
 */
package com.prinerix.studycar.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带删除图标的输入框：有文字时显示图标，点击图标清空文字。
 * The icon is the layout's drawableRight, or the system delete icon when none is given.
 */
public class DelImgEditText extends EditText {
    private Drawable delImg;

    public DelImgEditText(Context context) {
        super(context);
        init();
    }

    public DelImgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        delImg = getCompoundDrawables()[2];
        if (delImg == null) {
            delImg = getResources().getDrawable(android.R.drawable.ic_delete);
        }
        // setCompoundDrawables draws with bounds already set, so without this the icon would have
        // no size.
        delImg.setBounds(0, 0, delImg.getIntrinsicWidth(), delImg.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDelImg(s.length() > 0);
            }
        });
        // Text from the layout was set in the super constructor before the watcher existed, so the
        // start state is applied here.
        showDelImg(length() > 0);
    }

    private void showDelImg(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? delImg : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在删除图标上时清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - delImg.getBounds().width()) {
            // The right slot is empty while the field is, so no clear happens then. The icon's
            // left edge is width minus right padding minus icon width, e.g. 600 - 20 - 48 = 532,
            // and a lift at x >= 532 clears.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
