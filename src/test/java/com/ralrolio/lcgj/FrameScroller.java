/*
 * A Robolectric shadow for Scroller. Each computeScrollOffset call on an unfinished scroll first
 * moves the system clock 16 ms, then runs the real Scroller method through the reflector. A scroll
 * polled again and again therefore reaches its end time.
 */
package com.ralrolio.lcgj;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/**
 * Set for every test (robolectric.properties): a frame (16 ms) passes each time a running scroll is read, as on a device. The pull-to-refresh frame re-posts
 * its scroll check at once until the scroll ends, and the paused test clock would never let it end.
 */
@Implements(Scroller.class)
public class FrameScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        // A finished scroll leaves the clock alone, so views that poll while idle do not move
        // time.
        if (!real.isFinished()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        // The Direct reflector call runs Scroller's own code instead of this shadow, which would
        // otherwise recurse.
        return reflector(ScrollerReflector.class, real).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
