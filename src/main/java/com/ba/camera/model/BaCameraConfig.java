/*
 * Holds the camera's on/off options. Builder writes straight into the one config it creates, and
 * builder() returns that same object rather than a copy, so every call on a given Builder shapes a
 * single shared config.
 */
package com.ba.camera.model;

/**
 * Options read by load. Every flag is false until load turns it on, and the back lens comes first.
 */
public class BaCameraConfig {
    private boolean isShowToast;
    private boolean isShowVibrate;
    private boolean isShowBeep;
    private boolean isSupportZoom;
    private boolean isFacingFront;

    public boolean isShowToast() {
        return isShowToast;
    }

    public boolean isShowVibrate() {
        return isShowVibrate;
    }

    public boolean isShowBeep() {
        return isShowBeep;
    }

    public boolean isSupportZoom() {
        return isSupportZoom;
    }

    public boolean isFacingFront() {
        return isFacingFront;
    }

    public static class Builder {
        /**
         * Made once per Builder. A setter called after builder() still changes the config that
         * builder() already returned.
         */
        private final BaCameraConfig config = new BaCameraConfig();

        public Builder isShowToast(boolean isShowToast) {
            config.isShowToast = isShowToast;
            return this;
        }

        public Builder isShowVibrate(boolean isShowVibrate) {
            config.isShowVibrate = isShowVibrate;
            return this;
        }

        public Builder isShowBeep(boolean isShowBeep) {
            config.isShowBeep = isShowBeep;
            return this;
        }

        public Builder setSupportZoom(boolean isSupportZoom) {
            config.isSupportZoom = isSupportZoom;
            return this;
        }

        /**
         * Hands out the same instance on every call, so two builder() calls on one Builder give
         * one object, not two.
         */
        public BaCameraConfig builder() {
            return config;
        }
    }
}
