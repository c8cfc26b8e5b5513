/*
 * Runs a prize wheel screen: it fetches the user's dial info and loads the wheel image at start,
 * and shows the wheel only once both have arrived. A tap on the pointer starts an accelerating
 * spin and sends a save request at the same time. When acceleration ends, the handler switches to
 * a long linear spin. 4000 ms after the save succeeds, it switches again to a decelerating spin
 * that stops on the sector picked by the dial info's idx. All three phases reuse one Animation
 * whose frames read and write the rotation fields, so each phase sets animationType, startRotation
 * and totalAngle before it starts.
 */
package com.cyravan.chetuanapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.DialInfo;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.util.ScreenUtil;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;

/** 
 * 大转盘
 */
public class LotteryDrawActivity extends TopActivity implements View.OnClickListener {

    private static final int HTTP_GET_DIALINFO = 0;
    private static final int HTTP_SAVE_DIALRESULT = 1;
    
    /**
     * Maps the server's idx (0..7) to a sector number: idx 0 stays 0 and idx 1..7 map to 7..1, so
     * idx 1 lands on sector 7, which is 315 degrees.
     */
    private static final int[] LOTTERY_INDEX = new int[] { 0, 7, 6, 5, 4, 3, 2, 1 };

    /** 奖项总数 */
    private static final float LOTTERY_TYPE_TOTAL = 8;
    private static final float ANGLE_PER = 22.5F;
    private static final float ANGLE_MARGIN = 2;
    
    /**
     * Multiplied by 1000, this gives the linear phase a duration near 10,000,000 ms, so that phase
     * keeps turning until the deceleration replaces it.
     */
    private static final int LINEAR_CIRCLE = 10000;
    
    /**
     * Full turns added in the deceleration, and also its base duration in seconds.
     */
    private static final int DECELERATE_CIRCLE = 3;
    /**
     * The acceleration runs from the current angle up to this many full turns, 1080 degrees, so it
     * always ends on a multiple of 360.
     */
    private static final int ACCELERATE_CIRCLE = 3;

    private TextView lotteryRemain;
    private ImageView lotteryBack;
    private View lotteryPoint;
    private TextView lotteryResult;

    private Animation fadeIn;
    private Animation fadeOut;

    /** 抽奖结果 */
    private int lotteryResultType = -1;
    /**
     * Rotation at which the current phase began, reduced to below 360 by the int cast and modulo;
     * each frame adds the phase's progress to it.
     */
    private int startRotation = 0;
    /**
     * Degrees the current phase turns in total; onClick also reads it to time the switch to the
     * linear phase.
     */
    private int totalAngle = 0;
    /**
     * Absolute rotation set on the last frame, used to measure the per-frame step while
     * accelerating.
     */
    private int curRotation;
    /** 用户当前抽奖信息 */
    private DialInfo curDialInfo;
    
    /** 加速、线性、减速插值器 */
    private final AccelerateInterpolator mAccelerate = new AccelerateInterpolator();
    private final LinearInterpolator mLinear = new LinearInterpolator();
    private final DecelerateInterpolator mDecelerate = new DecelerateInterpolator();
    
    /** 动画类型 0 为加速 1为线性，2为减速 */
    private int animationType = -1;
    /** 线性运动的角度因子（度/毫秒） */
    private float angleDelta = 0;
    /** 线性运动的时间因子 */
    private float lastTime = 0;
    
    /** 图片是否加载完毕 */
    private boolean isImgLoaded;
    
