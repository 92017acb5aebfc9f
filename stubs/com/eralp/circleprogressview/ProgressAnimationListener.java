// Stand-in for CircleProgressView's ProgressAnimationListener (com.eralp.circleprogressview, not served).
package com.eralp.circleprogressview;

public interface ProgressAnimationListener {
    void onValueChanged(float value);

    void onAnimationEnd();
}
