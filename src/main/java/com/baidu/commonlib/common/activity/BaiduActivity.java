/*
 * Base activity that places each subclass's layout inside a shared frame and, unless switched off,
 * adds a title bar with a left button, a middle title and a right button. setContentView builds
 * the frame and inflates the title bar. It then wires all three views to one click listener that
 * forwards to overridable hooks, and calls customizeTitleBar before adding the caller's content.
 * Every resume calls the abstract onTitleAttach, so subclasses re-apply their title state there.
 * Most setters do nothing when the title bar was never built, and the left and right setters also
 * show their button unless its visibility was set explicitly.
 */
package com.baidu.commonlib.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.baidu.commonlib.R;

public abstract class BaiduActivity extends FragmentActivity {

	private static boolean isActive = false;

	/**
	 * activity中的标题栏父容器LinearLayout布局
	 */
	private LinearLayout mTitleBarLayout = null;

	/**
	 * 标题栏的左侧按钮布局
	 */
	private TextView mLeftButton = null;

	/**
	 * 标题栏中间布局
	 */
	private TextView mTitleText;

	/**
	 * 标题栏的右侧按钮布局
	 */
	private TextView mRightButton = null;

	/**
	 * Holds the inflated title bar view. In the two-argument setContentView the parameter named
	 * view shadows this field, so this.view is the title bar and plain view is the caller's
	 * content.
	 */
	private View view;

	/**
	 * Read only inside setContentView, so it must be set before that call to take effect. When
	 * false, the title bar fields stay null: guarded setters become no-ops, but showActionBar,
	 * hideActionBar and isTitleBarShow throw NullPointerException.
	 */
	private boolean showActionBar = true;

	/**
	 * Each flag becomes true once a visibility is set explicitly, and from then on the
	 * auto-visible helpers leave that button alone. getTitleContext resets both flags to false.
	 */
	private boolean leftInvisibleFlag = false , rightInvisibleFlag = false;

	public boolean isShowActionBar() {
		return showActionBar;
	}

	public void setShowActionBar(boolean showActionBar) {
		this.showActionBar = showActionBar;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//修改title list 会部分生命周期管理方法的模板方法
		onTitleAttach();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	//修改title list 会部分生命周期管理方法的模板方法
	abstract public void onTitleAttach();

	/**
	 * Clears the title text and both buttons' backgrounds, icons and text, then resets the flags.
	 * The setters run before the reset, so a button hidden earlier through setLeftButtonVisibility
	 * stays hidden during the clearing. The next button setter called afterwards makes it visible
	 * again.
	 */
	public void getTitleContext(){
		setTitleText((String) null);
		setLeftButtonBackground((Drawable)null);
		setLeftButtonDrawable((Drawable)null);
		setLeftButtonText((String) null);
		setRightButtonBackground((Drawable)null);
		setRightButtonDrawable((Drawable)null);
		setRightButtonText((String) null);
		rightInvisibleFlag = false;
		leftInvisibleFlag = false;
	}

	/**
	 * If the button is INVISIBLE or GONE, the helper calls setLeftButtonVisibility, which sets
	 * leftInvisibleFlag to true. After the first automatic reveal the helper does nothing until
	 * getTitleContext resets the flag. When mLeftButton is null, the visibility getter reports
	 * GONE, so the flag is latched even though nothing is shown.
	 */
	private void leftAotoVisible(){
		if(!leftInvisibleFlag){
			if(getLeftButtonVisibility() == View.INVISIBLE || getLeftButtonVisibility() == View.GONE){
				setLeftButtonVisibility(View.VISIBLE);
			}
		}
	}

	private void rightAotoVisible(){
		if(!rightInvisibleFlag){
			if(getRightButtonVisibility() == View.INVISIBLE || getRightButtonVisibility() == View.GONE){
				setRightButtonVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inflating with a null root drops the layout params from the XML root, and the view is then
	 * added with the fill-parent params from the overload below.
	 */
	public void setContentView(int resID) {
		setContentView(getLayoutInflater().inflate(resID,null));
	}

	/**
	 * 以全屏布局参数加载界面,界面放入带标题栏的通用模板的
	 * baidu_activity_container 布局中
	 */
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Each call inflates a fresh frame and, with the action bar on, a fresh title bar,
		// reassigning all title fields. Anything set on the old views before this call is lost.
		super.setContentView(R.layout.frame_baidu_activity);
		//add title bar
		if(showActionBar) {
			mTitleBarLayout = (LinearLayout) findViewById(R.id.baidu_activity_title);
			this.view = getLayoutInflater().inflate(R.layout.frame_title,null);
			mLeftButton = (TextView) this.view
					.findViewById(R.id.title_btn_left);
			// All three title views share mClickListener, which tells them apart by view id.
			mLeftButton.setOnClickListener(mClickListener);
			mRightButton = (TextView) this.view
					.findViewById(R.id.title_btn_right);
			mRightButton.setOnClickListener(mClickListener);
			mTitleText = (TextView) this.view.findViewById(R.id.title_text_middle);
			mTitleText.setOnClickListener(mClickListener);
			mTitleBarLayout.addView(this.view,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));

			//子类做的一些补充
			customizeTitleBar();
		}

		LinearLayout container = (LinearLayout) findViewById(R.id.baidu_activity_container);
		// Adds the caller's content, because the parameter shadows the field holding the title
		// bar.
		container.addView(view,params);
	}

	public void onTitleBarClick(View view) {
		return;
	}

	/**
	 * 子类重写该方法处理右侧按钮的点击
	 * @param view
	 */
	public void onTitleBarRightButtonClick(View view) {
		return;
	}

	public void customizeTitleBar(){

	}

	/**
	 * 子类重写该方法处理左侧按钮的点击
	 * @param view
	 */
	public void onTitleBarLeftButtonClick(View view) {
		return ;
	}
	
	/**
	 * Dispatches by the clicked view's id to the matching hook. A view with any other id is
	 * ignored.
	 */
	private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if(id == R.id.title_btn_left){    //返回按钮单击事件
				onTitleBarLeftButtonClick(view);
			}else if(id == R.id.title_text_middle){
				onTitleBarClick(view);
			}else if(id == R.id.title_btn_right){
				onTitleBarRightButtonClick(view);
			}
		}
	};

