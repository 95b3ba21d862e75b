/*
 * Plays a one-shot frame animation on an ImageView, picked by an integer offset. The constructor
 * stores a Context and the target view. Each start call looks up the animation-list drawable for
 * offsets 0 to 30, sets it as the view's background and starts it. The drawable most recently
 * started is kept in a public field. Offsets with no case leave both the view and that field
 * unchanged.
 */
package galvalio.app.android.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import galvalio.app.android.R;

/**
 * Holds no timing or state of its own beyond the last drawable started, so callers decide when to
 * call start again.
 */
public class SpeedAnimation {

    /**
     * Used only to resolve drawable resources in start. It is null until the constructor runs, and
     * start dereferences it without a check.
     */
    public    Context                context      = null;
    /**
     * The view whose background receives each animation. Each call to start replaces the
     * background it set before.
     */
    public    ImageView              iv_speed     = null;
    /**
     * Null before the first matching start call. It keeps its previous drawable when start gets an
     * offset that no case handles.
     */
    public    AnimationDrawable      animation    = null;

    /**
     * Stores both references as given, with no null check. A null context or view only fails
     * later, when start reaches a case.
     */
    public SpeedAnimation(Context context , ImageView iv){
        this.context   = context;
        this.iv_speed  = iv ;
    }

    /**
     * Each matching case runs the same four steps: load the drawable, install it as the
     * background, make it one-shot and start it.
     */
    public void start(int offset ){
        // There is no default branch. An offset outside 0 to 30, such as the 31 to 49 values in
        // SpeedConfigurationClass, returns without any effect.
        switch (offset){
            case 0:

                // The cast throws ClassCastException before the view is touched if this resource
                // is not an animation-list.
                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_zero);
                // Replacing the background detaches whatever animation an earlier call installed,
                // so the view shows only the newest one.
                iv_speed.setBackgroundDrawable(animation);
                // One-shot makes the frames play once and stop on the last frame instead of
                // looping.
                animation.setOneShot(true);
                // Starts playback from the first frame of this freshly loaded drawable.
                animation.start();

                // Each case ends with break. Without it, control would fall into the next case,
                // and that case would overwrite this animation.
                break;
            case 1:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_one);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 2:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_two);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 3:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_three);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 4:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_four);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 5:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_five);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 6:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_six);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 7:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_seven);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 8:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_eight);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 9:

                // From offset 9 on, the drawable names advance by two per case: 9 uses ten, 10
                // uses twelve, 11 uses fourteen. Offset and name therefore no longer match one to
                // one.
                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_ten);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 10:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twelve);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 11:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_fourteen);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 12:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_sixteen);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 13:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_eightteen);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 14:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twenty);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 15:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twenty_two);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 16:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twenty_four);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 17:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twenty_six);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 18:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twenty_eight);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 19:

                // Offset 19 uses the drawable named twenty_thirty. It sits between twenty_eight at
                // 18 and thirty_two at 20.
                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_twenty_thirty);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 20:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_thirty_two);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 21:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_thirty_four);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 22:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_thirty_six);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 23:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_thirty_eight);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 24:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 25:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty_two);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 26:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty_four);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 27:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty_six);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 28:

                // Near the top of the range the step drops back to one: 27 uses forty_six, 28 uses
                // forty_seven and 29 uses forty_eight.
                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty_seven);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 29:

                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty_eight);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;
            case 30:

                // 30 is the highest offset handled. Any larger or negative value matches no case.
                animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.view_speed_clockwise_forty_nine);
                iv_speed.setBackgroundDrawable(animation);
                animation.setOneShot(true);
                animation.start();

                break;

        }

    }
}
