/*
 * Splash screen for installing a keyboard theme, with sizes taken from a 720x1080 design and
 * scaled to the screen. After inflation it looks up the theme's preview, background, icon, colours
 * and name by resource name in the app's package. It styles the views only when all six are found.
 * On the first layout pass it sizes the background, preview and logo and starts an endless finger
 * animation. Each repeat of that animation fires a ripple on the install button at the finger's
 * position. Click listeners set on this view go to the install button, and detaching the view
 * cancels the animation.
 */
package com.bralerix.plugin.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kikatech.ime.theme.fcbarcelona.indestructable.R;

public class SplashInstallView extends RelativeLayout {

    private ImageView mBackground, mKeyboardPreview;

    private RippleTextView mInstall;

    private TextView mTap2Install;

    private ImageView mLogo;

    private ImageView mFinger;

    /**
     * Holds the whole display's size, not this view's, so every scaled size is a share of the
     * screen.
     */
    private DisplayMetrics mDm;

    private ValueAnimator mFingerAnimator;

    public SplashInstallView(Context context) {
        super(context);
    }

    public SplashInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashInstallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackground = findViewById(R.id.background);
        mKeyboardPreview = findViewById(R.id.keyboard_preview);
        mTap2Install = findViewById(R.id.description);
        mInstall = findViewById(R.id.install);
        mLogo = findViewById(R.id.ic_icon);
        mFinger = findViewById(R.id.finger);
        mDm = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(mDm);

        // getIdentifier returns 0 when a name is not found, which the check below relies on.
        int preview = getResources().getIdentifier("keyboard_preview",
                "drawable", getContext().getPackageName());
        int bg = getResources().getIdentifier("splash_bg",
                "drawable", getContext().getPackageName());
        int keyboard = getResources().getIdentifier("ic_keyboard",
                "drawable", getContext().getPackageName());
        int preview_btn_normal = getResources().getIdentifier("preview_btn_normal",
                "color", getContext().getPackageName());
        int preview_text_normal = getResources().getIdentifier("preview_text_normal",
                "color", getContext().getPackageName());
        int keyboard_name = getResources().getIdentifier("keyboard_name",
                "string", getContext().getPackageName());

        // If any one resource is missing, none of the styling is applied and the inflated defaults
        // stay.
        if (!(preview==0 || bg==0 || preview_btn_normal==0 || preview_text_normal==0
                || keyboard==0 || keyboard_name==0)) {
            // Eight values give an x and y radius for each of the four corners, 4 px each.
            float[] outerRadii = new float[] {4,4,4,4,4,4,4,4};
            RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rr);
            drawable.getPaint().setColor(getResources().getColor(preview_btn_normal));
            drawable.getPaint().setStyle(Paint.Style.FILL);

            mKeyboardPreview.setImageResource(preview);
            mLogo.setImageResource(keyboard);
            setBackgroundResource(bg);
            mInstall.setBackgroundDrawable(drawable);
            mTap2Install.setText(getResources().getString(R.string.tap2install,
                    getResources().getString(keyboard_name)));
            mTap2Install.setTextColor(getResources().getColor(preview_text_normal));
            mTap2Install.setTextScaleX(1.05f);
        }
    }

    /**
     * The listener is passed only to the install button; super is not called, so the root view
     * itself stays without a listener. A null listener, or a call before inflation finishes, is
     * ignored.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l != null && mInstall != null) {
            this.mInstall.setOnClickListener(l);
        }
    }

    private boolean layouted;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onLayout runs many times, and layout() sets new layout params, which asks for another
        // pass. Without this flag, each pass would reset sizes and start another animator.
        if (!layouted)
        {
            layout();
            layouted = true;
        }
    }

    /**
     * Scales a height from the 1080-pixel design, for example h=84 on a 1920-pixel-high screen
     * gives (int)(1920*84/1080) = 149.
     */
    public int getViewH(float h) {
        return (int)((mDm.heightPixels) * (h / 1080f));
    }

    /**
     * Scales a width from the 720-pixel design, for example w=192 on a 1080-pixel-wide screen
     * gives 288.
     */
    public int getViewW(float w) {
        return (int)((mDm.widthPixels) * (w / 720f));
    }

    public void layout() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(getViewW(672), getViewH(500));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = getViewH(84);
        mBackground.setLayoutParams(rlp);

        // The preview is narrower than the background (600 against 672 design units) and is inset
        // by width-scaled amounts at top and bottom, so it sits inside the background.
        rlp = new RelativeLayout.LayoutParams(getViewW(600), getViewH(500) - getViewW(98));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = getViewH(84) + getViewW(36);
        mKeyboardPreview.setLayoutParams(rlp);

        rlp = new RelativeLayout.LayoutParams(getViewW(192), getViewW(192));
        // 584 is the background's bottom edge (84 + 500), and 96 is half the 192-unit logo, so the
        // logo's centre sits on that edge.
        rlp.topMargin = getViewH(584) - getViewW(96);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLogo.setLayoutParams(rlp);

        // The finger's start point is read from its current X and Y, so this must run after the
        // finger has been laid out.
        mFingerAnimator = getTranslationAnimation(mFinger, getViewH(8), 1000);
        mFingerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Converts the finger's position into offsets from the install button's left and
                // top edges. It fires once per one-second cycle, starting at the end of the first
                // cycle.
                mInstall.startRipple(mFinger.getLeft() - mInstall.getLeft(), mFinger.getTop() - mInstall.getTop());
            }
        });
        mFingerAnimator.start();
    }

    public ValueAnimator getTranslationAnimation(View target, int distance, int duration) {
        // Moves the target up and left by distance on both axes together; with RESTART it jumps
        // back to the start after each cycle instead of reversing.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.X, target.getX(), target.getX()-distance),
                PropertyValuesHolder.ofFloat(View.Y, target.getY(), target.getY()-distance));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /**
     * A resId of 0 leaves the current text; this expects inflation to have set mInstall.
     */
    public void setInstallText(int resId) {
        if (resId != 0) {
            mInstall.setText(resId);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clearAnimation stops only view animations, so the property animator needs its own
        // cancel, which also ends the ripple callbacks.
        if (mFinger != null) mFinger.clearAnimation();
        if (mFingerAnimator != null) {
            mFingerAnimator.cancel();
        }
    }
}
