/*
 * Builds vertical slide animations for a ViewFlipper. Each factory returns a new
 * TranslateAnimation that moves a view by one full parent height over 350 ms, with an accelerating
 * curve. The "in" methods start the view one parent height away and end it in place. The "out"
 * methods start it in place and end it one parent height away. Callers pair an in with the
 * opposite out, such as in from top with out to bottom, so that both views travel the same way.
 * Every call builds a new instance, so no animation object is shared between views.
 */
package pl.zenteno.android.niusy;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AcordionAnimation {
	
	/**
	 * Y runs from 1.0, one parent height below, to 0, so the view rises into place. X stays at 0
	 * in all four animations.
	 */
	public static Animation inFromBottomAnimation() {
        Animation inFromBottom =
                    new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 1.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f 
                    );
        inFromBottom.setDuration(350);
        // AccelerateInterpolator starts slowly and speeds up, so the view reaches its end at full
        // speed rather than easing in.
        inFromBottom.setInterpolator(new AccelerateInterpolator());
        return inFromBottom;
    }

    /**
     * Y runs from 0 to -1.0, so the current view leaves by moving up one parent height.
     */
    public static Animation outToTopAnimation() {

        Animation outtoTop =
                    new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, -1.0f 
                    );
        outtoTop.setDuration(350);
        outtoTop.setInterpolator(new AccelerateInterpolator());
        return outtoTop;
    }

    /**
     * Mirrors inFromBottomAnimation: Y starts at -1.0, one parent height above, and drops to 0.
     */
    public static Animation inFromTopAnimation() {
        Animation inFromTop =
                    new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, -1.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f 
                    );
        inFromTop.setDuration(350);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        return inFromTop;
    }

    public static Animation outToBottomAnimation() {
        Animation outtoBottom =
                    new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 0.0f, 
                                         Animation.RELATIVE_TO_PARENT, 1.0f
                    );
        outtoBottom.setDuration(350);
        outtoBottom.setInterpolator(new AccelerateInterpolator());
        return outtoBottom;
    }

}
