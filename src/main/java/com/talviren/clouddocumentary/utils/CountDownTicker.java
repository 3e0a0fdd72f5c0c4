/*
 * One countdown step of its CountDownUtils, reposted every second until the owner is cancelled or
 * reaches zero, when it resets the owner. The first run, made directly by start(), already
 * decrements, so a 60-second total first shows 59 and reports 1 elapsed.
 */
package com.talviren.clouddocumentary.utils;

class CountDownTicker implements Runnable {
    final CountDownUtils owner;

    CountDownTicker(CountDownUtils owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.cancelled) {
            owner.handler.removeCallbacks(this);
            return;
        }
        owner.remaining--;
        if (owner.remaining > 0) {
            owner.setCountText(owner.remaining, owner.unit);
            // 一秒后再次执行
            owner.handler.postDelayed(this, 1000);
            if (owner.listener != null) {
                owner.listener.onTick(owner.totalSeconds - owner.remaining);
            }
        } else {
            owner.reset();
        }
    }
}