	public void setTitleText(String titleText) {
		if (mTitleText != null) {
			mTitleText.setText(titleText);
		}
	}

	public void setTitleText(int resid) {
		if (mTitleText != null) {
			mTitleText.setText(resid);
		}
	}

	public boolean isTitleBarShow() {
		// Unlike most accessors here this does not check for null, so it needs a built title bar.
		return mTitleBarLayout.getVisibility() == View.VISIBLE;
	}

	public void showActionBar() {
		mTitleBarLayout.setVisibility(View.VISIBLE);
	}

	public void hideActionBar() {
		mTitleBarLayout.setVisibility(View.GONE);
	}

	public View getTitleBar() {
		return mTitleBarLayout;
	}

	public void setTitleCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		if (mTitleText != null) {
			mTitleText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}
	}

	public void setTitleCompoundDrawablesWithIntrinsicBounds(int left,
			int top, int right, int bottom) {
		if (mTitleText != null) {
			mTitleText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		// Needs a built title bar, because mTitleText is not checked for null.
		mTitleText.addTextChangedListener(textWatcher);
	}

	public void removeTextChangedListener(TextWatcher textWatcher) {
		mTitleText.removeTextChangedListener(textWatcher);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mTitleText != null) {
			mTitleText.setText(title);
			mTitleText.clearFocus();
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (mTitleText != null) {
			mTitleText.setText(titleId);
		}
	}

	@SuppressLint("NewApi")
	public String getTitleText() {
		// Needs a built title bar, because mTitleText is not checked for null.
		return mTitleText.getText().toString();
	}

	public void setTitleBarPadding(int dleft, int dtop, int dright, int dbottom) {
		if (mTitleBarLayout != null) {
			mTitleBarLayout.setPadding(dleft, dtop, dright, dbottom);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setTitleColor(int color) {
		if (mTitleText != null) {
			if (Build.VERSION.SDK_INT >= 23) {
				mTitleText.setTextColor(color);
			} else {
				mTitleText.setTextColor(color);
			}
		}
	}

	public void setTitleColorId(@ColorRes int colorId) {
		if (mTitleText != null) {
			// Resolves the colour resource to an ARGB int through ContextCompat before applying
			// it.
			mTitleText.setTextColor(ContextCompat.getColor(this, colorId));
		}
	}

	public void setTitleBarBackground(Drawable drawable) {
		if (mTitleBarLayout != null) {
			mTitleBarLayout.setBackgroundDrawable(drawable);
		}
	}

	public void setTitleBarBackground(int resid) {
		if (mTitleBarLayout != null) {
			mTitleBarLayout.setBackgroundResource(resid);
		}
	}

	public void setTitleBarBackgroundColor(int color) {
		if (mTitleBarLayout != null) {
			mTitleBarLayout.setBackgroundColor(color);
		}
	}

	public void setLeftButtonVisibility(int visibility) {
		// The flag is latched before the null check and for every value, including VISIBLE, so any
		// call turns off auto-reveal until getTitleContext resets it.
		leftInvisibleFlag = true;
		if (mLeftButton != null) {
			mLeftButton.setVisibility(visibility);

		}
	}

	public int getLeftButtonVisibility() {
		if (mLeftButton != null) {
			return mLeftButton.getVisibility();
		} else {
			// GONE is returned when the title bar was never built, which is why the auto-visible
			// helper treats a missing button as hidden.
			return View.GONE;
		}
	}

	public void setLeftButtonDrawable(Drawable drawable) {
		leftAotoVisible();
		if (mLeftButton != null) {
			// The drawable is placed in the start-side compound slot. The right button's setter
			// uses the end slot.
			mLeftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	public void setLeftButtonDrawable(int resid) {
		leftAotoVisible();
		if (mLeftButton != null) {
			mLeftButton.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		}
	}

	public void setLeftButtonBackground(int resid) {
		leftAotoVisible();
		if (mLeftButton != null) {
			mLeftButton.setBackgroundResource(resid);
		}
	}

	public void setLeftButtonBackground(Drawable drawable) {
		leftAotoVisible();
		if (mLeftButton != null) {
			mLeftButton.setBackgroundDrawable(drawable);
		}
	}

	//设置标题栏左侧按钮文本
	public void setLeftButtonText(int backNameId) {
		leftAotoVisible();
		if (mLeftButton != null) {
			mLeftButton.setText(backNameId);
		}
	}

	//设置标题栏左侧按钮文本
	public void setLeftButtonText(String backName) {
		leftAotoVisible();
		if (mLeftButton != null) {
			mLeftButton.setText(backName);
		}
	}

	public void setRightButtonVisibility(int visibility) {
		rightInvisibleFlag =true;
		if (mRightButton != null) {
			mRightButton.setVisibility(visibility);

		}
	}

	public int getRightButtonVisibility() {
		if (mRightButton != null) {
			return mRightButton.getVisibility();
		} else {
			return View.GONE;
		}
	}

	public void setRightButtonDrawable(Drawable drawable) {
		rightAotoVisible();
		if (mRightButton != null) {
			mRightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
	}

	public void setRightButtonDrawable(int resid) {
		rightAotoVisible();
		if (mRightButton != null) {
			mRightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
		}
	}

	public void setRightButtonBackground(int resid) {
		rightAotoVisible();
		if (mRightButton != null) {
			mRightButton.setBackgroundResource(resid);
		}
	}

	public void setRightButtonBackground(Drawable drawable) {
		rightAotoVisible();
		if (mRightButton != null) {
			mRightButton.setBackgroundDrawable(drawable);
		}
	}

	//设置标题栏右侧按钮文本
	public void setRightButtonText(int textid) {
		rightAotoVisible();
		if (mRightButton != null) {
			mRightButton.setText(textid);
		}
	}

	//设置标题栏右侧按钮文本
	public void setRightButtonText(String text) {
		rightAotoVisible();
		if (mRightButton != null) {
			mRightButton.setText(text);
		}
	}

	/**
	 * 右侧按钮上字体颜色设置
	 * @Description: setRightButtonTextColor
	 * @Title: setRightButtonTextColor
	 * @param color
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setRightButtonTextColor(int color) {
		if (mRightButton != null) {
			if (Build.VERSION.SDK_INT >= 23) {
				mRightButton.setTextColor(color);
			} else {
				mRightButton.setTextColor(color);
			}
		}
	}

	/**
	 * 设置右侧按钮距离顶部、左侧及右侧按钮的距离
	 * @param left 右侧按钮左侧与左侧按钮右侧的间距
	 * @param top 右侧按钮与title bar顶部的间距
	 * @param right 右侧按钮与title bar右侧
	 * @param bottom 右侧按钮与title bar底部的间距
	 */
	public void setRightButtonMargin(int left,int top,int right,int bottom){
		if (mRightButton == null) {
			return;
		}
		RelativeLayout.LayoutParams para;  
        // The cast assumes the button sits in a RelativeLayout within the title layout. Any other
        // parent type would throw ClassCastException. All four margins are overwritten, so to
        // change one, pass the current values for the others.
        para=(RelativeLayout.LayoutParams) mRightButton.getLayoutParams();  
        para.leftMargin = left;
        para.topMargin = top;
        para.rightMargin = right;
        para.bottomMargin = bottom;
        if (mRightButton != null) {
        	mRightButton.setLayoutParams(para);
		}
	}
	
	public void setLeftButtonMargin(int left,int top,int right,int bottom){
		if (mLeftButton == null) {
			return;
		}
		RelativeLayout.LayoutParams para;  
        para=(RelativeLayout.LayoutParams) mLeftButton.getLayoutParams();  
        para.leftMargin = left;
        para.topMargin = top;
        para.rightMargin = right;
        para.bottomMargin = bottom;
        if (mLeftButton != null) {
        	mLeftButton.setLayoutParams(para);
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	/**
	 * 获取左侧按钮的x,y
	 * @Description: getLeftBtnXY
	 * @Title: getLeftBtnXY
	 * @return int[]
	 */
	public int[] getLeftBtnXY(){
		int[] location = new int[2];
		// Returns screen coordinates as {x, y}.
		mLeftButton.getLocationOnScreen(location);
		return location;
	}

	/**
	 * 获取左键的长宽
	 * @Description: getLeftBtnWH
	 * @Title: getLeftBtnWH
	 * @return int[]
	 */
	public int[] getLeftBtnWH(){
		int[] wh = new int[2];
		// The width and height are 0 until the button has been laid out.
		wh[0] = mLeftButton.getWidth();
		wh[1] = mLeftButton.getHeight();
		return wh;
	}

	/**
	 * 获取标题栏editTxt的x,y
	 * @Description: getTitleEditTextXY
	 * @Title: getTitleEditTextXY
	 * @return int[]
	 */
	public int[] getTitleEditTextXY(){
		int[] location = new int[2];
		mTitleText.getLocationOnScreen(location);
		return location;
	}

	/**
	 * 获取标题栏的长宽
	 * @Description: getTitleEditWH
	 * @Title: getTitleEditWH
	 * @return int[]
	 */
	public int[] getTitleEditWH(){
		int[] wh = new int[2];
		wh[0] = mTitleText.getWidth();
		wh[1] = mTitleText.getHeight();
		return wh;
	}

	public TextView getmLeftButton() {
		return mLeftButton;
	}
	public TextView getmRightButton() {
		return mRightButton;
	}

	public TextView getmTitleText() {
		return mTitleText;
	}

	/**
	 * 设置左button是否可以生效
	 */
	public boolean setLeftButtonEnable(boolean enable){
		// Returns false without doing anything when the title bar was never built, and true once
		// the enabled state is applied.
		if(mLeftButton == null){
			return false;
		}
		mLeftButton.setEnabled(enable);
		return true;
	}
	/**
	 * 设置右button是否可以生效
	 */
	public boolean setRightButtonEnable(boolean enable){
		if(mRightButton == null){
			return false;
		}
		mRightButton.setEnabled(enable);
		return true;
	}

	/**
	 * 设置标题栏中间文本是否可以生效
	 */
	public boolean setTitleTextEnable(boolean enable){
		if(mTitleText == null){
			return false;
		}
		mTitleText.setEnabled(enable);
		return true;
	}

	@Override
	public void onBackPressed() {
		try {
			// Any exception thrown by the framework's back handling is caught and its stack trace
			// printed, so the activity keeps running instead of crashing.
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
