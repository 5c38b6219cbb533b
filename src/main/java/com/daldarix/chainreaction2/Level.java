/*
 * Parameters for one level: how many triggers exist, how many must be hit, and the size and timing
 * values shared by every trigger in it.
 */
package com.daldarix.chainreaction2;

public class Level {
    public int mTotalTriggers;
    public int mRequiredTriggers;
    /**
     * Explosion sizes, rates, hold timeout and movement speed applied to each trigger.
     */
    public static class TriggerInfo {
        public float mDefaultSize;
        public float mExplodeDecSize;
        public float mExplodeSize;
        public float mExplodeSettleDecSize;
        public float mExplodeSettleSize;
        public float mExplodeHoldTimeout;
        public float mExplodeIncSize;
        public float mSpeed;

        /**
         * Eight positional floats, in a different order from the field declarations, so a swapped
         * argument compiles silently and only shows up as wrong behaviour.
         */
        TriggerInfo(float triggerSpeed,
                    float explodeHoldTimeout,
                    float defaultSize,
                    float explodeIncSize,
                    float explodeDecSize,
                    float explodeSettleDecSize,
                    float explodeSize,
                    float explodeSettleSize) {
            mSpeed = triggerSpeed;
            mExplodeHoldTimeout = explodeHoldTimeout;
            mDefaultSize = defaultSize;
            mExplodeIncSize = explodeIncSize;
            mExplodeDecSize = explodeDecSize;
            mExplodeSettleDecSize = explodeSettleDecSize;
            mExplodeSize = explodeSize;
            mExplodeSettleSize = explodeSettleSize;
        }
    };

    public TriggerInfo mTriggerInfo;


    Level(int totalTriggers, int requiredTriggers, TriggerInfo triggerInfo) {
        mTotalTriggers = totalTriggers;
        mRequiredTriggers = requiredTriggers;
        mTriggerInfo = triggerInfo;
    }
}
