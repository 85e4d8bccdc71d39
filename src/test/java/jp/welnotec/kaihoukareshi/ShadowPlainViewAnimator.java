package jp.welnotec.kaihoukareshi;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's own ViewAnimator shadow switches children without their in and out animations, so
 * the animation ends that RootViewController's screens start from never come. This one keeps
 * the framework's ViewAnimator as a device runs it.
 */
@Implements(ViewAnimator.class)
public class ShadowPlainViewAnimator extends ShadowViewGroup {
}
