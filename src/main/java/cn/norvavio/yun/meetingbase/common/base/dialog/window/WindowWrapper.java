/*
 * Immutable description of a queued window, filled in through the nested Builder and read back by
 * getters; every field is final and set only in the private constructor, so a wrapper never
 * changes after build.
 */
package cn.norvavio.yun.meetingbase.common.base.dialog.window;

/**
 * A window queued in MeetingWindowManager: higher priority shows first; a unique window is queued
 * only once by name; one that cannot show is dropped when its turn comes.
 */
public class WindowWrapper {
    private final IWindow window;
    private final String windowName;
    private final int priority;
    private final boolean unique;
    private final boolean canShow;

    private WindowWrapper(Builder builder) {
        window = builder.window;
        windowName = builder.windowName;
        priority = builder.priority;
        unique = builder.unique;
        canShow = builder.canShow;
    }

    public IWindow getWindow() {
        return window;
    }

    public String getWindowName() {
        return windowName;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isCanShow() {
        return canShow;
    }

    /**
     * Fluent builder whose setters return this so calls chain; build copies the current values
     * into a new wrapper, so later builder changes do not affect wrappers already built.
     */
    public static class Builder {
        private IWindow window;
        private String windowName;
        /**
         * Left unset, priority is 0 and unique is false, the Java field defaults.
         */
        private int priority;
        private boolean unique;
        /**
         * Defaults to true, so a window is showable unless setCanShow(false) is called.
         */
        private boolean canShow = true;

        public Builder window(IWindow window) {
            this.window = window;
            return this;
        }

        public Builder setWindowName(String windowName) {
            this.windowName = windowName;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setUnique(boolean unique) {
            this.unique = unique;
            return this;
        }

        public Builder setCanShow(boolean canShow) {
            this.canShow = canShow;
            return this;
        }

        public WindowWrapper build() {
            return new WindowWrapper(this);
        }
    }
}
