// Stand-in for the MMU ad SDK's welcome-ad listener.
package com.telnenor.listener;

public interface MMUWelcomeListener {
    void onSkip();

    void onShow();

    void onClose();

    void onClick();
}