    /**
     * Message 0 starts the linear phase when acceleration ends; message 1, posted after a
     * successful save, starts the deceleration toward the prize.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                linearAnimate();
                break;
            case 1:
                // 开始减速动画
                if(curDialInfo.idx >= 0 && curDialInfo.idx < LOTTERY_TYPE_TOTAL){
                    // An idx outside 0..7 skips this branch, so the linear spin keeps going.
                    // Example: idx 2 maps to sector 6, giving angle 360 / 8 * 6 = 270.
                    lotteryResultType = LOTTERY_INDEX[curDialInfo.idx];
                    int angle = (int) (360 / LOTTERY_TYPE_TOTAL * lotteryResultType);
                    decelerateAnimate(angle);
                }
                
                break;
            default:
                break;
            }
        }
    };

    /**
     * Sizes the wheel from the screen width, starts the image load and the dial info request in
     * parallel, and wires the result text's fade in, hold and fade out sequence.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_draw);
        setMyTitle(R.string.title_lottery_draw);

        lotteryRemain = (TextView) findViewById(R.id.lottery_remain);
        View lotteryBox = findViewById(R.id.lottery_box);
        lotteryPoint = lotteryBox.findViewById(R.id.lottery_point);
        lotteryPoint.setOnClickListener(this);
        lotteryBack = (ImageView) lotteryBox.findViewById(R.id.lottery_back);
        // Either this callback or the dial info response may finish first; each one calls
        // showLottery, which waits for the other.
        new ImgUtil() {
            @Override
            protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                isImgLoaded = true;
                showLottery();
            };
        }.loadWithoutDefault(HttpUrlStore.get("dialPhoto"), lotteryBack);

        ScreenUtil screenUtil = new ScreenUtil();
        int screenW = screenUtil.getScreenSize(this).width;

        // The wheel is a square 5/6 of the screen width and the pointer is a third of the wheel;
        // on a 1080 px wide screen that is 900 px and 300 px.
        int boxW = screenW * 5 / 6;
        int pointW = screenW * 5 / 18;

        FrameLayout.LayoutParams lpBox = new FrameLayout.LayoutParams(boxW, boxW);
        lpBox.gravity = Gravity.CENTER;
        lotteryBox.setLayoutParams(lpBox);

        FrameLayout.LayoutParams lpPoint = new FrameLayout.LayoutParams(pointW, pointW);
        lpPoint.gravity = Gravity.CENTER;
        lotteryPoint.setLayoutParams(lpPoint);

        lotteryResult = (TextView) findViewById(R.id.lottery_result);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        fadeIn.setDuration(300);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        fadeOut.setDuration(200);
        
        // The result text fades in over 300 ms, stays 1500 ms, fades out over 200 ms and is then
        // GONE again, which onClick checks before allowing another spin.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lotteryResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOut.setStartOffset(1500);
                lotteryResult.startAnimation(fadeOut);      
            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lotteryResult.setVisibility(View.GONE);
            }
        });
        
        // The request body is a single-quoted JSON object, Base64 encoded, which loadData appends
        // as the data query parameter.
        loadData(HttpUrlStore.get("getUserDialInfo"), Base64.encodeUTF8("{'phone': '"
                + MyPrefer.getInstance().getPhone() + "'}"), HTTP_GET_DIALINFO);
    }

    /** 显示大转盘 */
    private void showLottery() {
        // Only the second of the two arrivals passes this check and reveals the wheel and the
        // remaining count.
        if(isImgLoaded && curDialInfo != null){
            lotteryRemain.setText(Html.fromHtml(getString(R.string.lottery_remain,
                    curDialInfo.num)));
            lotteryPoint.setVisibility(View.VISIBLE);
            lotteryBack.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Clearing first drops any fade still running, so the new text restarts from fade in.
     */
    private void showResult(Spanned spanned) {
        lotteryResult.setText(spanned);
        lotteryResult.clearAnimation();
        lotteryResult.startAnimation(fadeIn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lottery_point:
            // Taps are ignored while a spin runs or while a result message is on screen.
            if (animationType == -1 && lotteryResult.getVisibility() == View.GONE) {
                if (curDialInfo != null && curDialInfo.num >= 1) { // 还有抽奖次数
                    accelerateAnimate();
                    // accelerateAnimate must run first because this delay reads the totalAngle it
                    // sets, so the linear phase starts just as acceleration ends.
                    handler.sendEmptyMessageDelayed(0, totalAngle * 1000 / 360);
                    
                    // The save is sent while the wheel is already spinning; success leads to the
                    // deceleration and failure stops the wheel.
                    loadData(
                            HttpUrlStore.get("saveUserDial"),
                            Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone()
                                    + "', 'dialType':" + curDialInfo.dialType + ", 'dialNum': "
                                    + curDialInfo.dialNum + "}"), HTTP_SAVE_DIALRESULT);
                } else { // 今天的次数已用完
                    showResult(Html.fromHtml("您今天已经抽过啦，明天记得再来呦~"));
                }
            }
            break;
        default:
            break;
        }
    }

    /** 加速动画 */
    private void accelerateAnimate() {
        // 清除前一个动画
        lotteryBack.clearAnimation();
        // Zeroing angleDelta and lastTime lets this phase's frames measure the speed afresh.
        animationType = 0;
        angleDelta = 0;
        lastTime = 0;
        
        // Example: a wheel left at 100 degrees gives totalAngle 1080 - 100 = 980 and a duration of
        // 980 * 1000 / 360 = 2722 ms, about one turn per second.
        startRotation = (int) lotteryBack.getRotation() % 360;
        totalAngle = 360 * ACCELERATE_CIRCLE - startRotation;
        spinnerAnimation.reset();
        spinnerAnimation.setDuration(totalAngle * 1000 / 360);
        spinnerAnimation.setInterpolator(mAccelerate);
        spinnerAnimation.setAnimationListener(null);
        lotteryBack.startAnimation(spinnerAnimation);
    }

    /** 线性动画 */
    private void linearAnimate() {
        lotteryBack.clearAnimation();
        animationType = 1;
        
        startRotation = (int) lotteryBack.getRotation() % 360;
        // Keeps the speed angleDelta measured at the end of acceleration, so the wheel continues
        // at that rate; the duration is shortened by the time startRotation would take at that
        // rate.
        int totalTime = (int) (LINEAR_CIRCLE * 1000 - startRotation / angleDelta);
        totalAngle = (int) (angleDelta * totalTime);
        spinnerAnimation.reset();
        spinnerAnimation.setDuration(totalTime);
        spinnerAnimation.setInterpolator(mLinear);
        spinnerAnimation.setAnimationListener(null);
        lotteryBack.startAnimation(spinnerAnimation);
    }

    /** 减速动画 */
    private void decelerateAnimate(int randAngle) {
        lotteryBack.clearAnimation();
        animationType = 2;
        
        startRotation = (int) lotteryBack.getRotation() % 360;
        // Example: idx 1 gives sector 7 and randAngle 315; from startRotation 100, totalAngle =
        // 315 + 1080 - 100 = 1295, ending at 1395, which is 315 mod 360, over 3000 + 215 * 1000 /
        // 360 = 3597 ms.
        totalAngle = randAngle + 360 * DECELERATE_CIRCLE - startRotation;
        spinnerAnimation.reset();
        spinnerAnimation.setDuration(DECELERATE_CIRCLE * 1000 + (randAngle - startRotation) * 1000
                / 360);
        spinnerAnimation.setInterpolator(mDecelerate);
        // Only this phase gets the end listener, so only a finished deceleration clears
        // animationType and shows the prize.
        spinnerAnimation.setAnimationListener(animationListener);
        lotteryBack.startAnimation(spinnerAnimation);
    }

    /**
     * Shared by all three phases; each frame sets the view rotation to startRotation plus the
     * interpolated share of totalAngle.
     */
    private final Animation spinnerAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int newRotation = (int) (totalAngle * interpolatedTime);
            if(animationType == 0 && lastTime != interpolatedTime){
                // During acceleration, the rotation gained since the previous frame is divided by
                // the interpolated-time step scaled by the duration, and the last value measured
                // becomes the linear phase's rate. The lastTime check skips repeated frames that
                // would divide by zero.
                angleDelta = (startRotation + newRotation - curRotation) / ((interpolatedTime - lastTime) * getDuration());
                lastTime = interpolatedTime;
            }
            
            curRotation = startRotation + newRotation;
            lotteryBack.setRotation(curRotation);
        }
    };

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing animationType re-enables taps; lotteryResultType is reset so a later end
            // shows nothing until a new result is set.
            animationType = -1;
            if (lotteryResultType > -1 && lotteryResultType < LOTTERY_TYPE_TOTAL) {
                showResult(Html.fromHtml("恭喜您抽中了 <font color='#f87117'>"
                        + curDialInfo.gift + "</font>"));
            }
            lotteryResultType = -1;
        }
    };

    /**
     * The request type is stored in the bean so the shared callback can tell the two requests
     * apart.
     */
    private void loadData(String url, String data, int type) {
        MyHttpBean bean = new MyHttpBean();
        bean.setBaseUrl(url + "?data=" + data);
        bean.setUniqueType(type);
        bean.setIsGsonUsed(true);
        new HttpTask(bean, task, this);
    }

    private MyHttp task = new MyHttp() {
        @Override
        public boolean doHttpInBackground(HttpBean httpBean, Object cxt) {
            return super.doHttpInBackground(httpBean, cxt);
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            super.onHttpExecuteSuccess(bean, cxt);
            switch (bean.getUniqueType()) {
            case HTTP_GET_DIALINFO:
                // The idx read here later picks the sector; the save response body is not read.
                curDialInfo = ModelUtil.jsonToModel(bean.getResponseGson(), DialInfo.class);
                showLottery();
                break;
            case HTTP_SAVE_DIALRESULT:
                // Sets the remaining count to 0 locally rather than from the server, then lets the
                // linear spin run 4000 ms more before decelerating.
                curDialInfo.num = 0;
                lotteryRemain.setText(Html.fromHtml(getString(R.string.lottery_remain,
                        curDialInfo.num)));
                handler.sendEmptyMessageDelayed(1, 4000);
                break;
            default:
                break;
            }
        }

        @Override
        public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
            super.onHttpExecuteFailed(bean, cxt);
            if (bean.getUniqueType() == HTTP_SAVE_DIALRESULT) {
                // 抽奖未保存：停下转盘，可以再抽
                handler.removeMessages(0);
                // Together with removing message 0, this cancels the pending switch to the linear
                // phase and stops the wheel where its last frame left it. Clearing animationType
                // allows another tap, and num is left unchanged.
                lotteryBack.clearAnimation();
                animationType = -1;
            }
            // The toast shows for a failure of either request.
            Toast.makeText(LotteryDrawActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
        }
    };
}
