/*
 * Shows a single-line text field inside a frame, with an optional "+code" prefix label and divider
 * on the left and an optional icon on the right. The constructor inflates the layout, looks up the
 * child views, sets the prefix to "+86", and then initStyle applies the XML attributes. The
 * attributes control prefix visibility, whether typing is allowed, the icon and its size, and the
 * hint, text color, text size and maximum length. The maximum length is enforced in one of two
 * ways. Usually an InputFilter is appended. On device models that isFilterErrorModel matches, no
 * filter is installed and setText checks the length itself.
 */
package com.fendadex.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Pattern;

public class CustomInputView extends FrameLayout {
    TextView mTvLocalCode;
    View mDivider;
    private EditText mEtInput;
    private View.OnClickListener mListener;
    private ImageView mDrawableRight;
    /**
     * Starts at 86 and is kept in step with the "+code" label by setAreaCode; it is never added to
     * the value getText returns.
     */
    private int mAreaCode;
    /**
     * -1 means no limit; it is read once from the attribute and is used both when installing the
     * filter and by setText.
     */
    private int mMaxLength;

    public CustomInputView(@NonNull Context context) {
        this(context, null);
    }

    public CustomInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate attaches the layout to this view, so the lookups below find its children; they
        // must run before initStyle, which touches every one of them.
        View inflate = inflate(context, R.layout.layout_custom_input, this);
        mTvLocalCode = inflate.findViewById(R.id.tv_localCode);
        mDivider = inflate.findViewById(R.id.divider);
        mEtInput = inflate.findViewById(R.id.et_input);
        mDrawableRight = inflate.findViewById(R.id.iv_right);
        mAreaCode = 86;
        mTvLocalCode.setText("+" + mAreaCode);
        initStyle(context, attrs);
    }

    private int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initStyle(Context context, AttributeSet attrs) {
        // All attributes are read into locals or fields first, because the TypedArray must not be
        // used after recycle().
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomInputView);
        final boolean isShowAreaCode = array.getBoolean(R.styleable.CustomInputView_civ_isShowAreaCode, false);
        final boolean editClickable = array.getBoolean(R.styleable.CustomInputView_civ_editClickable, true);
        final int drawableRight = array.getResourceId(R.styleable.CustomInputView_civ_drawableRight, 0);
        final int drawableWidth = array.getDimensionPixelOffset(R.styleable.CustomInputView_civ_drawableWidth, -1);
        final int drawableHeight = array.getDimensionPixelOffset(R.styleable.CustomInputView_civ_drawableHeight, -1);
        final String eHint = array.getString(R.styleable.CustomInputView_civ_hint);
        int eTextColor = array.getResourceId(R.styleable.CustomInputView_civ_textColor, R.color.text_sub_content);
        mMaxLength = array.getInteger(R.styleable.CustomInputView_civ_maxInputLength, -1);
        final int textSize = array.getDimensionPixelOffset(R.styleable.CustomInputView_civ_textSize, -1);
        array.recycle();

        // 是否显示区域码
        mTvLocalCode.setVisibility(isShowAreaCode ? VISIBLE : GONE);
        mDivider.setVisibility(isShowAreaCode ? VISIBLE : GONE);

        // 控件是否可编辑
        if (!editClickable) {
            // In non-editable mode the field acts as part of a clickable container: touches are
            // sent to this view's own onTouchEvent instead of the EditText.
            mEtInput.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 在 CustomInputView 触发点击事件
                    onTouchEvent(event);
                    // Returning true consumes the event, so the EditText does not run its own
                    // touch handling.
                    return true;
                }
            });
            mEtInput.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // callOnClick resolves to this container, so it runs whatever listener a
                    // caller set on CustomInputView.
                    callOnClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // 尾巴图标
        if (drawableRight != 0) {
            mDrawableRight.setImageResource(drawableRight);

            // 修改 icon 大小
            if (drawableWidth != -1 && drawableHeight != -1) {
                ViewGroup.LayoutParams layoutParams = mDrawableRight.getLayoutParams();
                layoutParams.width = drawableWidth;
                layoutParams.height = drawableHeight;
                mDrawableRight.setLayoutParams(layoutParams);
            }
        }

        // hint
        if (!StringUtils.isEmpty(eHint)) {
            mEtInput.setHint(eHint);
        }

        // text color
        if (eTextColor != 0) {
            mEtInput.setTextColor(context.getResources().getColor(eTextColor));
        }

        // text size
        if (textSize != -1) {
            // The attribute was already resolved to pixels, so the PX unit stops the size from
            // being scaled a second time.
            mEtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // max length
        if (mMaxLength != -1) {
            // unable to setFilters
            if (isFilterErrorModel()) return;

            // The existing filters are kept and the length filter is appended. For example, one
            // existing filter gives a new array of length 2 with the LengthFilter at index 1.
            final InputFilter[] oldFilters = mEtInput.getFilters();
            InputFilter[] inputFilters;
            if (oldFilters != null && oldFilters.length > 0) {
                inputFilters = new InputFilter[oldFilters.length + 1];
                System.arraycopy(oldFilters, 0, inputFilters, 0, oldFilters.length);
                inputFilters[oldFilters.length] = new InputFilter.LengthFilter(mMaxLength);
            } else {
                inputFilters = new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)};
            }
            mEtInput.setFilters(inputFilters);
        }
    }

    /**
     * Matches Build.MODEL case-insensitively against an O, then S or C, then exactly three digits
     * (so "OC123" and "os456" match, "OC12" does not); a null or empty model returns false.
     */
    private boolean isFilterErrorModel() {
        final String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            if (Pattern.matches("(?i)^[O]([S]|[C])[0-9]{3}$", model)) {
                return true;
            }
        }
        return false;
    }

    public int getAreaCode() {
        return mAreaCode;
    }

    public EditText getEditText() {
        return mEtInput;
    }

    public EditText getInputEditText() {
        return mEtInput;
    }

    public String getText() {
        return mEtInput.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mListener != null) {
            // Applies a listener that was stored before inflation finished;
            // setOnDrawableRightClickListener also applies it directly.
            mDrawableRight.setOnClickListener(mListener);
        }
    }

    public void setAreaCode(int areaCode) {
        this.mAreaCode = areaCode;
        mTvLocalCode.setText("+" + areaCode);
    }

    public void setDrawableRightDrawable(int id) {
        mDrawableRight.setImageResource(id);
    }

    public void setOnDrawableRightClickListener(OnClickListener listener) {
        mListener = listener;
        // The null check covers calls that happen before the constructor has assigned the icon
        // view.
        if (mDrawableRight != null) {
            mDrawableRight.setOnClickListener(listener);
        }
    }

    public void setText(String str) {
        try {
            if (mEtInput != null) {
                // null becomes "", so the length check and setText below never see null.
                final String res = StringUtils.null2Length0(str);

                // Only matching models lack the LengthFilter, so the check is done here. With a
                // maximum of 10, a 12-character string shows the toast and leaves the field
                // unchanged. Other models pass the text straight to the installed filter.
                if (isFilterErrorModel()) {
                    if (mMaxLength != -1) {
                        if (res.length() > mMaxLength) {
                            ToastUtils.showShort("不能输入超过%d字符的内容", mMaxLength);
                            return;
                        }
                    }
                }
                mEtInput.setText(res);
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers never see a failure; the field
            // simply keeps its previous text.
            e.printStackTrace();
        }
    }
    
}
