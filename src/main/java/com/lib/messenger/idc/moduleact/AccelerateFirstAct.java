package com.lib.messenger.idc.moduleact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.messenger.idc.ResourceIds;

/**
 * Progress screen: a 3 s percent counter and a 4 s spin, after which this screen is replaced by
 * PhoneAccelerateResultAct.
 */
public class AccelerateFirstAct extends Activity {

    private RelativeLayout adLayout;
    private FrameLayout backButton;
    private ImageView bgImage, iconImage;
    private TextView percentText;

    /**
     * Ticks every 30 ms over 3000 ms, and elapsed/30 maps 0..3000 ms onto 0..100. With 1500 ms
     * left it shows 50%. onFinish sets 100% because the last tick can fall short of it.
     */
    private CountDownTimer progressTimer = new CountDownTimer(3000, 30) {
        @Override
        public void onTick(long millisUntilFinished) {
            percentText.setText((3000 - millisUntilFinished) / 30 + "%");
        }

        @Override
        public void onFinish() {
            percentText.setText("100%");
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openPhoneState();
            }
        });
        // The round argument is unused; the spin count is fixed at four turns.
        startRotation(3);
        progressTimer.start();
    }

    /**
     * Spins the background four full turns over 4 seconds, then opens the result screen.
     */
    private void startRotation(int round) {
        // Pivots on the view's center: 1440 degrees in 4000 ms. fillAfter keeps the final angle.
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f * 4, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(4 * 1000);
        rotateAnim.setFillAfter(true);
        rotateAnim.setFillBefore(false);

        bgImage.startAnimation(rotateAnim);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconImage.setVisibility(View.GONE);
                // Finishing first keeps this screen off the back stack, so back from the result
                // screen does not return here.
                finish();
                openResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    protected void openResult() {
        Intent intent = new Intent(this, PhoneAccelerateResultAct.class);
        startActivity(intent);
    }

    private void bindViews() {
        backButton = findViewById(ResourceIds.Id.back);
        bgImage = findViewById(ResourceIds.Id.img_acc_bg);
        iconImage = findViewById(ResourceIds.Id.img_acc_icons);
        adLayout = findViewById(ResourceIds.Id.relative_ad_23);
        percentText = findViewById(ResourceIds.Id.text_msg);
    }

    protected void openPhoneState() {
        Intent intent = new Intent(this, MyPhoneStateFirstActivity.class);
        intent.putExtra("type", "accelerate");
        startActivity(intent);
    }

    /**
     * Back goes to MyPhoneStateFirstActivity with type "accelerate", which selects that screen's
     * title.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        openPhoneState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.accelerate_main);
        bindViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        progressTimer.cancel();
        super.onDestroy();
    }
}
