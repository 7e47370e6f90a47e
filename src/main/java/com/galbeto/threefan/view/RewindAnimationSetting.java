/*
 * Immutable settings for rewind, made by the nested Builder; the package-private fields are read
 * directly by the card stack. Unset values default to coming in from the bottom over 200,
 * decelerating.
 */
package com.galbeto.threefan.view;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * How {@link CardStackView#rewind()} brings the last swiped card back: direction is the side it
 * comes in from.
 */
public class RewindAnimationSetting {
    final Direction direction;
    final int duration;
    final Interpolator interpolator;

    private RewindAnimationSetting(Direction direction, int duration, Interpolator interpolator) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public static class Builder {
        private Direction direction = Direction.Bottom;
        private int duration = 200;
        /**
         * Each Builder makes its own interpolator, so settings built from one Builder share it.
         */
        private Interpolator interpolator = new DecelerateInterpolator();

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls leave settings already built
         * unchanged.
         */
        public RewindAnimationSetting build() {
            return new RewindAnimationSetting(direction, duration, interpolator);
        }
    }
}
